/*
 * Groups small UI helpers: screen dimensions from the default display, hiding and showing the soft
 * keyboard, an 11-digit phone check and a shake animation. showKeyboardDelayed hands work to a
 * java.util.Timer thread. ShowKeyboardTask then moves back to the UI thread before it calls
 * showKeyboard.
 */
package cc.dranevan.basemoudle.util.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.dranevan.basemoudle.R;
import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ViewUtils {

    /**
     * 获取屏幕尺寸
     *
     * @param context 上下文
     * @param isWidth true表示返回屏幕宽度，false表示返回屏幕高度
     * @return int
     */
    public static int getScreenSize(Context context, boolean isWidth) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display is queried on every call, so nothing is cached between calls.
        return isWidth ? display.getWidth() : display.getHeight();
    }

    /**
     * 隐藏键盘
     *
     * @param activity 上下文
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the focused view has no window token yet, because
        // hideSoftInputFromWindow needs that token.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param activity 上下文
     * @param editText 软键盘的依附的EditText
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field is made focusable and given focus before showSoftInput is called, so the
        // request targets the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        imm.showSoftInput(editText, 0);
    }

    /**
     * 延迟显示键盘
     *
     * @param activity 上下文
     * @param editText 软键盘的依附的EditText
     */
    public static void showKeyboardDelayed(Activity activity, EditText editText) {
        Timer timer = new Timer();
        // The task runs once, after 200 ms, on the Timer's own background thread; every call
        // creates a new Timer.
        timer.schedule(new ShowKeyboardTask(activity, editText), 200);
    }

    /**
     * 显示键盘
     */
    static class ShowKeyboardTask extends TimerTask {

        /**
         * Weak references let the activity and the field be collected while the task waits. If
         * either is gone when the task runs, it does nothing.
         */
        WeakReference<Activity> activityRef;

        WeakReference<EditText> editTextRef;

        /**
         * 构造方法
         *
         * @param activity 上下文
         */
        ShowKeyboardTask(Activity activity, EditText editText) {
            activityRef = new WeakReference<Activity>(activity);
            editTextRef = new WeakReference<EditText>(editText);
        }

        @Override
        public void run() {
            final Activity activity = activityRef.get();
            final EditText editText = editTextRef.get();
            if (activity == null || editText == null) {
                return;
            }
            // This run executes on the Timer thread, so the focus and keyboard calls are posted to
            // the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(activity, editText);
                }
            });
        }
    }

    private static final String phoneNumPattern = "^(1)\\d{10}$";

    /**
     * 判断手机号是否合法
     *
     * @param phone 手机号字符串
     * @return boolean
     */
    public static boolean isValidPhone(String phone) {
        // Rejects null, empty and anything shorter than 11 characters, then tests only the last 11
        // characters, so any prefix is ignored. For example, abc12345678901 passes because
        // 12345678901 is a 1 followed by ten digits, while 02345678901 fails.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return false;
        }
        String lastElevenDigits = phone.substring(phone.length() - 11);

        if (lastElevenDigits.matches(phoneNumPattern)) {
            return true;
        }
        return false;
    }

    /**
     * 抖动动画
     */
    public static void shakeView(View view) {
        if (view != null) {
            // A null view is ignored, and the shake animation is loaded with the application
            // context.
            view.startAnimation(AnimationUtils.loadAnimation(BaseApplication.getInstance(),
                    R.anim.shake));
        }
    }
}
