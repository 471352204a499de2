/*
 * Shows a pull-to-refresh, pageable list of health news from a NewsPresenter, wrapped in a
 * PageLayout with a fixed title and a back button. onCreate creates the presenter and keeps its
 * data object, and initRecyclerView binds an adapter to that object's news list and opens a tapped
 * item's URL as a web page. refreshData and load-more ask the presenter for data, which answers
 * through showResult and showLoadState, both rebinding the adapter from newsData. The click guard
 * and the row icon choice also read newsData, so it must match what the adapter shows.
 */
package cc.dranevan.ui.fragment.physical;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.basephotopicker.imageloader.transform.ImageOptions;
import cc.dranevan.contract.physical.NewsContract;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.NewsData;
import cc.dranevan.presenter.physical.NewsPresenter;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.BaseSwipeRefreshFragment;
import cc.dranevan.ui.page.PageLayout;

import java.util.List;

public class NewsFragment extends BaseSwipeRefreshFragment implements NewsContract.NewsView {
    protected View contentView;
    /**
     * Created with the fragment and handed to the adapter in initRecyclerView, so the adapter's
     * load-more trigger reaches presenter.loadMore.
     */
    protected BaseQuickAdapter.LoadMoreListener loadMoreListener = new BaseQuickAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };
    private PageLayout pageLayout;
    private NewsContract.NewsPresenter<NewsData> presenter;
    private NewsData newsData;
    private NewsAdapter adapter;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be set before the next line reads its data; it is given the
        // activity's lifecycleSubject.
        setPresenter(new NewsPresenter(this, activity.lifecycleSubject));
        // initRecyclerView builds the adapter from this object's list, so getData must not return
        // null here.
        newsData = presenter.getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity, inflater, container);
        // The list view built by the base class becomes the page content, and the PageLayout root
        // is what the fragment shows.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        pageLayout.setContentView(contentView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.enableBackButton(activity);
        pageLayout.setTitleText("健康资讯");
    }

    @Override
    protected void initRecyclerView() {
        adapter = new NewsAdapter(newsData.getNews());
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(loadMoreListener);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps beyond the current list: with 3 news items, position 3 returns
                // early because size 3 is less than 3 + 1.
                if (newsData == null || newsData.getNews() == null || newsData.getNews().size() < position + 1) {
                    return;
                }
                NewsData.NewsEntity news = newsData.getNews().get(position);
                CommActivity.openWebPage(activity, news.getUrl(), "");
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter, view, position);
            }
        });
    }

    @Override
    public void refreshData() {
        // Load-more stays off from here until showResult switches it back on.
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(getLoadingView());
        refreshNews();
    }

    private void refreshNews() {
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        presenter.loadMore();
    }

    @Override
    public void setPresenter(NewsContract.NewsPresenter<NewsData> presenter) {
        this.presenter = presenter;
    }

    /**
     * Both outcomes re-enable load-more and stop the refresh spinner, undoing what refreshData set
     * up.
     */
    @Override
    public void showResult(boolean success, String info) {
        if (success) {
            onNewsLoaded(info);
        } else {
            onNewsError(info);
        }
        adapter.setEnableLoadMore(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoadState(int action, String info) {
        // Action 1 rebinds the list and completes the load-more. Action 2 shows a fixed network
        // toast and marks the load-more failed. Action 3 rebinds the list, stops the spinner and
        // marks the end of the list. Any other code is ignored.
        switch (action) {
            case 1: {
                // Rebinds from the newsData field rather than calling presenter.getData() as
                // onNewsLoaded does.
                adapter.setNewData(newsData.getNews());
                onLoadMoreDone(info);
                break;
            }
            case 2: {
                onNetworkError(info);
                break;
            }
            case 3: {
                adapter.setNewData(newsData.getNews());
                swipeRefreshLayout.setRefreshing(false);
                onLoadEnd(info);
                break;
            }
            default:
                break;
        }
    }

    private void onNewsLoaded(String info) {
        // Replaces the field with the presenter's current object, so the click guard and row icons
        // read the freshly loaded list.
        newsData = presenter.getData();
        if (newsData.getNews() == null || newsData.getNews().isEmpty()) {
            // Only a null or empty result swaps the loading view for the empty-list message.
            adapter.setEmptyView(getErrorView(getString(R.string.lp10_list_empty)));
        }
        adapter.setNewData(newsData.getNews());
    }

    private void onNewsError(String info) {
        activity.showToast(info);
        // A failed request keeps the items already shown, and the error text becomes the empty
        // view only when there are none.
        if (newsData.getNews() == null || newsData.getNews().isEmpty()) {
            adapter.setEmptyView(getErrorView(info));
        }
    }

    private void onLoadMoreDone(String info) {
        adapter.loadMoreComplete();
    }

    private void onNetworkError(String info) {
        activity.showToast("网络异常");
        adapter.loadMoreFailed();
    }

    private void onLoadEnd(String info) {
        adapter.setLoadMoreEnd(false);
    }

    class NewsAdapter extends BaseQuickAdapter<NewsData.NewsEntity, BaseViewHolder> {

        public NewsAdapter(List<NewsData.NewsEntity> datas) {
            super(R.layout.lp10_physical_boday_adapter, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, NewsData.NewsEntity newsEntity) {
            helper.setText(R.id.title, newsEntity.getTitle())
                    .setText(R.id.time, newsEntity.getCreate_time());
            ImageView view = helper.getView(R.id.image_view);
            // Row icons alternate by the entity's index in newsData: indexes 0, 2 and 4 get
            // normal1, while 1 and 3 get normal. indexOf uses equals and returns the first match.
            // An entity not in the list gives -1, and -1 % 2 is -1, so that row gets normal.
            int position = newsData.getNews().indexOf(newsEntity);
            int resId = R.drawable.lp10_icon_physical_new_normal;
            if (position % 2 == 0) {
                resId = R.drawable.lp10_icon_physical_new_normal1;
            }
            // The chosen drawable goes in both resource slots next to the entity's image URL, and
            // ImageOptions carries 8dp converted to pixels with CornerType.ALL.
            ImageLoader.load(view, resId, resId, newsEntity.getImage(), new ImageOptions(activity, DensityUtils.dpToPx(8, activity), 0, ImageOptions.CornerType.ALL));
        }
    }
}
