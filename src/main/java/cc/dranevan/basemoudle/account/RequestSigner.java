package cc.dranevan.basemoudle.account;

import android.os.Build;
import android.text.TextUtils;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.basemoudle.util.dimen.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {
    private static SessionStore sessionStore;

    public static DeviceInfo getDeviceInfo() {
        return DeviceInfo.getInstance();
    }

    public static SessionStore getSessionStore() {
        if (sessionStore == null) {
            sessionStore = new SessionStore();
        }
        return sessionStore;
    }

    /**
     * The two lists are parallel and must stay the same length. The sorted device fields go first,
     * then the caller's entries, then token, device_token, device_model, user_model, and sign
     * last.
     */
    public static void appendSignedParams(ArrayList<String> keys, ArrayList<String> values) {
            SessionStore sessionStore = getSessionStore();
        DeviceInfo deviceInfo = getDeviceInfo();
        StringBuilder signStr = new StringBuilder();
        signStr.append("app_key=");
        signStr.append("YOUR_APP_KEY&");
        String osVersion = Build.VERSION.RELEASE;
        String device = Build.MODEL;
        String packageName = BaseApplication.getInstance().getPackageName();
        // Milliseconds divided by 100, which is tenths of a second: 1234567 gives "12345".
        String timestamp = System.currentTimeMillis()/100 + "";
        String signToken = sessionStore.getToken();
        String token = deviceInfo.getDeviceToken();
        ArrayList<String> sortKeys = new ArrayList<>();
        ArrayList<String> sortValues = new ArrayList<>();
        final Map<String, String> timeParams = new HashMap<>();
        timeParams.put("device_type", deviceInfo.getDeviceType());
        timeParams.put("device_identity", deviceInfo.getIdentity());
        timeParams.put("app_version", deviceInfo.getAppVersion());
        timeParams.put("api_version", deviceInfo.getApiVersion());
        timeParams.put("os_version", osVersion);
        timeParams.put("app_package", packageName);
        timeParams.put("timestamp", timestamp);

        // Sorted so the signed string has a fixed key order. Only app_key and these seven fields
        // are signed. token, device_token, device_model and user_model are not signed.
        List<String> keyset = new ArrayList<>(timeParams.keySet());
        Collections.sort(keyset);
        for (String p : keyset) {
            signStr.append(p).append("=").append(timeParams.get(p)).append("&");
            sortKeys.add(p);
            sortValues.add(timeParams.get(p));
        }
        // Drops the trailing '&'.
        String signStr1 = signStr.substring(0, signStr.length() - 1);
        keys.add("token");
        values.add(TextUtils.isEmpty(signToken) ? "" : signToken);
        keys.add("device_token");
        values.add(TextUtils.isEmpty(token) ? "token_null" : token);
        keys.add("device_model");
        values.add(device);
        keys.add("user_model");
        values.add("8");
        // Both lists get the same insert at index 0, so keys and values stay aligned.
        keys.addAll(0, sortKeys);
        values.addAll(0, sortValues);
        keys.add("sign");
        values.add(SignUtils.sign(signStr1));
    }
}
