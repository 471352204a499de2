/*
 * Shows a single-line text field in an AlertDialog and hands the entered text to an InputListener.
 * newInstance puts the title and initial text into the arguments, and onCreate copies them to
 * fields and caches the activity. onCreateDialog then inflates the custom layout, limits and
 * prefills the field, and wires its cancel and confirm views to one click listener. That listener
 * hides the soft keyboard before calling the InputListener but never dismisses the dialog, so
 * closing it is left to the InputListener or to the dialog's default cancel handling.
 */
package cc.dranevan.tools.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.lpty.R;

/**
 * 通用的文本输入对话框
 */
public class InputDialog extends DialogFragment {
    private String title;
    private String info;
    private InputListener listener;
    private EditText inputField;
    /**
     * Cached in onCreate, which runs before onCreateDialog. It is used for inflating the layout
     * and for getting the keyboard service.
     */
    private Activity activity;
    private String positiveText;
    private String negativeText;

    public static InputDialog newInstance(String title, String info) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("INFO", info);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static InputDialog newInstance(String title, String info, String positiveText, String negativeText) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("INFO", info);
        bundle.putString("NEGATIVESTR", negativeText);
        bundle.putString("POSITIVESTR", positiveText);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("TITLE");
            info = args.getString("INFO");
            negativeText = args.getString("NEGATIVESTR");
            positiveText = args.getString("POSITIVESTR");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        View view = (activity.getLayoutInflater().inflate(R.layout.lp10_dialog_exit_layout, null));
        inputField = (EditText) view.findViewById(R.id.ll_et);
        inputField.setSingleLine(true);
        // At most 10 characters can be typed. TextView also runs its filters on setText, so a
        // 12-character info shows only its first 10 characters.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(10)};
        inputField.setFilters(filters);
        // With initial text, the keyboard is opened and the cursor is moved after the last
        // character, so typing appends to it. With empty or null info the field starts blank and
        // the keyboard is not opened here.
        if (!TextUtils.isEmpty(info)) {
            inputField.setText(info);
            ViewUtils.showKeyboardDelayed(activity, inputField);
            Editable etext = inputField.getText();
            int position = etext.length();
            if (position != 0 && etext instanceof Spannable) {
                Selection.setSelection((Spannable) etext, position);
            }
        }

        builder.setView(view);
        view.findViewById(R.id.ll_cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_confirm).setOnClickListener(clickListener);
        return builder.create();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, the views do nothing at all.
            if (listener == null) return;
            switch (v.getId()) {
                case R.id.ll_cancel:
                    hideKeyboard(activity);
                    listener.onCancel();
                    break;
                case R.id.ll_confirm:
                    hideKeyboard(activity);
                    // The raw text is passed on untrimmed, and it may be empty.
                    String input = inputField.getText().toString();
                    listener.onConfirm(input);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Depends on the field's window token, so it only has an effect once onCreateDialog has
     * created the field; before that nothing is hidden.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputField != null)
            inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    /**
     * The text from onConfirm is at most 10 characters long. onCancel is called only for the
     * cancel view, not when the dialog itself is cancelled.
     */
    public interface InputListener {
        public abstract void onConfirm(String string);

        public abstract void onCancel();
    }

}
