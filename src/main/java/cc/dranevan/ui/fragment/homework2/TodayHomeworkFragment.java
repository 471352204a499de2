/*
 * Shows one day's homework for a child: a page layout with a title bar, a progress header, the
 * item list from the base class, and a footer with the date, teacher and a submit button. The
 * ChildrenInfoData argument picks the student and date. onActivityCreated sets the titles and
 * requests the homework through ApiClient and RequestManager. A non-empty result fills the items,
 * progress header and footer; an empty result or an error shows a retry page. A
 * DayHomeworkChangedEvent triggers a new request, and each progress update posts a
 * HomeworkProgressEvent. In history mode clicks are turned off, the green title is hidden and
 * submit is hidden.
 */
package cc.dranevan.ui.fragment.homework2;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.holder.DayHomeworkChangedEvent;
import cc.dranevan.event.homework.HomeworkProgressEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 今日作业列表
 */

public class TodayHomeworkFragment extends HomeworkBaseFragment {
    /**
     * Wraps rootView and switches between its loading, content and error-with-retry states; it
     * also owns the title bar.
     */
    private PageLayout pageLayout;
    private ProgressBar progressBar;//进度条
    private TextView progressLeftText;//已完成
    private TextView progressRightText;//剩余
    private View submitButton;//提交按钮
    private TextView teacherText;//布置老师
    private TextView timeText;//作业时间
    private View rootView;//跟布局

