/*
 * Something whose ongoing work can be stopped by calling cancel.
 */
package cc.dranevan.basemoudle.network;

public interface Cancellable {
    void cancel();
}
