/*
 * Bottom-sheet pad for entering a time result as plain digits that read as minutes and seconds,
 * m'ss or mm'ss depending on the item's upper limit. On each key the EditText's TextWatcher
 * redraws the time with underscores for missing digits, rejects a seconds tens digit above 5 and
 * converts the digits to a seconds string. When the homework data asks for it, the watcher also
 * grades the time with ScoreEvaluator. submit range-checks those seconds, calls the
 * TimeConfirmListener, closes the dialog and posts an ItemDetail event on EventBus. The
 * DoHomeWorkData argument is attached as the field's tag in showData, and the watcher does nothing
 * until it is there.
 */
package cc.dranevan.tools.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.event.homework.ItemDetail;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.modle.score.ScoreToType;
import cc.dranevan.tools.log.ToastUtils;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.tools.text.TimeFormatUtils;

import java.lang.reflect.Method;

/**
 * 时间格式（分/秒）成绩输入小键盘
 */

public class TimeKeyboardDialog extends DialogFragment {
    /**
     * Also decides what the close key does: with a listener set, closing asks for confirmation
     * first.
     */
    private TimeConfirmListener listener;

    public void setListener(TimeConfirmListener listener) {
        this.listener = listener;
    }

    private final static float DIM_AMOUNT = 0.2f;
    private final static String TAG = "KeyBoardDialog";
    /**
     * 提示信息
     */
    private TextView infoText;
    /**
     * 成绩显示
     */
    private TextView showText;
    /**
     * 输入框
     */
    private EditText amountInput;
    /**
     * 等级显示
     */
    private TextView gradeText;
    /**
     * 等级背景
     */
    private View gradeBg;

    /**
     * Captured in onCreate and used to show the exit confirmation dialog.
     */
    private FragmentManager fragmentManager;
    /**
     * 输入位数，3 为 m'ss，4 为 mm'ss
     */
    private int digitLength = 3;

    /**
     * The homework data travels as a Parcelable in the arguments and is read back in onCreate.
     */
    public static TimeKeyboardDialog newInstance(DoHomeWorkData homeWorkData) {
        TimeKeyboardDialog frag = new TimeKeyboardDialog();
        Bundle args = new Bundle();
        args.putParcelable("DOHOMEWOEKDATA", homeWorkData);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        fragmentManager = getFragmentManager();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
        Bundle args = getArguments();
        if (args != null) {
            homeWorkData = args.getParcelable("DOHOMEWOEKDATA");
        }
    }

