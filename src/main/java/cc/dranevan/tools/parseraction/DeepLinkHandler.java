package cc.dranevan.tools.parseraction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import cc.dranevan.basemoudle.account.RequestSigner;
import cc.dranevan.basemoudle.util.prefs.UserPrefs;
import cc.dranevan.event.homework.NewHomeworkEvent;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.LoginActivity;
import cc.dranevan.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

import java.net.URLDecoder;
import java.util.Map;

public class DeepLinkHandler {
    public static void handleUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url))
            return;
        if (url.toLowerCase().startsWith("http://")) {
            Uri uri = Uri.parse("http://" + url.substring(7));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else if (url.startsWith("appTarget://")) {
            url = url.substring(12).trim();

            if (url.toLowerCase().startsWith("http://")) {
                CommActivity.openWebPage(activity, URLDecoder.decode(url), "");
            } else {
                Map<String, String> params = UrlParser.parseParams(url);
                // While a login is pending, the login screen opens instead of the command.
                if (RequestSigner.getSessionStore().needLogin()) {
                    LoginActivity.startLogin(activity, true);
                } else {
                    if (url.toLowerCase().startsWith("bindfinish")) {
                        String type = params.get("type");
                        String studentName = params.get("student_name");
                        String studentId = params.get("student_id");
                        // Type "1" opens the pending-audit screen with no child check, type "2"
                        // requires one, and any other type does nothing. parseParams lowercased
                        // the keys, so a link may write STUDENT_ID.
                        if (TextUtils.equals(type, "1")) {
                            CommActivity.openPendingAudit(activity);
                        } else if (TextUtils.equals(type, "2")) {
                            if (!checkChildState(activity)) {
                                return;
                            }
                            CommActivity.openChildrenDetail(activity, studentName, studentId);
                        }
                    } else {
                        if (!checkChildState(activity))
                            return;
                        if (url.toLowerCase().startsWith("newhomework")) {
                            // The event is posted before the main screen is opened at tab index 1.
                            EventBus.getDefault().post(new NewHomeworkEvent());
                            MainActivity.startAtIndex(activity, 1);
                        } else if (url.toLowerCase().startsWith("agreestudent")) {
                            CommActivity.openParentDetailByAccount(activity, params.get("apply_account_id"));
                        }
                    }
                }
            }
        }
    }

    public static boolean checkChildState(Activity activity) {
        String haveChild = UserPrefs.getInstance().getHaveChild();
        String isReview = UserPrefs.getInstance().getIsReview();
        // Only have-child "1" together with review "0" passes. Have-child "0" opens the add-child
        // flow, and review "1" opens the pending-audit screen. Any other value, including null,
        // returns false with no navigation.
        if (TextUtils.equals("0", haveChild)) {
            CommActivity.launchAddChildrenWithAnim(activity, true, false);
        } else if (TextUtils.equals("1", haveChild)) {
            if (TextUtils.equals("0", isReview)) {
                return true;
            } else if (TextUtils.equals("1", isReview)) {
                CommActivity.openPendingAudit(activity);
            }
        }
        return false;
    }
}
