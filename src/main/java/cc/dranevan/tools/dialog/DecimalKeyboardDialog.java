/*
 * Bottom-sheet number pad that builds a decimal value in an EditText from its own keys, with the
 * system keyboard kept hidden. Each key handler rewrites the whole text and moves the cursor to
 * the end. The TextWatcher then trims extra decimals and shows or hides the unit label. The
 * ScoreToType item found by id in loadData decides whether the point and minus keys work, how many
 * decimals are kept and which min–max range submit checks. Only a value that passes that check
 * reaches the ValueConfirmListener, and the dialog then closes.
 */
package cc.dranevan.tools.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.score.ScoreToType;
import cc.dranevan.tools.log.ToastUtils;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.NumberUtils;

import java.lang.reflect.Method;

/**
 * 数值输入小键盘，支持小数点与负号
 */

public class DecimalKeyboardDialog extends DialogFragment {
    /**
     * Receives the raw text on a passing submit; if it is null, submit only closes the dialog.
     */
    private ValueConfirmListener listener;

    /**
     * Set in loadData. When null, decimals are not limited, the point and minus keys always work
     * and checkRange passes every value.
     */
    private ScoreToType.ItemsEntity item;

    public void setListener(ValueConfirmListener listener) {
        this.listener = listener;
    }

    private final static float DIM_AMOUNT = 0.2f;
    /**
     * 提示信息
     */
    private String info;
    private String unit;
    private String id;
    private TextView infoText;
    /**
     * 输入框
     */
    private EditText amountInput;
    /**
     * 单位
     */
    private TextView unitText;

    private FragmentManager fragmentManager;

