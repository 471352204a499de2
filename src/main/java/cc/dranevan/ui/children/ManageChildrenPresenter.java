/*
 * Fetches the list of managed children and keeps the latest result as the view's model.
 * fetchData() unsubscribes any earlier request's subscriber before registering a fresh
 * ResultSubscriber with RequestManager, so repeated calls do not leave older subscribers attached.
 * Success replaces data and calls onResult(true, ...); failure calls onResult(false, message) and
 * keeps the previous data.
 */
package cc.dranevan.ui.children;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.children.ManageChildrenContract;
import cc.dranevan.modle.children.ManageChildrenData;

public class ManageChildrenPresenter
        implements ManageChildrenContract.Presenter {

    public ManageChildrenData getData() {
        return data;
    }

    /**
     * Not null before the first fetch, since the constructor fills it with an empty instance; a
     * later success replaces it.
     */
    private ManageChildrenData data;

    private ManageChildrenContract.ChildrenView view;

    private PublishSubject<ActivityState> lifecycle;

    /**
     * Held only so the next fetchData() can cancel a request that has not finished.
     */
    private ResultSubscriber<ManageChildrenData> subscription;

    public ManageChildrenPresenter(ManageChildrenContract.ChildrenView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;

        data = new ManageChildrenData();//这里先构造出来一个
    }

    @Override
    public void start() {
    }

    @Override
    public void fetchData() {
        Observable<BaseResponse<ManageChildrenData>> mObservable = ApiClient.getInstance().getChildrenApi().fetchChildrenList();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = new ResultSubscriber<ManageChildrenData>() {
            @Override
            protected void onMessage(String message) {
                // Qualified so the call reaches the presenter's onError(String), which reports to
                // the view.
                ManageChildrenPresenter.this.onError(message);
            }

            @Override
            protected void onSuccess(ManageChildrenData data) {
                onDataLoaded(data);
            }
        };
        RequestManager.getInstance().request(mObservable, subscription, "", ActivityState.DESTROY, lifecycle, false, false);

    }


    public void onDataLoaded(ManageChildrenData data) {
        this.data = data;
        view.onResult(true, "成功");
    }


    public void onError(String message) {
        view.onResult(false, message);
    }

    @Override
    public Object getModel() {
        return getData();
    }
}
