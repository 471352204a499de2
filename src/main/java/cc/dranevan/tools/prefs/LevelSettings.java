/*
 * Keeps one level string in the private "levelSetting" preferences file. It is read with an
 * empty-string default and written synchronously by commit, and getInstance builds a new wrapper
 * around the application context on each call.
 */
package cc.dranevan.tools.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

/**
 * 等级配置存储
 */
public class LevelSettings {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private LevelSettings(Context context) {
        prefs = context.getSharedPreferences("levelSetting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static LevelSettings getInstance() {
        return new LevelSettings(BaseApplication.getInstance());
    }


    public String getLevel() {
        return prefs.getString("level", "");
    }

    public void setLevel(String level) {
        editor.putString("level", level);
        editor.commit();
    }
}
