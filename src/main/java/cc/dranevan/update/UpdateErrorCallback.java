/*
 * Single callback that receives failures as an UpdateResult.
 */
package cc.dranevan.update;

/**
 * 【更新错误回调】处理错误信息
 *
 */

public interface UpdateErrorCallback {
    void onError(UpdateResult result);
}
