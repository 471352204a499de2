/*
 * Loads data for one student id through fetchHomeworkChildren and keeps the latest result for a
 * SelectChildrenView. requestChildren() builds the request, unsubscribes any earlier subscriber
 * still active, and registers a new ResultSubscriber with RequestManager. Success replaces data
 * and reports onLoadResult(true, ...); failure reports the message and keeps whatever data held
 * before.
 */
package cc.dranevan.ui.children;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.children.SelectChildrenContract;
import cc.dranevan.modle.children.SelectChildrenData;

public class SelectChildrenPresenter
        implements SelectChildrenContract.Presenter {

    public SelectChildrenData getData() {
        return data;
    }

    /**
     * Begins as an empty SelectChildrenData, so getData() and getModel() return an object before
     * the first response arrives.
     */
    private SelectChildrenData data;

    private SelectChildrenContract.SelectChildrenView view;

    private PublishSubject<ActivityState> lifecycle;

    /**
     * The subscriber of the most recent request; null until requestChildren() first runs, which
     * the null check covers.
     */
    private ResultSubscriber<SelectChildrenData> subscription;

    public SelectChildrenPresenter(SelectChildrenContract.SelectChildrenView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;

        data = new SelectChildrenData();//这里先构造出来一个
    }

    /**
     * Does nothing; the first request is made only by requestChildren().
     */
    @Override
    public void start() {
    }

    @Override
    public void requestChildren(String studentId) {
        Observable<BaseResponse<SelectChildrenData>> mObservable = ApiClient.getInstance().getChildrenApi().fetchHomeworkChildren(studentId);
        // Cancel the previous request so a slower response for an earlier student cannot overwrite
        // newer data.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = new ResultSubscriber<SelectChildrenData>() {
            @Override
            protected void onMessage(String message) {
                // Qualified with the outer class so the message goes to this presenter's onError.
                SelectChildrenPresenter.this.onError(message);
            }

            @Override
            protected void onSuccess(SelectChildrenData data) {
                onDataLoaded(data);
            }
        };
        RequestManager.getInstance().request(mObservable, subscription, "", ActivityState.DESTROY, lifecycle, false, false);

    }


    public void onDataLoaded(SelectChildrenData data) {
        this.data = data;
        view.onLoadResult(true, "成功");
    }


    public void onError(String message) {
        view.onLoadResult(false, message);
    }

    @Override
    public Object getModel() {
        return getData();
    }
}