    //获取今日作业
    public static TodayHomeworkFragment newInstance(ChildrenInfoData infoData) {
        TodayHomeworkFragment fragment = new TodayHomeworkFragment();
        Bundle args = new Bundle();
        args.putParcelable("CHILDRENINFODATA", infoData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so DayHomeworkChangedEvent events reach this
        // fragment for its whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments childrenInfo stays unset, and onActivityCreated then only enables
            // the back button.
            childrenInfo = args.getParcelable("CHILDRENINFODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        pageLayout = PageLayout.create(activity, inflater, container);
        // The base class list is built with contentView as its container and added into it, then
        // rootView goes inside pageLayout, whose root is what this method returns.
        rootView = inflater.inflate(R.layout.lp10_homework_today_layout, container, false);
        ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.contentView);
        View listView = super.onCreateView(inflater, contentView, savedInstanceState);
        contentView.addView(listView);
        pageLayout.setContentView(rootView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //加载功能
        pageLayout.enableBackButton(activity);
        if (childrenInfo != null) {
            if (childrenInfo.isHistory()) {
                //历史作业
                clickable = false;
                pageLayout.setTitleText(DateUtils.convertDate(childrenInfo.getWorkDate(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_YMD_CHINESE) + "的作业");
                rootView.findViewById(R.id.lp10_homework_green_title).setVisibility(View.GONE);
            } else {
                //今日作业
                pageLayout.setTitleText("今日作业");
            }
            // Shows the item count from the arguments until showProgress replaces it with the
            // count from the server.
            pageLayout.setTitleRightTextOnly(childrenInfo.getWorkNum() + "个");
            ((TextView) rootView.findViewById(R.id.lp10_homework_finish_time)).setText("截止" + childrenInfo.getFinishTime());
            //初始化Adapter
            loadHomework();

        }
    }

    //创建底部视图
    @Override
    protected View createFooterView() {
        // The footer is inflated once and reused, but its children and the click listener are
        // looked up or set again on every call.
        if (footerView == null) {
            footerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_footer, null);
            footerView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        }
        //提交按钮
        submitButton = footerView.findViewById(R.id.lp10_submit_homework);
        submitButton.setOnClickListener(submitClickListener);
        teacherText = footerView.findViewById(R.id.lp10_homework_footer_teatcher);
        timeText = footerView.findViewById(R.id.lp10_homework_footer_time);
        // INVISIBLE hides the submit button while keeping its space, so the footer layout does not
        // shift.
        if (childrenInfo.isHistory()) {
            submitButton.setVisibility(View.INVISIBLE);
        }
        return footerView;

    }

    /**
     * 绑定FooterView
     */
    private void bindFooter(HomeWorkDetailData.WorkInfoEntity info) {
        timeText.setText("作业时间:" + info.getHomework_date());
        teacherText.setText("布置老师:" + info.getTeacher());
        // The tag is how submitClickListener finds the current work info; until this runs the tag
        // is null and a tap does nothing.
        submitButton.setTag(info);
    }

    /**
     * 创建HeaderView
     */
    @Override
    protected View createHeaderView() {
        // Inflates the progress layout. As in createFooterView, the view is cached but its
        // children are looked up again on each call.
        if (headerView == null) {
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_today_header, null);
            headerView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        }
        progressBar = headerView.findViewById(R.id.lp10_homework_progressbar);
        progressLeftText = headerView.findViewById(R.id.lp10_homework_progressbar_left);
        progressRightText = headerView.findViewById(R.id.lp10_homework_progressbar_right);
        return headerView;
    }

    /**
     * 显示进度
     */
    private void showProgress(HomeWorkDetailData.WorkInfoEntity info) {
        pageLayout.setTitleRightTextOnly(info.getNum() + "个");
        // Example: num "5", surplus "2" gives completed 3, "已完成3个" and "剩余2个", and a bar at 3 of
        // 5. With num "4" and surplus "0", completed equals total and the all-done text shows with
        // an empty right label.
        int total = NumberUtils.parseIntOrDefault(info.getNum(), 0);
        int surplus = NumberUtils.parseIntOrDefault(info.getSurplus(), 0);
        int completed = total - surplus;
        if (completed == total) {
            //全部完成
            progressLeftText.setText("已全部完成");
            progressRightText.setText("");
        } else {
            //未全部完成
            progressLeftText.setText("已完成" + completed + "个");
            progressRightText.setText("剩余" + surplus + "个");
        }
        updateProgressBar(completed, total);
    }

    /**
     * 获取今日作业
     */
    private void loadHomework() {
        // Retry listeners call back into this method, so every retry shows the loading state again
        // before the request.
        pageLayout.showLoading();
        requestHomework(childrenInfo.getStudent_id(), childrenInfo.getWorkDate());
    }

    private void onHomeworkLoaded(HomeWorkDetailData homeWorkDetailData, String date) {
        //Item
        if (homeWorkDetailData != null && homeWorkDetailData.getWork_data() != null && !homeWorkDetailData.getWork_data().isEmpty()) {
            pageLayout.showContent();
            buildItems(homeWorkDetailData.getWork_data());
            //Header
            homeWorkDetailData.getWork_info().setHomework_date(date);
            showProgress(homeWorkDetailData.getWork_info());
            bindFooter(homeWorkDetailData.getWork_info());
        } else {
            pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                @Override
                public void onRetry() {
                    loadHomework();
                }
            }, "获取作业失败,请稍后重试");
        }
    }

    private void requestHomework(String studentId, final String date) {
        // date is final because the anonymous subscriber below captures it and passes it on to
        // onHomeworkLoaded.
        Observable<BaseResponse<HomeWorkDetailData>> observable = ApiClient.getInstance().getHomeworkApi().fetchHomeworkDetail(studentId, date);
        ResultSubscriber<HomeWorkDetailData> callback = new ResultSubscriber<HomeWorkDetailData>() {
            @Override
            protected void onSuccess(HomeWorkDetailData data) {
                onHomeworkLoaded(data, date);
            }

            @Override
            protected void onMessage(String message) {
                pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadHomework();
                    }
                }, message);
                // An error message shows both on the retry page and as a toast.
                activity.showToast(message);
            }
        };
        // The request is tied to the activity's lifecycle subject with ActivityState.DESTROY.
        RequestManager.getInstance().request(observable, callback, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * 设置进度条
     */
    private void updateProgressBar(int current, int max) {
        // progressBar is null until createHeaderView has run; in that case nothing is updated and
        // no progress event is posted.
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(current);
            // The finished drawable is chosen whenever current equals max, which includes 0 of 0.
            if (current == max) {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.lp10_homework_progressbar_finish));
            } else {
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.lp10_homework_progressbar));
            }
            //通知完成进度
            EventBus.getDefault().post(new HomeworkProgressEvent(current, max));
        }
    }

    //监听事件 刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DayHomeworkChangedEvent event) {
        //请求数据
        requestHomework(childrenInfo.getStudent_id(), childrenInfo.getWorkDate());
    }

    /**
     * 提交作业
     */
    private View.OnClickListener submitClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.lp10_submit_homework:
                    // The count is worked out as in showProgress: num "5", surplus "2" passes
                    // current 3 and total 5 to onSubmitClick.
                    HomeWorkDetailData.WorkInfoEntity infoEntity = (HomeWorkDetailData.WorkInfoEntity) view.getTag();
                    if (infoEntity != null) {
                        int total = NumberUtils.parseIntOrDefault(infoEntity.getNum(), 0);
                        int current = total - NumberUtils.parseIntOrDefault(infoEntity.getSurplus(), 0);
                        onSubmitClick(current, total, infoEntity);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the fragment gets no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
