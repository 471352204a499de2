/*
 * Shows one student's homework history as a score line chart in a list header, a summary of the
 * selected day, and a list of that day's homework rows. onCreate creates the presenter and reads
 * the student id, loadData builds the adapter with its header, footer and click handling, and
 * refreshData asks the presenter for the days. showResult sends success to showHistory, which
 * rebuilds the chart through bindChart, and failure to showError. Each chart point carries its
 * day's HistoryData, and showDetail turns a 1-based chart index into the header summary and the
 * adapter rows. dateLabels, dateEntries and items are shared by the chart, showDetail and the
 * click handler.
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
import cc.dranevan.contract.homework.history.HistoryDayContract;
import cc.dranevan.history.presenter.HistoryDayPresenter;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.history.HistoryData;
import cc.dranevan.modle.homework.history.HistoryDayData;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.widget.linechart.ChartView;
import cc.dranevan.widget.linechart.model.ChartDataItem;
import cc.dranevan.widget.linechart.model.ChartScaleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkHistoryFragment extends BaseRefreshListFragment implements HistoryDayContract.View {

    /**
     * Bundle key under which newInstance stores the student id and onCreate reads it back.
     */
    private static final String KEY_STUDENTID="STUDENTID";
    private String studentId;
    /**
     * Latest day data from the presenter; showError reads it, so onCreate fills it before any
     * request can fail.
     */
    private HistoryDayData historyDay;
    protected View headerView;
    private ChartView chartView;
    private TextView calendarText;
    private TextView scoreText;
    private TextView submitCountText;
    private TextView unsubmitCountText;
    private TextView completeCountText;
    private TextView uncompleteCountText;
    private TextView energyCountText;
    private TextView timeCountText;
    private TextView dayCountText;
    private TextView scoreLabelText;
    private View bestScoreView;
    private View lowestScoreView;

    private HistoryAdapter adapter;
    private HistoryDayContract.Presenter<HistoryDayData> presenter;

    /**
     * Rows the click handler indexes by position; showDetail swaps in the selected day's list and
     * hands that same list to the adapter, so handler positions match what is shown.
     */
    private ArrayList<HistoryData.HistoryDataItem> items = new ArrayList<>();
    /**
     * Chart x-axis labels in month/day form, in the order the presenter returned the days;
     * showDetail maps a 1-based chart index to label index minus one.
     */
    private List<String> dateLabels = new ArrayList<>();
    private List<ChartScaleItem> levels = new ArrayList<>();
    /**
     * Chart point per label; two days that format to the same label leave only the later one in
     * the map.
     */
    private Map<String, ChartDataItem> dateEntries = new HashMap<>();

    /**
     * Passing the id through setArguments rather than a field lets onCreate recover it when the
     * fragment is recreated from its arguments.
     */
    public static HomeworkHistoryFragment newInstance(String studentId) {
        HomeworkHistoryFragment fragment = new HomeworkHistoryFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STUDENTID, studentId);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeworkHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter has to be assigned before presenter.getData() on the next line.
        setPresenter(new HistoryDayPresenter(this, activity.lifecycleSubject));
        historyDay = presenter.getData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            studentId = arguments.getString(KEY_STUDENTID);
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

    /**
     * The adapter is only created here, so refreshData, showHistory and showError all depend on
     * this having run first.
     */
    @Override
    protected void loadData() {
        adapter = new HistoryAdapter(items);
        //初始化adapter
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter,view,position);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter,view,position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter,view,position);
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions past the end of the current rows, including after showDetail installs
                // an empty list, are ignored.
                if (items == null || items.size() < position + 1) {
                    return;
                }
                HistoryData.HistoryDataItem item = items.get(position);
                ChildrenInfoData childrenInfoData=new ChildrenInfoData();
                childrenInfoData.setStudent_id(studentId);
                //日期
                childrenInfoData.setWorkDate(item.getData());
                //作业数
                childrenInfoData.setWorkNum(item.getNum());
                childrenInfoData.setHistory(true);
                // Status "2" opens the homework list in history mode, "3" opens the submission
                // detail, and any other status does nothing.
                if (TextUtils.equals("2",item.getIs_submit())){
                    HomeworkListActivity.startHistory(activity, childrenInfoData);
                }else if (TextUtils.equals("3",item.getIs_submit())){
                    CommActivity.openHomeworkSubmitDetail(activity, childrenInfoData);
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // The loading view stays until showResult installs an empty or error view, or until rows
        // arrive.
        adapter.setEmptyView(getLoadingView());
        requestHistory(studentId);
    }

    private void requestHistory(String studentId) {
        presenter.requestDay(studentId);
    }

    @Override
    public void setPresenter(HistoryDayContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(boolean success, String desc) {
        if (success) {
            showHistory(desc);
        } else {
            showError(desc);
        }
    }

    private void showHistory(String desc) {
        historyDay = presenter.getData();
        // bindChart still runs when there is no data, so the chart scale and old entries are reset
        // either way.
        if (historyDay.getHomework_data()==null||historyDay.getHomework_data().isEmpty()) {
            adapter.setEmptyView(getEmptyView("暂无作业记录"));
        } else {
            adapter.setEnableLoadMore(true);
        }
        bindChart(historyDay);

    }

    /**
     * Shows the message as a toast and puts an error view in the adapter's empty slot, whatever
     * data was loaded before.
     */
    private void showError(String desc) {
        activity.showToast(desc);
        if (historyDay.getHomework_data() == null || historyDay.getHomework_data().isEmpty()) {
            adapter.setEmptyView(getErrorView(desc));
        }
        adapter.setEmptyView(getErrorView(desc));
    }

    //header
    protected View createHeaderView() {
        // Inflated without a parent, which is why layout params are set by hand below.
        View headerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_history_hearder, null);
        // The header is inflated without a parent, so width match_parent and height wrap_content
        // are set here.
        headerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        chartView = headerView.findViewById(R.id.chartview);
        calendarText = headerView.findViewById(R.id.history_calendar);
        scoreText = headerView.findViewById(R.id.history_score2_text);
        submitCountText = headerView.findViewById(R.id.history_info_text1);
        unsubmitCountText = headerView.findViewById(R.id.history_info_text2);
        completeCountText = headerView.findViewById(R.id.history_info_text3);
        uncompleteCountText = headerView.findViewById(R.id.history_info_text4);
        energyCountText = headerView.findViewById(R.id.lp10_homework_history_count_energy);
        timeCountText = headerView.findViewById(R.id.lp10_homework_history_count_time);
        dayCountText = headerView.findViewById(R.id.lp10_homework_history_count_day);
        scoreLabelText = headerView.findViewById(R.id.history_score2_info);
        bestScoreView = headerView.findViewById(R.id.history_score1);
        lowestScoreView = headerView.findViewById(R.id.history_score3);
        // INVISIBLE keeps the space of the side score views so the middle score stays in place.
        bestScoreView.setVisibility(View.INVISIBLE);
        lowestScoreView.setVisibility(View.INVISIBLE);
        scoreLabelText.setText("成绩");
        return headerView;
    }

    /**
     * Fills the header summary for one day; a null item leaves the previous texts unchanged.
     */
    private void bindSummary(HistoryData item) {
        if (item != null) {
            // Reformats the dash date to the slash form, e.g. year-month-day with dashes becomes
            // the same fields with slashes.
            calendarText.setText(DateUtils.convertDate(item.getHomework_date(), DateUtils.PATTERN_YMD_DASH,DateUtils.PATTERN_YMD_SLASH));
            scoreText.setText(NumberUtils.trimTrailingZeros(item.getTotal_score()));
            String submitted;
            String unsubmitted;
            // Status "2" counts as one unsubmitted day, "3" as one submitted, anything else as
            // neither.
            if (TextUtils.equals("2", item.getWork_status())) {
                submitted = "0";
                unsubmitted = "1";
            } else if (TextUtils.equals("3", item.getWork_status())) {
                submitted = "1";
                unsubmitted = "0";
            } else {
                submitted = "0";
                unsubmitted = "0";
            }
            submitCountText.setText(submitted);
            unsubmitCountText.setText(unsubmitted);
            completeCountText.setText(item.getComplete_required_items());

            // Missing items are required minus completed, with unparsable values taken as 0; e.g.
            // required "5" and completed "3" show 2, and more completed than required shows a
            // negative number.
            int lack = NumberUtils.parseIntOrDefault(item.getRequired_items(), 0)
                    - NumberUtils.parseIntOrDefault(item.getComplete_required_items(), 0);
            uncompleteCountText.setText(lack + "");
            setSpannedText(item.getCalorie(), "千卡", energyCountText);
            setSpannedText(item.getTake_time(), "分钟", timeCountText);
            // The summary always covers a single day, so the day count is fixed at 1.
            setSpannedText("1", "天", dayCountText);
        }
    }

    /**
     * Clears and rebuilds the chart state from the presenter's day list, then selects the latest
     * day that has a summary.
     */
    private void bindChart(HistoryDayData historyData) {
        dateLabels.clear();
        levels.clear();
        dateEntries.clear();
        // Fixed 0 to 100 scale with marks at 60, 80 and 90 (pass, good, excellent); only the three
        // middle marks pass true.
        levels.add(new ChartScaleItem(0, "0", false));
        levels.add(new ChartScaleItem(60, "及格", true));
        levels.add(new ChartScaleItem(80, "良好", true));
        levels.add(new ChartScaleItem(90, "优秀", true));
        levels.add(new ChartScaleItem(100, "100", false));
        List<HistoryDayData.HomeworkDataEntity> items = historyData.getHomework_data();
        int lastSelectIdx = -1;
        for (int i = 0; items != null && i < items.size(); i++) {
            HistoryDayData.HomeworkDataEntity item = items.get(i);
            Date day = DateUtils.parseDate(item.getHomework_date(), DateUtils.PATTERN_YMD_DASH);
            String date = DateUtils.formatDate(day, DateUtils.PATTERN_MD_SLASH);
            dateLabels.add(date);
            float score = NumberUtils.parseFloatOrDefault(item.getTotal_score(), 0);
            // Scores above 101 are clamped to 100, so "120" plots as 100 while "101" plots as 101;
            // unparsable scores plot as 0.
            if (score > 101) {
                score = 100;
            }
            ChartDataItem dataItem;
            // Status "1" days plot at -1 and carry no HistoryData, so showDetail skips them and
            // they can never become the initial selection.
            if (TextUtils.equals(item.getWork_status(), "1")) {
                score = -1;
                dataItem = new ChartDataItem(score, DateUtils.formatDate(day, DateUtils.PATTERN_MD_CHINESE));
            } else {
                dataItem = new ChartDataItem(score, DateUtils.formatDate(day, DateUtils.PATTERN_MD_CHINESE));
                // Copies the day's fields into a HistoryData whose row list holds exactly one
                // entry for that day, which showDetail later shows in the list.
                HistoryData summary=new HistoryData();
                summary.setHomework_date(item.getHomework_date());
                summary.setTotal_score(item.getTotal_score());
                summary.setStatus(item.getStatus());
                summary.setTotal_score_level(item.getTotal_score_level());
                summary.setTake_time(item.getTake_time());
                summary.setCalorie(item.getCalorie());
                summary.setRequired_items(item.getRequired_items());
                summary.setComplete_required_items(item.getComplete_required_items());
                summary.setWork_status(item.getWork_status());
                summary.setWork_image(item.getWork_image());
                ArrayList<HistoryData.HistoryDataItem> dayItems=new ArrayList<>();
                HistoryData.HistoryDataItem historyItem=new HistoryData.HistoryDataItem();
                historyItem.setData(item.getHomework_date());
                historyItem.setNum(item.getRequired_items());
                historyItem.setIs_submit(item.getWork_status());
                historyItem.setImage_view(item.getWork_image());
                dayItems.add(historyItem);
                summary.setHistoryDataItems(dayItems);

                // Ends as the index of the last day, in list order, whose status is not "1".
                lastSelectIdx = i;
                dataItem.setData(summary);
            }
            dateEntries.put(date, dataItem);
        }
        chartView.setData(dateEntries, dateLabels, levels);
        if (lastSelectIdx != -1) {
            // The chart index is 1-based, hence the +1; e.g. lastSelectIdx 4 selects 5, and
            // showDetail reads dateLabels.get(4).
            chartView.setSelectIndex(lastSelectIdx + 1);
            showDetail(lastSelectIdx + 1);
            chartView.setScrollEnd(true);//滑动到最新
            // The selection listener is attached only when at least one day has a summary to show.
            chartView.setOnItemSelection(new ChartView.OnItemSelectionListener() {
                @Override
                public void onItemSelected(int position) {
                    showDetail(position);
                }
            });
        }
    }

    /**
     * Expects index from 1 to dateLabels.size(); index 0 or a larger one throws from
     * dateLabels.get.
     */
    private void showDetail(int index) {
        String date = this.dateLabels.get(index - 1);
        ChartDataItem dataItem = dateEntries.get(date);
        if (dataItem != null) {
            HistoryData item = (HistoryData) dataItem.getData();//日报数据
            if (item != null && !TextUtils.equals(item.getWork_status(), "1")) {
                bindSummary(item);
                // The field is replaced even with an empty list, but the adapter is only updated
                // when rows exist, so the previous rows stay visible while clicks on them are
                // ignored.
                items = item.getHistoryDataItems();
                if (items==null||items.isEmpty()){
            }else {
                adapter.setNewData(items);
            }
            }
        }
    }

    /**
     * Draws the number at 20sp and the unit at 10sp; e.g. "35" and "分钟" give a 4-char string with
     * the unit starting at index 2.
     */
    private void setSpannedText(String number, String unit, TextView view) {
        SpannableString ss = new SpannableString(number + unit);
        int start = ss.length() - unit.length();
        AbsoluteSizeSpan bigSizeSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(20, getActivity()));
        AbsoluteSizeSpan smallSizeSpan = new AbsoluteSizeSpan(DensityUtils.spToPx(10, getActivity()));
        ss.setSpan(bigSizeSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(smallSizeSpan, start, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(ss);
    }

    /**
     * Non-static inner adapter; each row shows the homework date in Chinese month/day form with
     * "作业", the homework count with "个作业", and the day's image.
     */
    class HistoryAdapter extends BaseQuickAdapter<HistoryData.HistoryDataItem, BaseViewHolder> {

        public HistoryAdapter(List<HistoryData.HistoryDataItem> datas) {
            super(R.layout.lp10_homework_history_adapter, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, HistoryData.HistoryDataItem item) {
            helper.setText(R.id.lp10_homework_history_name, DateUtils.convertDate(item.getData(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_MD_CHINESE) + "作业")
                    .setText(R.id.lp10_homework_history_num, item.getNum() + "个作业");

            // The same error icon drawable is passed for both drawable arguments of the image
            // load.
            ImageLoader.load((ImageView) helper.getView(R.id.lp10_homework_history_image),
                    R.drawable.lp10_icon_sport_error,
                    R.drawable.lp10_icon_sport_error,
                    item.getImage_view());

        }
    }

    /**
     * Plain footer with no bound views, sized to full width and content height like the header.
     */
    public View createFooterView() {
        View footerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_history_footer, null);
        footerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return footerView;
    }


}
