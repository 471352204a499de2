/*
 * Progress listener that also receives the final result and supplies update info.
 */
package cc.dranevan.update;

/**
 * 【更新回调】
 *
 */
public interface UpdateCallback extends UpdateProgressListener {

    void onResult(UpdateResult result);

    UpdateInfo getUpdateInfo();

}
