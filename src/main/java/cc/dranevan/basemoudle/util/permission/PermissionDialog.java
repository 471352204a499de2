/*
 * Builder collects a title, rationale, button texts, a negative listener and a request code. build
 * turns them into an AlertDialog that isn't shown yet, so the caller calls show. The positive
 * button always opens this app's details page in system settings. Its result returns to the
 * activity's onActivityResult under the request code.
 */
package cc.dranevan.basemoudle.util.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user that a permission can now be granted only in the app's settings: the positive
 * button opens the app's settings page (for a result with the request code), the negative button
 * runs the caller's listener.
 */
public class PermissionDialog extends AlertDialog {

    /**
     * Private, so dialogs come only from the Builder.
     */
    private PermissionDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * With -1 the settings page starts without a result, since startActivityForResult delivers
         * none for a negative code; set 0 or above to hear back.
         */
        private int requestCode = -1;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButton = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionDialog build() {
            PermissionDialog dialog = new PermissionDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(rationale);
            // Falls back to the platform's OK text when no text was set.
            dialog.setButton(BUTTON_POSITIVE, positiveButton == null ? activity.getString(android.R.string.ok) : positiveButton,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // A package URI carrying this app's package name selects its details
                            // page.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, requestCode);
                        }
                    });
            // With no negative text there is no negative button; a null listener still lets the
            // button dismiss the dialog.
            if (negativeButton != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeButton, negativeListener);
            }
            return dialog;
        }
    }
}
