/*
 * Second step of the flow: the user types the SMS code into an invisible EditText, and its text is
 * copied, one character per box, into a row of TextViews built in code. A Timer runs a one-second
 * countdown on its own thread and posts ticks to a Handler. The Handler updates the resend link on
 * its own thread and enables it when time runs out. Resending requests a new code and starts a new
 * countdown. Submitting checks the code's length, then asks the API to check the code, and opens
 * step 3 with the phone and code on success.
 */
package cc.dranevan.ui.fragment.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.ui.activity.RegisterActivity;

import rx.Observable;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册/找回密码第二步，填写短信验证码
 */
public class SmsCodeStepFragment extends RegisterStepFragment {
    /**
     * Message codes that the countdown sends to SmsCountdownHandler; a tick carries the "(Ns)"
     * text in obj, while the finish carries nothing.
     */
    private static final int MSG_COUNTDOWN_TICK = 1;
    private static final int MSG_COUNTDOWN_FINISH = 2;
    /**
     * Passed to TextView.setTextSize, which takes scaled pixels.
     */
    private static int textSize = 28;
    /**
     * The code's length: the number of boxes, the input length cap and the length isValidCode
     * accepts.
     */
    private static int codeLength = 6;
    private LinearLayout codeContainer;
    private EditText codeEdit;
    private TextView resendView;
    /**
     * Created in onCreate, shared by every countdown started here, and cancelled in onDestroy.
     */
    private Timer timer;
    private String phone;
    /**
     * Each edit redraws the digit boxes from the full text, so a deletion clears the boxes past
     * the new end.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            showCodeDigits(s.toString());
            if (activity.getCurrentFocus() == null) {

            }
        }
    };
    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_send_sms_again:
                    resendSms(phone);
                    break;
                case R.id.lp10_next:
                    submitCode();
                    break;
            }
        }
    };
    /**
     * Built during construction, so the Handler binds to the Looper of the thread creating the
     * fragment; countdown messages from the Timer thread are handled there.
     */
    private Handler handler = new SmsCountdownHandler(this);

    public static SmsCodeStepFragment newInstance(int type, String phone) {
        SmsCodeStepFragment fragment = new SmsCodeStepFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putString("PHONE", phone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        timer = new Timer();

        // As in the password step, the base onCreate leaves the arguments field unset, so it is
        // filled here; getArguments must hold PHONE from newInstance.
        if (arguments == null) {
            arguments = this.getArguments();
        }
        phone = arguments.getString("PHONE");
    }

    @Override
    public int getLayoutId() {
        return R.layout.lp10_register_step2;
    }

    @Override
    public String getStepTitle() {
        return "2/3";
    }

    @Override
    public void initViews() {
        resendView = (TextView) rootView.findViewById(R.id.lp10_send_sms_again);
        codeEdit = (EditText) rootView.findViewById(R.id.lp10_password);
        codeContainer = (LinearLayout) rootView.findViewById(R.id.lp10_password_show);
        // Builds codeLength boxes. Every frame but the last has width 0 and weight 1 and so shares
        // the free space, while the last wraps its 48dp box. This puts the last box at the row's
        // end and spaces the others evenly.
        for (int i = 0; i < codeLength; i++) {
            FrameLayout frameLayout = new FrameLayout(activity);
            if (i == codeLength - 1) {
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(48, activity),
                    DensityUtils.dpToPx(48, activity)));
            textView.setBackgroundResource(R.drawable.lp10_angle8_circle_button_f4f4f4);
            textView.setTextSize(textSize);
            textView.setHint("0");
            textView.setGravity(Gravity.CENTER);
            textView.setHintTextColor(getResources().getColor(R.color.transparent));
            frameLayout.addView(textView);
            codeContainer.addView(frameLayout);
        }

        // The real EditText is made invisible by hiding its cursor, background and text; only the
        // boxes show what is typed.
        codeEdit.setCursorVisible(false);
        codeEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
        codeEdit.setTextColor(getResources().getColor(R.color.transparent));
        // Input is capped at codeLength characters and limited to the digits 0 to 9.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ViewUtils.showKeyboardDelayed(activity, codeEdit);
    }