    private DoHomeWorkData homeWorkData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelOnTouchOutside());
        View view = inflater.inflate(getLayoutId(), container, false);
        // The item must be known before initViews, which picks the digit count and the length
        // filter from it. homeWorkData is used here without a null check, so the argument must
        // have been set through newInstance.
        item = ScoreEvaluator.findItemById(homeWorkData.getHome_id());
        initViews(view);
        return view;
    }

    private ScoreToType.ItemsEntity item;

    public int getLayoutId() {
        return R.layout.layout_keyboard_format_dialog;
    }

    public void initViews(View view) {
        gradeText = (TextView) view.findViewById(R.id.grade);
        gradeBg = view.findViewById(R.id.grade_bg);
        amountInput = (EditText) view.findViewById(R.id.textAmount);
        amountInput.addTextChangedListener(textWatcher);
        infoText = (TextView) view.findViewById(R.id.dailog_info);
        showText = (TextView) view.findViewById(R.id.text_show);
        // max is compared with seconds in checkRange. Three digits reach at most 9'59", which is
        // 599 s, so limits of 600 s (10'00") and more switch to the mm'ss layout.
        if (item != null && item.getMax() >= 600)
            digitLength = 4;
        // The filter caps the field at digitLength characters, so a key pressed past that limit
        // leaves the digits as they were.
        amountInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(digitLength)
        });
        // The system keyboard is hidden the same way as in DecimalKeyboardDialog: no input type up
        // to API 10, otherwise a hidden soft-input mode plus setShowSoftInputOnFocus(false) by
        // reflection, whose failure is only printed.
        if (Build.VERSION.SDK_INT <= 10) {
            amountInput.setInputType(InputType.TYPE_NULL);
        } else {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(amountInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The point and minus keys get the listener too, but its switch has no case for them, so
        // they do nothing.
        view.findViewById(R.id.keybord_close).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_1).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_2).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_3).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_4).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_5).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_6).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_7).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_8).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_9).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_0).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_point).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_negative).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_del).setOnClickListener(keyClickListener);
        view.findViewById(R.id.keybord_submit).setOnClickListener(keyClickListener);
        showData(homeWorkData);
    }

    /**
     * 数据加载
     */
    private void showData(DoHomeWorkData item) {
        level = -1;
        inputValue = "";
        // The prompt is built from the homework name and its id.
        infoText.setText("请记录" + item.getName() + "第" + item.getId() + "组成绩");
        // This setText runs the watcher before setTag. That pass finds no tag and leaves seconds and
        // level untouched, so level stays -1 until a digit is typed.
        amountInput.setText("");
        amountInput.setTag(item);
        // Draws the empty placeholder: "_分_ _秒" in m'ss mode and "_ _分_ _秒" in mm'ss mode.
        updateDisplay(inputValue, showText);
    }

    private String inputValue;
    private String seconds;
    private int level;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The tag is null only during the setText in showData, which keeps that first pass
            // from redrawing or grading.
            DoHomeWorkData data = (DoHomeWorkData) amountInput.getTag();
            if (data != null) {
                // 根据 data  展示等级
                inputValue = amountInput.getText().toString();
                // A rejected digit is removed with setText, which runs this watcher again on the
                // shorter text. That nested run overwrites inputValue, so the conversion below
                // also sees the shorter text. In m'ss mode, for example, "87" is rejected and
                // becomes "8".
                if (!updateDisplay(inputValue, showText)) {
                    amountInput.setText(inputValue.substring(0,
                            inputValue.length() - 1));
                }
                // seconds holds the time as a string, e.g. 813 becomes "493".
                seconds = toSeconds(inputValue);
                // The level and its badge are only updated when getShowLevel() is "1".
                // Otherwise level keeps its last value.
                if (!TextUtils.equals(data.getShowLevel(), "1")) {
                    gradeBg.setVisibility(View.INVISIBLE);
                } else {
                    if (TextUtils.isEmpty(inputValue)) {
                        gradeBg.setVisibility(View.INVISIBLE);
                    } else {
                        gradeBg.setVisibility(View.VISIBLE);
                    }
                    // Grading gets the seconds as a float (0 if they cannot be parsed) together
                    // with the item id, sex and grade from the data. The badge text and background
                    // both follow the returned level.
                    level = ScoreEvaluator.evaluateScore(NumberUtils.parseFloatOrDefault(seconds, 0f), data.getHome_id(), data.getSex(), data.getGrade());
                    gradeText.setText(ScoreEvaluator.getLevelText("" + level));
                    gradeBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable("" + level));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private String toSeconds(String inputValue) {
        // Picks the conversion that matches the display mode chosen in initViews.
        if (digitLength == 3)
            return convertShortTime(inputValue);
        return convertLongTime(inputValue);
    }

    /**
     * 转换成秒
     */
    private String convertShortTime(String inputValue) {
        // Digits fill from the left, so missing ones count as zeros. Empty text gives 0, "8"
        // becomes "800" = 480, "81" becomes "810" = 490, and "813" gives 8 × 60 + 13 = 493.
        if (TextUtils.isEmpty(inputValue)) {
            inputValue = "000";
        }
        int len = inputValue.length();
        if (len == 2) {// 只有两位,如81
            inputValue += "0"; // 810
        } else if (len == 1) { // 只有一位，如8
            inputValue += "00"; // 800
        }
        int value = NumberUtils.parseIntOrDefault(inputValue, 0);
        int min = value / 100;
        int sec = value % 100;
        return "" + (min * 60 + sec);
    }

    private String convertLongTime(String inputValue) {
        // Works like the short form but with two minute digits: "1638" gives 16 × 60 + 38 = 998,
        // "163" becomes "1630" = 990, and "8" becomes "8000" = 4800.
        if (TextUtils.isEmpty(inputValue)) {
            inputValue = "0000";
        }
        int len = inputValue.length();
        if (len == 3) {// 只有三位,如813
            inputValue += "0"; // 8130
        } else if (len == 2) { // 只有两位，如81
            inputValue += "00"; // 8100
        } else if (len == 1) { // 只有一位，如8
            inputValue += "000"; // 8000
        }
        int value = NumberUtils.parseIntOrDefault(inputValue, 0);
        int min = value / 100;
        int sec = value % 100;
        return "" + (min * 60 + sec);
    }

    /**
     * 根据输入更新分秒显示，不足的位用下划线补齐
     *
     * @return 是否可以输入该值
     */
    private boolean updateDisplay(String inputValue, TextView textView) {
        if (digitLength == 3)
            return updateShortDisplay(inputValue, textView);
        return updateLongDisplay(inputValue, textView);
    }

    /**
     * 刷新 m'ss 显示，例如 813 显示 8分13秒，81 显示 8分1_秒
     *
     * @return 返回值 代表是否可以输入该值 例如输入87 不可以输入 因为m'ss 中 ss 的十位最多为5
     */
    private boolean updateShortDisplay(String inputValue, TextView textView) {
        boolean canUpdate = true;
        // Only two-digit text is checked, since its second character is the tens of the seconds:
        // "85" passes and "86" fails. Other lengths are drawn as they are, padded with
        // underscores; "81" shows as "8分1_秒" and "8" shows as "8分_ _秒".
        if (inputValue.length() != 2
                || NumberUtils.parseIntOrDefault(inputValue.substring(1), 0) < 6) {
            inputValue = padWithUnderscore(inputValue, digitLength);
            String min = inputValue.substring(0, 1);
            String sec = inputValue.substring(1, inputValue.length());
            // A fully empty seconds part is spaced out as "_ _", while a partly filled one such as
            // "1_" is kept as it is.
            if (sec.equals("__"))
                sec = "_ _";
            showTime(min, sec, textView);
        } else {
            canUpdate = false;
        }

        return canUpdate;
    }

    /**
     * 刷新 mm'ss 显示，例如 1638 显示 16分38秒，163 显示 16分3_秒
     *
     * @return 返回值 代表是否可以输入该值 例如输入164 不可以输入 因为mm'ss 中 ss 的十位最多为5
     */
    private boolean updateLongDisplay(String inputValue, TextView textView) {
        boolean canUpdate = true;
        // Here the tens of the seconds is the third character: "163" passes and shows "16分3_秒",
        // while "167" fails. Two or fewer digits only fill the minutes.
        if (inputValue.length() != 3
                || NumberUtils.parseIntOrDefault(inputValue.substring(2), 0) < 6) {
            inputValue = padWithUnderscore(inputValue, digitLength);
            String min = inputValue.substring(0, 2);
            String sec = inputValue.substring(2, inputValue.length());
            if (min.equals("__"))
                min = "_ _";
            if (sec.equals("__"))
                sec = "_ _";
            showTime(min, sec, textView);
        } else {
            canUpdate = false;
        }
        return canUpdate;
    }

    /**
     * 用下划线补齐到指定长度
     */
    private String padWithUnderscore(String inputValue, int expectLen) {
        // Appends until the expected length is reached; text that is already that long or longer
        // comes back unchanged.
        while (inputValue.length() < expectLen) {
            inputValue += "_";
        }
        return inputValue;
    }

    /**
     * 以 分/秒 格式显示时间，数字大号，单位小号
     */
    private void showTime(String min, String sec, TextView textView) {

        // Spans in order: minutes at 45sp, "分" at 16sp, seconds at 45sp and "秒" at 16sp. For "8"
        // and "13" the ranges are 0–1, 1–2, 2–4 and 4–5. Each range needs its own span object,
        // because setting the same object again only moves it.
        SpannableString ss = new SpannableString(min + "分" + sec + "秒");
        AbsoluteSizeSpan minSpan1 = new AbsoluteSizeSpan(DensityUtils.spToPx(
                45f, getActivity()));
        AbsoluteSizeSpan secSpan1 = new AbsoluteSizeSpan(DensityUtils.spToPx(
                16f, getActivity()));
        AbsoluteSizeSpan minSpan2 = new AbsoluteSizeSpan(DensityUtils.spToPx(
                45f, getActivity()));
        AbsoluteSizeSpan secSpan2 = new AbsoluteSizeSpan(DensityUtils.spToPx(
                16f, getActivity()));
        int minLenth = min.length();
        int secLenth = sec.length();
        ss.setSpan(minSpan1, 0, minLenth, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 分
        ss.setSpan(secSpan1, minLenth, minLenth + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 分字
        ss.setSpan(minSpan2, minLenth + 1, minLenth + 1 + secLenth,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 秒
        ss.setSpan(secSpan2, minLenth + 1 + secLenth, ss.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 秒字
        textView.setText(ss);
    }

    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.keybord_close:
                    onCloseClick();
                    break;
                case R.id.keybord_1:
                    appendDigit("1");
                    break;
                case R.id.keybord_2:
                    appendDigit("2");
                    break;
                case R.id.keybord_3:
                    appendDigit("3");
                    break;
                case R.id.keybord_4:
                    appendDigit("4");
                    break;
                case R.id.keybord_5:
                    appendDigit("5");
                    break;
                case R.id.keybord_6:
                    appendDigit("6");
                    break;
                case R.id.keybord_7:
                    appendDigit("7");
                    break;
                case R.id.keybord_8:
                    appendDigit("8");
                    break;
                case R.id.keybord_9:
                    appendDigit("9");
                    break;
                case R.id.keybord_0:
                    appendDigit("0");
                    break;
                case R.id.keybord_del:
                    deleteDigit();
                    break;
                case R.id.keybord_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 在输入框末尾追加数字
     */
    private void appendDigit(String digit) {
        // There is no leading-zero handling: "0" then "5" gives "05", which shows as "0分5_秒" and
        // converts to 50 seconds in m'ss mode.
        String val = amountInput.getText().toString().trim();
        val = val + digit;
        amountInput.setText(val);
        Editable ea = amountInput.getText();
        amountInput.setSelection(ea.length());
    }

    /**
     * 删除一位
     */
    private void deleteDigit() {
        String val = amountInput.getText().toString().trim();
        // Empty text is left as it is; removing a digit reruns the watcher, which redraws and, if
        // enabled, regrades.
        if (val.length() > 0) {
            val = val.substring(0, val.length() - 1);
            amountInput.setText(val);
            Editable ea = amountInput.getText();
            amountInput.setSelection(ea.length());
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // An out-of-range time keeps the pad open, and checkRange shows a toast when homework data
        // is present.
        if (checkRange()) {
            if (listener != null) {
                // The listener runs before dismiss and before the ItemDetail event. That event
                // carries the homework id, the seconds string and the level, which is -1
                // unless a level was evaluated.
                listener.onConfirm();
            }
            dismiss();
            EventBus
                    .getDefault().post(new ItemDetail(homeWorkData.getId(), seconds, "" + level));
        }
    }

    private boolean checkRange() {
        boolean in = true;
        // Without an item, or when min ≥ max, any value passes.
        if (item != null) {
            float max = item.getMax();
            float min = item.getMin();
            if (min >= max) {// 不限定范围,合法
                return true;
            }
            // The limits are in seconds, like the value they are compared with.
            float val = NumberUtils.parseFloatOrDefault(seconds, -1f);
            in = val >= min && val <= max;
            if (!in && homeWorkData != null) {
                // The limits are passed to TimeFormatUtils.formatDuration as float text, and the
                // message is labelled with the homework name.
                ToastUtils.show(getContext(), homeWorkData.getName() + "在"
                        + TimeFormatUtils.formatDuration("" + min) + "-"
                        + TimeFormatUtils.formatDuration("" + max) + "之间");
            }
        }
        return in;
    }

    /**
     * 关闭 按钮响应
     */
    private void onCloseClick() {
        // With a listener set, closing goes through a confirmation; without one, the pad just
        // closes.
        if (listener != null) {
            showExitConfirm();
            return;
        }
        dismiss();
    }

    private MessageDialog exitDialog;

    private void showExitConfirm() {
        // The confirmation dialog is built once and reused, and the isVisible check keeps a second
        // tap from showing it again while it is up.
        if (exitDialog == null) {
            exitDialog = MessageDialog.newInstance(
                    getString(R.string.lp10_dialog_title),
                    getString(R.string.lp10_do_homework_dialog_info),
                    getString(R.string.lp10_dialog_confirm),
                    getString(R.string.lp10_dialog_cancel));
            exitDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming closes both dialogs and calls the same listener callback as
                    // submit, but without the range check and without posting an ItemDetail event.
                    exitDialog.dismiss();
                    dismiss();
                    listener.onConfirm();
                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });
        }
        if (!exitDialog.isVisible()) {
            exitDialog.show(fragmentManager, "exitKeyboard");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start applies full width, bottom gravity, the dim amount and, since getDialogHeight
        // returns -1, a content-wrapping height.
        setAttribute();
    }

    private void setAttribute() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getDialogHeight() > 0) {
            params.height = getDialogHeight();
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * 设置高度，不大于 0 时自适应内容
     */
    public int getDialogHeight() {
        return -1;
    }

    /**
     * 设置背景灰色度 范围为0~1，0为全透明，1为全黑，推荐为0.2
     */
    public float getDimAmount() {
        return DIM_AMOUNT;
    }

    /**
     * 设置边以外区域是否可取消
     */
    public boolean isCancelOnTouchOutside() {
        return true;
    }

    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Shows the pad under the tag from getFragmentTag, "KeyBoardDialog".
     */
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getFragmentTag());
    }

    public interface TimeConfirmListener {
        void onConfirm();
    }
}
