/*
 * Shows the login and register buttons, both handled by one listener. The listener first records
 * the current version code in GuidePrefs, then opens LoginActivity or registration step 1.
 */
package cc.dranevan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.account.DeviceInfo;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.prefs.GuidePrefs;
import cc.dranevan.lpty.R;

/**
 * The guide shown once per app version (LoginUtil.redirectByVersion): it leads to login and to
 * registration. Leaving it either way stores the version, so the next start skips it.
 */
public class LoginRegisterActivity extends MyBaseActivity {

    /**
     * @param isClearTask true clears the task, leaving this screen as its only activity
     */
    public static void startLoginRegister(Activity activity, boolean isClearTask) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        if (isClearTask) {
            // NEW_TASK is added only together with CLEAR_TASK; without isClearTask this screen is
            // simply pushed onto the caller's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Stored before the id check, so any click reaching this listener marks the guide as
            // seen for this version.
            GuidePrefs.getInstance().setVersionStatus(DeviceInfo.getVersionCode());
            switch (v.getId()) {
                case R.id.lp10_guide_login:
                    // false keeps this guide in the task beneath login, so going back from login
                    // returns here.
                    LoginActivity.startLogin(activity, false);
                    break;
                case R.id.lp10_guide_register:
                    RegisterActivity.startStep1(activity, 1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSwipeBack();
        setContentView(R.layout.lp10_activity_login_register);
        findViewById(R.id.lp10_guide_login).setOnClickListener(clickListener);
        findViewById(R.id.lp10_guide_register).setOnClickListener(clickListener);
    }
}
