/*
 * Shows an AlertDialog with an optional title, message and up to two buttons, all taken from the
 * fragment arguments. onCreate reads the arguments and decides whether the dialog can be
 * cancelled. onCreateDialog adds each part only when its text is non-empty, and the button
 * listeners forward to a ConfirmListener set via setListener. AlertDialog closes itself after
 * either button's callback, so the listener needs no dismiss call.
 */
package cc.dranevan.tools.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * 通用的有标题和说明 的提示信息弹框
 */
public class MessageDialog extends DialogFragment {
    private String title;
    private String info;
    private String positiveText;
    private String negativeText;
    /**
     * Held only in a field, so a dialog rebuilt from its arguments has no listener until
     * setListener is called again; until then its buttons just close it.
     */
    private ConfirmListener listener;

    public static MessageDialog newInstance(String title, String info) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("INFO", info);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Buttons are added only for non-empty texts, so the two-argument form shows a dialog without
     * buttons, which back presses and outside taps close.
     */
    public static MessageDialog newInstance(String title, String info, String positiveText, String negativeText) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        bundle.putString("INFO", info);
        bundle.putString("NEGATIVESTR", negativeText);
        bundle.putString("POSITIVESTR", positiveText);
        dialog.setArguments(bundle);
        return dialog;
    }


    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses do not cancel the dialog, so closing it is left to its buttons; one
        // without buttons is cancelable.
        setCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("TITLE");
            info = args.getString("INFO");
            negativeText = args.getString("NEGATIVESTR");
            positiveText = args.getString("POSITIVESTR");
        }
        if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText)) {
            setCancelable(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title and message are both skipped, so the dialog can end up with only
        // buttons.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(info)) {
            builder.setMessage(info);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        return builder.create();
    }

    /**
     * Runs when the positive button is tapped and reports onConfirm. When no listener is set, the
     * button only closes the dialog.
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onConfirm();
            }

        }
    };

    /**
     * The negative button maps to onCancel. This is a button press, not the dialog's cancel event,
     * so back presses and outside taps on a dialog without buttons don't call it.
     */
    private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onCancel();
            }

        }
    };

    /**
     * Each method is called at most once per tap, before AlertDialog closes the dialog.
     */
    public interface ConfirmListener {
        public abstract void onConfirm();

        public abstract void onCancel();
    }

}
