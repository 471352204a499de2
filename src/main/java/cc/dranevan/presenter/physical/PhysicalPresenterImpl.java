/*
 * Fetches a student's history, keeps the latest PhysicalData and reports the outcome to the view
 * through showResult. loadPhysical starts each request. Success goes through onPhysicalLoaded,
 * which swaps data, and failure goes through onLoadError. The view reads the result back through
 * getData or getPhysical.
 */
package cc.dranevan.presenter.physical;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.physical.PhysicalSubmitContract;
import cc.dranevan.modle.physical.PhysicalData;

/**
 * Loads the physical data for a student and holds only the latest result.
 */
public class PhysicalPresenterImpl implements PhysicalSubmitContract.PhysicalPresenter {

    private PhysicalSubmitContract.PhysicalSubmitView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Initialised to an empty PhysicalData, so before any load getData hands back an object rather
     * than null.
     */
    private PhysicalData data;
    /**
     * The last request's subscriber, held so that a new load can cancel it first.
     */
    private ResultSubscriber<PhysicalData> subscriber;


    public PhysicalPresenterImpl(PhysicalSubmitContract.PhysicalSubmitView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new PhysicalData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void loadPhysical(String studentId) {

        Observable<BaseResponse<PhysicalData>> observable = ApiClient.getInstance().getPhysicalApi().fetchHistory(studentId);

        // Cancels a request still in flight so an older response can't overwrite a newer one.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        // Its onSuccess parameter hides the data field; the assignment happens only in
        // onPhysicalLoaded.
        subscriber = new ResultSubscriber<PhysicalData>() {
            @Override
            protected void onMessage(String message) {
                onLoadError(message);
            }

            @Override
            protected void onSuccess(PhysicalData data) {
                onPhysicalLoaded(data);
            }
        };

        // ActivityState.DESTROY and the lifecycle subject go along to RequestManager with the
        // request.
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
        // An Object-typed view of getPhysical; callers cast it to PhysicalData.
        return getPhysical();
    }

    public PhysicalData getPhysical() {
        return data;
    }

    public void onPhysicalLoaded(PhysicalData physical) {
        // Replaces the held object instead of updating it, so earlier references from getData go
        // stale. Read it again after showResult.
        data = physical;
        // The success message is a fixed string; only failures carry a server message.
        view.showResult(true, "成功");
    }

    public void onLoadError(String message) {
        // A failure keeps the previously loaded data and only reports the message.
        view.showResult(false, message);
    }
}
