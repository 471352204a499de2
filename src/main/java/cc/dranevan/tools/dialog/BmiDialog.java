/*
 * Shows a plain alert dialog with a title, an explanatory message and one button, built fresh in
 * onCreateDialog so it is rebuilt whenever the fragment is recreated.
 */
package cc.dranevan.tools.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cc.dranevan.lpty.R;

/**
 * Explains what BMI is ("what is BMI" on the body page).
 */
public class BmiDialog extends DialogFragment {

    public static BmiDialog getInstance() {
        return new BmiDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button gets a null listener, so tapping it only closes the dialog and
        // nothing is reported back to the caller.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lp10_bmi_dialog_title)
                .setMessage(R.string.lp10_bmi_dialog_info)
                .setPositiveButton(R.string.lp10_bmi_dialog_ok, null)
                .create();
    }
}
