/*
 * First step of the register or password-recovery flow. It takes a phone number, asks the login
 * API to send a verification code, and on success moves to step 2 through
 * RegisterActivity.startStep2 with the same type and phone. It also calls disableSwipeBack and
 * turns the back key into the exit confirmation, so on this step back leads only to that dialog.
 */
package cc.dranevan.ui.fragment.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.ui.activity.RegisterActivity;

import rx.Observable;

/**
 * 注册或者找回密码第一步，填写手机号
 */

public class PhoneStepFragment extends RegisterStepFragment {
    private EditText phoneEdit;
    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_send_sms:
                    onSendSmsClicked();
                    break;
            }
        }
    };

    /**
     * Only the flow type is passed; the base onCreate reads it into type.
     */
    public static PhoneStepFragment newInstance(int type) {
        PhoneStepFragment fragment = new PhoneStepFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity.disableSwipeBack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lp10_register_step1;
    }

    @Override
    public String getStepTitle() {
        return "1/3";
    }
    @Override
    public void initViews() {
        phoneEdit = (EditText) rootView.findViewById(R.id.lp10_phone_edittext);
        ViewUtils.showKeyboardDelayed(activity, phoneEdit);
    }

    @Override
    public void bindListeners() {
        rootView.findViewById(R.id.lp10_send_sms).setOnClickListener(clickListener);
    }

    @Override
    public void initData() {

    }

    /**
     * Returns quietly if the views are not built yet. An invalid number gets a toast and a shake
     * and sends nothing.
     */
    private void onSendSmsClicked() {
        if (phoneEdit == null) {
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (!isValidPhone(phone)) {
            activity.showToast(R.string.lp10_register_step_phone_error);
            ViewUtils.shakeView(phoneEdit);
            return;
        }

        sendVerificationCode(phone);
    }

    private void sendVerificationCode(final String phone) {

        //显示加载动画
        activity.showProgress(getString(R.string.progress_getsms));
        // Defaults to "findpwd", so any type other than 1 requests a recovery code; type 1
        // requests a registration code.
        String typeStr = "findpwd";
        if (type == 1) {
            typeStr = "register";
        } else if (type == 2) {
            typeStr = "findpwd";
        }
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getLoginApi().getVerifyCode(phone, typeStr);
        // On failure the user stays on this step with the server's message; on success the
        // progress is hidden before step 2 opens.
        ResultSubscriber<Verification> resultSubscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification verification) {
                activity.hideProgress();
                Log.d("dev-","verification code received");
                // The final phone parameter carries into step 2 the exact number that was checked
                // and sent.
                RegisterActivity.startStep2(activity, type, phone);
            }
        };
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    private boolean isValidPhone(String phone) {
        // The empty check runs first, so ViewUtils.isValidPhone is only ever called on non-empty
        // input.
        return !TextUtils.isEmpty(phone) && ViewUtils.isValidPhone(phone);
    }

    /**
     * 拦截BACKKEY事件
     *
     * @return true : 拦截
     */
    @Override
    public boolean shouldInterceptBackPress() {
        // Every back press on this step opens the exit confirmation instead of leaving; only the
        // dialog's confirm button finishes the activity.
        showExitDialog();
        return true;
    }

}
