/*
 * Shows a student's past homework as a paged, pull-to-refresh list with a summary header above it.
 * onCreate creates a HistoryAllPresenter as the model, passing it this view, and keeps the model's
 * data object. loadData builds the adapter, header, row click handling and load-more hook.
 * refreshData and load-more only ask the model to fetch. The model answers through showResult and
 * showLoadState, which re-read model.getData() and push its homework list to the adapter and its
 * work info to the header.
 */
package cc.dranevan.ui.fragment.homework.history;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.contract.homework.history.HistoryContract;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.history.presenter.HistoryAllPresenter;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.history.HistoryAllData;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;

import java.util.List;

/**
 * 查看历史作业
 */

public class HistoryHomeworkFragment extends BaseRefreshListFragment implements HistoryContract.HistoryView {
    /**
     * Read from the "STUDENTID" argument in onCreate, so it stays null when no arguments were set;
     * it is sent with every refresh and load-more request and copied into the info handed on by
     * row clicks.
     */
    private String studentId;
    private HistoryContract.HistoryModel<HistoryAllData> model;
    /**
     * Set from the model in onCreate and replaced in onDataLoaded; the click handler and
     * showLoadState read their rows from this object, so it must be the one the model last filled.
     */
    private HistoryAllData historyData;
    private HistoryAdapter adapter;
    //加载更多
    protected BaseQuickAdapter.LoadMoreListener loadMoreListener = new BaseQuickAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Goes to the fragment's private onLoadMore, which asks the model for the next page
            // with the same studentId; this listener is attached to the adapter at the end of
            // loadData.
            HistoryHomeworkFragment.this.onLoadMore();
        }
    };

    //查看历史作业
    public static HistoryHomeworkFragment newInstance(String studentId) {
        HistoryHomeworkFragment fragment = new HistoryHomeworkFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate, or studentId stays null.
        args.putString("STUDENTID", studentId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setModel runs before the next line because model.getData() needs the model to exist.
        // historyData must be set here because loadData builds the adapter from its list.
        setModel(new HistoryAllPresenter(this, activity.lifecycleSubject));
        this.historyData = model.getData();
        Bundle args = getArguments();
        if (args != null) {
            studentId = args.getString("STUDENTID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    protected void loadData() {
        // The adapter starts with the list the model held at onCreate; later loads replace the
        // rows through setNewData. The header is added before the adapter is attached to the list.
        adapter = new HistoryAdapter(historyData.getHomework_data());
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Guards against a position past the end of the list. With 3 entries, position 3
                // fails (3 >= 4 is false) and nothing opens.
                if (historyData != null && historyData.getHomework_data() != null && historyData.getHomework_data().size() >= i + 1) {
                    HistoryAllData.HomeworkDataEntity entity = historyData.getHomework_data().get(i);
                    ChildrenInfoData info = new ChildrenInfoData();
                    info.setStudent_id(studentId);
                    info.setWorkDate(entity.getHomework_date());
                    info.setWorkNum(entity.getRequired_items());
                    info.setHistory(true);
                    // Only status "2" (opens the homework list in history mode) and "3" (opens the
                    // submit detail) lead anywhere; any other status ignores the tap. Both screens
                    // get the student id, date, required item count and the history flag.
                    if (TextUtils.equals("2", entity.getWork_status())) {
                        HomeworkListActivity.startHistory(activity, info);
                    } else if (TextUtils.equals("3", entity.getWork_status())) {
                        CommActivity.openHomeworkSubmitDetail(activity, info);
                    }
                }
            }

            // The long-click and child-click callbacks only pass through to the base listener.
            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                super.onItemLongClick(baseQuickAdapter, view, i);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                super.onItemChildClick(baseQuickAdapter, view, i);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                super.onItemChildLongClick(baseQuickAdapter, view, i);
            }
        });
        adapter.setLoadMoreListener(loadMoreListener);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void refreshData() {
        // Load-more is switched off while the refresh runs and switched back on in showResult,
        // whatever the outcome. The loading view is set as the adapter's empty view while the
        // request is pending.
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(getLoadingView());
        requestData(studentId);
    }

    /**
     * 请求数据
     */
    private void requestData(String studentId) {
        model.refresh(studentId);
    }

    /**
     * 加载更多
     */
    private void onLoadMore() {
        model.loadMore(studentId);
    }


    @Override

    public void setModel(HistoryContract.HistoryModel model) {
        this.model = model;
    }

    //加载结果
    @Override
    public void showResult(boolean isSuccess, String message) {
        if (isSuccess) {
            //加载数据成功
            onDataLoaded(message);
        } else {
            //加载数据失败
            onDataFailed(message);
        }
        // Runs after both success and failure, so a failed refresh still leaves paging usable.
        adapter.setEnableLoadMore(true);
    }

    /**
     * 加载状态
     */
    @Override
    public void showLoadState(int status, String message) {
        // Status 1 (more pages follow) completes this load, 2 marks the page as failed, and 3 (no
        // more pages) ends paging. 1 and 3 also push the model's current list to the adapter.
        switch (status) {
            // A status other than 1, 2 or 3 matches no case and changes nothing.
            case 1:
                adapter.setNewData(historyData.getHomework_data());
                onLoadCompleted(message);
                break;
            case 2:
                onNetworkError(message);
                break;
            case 3:
                adapter.setNewData(historyData.getHomework_data());
                onNoMoreData(message);
                break;
        }
    }

    /**
     * 加载数据成功
     *
     */
    private void onDataLoaded(String message) {
        // Re-reads the model's data before touching the adapter. The empty view is swapped only
        // for an empty or null list, but setNewData is still called with that list. The header is
        // filled only when work info is present.
        historyData = model.getData();
        if (historyData.getHomework_data() == null || historyData.getHomework_data().isEmpty()) {
            adapter.setEmptyView(getEmptyView(message));
        }
        adapter.setNewData(historyData.getHomework_data());
        if (historyData.getWork_info() != null) {
            bindSummary(historyData.getWork_info());
        }
    }

    /**
     * 加载数据失败
     */
    private void onDataFailed(String message) {
        activity.showToast(message);
        // After a failed refresh, rows already shown stay and only the toast appears; the error
        // view is used just when there is nothing to show.
        if (historyData.getHomework_data() == null || historyData.getHomework_data().isEmpty()) {
            adapter.setEmptyView(getErrorView(message));
        }
    }

    /**
     * 没有更多数据
     */
    private void onNoMoreData(String message) {
        adapter.setLoadMoreEnd(false);
    }

    /**
     * 网络异常
     */
    private void onNetworkError(String message) {
        // Shows a fixed network text and ignores the message passed in; loadMoreFailed marks the
        // failed page on the adapter.
        activity.showToast("网络异常");
        adapter.loadMoreFailed();
    }

    /**
     * 加载完成
     */
    private void onLoadCompleted(String message) {
        // Unlike onNoMoreData, this keeps loading on for the next page.
        adapter.loadMoreComplete();
    }

    /**
     * Renders one row per homework entry: the date converted from dashed year-month-day to the
     * Chinese month-day pattern plus "作业", the required item count plus "个作业", and the entry
     * image.
     */
    class HistoryAdapter extends BaseQuickAdapter<HistoryAllData.HomeworkDataEntity, BaseViewHolder> {

        public HistoryAdapter(List<HistoryAllData.HomeworkDataEntity> data) {
            super(R.layout.lp10_homework_history_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HistoryAllData.HomeworkDataEntity data) {
            // With required_items "5" the count line reads "5个作业".
            helper.setText(R.id.lp10_homework_history_name, DateUtils.convertDate(data.getHomework_date(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_MD_CHINESE) + "作业")
                    .setText(R.id.lp10_homework_history_num, data.getRequired_items() + "个作业");
            ImageView imageView = (ImageView) helper.getView(R.id.lp10_homework_history_image);
            // The same error drawable is passed for both drawable arguments, so an entry with a
            // missing or failed image shows the error icon.
            ImageLoader.load(imageView, R.drawable.lp10_icon_sport_error, R.drawable.lp10_icon_sport_error, data.getWork_image());
        }
    }


    //头部视图控件
    private TextView bestScoreText;
    /**
     * These header views are looked up in createHeaderView and filled in bindSummary. bindSummary
     * is reached only from onDataLoaded, after loadData has built the header.
     */
    private TextView avgScoreText;
    private TextView lowestScoreText;
    private TextView submitCountText;
    private TextView unsubmitCountText;
    private TextView completeCountText;
    private TextView uncompleteCountText;
    private TextView spareText;
    protected View headerView;
    private TextView calendarText;
    private TextView calorieText;
    private TextView takeTimeText;
    private TextView daysText;

    /**
     * 创建HeaderView
     */
    protected View createHeaderView() {
        // The header is inflated without a parent, so its width (match parent) and height (wrap
        // content) are set explicitly on the next line. The chart view is hidden.
        View header = activity.getLayoutInflater().inflate(R.layout.lp10_homework_history_hearder, null);
        header.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        header.findViewById(R.id.chartview).setVisibility(View.GONE);
        bestScoreText = header.findViewById(R.id.history_score1_text);
        avgScoreText = header.findViewById(R.id.history_score2_text);
        lowestScoreText = header.findViewById(R.id.history_score3_text);
        submitCountText = header.findViewById(R.id.history_info_text1);
        unsubmitCountText = header.findViewById(R.id.history_info_text2);
        completeCountText = header.findViewById(R.id.history_info_text3);
        uncompleteCountText = header.findViewById(R.id.history_info_text4);
        calendarText = header.findViewById(R.id.history_calendar);
        calorieText = header.findViewById(R.id.lp10_homework_history_count_energy);
        takeTimeText = header.findViewById(R.id.lp10_homework_history_count_time);
        daysText = header.findViewById(R.id.lp10_homework_history_count_day);
        calendarText = header.findViewById(R.id.history_calendar);
        // The period label is fixed to the all-time text; nothing else in this class changes it.
        calendarText.setText("全部时间段");
        return header;
    }

    //设置header数据
    private void bindSummary(HistoryAllData.WorkInfoEntity workInfo) {
        if (workInfo != null) {
            // The three scores go through trimTrailingZeros before display; the four counts are
            // set as returned.
            bestScoreText.setText(NumberUtils.trimTrailingZeros(workInfo.getBase_score()));
            avgScoreText.setText(NumberUtils.trimTrailingZeros(workInfo.getAvg_score()));
            lowestScoreText.setText(NumberUtils.trimTrailingZeros(workInfo.getLowest_score()));
            submitCountText.setText(workInfo.getSubmit_count());
            unsubmitCountText.setText(workInfo.getUnsubmit_count());
            completeCountText.setText(workInfo.getComplete_count());
            uncompleteCountText.setText(workInfo.getUncomplete_count());
            // Calorie, time and day totals each get a unit suffix drawn smaller than the number.
            setUnitText(workInfo.getCalorie(), "千卡", calorieText);
            setUnitText(workInfo.getTake_time(), "分钟", takeTimeText);
            setUnitText(workInfo.getDays(), "天", daysText);
        }
    }

    /**
     * 数值用大字号, 单位用小字号
     */
    private void setUnitText(String value, String unit, TextView textView) {
        // Example: value "120" with unit "千卡" gives "120千卡", length 5, so firstIndex is 5 - 2 = 3.
        // Characters 0 to 3 get 20sp and 3 to 5 get 10sp.
        String content = value + unit;
        SpannableString sp = new SpannableString(content);
        int firstIndex = sp.length() - unit.length();
        // spToPx turns the sp size into pixels for this activity, because the one-argument
        // AbsoluteSizeSpan constructor takes pixels.
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(DensityUtils.spToPx(20.0F, getActivity()));
        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan(DensityUtils.spToPx(10.0F, getActivity()));
        // INCLUSIVE_EXCLUSIVE makes each span grow with text inserted at its start but not at its
        // end.
        sp.setSpan(span1, 0, firstIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(span2, firstIndex, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }
}
