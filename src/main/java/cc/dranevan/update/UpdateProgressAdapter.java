/*
 * No-op implementations of all three progress methods, so subclasses override only those they
 * need.
 */
package cc.dranevan.update;

public class UpdateProgressAdapter implements UpdateProgressListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(int progress) {

    }
}
