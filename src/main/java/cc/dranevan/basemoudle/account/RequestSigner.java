/*
 * Builds the common parameters attached to each HTTP request, plus a signature over part of them.
 * appendSignedParams fills the caller's parallel key and value lists from DeviceInfo, SessionStore
 * and build properties, then appends the result of SignUtils.sign. A lazily created SessionStore
 * is shared through getSessionStore.
 */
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

    public static void appendSignedParams(ArrayList<String> keys, ArrayList<String> values) {
            SessionStore sessionStore = getSessionStore();
        DeviceInfo deviceInfo = getDeviceInfo();
        StringBuilder signText = new StringBuilder();
        signText.append("app_key=");
        signText.append("YOUR_APP_KEY&");
        String osVersion = Build.VERSION.RELEASE;
        String device = Build.MODEL;
        String packageName = BaseApplication.getInstance().getPackageName();
        // Milliseconds divided by 100, so the value counts tenths of a second; because it changes
        // per call, each request gets a different signature.
        String timestamp = System.currentTimeMillis()/100 + "";
        String token = sessionStore.getToken();
        String pushToken = deviceInfo.getPushToken();
        ArrayList<String> sortKeys = new ArrayList<>();
        ArrayList<String> sortValues = new ArrayList<>();
        final Map<String, String> signedParams = new HashMap<>();
        signedParams.put("device_type", deviceInfo.getDeviceType());
        signedParams.put("device_identity", deviceInfo.getIdentity());
        signedParams.put("app_version", deviceInfo.getAppVersion());
        signedParams.put("api_version", deviceInfo.getApiVersion());
        signedParams.put("os_version", osVersion);
        signedParams.put("app_package", packageName);
        signedParams.put("timestamp", timestamp);

        // Keys are sorted so the signed text does not depend on HashMap order; api_version comes
        // before app_package because 'i' sorts before 'p'. The app_key pair leads the text but is
        // never sent.
        List<String> keyset = new ArrayList<>(signedParams.keySet());
        Collections.sort(keyset);
        for (String p : keyset) {
            signText.append(p).append("=").append(signedParams.get(p)).append("&");
            sortKeys.add(p);
            sortValues.add(signedParams.get(p));
        }
        // Drops the trailing ampersand left by the loop.
        String signInput = signText.substring(0, signText.length() - 1);
        keys.add("token");
        values.add(TextUtils.isEmpty(token) ? "" : token);
        keys.add("device_token");
        values.add(TextUtils.isEmpty(pushToken) ? "token_null" : pushToken);
        keys.add("device_model");
        values.add(device);
        keys.add("user_model");
        values.add("8");
        // Inserting at index 0 puts the seven signed pairs ahead of the unsigned token,
        // device_token, device_model and user_model; sign goes last, and only the sorted pairs
        // plus app_key feed it.
        keys.addAll(0, sortKeys);
        values.addAll(0, sortValues);
        keys.add("sign");
        values.add(SignUtils.sign(signInput));
    }
}
