/*
 * Lets the user sign in with a phone number and password. A click listener passes the raw field
 * text to the presenter. The presenter answers through the LoginContract.View methods: an
 * empty-field warning, the progress dialog, then either a failure message or the UserInfo on
 * success. The presenter is created in onCreate and detached in onDestroy. The register and
 * forgot-password links both open RegisterActivity at step 1, with type 1 or type 2.
 */
package cc.dranevan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.contract.login.LoginContract;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.presenter.login.LoginPresenter;

/**
 * Password login (user/login through LoginPresenter). On success LoginUtil stores the login and
 * opens the screen the account's have_child / is_review flags lead to.
 */
public class LoginActivity extends MyBaseActivity implements LoginContract.View {

    private EditText phoneEdit;
    private EditText passwordEdit;
    /**
     * Created in onCreate with this activity's lifecycleSubject; any use before onCreate would hit
     * null.
     */
    private LoginContract.Presenter presenter;

    /**
     * NEW_TASK always, since logout calls this from a non-Activity context.
     *
     * @param isClearTask true clears the task, leaving this screen as its only activity
     */
    public static void startLogin(Context context, boolean isClearTask) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isClearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * One listener serves all three buttons and dispatches by view id; the text is read at tap
     * time and sent untrimmed, leaving the empty checks to the presenter.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_login_btn:
                    presenter.login(phoneEdit.getText().toString(), passwordEdit.getText().toString());
                    break;
                case R.id.lp10_login_register:
                    // Registration and password recovery share RegisterActivity; type 1 registers,
                    // type 2 resets the password.
                    RegisterActivity.startStep1(activity, 1);
                    break;
                case R.id.lp10_login_forget_pwd:
                    RegisterActivity.startStep1(activity, 2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSwipeBack();
        setContentView(R.layout.lp10_activity_login);
        presenter = new LoginPresenter(this, lifecycleSubject);
        phoneEdit = (EditText) findViewById(R.id.lp10_login_phone);
        passwordEdit = (EditText) findViewById(R.id.lp10_login_password);
        findViewById(R.id.lp10_login_btn).setOnClickListener(clickListener);
        findViewById(R.id.lp10_login_register).setOnClickListener(clickListener);
        findViewById(R.id.lp10_login_forget_pwd).setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before super.onDestroy, while the activity still exists, so it
        // lets go of this view first.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void showPhoneEmpty() {
        showToast(R.string.lp10_login_phone_empty);
        // The toast says what is missing and the shake points at which field, here the phone, and
        // in showPasswordEmpty the password.
        ViewUtils.shakeView(phoneEdit);
    }

    @Override
    public void showPasswordEmpty() {
        showToast(R.string.lp10_login_password_empty);
        ViewUtils.shakeView(passwordEdit);
    }

    @Override
    public void showLoginProgress() {
        showProgress(getString(R.string.progress_login));
    }

    @Override
    public void onLoginFailed(String message) {
        // Both outcomes hide the progress first, since showLoginProgress put it up before the
        // request.
        hideProgress();
        showToast(message);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        hideProgress();
        ViewUtils.hideKeyboard(activity);
        // Saving the login and moving to the next screen are left to LoginUtil; this method never
        // finishes the activity itself.
        LoginUtil.saveLoginInfo(activity, userInfo);
    }
}
