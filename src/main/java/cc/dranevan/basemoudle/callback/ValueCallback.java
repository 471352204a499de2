/*
 * Callback that receives one result value of type T.
 */
package cc.dranevan.basemoudle.callback;

public interface ValueCallback<T> {
    void onResult(T data);
}
