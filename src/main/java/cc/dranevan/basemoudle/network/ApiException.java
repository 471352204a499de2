/*
 * Runtime exception for failed API responses that resolves a display text from an error code. The
 * two-argument constructor runs code and server message through resolveMessage, which substitutes
 * a default text when the message is empty and, for the three session and child codes, sends a
 * local broadcast with text and code. The one-argument constructor skips both and leaves the code
 * at 0.
 */
package cc.dranevan.basemoudle.network;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

/**
 * Each instance keeps its own message and code.
 */
public class ApiException extends RuntimeException {
    public static final int CODE_LOGIN_EXPIRED = 90006; // token失效
    public static final int CODE_CHILD_DELETED = 90008; // 家长下孩子被删除
    public static final int CODE_CHILD_REMOVED = 90009; // 家长下孩子被删除
    /**
     * Action of the local broadcast; receivers read the text from extra MESSAGE and the code from
     * extra TYPE.
     */
    public static final String ERROR_ACTION = "ERROR_BROADCAST";
    private int errorCode;

    /** The text being resolved, only within resolveMessage. */
    private static String message;

    public ApiException(int errorCode, String message) {

        // Resolution and any broadcast happen before super stores the text; errorCode is set only
        // afterwards because this() must come first.
        this(resolveMessage(errorCode, message));
        this.errorCode = errorCode;
    }

    public ApiException(String message) {
        super(message);
    }

    @Override
    public  String getMessage() {
        return super.getMessage();
    }
    /**
     * The code of this error.
     */
    public int getErrorCode() {
        return errorCode;
    }


    /**
     * Synchronized because the text is written to a static field and then read back, so two
     * threads could otherwise swap each other's messages.
     */
    private static synchronized String resolveMessage(int errorCode, String message) {
        switch (errorCode) {
            case CODE_LOGIN_EXPIRED:
                if (TextUtils.isEmpty(message)) {
                    ApiException.message ="登陆已失效，请重新登录";
                } else {
                    ApiException.message = message;
                }
                broadcastError(ApiException.message, CODE_LOGIN_EXPIRED);
                break;
            case CODE_CHILD_DELETED:
                if (TextUtils.isEmpty(message)) {
                    ApiException.message = "您的孩子被删除了,没有孩子了";
                } else {
                    ApiException.message = message;
                }
                broadcastError(ApiException.message, CODE_CHILD_DELETED);
                break;
            case CODE_CHILD_REMOVED:
                if (TextUtils.isEmpty(message)) {
                    ApiException.message = "您的孩子被删除了";
                } else {
                    ApiException.message = message;
                }
                broadcastError(ApiException.message, CODE_CHILD_REMOVED);
                break;
            // Other codes get the fallback text but no broadcast.
            default:
                if (TextUtils.isEmpty(message)) {
                    ApiException.message = "未知错误";
                } else {
                    ApiException.message = message;
                }
                break;
        }

        return ApiException.message;
    }

    private static void broadcastError(String message, int errorType) {
        Intent intent = new Intent(ApiException.ERROR_ACTION);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("TYPE", errorType);
        // The local broadcast is delivered only within this process.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }
}
