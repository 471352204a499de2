/*
 * Runs one homework item as a row of pages, one per step from 1 to the item's count, shown in a
 * ViewPager and tracked through the per-page state kept in doHomeworkList. Results arrive as event
 * bus messages: ItemDetail stores a page's record and moves the working state forward, and
 * NextHomeworkItemEvent turns to the next page or, on the last page, sends every page's record to
 * the server. On success the records are written back into the current item and into its match in
 * workList. The screen then either closes through CloseHomeworkEvent, if the item was already
 * done, or opens the finish screen. Arguments must come from newInstance, and the event
 * subscription lasts from onCreate to onDestroy.
 */
package cc.dranevan.ui.fragment.homework;

import rx.Observable;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.ui.ViewUtils;
import cc.dranevan.event.HomeworkSubmittedEvent;
import cc.dranevan.event.homework.CloseHomeworkEvent;
import cc.dranevan.event.homework.ItemDetail;
import cc.dranevan.event.homework.NextHomeworkItemEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.DoHomeWorkData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.modle.homework.HomeWorkFinishData;
import cc.dranevan.tools.dialog.KeyBoardDialog;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.tools.dialog.TimeKeyboardDialog;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.homework.adapter.HomeWorkPagerAdapter;
import cc.dranevan.widget.indicator.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DoHomeworkFragment extends BaseActivityFragment {
    protected View rootView;
    private LinearLayout layout;
    private ArrayList<HomeWorkDetailData.WorkDataEntity> workList;
    private HomeWorkDetailData.WorkDataEntity currentEntity;
    private ChildrenInfoData childrenInfo;
    private ViewPager viewPager;
    private HomeWorkPagerAdapter pagerAdapter;
    private TextView scoreButton;
    private MessageDialog exitDialog;


    /**
     * Backing list shared with the pager adapter; index i holds the page with id i + 1, which the
     * ItemDetail handler relies on to map an event back to its page.
     */
    ArrayList<DoHomeWorkData> doHomeworkList = new ArrayList<>();

    /**
     * The bundle keys here must match the ones read back in onCreate.
     */
    public static DoHomeworkFragment newInstance(ArrayList<HomeWorkDetailData.WorkDataEntity> workList, HomeWorkDetailData.WorkDataEntity currentEntity, ChildrenInfoData childrenInfo) {
        DoHomeworkFragment fragment = new DoHomeworkFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("HOMEWORKDATA", workList);
        args.putParcelable("HOMEDO", currentEntity);
        args.putParcelable("CHILDRENINFODATA", childrenInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public DoHomeworkFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before the view
        // exists; the handlers guard with viewPager null checks for that reason.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            workList = args.getParcelableArrayList("HOMEWORKDATA");
            currentEntity = args.getParcelable("HOMEDO");
            childrenInfo = args.getParcelable("CHILDRENINFODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lp10_do_homework_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        PageIndicatorView pageIndicatorView = (PageIndicatorView) rootView.findViewById(R.id.pageIndicator);

        //fragment init
        rootView.findViewById(R.id.lp10_do_homework_cancel).setOnClickListener(clickListener);
        scoreButton = (TextView) rootView.findViewById(R.id.lp10_do_homework_jump_to_score);
        // Must run after scoreButton is found, since it sets that button up, and before the
        // adapter and indicator are built, because both take their content and size from
        // doHomeworkList.
        initDoHomeworkItems();
        pagerAdapter = new HomeWorkPagerAdapter(getChildFragmentManager(), doHomeworkList, childrenInfo);
        viewPager.setAdapter(pagerAdapter);
        pageIndicatorView.setCount(doHomeworkList.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The button is only updated when the item needs a score; otherwise it stays
                // INVISIBLE as set in initDoHomeworkItems.
                DoHomeWorkData entity = doHomeworkList.get(position);
                if (isScoreRequired(currentEntity.getPut_type())) {
                    // NOSTART is a page not yet reached. Setting a click listener makes a view
                    // clickable again, so the else branch undoes setClickable(false).
                    if (entity.getHomeworkState() == DoHomeWorkData.NOSTART) {
                        scoreButton.setTextColor(getResources().getColor(R.color.lp10_a5e5a3));
                        scoreButton.setClickable(false);
                    } else {
                        scoreButton.setTextColor(getResources().getColor(R.color.white));
                        scoreButton.setOnClickListener(clickListener);
                    }
                    if (entity.getHomeworkState() == DoHomeWorkData.RESTART
                            || entity.getHomeworkState() == DoHomeWorkData.FINISH) {
                        scoreButton.setText("修改成绩");
                    } else {
                        scoreButton.setText("跳过计时,录入成绩");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Example: count "3" gives ids 1, 2, 3 with states CANSTART, NOSTART, NOSTART, so only the
     * first page starts as the working one. An unparsable count becomes 0 and leaves the list
     * empty. childrenInfo must be non-null here.
     */
    private void initDoHomeworkItems() {
        if (currentEntity != null) {
            if (isScoreRequired(currentEntity.getPut_type())) {
                scoreButton.setVisibility(View.VISIBLE);
                scoreButton.setOnClickListener(clickListener);
            } else {
                scoreButton.setVisibility(View.INVISIBLE);
            }
            if (!doHomeworkList.isEmpty()) {
                doHomeworkList.clear();
            }
            // Each page copies the item's fields, so changing the item after this point does not
            // reach the pages.
            int count = NumberUtils.parseIntOrDefault(currentEntity.getCount(), 0);
            for (int i = 1; i < count + 1; i++) {
                DoHomeWorkData entity = new DoHomeWorkData();
                entity.setId(i);
                entity.setCount(count);
                entity.setUnit(currentEntity.getUnit());
                entity.setName(currentEntity.getName());
                // A missing or unparsable duration becomes 0 rather than failing.
                entity.setDuration(NumberUtils.parseIntOrDefault(currentEntity.getDuration(), 0));
                entity.setPut_type(currentEntity.getPut_type());
                entity.setFormat(currentEntity.getFormat());
                entity.setHomeworkState(i == 1 ? DoHomeWorkData.CANSTART : DoHomeWorkData.NOSTART);
                entity.setShowLevel(currentEntity.getShow_level());
                // Grade and gender come from childrenInfo and are stored on every page.
                entity.setGrade(childrenInfo.getGrade());
                entity.setSex(childrenInfo.getGender());
                entity.setHome_id(currentEntity.getItem_id());
                doHomeworkList.add(entity);
            }
        }
    }

    //返回为false则不需要录入分数,返回为true则需要录入分数
    private boolean isScoreRequired(String putType) {
        // Only put_type "1" means no score entry; null or any other value returns true, since
        // TextUtils.equals treats null as unequal to "1".
        return !TextUtils.equals(putType, "1");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NextHomeworkItemEvent event) {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (doHomeworkList.size() > currentItem + 1) {
                viewPager.setCurrentItem(currentItem + 1);
            } else {
                submitScores(doHomeworkList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseHomeworkEvent event) {
        // Posted by this fragment after a repeat submission and by HomeworkFinishFragment; each
        // receiver finishes its own activity.
        if (activity != null) {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemDetail event) {
        if (viewPager != null && event != null) {
            // Page ids start at 1, so itemId 2 maps to index 1.
            int itemIndex = event.getItemId() - 1;
            DoHomeWorkData currentData = doHomeworkList.get(itemIndex);
            currentData.setRecord(event.getRecord());
            currentData.setLevel(event.getLevel());
            // Set before the scan, so the reporting page itself never counts as the working page.
            currentData.setHomeworkState(DoHomeWorkData.RESTART);
            // A page becomes working (CANSTART) only if no page is still working and none is
            // FINISH. Otherwise the recorded page gets RESTART, or FINISH if it was the last one.
            boolean homeworkFinished = false;
            int workingHomeworkIndex = -1;
            // Example with 3 pages: page 1 reports and becomes RESTART, no page is CANSTART or
            // FINISH, so page 2 becomes CANSTART. Later page 3 reports with pages 1 and 2 already
            // RESTART; index 3 is not below size 3, so page 3 becomes FINISH.
            for (int i = 0; i < doHomeworkList.size(); i++) {
                DoHomeWorkData page = doHomeworkList.get(i);
                if (page.getHomeworkState() == DoHomeWorkData.CANSTART) {
                    workingHomeworkIndex = i;
                }
                if (page.getHomeworkState() == DoHomeWorkData.FINISH) {
                    homeworkFinished = true;
                }
            }
            if (!homeworkFinished && workingHomeworkIndex == -1) {
                if (doHomeworkList.size() > itemIndex + 1) {
                    doHomeworkList.get(itemIndex + 1).setHomeworkState(DoHomeWorkData.CANSTART);
                } else {
                    currentData.setHomeworkState(DoHomeWorkData.FINISH);
                }
            }
            // Refreshes the pager so the pages show the new states.
            pagerAdapter.notifyDataSetChanged();
            // The label follows the page that just reported, not necessarily the page on screen.
            if (currentData.getHomeworkState() == DoHomeWorkData.RESTART || currentData.getHomeworkState() == DoHomeWorkData.FINISH) {
                scoreButton.setText("修改成绩");
            } else {
                scoreButton.setText("跳过计时,录入成绩");
            }
        }

    }

    /**
     * Hides the keyboard first, so the dialog is not shown under an open keyboard.
     */
    public void showExitDialog() {
        ViewUtils.hideKeyboard(activity);
        // Built once and reused. showNow adds it at once, and the isAdded check stops a second show
        // while it is open.
        if (exitDialog == null) {
            exitDialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title), "本次作业未完成,确认退出?", getString(R.string.lp10_dialog_confirm), getString(R.string.lp10_dialog_cancel));
            exitDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exitDialog.dismiss();
                    // Confirming leaves without submitting; the records gathered so far are not
                    // sent.
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });
        }
        if (!exitDialog.isAdded()) {
            exitDialog.showNow(activity.getSupportFragmentManager(), "showhomeworkExitDialog");
        }
    }

    /**
     * One listener serves both the cancel button and the score button, told apart by view id.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.lp10_do_homework_cancel:
                    showExitDialog();
                    break;
                case R.id.lp10_do_homework_jump_to_score:
                    if (viewPager != null) {
                        // Format "1" opens TimeKeyboardDialog and any other value opens
                        // KeyBoardDialog; both get the data of the page now on screen.
                        DoHomeWorkData data = doHomeworkList.get(viewPager.getCurrentItem());
                        if (TextUtils.equals(data.getFormat(), "1")) {
                            TimeKeyboardDialog.newInstance(doHomeworkList.get(viewPager.getCurrentItem())).show(activity.getSupportFragmentManager(), "showFormatJumpDailog");
                        } else {
                            KeyBoardDialog.newInstance(doHomeworkList.get(viewPager.getCurrentItem())).show(activity.getSupportFragmentManager(), "showJumpDailog");
                        }
                    }
                    break;

            }
        }
    };

    @Override
    public boolean shouldInterceptBackPress() {
        showExitDialog();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds one JSON object per page in list order, with the page id as sort; two pages give two
     * objects with sort 1 and sort 2. The progress shown here is hidden in the request callbacks.
     */
    private void submitScores(ArrayList<DoHomeWorkData> list) {
        activity.showProgress("正在提交成绩");
        try {
            JSONArray records = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                DoHomeWorkData data = list.get(i);
                JSONObject entity = new JSONObject();
                entity.put("record", data.getRecord());
                entity.put("sort", data.getId());
                records.put(entity);
            }
            // The student id comes from childrenInfo and the work id from the current item.
            submitHomework(childrenInfo.getStudent_id(), currentEntity.getId(), records.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void submitHomework(String student_id, String work_id, String record) {
        Observable<BaseResponse<HomeWorkFinishData>> observable = ApiClient.getInstance().getHomeworkApi().submitWork(student_id, work_id, record);
        ResultSubscriber<HomeWorkFinishData> resultSubscriber = new ResultSubscriber<HomeWorkFinishData>() {

            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(HomeWorkFinishData data) {
                // HomeworkSubmittedEvent is posted before any local data changes.
                EventBus.getDefault().post(new HomeworkSubmittedEvent());
                // Each page becomes a RecordEntity with its id as a string sort, in page order.
                List<HomeWorkDetailData.WorkDataEntity.RecordEntity> recordEntities = new ArrayList<>();
                for (int i = 0; i < doHomeworkList.size(); i++) {
                    DoHomeWorkData currentData = doHomeworkList.get(i);
                    HomeWorkDetailData.WorkDataEntity.RecordEntity newRecord = new HomeWorkDetailData.WorkDataEntity.RecordEntity();
                    newRecord.setUnit(currentData.getUnit());
                    newRecord.setShow_level(currentData.getShowLevel());
                    newRecord.setFormat(currentData.getFormat());
                    newRecord.setRecord(currentData.getRecord());
                    newRecord.setSort(currentData.getId() + "");
                    newRecord.setLevel(currentData.getLevel());
                    recordEntities.add(newRecord);
                }
                currentEntity.setRecord(recordEntities);
                // The old status is kept before it is overwritten with "1", so a repeat submission
                // can be told from a first completion.
                String oldState = currentEntity.getStatus();
                currentEntity.setStatus("1");
                // Only the first entry with the same id is updated; this is the list handed on to
                // the finish screen, which looks for entries not yet marked "1".
                for (int i = 0; i < workList.size(); i++) {
                    HomeWorkDetailData.WorkDataEntity entity = workList.get(i);
                    if (TextUtils.equals(currentEntity.getId(), entity.getId())) {
                        entity.setRecord(currentEntity.getRecord());
                        entity.setStatus(currentEntity.getStatus());
                        break;
                    }
                }
                activity.hideProgress();
                // A repeat submission closes the open homework screens; a first completion opens
                // the finish screen with the updated list.
                if (TextUtils.equals(oldState, "1")) {
                    EventBus.getDefault().post(new CloseHomeworkEvent());
                } else {
                    CommActivity.openDoHomeworkFinish(activity, workList, currentEntity, childrenInfo);
                }

            }

        };
        // The request is tied to the activity's lifecycle subject with ActivityState.DESTROY.
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }
}
