/*
 * Wraps a private SharedPreferences file named guide_etting that holds one int guide version
 * status, which defaults to 0. It also offers listener registration and a clear operation.
 * getInstance builds a new wrapper from the application object on every call. Each instance
 * therefore has its own Editor, while all of them share the same underlying file. Every write
 * commits synchronously.
 */
package cc.dranevan.basemoudle.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

public class GuidePrefs {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * 私有构造器
	 * 
	 * @param context
	 *            上下文
	 */
	private GuidePrefs(Context context) {
		prefs = context.getSharedPreferences("guide_etting",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * 获取配置实例
	 * 
	 * @return GuidePrefs
	 */
	public static GuidePrefs getInstance() {
		// Nothing is cached here, so two calls return different objects over the same file.
		return new GuidePrefs(BaseApplication.getInstance());
	}

	/**
	 * 注册监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void registerListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * 注销监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void unregisterListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	public SharedPreferences getPreferences() {
		return prefs;
	}


	/**
	 * 获取版本标识
	 * 
	 * @return int
	 */
	public int getVersionStatus() {
		return prefs.getInt("guide_version_status", 0);
	}

	/**
	 * 保存版本标识
	 * 
	 * @param status
	 *            标识
	 */
	public void setVersionStatus(int status) {
		editor.putInt("guide_version_status", status);
		editor.commit();
	}


	/**
	 * 清除所有数据
	 */
	public void clear() {
		// Removes every key in guide_etting, not only the version status.
		editor.clear();
		editor.commit();
	}
	

}