    @Override
    public void bindListeners() {
        resendView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.lp10_next).setOnClickListener(clickListener);
        codeEdit.addTextChangedListener(textWatcher);
        // On any focus change the boxes are redrawn and the caret moves to the end of the text, so
        // further digits are appended.
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int pos = codeEdit.getText().length();
                showCodeDigits(codeEdit.getText().toString());
                codeEdit.setSelection(pos);
            }
        });
    }

    @Override
    public void initData() {
        // The first countdown starts as soon as this step is set up, because step 1 opens it only
        // after a code was sent.
        startCountdown();
    }

    /**
     * Box i shows character i of value or is cleared; for example "381" fills the first three
     * boxes and empties the other three. Each box is read as the first child of the container's
     * i-th child, the structure initViews builds.
     */
    private void showCodeDigits(String value) {
        char[] digits = value.toCharArray();
        for (int i = 0; i < codeLength; i++) {
            TextView textView = (TextView) ((ViewGroup)codeContainer.getChildAt(i)).getChildAt(0);
            textView.setText(i < digits.length ? String.valueOf(digits[i]) : "");
        }
    }

    private void submitCode() {
        if (codeEdit == null) {
            return;
        }
        String smsCode = codeEdit.getText().toString();
        if (!isValidCode(smsCode)) {
            activity.showToast(R.string.lp10_register_step_sms_error);
            ViewUtils.shakeView(codeContainer);
            return;
        }
        verifyCode(phone, smsCode);
    }

    private boolean isValidCode(String smsCode) {
        // Only exactly codeLength characters pass; shorter input gets a toast and a shake.
        return !TextUtils.isEmpty(smsCode) && smsCode.length() == codeLength;
    }

    private void resendSms(final String phone) {

        //显示加载动画
        activity.showProgress(getString(R.string.progress_getsms));
        // Same type mapping as the phone step: type 1 asks for a registration code, anything else
        // for a recovery code.
        String typeStr = "findpwd";
        if (type == 1) {
            typeStr = "register";
        } else if (type == 2) {
            typeStr = "findpwd";
        }
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getLoginApi().getVerifyCode(phone, typeStr);
        ResultSubscriber<Verification> resultSubscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification verification) {
                activity.hideProgress();
                // A successful resend schedules a fresh CountdownTask on the shared timer.
                startCountdown();
            }
        };
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    private void verifyCode(final String phone, final String smsCode) {

        //显示加载动画
        activity.showProgress(getString(R.string.progress_check_verif_code));
        String typeStr = "findpwd";
        if (type == 1) {
            typeStr = "register";
        } else if (type == 2) {
            typeStr = "findpwd";
        }
        // The server checks the code; a wrong code comes back through onMessage and leaves the
        // user on this step.
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getLoginApi().checkVerifyCode(phone, smsCode, typeStr);
        ResultSubscriber<Verification> resultSubscriber = new ResultSubscriber<Verification>() {
            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification verification) {
                activity.hideProgress();
                // The checked code goes on to step 3, which sends it again with the password.
                RegisterActivity.startStep3(activity, type, phone, smsCode);
            }
        };
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, whose task keeps this fragment alive.
        timer.cancel();
    }

    /**
     * Delay 0 and period 1000 ms: the first tick shows at once, then one follows each second.
     */
    private void startCountdown() {
        timer.schedule(new CountdownTask(), 0, 1000);
    }

    /**
     * Runs on the handler's thread. It appends text such as "(59s)" to the resend label and makes
     * the link unclickable until enableResend.
     */
    public void showCountdownText(String s) {
        StringBuffer resendTextBuffer = new StringBuffer(activity.getResources().getString(R.string.lp10_register_step_getsms_again));
        resendTextBuffer.append(s);
        resendView.setText(resendTextBuffer);
        resendView.setClickable(false);
    }

    /**
     * Colors the first four characters of the resend label with one color and the rest with the
     * other, and makes the link clickable again. The label must have at least four characters or
     * setSpan throws.
     */
    public void enableResend() {
        SpannableString colorSpannableString = new SpannableString(activity.getResources().getString(R.string.lp10_register_step_getsms_again));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.lp10_999999));
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(activity.getResources().getColor(R.color.lp10_1fcc7b));
        colorSpannableString.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        colorSpannableString.setSpan(foregroundColorSpan1, 4, colorSpannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resendView.setText(colorSpannableString);
        resendView.setClickable(true);
    }

    private void onCountdownFinished() {
        // Runs on the Timer thread, so it only posts a message; the view change happens in the
        // handler.
        Message message = new Message();
        message.what = MSG_COUNTDOWN_FINISH;
        handler.sendMessage(message);
    }

    /**
     * Formats the tick text, so 45 seconds becomes "(45s)", and posts it for showCountdownText.
     */
    private void updateCountdown(int seconds) {
        Message message = new Message();
        message.what = MSG_COUNTDOWN_TICK;
        StringBuffer stringBuffer = new StringBuffer("(");
        stringBuffer.append(seconds).append("s").append(")");
        message.obj = stringBuffer.toString();
        handler.sendMessage(message);
    }

    private class CountdownTask extends TimerTask {
        /**
         * Each task counts its own 60 seconds.
         */
        private int secondsLeft = 60;

        @Override
        public void run() {
            // Runs each second. The ticks show 60 down to 0, which is 61 updates. The next run,
            // about 61 seconds after the start, finds -1, enables resend and cancels only this
            // task, leaving the timer usable for later resends.
            if (secondsLeft < 0) {
                onCountdownFinished();
                cancel();
            } else {
                updateCountdown(secondsLeft);
                secondsLeft--;
            }
        }
    }

    static class SmsCountdownHandler extends Handler {
        /**
         * A weak reference in a static class, so pending messages don't keep a destroyed fragment
         * reachable; once the fragment is collected, its messages are dropped.
         */
        WeakReference<SmsCodeStepFragment> fragmentRef;

        SmsCountdownHandler(SmsCodeStepFragment smsCodeStepFragment) {
            fragmentRef = new WeakReference<>(smsCodeStepFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SmsCodeStepFragment smsCodeStepFragment = fragmentRef.get();
            if (smsCodeStepFragment != null) {
                switch (msg.what) {
                    case MSG_COUNTDOWN_TICK: {
                        smsCodeStepFragment.showCountdownText((String) msg.obj);
                        break;
                    }
                    case MSG_COUNTDOWN_FINISH: {
                        smsCodeStepFragment.enableResend();
                        break;
                    }
                }
            }
        }
    }
}
