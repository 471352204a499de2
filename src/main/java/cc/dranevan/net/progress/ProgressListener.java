/*
 * Callback for read progress: bytes so far, expected total, and whether reading finished.
 */
package cc.dranevan.net.progress;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
