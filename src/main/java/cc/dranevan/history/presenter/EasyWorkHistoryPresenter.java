/*
 * Fetches a student's easy-work records one page at a time and merges them into one list that the
 * view reads through getData. refresh and loadMore both go through requestRecords, which cancels
 * any request still in flight and then starts a new one for the current page. Each response
 * arrives as an untyped object, is converted to EasyWorkRecordData through a Gson round trip, and
 * is passed to handleRecords. handleRecords advances page and lastPage, updates the held list, and
 * tells the view the result and the load state. page is set only by refresh and by successful
 * responses, so loadMore always continues from the last page that loaded.
 */
package cc.dranevan.history.presenter;

import rx.subjects.PublishSubject;
import rx.Observable;
import android.content.Context;
import android.util.Log;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.ApiResult;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.homework.history.HistoryContract;
import cc.dranevan.modle.easywork.records.EasyWorkRecordData;
import cc.dranevan.tools.file.FileUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * Pages through a student's easy-work records and keeps one merged list for the view.
 */
public class EasyWorkHistoryPresenter implements HistoryContract.HistoryModel {

    public static final int PAGE_SIZE = 10;

    private final String TAG = "jdoe-HistoryPresenter";

    private int pageSize = 1000;
    /**
     * The page number sent on the next request; refresh resets it to 1 and each successful
     * response sets it to the server's page plus one.
     */
    private int page = 1;
    /**
     * The last page reported by the latest response; handleRecords compares page against it to
     * decide whether more pages remain.
     */
    private int lastPage = 1;

    private HistoryContract.HistoryView view;
    private PublishSubject<ActivityState> lifecycle;
    private Context context;
    /**
     * This object is created once and its inner list is changed in place, so the reference
     * returned by getData keeps showing the latest merged list.
     */
    private EasyWorkRecordData records;
    /**
     * Holds the one request in flight, so that the next request can cancel it.
     */
    private ResultSubscriber<Object> subscriber;


    public EasyWorkHistoryPresenter(HistoryContract.HistoryView view, PublishSubject<ActivityState> lifecycle, Context context) {
        this.view = view;
        this.lifecycle = lifecycle;
        this.context = context;
        records = new EasyWorkRecordData();
        // The list is set up here so handleRecords can clear it and add to it without a null
        // check.
        records.setRecords(new ArrayList<>());
    }

    @Override
    public void detach() {

    }

    @Override
    public void refresh(String studentId) {
        // The page is reset before the request so that the refresh fetches the first page.
        page = 1;
        requestRecords(studentId, true);
    }

    @Override
    public void loadMore(String studentId) {
        // Sends the page left by the last successful response; for example, after page 2 has
        // loaded it asks for page 3.
        requestRecords(studentId, false);
    }

    @Override
    public Object getData() {
        return getRecords();
    }

    public EasyWorkRecordData getRecords() {
        return records;
    }

    public void requestRecords(String studentId, final boolean isRefresh) {

        Observable<BaseResponse<Object>> observable = ApiClient.getInstance().getEasyWorkApi().fetchWorkList(studentId, page + "");

        // Cancelling the earlier subscriber keeps a slow earlier response from changing the list
        // after a newer request starts, for example a refresh that overtakes a pending loadMore.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        // Both callbacks capture isRefresh, so each response is handled in the mode of the request
        // that produced it.
        subscriber = new ResultSubscriber<Object>() {
            @Override
            protected void onMessage(String message) {
                onRequestError(message, isRefresh);
            }

            @Override
            protected void onSuccess(Object data) {
                // The payload is typed only as Object, so it is written back to JSON and parsed
                // again into EasyWorkRecordData.
                Gson gson = new GsonBuilder()
                        .create();
                String json = gson.toJson(data);
                EasyWorkRecordData easyWorkRecordData = gson.fromJson(json, EasyWorkRecordData.class);
                handleRecords(easyWorkRecordData, isRefresh);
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

    // Load state codes: 1 = more pages available, 3 = no more pages
    public void handleRecords(EasyWorkRecordData records, boolean isRefresh) {
        page = records.getPage()+ 1;
        lastPage = records.getLastPage();
        if (isRefresh) {
            // A refresh replaces the held list; an empty first page leaves it empty and shows the
            // empty message.
            this.records.getRecords().clear();
            if (records.getRecords() == null || records.getRecords().isEmpty()) {
                view.showResult(true, "暂无作业记录");
            } else {
                this.records.getRecords().addAll(records.getRecords());
                view.showResult(true, "成功");
                // In a non-empty refresh, a single-page result (page 1 of 1) sets page to 2, which
                // is greater than 1, so state 3 is shown at once.
                if (page > lastPage) {
                    view.showLoadState(3, "成功");
                } else {
                    view.showLoadState(1, "成功");
                }
            }
        } else {
            // A later page without a list adds nothing, but the load state is still updated from
            // the new page counters.
            if (records.getRecords() != null) {
                this.records.getRecords().addAll(records.getRecords());
            }
            if (page > lastPage) {
                view.showLoadState(3, "成功");
            } else {
                view.showLoadState(1, "成功");
            }
        }
    }

    // Load state code 2 = loading more failed
    public void onRequestError(String message, boolean isRefresh) {
        // A failed request leaves page unchanged, so the next loadMore asks for the same page
        // again.
        if (isRefresh) {
            view.showResult(false, message);
        } else {
            view.showLoadState(2, message);
        }
    }

    // Reads the records from a bundled JSON file instead of the server
    private void loadLocalRecords(boolean isRefresh) {
        String json = FileUtils.readAssetAsString(context, "EasyWorkRecordModel.json");
        Gson gson = new GsonBuilder()
                .create();
        try {
            // Any exception thrown while parsing is caught without updating the list or the view.
            ApiResult response = gson.fromJson(json, ApiResult.class);
            Log.d(TAG, "httpResponse.message=" + response.getMessage() + "   data=" + response.getData());
            handleRawRecords(response.getData(), isRefresh);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same JSON round trip as onSuccess, so local data reaches the same merge logic as
     * server data.
     */
    private void handleRawRecords(Object data, boolean isRefresh) {
        Gson gson = new GsonBuilder()
                .create();
        EasyWorkRecordData records = gson.fromJson(gson.toJson(data), EasyWorkRecordData.class);
        handleRecords(records, isRefresh);
    }
}
