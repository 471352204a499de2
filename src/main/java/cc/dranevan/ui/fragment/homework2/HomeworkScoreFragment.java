/*
 * Shows the scored result of one child's homework for one day. The child info from the arguments
 * picks the student and date. A detail request fills a header with score, level and child data,
 * fills a footer with date, teacher and teacher comment, and hands the work list to the inherited
 * buildItems. Control runs from onActivityCreated through loadHomework and requestData into
 * showData, which either shows a retryable error or calls buildItems, showScoreInfo and
 * showWorkInfo in turn. The view fields those methods write are bound only in createHeaderView and
 * createFooterView, so both must have run before a response is shown.
 */
package cc.dranevan.ui.fragment.homework2;

import rx.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.ui.activity.CommHintActivity;
import cc.dranevan.ui.page.PageLayout;

//我的作业
public class HomeworkScoreFragment extends HomeworkBaseFragment {
    private PageLayout pageLayout;
    private TextView timeText;
    private TextView teacherText;
    private TextView checkTimeText;
    private TextView contentText;
    private TextView scoreText;
    private TextView levelText;
    private View levelBgView;
    private ImageView waitIcon;
    private TextView waitText;
    private TextView nameText;
    private ImageView sexIcon;
    private TextView ageText;
    private TextView energyText;
    private TextView useTimeText;
    private TextView unfinishText;
    private TextView totalText;
    private View commentView;
    private TextView commentText;

