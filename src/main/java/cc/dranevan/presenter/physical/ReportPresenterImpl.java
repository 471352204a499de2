/*
 * Fetches a student's report, keeps the newest ReportData and reports each outcome through the
 * view's showResult. loadReport issues the call. Its subscriber sends success to onReportLoaded
 * and errors to onLoadError, so the view learns of both through one callback. It reads the data
 * via getData or getReport.
 */
package cc.dranevan.presenter.physical;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.physical.ReportContract;
import cc.dranevan.modle.physical.ReportData;

/**
 * Loads the report data for a student and holds only the latest result.
 */
public class ReportPresenterImpl implements ReportContract.ReportPresenter {

    private ReportContract.ReportView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Starts as an empty ReportData, so before the first reply getReport returns an object with
     * null fields, not null.
     */
    private ReportData data;
    /**
     * Holds the in-flight request so that the next loadReport can cancel it.
     */
    private ResultSubscriber<ReportData> subscriber;


    public ReportPresenterImpl(ReportContract.ReportView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new ReportData();
    }

    @Override
    public void detach() {

    }

    @Override
    public void loadReport(String studentId) {

        Observable<BaseResponse<ReportData>> observable = ApiClient.getInstance().getPhysicalApi().fetchReport(studentId);

        // Cancels an earlier request still in flight so only the newest response updates data.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        // The onSuccess argument shadows the field; only onReportLoaded stores it.
        subscriber = new ResultSubscriber<ReportData>() {
            @Override
            protected void onMessage(String message) {
                onLoadError(message);
            }

            @Override
            protected void onSuccess(ReportData data) {
                onReportLoaded(data);
            }
        };

        // RequestManager receives the lifecycle subject with ActivityState.DESTROY alongside the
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
        // Delegates to getReport; the Object return type means callers cast.
        return getReport();
    }

    public ReportData getReport() {
        return data;
    }

    public void onReportLoaded(ReportData report) {
        // Replaces the held object, so a reference taken from getData earlier is stale. Callers
        // should read it again after showResult.
        data = report;
        view.showResult(true, "成功");
    }

    public void onLoadError(String message) {
        // On failure the last loaded report stays and only the message reaches the view.
        view.showResult(false, message);
    }
}
