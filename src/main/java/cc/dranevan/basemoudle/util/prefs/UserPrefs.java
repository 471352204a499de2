/*
 * Keeps the user's session and profile strings in the private SharedPreferences file named
 * setting, one key per value. Every getter falls back to an empty string, so callers cannot tell
 * an absent key from a saved empty value. Each setter puts one value and commits at once through
 * the instance's Editor. Writes are therefore synchronous, and registered change listeners are
 * notified when a value changes.
 */
package cc.dranevan.basemoudle.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

/**
 * 设置管理
 */
public class UserPrefs {

    private SharedPreferences prefs;
    /**
     * The Editor is created once per instance and reused by every setter. Each setter commits
     * right after its single put, so no edits stay pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * 私有构造器
     *
     * @param context 上下文
     */
    private UserPrefs(Context context) {
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * 获取配置实例
     *
     * @return UserPrefs
     */
    public static UserPrefs getInstance() {
        // Returns a new wrapper on each call over the same setting file; no instance is kept.
        return new UserPrefs(BaseApplication.getInstance());
    }

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Listeners hear changes made through any wrapper over this file, because the same
        // SharedPreferences name is used throughout.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 注销监听器
     *
     * @param listener 监听器
     */
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * 保存会话ID
     *
     * @param sid 标识
     */
    public void setSid(String sid) {
        // Putting a null string removes the key, after which getSid returns the empty default; the
        // other setters behave the same way.
        editor.putString("sid", sid);
        editor.commit();
    }

    /**
     * 获取会话ID
     *
     * @return String
     */
    public String getSid() {
        return prefs.getString("sid", "");
    }

  /**
     * 获取用于API接口的设备Token
     *
     * @return String
     */
    public String getDeviceToken() {
        return prefs.getString("devicetoken", "");
    }

    /**
     * 保存用于API接口的设备Token
     *
     * @param devicetoken Token
     */
    public void setDeviceToken(String devicetoken) {
        editor.putString("devicetoken", devicetoken);
        editor.commit();
    }

    /**
     * 获取用于推送的设备Token
     *
     * @return String
     */
    public String getPushToken() {
        return prefs.getString("pushtoken", "");
    }

    /**
     * 保存用于推送的设备Token
     *
     * @param pushtoken Token
     */
    public void setPushToken(String pushtoken) {
        editor.putString("pushtoken", pushtoken);
        editor.commit();
    }

    /**
     * 获取Token
     *
     * @return String
     */
    public String getToken() {
        return prefs.getString("token", "");
    }

    /**
     * 保存Token
     *
     * @param token Token
     */
    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * 用户student_id
     *
     * @return String
     */
    public String getStudentId() {
        return prefs.getString("student_id", "");
    }

    /**
     * 用户student_id
     *
     * @param studentId student_id
     */
    public void setStudentId(String studentId) {
        editor.putString("student_id", studentId);
        editor.commit();
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        // Empties the whole setting file in one synchronous commit, including the sid, every
        // token, student_id and the profile keys.
        editor.clear();
        editor.commit();
    }

    /**
     * 获取用户手机号
     *
     * @return String
     */
    public String getPhone() {
        return prefs.getString("phone", "");
    }

    /**
     * 保存用户手机号
     */
    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }


    /**
     * 获取用户头像
     *
     * @return String
     */
    public String getUserImage() {
        return prefs.getString("userimage", "");
    }

    /**
     * 保存用户头像
     */
    public void setUserImage(String userImage) {
        editor.putString("userimage", userImage);
        editor.commit();
    }

    /**
     * 获取用户的密码
     *
     * @return String
     */
    public String getPassword() {
        return prefs.getString("password", "");
    }

    /**
     * 保存用户密码
     */
    public void setPassword(String password) {
        editor.putString("password", password);
        editor.commit();
    }

    /**
     * 获取have_child
     *
     * @return String
     */
    public String getHaveChild() {
        // have_child and is_review are stored as strings rather than booleans, so readers must
        // compare them against the exact text that was saved.
        return prefs.getString("have_child", "");
    }

    /**
     * 保存have_child
     */
    public void setHaveChild(String haveChild) {
        editor.putString("have_child", haveChild);
        editor.commit();
    }

    /**
     * 获取is_review
     *
     * @return String
     */
    public String getIsReview() {
        return prefs.getString("is_review", "");
    }

    /**
     * 保存is_review
     */
    public void setIsReview(String isReview) {
        editor.putString("is_review", isReview);
        editor.commit();
    }
}
