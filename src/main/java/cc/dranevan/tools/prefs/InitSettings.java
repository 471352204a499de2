/*
 * Stores several integer version numbers and a login status in the private "initSetting"
 * preferences file. Each getter returns 0 until its setter has run, and each setter writes at once
 * through commit.
 */
package cc.dranevan.tools.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

/**
 * 功能：配数据配置文件储存,较少数据操作
 */
public class InitSettings {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private InitSettings(Context context) {
        prefs = context.getSharedPreferences("initSetting", Context.MODE_PRIVATE);
        // Each instance keeps its own editor, and getInstance builds a new instance per call, so
        // separate callers do not share pending edits. commit writes the value synchronously on
        // the calling thread and its result is ignored.
        editor = prefs.edit();
    }

    public static InitSettings getInstance() {
        // No instance is cached. Each call wraps the same preferences file through the application
        // context, so a value written through one instance is read back by the next.
        return new InitSettings(BaseApplication.getInstance());
    }

    public int getApiVersion() {
        return prefs.getInt("api_version", 0);
    }

    public void setApiVersion(int versionCode) {
        editor.putInt("api_version", versionCode);
        editor.commit();
    }

    public int getItemVersion() {
        return prefs.getInt("item_version", 0);
    }

    public void setItemVersion(int versionCode) {
        editor.putInt("item_version", versionCode);
        editor.commit();
    }

    public int getLevelVersion() {
        return prefs.getInt("level_version", 0);
    }

    public void setLevelVersion(int versionCode) {
        editor.putInt("level_version", versionCode);
        editor.commit();
    }

    public int getScoreLevelVersion() {
        return prefs.getInt("score_level_version", 0);
    }

    public void setScoreLevelVersion(int versionCode) {
        editor.putInt("score_level_version", versionCode);
        editor.commit();
    }

    public int getStudentsVersion() {
        return prefs.getInt("students_version", 0);
    }

    public void setStudentsVersion(int versionCode) {
        editor.putInt("students_version", versionCode);
        editor.commit();
    }

    public int getLoginStatus() {
        return prefs.getInt("login_status", 0);
    }

    public void setLoginStatus(int value) {
        editor.putInt("login_status", value);
        editor.commit();
    }
}
