package cc.dranevan.update;

/**
 * 【请求更新回调】
 *
 */
public interface UpdateResultCallback {

    void onResult(UpdateResult result);

    /**
     * HttpUpdateRequester never calls this; it reports failures through onResult.
     */
    void onError(String message);
}
