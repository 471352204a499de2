package cc.dranevan.update;

/**
 * UpdateDialog对话框回调事件
 *
 */

public interface UpdateDialogActions {
    /**
     * 获取更新信息
     */
    UpdateInfo getUpdateInfo();

    /**
     * 确定更新事件
     */
    void onPositiveClick();

    /**
     * 忽略更新事件
     */
    void onNegativeClick();
}
