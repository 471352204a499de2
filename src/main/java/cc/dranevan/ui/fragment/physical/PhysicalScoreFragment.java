/*
 * Lists a student's regular-score records with a header showing the score periods, and fetches
 * them through a ScorePresenter that answers in showResult. The student id comes from the fragment
 * arguments. If it is empty, refreshData posts a StudentIdRequestEvent and onMessageEvent resumes
 * once a StudentIdEvent carries an id. refreshData clears the list and shows the loading view.
 * showResult then either puts the presenter's data into the adapter and header, or shows a toast
 * and an error view. loadData must run before refreshData, showResult or onMessageEvent, because
 * only it creates the adapter they all use.
 */
package cc.dranevan.ui.fragment.physical;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.contract.physical.ScoreContract;
import cc.dranevan.holder.account.StudentIdEvent;
import cc.dranevan.holder.account.StudentIdRequestEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.ScoreData;
import cc.dranevan.presenter.physical.ScorePresenter;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalScoreFragment extends BaseRefreshListFragment implements ScoreContract.ScoreView {

    /**
     * Built in loadData; every later list update goes through this instance.
     */
    private HomeworkRecordAdapter adapter;

    /**
     * Holds the presenter's data object; applyScore reassigns it from presenter.getData() after
     * each successful load.
     */
    private ScoreData score;
    private ScoreContract.ScorePresenter<ScoreData> presenter;


    /**
     * Set from the arguments or later by onMessageEvent; while it is empty, refreshData asks for
     * an id instead of loading.
     */
    private String studentId;

    /**
     * The id is stored under "student_id", the same key onCreate reads back from getArguments().
     */
    public static PhysicalScoreFragment newInstance(String studentId) {
        final PhysicalScoreFragment fragment = new PhysicalScoreFragment();
        final Bundle args = new Bundle();
        args.putString("student_id", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPresenter assigns the presenter field, so the getData call on the next line depends
        // on this call coming first.
        setPresenter(new ScorePresenter(this, activity.lifecycleSubject));
        score = presenter.getData();
        // Registered for the StudentIdEvent reply to refreshData. It is unregistered in
        // onDestroy, so the subscription lasts for the whole fragment lifetime.
        EventBus.getDefault().register(this);
        Bundle argument = getArguments();
        if (argument != null) {
            studentId = argument.getString("student_id");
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
        // The list starts from the records in the presenter's current data object and gets the
        // single header view from createHeaderView.
        adapter = new HomeworkRecordAdapter(score.getHomework_record());
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshData() {
        // Clears old rows by swapping in a fresh ScoreData's record list; with isUseEmpty(false)
        // the empty view stays off until showResult turns it back on.
        adapter.setNewData(new ScoreData().getHomework_record());
        adapter.setEmptyView(getLoadingView());
        adapter.isUseEmpty(false);
        // With no id, the answer arrives as a StudentIdEvent. onMessageEvent stores the id and
        // calls back here, so the request goes out only once an id is known.
        if (TextUtils.isEmpty(studentId)) {
            // no student selected yet: ask for the default child
            EventBus.getDefault().post(new StudentIdRequestEvent());
        } else {
            loadScore(studentId);
        }
    }

    /**
     * Only starts the request; the presenter reports back through showResult.
     */
    private void loadScore(String studentId) {
        presenter.loadScore(studentId);
    }


    /**
     * Binds one homework record per row; the header is added separately in loadData.
     */
    class HomeworkRecordAdapter extends BaseQuickAdapter<ScoreData.HomeworkRecordEntity, BaseViewHolder> {

        public HomeworkRecordAdapter(List<ScoreData.HomeworkRecordEntity> data) {
            super(R.layout.lp10_physical_score_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ScoreData.HomeworkRecordEntity item) {
            helper.setText(R.id.item_name, item.getItem_name())
                    .setText(R.id.time, "更新时间: " + DateUtils.convertDate(item.getTime(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_YMD_DOT));
            ImageView icon = helper.getView(R.id.icon);

            TextView recordText = helper.getView(R.id.record);
            TextView scoreText = helper.getView(R.id.score);
            TextView levelText = helper.getView(R.id.lp10_score_level);
            View levelBg = helper.getView(R.id.lp10_score_level_bg);
            // A show_level of "1" shows the record with its unit, the score and the level badge.
            // Any other value moves the record with its unit into the score text. The badge
            // becomes INVISIBLE, which keeps its space, while the record text becomes GONE, which
            // removes it.
            if (TextUtils.equals(item.getShow_level(), "1")) {
                recordText.setVisibility(View.VISIBLE);
                levelBg.setVisibility(View.VISIBLE);
                recordText.setText(item.getRecord() + item.getUnit());
                scoreText.setText(item.getScore() + "分");
                levelBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable(item.getLevel()));
                levelText.setText(ScoreEvaluator.getLevelText(item.getLevel()));
            } else {
                recordText.setVisibility(View.GONE);
                levelBg.setVisibility(View.INVISIBLE);
                scoreText.setText(item.getRecord() + item.getUnit());
            }
            // The same drawable serves as both placeholder and error image for the icon URL.
            ImageLoader.load(icon, R.drawable.lp10_icon_sport_error, R.drawable.lp10_icon_sport_error, item.getIcon());
        }
    }

    @Override
    public void setPresenter(ScoreContract.ScorePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(boolean success, String message) {
        // Turns the empty view back on for both outcomes, so either the "no records" view or the
        // error view can show when the list is empty.
        adapter.isUseEmpty(true);
        if (success) {
            applyScore(message);
        } else {
            showError(message);
        }
    }

    private void applyScore(String message) {
        score = presenter.getData();
        // The empty view is set before the data, so a null or empty record list shows the
        // no-records message at once.
        if (score.getHomework_record() == null || score.getHomework_record().isEmpty())
            adapter.setEmptyView(getEmptyView("暂无平时成绩"));
        adapter.setNewData(score.getHomework_record());
        // The header is refreshed from the same data object the list came from.
        updateHeader(score);
    }

    private void showError(String message) {
        activity.showToast(message);
        // Switches the empty view to the error view first, then clears the rows so that view is
        // what the list shows.
        adapter.setEmptyView(getErrorView(message));
        adapter.setNewData(new ScoreData().getHomework_record());
    }



    protected View rootView;
    private View headerView;

    /**
     * Inflates the header only once and reuses it, but reattaches the click listener on each call.
     * It gets full width and wrap-content height.
     */
    protected View createHeaderView() {
        if (headerView == null) {
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_score_header, null);
            headerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerView.findViewById(R.id.lp10_score).setOnClickListener(headerClickListener);
        return headerView;
    }
    private View.OnClickListener headerClickListener = new SafeClickListener(){

        @Override
        public void onSafeClick(View v) {
            // Reads studentId at click time, so it uses the id from the latest StudentIdEvent.
            CommActivity.openPhysicalNational(activity, studentId);
        }
    };

    /**
     * Relies on headerView having been created by createHeaderView; only the periods text is
     * updated.
     */
    private void updateHeader(ScoreData data) {
        if (data != null) {
            TextView periods = (TextView) headerView.findViewById(R.id.periods);
            periods.setText(data.getPeriods());
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter can be touched
     * directly. A non-empty id is stored and the refresh is rerun. Otherwise the event's error
     * message is shown, or a default text if that message is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudentIdEvent defaultChildEvent) {
        if (defaultChildEvent != null) {
            if (!TextUtils.isEmpty(defaultChildEvent.getStudentId())) {
                studentId = defaultChildEvent.getStudentId();
                // studentId is now non-empty, so this refresh goes straight to loadScore rather
                // than posting another request.
                refreshData();
            } else if (TextUtils.isEmpty(defaultChildEvent.getErrorMessage())) {
                adapter.setEmptyView(getErrorView("没有获取到默认孩子"));
            } else {
                adapter.setEmptyView(getErrorView(defaultChildEvent.getErrorMessage()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View getEmptyView(String msg) {
        // The empty view is inflated once, given a white background, a 280dp height and the empty
        // icon, and then reused.
        if (emptyView == null) {
            emptyView = activity.getLayoutInflater().inflate(R.layout.base_error_view, (ViewGroup) recyclerView.getParent(), false);
            emptyView.setBackgroundResource(R.color.white);
            emptyView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(280.0F, activity)));
            ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.err_loading_img);
            emptyIcon.setImageResource(R.drawable.lp10_homework_ifno_empty);
        }
        TextView textView = (TextView) emptyView.findViewById(R.id.error_loading_text);
        // An empty msg keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
        return emptyView;
    }
}
