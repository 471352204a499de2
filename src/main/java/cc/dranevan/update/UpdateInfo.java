/*
 * Holds one server version's fields, filled by the update check and read by the update flow. It
 * has no logic of its own, so each field keeps its default (false, 0 or null) until something sets
 * it.
 */
package cc.dranevan.update;

/**
 * A version on the server as the update flow uses it, parsed from the server's version_info.
 */
public class UpdateInfo {
    /** true when versionCode is newer than the installed version. */
    public boolean hasUpdate;
    /** The server marks the version as one that must be installed. */
    public boolean isForce;
    /** The server lets the user skip this version. */
    public boolean isIgnorable;
    public int versionCode;
    public String versionName;
    public String updateContent;
    public String url;
    public String md5;
    public long size;
}
