/*
 * A bottom-anchored dialog fragment replaces the system keyboard with its own keypad for one
 * score. Key clicks go through keyClickListener into small edit helpers that rewrite the EditText.
 * Each rewrite fires amountWatcher, which trims extra decimals, mirrors the text into amountText
 * and recomputes the level and its badge. submit runs validate against the rule's min and max,
 * then notifies the listener, dismisses, and posts the result on the EventBus. newInstance must
 * supply the homework data, because bindViews reads it through showData.
 */
package cc.dranevan.tools.dialog;

import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cc.dranevan.event.homework.ItemDetail;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.modle.score.ScoreToType;
import cc.dranevan.tools.log.ToastUtils;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.NumberUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Bottom keypad for entering one score of a homework item. Decimals, minus sign and min/max come
 * from the rule found by home id; with no rule, every key works and any value passes. Submit posts
 * an ItemDetail carrying the id, the typed text and the level.
 */
public class KeyBoardDialog extends DialogFragment {

  private static final String TAG = "KeyBoardDialog";

  /**
   * Captured in onCreate and used later to show the exit confirmation.
   */
  private FragmentManager fragmentManager;
  public static final int STYLE_NO_TITLE = 1;
  public static final int STYLE_NO_FRAME = 2;
  /**
   * Dim applied behind the keypad in onStart through getDimAmount.
   */
  private static final float DIM_AMOUNT = 0.2f;
  private TextView unitView;
  private TextView gradeView;
  private EditText amountInput;
  private GridView grid;
  private ArrayList<Map<String, String>> items;
  private TextView infoView;
  /**
   * Null when ScoreEvaluator finds no rule; every check below tests for null before reading it.
   */
  private ScoreToType.ItemsEntity itemRule;
  private View gradeBackground;
  /**
   * Created on the first close request that needs it and reused after that.
   */
  private MessageDialog confirmDialog;
  /**
   * Mirrors the input text; amountWatcher refreshes it on each change, and validate and submit
   * read it.
   */
  private String amountText;
  /**
   * -1 until a level is computed; it stays -1 when the item does not show levels.
   */
  private int level;
  private KeyboardDialogListener listener;
  private DoHomeWorkData homeWork;
  private int position;

  public void setListener(KeyboardDialogListener listener) {
    this.listener = listener;
  }

  public static KeyBoardDialog newInstance(DoHomeWorkData homeWork) {
    KeyBoardDialog kbd = new KeyBoardDialog();
    Bundle args = new Bundle();
    args.putParcelable("DOHOMEWOEKDATA", homeWork);
    kbd.setArguments(args);
    return kbd;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
    fragmentManager = getFragmentManager();
    setStyle(KeyBoardDialog.STYLE_NO_TITLE, R.style.BottomDialog);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // homeWork stays null without arguments, but showData dereferences it, so instances need the
      // arguments set by newInstance.
      homeWork = bundle.getParcelable("DOHOMEWOEKDATA");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题
    getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
    View layout = inflater.inflate(getLayoutId(), container, false);
    bindViews(layout);
    return layout;
  }

  public int getLayoutId() {
    return R.layout.layout_keyboard_dialog;
  }

