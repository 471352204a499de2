/*
 * Chooses the screen to open after login or at launch. It decides from the stored token, the guide
 * version and two string flags: whether the user has a child and whether that child is still
 * awaiting review. Login saves these flags to UserPrefs before routing. Logout clears the login,
 * returns to the login screen and resets the push tags.
 */
package cc.dranevan.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cc.dranevan.basemoudle.account.DeviceInfo;
import cc.dranevan.basemoudle.core.account.LoginManager;
import cc.dranevan.basemoudle.util.prefs.GuidePrefs;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.tools.log.Logger;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.LoginActivity;
import cc.dranevan.ui.activity.LoginRegisterActivity;
import cc.dranevan.ui.activity.MainActivity;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

public class LoginUtil {
    public static final String TAG = "app--LoginUtil";

    /**
     * save login info
     *
     * @param activity
     * @param userInfo
     */
    public static void saveLoginInfo(Activity activity, UserInfo userInfo) {
        // Stored before routing, so the screen opened next already finds the token and flags in
        // UserPrefs.
        UserPrefs.getInstance().setToken(userInfo.getToken());
        UserPrefs.getInstance().setHaveChild(userInfo.getHave_child());
        UserPrefs.getInstance().setIsReview(userInfo.getIs_review());
        redirectByStatus(activity, userInfo.getHave_child(), userInfo.getIs_review());
        // Closes the login and register screens below the one just opened.
        activity.finishAffinity();
    }

    /**
     * redirects according to the guide version and the login state
     *
     * @param activity
     * @param bundle
     */
    public static void redirectByVersion(Activity activity,Bundle bundle) {
        int versionCode = DeviceInfo.getVersionCode();
        int guideViewStatus = GuidePrefs.getInstance().getVersionStatus();
        Logger.debug(TAG, "versionCode=" + versionCode + "   guideViewStatus=" + guideViewStatus);
        // A build newer than the guide version last recorded reopens onboarding: with versionCode
        // 12 and a stored status of 11 the login-register screen opens, while with 12 and 12 the
        // token is checked.
        if (versionCode > guideViewStatus) {
            LoginRegisterActivity.startLoginRegister(activity, true);
        } else {
            if (LoginManager.getInstance().isTokenExpired()) {//token is expired
                LoginActivity.startLogin(activity,true);
            } else {
                // Routes by the flags saved at the last login, passing the launch bundle on to the
                // target screen.
                LoginUtil.redirectByStatus(activity, UserPrefs.getInstance().getHaveChild(), UserPrefs.getInstance().getIsReview(),bundle);
            }
        }
    }

    /**
     * @param activity
     * @param hadChild
     * @param isReview
     */
    public static void redirectByStatus(Activity activity, String hadChild, String isReview) {
        redirectByStatus(activity, hadChild, isReview, null);

    }

    /**
     * @param activity
     * @param hadChild 0: no have    1:have
     * @param isReview 0:success     1:wait audit
     */
    public static void redirectByStatus(Activity activity, String hadChild, String isReview, Bundle bundle) {
        //no child: jump to addChildren
        if (TextUtils.equals("0", hadChild)) {
            // Without a child the add-children screen opens and the review flag is not looked at.
            CommActivity.launchAddChildren(activity, true, false);
        } else if (TextUtils.equals("1", hadChild)) {
            if (TextUtils.equals("0", isReview)) {
                MainActivity.startWithBundle(activity, bundle);

            } else if (TextUtils.equals("1", isReview)) {
                // Any other value of either flag, null included, matches no branch and opens
                // nothing.
                CommActivity.openPendingAuditWithBundle(activity,bundle);

            }
        }
    }


    /**
     * log out
     *
     * @param context
     */
    public static void logout(Context context) {
        LoginManager.getInstance().clearLogin();
        // The login screen opens before the push tag reset, whose callback ignores the result.
        LoginActivity.startLogin(context, true);
        PushAgent inst = PushAgent.getInstance(context);
        inst.getTagManager().reset(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {

                }
        });

    }
}
