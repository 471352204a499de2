/*
 * Shows a student's physical report: a radar chart of quality scores with the total score in the
 * header, a list of training suggestions, and a footer with the update time and data sources. The
 * presenter loads the report for the student id and answers through showResult, which fills the
 * suggestion list and rebinds the footer and chart. The fragment stays registered on EventBus from
 * onCreate to onDestroy. refreshData posts a StudentIdRequestEvent when no id is known, and a
 * StudentIdEvent delivers the id and starts the load. loadData must run first, because the later
 * steps use the adapter and the header and footer views it sets up.
 */
package cc.dranevan.ui.fragment.physical;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.contract.physical.ReportContract.ReportPresenter;
import cc.dranevan.contract.physical.ReportContract.ReportView;
import cc.dranevan.holder.account.StudentIdEvent;
import cc.dranevan.holder.account.StudentIdRequestEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.ReportData;
import cc.dranevan.presenter.physical.ReportPresenterImpl;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.widget.radarview.RadarDataSet;
import cc.dranevan.widget.radarview.RadarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportFragment extends BaseRefreshListFragment implements ReportView {

    protected View rootView;

    /**
     * Created in onCreate and reused for every load.
     */
    private ReportPresenter<ReportData> presenter;
    private ReportData reportData;
    private SuggestionAdapter adapter;

    /**
     * header view
     */
    private RadarView radarView;

    private View headerView;

    /**
     * footer view
     */

    private View footerView;

    public static ReportFragment newInstance(String studentId) {

        Bundle args = new Bundle();
        args.putString("student_id", studentId);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private String studentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new ReportPresenterImpl(this, activity.lifecycleSubject));
        reportData = presenter.getData();
        // Registered here and unregistered in onDestroy, so onMessageEvent receives StudentIdEvent
        // for the whole span between those two calls.
        EventBus.getDefault().register(this);
        Bundle b = getArguments();
        if (b != null) {
            studentId = b.getString("student_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the base class's view unchanged, with no title bar around it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected void loadData() {

        // The adapter starts with the current data's suggestions. The header goes in before the
        // footer.
        adapter = new SuggestionAdapter(reportData.getSuggestion());
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshData() {
        // Replaces the rows with the suggestion list of a newly built ReportData before a new
        // request is made or an id is asked for.
        adapter.setNewData(new ReportData().getSuggestion());
        if (TextUtils.isEmpty(studentId)) {
            EventBus.getDefault().post(new StudentIdRequestEvent());
        } else {
            requestReport(studentId);
        }
    }

    private void requestReport(String studentId) {
        presenter.loadReport(studentId);
    }


    @Override
    public void setPresenter(ReportPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(boolean success, String message) {

        if (success) {

            showReport(message);
        } else {
            showError(message);
        }
    }

    private void showReport(String message) {
        // Reread from the presenter, and the footer and radar binds below use this same object.
        reportData = presenter.getData();

        if (reportData.getSuggestion() != null && reportData.getSuggestion().isEmpty()) {
        }
        adapter.setNewData(reportData.getSuggestion());

        bindFooter(reportData);
        bindRadar(reportData);
    }

    private void showError(String message) {
        // On failure the list is reset the same way as in refreshData, while the chart and footer
        // keep their last content.
        activity.showToast(message);
        adapter.setEmptyView(getErrorView(message));
        adapter.setNewData(new ReportData().getSuggestion());
    }


    /**
     * 创建footerView
     */
    private TextView updateTimeText;

    protected View createFooterView() {
        // Inflated once and reused, while both text views are looked up again on every call.
        // sourcesText, though declared further down, is set here and not in createHeaderView.
        if (footerView == null) {
            footerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_report_footer, null);
            DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
        }
        updateTimeText = (TextView) footerView.findViewById(R.id.lp10_footer_time);
        sourcesText = (TextView) footerView.findViewById(R.id.lp10_footer_info);
        return footerView;
    }

    private void bindFooter(ReportData reportData) {
        // update_time is read with the dash year-month-day pattern and written out with the dot
        // pattern, after a fixed label.
        updateTimeText.setText("\u5f53\u524d\u66f4\u65b0\u65f6\u95f4:"
                + DateUtils.convertDate(reportData.getUpdate_time(),
                DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_YMD_DOT));

        sourcesText.setText("\u6570\u636e\u6765\u6e90\u8bf4\u660e:" + reportData.getSources());

    }


    /**
     * 训练建议列表adapter
     */
    class SuggestionAdapter extends
            BaseQuickAdapter<ReportData.SuggestionEntity, BaseViewHolder> {

        public SuggestionAdapter(List<ReportData.SuggestionEntity> data) {
            super(R.layout.lp10_physical_report_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReportData.SuggestionEntity item) {
            helper.setText(R.id.lp10_physical_report_title, item.getTitle())
                    .setText(R.id.lp10_physical_report_content, item.getContent());
        }
    }


    /**
     * 创建headerView
     */
    private TextView sourcesText;

    protected View createHeaderView() {

        if (headerView == null) {
            // The header height is fixed at 370dp rather than wrapped, unlike the footer.
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_report_hearder, null);
            DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(370, activity));
            headerView.setLayoutParams(layoutParams);
        }
        radarView = (RadarView) headerView.findViewById(R.id.radarView);
        scoreBg = headerView.findViewById(R.id.lp10_score_bg);
        scoreText = (TextView) headerView.findViewById(R.id.lp10_score);
        return headerView;
    }


    private TextView scoreText;//成绩
    private View scoreBg;

    /**
     * Kept between binds so that each bind can take the previous data set off the chart before
     * adding a new one.
     */
    RadarDataSet radarData;

    private void bindRadar(ReportData reportData) {
        radarView.setEmptyHint("\u65e0\u6570\u636e");

        // With null or empty quality data, the previous data set is taken off the chart and the
        // total shows this report's total score (empty when no report came).
        if (reportData == null||reportData.getQuality_report()==null || reportData.getQuality_report().isEmpty()) {
            radarView.removeDataSet(radarData);
            scoreText.setText(reportData == null ? "" : reportData.getTotal_score());
            return;
        }

        radarView.removeDataSet(radarData);
        // Values are plotted against a maximum of 100.
        radarView.setMaxValue(100f);

        List<ReportData.QualityReportEntity> data = reportData.getQuality_report();
        // Each vertex count of 5, 6 or 7 gets its own fixed rotate angle. Any other count keeps
        // whatever angle the view already has.
        if (data.size() == 6) {
            radarView.setRotateAngle(4.71);
        } else if (data.size() == 5) {
            radarView.setRotateAngle(4.4);
        } else if (data.size() == 7) {
            radarView.setRotateAngle(4.05);
        }

        radarView.setRotationEnable(false);
        radarView.setLayer(1);
        radarView.setRadarLineColor(Color.rgb(112, 174, 234));

        /*雷达图层内部的颜色*/
        List<Integer> colors = new ArrayList<Integer>();
        // Called with no elements, so colors is still empty when it is passed to setLayerColor.
        Collections.addAll(colors);
        radarView.setLayerColor(colors);
        List<String> vertex = new ArrayList<String>();
        List<Float> score = new ArrayList<Float>();
        // Vertices follow the order of quality_report. Each entry adds one label and one value, so
        // the label and value at the same index belong together.
        for (ReportData.QualityReportEntity entity : data) {
            vertex.add(entity.getItem_name());
            score.add(Float.valueOf(entity.getSize()));
        }
        radarView.setVertexText(vertex);
        radarData = new RadarDataSet(score);
        radarData.setColor(Color.rgb(128, 192, 255));
        radarView.addDataSet(radarData);

        //设置总成绩
        scoreText.setText(reportData.getTotal_score());
        // The background comes from score_level, while the text above comes from total_score.
        scoreBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable(reportData.getScore_level()));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudentIdEvent event) {
        // A non-empty student id is kept and triggers a reload. Otherwise the error
        // message supplies the error text, and a fixed message is used when it is empty
        // too. The handler runs on the main thread, so the adapter is only touched there.
        if (event != null) {
            if (!TextUtils.isEmpty(event.getStudentId())) {
                studentId = event.getStudentId();
                refreshData();
            } else {
                adapter.setEmptyView(getErrorView(
                        TextUtils.isEmpty(event.getErrorMessage()) ? "\u6ca1\u6709\u83b7\u53d6\u5230\u9ed8\u8ba4\u5b69\u5b50" : event.getErrorMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it, the bus would keep a reference to
        // this fragment and go on delivering events to it.
        EventBus.getDefault().unregister(this);
    }



}