  public void bindViews(View view) {
    unitView = (TextView) view.findViewById(R.id.unit);
    gradeView = (TextView) view.findViewById(R.id.grade);
    gradeBackground = view.findViewById(R.id.grade_bg);
    amountInput = (EditText) view.findViewById(R.id.textAmount);
    amountInput.addTextChangedListener(amountWatcher);
    infoView = (TextView) view.findViewById(R.id.dailog_info);

    // On API 10 and below, clearing the input type stops the system keyboard from opening. Newer
    // versions hide the soft input and turn off showing it on focus, so the cursor stays but only
    // the keypad edits the text.
    if (Build.VERSION.SDK_INT <= 10) {
      amountInput.setInputType(InputType.TYPE_NULL);
    } else {
      getDialog().getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // The method is looked up by reflection; if that fails, the error is printed and setup
      // continues without the focus suppression.
      try {
        Class<EditText> cls = EditText.class;
        Method setShowSoftInputOnFocus =
            cls.getMethod("setShowSoftInputOnFocus", boolean.class);
        setShowSoftInputOnFocus.setAccessible(true);
        setShowSoftInputOnFocus.invoke(amountInput, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    view.findViewById(R.id.keybord_close).setOnClickListener(keyClickListener);
    // 数字区域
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
    showData(homeWork);
  }

  private void showData(DoHomeWorkData homeWork) {
    level = -1;
    amountText = "";
    infoView.setText("请记录" + homeWork.getName() + "第" + homeWork.getId() + "组成绩");
    // The text is cleared before the tag is set, so on first bind the watcher returns early for
    // this change and leaves the unit and grade views as laid out.
    amountInput.setText("");
    amountInput.setTag(homeWork);
    itemRule = ScoreEvaluator.findItemById(homeWork.getHome_id());
  }

  private TextWatcher amountWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      DoHomeWorkData homeWork = (DoHomeWorkData) amountInput.getTag();
      if (homeWork == null) {
        return;
      }
      amountText = amountInput.getText().toString();
      // Example with a rule of 2 decimals: in "12.345" the point is at index 2 and 3 digits follow
      // it, so the text becomes substring(0, 5) = "12.34". That setText fires this watcher again,
      // and that pass updates the views, so this one returns.
      if (amountText.contains(".")
          && itemRule != null
          && itemRule.getDecimal() > 0) {
        int pointIndex = amountText.indexOf(".");
        int decimals =
            amountText.substring(pointIndex + 1, amountText.length()).length();
        if (decimals > (itemRule.getDecimal())) {
          amountInput.setText(amountText.substring(0,
              pointIndex + itemRule.getDecimal() + 1));
          return;
        }
      }

      if (TextUtils.isEmpty(amountText)) {
        unitView.setVisibility(View.INVISIBLE);
        gradeBackground.setVisibility(View.INVISIBLE);
      } else {
        unitView.setVisibility(View.VISIBLE);
        gradeBackground.setVisibility(View.VISIBLE);
      }

      unitView.setText(homeWork.getUnit());
      // A level is computed only when showLevel is "1"; unparsable text counts as 0.
      if (TextUtils.equals(homeWork.getShowLevel(), "1")) {
        level = ScoreEvaluator.evaluateScore(
            NumberUtils.parseFloatOrDefault(amountText, 0), homeWork.getHome_id(),
            homeWork.getSex(), homeWork.getGrade());
        // The level is passed as level + "" because both lookups take strings.
        gradeView.setText(ScoreEvaluator.getLevelText(level + ""));
        gradeBackground.setBackgroundResource(ScoreEvaluator.getLevelDrawable(level + ""));
      } else {
        // Without level display, the badge stays hidden and level keeps the -1 set by showData.
        gradeBackground.setVisibility(View.INVISIBLE);
      }
    }

    @Override public void afterTextChanged(Editable s) {
    }
  };

  private View.OnClickListener keyClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.keybord_close:
          handleClose();
          break;
        case R.id.keybord_negative:
          // The minus key works only without a rule or when the rule's isminus is 1. The point key
          // below works only without a rule or with a nonzero decimal count.
          if (itemRule == null || itemRule.getIsminus() == 1) {
            toggleNegative();
          }
          break;
        case R.id.keybord_del:
          deleteLast();
          break;
        case R.id.keybord_0:
          appendZero();
          break;
        case R.id.keybord_point:
          if (itemRule == null || itemRule.getDecimal() != 0) {
            appendPoint();
          }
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
        case R.id.keybord_submit:
          submit();
          break;
      }
    }
  };

  private void appendDigit(String digit) {
    String text = amountInput.getText().toString().trim();
    // A lone leading zero is replaced rather than extended: "0" plus 5 gives "5", and "-0" plus 5
    // gives "-5". Text with a point, or without a leading zero, just appends: "12" plus 3 gives
    // "123", and "0.1" plus 3 gives "0.13".
    if ((text.startsWith("0") || text.startsWith("-0")) && !text.contains(".")) {
      if (!text.startsWith("0")) {
        if (text.startsWith("-0")) {
          digit = "-" + digit;
        } else {
          digit = text;
        }
      }
    } else {
      digit = text + digit;
    }
    amountInput.setText(digit);
    Editable etext = amountInput.getText();
    // The caret is moved to the end so each key press continues after the last character.
    amountInput.setSelection(etext.length());
  }

  private void appendZero() {
    String text = amountInput.getText().toString().trim();
    // Blocks a second leading zero: "0" and "-0" stay as they are. Otherwise a zero is appended:
    // "" gives "0", "1" gives "10", and "0." gives "0.0".
    if ((text.startsWith("0") || text.startsWith("-0")) && !text.contains(".")) {
      return;
    }
    text = text + "0";
    amountInput.setText(text);
    Editable etext = amountInput.getText();
    amountInput.setSelection(etext.length());
  }

  private void deleteLast() {
    String text = amountInput.getText().toString().trim();
    // Empty text is left alone; otherwise the last character goes, so "12.5" becomes "12.".
    if (text.length() > 0) {
      text = text.substring(0, text.length() - 1);
      amountInput.setText(text);
      Editable etext = amountInput.getText();
      amountInput.setSelection(etext.length());
    }
  }

  private void appendPoint() {
    String text = amountInput.getText().toString().trim();
    // A point needs at least one digit before it and may appear only once: "" and "-" are refused,
    // "5" becomes "5.", and "-0" becomes "-0.".
    if (TextUtils.isEmpty(text) || TextUtils.equals(text, "-") || text.contains(".")) {
      return;
    }
    text = text + ".";
    amountInput.setText(text);
    Editable etext = amountInput.getText();
    amountInput.setSelection(etext.length());
  }

  private void toggleNegative() {
    String text = amountInput.getText().toString().trim();
    // Toggles the sign: "12" becomes "-12", and any text containing "-" has every minus removed.
    // Empty text becomes "-" alone, which appendDigit then extends.
    if (!text.contains("-")) {
      text = "-" + text;
    } else {
      text = text.replace("-", "");
    }
    amountInput.setText(text);
    Editable etext = amountInput.getText();
    amountInput.setSelection(etext.length());
  }

  private void submit() {
    if (!validate()) {
      return;
    }
    // The listener receives the same onConfirm here as after a confirmed exit.
    if (listener != null) {
      listener.onConfirm();
    }
    dismiss();
    // Posted after dismiss, with the raw text and the level as a string.
    EventBus.getDefault().post(new ItemDetail(homeWork.getId(), amountText,
        "" + level));
  }

  private boolean validate() {
    if (itemRule != null) {
      float max = itemRule.getMax();
      float min = itemRule.getMin();
      // A rule whose min is not below its max, such as min 0 and max 0, sets no range, so any
      // value passes.
      if (min >= max) {
        return true;
      }

      // Empty or unparsable text reads as -1, which passes only when min is -1 or lower.
      float amount = NumberUtils.parseFloatOrDefault(amountText, -1);
      if (amount >= min && amount <= max) {
        return true;
      } else {
        if (homeWork != null) {
          // When the rule allows no decimals, the bounds are printed through formatFloat with
          // pattern "0"; otherwise they are printed as plain float text, such as 10.5.
          String maxStr = itemRule.getDecimal() == 0 ? NumberUtils.formatFloat(max, "0")
              : max + "";
          String minStr = itemRule.getDecimal() == 0 ? NumberUtils.formatFloat(min, "0")
              : min + "";
          ToastUtils.show(getContext(),
              homeWork.getName() + "在" + minStr + "-" + maxStr + homeWork.getUnit() + "之间");
        }
        // The toast needs homeWork, but the value is rejected either way.
        return false;
      }
    }
    return true;
  }

  private void handleClose() {
    // With a listener, closing asks for confirmation first; without one, the keypad just
    // dismisses.
    if (listener != null) {
      showExitConfirm();
    } else {
      dismiss();
    }
  }

  private void showExitConfirm() {
    if (confirmDialog == null) {
      confirmDialog =
          MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
              getString(R.string.lp10_do_homework_dialog_info),
              getString(R.string.lp10_dialog_confirm),
              getString(R.string.lp10_dialog_cancel));
      confirmDialog.setListener(new MessageDialog.ConfirmListener() {
        // Confirming dismisses both dialogs and then tells the listener, without posting any
        // score.
        @Override public void onConfirm() {
          confirmDialog.dismiss();
          KeyBoardDialog.this.dismiss();
          listener.onConfirm();
        }

        @Override public void onCancel() {
          confirmDialog.dismiss();
        }
      });
    }

    // The isVisible check keeps a repeated close tap from showing the same confirmation again
    // while it is on screen.
    if (!confirmDialog.isVisible()) {
      confirmDialog.show(fragmentManager, "exitKeyboard");
    }
  }

  @Override public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.dimAmount = getDimAmount();
    layoutParams.width = LayoutParams.MATCH_PARENT;
    // getDialogHeight returns MATCH_PARENT, which is negative, so by default the height becomes
    // WRAP_CONTENT. An override that returns a positive pixel count fixes the height instead.
    if (getDialogHeight() > 0) {
      layoutParams.height = getDialogHeight();
    } else {
      layoutParams.height = LayoutParams.WRAP_CONTENT;
    }
    layoutParams.gravity = Gravity.BOTTOM;
    window.setAttributes(layoutParams);
  }

  public int getDialogHeight() {
    return LayoutParams.MATCH_PARENT;
  }

  public float getDimAmount() {
    return DIM_AMOUNT;
  }

  /**
   * Passed to setCanceledOnTouchOutside in onCreateView.
   */
  public boolean isCanceledOnTouchOutside() {
    return true;
  }

  public String getTagName() {
    return TAG;
  }

  public void showDialog(FragmentManager fragmentManager) {
    show(fragmentManager, getTagName());
  }

  /**
   * Called after a submit that passes validation and after a confirmed exit.
   */
  public interface KeyboardDialogListener {
    void onConfirm();
  }
}
