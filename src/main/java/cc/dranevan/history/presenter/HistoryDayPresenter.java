/*
 * Fetches a student's daily homework history with a single request and keeps the latest result.
 * requestDay cancels any pending request and starts a new one. On success, onDayLoaded replaces
 * the held data and reports success to the view. On failure, onRequestError passes the server
 * message to showResult.
 */
package cc.dranevan.history.presenter;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.homework.history.HistoryDayContract;
import cc.dranevan.modle.homework.history.HistoryDayData;

/**
 * Loads the day view of a student's homework history, always asking for date type "1".
 */
public class HistoryDayPresenter implements HistoryDayContract.Presenter {

    private HistoryDayContract.View view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * An empty object until the first response, so getData returns a value before any load
     * finishes.
     */
    private HistoryDayData data;
    /**
     * Kept so that a repeated requestDay call cancels the earlier request, and only the latest
     * response updates data.
     */
    private ResultSubscriber<HistoryDayData> subscriber;


    public HistoryDayPresenter(HistoryDayContract.View view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new HistoryDayData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void requestDay(String studentId) {

        // The studentId is passed through as given.
        Observable<BaseResponse<HistoryDayData>> observable = ApiClient.getInstance().getHomeworkApi().fetchDailyHistory(studentId, "1");

        // Cancelling first stops an older response from arriving after a newer one and overwriting
        // data.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        subscriber = new ResultSubscriber<HistoryDayData>() {
            @Override
            protected void onMessage(String message) {
                onRequestError(message);
            }

            @Override
            protected void onSuccess(HistoryDayData data) {
                onDayLoaded(data);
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
        return getHistoryDay();
    }

    public HistoryDayData getHistoryDay() {
        return data;
    }

    public void onDayLoaded(HistoryDayData day) {
        // The reference is replaced rather than updated in place, so a caller that kept an earlier
        // result from getData does not see the new one.
        data = day;
        view.showResult(true, "成功");
    }

    public void onRequestError(String message) {
        // The held data is left unchanged on failure, so getData still returns the last successful
        // result.
        view.showResult(false, message);
    }
}
