package cc.dranevan.basemoudle.account;

import android.text.TextUtils;

import cc.dranevan.basemoudle.util.prefs.UserPrefs;

/**
 * Each pair maps onto a differently named UserPrefs entry: token to sid, device token to token,
 * push token to studentId.
 */
public class SessionStore {

    /**
     * null is ignored, but an empty string is stored. The other setters also ignore empty strings.
     */
    public void setToken(String token) {
        if (null != token) {
            UserPrefs.getInstance().setSid(token);
        }
    }

    public String getToken() {
        return UserPrefs.getInstance().getSid();
    }

    public void setDeviceToken(String deviceToken) {
        if (!TextUtils.isEmpty(deviceToken)) {
            UserPrefs.getInstance().setToken(deviceToken);
        }
    }

    public String getDeviceToken() {
        return UserPrefs.getInstance().getToken();
    }

    public void setPushToken(String name) {
        if (!TextUtils.isEmpty(name)) {
            UserPrefs.getInstance().setStudentId(name);
        }
    }

    public String getPushToken() {
        return UserPrefs.getInstance().getStudentId();
    }

    public String currentTimestamp() {
        return System.currentTimeMillis() + "";
    }

    /**
     * Checks the device-token entry, not sid.
     */
    public boolean isTokenEmpty() {
        String token = UserPrefs.getInstance().getToken();
        UserPrefs.getInstance().getPhone();
        return TextUtils.isEmpty(token);
    }

    public void clearSession() {
         UserPrefs.getInstance().clear();
    }
}
