/*
 * Fetches a student's homework history for the date type the caller passes, and keeps only the
 * latest result. requestWeekMount cancels any pending request before it starts a new one, so
 * switching date types quickly leaves only the last request active. A successful response replaces
 * the held data and reports success to the view. A failure reports the server message through
 * showResult and leaves the data as it was.
 */
package cc.dranevan.history.presenter;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.homework.history.HomeworkHistoryContract;
import cc.dranevan.modle.homework.history.HistoryWeekMountData;

/**
 * Loads HistoryWeekMountData for a student, using the date type the caller passes ("2" week,
 * "3" month), forwarded unchanged.
 */
public class HistoryWeekMountPresenter implements HomeworkHistoryContract.HistoryContractPresenter {

    private HomeworkHistoryContract.HistoryContractView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Starts as an empty object so that getData returns a value before the first load.
     */
    private HistoryWeekMountData data;
    /**
     * Kept only so that the next call can cancel a request that is still pending.
     */
    private ResultSubscriber<HistoryWeekMountData> subscriber;


    public HistoryWeekMountPresenter(HomeworkHistoryContract.HistoryContractView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new HistoryWeekMountData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void requestWeekMount(String studentId, String dateType) {

        // dateType is forwarded without any check, so an unexpected value goes to the server
        // unchanged.
        Observable<BaseResponse<HistoryWeekMountData>> observable = ApiClient.getInstance().getHomeworkApi().fetchWeeklyHistory(studentId, dateType);

        // Without this cancellation, a slow response for one date type could arrive after the
        // response for a newer type and overwrite it.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        subscriber = new ResultSubscriber<HistoryWeekMountData>() {
            @Override
            protected void onMessage(String message) {
                onRequestError(message);
            }

            @Override
            protected void onSuccess(HistoryWeekMountData data) {
                onWeekMountLoaded(data);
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
        return getHistoryWeekMount();
    }

    public HistoryWeekMountData getHistoryWeekMount() {
        return data;
    }

    public void onWeekMountLoaded(HistoryWeekMountData mount) {
        // The whole object is replaced; earlier references returned by getData keep the old data.
        data = mount;
        view.showResult(true, "成功");
    }

    public void onRequestError(String message) {
        // The data from the previous success is kept, so the view can still read it after an
        // error.
        view.showResult(false, message);
    }
}
