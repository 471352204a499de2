/*
 * Drives a paged child list for a PagedView. refresh() and loadMore() both call loadPage, which
 * hands one request to RequestManager and routes the outcome to handleResult or handleError with
 * the refresh flag it was given. The children list is the shared state: a successful refresh
 * replaces its contents and resets pageIndex to 1, while a successful load-more appends only while
 * the list holds fewer than PAGE_LIMIT entries. Every outcome is reported to the view through
 * onRefreshResult or onLoadMoreResult.
 */
package cc.dranevan.ui.childlist;

import rx.Observable;
import android.util.Log;

import rx.subjects.PublishSubject;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.childlist.PagedPresenter;
import cc.dranevan.contract.childlist.PagedView;
import cc.dranevan.modle.child.Childs;
import cc.dranevan.modle.children.SchoolData;

import java.util.ArrayList;
import java.util.List;

public class ChildListPresenter implements PagedPresenter {

    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOAD_MORE = 2;
    public static final int TYPE_NO_MORE = 3;
    /**
     * 最大的个数
     */
    private int MAX_CACHE = 1000;
    /**
     * 达到该数量后不再加载更多
     */
    private static final int PAGE_LIMIT = 28;
    public static final int PAGE_SIZE_CODE = 10;
    /**
     * 本地内存中的数据
     */
    private List<Childs.ChildsEntity> children;
    /**
     * 真正加载页面的视图
     */
    private final PagedView view;

    private int pageIndex = 1;
    private PublishSubject<ActivityState> lifecycle;

    public ChildListPresenter(PagedView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
        children = new ArrayList<>();
    }

    @Override
    public List<Childs.ChildsEntity> getChildren() {
        // Returns the live list, so the view sees each later change made by handleResult.
        return children;
    }

    @Override
    public void start() {
    }

    @Override
    public void refresh() {//刷新
        loadPage(1, true);//刷新数据
    }

    @Override
    public void loadMore() {//加载更多
        // Advanced before the request; only a successful refresh sets it back to 1.
        pageIndex++;
        Log.d("BaseRecyclePresenter", "index:" + pageIndex);
        loadPage(pageIndex, false);
    }

    public void loadPage(final int page, final boolean refresh) {
        Observable<BaseResponse<SchoolData>> mObservable = ApiClient.getInstance().getChildrenApi().searchSchools("我是中文");

        RequestManager.getInstance().request(mObservable, new ResultSubscriber<Childs>() {
            @Override
            protected void onMessage(String message) {
                handleError(message, refresh);
            }

            @Override
            protected void onSuccess(Childs data) {
                handleResult(data, refresh);

            }
        }, "cacheKey", ActivityState.DESTROY, lifecycle, false, false);
    }

    public void handleResult(Childs data, boolean refresh) {
        if (refresh) {
            children.clear();
            children.addAll(data.getChilds());
            view.onRefreshResult(true, "成功");
            pageIndex = 1;
        } else {
            // The limit is checked against the size before appending, so the list can pass it: 20
            // entries plus a page of 10 gives 30, and the next load-more reports TYPE_NO_MORE
            // without adding.
            if (children.size() >= PAGE_LIMIT) {//没有更多数据了
                view.onLoadMoreResult(TYPE_NO_MORE,"成功");

            } else {
                children.addAll(data.getChilds());
                view.onLoadMoreResult(TYPE_REFRESH,"成功");
            }
        }
    }

    /**
     * Neither failure path changes children or pageIndex; the list keeps what earlier successes
     * loaded.
     */
    public void handleError(String message, boolean refresh) {
        if (refresh) {
            view.onRefreshResult(false, message);//这里只需要关注真正显示的数据  因此只是显示一个提示信息
        } else {
            view.onLoadMoreResult(TYPE_LOAD_MORE, message);
        }
    }
}
