/*
 * Fetches a student's score data with one request and keeps only the latest result. loadScore
 * cancels any pending request and then asks the physical API for the student's health list. A
 * successful response replaces the held ScoreData and reports success. A failure passes the server
 * message to showResult.
 */
package cc.dranevan.presenter.physical;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.physical.ScoreContract;
import cc.dranevan.modle.physical.ScoreData;

/**
 * Loads the score data for a student and holds only the latest result.
 */
public class ScorePresenter implements ScoreContract.ScorePresenter {

    private ScoreContract.ScoreView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Starts as an empty ScoreData, so getData returns a value before any response arrives.
     */
    private ScoreData data;
    /**
     * Kept so that a repeated loadScore call cancels the earlier request.
     */
    private ResultSubscriber<ScoreData> subscriber;


    public ScorePresenter(ScoreContract.ScoreView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new ScoreData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void loadScore(String studentId) {

        // The score data comes from the health-list endpoint, called with only the student id.
        Observable<BaseResponse<ScoreData>> observable = ApiClient.getInstance().getPhysicalApi().fetchHealthList(studentId);

        // Cancelling first keeps an older response from overwriting the result of a newer request.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        subscriber = new ResultSubscriber<ScoreData>() {
            @Override
            protected void onMessage(String message) {
                onLoadError(message);
            }

            @Override
            protected void onSuccess(ScoreData data) {
                onScoreLoaded(data);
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
        return getScore();
    }

    public ScoreData getScore() {
        return data;
    }

    public void onScoreLoaded(ScoreData scoreData) {
        // The whole object is replaced, so earlier references returned by getData do not see the
        // new values.
        data = scoreData;
        view.showResult(true, "成功");
    }

    public void onLoadError(String message) {
        // The last successful data is left unchanged when a request fails.
        view.showResult(false, message);
    }
}
