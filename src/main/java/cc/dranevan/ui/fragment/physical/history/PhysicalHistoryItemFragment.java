/*
 * Loads a student's weight, height and BMI history from the physical API and draws each series in
 * its own BMIChartView. It also lets the user submit a new height or weight through a decimal
 * keyboard dialog. onActivityCreated finds the charts and calls refresh, which shows the loading
 * page and runs loadData. On success bindData rebuilds nine reusable collections and hands three
 * to each chart; on failure an error page offers retry. A successful submit posts a
 * PhysicalDataChangedEvent and reloads the data.
 */
package cc.dranevan.ui.fragment.physical.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Observable;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.holder.account.PhysicalDataChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.physical.ExpData;
import cc.dranevan.tools.dialog.DecimalKeyboardDialog;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.page.PageLayout;
import cc.dranevan.widget.linechart.BMIChartView;
import cc.dranevan.widget.linechart.model.ChartScaleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalHistoryItemFragment extends BaseActivityFragment {
    protected View rootView;
    private String studentId;
    private PageLayout pageView;
    /**
     * Holds the latest history request; loadData unsubscribes it if it is still active before
     * starting a new one.
     */
    ResultSubscriber<ExpData> subscriber;
    private BMIChartView weightChart;
    private BMIChartView heightChart;
    private BMIChartView bmiChart;

    /**
     * @param studentId student id
     * @return A new instance of PhysicalHistoryItemFragment.
     */
    public static PhysicalHistoryItemFragment newInstance(String studentId) {
        final PhysicalHistoryItemFragment fragment = new PhysicalHistoryItemFragment();
        final Bundle args = new Bundle();
        args.putString("student_id", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            studentId = arguments.getString("student_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_physical_history_item_layout, container, false);
        pageView.setContentView(rootView);
        return pageView.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar is hidden here, unlike in PhysicalHistoryFragment, which sets a title.
        pageView.hideTitleGroup();
        weightChart = (BMIChartView) rootView.findViewById(R.id.chartview_weight);
        heightChart = (BMIChartView) rootView.findViewById(R.id.chartview_height);
        bmiChart = (BMIChartView) rootView.findViewById(R.id.chartview_bmi);
        // Both buttons share one listener that branches on the view id.
        rootView.findViewById(R.id.physical_submit_weight).setOnClickListener(submitClickListener);
        rootView.findViewById(R.id.physical_submit_height).setOnClickListener(submitClickListener);
        refresh();
    }

    /**
     * Also the retry target, so a retry shows the loading page again before reloading.
     */
    private void refresh() {
        pageView.showLoading();
        loadData(studentId);
    }

    private void loadData(String studentId) {
        // cancel a request that is still running
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // The Observable is handed to RequestManager with an empty string, the activity's
        // lifecycle subject, ActivityState.DESTROY and two false flags.
        Observable<BaseResponse<ExpData>> observable = ApiClient.getInstance().getPhysicalApi().fetchExpData(studentId);
        subscriber = new ResultSubscriber<ExpData>() {
            @Override
            protected void onMessage(String msg) {
                // On failure the page shows an error with a retry action and the message also
                // appears as a toast.
                pageView.showErrorWithRetry(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        refresh();
                    }
                }, msg);
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(ExpData data) {
                pageView.showContent();
                bindData(data);
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject,false,false);
    }

    /**
     * These nine collections are fields reused on every load. bindData clears them first, so
     * repeated loads replace the data instead of adding to it.
     */
    private List<String> weightLabels = new ArrayList<>();
    private List<ChartScaleItem> weightPoints = new ArrayList<>();
    private Map<String, Float> weightValues = new HashMap<>();
    private List<String> heightLabels = new ArrayList<>();
    private List<ChartScaleItem> heightPoints = new ArrayList<>();
    private Map<String, Float> heightValues = new HashMap<>();
    private List<String> bmiLabels = new ArrayList<>();
    private List<ChartScaleItem> bmiPoints = new ArrayList<>();
    private Map<String, Float> bmiValues = new HashMap<>();

    private void bindData(ExpData record) {
        weightLabels.clear();
        weightPoints.clear();
        weightValues.clear();
        heightLabels.clear();
        heightPoints.clear();
        heightValues.clear();
        bmiLabels.clear();
        bmiPoints.clear();
        bmiValues.clear();
        // Each chart gets exactly two scale items from the quality bounds: the minimum labelled
        // "0" and the maximum labelled "100".
        weightPoints.add(new ChartScaleItem(record.getQuality().getMin_weight(), "0", false));
        heightPoints.add(new ChartScaleItem(record.getQuality().getMin_height(), "0", false));
        bmiPoints.add(new ChartScaleItem(record.getQuality().getMin_bmi(), "0", false));

        weightPoints.add(new ChartScaleItem(record.getQuality().getMax_weight(), "100", false));
        heightPoints.add(new ChartScaleItem(record.getQuality().getMax_height(), "100", false));
        bmiPoints.add(new ChartScaleItem(record.getQuality().getMax_bmi(), "100", false));

        // missing or unparsable values are stored as -1
        for (ExpData.PhysicalEntity item : record.getPhysical()) {
            weightLabels.add(item.getDate());
            heightLabels.add(item.getDate());
            bmiLabels.add(item.getDate());

            weightValues.put(item.getDate(), TextUtils.isEmpty(item.getWeight()) ? -1 : NumberUtils.parseFloatOrDefault(item.getWeight(), -1));
            heightValues.put(item.getDate(), TextUtils.isEmpty(item.getHeight()) ? -1 : NumberUtils.parseFloatOrDefault(item.getHeight(), -1));
            bmiValues.put(item.getDate(), TextUtils.isEmpty(item.getBmi()) ? -1 : NumberUtils.parseFloatOrDefault(item.getBmi(), -1));
        }

        weightChart.setData(weightValues, weightLabels, weightPoints);
        // Each chart receives the label count as its select index and is set to scroll to the end.
        weightChart.setSelectIndex(weightLabels.size());
        weightChart.setUnit("千克");
        weightChart.setScrollEnd(true);
        heightChart.setData(heightValues, heightLabels, heightPoints);
        heightChart.setSelectIndex(heightLabels.size());
        heightChart.setUnit("厘米");
        heightChart.setScrollEnd(true);
        // The BMI chart is given no unit, unlike the weight and height charts.
        bmiChart.setData(bmiValues, bmiLabels, bmiPoints);
        bmiChart.setSelectIndex(bmiLabels.size());
        bmiChart.setScrollEnd(true);
    }

    private View.OnClickListener submitClickListener = new SafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            // Height uses the id "2" and weight "7"; each id is passed both to its dialog and to
            // the item_id of the submitted JSON.
            switch (v.getId()) {
                case R.id.physical_submit_height:
                    final DecimalKeyboardDialog heightDialog = DecimalKeyboardDialog.newInstance("身高", "厘米", "2");
                    heightDialog.setListener(new DecimalKeyboardDialog.ValueConfirmListener() {
                        @Override
                        public void onConfirm(String value) {
                            try {
                                // The body is a one-element JSON array. For example, a confirmed
                                // height of "120" becomes [{"item_id":"2","record":"120"}].
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("item_id", "2");
                                jsonObj.put("record", value);
                                jsonArray.put(jsonObj);
                                submitRecord(studentId, jsonArray.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Each dialog type gets its own tag in the activity's fragment manager.
                    heightDialog.show(activity.getSupportFragmentManager(), "KeyBoardPhysicalDialog" + "height");
                    break;
                case R.id.physical_submit_weight:
                    final DecimalKeyboardDialog weightDialog = DecimalKeyboardDialog.newInstance("体重", "千克", "7");
                    weightDialog.setListener(new DecimalKeyboardDialog.ValueConfirmListener() {
                        @Override
                        public void onConfirm(String value) {
                            try {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("item_id", "7");
                                jsonObj.put("record", value);
                                jsonArray.put(jsonObj);
                                submitRecord(studentId, jsonArray.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    weightDialog.show(activity.getSupportFragmentManager(), "KeyBoardPhysicalDialog" + "weight");
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog and hides it on both outcomes. It uses a local subscriber, so a
     * submit does not cancel or replace a running history load.
     */
    protected void submitRecord(String studentId, String json) {
        activity.showProgress("正在提交数据");
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getPhysicalApi().addHealthItem(studentId, json);
        ResultSubscriber<Verification> subscriber = new ResultSubscriber<Verification>() {

            @Override
            protected void onMessage(String msg) {
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onSuccess(Verification data) {
                activity.hideProgress();
                // Tells other subscribers that the physical data changed, then reloads the charts
                // for the same student.
                EventBus.getDefault().post(new PhysicalDataChangedEvent());
                // Calls loadData directly rather than refresh, so the charts stay visible instead
                // of being replaced by the loading page.
                loadData(studentId);
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject,false,false);
    }

}
