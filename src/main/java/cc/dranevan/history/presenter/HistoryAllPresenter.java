/*
 * Pages through a student's full homework history and keeps one merged list, along with the work
 * info from the latest response. refresh resets the page to 1 and loadMore keeps the current page.
 * Both go through requestHistory, which cancels any pending request and starts a typed request
 * that returns HistoryAllData directly. handleHistory then advances page and totalPages, replaces
 * the work info, and either replaces the list (refresh) or appends to it (loadMore). Errors are
 * reported through showResult for a refresh and through load state 2 for a loadMore.
 */
package cc.dranevan.history.presenter;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.homework.history.HistoryContract;
import cc.dranevan.modle.homework.history.HistoryAllData;

import java.util.ArrayList;

/**
 * Pages through a student's homework history, keeping one merged list plus the latest work info.
 */
public class HistoryAllPresenter implements HistoryContract.HistoryModel {

    public static final int PAGE_SIZE = 10;

    private int pageSize = 1000;
    /**
     * The page number for the next request; it changes only on refresh or after a successful
     * response.
     */
    private int page = 1;
    /**
     * The total page count from the latest response; a value of page greater than totalPages means
     * no further pages.
     */
    private int totalPages = 1;

    private HistoryContract.HistoryView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Created once, so the reference returned by getData stays valid while its list is cleared and
     * refilled in place.
     */
    private HistoryAllData data;
    /**
     * Kept so that each new request can cancel the one still pending.
     */
    private ResultSubscriber<HistoryAllData> subscriber;


    public HistoryAllPresenter(HistoryContract.HistoryView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new HistoryAllData();
        // Starts with an empty list so that clear and addAll in handleHistory never meet a null
        // list.
        data.setHomework_data(new ArrayList<>());
    }

    @Override
    public void detach() {

    }

    @Override
    public void refresh(String studentId) {
        page = 1;
        requestHistory(studentId, true);
    }

    @Override
    public void loadMore(String studentId) {
        // Requests the page set by the last successful response; a failed load leaves it
        // unchanged, so calling again retries the same page.
        requestHistory(studentId, false);
    }

    @Override
    public Object getData() {
        return getHistoryData();
    }

    public void requestHistory(String studentId, final boolean isRefresh) {

        Observable<BaseResponse<HistoryAllData>> observable = ApiClient.getInstance().getHomeworkApi().fetchAllHistory(studentId, page + "");

        // Cancelling the earlier request stops its response from changing the list once a newer
        // request has started.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        subscriber = new ResultSubscriber<HistoryAllData>() {
            @Override
            protected void onMessage(String message) {
                onRequestError(message, isRefresh);
            }

            @Override
            protected void onSuccess(HistoryAllData data) {
                // The response is already typed, so unlike the easy-work presenter no Gson
                // conversion is needed.
                handleHistory(data, isRefresh);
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

    public HistoryAllData getHistoryData() {
        return data;
    }

    // Load state codes: 1 = more pages available, 3 = no more pages
    public void handleHistory(HistoryAllData historyData, boolean isRefresh) {
        // The next loadMore asks for the page after the one the server reports; the server's last
        // page (page 3 of 3) is the end.
        page = historyData.getPage() + 1;
        totalPages = historyData.getTotal_pages();
        // The work info is replaced on every response, including load-more pages and empty
        // refreshes.
        data.setWork_info(historyData.getWork_info());
        if (isRefresh) {
            // A refresh replaces the held list; an empty first page leaves it empty and shows the
            // empty message.
            data.getHomework_data().clear();
            if (historyData.getHomework_data() == null || historyData.getHomework_data().isEmpty()) {
                view.showResult(true, "暂无作业记录");
            } else {
                data.getHomework_data().addAll(historyData.getHomework_data());
                view.showResult(true, "成功");
                if (page > totalPages) {
                    view.showLoadState(3, "成功");
                } else {
                    view.showLoadState(1, "成功");
                }
            }
        } else {
            // A page whose list is missing adds nothing, but the page counters and load state are
            // still updated.
            if (historyData.getHomework_data() != null) {
                data.getHomework_data().addAll(historyData.getHomework_data());
            }
            if (page > totalPages) {
                view.showLoadState(3, "成功");
            } else {
                view.showLoadState(1, "成功");
            }
        }
    }

    // Load state code 2 = loading more failed
    public void onRequestError(String message, boolean isRefresh) {
        // A refresh error goes to showResult; a load-more error shows load state 2, so the list
        // already shown stays in place.
        if (isRefresh) {
            view.showResult(false, message);
        } else {
            view.showLoadState(2, message);
        }
    }
}
