/*
 * Shows one day's homework for a child with submit and wait buttons, and places the base class
 * list inside a finish layout. onActivityCreated starts loadHomework, and the response fills the
 * list and the date and teacher lines through showData. showWorkInfo also stores the work info as
 * the submit button's tag, which the click handler reads to count finished items before calling
 * onSubmitClick. EventBus registration lasts from onCreate to onDestroy.
 */
package cc.dranevan.ui.fragment.homework2;

import rx.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.holder.DayHomeworkChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.ui.page.PageLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业详情(底部带提交按钮)
 */

public class HomeworkSubmitFragment extends HomeworkBaseFragment {
    /**
     * Shows one child's homework detail with a submit and a wait button in the header view; the
     * detail is reloaded whenever a DayHomeworkChangedEvent is posted.
     */
    private PageLayout pageLayout;
    private View submitView;
    private TextView teacherText;
    private TextView timeText;

    public static HomeworkSubmitFragment newInstance(ChildrenInfoData infoEntity){
        HomeworkSubmitFragment fragment = new HomeworkSubmitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("CHILDRENINFODATA",infoEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Turns off swipe-back on the host activity; nothing in this class turns it back on.
        activity.disableSwipeBack();
        Bundle bundle = getArguments();
        if (bundle != null){
            childrenInfo = bundle.getParcelable("CHILDRENINFODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity,inflater,container);
        View rootView = inflater.inflate(R.layout.lp10_homework_finish_layout,container,false);
        // The base view goes into the layout's contentView group, and the whole finish layout
        // becomes the PageLayout content.
        ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.contentView);
        contentView.addView(
                super.onCreateView(inflater,contentView,savedInstanceState)
        );
        pageLayout.setContentView(rootView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title group is hidden, and this page sets no title or count.
        pageLayout.hideTitleGroup();

        if (childrenInfo != null){
            loadHomework();
        }
    }

    private void loadHomework(){
        pageLayout.showLoading();
        requestData(childrenInfo.getStudent_id(),childrenInfo.getWorkDate());
    }

    /*===================================数据相关 start ===================================*/
    private  void showData(HomeWorkDetailData data,String date){
        // An empty work list counts as a failure, the same as null data. Retry goes back through
        // loadHomework, so the loading state shows again.
        if (data == null || data.getWork_data() == null || data.getWork_data().isEmpty()){
            pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                @Override
                public void onRetry() {
                    loadHomework();
                }
            },"获取作业失败,请稍后重试");
            return;
        }
        pageLayout.showContent();
        buildItems(data.getWork_data());

        // The date shown comes from the request and overwrites whatever the response carried, so
        // the time line matches the date that was asked for; work_info must be present for this
        // call.
        data.getWork_info().setHomework_date(date);
        showWorkInfo(data.getWork_info());
    }

    private void requestData(String studentId,final String date){
        Observable<BaseResponse<HomeWorkDetailData>> observable =
                ApiClient.getInstance().getHomeworkApi().fetchHomeworkDetail(studentId,date);
        ResultSubscriber<HomeWorkDetailData> subscriber = new ResultSubscriber<HomeWorkDetailData>() {
            @Override
            protected void onSuccess(HomeWorkDetailData data) {
                // date is final so this callback can hand the requested date to showData.
                showData(data,date);
            }

            @Override
            protected void onMessage(String msg) {
                pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadHomework();
                    }
                },msg);
                activity.showToast(msg);
            }
        };
        RequestManager.getInstance().request(observable,subscriber,"",ActivityState.DESTROY,activity.lifecycleSubject,false,false);
    }
    /*===================================数据相关 end===================================*/

    @Override
    protected View createHeaderView() {
        // The footer layout is inflated into the footerView field but returned from
        // createHeaderView, so the buttons and the date and teacher lines sit in the header;
        // createFooterView returns null.
        if (footerView == null){
            footerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_footer,null);
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
        }
        submitView = footerView.findViewById(R.id.lp10_submit_homework);
        submitView.setOnClickListener(clickListener);
        TextView waitButton = footerView.findViewById(R.id.lp10_submit_homework_wait);
        // The wait button is made visible and sent to the same listener as submit.
        waitButton.setVisibility(View.VISIBLE);
        waitButton.setOnClickListener(clickListener);

        teacherText = footerView.findViewById(R.id.lp10_homework_footer_teatcher);
        timeText = footerView.findViewById(R.id.lp10_homework_footer_time);
        return footerView;
    }

    private void showWorkInfo(HomeWorkDetailData.WorkInfoEntity data){
        timeText.setText("作业时间:" + data.getHomework_date());
        teacherText.setText("布置老师:" + data.getTeacher());
        // The tag is the only link between the loaded data and the submit click; until a response
        // is shown it is null, and a submit click does nothing.
        submitView.setTag(data);
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    private  View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_submit_homework:
                    HomeWorkDetailData.WorkInfoEntity entity = (HomeWorkDetailData.WorkInfoEntity) v.getTag();
                    if (entity != null){
                        // Completed count is total minus remaining, with 0 passed as the fallback
                        // for each parse: num "10" and surplus "3" give complete 7.
                        int total = NumberUtils.parseIntOrDefault(entity.getNum(),0);
                        int remain = NumberUtils.parseIntOrDefault(entity.getSurplus(),0);
                        int complete = total - remain;
                        onSubmitClick(complete,total,entity);
                    }

                    break;
                case R.id.lp10_submit_homework_wait:
                    // Wait closes the host activity without submitting.
                    activity.finish();
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DayHomeworkChangedEvent event){
        // Skips loadHomework's showLoading, so the current content stays visible until the new
        // response or an error page replaces it.
        requestData(childrenInfo.getStudent_id(),childrenInfo.getWorkDate());
    }

    @Override
    public boolean shouldInterceptBackPress() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
