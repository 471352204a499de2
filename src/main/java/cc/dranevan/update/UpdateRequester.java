/*
 * Fetches the given URL and reports through an UpdateResultCallback.
 */
package cc.dranevan.update;

/**
 * 【更新请求者】一般情况下，请使用HttpUpdateRequester
 *
 */
public interface UpdateRequester {

    void request(UpdateResultCallback callback, String url);

}
