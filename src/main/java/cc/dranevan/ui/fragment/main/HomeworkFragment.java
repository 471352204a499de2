/*
 * Shows one child's homework for today. It fetches one summary from the homework API, switches the
 * page wrapper between loading, error and content states, and fills the student header, best-child
 * card, submission status, progress bar and weather panel from that response. The last response is
 * cached in homeWorkData, and its student and work fields are copied into childrenInfo, which the
 * homework button hands to the next screen. Refresh events, resuming on a different day and being
 * un-hidden all trigger a reload: some go through showLoadingAndReload, others call
 * loadHomeworkData directly. A progress event updates the bar locally without any request.
 */
package cc.dranevan.ui.fragment.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.event.DataChangedEvent;
import cc.dranevan.event.RefreshEvent;
import cc.dranevan.event.ReloadEvent;
import cc.dranevan.event.homework.HomeworkProgressEvent;
import cc.dranevan.event.homework.HomeworkRefreshEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkTotalData;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.HomeworkListActivity;
import cc.dranevan.ui.page.PageLayout;

import rx.Observable;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeworkFragment extends BaseActivityFragment {

    private TextView bestChildYear;
    private TextView bestChildMonthDay;

    private ImageView bestChildAvatar;
    private TextView bestChildName;
    private View bestChildDateView;


    private TextView homeworkDate;

    /**
     * Subscriber of the latest request; loadHomeworkData unsubscribes it before starting a new
     * one, so only the newest request's callbacks run.
     */
    ResultSubscriber<HomeWorkTotalData> request;

    private TextView submitInfo;
    private ImageView finishTimeIcon;
    private ImageView submitIcon;
    private TextView finishTime;
    private TextView teacherName;
    private TextView totalNum;

    private PageLayout pageView;

    /**
     * Last non-null response, null until the first success; isStudentIdEmpty, onResume and the
     * progress-event handler all read it.
     */
    private HomeWorkTotalData homeWorkData;

    private View weatherView;
    private ImageView weatherImage;
    private TextView weatherInfo;
    private TextView weatherCity;

    private ImageView studentAvatar;

    private TextView studentName;

    private ImageView finishLittleImage;
    private TextView finishLittleInfo;

    private TextView progressLeftText;
    private TextView progressRightText;

    private ProgressBar progressBar;

    private TextView homeworkBtnInfo;

    private View homeworkButton;

    protected View rootView;

    /**
     * Created once and updated field by field in showHomeworkData, so it keeps earlier values for
     * fields a later response leaves out; the work fields are written only when work_data is
     * present.
     */
    private ChildrenInfoData childrenInfo = new ChildrenInfoData();


    public static HomeworkFragment newInstance() {
        return new HomeworkFragment();
    }

    public HomeworkFragment() {

    }

    /**
     * With no student id yet this reloads instead of navigating. Otherwise the tag set from
     * is_submit picks the screen: "1" opens the submitted-work detail, and any other value,
     * including a tag never set because work_data was absent, opens today's list.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_homework_btn:
                    if (isStudentIdEmpty()) {
                        showLoadingAndReload();
                    } else {
                        if (TextUtils.equals((String) v.getTag(), "1")) {
                            CommActivity.openHomeworkSubmitDetail(activity, childrenInfo);
                        } else {
                            HomeworkListActivity.startTodayDetail(activity, childrenInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before
        // onActivityCreated binds the views; setProgress and the progress handler null-check views
        // for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout becomes the content of a PageLayout, whose root is what the fragment
        // returns; the title bar, the student circle and the loading/error/content switching all
        // go through pageView.
        pageView = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_main_homework_layout, container, false);
        pageView.setContentView(rootView);
        return pageView.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The report icon and the student circle both need a student id from a loaded response;
        // without one they reload the page instead of opening the history or the child picker.
        pageView.setTitleRightImage(R.drawable.lp10_icon_homework_report, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (isStudentIdEmpty()) {
                    showLoadingAndReload();
                } else {
                    CommActivity.openHomeWorkHistory(activity, homeWorkData.getStudent_info().getStudent_id());
                }
            }
        });
        pageView.showCircleView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStudentIdEmpty()) {
                    showLoadingAndReload();
                } else {
                    CommActivity.openSelectChildren(activity, homeWorkData.getStudent_info().getStudent_id());
                }

            }
        });
        pageView.setTitleText("今日作业");
        // The title area's circle image and text serve as the student avatar and name; the default
        // icon shows until showHomeworkData loads the real one.
        studentAvatar = pageView.getCircleImage();
        studentAvatar.setImageResource(R.drawable.lp_icon_normal_children_normal);
        studentName = pageView.getCircleText();
        // Views are bound before showLoadingAndReload because its success callback writes into
        // them.
        bindViews();
        bindListeners();
        showLoadingAndReload();
    }


    private void bindViews() {

        // Loaded from the app's assets on each call and applied only to the best-child year and
        // month-day text.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "DINEngschrift.otf");

        bestChildAvatar = (ImageView) rootView.findViewById(R.id.lp10_yesterday_best_child_image);
        bestChildName = (TextView) rootView.findViewById(R.id.lp10_yesterday_best_child_name);

        bestChildDateView = rootView.findViewById(R.id.lp10_yesterday_best_child_date_view);
        bestChildYear = (TextView) rootView.findViewById(R.id.lp10_yesterday_best_child_date_year);
        bestChildMonthDay = (TextView) rootView.findViewById(R.id.lp10_yesterday_best_child_date_md);

        bestChildMonthDay.setTypeface(typeface);
        bestChildYear.setTypeface(typeface);

        homeworkDate = (TextView) rootView.findViewById(R.id.lp10_homework_date);

        submitIcon = (ImageView) rootView.findViewById(R.id.lp10_homework_submit_info_view);
        finishTimeIcon = (ImageView) rootView.findViewById(R.id.lp10_homework_finish_time_view);

        submitInfo = (TextView) rootView.findViewById(R.id.lp10_homework_submit_info);
        finishTime = (TextView) rootView.findViewById(R.id.lp10_homework_finish_time);
        teacherName = (TextView) rootView.findViewById(R.id.lp10_homework_teacher);
        totalNum = (TextView) rootView.findViewById(R.id.lp10_homework_total_num);

        progressLeftText = (TextView) rootView.findViewById(R.id.lp10_homework_progressbar_left);
        progressRightText = (TextView) rootView.findViewById(R.id.lp10_homework_progressbar_right);
        homeworkBtnInfo = (TextView) rootView.findViewById(R.id.lp10_homework_btn_info);
        progressBar = (ProgressBar) rootView.findViewById(R.id.lp10_homework_progressbar);

        weatherView = rootView.findViewById(R.id.lp10_homework_weather_view);
        weatherImage = (ImageView) rootView.findViewById(R.id.lp10_homework_weather_image);
        weatherInfo = (TextView) rootView.findViewById(R.id.lp10_homework_weather_info);
        weatherCity = (TextView) rootView.findViewById(R.id.lp10_homework_weather_city);

        finishLittleImage = (ImageView) rootView.findViewById(R.id.lp10_homework_finish_little_image);
        finishLittleInfo = (TextView) rootView.findViewById(R.id.lp10_homework_finish_little_info);
        homeworkButton = rootView.findViewById(R.id.lp10_homework_btn);
    }

    private void bindListeners() {
        homeworkButton.setOnClickListener(clickListener);
    }

    /**
     * Null data leaves the screen and the cache as they are. Student fields are applied whatever
     * has_work says, so the header and childrenInfo stay current even on the empty page. has_work
     * "3" shows the publishing message, any value other than "1" or "3" shows the no-homework
     * page, and only "1" fills the content views.
     */
    private void showHomeworkData(HomeWorkTotalData data) {
        if (data != null) {
            homeWorkData = data;
            HomeWorkTotalData.StudentInfoEntity studentInfo = homeWorkData.getStudent_info();
            if (studentInfo != null) {
                studentName.setText(studentInfo.getStudent_name());
                ImageLoader.load(studentAvatar, R.drawable.lp_icon_normal_children_normal, R.drawable.lp_icon_normal_children_normal, studentInfo.getStudent_image());
                childrenInfo.setGender(studentInfo.getGender());
                childrenInfo.setGrade(studentInfo.getGrade());
                childrenInfo.setStudent_id(studentInfo.getStudent_id());
            }
            if (!TextUtils.equals(homeWorkData.getHas_work(), "1")) {
                if (TextUtils.equals(homeWorkData.getHas_work(), "3")) {
                    pageView.showErrorWithImage("作业正在发布中,请稍后查看", R.drawable.lp10_icon_homework_empty);
                } else {
                    pageView.showErrorWithImage("今日无作业", R.drawable.lp10_icon_homework_empty);
                }

            } else {
                bestChildName.setText(data.getYesterday_best_child_name());
                ImageLoader.load(bestChildAvatar, R.drawable.lp10_homework_start_nomarl_header, R.drawable.lp10_homework_start_nomarl_header, data.getYesterday_best_child_avatar());
                // The date block shows only when a best child is named; otherwise GONE removes it
                // from the layout.
                if (!TextUtils.isEmpty(data.getYesterday_best_child_name())) {
                    bestChildDateView.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    // Parsed with the dash year-month-day pattern. Calendar.MONTH is zero-based,
                    // so month index 4 prints as 5, and the day is not zero-padded, giving text
                    // such as 5-8.
                    calendar.setTime(DateUtils.parseDate(data.getYesterday_best_child_date(), DateUtils.PATTERN_YMD_DASH));
                    bestChildYear.setText(calendar.get(Calendar.YEAR) + "");
                    bestChildMonthDay.setText((calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
                } else {
                    bestChildDateView.setVisibility(View.GONE);
                }


                HomeWorkTotalData.WorkDataEntity work = data.getWork_data();
                if (work != null) {
                    childrenInfo.setWorkDate(work.getWork_date());
                    childrenInfo.setWorkNum(work.getWork_nums());
                    childrenInfo.setFinishTime(work.getFinish_time());
                    homeworkDate.setText(DateUtils.convertDate(work.getWork_date(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_MD_CHINESE));

                    // Read back by the click listener, which compares it with "1" to choose
                    // between the submit detail and today's list.
                    homeworkButton.setTag(work.getIs_submit());

                    // Three states. Submitted ("1") hides the deadline row. Not submitted with
                    // allow_submit "0" shows the closed icon and also hides it. Otherwise the
                    // unsubmitted icon and the deadline built from finish_time are shown.
                    if (TextUtils.equals(work.getIs_submit(), "1")) {
                        finishTimeIcon.setVisibility(View.GONE);
                        finishTime.setVisibility(View.GONE);
                        submitIcon.setImageResource(R.drawable.lp10_icon_homework_submit);
                        submitInfo.setText("已提交");
                    } else {
                        if (TextUtils.equals(work.getAllow_submit(), "0")) {
                            finishTimeIcon.setVisibility(View.GONE);
                            finishTime.setVisibility(View.GONE);
                            submitIcon.setImageResource(R.drawable.lp10_icon_homework_timeout);
                            submitInfo.setText("已截止");
                        } else {
                            finishTimeIcon.setVisibility(View.VISIBLE);
                            finishTime.setVisibility(View.VISIBLE);
                            submitIcon.setImageResource(R.drawable.lp10_icon_homework_unsubmit);
                            submitInfo.setText("未提交");

                            finishTime.setText("截止" + work.getFinish_time());

                        }
                    }
                    // An empty teacher name leaves the text blank instead of showing the bare
                    // "assigned" suffix.
                    teacherName.setText(TextUtils.isEmpty(work.getTeacher_name()) ? "" : (work.getTeacher_name() + "布置"));
                    totalNum.setText(work.getWork_nums());

                    // Missing or unparsable counts become 0. Example: work_nums "10" and surplus
                    // "3" give finishNums 7, texts for 7 done and 3 left, the do-homework label,
                    // and a 7/10 bar. Surplus "0" gives 10 == 10 and the all-done texts. If both
                    // counts are 0, finishNums equals workNums as well, so the all-done text shows
                    // with a 0/0 bar.
                    int workNums = NumberUtils.parseIntOrDefault(work.getWork_nums(), 0);
                    int surplusNums = NumberUtils.parseIntOrDefault(work.getSurplus(), 0);
                    int finishNums = workNums - surplusNums;

                    if (finishNums == workNums) {
                        progressLeftText.setText("已全部完成");
                        progressRightText.setText("");
                        homeworkBtnInfo.setText("查看作业");
                    } else {
                        progressLeftText.setText("已完成" + finishNums + "个");
                        progressRightText.setText("剩余" + surplusNums + "个");
                        homeworkBtnInfo.setText("做作业");
                    }
                    // These run after the progress branch, so in this method a submitted or closed
                    // assignment always ends with the view-homework label, even when items remain.
                    if (TextUtils.equals(work.getIs_submit(), "1")) {
                        homeworkBtnInfo.setText("查看作业");
                    }
                    if (TextUtils.equals(work.getAllow_submit(), "0")) {
                        homeworkBtnInfo.setText("查看作业");
                    }
                    setProgress(finishNums, workNums);

                    // Only the exact string "0" counts as nobody finished; any other value is
                    // printed before the finished suffix.
                    if (TextUtils.equals(work.getComplete_children_num(), "0")) {
                        finishLittleImage.setImageResource(R.drawable.lp10_homework_litter_first);
                        finishLittleInfo.setText("快来第一个完成作业");
                    } else {
                        finishLittleImage.setImageResource(R.drawable.lp10_homework_litter_mvp);
                        finishLittleInfo.setText(work.getComplete_children_num() + "人已完成");
                    }

                }
                HomeWorkTotalData.WeatherEntity weatherEntity = data.getWeather();
                // Missing weather hides the panel with INVISIBLE, which keeps its space in the
                // layout, unlike the GONE used for the date block.
                if (weatherEntity != null) {
                    weatherView.setVisibility(View.VISIBLE);
                    weatherInfo.setText(weatherEntity.getQlty());
                    weatherCity.setText(weatherEntity.getCity());
                    ImageLoader.load(weatherImage, R.color.white, R.color.white, weatherEntity.getImage());
                } else {
                    weatherView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Used where the loading page should cover the screen: the first load, retries, refresh events
     * and clicks made before a student id exists.
     */
    private void showLoadingAndReload() {
        pageView.showLoading();
        loadHomeworkData();
    }


    /**
     * On success the content state is shown and the data rendered; on a message the retry page is
     * shown. An earlier subscriber that is still subscribed is cancelled first, so overlapping
     * triggers (resume, un-hide, events) don't let an older response render after a newer one.
     */
    private void loadHomeworkData() {
        if ((request != null) && !request.isUnsubscribed()) {
            request.unsubscribe();
        }
        Observable<BaseResponse<HomeWorkTotalData>> observable = ApiClient.getInstance().getHomeworkApi().fetchTodayList();
        request = new ResultSubscriber<HomeWorkTotalData>() {

            @Override
            protected void onMessage(String message) {
                // The error page and the toast both show the server message. Retry goes through
                // showLoadingAndReload so the loading page shows again.
                pageView.showErrorWithRetry(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        showLoadingAndReload();
                    }
                }, message);
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(HomeWorkTotalData data) {
                pageView.showContent();
                showHomeworkData(data);
            }
        };
        // The subscriber is handed to RequestManager together with the activity's lifecycleSubject
        // and ActivityState.DESTROY.
        RequestManager.getInstance().request(observable, request, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }


    /**
     * Max is set before progress so the value is measured against the new range. When progress
     * equals max, 0 of 0 included, the finished drawable replaces the normal one. progressBar
     * stays null until bindViews runs.
     */
    private void setProgress(int progress, int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            if (progress == max) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.lp10_homework_progressbar_finish));
            } else {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.lp10_homework_progressbar));
            }
        }

    }


    /**
     * True before any successful load, or when the response had no student info or an empty
     * student id; every handler that needs the id checks this first.
     */
    private boolean isStudentIdEmpty() {
        return (homeWorkData == null) || (homeWorkData.getStudent_info() == null) || TextUtils.isEmpty(homeWorkData.getStudent_info().getStudent_id());
    }


    /**
     * RefreshEvent and HomeworkRefreshEvent reload behind the loading page. ReloadEvent and
     * DataChangedEvent below call loadHomeworkData directly, so the current page stays visible
     * until the response arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent refreshEvent) {
        showLoadingAndReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeworkRefreshEvent homeworkRefreshEvent) {
        showLoadingAndReload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent reloadEvent) {
        loadHomeworkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataChangedEvent dataChangedEvent) {
        loadHomeworkData();
    }

    /**
     * Updates the bar and texts from the event's counts without a request; for example, total 5
     * and finished 2 give 2 done, 3 left and the do-homework label. The text views are
     * null-checked because events can arrive before bindViews. The cached is_submit and
     * allow_submit then override the label the same way showHomeworkData does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeworkProgressEvent progressEvent) {
        if (progressEvent != null) {
            int workNums = progressEvent.getTotal();
            int finishNums = progressEvent.getFinished();
            setProgress(finishNums, workNums);
            int surplusNums = workNums - finishNums;
            if ((progressLeftText != null) && (progressRightText != null) && (homeworkBtnInfo != null)) {
                if (finishNums == workNums) {
                    progressLeftText.setText("已全部完成");
                    progressRightText.setText("");
                    homeworkBtnInfo.setText("查看作业");
                } else {
                    progressLeftText.setText("已完成" + finishNums + "个");
                    progressRightText.setText("剩余" + surplusNums + "个");
                    homeworkBtnInfo.setText("做作业");
                }
                if ((homeWorkData != null) && (homeWorkData.getWork_data() != null)) {
                    HomeWorkTotalData.WorkDataEntity work = homeWorkData.getWork_data();
                    if (TextUtils.equals(work.getIs_submit(), "1")) {
                        homeworkBtnInfo.setText("查看作业");
                    }
                    if (TextUtils.equals(work.getAllow_submit(), "0")) {
                        homeworkBtnInfo.setText("查看作业");
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering to this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the cached work date differs from today's date formatted in the same dash
        // pattern, such as when the fragment is still alive after midnight. Nothing happens before
        // the first response or when the work date is empty.
        if ((homeWorkData != null) && (homeWorkData.getWork_data() != null)) {
            HomeWorkTotalData.WorkDataEntity work = homeWorkData.getWork_data();
            if (!TextUtils.isEmpty(work.getWork_date())) {
                String now = DateUtils.formatNow(DateUtils.PATTERN_YMD_DASH);
                if (!TextUtils.equals(work.getWork_date(), now)) {
                    loadHomeworkData();
                }
            }

        }

    }


    //支持Fragment切换的时候进行刷新页面
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the un-hide transition reloads, and without the loading page, so the old content
        // stays until the reply.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadHomeworkData();
        }
    }


}
