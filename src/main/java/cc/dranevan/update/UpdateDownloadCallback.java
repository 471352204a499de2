/*
 * Downloads the given URL into a file, reporting through an UpdateCallback.
 */
package cc.dranevan.update;

import java.io.File;

/**
 * 【下载事件回调】
 *
 */
public interface UpdateDownloadCallback {

    void download(UpdateCallback callback, String downloadUrl, File file);

}
