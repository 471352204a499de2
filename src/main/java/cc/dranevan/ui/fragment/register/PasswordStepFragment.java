/*
 * Collects the last input of the register or password-recovery flow and sends it to the login API.
 * The phone and SMS code in its arguments come from the earlier steps. Type 1 asks for a nickname
 * and a password and calls registerPatriarch. Type 2 hides the nickname row and calls
 * resetPassword. Both paths check the input locally first, answering bad input with a toast and a
 * shake or with a dialog. On success they hide the progress and the keyboard and hand the returned
 * UserInfo to LoginUtil.saveLoginInfo.
 */
package cc.dranevan.ui.fragment.register;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.modle.UserInfo;
import cc.dranevan.tools.dialog.MessageDialog;

import rx.Observable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册/找回密码第三步，填写昵称及密码
 */

public class PasswordStepFragment extends RegisterStepFragment {
    /**
     * Accepts 1 to 10 characters. The first must be an ASCII letter or a character from the
     * pattern's Chinese ideograph range, and the rest may also be digits. For example "Ann2"
     * matches, while "2Ann" and an 11-letter name do not.
     */
    String namePattern = "^([\\u4e00-\\u9fa5a-zA-Z]{1})([\\u4e00-\\u9fa5a-zA-Z0-9]{0,9})$";
    private EditText nameEdit;
    private ImageView passwordToggle;
    private EditText passwordEdit;
    /**
     * Tracks which transformation is on passwordEdit; initViews starts it masked, which matches
     * false.
     */
    private boolean passwordVisible = false;
    /**
     * Built on first use by showNameDialog and reused after that.
     */
    private MessageDialog nameDialog;

