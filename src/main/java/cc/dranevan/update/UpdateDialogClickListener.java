/*
 * Forwards dialog button clicks to UpdateDialogActions, then dismisses the dialog when
 * dismissOnClick was set.
 */
package cc.dranevan.update;

import android.content.DialogInterface;

/**
 * UpdateDialog对话框的点击代理
 *
 */
public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    private final UpdateDialogActions actions;
    private final boolean dismissOnClick;

    public UpdateDialogClickListener(UpdateDialogActions actions, boolean dismissOnClick) {
        this.actions = actions;
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive runs onPositiveClick and neutral runs onNegativeClick. Any other button,
        // including negative, calls neither but still dismisses if asked.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                actions.onPositiveClick();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                actions.onNegativeClick();
                break;
        }

        if (dismissOnClick) {
            dialog.dismiss();
        }
    }
}
