/*
 * Pages through the news list and merges each page into one list that the view reads through
 * getData. refresh sets the page back to 1 and loadMore keeps it, and both go through requestNews,
 * which cancels any pending request first. handleNews stores the page counters from the response,
 * replaces the list (refresh) or appends to it (loadMore), and then updates the view. A failed
 * request is reported through showResult for a refresh and through load state 2 for a loadMore.
 */
package cc.dranevan.presenter.physical;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.physical.NewsContract;
import cc.dranevan.modle.physical.NewsData;

import java.util.ArrayList;

/**
 * Pages through the news list. Unlike the history presenters, it takes no student id.
 */
public class NewsPresenter implements NewsContract.NewsPresenter {

    /**
     * The page number sent with the next fetchNews call; refresh resets it and handleNews sets it
     * from each response.
     */
    private int page = 1;
    /**
     * The total number of pages from the latest response, compared with page to choose the load
     * state.
     */
    private int totalPages = 1;

    private NewsContract.NewsView view;
    private PublishSubject<ActivityState> lifecycle;
    /**
     * Created once, so the reference returned by getData keeps showing the list as it is cleared
     * and refilled.
     */
    private NewsData data;
    private ResultSubscriber<NewsData> subscriber;


    public NewsPresenter(NewsContract.NewsView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        data = new NewsData();
        // The empty list lets handleNews clear and add to it from the first response on.
        data.setNews(new ArrayList<>());
    }

    @Override
    public void detach() {

    }

    @Override
    public void refresh() {
        // The page is reset before the request so that the refresh asks for the first page.
        page = 1;
        requestNews(true);
    }

    @Override
    public void loadMore() {
        // Sends the page value left by the latest response, without changing it first.
        requestNews(false);
    }

    public void requestNews(final boolean isRefresh) {

        Observable<BaseResponse<NewsData>> observable = ApiClient.getInstance().getPhysicalApi().fetchNews(page + "");

        // Cancelling the earlier request stops its response from changing the list after a newer
        // request has started.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }

        subscriber = new ResultSubscriber<NewsData>() {
            @Override
            protected void onMessage(String message) {
                onRequestError(message, isRefresh);
            }

            @Override
            protected void onSuccess(NewsData data) {
                handleNews(data, isRefresh);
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
        return getNews();
    }

    public NewsData getNews() {
        return data;
    }

    // Load state codes: 1 = more pages available, 3 = no more pages
    public void handleNews(NewsData news, boolean isRefresh) {
        page = news.getPage();
        totalPages = news.getTotal_pages();
        if (isRefresh){
            data.getNews().clear();
            data.getNews().addAll(news.getNews());
            if (page > totalPages){
                view.showLoadState(3, "成功");
            } else {
                view.showResult(true, "成功");
            }
        } else {
            // A loadMore response is added after the existing items, so the list grows by one page
            // each time.
            data.getNews().addAll(news.getNews());
            if (page > totalPages){
                view.showLoadState(3, "成功");
            } else {
                view.showLoadState(1, "成功");
            }
        }
    }

    // Load state code 2 = loading more failed
    public void onRequestError(String message, boolean isRefresh) {
        // A failure changes neither page nor the list, so the items already shown stay and the
        // next call asks for the same page.
        if (isRefresh) {
            view.showResult(false, message);
        } else {
            view.showLoadState(2, message);
        }
    }
}
