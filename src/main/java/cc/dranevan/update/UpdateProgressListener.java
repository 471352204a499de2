/*
 * Callbacks for the start of an update, integer progress and its finish.
 */
package cc.dranevan.update;

public interface UpdateProgressListener {

    void onStart();

    void onProgress(int progress);

    void onFinish();
}