    /**
     * The arguments travel in a Bundle and are read back in onCreate. info is the prompt and the
     * label in the range toast, unit is shown after the value, and id selects the item.
     */
    public static DecimalKeyboardDialog newInstance(String info, String unit, String id) {
        DecimalKeyboardDialog frag = new DecimalKeyboardDialog();
        Bundle args = new Bundle();
        args.putString("INFO", info);
        args.putString("UNIT", unit);
        args.putString("ID", id);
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
            info = args.getString("INFO");
            unit = args.getString("UNIT");
            id = args.getString("ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCancelOnTouchOutside());
        // initViews expects the layout from getLayoutId to contain every id it looks up.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    public int getLayoutId() {
        return R.layout.layout_keyboard_dialog;
    }

    public void initViews(View view) {
        unitText = (TextView) view.findViewById(R.id.unit);
        // The grade badge is kept invisible, because this pad never shows a level.
        view.findViewById(R.id.grade_bg).setVisibility(View.INVISIBLE);
        amountInput = (EditText) view.findViewById(R.id.textAmount);
        amountInput.addTextChangedListener(textWatcher);
        infoText = (TextView) view.findViewById(R.id.dailog_info);
        // Up to API 10 the field gets no input type, so tapping it opens no system keyboard; the
        // on-screen keys still write to it through setText.
        if (Build.VERSION.SDK_INT <= 10) {
            amountInput.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer versions keep the cursor but hide the system keyboard: the window mode hides
            // it and setShowSoftInputOnFocus(false) is called by reflection. If that call fails,
            // the exception is only printed and the pad still works through its own keys.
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
        // All fifteen keys share keyClickListener, which dispatches on the view id.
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
        loadData();
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // setText("") below runs the watcher, which hides the unit because the text is empty. The
        // item is looked up only afterwards, so that pass sees the earlier item (null on first
        // display), but empty text cannot need trimming.
        score = -1;
        value = "";
        infoText.setText(info);
        amountInput.setText("");
        item = ScoreEvaluator.findItemById(id);
    }

    private String value;
    private int score;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // value always mirrors the field's text, and submit passes it on unchanged.
            value = amountInput.getText().toString();
            // Trims digits past item.getDecimal(). With 2 decimals, "1.234" gives index 2 and a
            // tail "234" of 3 characters, so the text becomes substring(0, 4) = "1.23". That
            // setText runs this watcher again, which updates value and the unit, so this pass
            // returns early.
            if (value.contains(".") && item != null && item.getDecimal() > 0) {
                int index = value.indexOf(".") + 1;
                if (value.substring(index, value.length()).length() > item.getDecimal()) {
                    amountInput.setText(value.substring(0, index + item.getDecimal()));
                    return;
                }
            }
            if (TextUtils.isEmpty(value)) {
                unitText.setVisibility(View.INVISIBLE);
            } else {
                unitText.setVisibility(View.VISIBLE);
            }
            unitText.setText(unit);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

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
                case R.id.keybord_point:
                    // The point key is ignored only for items that allow 0 decimals.
                    if (item == null || item.getDecimal() != 0)
                        appendPoint();
                    break;
                case R.id.keybord_0:
                    appendZero();
                    break;
                case R.id.keybord_negative:
                    // The minus key works only when no item was found or the item allows negatives
                    // (getIsminus() == 1).
                    if (item == null || item.getIsminus() == 1)
                        toggleNegative();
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
     * 在输入框后拼接上数字，以 0 或 -0 开头且没有小数点时替换开头的 0
     */
    private void appendDigit(String digit) {
        String val = amountInput.getText().toString().trim();
        // A lone leading zero is replaced, not extended: "0" plus "5" gives "5" and "-0" plus "5"
        // gives "-5". "0.5" plus "5" gives "0.55", because a point is present.
        if ((val.startsWith("0") || val.startsWith("-0")) && !val.contains(".")) {
            if (val.startsWith("0")) {
                val = digit;
            } else if (val.startsWith("-0")) {
                val = "-" + digit;
            }
        } else {
            val = val + digit;
        }
        // Setting the text fires the watcher, and the selection then puts the cursor after the
        // last character.
        amountInput.setText(val);
        Editable ea = amountInput.getText();
        amountInput.setSelection(ea.length());
    }

    /**
     * 拼接上 0
     */
    private void appendZero() {
        String val = amountInput.getText().toString().trim();
        // Blocks a second leading zero: "0" and "-0" stay unchanged, while "" becomes "0" and "-"
        // becomes "-0".
        if ((val.startsWith("0") || val.startsWith("-0")) && !val.contains(".")) {
            return;
        }
        val = val + "0";
        amountInput.setText(val);
        Editable ea = amountInput.getText();
        amountInput.setSelection(ea.length());
    }

    /**
     * 删除一位
     */
    private void deleteDigit() {
        String val = amountInput.getText().toString().trim();
        // Empty text is left as it is; otherwise the last character goes, even if it is the point
        // or the minus sign.
        if (val.length() > 0) {
            val = val.substring(0, val.length() - 1);
            amountInput.setText(val);
            Editable ea = amountInput.getText();
            amountInput.setSelection(ea.length());
        }
    }

    /**
     * 输入框中加上小数点
     */
    private void appendPoint() {
        String val = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(val) || TextUtils.equals(val, "-") || val.contains(".")) { // 为空或者输入"-"号或者有小数点了
            return;
        }
        // For example "-0" becomes "-0." and "12" becomes "12.".
        val = val + ".";
        amountInput.setText(val);
        Editable ea = amountInput.getText();
        amountInput.setSelection(ea.length());
    }

    /**
     * 切换正负号
     */
    private void toggleNegative() {
        String val = amountInput.getText().toString().trim();
        // Toggles by text alone: "" becomes "-" and "-5" becomes "5"; replace removes every minus
        // sign present.
        if (!val.contains("-")) {
            val = "-" + val;
        } else {
            val = val.replace("-", "");
        }
        amountInput.setText(val);
        Editable ea = amountInput.getText();
        amountInput.setSelection(ea.length());
    }

    /**
     * 提交
     */
    private void submit() {
        // An out-of-range value keeps the dialog open, and checkRange shows a toast when info is
        // set.
        if (checkRange()) {
            if (listener != null) {
                listener.onConfirm(value);
            }
            dismiss();
        }
    }

    private boolean checkRange() {
        boolean in = true;
        // Without an item, every value passes, including empty text.
        if (item != null) {
            float max = item.getMax();
            float min = item.getMin();
            if (min >= max) {// 不限定范围,合法
                return true;
            }
            // Text that is no number (empty, or a minus sign alone) is NaN and so out of range.
            float val = NumberUtils.parseFloatOrDefault(value, Float.NaN);
            in = val >= min && val <= max;
            // The toast uses info as its label; with empty info a rejected value shows no message.
            if (!in && !TextUtils.isEmpty(info)) {
                // For items with 0 decimals, the limits go through trimTrailingZeros, since Java
                // prints a float such as 100 as "100.0". Otherwise the float text is shown as is.
                String maxStr = item.getDecimal() == 0 ? NumberUtils.trimTrailingZeros("" + max) : "" + max;
                String minStr = item.getDecimal() == 0 ? NumberUtils.trimTrailingZeros("" + min) : "" + min;
                ToastUtils.show(getContext(), info + "在" + minStr + "-" + maxStr + unit + "之间");
            }
        }
        return in;
    }

    /**
     * 关闭 按钮响应
     */
    private void onCloseClick() {
        dismiss();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied each time the fragment starts, when the dialog window
        // exists: full width, pinned to the bottom, with getDimAmount behind it.
        setAttribute();
    }

    private void setAttribute() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // getDialogHeight returns -1 here, so the height wraps the content.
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

    public interface ValueConfirmListener {
        void onConfirm(String value);
    }
}
