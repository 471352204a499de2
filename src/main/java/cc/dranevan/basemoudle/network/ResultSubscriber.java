/*
 * Base subscriber that hands each value to onSuccess, turns errors into a text for onMessage or
 * into onFailure, and cancels by unsubscribing.
 */
package cc.dranevan.basemoudle.network;

import rx.Subscriber;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.basemoudle.util.common.NetworkUtils;

public abstract class ResultSubscriber<T> extends Subscriber<T> implements Cancellable {

    protected abstract void onSuccess(T data);

    protected abstract void onMessage(String message);

    protected void onFailure(Throwable e) {
    }

    @Override
    public void onCompleted() {
        onFinished();
    }

    @Override
    public void onNext(T data) {
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        // Offline takes precedence: the fixed no-network text is shown whatever the error was.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            onMessage("糟糕! 没有网络了");
        } else {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                // Code 10409 goes to onFailure instead of a message and returns before onFinished.
                if (apiException.getErrorCode() == 10409) {
                    onFailure(e);
                    return;
                } else {
                    onMessage(e.getMessage());
                }
            } else {
                onMessage("正在努力请求中,请稍后重试...");
            }
        }
        onFinished();
    }

    private void onFinished() {
    }

    @Override
    public void cancel() {
        // The check makes repeated cancel calls harmless.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
