/*
 * Second step of the bind-phone flow: shows the six-digit SMS code as a row of boxes, runs a
 * resend countdown and submits the phone, code and password to the server. The phone and password
 * come from the newInstance arguments. An EditText with invisible text holds the typed digits, and
 * a TextWatcher mirrors them into the boxes through updateCodeDisplay. The countdown runs on a
 * java.util.Timer thread, where CountdownTask posts messages to SmsHandler, and the handler
 * updates the resend label. A successful bind posts PhoneChangedEvent so every subscribed step
 * finishes, and onDestroy unregisters from EventBus and cancels the timer.
 */
package cc.dranevan.ui.fragment.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.api.ApiClient;
import cc.dranevan.holder.PhoneChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.ui.page.PageLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绑定第二步,校验短信验证码
 */
public class BindPhoneStepTwoFragment extends BaseActivityFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_PWD_KEY = "PWD";
    private static final String BUNDLE_PHONE_KEY = "PHONE";

    /**
     * One Timer serves the fragment's whole life. Every scheduleCountdown adds a task to it, and
     * onDestroy cancels it along with all its tasks.
     */
    private Timer timer;

    /**
     * Message what-codes shared by the posting helpers and SmsHandler.handleMessage.
     */
    private static final int MSG_UPDATE_COUNTDOWN = 1;
    private static final int MSG_ENABLE_RESEND = 2;

    /**
     * codeLength sets the number of boxes, the input's length filter, the display loop and the
     * length isValidCode accepts.
     */
    private static int codeTextSize = 28;
    private static int codeLength = 6;

    protected PageLayout titleBar;
    protected View stepView;

    private TextView resendText;
    private EditText codeInput;
    private LinearLayout codeContainer;
    private String password;
    private String phone;

    public static BindPhoneStepTwoFragment newInstance(String phone, String password) {
        BindPhoneStepTwoFragment fragment = new BindPhoneStepTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_PHONE_KEY, phone);
        bundle.putString(BUNDLE_PWD_KEY, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Created here so it exists before onActivityCreated starts the first countdown.
        timer = new Timer();
        Bundle extras = getArguments();
        if (extras == null) {
            extras = getArguments();
        }
        // Read once. phone is both the number that gets a resent SMS and the number bound in
        // verifyAndBind.
        phone = extras.getString(BUNDLE_PHONE_KEY);
        password = extras.getString(BUNDLE_PWD_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = PageLayout.create(activity, inflater, container);
        stepView = inflater.inflate(R.layout.lp10_mine_setting_phone_step2, container, false);
        titleBar.setContentView(stepView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_bind_phone_title));
        titleBar.enableBackButton(activity);
        initViews();
        setupListeners();
        // Runs after setupListeners. Setting the click listener makes resendText clickable, and
        // the first tick, posted at once, turns that off again until the countdown ends.
        startCountdown();
    }

    public void initViews() {
        resendText = (TextView) stepView.findViewById(R.id.lp10_send_sms_again);
        codeInput = (EditText) stepView.findViewById(R.id.lp10_password);
        codeContainer = (LinearLayout) stepView.findViewById(R.id.lp10_password_show);
        // Builds one box per code character. The first codeLength-1 frames get width 0 and weight
        // 1 and share the row's spare width, while the last frame wraps its content. Each 48 dp
        // box sits at its frame's top-left, so the boxes spread evenly and the last one ends the
        // row.
        for (int i = 0; i < codeLength; i++) {
            FrameLayout frameLayout = new FrameLayout(activity);
            if (i == codeLength - 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                frameLayout.setLayoutParams(params);
            }
            TextView textItemView = new TextView(getContext());
            textItemView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(48.0F, activity), DensityUtils.dpToPx(48.0F, activity)));
            textItemView.setBackgroundResource(R.drawable.lp10_angle8_circle_button_f4f4f4);
            textItemView.setTextSize(codeTextSize);
            textItemView.setHint("0");
            textItemView.setGravity(Gravity.CENTER);
            textItemView.setHintTextColor(getResources().getColor(R.color.transparent));
            frameLayout.addView(textItemView);
            codeContainer.addView(frameLayout);
        }

        // The real input's cursor, background and text are made invisible, so the digits appear
        // only through the boxes that updateCodeDisplay fills.
        codeInput.setCursorVisible(false);
        codeInput.setBackgroundColor(getResources().getColor(R.color.transparent));
        codeInput.setTextColor(getResources().getColor(R.color.transparent));
        // The length filter stops input at codeLength characters and the digit key listener
        // accepts only 0-9, so there is never more text than there are boxes.
        InputFilter[] filters = {new InputFilter.LengthFilter(codeLength)};
        codeInput.setFilters(filters);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        codeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ViewUtils.showKeyboardDelayed(activity, codeInput);
    }

    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit redraws every box from the full text, so a deletion also clears the
            // trailing boxes.
            updateCodeDisplay(s.toString());
            if (activity.getCurrentFocus() == null) {
            }
        }
    };

    public void setupListeners() {
        resendText.setOnClickListener(clickListener);
        stepView.findViewById(R.id.lp10_mine_bind_sms_ok).setOnClickListener(clickListener);
        codeInput.addTextChangedListener(codeWatcher);
        // On every focus change, gained or lost, the boxes are refreshed and the caret is moved to
        // the end (pos is the text length), so new digits are always appended.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int pos = codeInput.getText().length();
                updateCodeDisplay(codeInput.getText().toString());
                codeInput.setSelection(pos);
            }
        });
    }

    /**
     * 验证码倒计时
     */
    public void startCountdown() {
        // Only schedules a task. The timer must still be live, because scheduling on a cancelled
        // Timer throws IllegalStateException.
        scheduleCountdown();
    }

    /**
     * Box i shows character i of text, or is cleared when the text is shorter. For "123", the
     * first three boxes read 1, 2 and 3 and the last three are empty. It relies on codeContainer's
     * children being the frames added in initViews, in order, each with its TextView as child 0.
     */
    private void updateCodeDisplay(String text) {
        char[] characters = text.toCharArray();
        for (int i = 0; i < codeLength; i++) {
            ViewGroup frameLayout = (ViewGroup) codeContainer.getChildAt(i);
            TextView textItemView = (TextView) frameLayout.getChildAt(0);
            if (i < characters.length) {
                textItemView.setText(String.valueOf(characters[i]));
            } else {
                textItemView.setText("");
            }
        }
    }

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_send_sms_again:
                    // Resends to the phone stored from the arguments, not to any new input.
                    resendCode(phone);
                    break;
                case R.id.lp10_mine_bind_sms_ok:
                    submitCode();
                    break;
            }
        }
    };

    /**
     * 从EditText中读取验证码,校验合法性,然后校验并绑定
     */
    private void submitCode() {
        if (codeInput != null) {
            String code = codeInput.getText().toString();
            // A code that is empty or not exactly codeLength long shows the SMS error toast and
            // shakes the whole row of boxes. Nothing is sent.
            if (!isValidCode(code)) {
                activity.showToast(R.string.lp10_register_step_sms_error);
                ViewUtils.shakeView(codeContainer);
                return;
            }
            verifyAndBind(phone, code);
        }
    }

    private void verifyAndBind(final String phone, final String code) {
        // The progress dialog is hidden in both callbacks.
        activity.showProgress(getString(R.string.progress_getsms));
        // Sends the phone, the typed code and the password carried from the earlier screen
        // together in one request.
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getMineApi().changePhone(phone, code, password, "resetphone", "8");
        ResultSubscriber<Verification> result = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification body) {
                activity.hideProgress();
                activity.showToast(getString(R.string.lp10_mine_bind_phone_success));
                // Every registered PhoneChangedEvent subscriber finishes its activity, this fragment
                // included, so all steps of the flow close.
                EventBus.getDefault().post(new PhoneChangedEvent(phone));
                activity.finish();
            }
        };
        RequestManager.getInstance().request(observable, result, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    private void resendCode(final String phone) {
        activity.showProgress(getString(R.string.progress_getsms));
        // Asks for a code for the stored phone with the same arguments step one used.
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
                // Only a successful resend starts a new countdown. After a server message the
                // label stays clickable, so the user can retry.
                scheduleCountdown();
            }
        };
        RequestManager.getInstance().request(observable, result, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    private boolean isValidCode(String code) {
        // The key listener already enforces digits, so only the length is checked here.
        return !TextUtils.isEmpty(code) && code.length() == codeLength;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhoneChangedEvent event) {
        if (event != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the Timer drops every CountdownTask and stops further ticks. Messages already
        // queued still reach SmsHandler.
        timer.cancel();
    }

    /**
     * Runs on the Timer thread, so it never touches views and only posts messages. Starting at 60
     * with a 1000 ms period, it posts "(60s)" down to "(0s)", which is 61 ticks. On the next
     * run it enables resend and cancels itself, about 61 s after scheduling.
     */
    private class CountdownTask extends TimerTask {

        /**
         * Kept per task, so each scheduleCountdown starts again from 60.
         */
        private int secondsLeft = 60;

        @Override
        public void run() {
            if (secondsLeft < 0) {
                sendEnableMessage();
                this.cancel();
            } else {
                postCountdownTick(secondsLeft);
                secondsLeft--;
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment alive.
     * If the fragment has been collected, messages are dropped. For MSG_UPDATE_COUNTDOWN, msg.obj
     * must be the String built by postCountdownTick.
     */
    static class SmsHandler extends Handler {

        WeakReference<BindPhoneStepTwoFragment> fragmentRef;

        SmsHandler(BindPhoneStepTwoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneStepTwoFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE_COUNTDOWN:
                        fragment.showResendText((String) msg.obj);
                        break;
                    case MSG_ENABLE_RESEND:
                        fragment.enableResend();
                        break;
                }
            }
        }

    }

    /**
     * Appends the tick text to the resend label, for example the label followed by "(42s)", and
     * makes the label unclickable while the countdown runs.
     */
    public void showResendText(String second) {
        StringBuffer text = new StringBuffer(activity.getResources().getString(
                R.string.lp10_register_step_getsms_again));
        text.append(second);

        resendText.setText(text);
        resendText.setClickable(false);
    }

    /**
     * Restores the plain label, with its first four characters in one colour resource and the rest
     * in another, and makes it clickable so resendCode can run. The string needs at least four
     * characters for the first span.
     */
    public void enableResend() {
        SpannableString text = new SpannableString(activity.getResources().getString(
                R.string.lp10_register_step_getsms_again));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(
                activity.getResources().getColor(R.color.lp10_999999));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(
                activity.getResources().getColor(R.color.lp10_1fcc7b));
        text.setSpan(foregroundColorSpan1, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(foregroundColorSpan2, 4, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        resendText.setText(text);
        resendText.setClickable(true);
    }

    /**
     * The default Handler constructor binds to the looper of the thread that constructs the
     * fragment, and showResendText and enableResend run on that thread.
     */
    private Handler handler = new SmsHandler(this);

    private void scheduleCountdown() {
        // With a delay of 0 and a period of 1000 ms, the first tick is posted immediately, then
        // one each second.
        timer.schedule(new CountdownTask(), 0, 1000);
    }

    private void sendEnableMessage() {
        // A fresh Message for each post. obj stays unset because handleMessage ignores it for this
        // code.
        Message msg = new Message();
        msg.what = MSG_ENABLE_RESEND;
        handler.sendMessage(msg);
    }

    private void postCountdownTick(int i) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_COUNTDOWN;
        // Builds the tick text. For i = 7 this gives "(7s)".
        StringBuffer text = new StringBuffer("(");
        text.append(i);
        text.append("s");
        text.append(")");
        msg.obj = text.toString();
        handler.sendMessage(msg);
    }
}
