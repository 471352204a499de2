/*
 * Shows one student's homework history by week or by month as a score line chart, with a summary
 * header and a list of homework rows for the selected period. `refreshData` asks the presenter for
 * data, and the presenter reports back through `showResult`. `buildChart` then turns each period
 * into a chart point, keyed by its cycle name. It also selects the last period that has homework,
 * and `selectChartItem` fills the header via `bindSummary` and swaps the adapter rows. The header
 * views must exist before `buildChart` or `bindSummary` run, and `loadData` creates them when it
 * builds the adapter.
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

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.contract.homework.history.HomeworkHistoryContract.HistoryContractPresenter;
import cc.dranevan.contract.homework.history.HomeworkHistoryContract.HistoryContractView;
import cc.dranevan.history.presenter.HistoryWeekMountPresenter;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.history.HistoryData;
import cc.dranevan.modle.homework.history.HistoryData.HistoryDataItem;
import cc.dranevan.modle.homework.history.HistoryWeekMountData;
import cc.dranevan.modle.homework.history.HistoryWeekMountData.HomeworkDataEntity;
import cc.dranevan.modle.homework.history.HistoryWeekMountData.HomeworkDataEntity.HomeworkItemsEntity;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.widget.linechart.ChartView;
import cc.dranevan.widget.linechart.model.ChartDataItem;
import cc.dranevan.widget.linechart.model.ChartScaleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkHistoryChartFragment extends BaseRefreshListFragment implements HistoryContractView {
    /**
     * Passed to `newInstance` as `type` and sent to the presenter as the date type string ("2" or
     * "3").
     */
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 3;
    protected View contentView;
    private HistoryAdapter adapter;
    /**
     * Rows currently shown by the adapter. The item click listener reads this same list, so
     * `selectChartItem` reassigns it together with the adapter data.
     */
    private ArrayList<HistoryDataItem> dataItems = new ArrayList<>();
    private int type;//2表示周  3是月
    private HistoryContractPresenter<HistoryWeekMountData> presenter;
    private HistoryWeekMountData weekMountData;
    private String studentId;
    /**
     * Cycle names in response order. Chart position p (1-based) maps to `cycleNames.get(p - 1)`,
     * which then keys into `chartItemMap`.
     */
    private List<String> cycleNames = new ArrayList<>();
    private List<ChartScaleItem> axisItems = new ArrayList<>();
    /**
     * Keyed by cycle name, so when two periods share a name the later one replaces the earlier,
     * and both chart positions resolve to it.
     */
    private Map<String, ChartDataItem> chartItemMap = new HashMap<>();
    private ChartView chartView;
    private TextView avgScoreText;
    private TextView bestScoreText;
    private TextView lowestScoreText;
    private TextView calendarText;
    private TextView submitCountText;
    private TextView unsubmitCountText;
    private TextView completeCountText;
    private TextView uncompleteCountText;
    private TextView calorieText;
    private TextView takeTimeText;
    private TextView homeworkDaysText;
    private TextView headerTextUnused;

    //传递数据
    public static HomeworkHistoryChartFragment newInstance(String studentId, int type) {
        // The argument keys "ISTYPE" and "STUDENTID" must match the keys read back in `onCreate`.
        HomeworkHistoryChartFragment fragment = new HomeworkHistoryChartFragment();
        Bundle args = new Bundle();
        args.putInt("ISTYPE", type);
        args.putString("STUDENTID", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, so the view is bound before any request. `weekMountData`
        // is read at once so that `showError` has an object to inspect even before the first
        // successful response.
        setPresenter(new HistoryWeekMountPresenter(this, activity.lifecycleSubject));
        weekMountData = presenter.getData();

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("ISTYPE");
            studentId = bundle.getString("STUDENTID");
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
        // The adapter shares `dataItems` by reference. Creating the header here also fills the
        // view fields that `bindSummary` and `buildChart` write to.
        adapter = new HistoryAdapter(dataItems);
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only bounds-checks `position` against the current rows. A status of "2" opens
                // the day's detail, "3" opens the submission detail, and any other status does
                // nothing.
                if (dataItems != null && dataItems.size() >= position + 1) {
                    HistoryDataItem dataItem = dataItems.get(position);
                    ChildrenInfoData infoData = new ChildrenInfoData();
                    infoData.setStudent_id(studentId);
                    infoData.setWorkDate(dataItem.getData());
                    infoData.setWorkNum(dataItem.getNum());
                    infoData.setHistory(true);
                    if (TextUtils.equals("2", dataItem.getIs_submit())) {
                        HomeworkListActivity.startTodayDetail(activity,infoData);
                    } else if (TextUtils.equals("3", dataItem.getIs_submit())) {
                        CommActivity.openHomeworkSubmitDetail(activity, infoData);
                    }
                }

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
        // Shows the loading view until `showResult` replaces it with an empty, error or filled
        // state.
        adapter.setEmptyView(getLoadingView());
        requestHistory(studentId, "" + type);
    }

    private void requestHistory(String studentId, String dateType) {
        presenter.requestWeekMount(studentId, dateType);
    }

    @Override
    public void setPresenter(HistoryContractPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(boolean isSuccess, String message) {
        if (isSuccess) {
            showHistoryData(message);
        } else {
            showError(message);
        }
    }

    private void showHistoryData(String message) {
        weekMountData = presenter.getData();

        // An empty or missing period list shows the "no homework record" empty view. Either way
        // the chart is rebuilt, so a stale chart is cleared.
        if (weekMountData.getHomework_data() == null || weekMountData.getHomework_data().isEmpty()) {
            adapter.setEmptyView(getEmptyView("暂无作业记录"));
        } else {
            adapter.setEnableLoadMore(true);
        }
        buildChart(weekMountData);
    }

    private void showError(String error) {
        // The error message is both toasted and used as the list's error view.
        activity.showToast(error);
        if (weekMountData.getHomework_data() == null || weekMountData.getHomework_data().isEmpty()) {
            adapter.setEmptyView(getErrorView(error));
        }
        adapter.setEmptyView(getErrorView(error));
    }

    protected View createHeaderView() {
        // Inflated with a null parent, so the layout params are set explicitly here.
        View view = activity.getLayoutInflater().inflate(R.layout.lp10_homework_history_hearder, null);
        view.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /** chartview */
        chartView = (ChartView) view.findViewById(R.id.chartview);

        calendarText = (TextView) view.findViewById(R.id.history_calendar);
        bestScoreText = (TextView) view.findViewById(R.id.history_score1_text);
        avgScoreText = (TextView) view.findViewById(R.id.history_score2_text);
        lowestScoreText = (TextView) view.findViewById(R.id.history_score3_text);
        submitCountText = (TextView) view.findViewById(R.id.history_info_text1);
        unsubmitCountText = (TextView) view.findViewById(R.id.history_info_text2);
        completeCountText = (TextView) view.findViewById(R.id.history_info_text3);
        uncompleteCountText = (TextView) view.findViewById(R.id.history_info_text4);
        calendarText = (TextView) view.findViewById(R.id.history_calendar);
        calorieText = (TextView) view.findViewById(R.id.lp10_homework_history_count_energy);
        takeTimeText = (TextView) view.findViewById(R.id.lp10_homework_history_count_time);
        homeworkDaysText = (TextView) view.findViewById(R.id.lp10_homework_history_count_day);

        return view;
    }

    /**
     * A null summary leaves the header as it was. The scores go through `trimTrailingZeros`, while
     * the counts are shown as received.
     */
    private void bindSummary(HistoryData summary) {
        if (summary != null) {
            calendarText.setText(summary.getHomework_date());
            bestScoreText.setText(NumberUtils.trimTrailingZeros(summary.getBase_score()));
            avgScoreText.setText(NumberUtils.trimTrailingZeros(summary.getAvg_score()));
            lowestScoreText.setText(NumberUtils.trimTrailingZeros(summary.getLowest_score()));
            submitCountText.setText(summary.getSubmit_count());
            unsubmitCountText.setText(summary.getUnsubmit_count());
            completeCountText.setText(summary.getComplete_count());
            uncompleteCountText.setText(summary.getUncomplete_count());

            // Each value is drawn large with a small unit suffix: kilocalories, minutes and days.
            setTwoSizeText(summary.getCalorie(), "千卡", calorieText);
            setTwoSizeText(summary.getTake_time(), "分钟", takeTimeText);
            setTwoSizeText(summary.getHomework_days(), "天", homeworkDaysText);
        }
    }


    class HistoryAdapter extends BaseQuickAdapter<HistoryDataItem, BaseViewHolder> {

        public HistoryAdapter(List<HistoryDataItem> data) {
            super(R.layout.lp10_homework_history_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final HistoryDataItem item) {

            // The row title is the homework date, converted from the dash pattern to the month-day
            // pattern, followed by "作业" (homework). The second text is the required item count
            // followed by "个作业".
            helper.setText(R.id.lp10_homework_history_name, DateUtils.convertDate(item.getData(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_MD_CHINESE) + "作业")

                    .setText(R.id.lp10_homework_history_num, item.getNum() + "个作业");
                    // The same error icon drawable is passed twice to the loader, along with the
                    // image URL from the row.
                    ImageLoader.load((ImageView) helper.getView(R.id.lp10_homework_history_image), R.drawable.lp10_icon_sport_error, R.drawable.lp10_icon_sport_error, item.getImage_view());
        }
    }

    private void buildChart(HistoryWeekMountData data) {
        // All three collections are cleared first, so a repeated result replaces the chart instead
        // of adding to it.
        cycleNames.clear();
        axisItems.clear();
        chartItemMap.clear();
        // Fixed y-axis marks at 0, 60 (pass), 80 (good), 90 (excellent) and 100.
        ChartScaleItem zeroAxis = new ChartScaleItem(0, "0", false);
        ChartScaleItem passAxis = new ChartScaleItem(60, "及格", true);

        ChartScaleItem goodAxis = new ChartScaleItem(80, "良好", true);
        ChartScaleItem excellentAxis = new ChartScaleItem(90, "优秀", true);
        ChartScaleItem fullScoreAxis = new ChartScaleItem(100, "100", false);
        axisItems.add(zeroAxis);
        axisItems.add(passAxis);
        axisItems.add(goodAxis);
        axisItems.add(excellentAxis);
        axisItems.add(fullScoreAxis);

        List<HomeworkDataEntity> home_data = data.getHomework_data();
        int lastIndex = -1;
        for (int i = 0; home_data != null && i < home_data.size(); i++) {
            HomeworkDataEntity homeItem = home_data.get(i);
            ChartDataItem chartDataItem = null;
            String cycleName = homeItem.getCycle_name();
            cycleNames.add(cycleName);
            // A missing or unparsable average becomes 0.
            float avg_score = NumberUtils.parseFloatOrDefault(homeItem.getAvg_score(), 0);
            String weekName = DateUtils.convertDate(homeItem.getBegin_date(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_MD_CHINESE) + "-"
                    + DateUtils.convertDate(homeItem.getEnd_date(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_MD_CHINESE);
            // A period with no homework items is plotted at -1 and carries no `HistoryData`, so
            // selecting it later shows the no-data view.
            if (homeItem.getHomework_items() == null || homeItem.getHomework_items().isEmpty()) {
                chartDataItem = new ChartDataItem(-1f,weekName);
            } else {
                chartDataItem = new ChartDataItem(avg_score,weekName);
                // Builds the header summary for this period. Its date line is the cycle name plus
                // the begin and end dates in slash form, joined by "-".
                HistoryData historyData = new HistoryData();
                historyData.setHomework_date(homeItem.getCycle_name() + " " + DateUtils.convertDate(homeItem.getBegin_date(),
                        DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_YMD_SLASH) + "-" + DateUtils.convertDate(homeItem.getEnd_date(),
                        DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_YMD_SLASH));

                historyData.setAvg_score(homeItem.getAvg_score());
                historyData.setBase_score(homeItem.getBase_score());
                historyData.setLowest_score(homeItem.getLowest_score());
                historyData.setSubmit_count(homeItem.getSubmit_count());
                historyData.setUnsubmit_count(homeItem.getUnsubmit_count());
                historyData.setComplete_count(homeItem.getComplete_count());
                historyData.setUncomplete_count(homeItem.getUncomplete_count());
                historyData.setHomework_days(homeItem.getHomework_days());
                historyData.setTake_time(homeItem.getTake_time());
                historyData.setComplete_count(homeItem.getComplete_count());
                historyData.setCalorie(homeItem.getTake_calorie());

                // Turns each homework item into a list row: its date, its required item count, its
                // status (which the click handler tests for "2" or "3") and its image.
                ArrayList<HistoryDataItem> historyDataItems = new ArrayList<>();
                for (int i1 = 0; i1 < homeItem.getHomework_items().size(); i1++) {
                    HomeworkItemsEntity itemsEntity = homeItem.getHomework_items().get(i1);
                    HistoryDataItem dataItem = new HistoryDataItem();

                    dataItem.setData(itemsEntity.getHomework_date());
                    dataItem.setNum(itemsEntity.getRequired_items());
                    dataItem.setIs_submit(itemsEntity.getWork_status());
                    dataItem.setImage_view(itemsEntity.getWork_image());
                    historyDataItems.add(dataItem);
                    historyData.setHistoryDataItems(historyDataItems);
                }
                chartDataItem.setData(historyData);
                // Remembers the last period that has items. For example, with periods [full,
                // empty, full, empty] it ends at 2.
                lastIndex = i;
            }
            chartItemMap.put(cycleName, chartDataItem);
        }

        chartView.setData(chartItemMap, cycleNames, axisItems);
        if (lastIndex != -1) {
            // The chart positions are 1-based, hence the +1. In the example above, index 2 selects
            // position 3, and `selectChartItem(3)` reads `cycleNames.get(2)`. The selection
            // listener is registered only when at least one period has items.
            chartView.setSelectIndex(lastIndex + 1);
            selectChartItem(lastIndex + 1);
            chartView.setScrollEnd(true);
            chartView.setOnItemSelection(new ChartView.OnItemSelectionListener() {
                @Override
                public void onItemSelected(int position) {
                    selectChartItem(position);
                }
            });
        }
    }

    private void selectChartItem(int position) {
        // `position` is 1-based, matching the value passed from `buildChart` and from the chart's
        // selection listener.
        String cycleName = cycleNames.get(position - 1);
        ChartDataItem chartDataItem = chartItemMap.get(cycleName);
        if (chartDataItem != null) {
            HistoryData historyData = (HistoryData) chartDataItem.getData();
            // The summary and rows are shown only when this period has data and its work status is
            // not "1". Otherwise the list gets a "暂无数据" (no data) error view.
            if (historyData != null && !TextUtils.equals(historyData.getWork_status(), "1")) {
                bindSummary(historyData);
                dataItems = historyData.getHistoryDataItems();
                // The adapter is given new rows only when the period's list is non-empty.
                if (dataItems != null && !dataItems.isEmpty()) {
                    adapter.setNewData(dataItems);
                }
            } else {
                adapter.setEmptyView(getErrorView("暂无数据"));
            }
        }
    }

    private void setTwoSizeText(String text, String sufText, TextView textView) {
        //needs 2 text sizes
        SpannableString ss = new SpannableString(text + sufText);
        // The suffix starts where the value ends. For example, "120" plus "千卡" gives "120千卡": the
        // length is 5, so the split is at 3, with characters 0–3 at 20sp and 3–5 at 10sp.
        int startIndexOfTime = ss.length() - sufText.length();
        //取色或字体大小操作
        AbsoluteSizeSpan bigTextSize = new AbsoluteSizeSpan(DensityUtils.spToPx(20, getActivity()));
        AbsoluteSizeSpan smallTextSize = new AbsoluteSizeSpan(DensityUtils.spToPx(10, getActivity()));
        ss.setSpan(bigTextSize, 0, startIndexOfTime, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(smallTextSize, startIndexOfTime, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }


    public View createFooterView() {
        View view = activity.getLayoutInflater().inflate(R.layout.lp10_homework_history_footer, null);
        // Unlike the header, the footer only wraps its content in height.
        view.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return view;
    }
}
