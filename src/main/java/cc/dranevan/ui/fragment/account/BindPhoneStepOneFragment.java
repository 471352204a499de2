/*
 * Collects the new phone number for the bind-phone flow, asks the server to text a verification
 * code to it, and on success opens step two with that number and the password received through
 * newInstance. The fragment builds its view inside a PageLayout title bar. It finds the input and
 * wires the send button only in onActivityCreated, so submitPhone can do anything only after that.
 * From onCreate to onDestroy it is subscribed on EventBus, and a PhoneChangedEvent finishes its
 * activity, so the flow closes once step two binds the number.
 */
package cc.dranevan.ui.fragment.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
 * 绑定第一步,输入手机号码
 */
public class BindPhoneStepOneFragment extends BaseActivityFragment {

    protected PageLayout titleBar;
    protected View stepView;

    /**
     * Found in initPhoneInput. It stays null until onActivityCreated runs, which is why
     * submitPhone checks it first.
     */
    private EditText phoneInput;

    private static final String BUNDLE_PASSWORD_KEY = "PWD";

    private String password;

    /**
     * The account password, checked on the screen before. This screen only passes it on to step
     * two.
     */
    public static BindPhoneStepOneFragment newInstance(String password) {
        BindPhoneStepOneFragment fragment = new BindPhoneStepOneFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PASSWORD_KEY, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. While registered, the PhoneChangedEvent
        // event posted after a successful bind closes this screen.
        EventBus.getDefault().register(this);
        // Without arguments, password stays null and is passed on to step two as null.
        Bundle extras = getArguments();
        if (extras != null) {
            password = extras.getString(BUNDLE_PASSWORD_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The step layout is inflated without being attached and is placed inside the title-bar
        // page, whose root becomes the fragment's view.
        titleBar = PageLayout.create(activity, inflater, container);
        stepView = inflater.inflate(R.layout.lp10_mine_setting_phone_step1, container, false);
        titleBar.setContentView(stepView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_bind_phone_title));
        titleBar.enableBackButton(activity);
        initPhoneInput();
        setupListeners();
    }

    public void initPhoneInput() {
        phoneInput = (EditText) stepView.findViewById(R.id.lp10_phone_edittext);
        // Opens the soft keyboard on the number field after a delay, so the user can type at once.
        ViewUtils.showKeyboardDelayed(activity, phoneInput);
    }

    public void setupListeners() {
        stepView.findViewById(R.id.lp10_send_sms).setOnClickListener(sendSmsClickListener);
    }

    /**
     * Only the send button is given this listener, so the switch has a single case.
     */
    private View.OnClickListener sendSmsClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_send_sms:
                    submitPhone();
                    break;
            }
        }
    };

    /**
     * 从EditText中读取电话号码,校验合法性,然后发送短信
     */
    private void submitPhone() {
        if (phoneInput != null) {
            // The number typed here is the one that receives the SMS.
            String phone = phoneInput.getText().toString();
            // An empty or malformed number shows an error toast and shakes the field, and no
            // request is sent.
            if (!isValidPhone(phone)) {
                activity.showToast(R.string.lp10_register_step_phone_error);
                ViewUtils.shakeView(phoneInput);
                return;
            }

            requestVerification(phone);
        }
    }

    private void requestVerification(final String phone) {
        // The progress dialog shown here is hidden in both callbacks, whether the server answers
        // with a message or with success.
        activity.showProgress(getString(R.string.progress_getsms));
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getLoginApi().getVerifyCode(phone, "resetphone");
        ResultSubscriber<Verification> result = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification body) {
                activity.hideProgress();
                // The first argument is the number just typed. The second is the password from
                // newInstance, passed through unchanged.
                CommActivity.openPhoneStep2(activity, phone, password);
            }
        };
        RequestManager.getInstance().request(observable, result, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    private boolean isValidPhone(String phone) {
        // TextUtils.isEmpty is checked first, so ViewUtils.isValidPhone is never called with null
        // or an empty string.
        return !TextUtils.isEmpty(phone) && ViewUtils.isValidPhone(phone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhoneChangedEvent event) {
        // Step two posts PhoneChangedEvent after a successful bind, so this step closes along with
        // it.
        if (event != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate. Without it, EventBus would keep holding this
        // fragment and delivering events to it after destruction.
        EventBus.getDefault().unregister(this);
    }
}
