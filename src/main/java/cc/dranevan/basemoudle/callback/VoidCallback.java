/*
 * Callback invoked without arguments that returns nothing.
 */
package cc.dranevan.basemoudle.callback;

public interface VoidCallback {
    void invoke();
}