    /**
     * Stores the child info under the CHILDRENINFODATA key, which onCreate reads back, so the two
     * key strings must match.
     */
    public static HomeworkScoreFragment newInstance(ChildrenInfoData infoEntity){
        HomeworkScoreFragment fragment = new HomeworkScoreFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("CHILDRENINFODATA",infoEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the inherited clickable flag; nothing in this fragment sets it back.
        clickable = false;
        Bundle bundle = getArguments();
        if (bundle != null){
            // childrenInfo stays null when no arguments were set, and onActivityCreated then sets
            // no title and loads nothing.
            childrenInfo = bundle.getParcelable("CHILDRENINFODATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageLayout = PageLayout.create(activity,inflater,container);
        // The base class view becomes the PageLayout content, so the loading, error and content
        // states switch around the homework list.
        pageLayout.setContentView(super.onCreateView(inflater,container,savedInstanceState));
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLayout.enableBackButton(activity);

        if (childrenInfo != null){
            if (childrenInfo.isHistory()){
                // For a past day the work date is converted from the dash year-month-day pattern
                // to the Chinese pattern before the suffix is appended; today's work gets a fixed
                // title.
                pageLayout.setTitleText(DateUtils.convertDate(childrenInfo.getWorkDate(),DateUtils.PATTERN_YMD_DASH,DateUtils.PATTERN_YMD_CHINESE) + "的作业");
            }else {
                pageLayout.setTitleText("今日作业");
            }
            // This count comes from the child info and is overwritten with the response's num once
            // showScoreInfo runs.
            pageLayout.setTitleRightTextOnly(childrenInfo.getWorkNum() + "个");
            loadHomework();
        }
    }

    private void loadHomework(){
        // Every retry path calls back in here, so each attempt shows the loading state again
        // before the request is sent.
        pageLayout.showLoading();
        requestData(childrenInfo.getStudent_id(),childrenInfo.getWorkDate());
    }

    /*===================================数据相关 start ===================================*/
    private  void showData(HomeWorkDetailData data){
        // An empty work list counts as a failure just like null data, so the header and footer
        // keep their old contents and only the retry page shows.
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
        showScoreInfo(data.getScore_info());
        showWorkInfo(data.getWork_info(),data.getScore_info());
    }

    private void requestData(String studentId,String date){
        Observable<BaseResponse<HomeWorkDetailData>> observable = ApiClient.getInstance().getHomeworkApi().fetchHomeworkDetail(studentId,date);
        ResultSubscriber<HomeWorkDetailData> subscriber = new ResultSubscriber<HomeWorkDetailData>() {
            @Override
            protected void onSuccess(HomeWorkDetailData data) {
                showData(data);
            }

            @Override
            protected void onMessage(String msg) {
                pageLayout.showErrorWithRetry(new PageLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadHomework();
                    }
                },msg);
                // The server message is shown on the error page and also toasted.
                activity.showToast(msg);
            }
        };
        // The activity's lifecycle subject and ActivityState.DESTROY are passed, tying the request
        // to the activity's lifecycle.
        RequestManager.getInstance().request(observable,subscriber,"",ActivityState.DESTROY,activity.lifecycleSubject,false,false);
    }
    /*===================================数据相关  end  ===================================*/

    private void showWorkInfo(HomeWorkDetailData.WorkInfoEntity data,HomeWorkDetailData.ScoreInfoEntity info){
        // Both the homework date and the submit time come from the score info; only the teacher
        // name is taken from the work info.
        timeText.setText("作业时间:" + info.getHomework_date());
        teacherText.setText("布置老师:" + data.getTeacher());
        checkTimeText.setText("上交于:" + info.getSubmit_time());
        contentText.setText(getText(R.string.lp10_submit_homework_btn_summary));
        // The comment block is visible only when checked equals "1" and the comment text is
        // non-empty; in every other case, a null checked value included, it is gone.
        if (TextUtils.equals("1",info.getChecked())){   //已批改
            if (!TextUtils.isEmpty(info.getTeacher_comment())){
                commentView.setVisibility(View.VISIBLE);
                commentText.setText(info.getTeacher_comment());
            }else {
                commentView.setVisibility(View.GONE);
            }
        }else {
            commentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createFooterView() {
        // The footer is inflated once and reused, but the lookups below run on every call, so the
        // fields always point at views inside the current footer.
        if (footerView == null){
            footerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_footer,null);
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            footerView.setLayoutParams(params);
        }
        // Shows the submit time row that showWorkInfo fills; the summary text view is hidden a few
        // steps below.
        footerView.findViewById(R.id.lp10_submit_homework_time_view).setVisibility(View.VISIBLE);
        commentText = footerView.findViewById(R.id.lp10_submit_homework_pingyu);
        commentView = footerView.findViewById(R.id.lp10_submit_homework_pingyu_view);
        checkTimeText = footerView.findViewById(R.id.lp10_submit_homework_time);
        timeText = footerView.findViewById(R.id.lp10_homework_footer_time);
        teacherText = footerView.findViewById(R.id.lp10_homework_footer_teatcher);
        contentText = footerView.findViewById(R.id.lp10_submit_homework_text);
        footerView.findViewById(R.id.lp10_submit_homework_text).setVisibility(View.GONE);
        // The footer's submit button is routed to clickListener, which opens CommHintActivity.
        footerView.findViewById(R.id.lp10_submit_homework).setOnClickListener(clickListener);
        return footerView;
    }

    @Override
    protected View createHeaderView() {
        // Same once-only inflation as the footer, while the lookups rebind the score, level,
        // waiting and child fields on each call.
        if (headerView == null){
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_homework_submit_header,null);
            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            headerView.setLayoutParams(params);
        }

        scoreText = headerView.findViewById(R.id.lp10_submit_homework_score);
        levelText = headerView.findViewById(R.id.lp10_submit_homework_level);
        levelBgView = headerView.findViewById(R.id.lp10_submit_homework_level_bg);
        waitIcon = headerView.findViewById(R.id.lp10_submit_homework_wait1);
        waitText = headerView.findViewById(R.id.lp10_submit_homework_wait2);
        nameText = headerView.findViewById(R.id.lp10_submit_homework_name);
        sexIcon = headerView.findViewById(R.id.lp10_submit_homework_sex);
        ageText = headerView.findViewById(R.id.lp10_submit_homework_age);
        energyText = headerView.findViewById(R.id.lp10_submit_homework_energy);
        useTimeText = headerView.findViewById(R.id.lp10_submit_homework_usedtime);
        unfinishText = headerView.findViewById(R.id.lp10_submit_homework_unfinish);
        totalText = headerView.findViewById(R.id.lp10_submit_homework_total);
        return headerView;
    }

    private void showScoreInfo(HomeWorkDetailData.ScoreInfoEntity info){
        setUnitText(
                info.getCalorie(),
                getString(R.string.lp10_submit_homework_energy_unit),
                energyText);
        setUnitText(
                info.getTake_time(),
                getString(R.string.lp10_submit_homework_time_unit),
                useTimeText);
        setUnitText(
                info.getSurplus(),
                getString(R.string.lp10_submit_homework_unfinish_unit),
                unfinishText);
        setUnitText(
                info.getNum(),
                getString(R.string.lp10_submit_homework_total_unit),
                totalText);
        // Replaces the title count taken from the child info with the number the server returned.
        pageLayout.setTitleRightTextOnly(info.getNum() + "个");
        nameText.setText(info.getStudent_name()); //孩子姓名
        // Any gender other than "1", null included, shows the female icon.
        sexIcon.setImageResource(
                TextUtils.equals("1",info.getGender()) ? R.drawable.lp10_icon_sex_man_white : R.drawable.lp10_icon_sex_woman_white
        ); //性别
        ageText.setText(info.getAge());//年龄
        // Checked "1" shows the score and level background and hides the waiting icon and text.
        // Any other value does the reverse and leaves the score and level text as they were.
        if (TextUtils.equals("1", info.getChecked())){ //已批改
            scoreText.setVisibility(View.VISIBLE);
            levelBgView.setVisibility(View.VISIBLE);
            waitIcon.setVisibility(View.GONE);
            waitText.setVisibility(View.GONE);
            scoreText.setText(info.getScore());
            // The same level value picks both the label and its background drawable through
            // ScoreEvaluator.
            levelText.setText(ScoreEvaluator.getLevelText(info.getLevel()));    //设置等级
            levelBgView.setBackgroundResource(ScoreEvaluator.getLevelDrawable(info.getLevel()));    //设置等级背景
        }else {
            scoreText.setVisibility(View.GONE);
            levelBgView.setVisibility(View.GONE);
            waitIcon.setVisibility(View.VISIBLE);
            waitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 给TextView 设置带大小单位的 数字
     * @param text 文字
     * @param unit 单位
     * @param textView textView
     */
    private void setUnitText(String text ,String unit,TextView textView){
        // The number and unit are joined, and the split point lies the unit's length from the end.
        // For text "35" and a two-character unit the string has four characters, so start is 2:
        // characters 0 and 1 get the 20sp span and 2 and 3 get the 10sp span. A null text is
        // joined as the four characters null and drawn at number size.
        SpannableString spannable = new SpannableString(text + unit);
        int start = spannable.length() - unit.length();
        AbsoluteSizeSpan numberSpan = new AbsoluteSizeSpan(
                DensityUtils.spToPx(20.0F,getActivity()));    //数字字号设为20sp (转为px)
        AbsoluteSizeSpan unitSpan = new AbsoluteSizeSpan(
                DensityUtils.spToPx(10.0F,getActivity()));    //单位字号设为10sp (转为px)
        spannable.setSpan(numberSpan,0,start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(unitSpan,start,spannable.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Only the footer submit button is wired to this listener; any other id falls through the
     * switch and does nothing.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lp10_submit_homework:
                    CommHintActivity.startCommHint(activity);
                    break;
            }
        }
    };
}
