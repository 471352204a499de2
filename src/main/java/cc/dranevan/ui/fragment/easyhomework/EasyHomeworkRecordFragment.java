/*
 * Shows one student's homework records as a paged list. The fragment acts as the HistoryView for
 * an EasyWorkHistoryPresenter, which owns the record data. The student id travels in the fragment
 * arguments and is read in onCreate. refreshData and loadMoreData only ask the presenter for work.
 * The showResult and showLoadState callbacks then re-read presenter.getData() and push its records
 * into the RecordAdapter. Load-more is switched off for the length of a refresh and on again once
 * showResult has handled the outcome.
 */
package cc.dranevan.ui.fragment.easyhomework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.contract.homework.history.HistoryContract.HistoryModel;
import cc.dranevan.contract.homework.history.HistoryContract.HistoryView;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.easywork.records.EasyWorkRecordData;
import cc.dranevan.modle.easywork.records.EasyWorkRecordEntity;
import cc.dranevan.history.presenter.EasyWorkHistoryPresenter;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;

import java.util.List;

/**
 * 作业记录
 */
public class EasyHomeworkRecordFragment extends BaseRefreshListFragment implements HistoryView {
    private static final String TAG = "zph-EasyHomeworkRecord";
    /**
     * 数据 实体对象
     */
    private EasyWorkRecordData recordData;
    /**
     * 适配器
     */
    private RecordAdapter adapter;
    /**
     * 加载更多监听
     */
    protected BaseQuickAdapter.LoadMoreListener loadMoreListener = new BaseQuickAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreData();
        }
    };
    protected View listView;

    /**
     * The single owner of the record list. Every callback re-reads getData() from it instead of
     * trusting the copy held in recordData.
     */
    private HistoryModel<EasyWorkRecordData> presenter;
    private PageLayout titleBar;
    private String studentId;

    /**
     * The id is kept in the arguments Bundle under "STUDENTID", so it is still there if Android
     * recreates the fragment. onCreate reads it back.
     */
    public static EasyHomeworkRecordFragment newInstance(String studentId) {
        EasyHomeworkRecordFragment recordFragment = new EasyHomeworkRecordFragment();
        Bundle args = new Bundle();
        args.putString("STUDENTID", studentId);
        recordFragment.setArguments(args);
        return recordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the getData() call on the next line, or presenter would still be
        // null. The presenter gets this fragment as its view and the activity's lifecycleSubject.
        setModel(new EasyWorkHistoryPresenter(this, activity.lifecycleSubject, getContext()));
        recordData = presenter.getData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments studentId stays null, and that null is passed to every refresh and
            // loadMore call.
            studentId = arguments.getString("STUDENTID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view built by the base class is placed inside a PageLayout that adds a title
        // bar. The PageLayout root, not the list, is returned as the fragment view.
        titleBar = PageLayout.create(activity, inflater, container);
        listView = super.onCreateView(inflater, container, savedInstanceState);
        titleBar.setContentView(listView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so titleBar is already built here.
        titleBar.setTitleText("作业记录");
        titleBar.enableBackButton(activity);
    }

    @Override
    protected void loadData() {
        // The first adapter shows whatever records the presenter held when onCreate ran. Later
        // callbacks replace that list through setNewData.
        adapter = new RecordAdapter(recordData.getRecords());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void refreshData() {
        // Load-more stays off while a refresh runs. showResult turns it back on whether the
        // refresh succeeded or not.
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(getLoadingView());
        // The loading view stays as the adapter's empty view until showSuccess or showError
        // installs another one.
        presenter.refresh(studentId);
    }

    private void loadMoreData() {
        presenter.loadMore(studentId);
    }

    @Override
    public void showResult(boolean succeeded, String msg) {
        if (succeeded) {
            showSuccess(msg);
        } else {
            showError(msg);
        }
        adapter.setEnableLoadMore(true);
    }

    @Override
    public void showLoadState(int state, String msg) {
        // State codes as handled here: 1 finishes a load-more page, 2 marks it failed with a
        // toast, 3 shows the data and marks that no more pages exist. Any other value changes
        // nothing but recordData.
        recordData = presenter.getData();
        switch (state) {
            case 1:
                adapter.setNewData(recordData.getRecords());
                onLoadCompleted(msg);
                break;
            case 2:
                showNetworkError(msg);
                break;
            case 3:
                adapter.setNewData(recordData.getRecords());
                onNoMoreData(msg);
                break;
        }
    }

    private void showSuccess(String msg) {
        recordData = presenter.getData();
        // An empty first page gets the empty view carrying msg. The records are still set, so the
        // adapter falls back to showing that view.
        if (recordData == null || recordData.getRecords().isEmpty()) {
            adapter.setEmptyView(getEmptyView(msg));
        }
        adapter.setNewData(recordData.getRecords());
    }

    private void showError(String msg) {
        activity.showToast(msg);
        if (recordData.getRecords() == null || recordData.getRecords().isEmpty()) {
            adapter.setEmptyView(getErrorView(msg));
        }
        adapter.setEmptyView(getErrorView(msg));
    }

    private void onLoadCompleted(String msg) {
        adapter.loadMoreComplete();
    }

    private void showNetworkError(String msg) {
        activity.showToast("网络异常");
        adapter.loadMoreFailed();
    }

    private void onNoMoreData(String msg) {
        // 没有更多了
        adapter.setLoadMoreEnd(false);
    }

    @Override
    public void setModel(HistoryModel presenter) {
        this.presenter = presenter;
    }

    /**
     * Binds one record per row. State 1 is shown as "已完成"; any other value, including unknown
     * ones, is shown as "未完成".
     */
    class RecordAdapter extends BaseQuickAdapter<EasyWorkRecordEntity, BaseViewHolder> {

        public RecordAdapter(List<EasyWorkRecordEntity> list) {
            super(R.layout.lp11_main_homework_record_adapter, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, EasyWorkRecordEntity item) {
            helper.setText(R.id.lp11_work_record_name_tv, item.getName()).setText(R.id.lp11_work_record_detail_tv, item.getDate());
            if (item.getState() == 1) {
                helper.setText(R.id.lp11_work_record_state_tv, "已完成");
            } else {
                helper.setText(R.id.lp11_work_record_state_tv, "未完成");
            }
        }
    }

    private View createFooterView() {
        View view = activity.getLayoutInflater().inflate(R.layout.lp11_main_homework_empty_footer, null);
        // The footer fills the width and is 10dp tall after DensityUtils converts that to pixels
        // for this activity. It adds a gap below the last row.
        view.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(10.0F, activity)));
        return view;
    }
}
