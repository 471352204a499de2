/*
 * Plain holder of update details: two integer flags, a version string and an integer version,
 * description text, a size, and Android download and md5 strings, with no validation or logic.
 */
package cc.dranevan.modle.update;

public class UpdateInfoData {

    /**
     * must and ignore are ints, not booleans, so callers test them against numbers. An unset value
     * reads as 0, the same as an explicit 0.
     */
    private int must;
    private int ignore;
    private String version;
    private int i_version;
    private String description;
    /**
     * Held as an int, so a size above 2147483647 cannot be represented.
     */
    private int size;
    private String android_download;
    private String android_md5;

    public void setMust(int must) {
        this.must = must;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setI_version(int i_version) {
        this.i_version = i_version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAndroid_download(String android_download) {
        this.android_download = android_download;
    }

    public void setAndroid_md5(String android_md5) {
        this.android_md5 = android_md5;
    }

    public int getMust() {
        return must;
    }

    public int getIgnore() {
        return ignore;
    }

    public String getVersion() {
        return version;
    }

    public int getI_version() {
        return i_version;
    }

    public String getDescription() {
        return description;
    }

    public int getSize() {
        return size;
    }

    public String getAndroid_download() {
        return android_download;
    }

    public String getAndroid_md5() {
        return android_md5;
    }
}
