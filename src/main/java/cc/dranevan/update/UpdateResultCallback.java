package cc.dranevan.update;

/**
 * 【请求更新回调】
 *
 */
public interface UpdateResultCallback {

    /**
     * The server's answer as text, for an UpdateParser.
     */
    void onResult(String result);

    /**
     * A failed request, as a code and message (like UpdateErrorCallback).
     */
    void onError(UpdateResult result);
}
