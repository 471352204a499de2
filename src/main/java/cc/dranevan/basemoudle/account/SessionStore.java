/*
 * Thin facade over UserPrefs for the login, device and push tokens, plus login-state checks; it
 * holds no state, so every instance sees the same values.
 */
package cc.dranevan.basemoudle.account;

import android.text.TextUtils;

import cc.dranevan.basemoudle.util.prefs.UserPrefs;

/**
 * Each pair maps onto the UserPrefs entry of the same name: token, device token, push token.
 */
public class SessionStore {

    public void setToken(String token) {
        // A null token is ignored but an empty one is written, which makes isTokenEmpty report
        // true.
        if (null != token) {
            UserPrefs.getInstance().setToken(token);
        }
    }

    public String getToken() {
        return UserPrefs.getInstance().getToken();
    }

    public void setDeviceToken(String deviceToken) {
        // Null and empty values are both ignored, so a stored value is never cleared here.
        if (!TextUtils.isEmpty(deviceToken)) {
            UserPrefs.getInstance().setDeviceToken(deviceToken);
        }
    }

    public String getDeviceToken() {
        return UserPrefs.getInstance().getDeviceToken();
    }

    public void setPushToken(String pushToken) {
        if (!TextUtils.isEmpty(pushToken)) {
            UserPrefs.getInstance().setPushToken(pushToken);
        }
    }

    public String getPushToken() {
        return UserPrefs.getInstance().getPushToken();
    }

    /**
     * Full milliseconds as a string, unlike the tenth-of-a-second timestamp the signer sends.
     */
    public String currentTimestamp() {
        return System.currentTimeMillis() + "";
    }

    /**
     * Checks the login token entry.
     */
    public boolean isTokenEmpty() {
        String token = UserPrefs.getInstance().getToken();
        UserPrefs.getInstance().getPhone();
        return TextUtils.isEmpty(token);
    }

    public boolean needLogin() {
        return isTokenEmpty();
    }

    public void clearSession() {
         UserPrefs.getInstance().clear();
    }
}
