/*
 * Holds update details (version codes, download URL, size, md5 and description) in plain fields
 * and wraps the private "UpdataSetting" preferences file. The fields live only in this object and
 * are not written to the file. Because getInstance returns a new object per call, values set on
 * one instance are not seen through another.
 */
package cc.dranevan.tools.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

/**
 * 升级配置
 */
public class UpdateSettings {
    private int versionCode;
    private int minVersion;
    private String downloadUrl;
    private int fileSize;
    private String md5;
    private String description;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;


    private UpdateSettings(Context context) {
        prefs = context.getSharedPreferences("UpdataSetting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static UpdateSettings getInstance() {
        return new UpdateSettings(BaseApplication.getInstance());
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Empties the whole preferences file synchronously; the in-memory fields keep their values.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }
}
