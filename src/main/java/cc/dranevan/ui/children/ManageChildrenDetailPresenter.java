/*
 * Loads the detail record for one child and keeps the latest result for the view. load()
 * unsubscribes any earlier subscriber still active before registering a new ResultSubscriber with
 * RequestManager, so only one request's subscriber is attached at a time. Success stores the
 * record and calls showResult(true, ...); failure calls showResult(false, message) and leaves the
 * previous data in place.
 */
package cc.dranevan.ui.children;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.children.ChildrenContract;
import cc.dranevan.modle.children.ManageChildrenDetailData;

public class ManageChildrenDetailPresenter
        implements ChildrenContract.Presenter {

    public ManageChildrenDetailData getData() {
        return data;
    }

    /**
     * Starts as an empty object so getData() and getModel() return something before the first load
     * succeeds.
     */
    private ManageChildrenDetailData data;

    private ChildrenContract.ChildrenDetailView view;

    private PublishSubject<ActivityState> lifecycle;

    /**
     * The subscriber of the latest request, kept so the next load() can cancel it.
     */
    private ResultSubscriber<ManageChildrenDetailData> subscription;

    public ManageChildrenDetailPresenter(ChildrenContract.ChildrenDetailView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;

        data = new ManageChildrenDetailData();//这里先构造出来一个
    }

    @Override
    public void start() {
    }

    @Override
    public void load(String childId) {
        Observable<BaseResponse<ManageChildrenDetailData>> mObservable = ApiClient.getInstance().getChildrenApi().fetchVerifyDetail(childId);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = new ResultSubscriber<ManageChildrenDetailData>() {
            @Override
            protected void onMessage(String message) {
                // The outer-class qualifier sends this to the presenter's onError(String).
                ManageChildrenDetailPresenter.this.onError(message);
            }

            @Override
            protected void onSuccess(ManageChildrenDetailData data) {
                onDataLoaded(data);
            }
        };
        RequestManager.getInstance().request(mObservable, subscription, "", ActivityState.DESTROY, lifecycle, false, false);

    }


    public void onDataLoaded(ManageChildrenDetailData data) {
        this.data = data;
        view.showResult(true, "成功");
    }


    public void onError(String message) {
        view.showResult(false, message);
    }

    @Override
    public Object getModel() {
        return getData();
    }
}
