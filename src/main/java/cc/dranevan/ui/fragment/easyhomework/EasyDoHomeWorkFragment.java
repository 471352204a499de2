/*
 * Shows one easy-homework item taken from the hosting activity's intent, lets the user pick a
 * difficulty feeling and one of three time options, and submits both to the server.
 * onActivityCreated reads the intent, binds the views and fills the title and detail text in that
 * order, since showItem needs both the entity and the bound views. Clicks on every control go to
 * WorkClickListener, which writes the shared feelingIndex and timerIndex fields and restyles the
 * chosen option. Submitting goes through a confirmation dialog and then a network request. On
 * success the item is marked finished, posted on EventBus with its list position, and the activity
 * finishes.
 */
package cc.dranevan.ui.fragment.easyhomework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.event.easywork.EasyWorkItemHolder;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.easywork.EasyWorkItemEntity;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.ui.activity.EasyWorkDoActivity;
import cc.dranevan.ui.page.PageLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EasyDoHomeWorkFragment extends BaseActivityFragment {

    private static final String TAG = "xyz-EasyDoHomeWorkFragment";
    protected View rootView;
    private PageLayout pageLayout;

    /**
     * Entity read from the intent. submitHomework writes the chosen feeling and timer into it and
     * marks it finished on success.
     */
    private EasyWorkItemEntity workItem;
    /**
     * List position passed back in the EasyWorkItemHolder event so a receiver can tell which item
     * changed; it is 0 when the extra is missing.
     */
    private int itemPosition;
    /**
     * Difficulty choice: 0 hard, 1 normal, 2 easy, matching the order of difficultyLabels.
     */
    private int feelingIndex;
    /**
     * Time option choice: 0, 1 or 2 for the 10, 20 and 30 options, matching the order of the three
     * option lists.
     */
    private int timerIndex;
    private TextView titleView;
    private TextView detailView;
    private RelativeLayout hardContainer;
    private RelativeLayout normalContainer;
    private RelativeLayout easyContainer;
    private TextView hardLabel;
    private TextView normalLabel;
    private TextView easyLabel;
    /**
     * Indexed by feelingIndex, so the add order in bindViews must stay hard, normal, easy.
     */
    private List<TextView> difficultyLabels;
    private RelativeLayout option10Container;
    private RelativeLayout option20Container;
    private RelativeLayout option30Container;
    private LinearLayout option10Layout;
    private LinearLayout option20Layout;
    private LinearLayout option30Layout;
    private TextView option10Text;
    private TextView option20Text;
    private TextView option30Text;
    private TextView option10Unit;
    private TextView option20Unit;
    private TextView option30Unit;
    /**
     * The three option lists are built in the same 10, 20, 30 order, so one timerIndex picks the
     * matching layout, number and unit.
     */
    private List<LinearLayout> optionLayouts;
    private List<TextView> optionTexts;
    private List<TextView> optionUnits;
    private FrameLayout submitButton;
    /**
     * Kept across submits so a new submit can unsubscribe the previous request before starting
     * another.
     */
    private ResultSubscriber<Object> subscriber;

    /**
     * The arguments bundle is empty; the item and position come from the activity intent in
     * readIntent instead.
     */
    public static EasyDoHomeWorkFragment newInstance() {
        EasyDoHomeWorkFragment fragment = new EasyDoHomeWorkFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    /**
     * The inflated layout becomes the content of a PageLayout, and the fragment returns the
     * PageLayout's root, so the title and back button set later sit around the form.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp11_main_homework_do_layout, container, false);
        pageLayout.setContentView(rootView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.setTitleText("提交锻炼情况");
        pageLayout.enableBackButton(activity);
        readIntent();
        bindViews();
        showItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires the activity's intent to carry the entity extra, because showItem dereferences
     * workItem without a null check.
     */
    private void readIntent() {
        Intent intent = activity.getIntent();
        workItem = intent.getParcelableExtra(EasyWorkDoActivity.EXTRA_ENTITY);
        itemPosition = intent.getIntExtra(EasyWorkDoActivity.EXTRA_POSITION, 0);
        // These starting values select normal difficulty and the first time option, and a submit
        // sends them if the user touches nothing.
        feelingIndex = 1;
        timerIndex = 0;
    }

    /**
     * Must run after onCreateView has inflated rootView, since every lookup uses it.
     */
    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.lp11_work_do_title_tv);
        detailView = (TextView) rootView.findViewById(R.id.lp11_work_do_detail_tv);
        hardContainer = (RelativeLayout) rootView.findViewById(R.id.lp11_work_do_hard_container);
        normalContainer = (RelativeLayout) rootView.findViewById(R.id.lp11_work_do_normal_container);
        easyContainer = (RelativeLayout) rootView.findViewById(R.id.lp11_work_do_easy_container);
        option10Container = (RelativeLayout) rootView.findViewById(R.id.lp11_work_do_10_container_clk);
        option20Container = (RelativeLayout) rootView.findViewById(R.id.lp11_work_do_20_container_clk);
        option30Container = (RelativeLayout) rootView.findViewById(R.id.lp11_work_do_30_container_clk);
        option10Layout = (LinearLayout) rootView.findViewById(R.id.lp11_work_do_10_container);
        option20Layout = (LinearLayout) rootView.findViewById(R.id.lp11_work_do_20_container);
        option30Layout = (LinearLayout) rootView.findViewById(R.id.lp11_work_do_30_container);
        option10Text = (TextView) rootView.findViewById(R.id.lp11_work_do_10_tv);
        option20Text = (TextView) rootView.findViewById(R.id.lp11_work_do_20_tv);
        option30Text = (TextView) rootView.findViewById(R.id.lp11_work_do_30_tv);
        option10Unit = (TextView) rootView.findViewById(R.id.lp11_work_do_10_unit_tv);
        option20Unit = (TextView) rootView.findViewById(R.id.lp11_work_do_20_unit_tv);
        option30Unit = (TextView) rootView.findViewById(R.id.lp11_work_do_30_unit_tv);
        submitButton = (FrameLayout) rootView.findViewById(R.id.lp11_work_do_submit_btn);
        // Each control gets its own listener instance, so lastClickTime and submitDialog inside
        // WorkClickListener belong only to the submit button's listener.
        hardContainer.setOnClickListener(new WorkClickListener());
        normalContainer.setOnClickListener(new WorkClickListener());
        easyContainer.setOnClickListener(new WorkClickListener());
        option10Container.setOnClickListener(new WorkClickListener());
        option20Container.setOnClickListener(new WorkClickListener());
        option30Container.setOnClickListener(new WorkClickListener());
        submitButton.setOnClickListener(new WorkClickListener());

        hardLabel = (TextView) rootView.findViewById(R.id.lp11_work_do_hard_tv);
        normalLabel = (TextView) rootView.findViewById(R.id.lp11_work_do_normal_tv);
        easyLabel = (TextView) rootView.findViewById(R.id.lp11_work_do_easy_tv);
        difficultyLabels = new ArrayList<>();
        difficultyLabels.add(hardLabel);
        difficultyLabels.add(normalLabel);
        difficultyLabels.add(easyLabel);

        optionLayouts = new ArrayList<>();
        optionLayouts.add(option10Layout);
        optionLayouts.add(option20Layout);
        optionLayouts.add(option30Layout);

        optionTexts = new ArrayList<>();
        optionTexts.add(option10Text);
        optionTexts.add(option20Text);
        optionTexts.add(option30Text);

        optionUnits = new ArrayList<>();
        optionUnits.add(option10Unit);
        optionUnits.add(option20Unit);
        optionUnits.add(option30Unit);
    }

    /**
     * Only sets the texts; the selection highlights are applied by clicks, not here.
     */
    private void showItem() {
        titleView.setText(workItem.getItemName());
        detailView.setText(workItem.getItemDetail());
    }

    /**
     * An inner class, so it can read and write the fragment's selection fields and call activity
     * and getResources directly.
     */
    class WorkClickListener implements View.OnClickListener {
        /**
         * Time in ms of the last accepted submit click. Starting at 0 lets the first click
         * through, because the current time is far larger than 500.
         */
        private long lastClickTime = 0;
        /**
         * Created on first use and reused for later submits.
         */
        private MessageDialog submitDialog;

        @Override
        public void onClick(View v) {
            // Each case stores the index first and then restyles, so the field and the highlighted
            // control always agree.
            switch (v.getId()) {
                case R.id.lp11_work_do_hard_container:// 0:困难

                    feelingIndex = 0;
                    selectDifficulty(feelingIndex);
                    break;
                case R.id.lp11_work_do_normal_container: // 1:一般

                    feelingIndex = 1;
                    selectDifficulty(feelingIndex);
                    break;
                case R.id.lp11_work_do_easy_container:// 2:简单

                    feelingIndex = 2;
                    selectDifficulty(feelingIndex);
                    break;

                case R.id.lp11_work_do_10_container_clk:// 0:10

                    timerIndex = 0;
                    selectTimer(timerIndex);
                    break;
                case R.id.lp11_work_do_20_container_clk:// 1:20

                    timerIndex = 1;
                    selectTimer(timerIndex);
                    break;
                case R.id.lp11_work_do_30_container_clk:// 2:30

                    timerIndex = 2;
                    selectTimer(timerIndex);
                    break;

                // The submit button asks first; confirming sends the request.
                case R.id.lp11_work_do_submit_btn:

                    confirmSubmit();
                    break;

                default:
                    break;
            }

        }

        /**
         * Highlights the label at index and greys the other two. The loop bound of 3 assumes
         * difficultyLabels holds exactly three labels, so index must be 0 to 2.
         */
        private void selectDifficulty(int index) {
            TextView difficultyLabel = difficultyLabels.get(index);
            difficultyLabel.setBackgroundResource(R.drawable.lp11_angle12_circle_btn_2eca7d);
            difficultyLabel.setTextColor(getResources().getColor(R.color.white));
            for (int i = 0; i < 3; i++) {
                // 如果不是指定 index
                if (i != index) {
                    TextView label = difficultyLabels.get(i);
                    label.setBackgroundResource(R.drawable.lp11_angle12_circle_btn_f5f7fa);
                    label.setTextColor(getResources().getColor(R.color.lp11_BBBBBB));
                }
            }
        }

        /**
         * Same pattern as selectDifficulty, applied to the time options. The chosen layout gets
         * the green background with white text and unit; the other two get a white background with
         * grey text.
         */
        private void selectTimer(int index) {
            LinearLayout opContainer = optionLayouts.get(index);
            opContainer.setBackgroundResource(R.drawable.lp11_angle30_circle_layout_2eca7d);
            TextView opText = optionTexts.get(index);
            opText.setTextColor(getResources().getColor(R.color.white));
            TextView opUnit = optionUnits.get(index);
            opUnit.setTextColor(getResources().getColor(R.color.white));
            for (int i = 0; i < 3; i++) {
                // 如果不是指定 index
                if (i != index) {
                    LinearLayout container = optionLayouts.get(i);
                    container.setBackgroundResource(R.drawable.lp10_white);
                    TextView text = optionTexts.get(i);
                    text.setTextColor(getResources().getColor(R.color.lp10_999999));
                    TextView unit = optionUnits.get(i);
                    unit.setTextColor(getResources().getColor(R.color.lp10_cccccc));
                }
            }
        }

        private void confirmSubmit() {
            // Debounce: a click less than 500 ms after the last accepted one is dropped without
            // updating lastClickTime. For example, with an accepted click at 10000, a click at
            // 10300 (interval 300) is dropped and one at 10600 (interval 600) is accepted.
            long curTime = Calendar.getInstance().getTimeInMillis();
            long interval = curTime - lastClickTime;
            if (interval < 500) {
                return;
            } else {
                lastClickTime = curTime;
            }

            if (submitDialog == null) {
                submitDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                        "确定要提交作业吗？",
                        getString(R.string.lp10_dialog_confirm),
                        getString(R.string.lp10_dialog_cancel));
            }
            // The listener is set again on every call, replacing the previous one. Confirming
            // calls submitHomework; cancelling only dismisses the dialog.
            submitDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    submitHomework();
                }

                @Override
                public void onCancel() {
                    submitDialog.dismiss();
                }
            });
            // The isVisible check keeps a second show from stacking the same dialog while it is
            // already on screen.
            if (!submitDialog.isVisible()) {
                submitDialog.show(activity.getSupportFragmentManager(), "showSubmitAlert");
            }
        }

        /**
         * Copies the current selection into the entity, then sends the item ID with the feeling
         * and timer indices read back from it.
         */
        private void submitHomework() {
            workItem.setFeeling(feelingIndex);
            workItem.setTimer(timerIndex);
            Observable<BaseResponse<Object>> observable = ApiClient.getInstance().getEasyWorkApi().finishWork(
                    workItem.getItemID(),
                    workItem.getFeeling().getIndex(),
                    workItem.getTimer().getIndex());
            // Unsubscribing a still-active earlier request means only the newest submit's result
            // reaches the toasts, the event and finish below.
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.unsubscribe();
            }
            subscriber = new ResultSubscriber<Object>() {
                @Override
                protected void onMessage(String message) {
                    // Any failure message is replaced by a fixed retry prompt. The selection
                    // fields are untouched, so the user can submit again as is.
                    activity.showToast("作业提交失败，请重新提交！");
                }

                @Override
                protected void onSuccess(Object data) {
                    // Marks the entity finished before posting, so the receiver of the event gets
                    // the updated item.
                    workItem.setFinish(1);
                    EventBus.getDefault().post(new EasyWorkItemHolder(itemPosition, workItem));
                    activity.showToast("作业提交成功");
                    activity.finish();
                }
            };
            RequestManager.getInstance()
                    .request(observable, subscriber, "", ActivityState.DESTROY,
                            activity.lifecycleSubject, false, false);
        }
    }
}
