/*
 * Asks the user to re-enter the account password before the bound phone number changes, checks it
 * with the server and, on success, opens step one of the bind-phone flow with that password. The
 * view is built in onCreateView and wired in onActivityCreated, and a single click listener
 * handles both the show/hide toggle and the next button. A local check trims the password and
 * bounds its length before any request is sent. The fragment stays subscribed to EventBus until
 * onDestroy, so the PhoneChangedEvent from the final step finishes this screen as well.
 */
package cc.dranevan.ui.fragment.account;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import rx.Observable;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.api.ApiClient;
import cc.dranevan.holder.PhoneChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 验证帐号密码界面
 */
public class PasswordConfirmFragment extends BaseActivityFragment {
    protected PageLayout titleBar;
    protected View stepView;
    private EditText passwordInput;
    private ImageView passwordToggle;
    /**
     * Tracks which transformation the input uses. It starts false because initViews masks the
     * field.
     */
    private boolean passwordVisible = false;

    public static PasswordConfirmFragment newInstance() {
        return new PasswordConfirmFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that the PhoneChangedEvent posted after a successful bind closes this
        // screen too. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Bundle extras = getArguments();
        if (extras == null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = PageLayout.create(activity, inflater, container);
        stepView = inflater.inflate(R.layout.lp10_mine_setting_confirm_pwd_layout, container, false);
        titleBar.setContentView(stepView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_change_phone_title));
        titleBar.enableBackButton(activity);
        initViews();
        setupListeners();
    }

    private void initViews() {
        passwordInput = (EditText) stepView.findViewById(R.id.lp10_password_edittext);
        passwordToggle = (ImageView) stepView.findViewById(R.id.lp10_password_show);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ViewUtils.showKeyboardDelayed(activity, passwordInput);
    }

    public void setupListeners() {
        stepView.findViewById(R.id.lp10_mine_change_phone_next).setOnClickListener(clickListener);
        passwordToggle.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_password_show:
                    // Swaps between masked and plain text. The toggle's selected state follows the
                    // flag, so its drawable can show the current mode.
                    if (passwordVisible) {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible = false;
                    } else {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordVisible = true;
                    }
                    passwordToggle.setSelected(passwordVisible);
                    passwordInput.postInvalidate();
                    // Puts the caret at the end of the text so typing continues there. Empty text,
                    // or text that is not Spannable, is left alone.
                    CharSequence text = passwordInput.getText();
                    if (text.length() != 0) {
                        if (text instanceof Spannable) {
                            Selection.setSelection((Spannable) text, text.length());
                        }
                    }
                    break;
                case R.id.lp10_mine_change_phone_next:
                    submitPassword();
                    break;
            }
        }
    };

    private void submitPassword() {
        if (passwordInput != null) {
            final String password = passwordInput.getText().toString();
            // A password that fails the length check shows the error toast and shakes the field,
            // and no request is made.
            if (!isValidPassword(password)) {
                activity.showToast(R.string.lp10_register_step_pwd_error);
                ViewUtils.shakeView(passwordInput);
                return;
            }
            verifyPassword(password);
        }
    }

    private void verifyPassword(final String password) {
        // The progress dialog is hidden in both callbacks.
        activity.showProgress(getString(R.string.progress_mine_check_user_pwd));
        // Sends the password as typed, untrimmed, to be checked by the server.
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getMineApi().checkPassword(password, "8");
        ResultSubscriber<Verification> result = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification body) {
                activity.hideProgress();
                // The same untrimmed password is handed to openPhoneStep1.
                CommActivity.openPhoneStep1(activity, password);
            }
        };
        RequestManager.getInstance().request(observable, result, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * Trims only for this check. "  abc123  " trims to six characters and passes, "abc12" has five
     * and fails, and fourteen characters fail. Six to thirteen characters inclusive are accepted.
     */
    private boolean isValidPassword(String password) {
        if (password != null) {
            password = password.trim();
        }
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 13;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhoneChangedEvent event) {
        // Finishes this screen once step two has bound the new number.
        if (event != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so EventBus stops holding this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
