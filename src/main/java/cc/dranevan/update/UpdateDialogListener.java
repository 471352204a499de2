/*
 * Receives the UpdateDialogActions a dialog uses once that dialog is ready.
 */
package cc.dranevan.update;

/**
 * UpdateDialog对话框接口
 *
 */

public interface UpdateDialogListener {
    void onDialogReady(UpdateDialogActions actions);
}
