/*
 * Fetches a student's physical body data with one request and keeps only the latest result.
 * loadPhysicalBody cancels any pending request before it starts a new one. A successful response
 * replaces the held data and reports success. A failure passes the server message to showResult.
 */
package cc.dranevan.presenter.physical;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.physical.PhysicalBodyContract;
import cc.dranevan.modle.physical.PhysicalBodayData;

/**
 * Loads the physical body data for a student and holds only the latest result.
 */
public class PhysicalBodyPresenter implements PhysicalBodyContract.PhysicalBodyPresenter {

    private PhysicalBodyContract.PhysicalView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Starts as an empty object, so getData returns a value before the first load completes.
     */
    private PhysicalBodayData data;
    /**
     * Kept only so that the next loadPhysicalBody call can cancel a request that is still pending.
     */
    private ResultSubscriber<PhysicalBodayData> subscriber;


    public PhysicalBodyPresenter(PhysicalBodyContract.PhysicalView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new PhysicalBodayData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void loadPhysicalBody(String studentId) {

        // The studentId is passed to the API unchanged, with no empty check.
        Observable<BaseResponse<PhysicalBodayData>> observable = ApiClient.getInstance().getPhysicalApi().fetchBodyInfo(studentId);

        // Cancelling first means that when calls come quickly one after another, only the latest
        // response updates data and the view.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        subscriber = new ResultSubscriber<PhysicalBodayData>() {
            @Override
            protected void onMessage(String message) {
                onLoadError(message);
            }

            @Override
            protected void onSuccess(PhysicalBodayData data) {
                onBodyLoaded(data);
            }
        };

        RequestManager.getInstance().request(
                observable,
                subscriber,
                "",
                ActivityState.DESTROY,
                lifecycle,
                false,
                false
        );
    }

    @Override
    public Object getData() {
        return getPhysicalBody();
    }

    public PhysicalBodayData getPhysicalBody() {
        return data;
    }

    public void onBodyLoaded(PhysicalBodayData body) {
        // The reference is replaced; a caller that kept the previous object from getData still
        // holds the old values.
        data = body;
        view.showResult(true, "成功");
    }

    public void onLoadError(String message) {
        // Data from the previous success is left in place, so getData still returns it after a
        // failed reload.
        view.showResult(false, message);
    }
}
