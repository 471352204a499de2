/*
 * Starts app-wide services when the process is created: the feedback SDK, push registration whose
 * device token is saved in user preferences, and a local receiver for API error broadcasts. The
 * receiver toasts each error message. For some error types it also rewrites the stored child and
 * review flags and opens the matching screen, or logs the user out.
 */
package cc.dranevan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.basemoudle.network.ApiException;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.tools.parseraction.MyPushIntentService;
import cc.dranevan.ui.activity.CommActivity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class MyApplication extends BaseApplication {
    BroadcastReceiver errorReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        FeedbackAPI.initAnnoy(this, AppConfig.FEEDBACK_APP_KEY);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setDisplayNotificationNumber(10);
        pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // An empty token is ignored, so any token saved earlier stays.
                if (!TextUtils.isEmpty(deviceToken)) {
                    UserPrefs.getInstance().setPushToken(deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                // The placeholder is written only when no token is stored, so a failed
                // registration never replaces a real token.
                if (TextUtils.isEmpty(UserPrefs.getInstance().getPushToken())) {
                    UserPrefs.getInstance().setPushToken("token_null");
                }
            }
        });

        errorReceiver = new ErrorReceiver();
        // Registered once for the whole process; only in-app local broadcasts with this action
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, new IntentFilter(ApiException.ERROR_ACTION));

    }

    class ErrorReceiver extends BroadcastReceiver {
        /**
         * Reused across errors, so a new message replaces the visible text instead of queueing
         * another toast.
         */
        private Toast toast;

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("MESSAGE");
            // A missing TYPE extra reads as 0.
            int type = intent.getIntExtra("TYPE", 0);
            showToast(context, msg);
            switch (type) {
                // The flags are stored as strings and later read by LoginUtil.redirectByStatus:
                // "0" then "1" here means no child and awaiting review.
                case ApiException.CODE_CHILD_DELETED:
                    UserPrefs.getInstance().setHaveChild("0");
                    UserPrefs.getInstance().setIsReview("1");
                    CommActivity.launchAddChildren(context, true,false);
                    break;
                case ApiException.CODE_CHILD_REMOVED:
                    UserPrefs.getInstance().setHaveChild("1");
                    UserPrefs.getInstance().setIsReview("1");
                    CommActivity.openPendingAudit(context);
                    break;
                // Falls through to default, which does nothing more.
                case ApiException.CODE_LOGIN_EXPIRED:
                    LoginUtil.logout(context);
                default:
                    break;
            }
        }

        public void showToast(Context context, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                if (toast == null) {
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }

        }

    }
}