    /**
     * Shared by the visibility toggle and the finish button; bindListeners attaches it to both,
     * and the view id picks the branch.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_password_show:

                    // Flips between masked and plain text and keeps the flag and the toggle's
                    // selected state in step, so the icon follows the current mode.
                    if (passwordVisible) {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible = false;
                    } else {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordVisible = true;
                    }
                    passwordToggle.setSelected(passwordVisible);
                    passwordEdit.postInvalidate();
                    // Puts the caret at the end of the existing text after the switch, so typing
                    // continues after the last character.
                    CharSequence text = passwordEdit.getText();
                    if (text.length() != 0) {
                        if (text instanceof Spannable) {
                            Selection.setSelection((Spannable) text, text.length());
                        }
                    }
                    break;

                case R.id.lp10_register_finish:
                    // Type 1 submits a registration and type 2 a password reset; any other type
                    // makes the button do nothing.
                    if (type == 1) {
                        submitRegister();
                    } else if (type == 2) {
                        submitPassword();
                    }
                    break;
            }
        }
    };
    private String phone;
    private String smsCode;

    /**
     * Packs the flow type, the phone and the SMS code accepted by the previous step into the
     * arguments that onCreate reads here and in the base class.
     */
    public static PasswordStepFragment newInstance(int type, String phone, String smsCode) {
        PasswordStepFragment fragment = new PasswordStepFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putString("PHONE", phone);
        bundle.putString("SMS", smsCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The base onCreate reads TYPE into a local variable, so the protected arguments field is
        // filled here. getArguments must be non-null, which newInstance ensures.
        if (arguments == null) {
            arguments = this.getArguments();
        }
        phone = arguments.getString("PHONE");
        smsCode = arguments.getString("SMS");
    }

    @Override
    public int getLayoutId() {
        return R.layout.lp10_register_step3;
    }

    @Override
    public String getStepTitle() {
        return "3/3";
    }

    @Override
    public void initViews() {
        passwordEdit = (EditText) rootView.findViewById(R.id.lp10_password_edittext);
        passwordToggle = (ImageView) rootView.findViewById(R.id.lp10_password_show);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The nickname field is only looked up for registration. In recovery mode nameEdit stays
        // null, and there submitRegister's null check returns early.
        if (type == 1) {
            nameEdit = (EditText) rootView.findViewById(R.id.lp10_name_edittext);
            ((TextView) rootView.findViewById(R.id.lp10_register_finish_text)).setText(getText(R.string.lp10_register_step_finish));
            ViewUtils.showKeyboardDelayed(activity, nameEdit);
        } else if (type == 2) {
            // Recovery hides the nickname field and its label, swaps the button text and gives
            // keyboard focus to the password instead.
            rootView.findViewById(R.id.lp10_name_edittext_info).setVisibility(View.GONE);
            rootView.findViewById(R.id.lp10_name_edittext).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.lp10_register_finish_text)).setText(getText(R.string.lp10_register_step_finish1));
            ViewUtils.showKeyboardDelayed(activity, passwordEdit);
        }
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.lp10_register_finish).setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);
    }

    @Override
    public void initData() {

    }

    private void submitRegister() {
        // The checks run in order: empty name, name pattern, then password length. The first
        // failure stops the submit, so only one message shows at a time.
        if (nameEdit == null || passwordEdit == null) {
            return;
        }
        String name = nameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!isNameFilled(name)) {
            activity.showToast(R.string.lp10_register_step_name_error);
            ViewUtils.shakeView(nameEdit);
            return;
        }
        // A filled name that breaks namePattern gets the explanatory dialog rather than a toast.
        if (!matchesNamePattern(name)) {
            showNameDialog();
            return;
        }

        if (!isValidPassword(password)) {
            activity.showToast(R.string.lp10_register_step_pwd_error);
            ViewUtils.shakeView(passwordEdit);
            return;
        }

        register(phone, smsCode, name, password);
    }

    private void submitPassword() {
        if (passwordEdit == null) {
            return;
        }
        String password = passwordEdit.getText().toString();
        if (!isValidPassword(password)) {
            activity.showToast(R.string.lp10_register_step_pwd_error);
            ViewUtils.shakeView(passwordEdit);
            return;
        }
        resetPassword(phone, smsCode, password);
    }

    /**
     * Compiles namePattern on every call; matches() requires the whole string to fit, not just a
     * prefix.
     */
    private boolean matchesNamePattern(String name) {
        Pattern compile = Pattern.compile(namePattern);
        Matcher matcher = compile.matcher(name);
        return matcher.matches();
    }

    private void showNameDialog() {
        // The dialog has no cancel text, and both callbacks only dismiss it.
        if (nameDialog == null) {
            nameDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "姓名" + getString(R.string.name_info),
                    getString(R.string.lp10_dialog_confirm), "");
        }
        nameDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                nameDialog.dismiss();
            }

            @Override
            public void onCancel() {
                nameDialog.dismiss();
            }
        });
        // Skips show() while the dialog is visible, so repeated taps don't stack copies.
        if (!nameDialog.isVisible()) {
            nameDialog.show(activity.getSupportFragmentManager(), "editmaneinfo");
        }
    }

    private void register(String phone, String sms, String nickname, String password) {

        //显示加载动画
        activity.showProgress(getString(R.string.progress_register_patriarch));

        // Passes phone, nickname, code, a fixed "8" and the password in the order
        // registerPatriarch takes them; the nickname comes before the code here.
        Observable<BaseResponse<UserInfo>> observable = ApiClient.getInstance().getLoginApi().registerPatriarch(
                phone, nickname, sms, "8", password);

        // onMessage only hides the progress and shows the server's message, leaving the user on
        // this step to retry.
        ResultSubscriber<UserInfo> resultSubscriber = new ResultSubscriber<UserInfo>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(UserInfo user) {
                activity.hideProgress();
                ViewUtils.hideKeyboard(activity);
                LoginUtil.saveLoginInfo(activity, user);
            }
        };
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    private void resetPassword(String phone, String sms, String password) {

        //显示加载动画
        activity.showProgress(getString(R.string.progress_forget_pwd));

        // Recovery sends no nickname; success is handled the same way as in register.
        Observable<BaseResponse<UserInfo>> observable = ApiClient.getInstance().getLoginApi().resetPassword(phone, sms, password);
        ResultSubscriber<UserInfo> resultSubscriber = new ResultSubscriber<UserInfo>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(UserInfo user) {
                activity.hideProgress();
                ViewUtils.hideKeyboard(activity);
                LoginUtil.saveLoginInfo(activity, user);
            }
        };
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * Whitespace-only names count as empty: "  " trims to "" and fails. The pattern check that
     * follows gets the untrimmed name.
     */
    private boolean isNameFilled(String name) {
        if (name != null) {
            name = name.trim();
        }
        return !TextUtils.isEmpty(name);
    }

    /**
     * Length is measured after trimming and must be 6 to 13. "abc123" passes, while "  abc  "
     * trims to 3 characters and fails; the untrimmed text is what gets submitted.
     */
    private boolean isValidPassword(String password) {
        if (password != null) {
            password = password.trim();
        }
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 13;
    }
}
