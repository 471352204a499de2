/*
 * Fetches a student's report card, keeps the newest result in data and tells the view through
 * showResult. loadNational is the entry point. Its subscriber routes success to onNationalLoaded
 * and failures to onLoadError, and the view then reads the result through getData or getNational.
 */
package cc.dranevan.presenter.physical;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.physical.NationalContract;
import cc.dranevan.modle.physical.NationalData;

/**
 * Loads the national data for a student and holds only the latest result.
 */
public class NationalPresenterImpl implements NationalContract.NationalPresenter {

    private NationalContract.NationalView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Starts as an empty NationalData, so getData does not return null before the first load
     * completes, though the object's lists are null.
     */
    private NationalData data;
    /**
     * Kept so that the next loadNational can cancel this request.
     */
    private ResultSubscriber<NationalData> subscriber;


    public NationalPresenterImpl(NationalContract.NationalView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new NationalData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void loadNational(String studentId) {

        Observable<BaseResponse<NationalData>> observable = ApiClient.getInstance().getPhysicalApi().fetchReportCard(studentId);

        // Cancels an earlier request still in flight so only the newest response reaches data and
        // the view.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        // The onSuccess parameter shadows the data field, so the result is passed on to
        // onNationalLoaded rather than stored here.
        subscriber = new ResultSubscriber<NationalData>() {
            @Override
            protected void onMessage(String message) {
                onLoadError(message);
            }

            @Override
            protected void onSuccess(NationalData data) {
                onNationalLoaded(data);
            }
        };

        // The lifecycle subject and ActivityState.DESTROY travel with the request to
        // RequestManager.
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
        // Returns the same object as getNational, typed as Object, so a caller casts it to
        // NationalData.
        return getNational();
    }

    public NationalData getNational() {
        return data;
    }

    public void onNationalLoaded(NationalData national) {
        // Replaces the held object, so anything read from getData before this is stale. Fetch it
        // again after showResult.
        data = national;
        view.showResult(true, "成功");
    }

    public void onLoadError(String message) {
        // On failure the last loaded data stays and only the message is shown.
        view.showResult(false, message);
    }
}
