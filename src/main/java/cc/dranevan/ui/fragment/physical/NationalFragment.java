/*
 * Shows one student's national physical test results as a list, with a summary header above it and
 * an info footer below it. The fragment owns a presenter that loads data for the student id taken
 * from its arguments. When no id is set, it only posts a StudentIdRequestEvent. The presenter
 * answers through showResult, and showData then rereads the presenter's data, merges three result
 * groups into one titled list for the adapter, and binds the header and footer. loadData must run
 * before refreshData or showData, because both use the adapter it creates and the view fields that
 * its header and footer builders set.
 */
package cc.dranevan.ui.fragment.physical;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.contract.physical.NationalContract.NationalPresenter;
import cc.dranevan.contract.physical.NationalContract.NationalView;
import cc.dranevan.holder.account.StudentIdRequestEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.NationalData;
import cc.dranevan.presenter.physical.NationalPresenterImpl;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.DateUtils;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;
import cc.dranevan.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NationalFragment extends BaseRefreshListFragment implements NationalView {

    protected PageLayout titleBar;
    protected View contentView;

    /**
     * Created in onCreate, and used both to start a load (loadNational) and to read the loaded
     * data (getData).
     */
    private NationalPresenter<NationalData> presenter;
    /**
     * Holds the presenter's data object and is reread after every successful load, so it always
     * matches the latest response.
     */
    private NationalData nationalData;
    private NationalAdapter adapter;

    /**
     * header view
     */
    private TextView scoreText;//成绩
    private TextView levelText;//等级
    private View levelBg;
    private TextView nameText;//姓名
    private ImageView sexIcon;//性别
    private TextView ageText;//年龄
    private TextView yearText;
    private TextView headerText;
    /**
     * headerContent and headerEmpty are toggled together by bindStudentInfo: exactly one of them
     * is visible, depending on whether a total score exists.
     */
    private View headerContent;
    private View headerEmpty;

    /**
     * footer view
     */

    private View footerView;
    /**
     * Container the footer rows are built into in code; bindFooter empties it before every
     * rebuild.
     */
    private LinearLayout footerList;

    /**
     * The student id is passed in the arguments under "student_id". A null or empty id makes
     * refreshData post a StudentIdRequestEvent instead of sending a request.
     */
    public static NationalFragment newInstance(String studentId) {

        Bundle args = new Bundle();
        args.putString("student_id", studentId);
        NationalFragment fragment = new NationalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments in onCreate, and stays null when the fragment has no arguments.
     */
    private String studentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is set first because the next line reads its data object.
        setPresenter(new NationalPresenterImpl(this, activity.lifecycleSubject));
        nationalData = presenter.getData();
        Bundle b = getArguments();
        if (b != null) {
            studentId = b.getString("student_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is built before the base class creates the list view, because that list is
        // placed inside it. The fragment returns the title bar's root, not the bare list.
        initTitleBar(inflater, container);
        View listView = super.onCreateView(inflater, container, savedInstanceState);
        titleBar.setContentView(listView);
        return titleBar.getRootView();
    }

    private void initTitleBar(LayoutInflater inflater, ViewGroup container) {
        titleBar = PageLayout.create(activity, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText("\u56fd\u6807\u4f53\u6d4b\u6210\u7ee9\u5355");
        titleBar.enableBackButton(activity);
        initRecyclerView();
    }

    @Override
    protected void loadData() {

        // The adapter starts with only the other group. showData later replaces the rows with the
        // merged list from all three groups.
        adapter = new NationalAdapter(nationalData.getOther());
        adapter.addFooterView(createFooterView());
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void refreshData() {
        // The loading view stands in until showData or showError replaces it. Without a student
        // id, no request is made here and only the event is posted.
        adapter.setEmptyView(getLoadingView());
        if (TextUtils.isEmpty(studentId)) {
            EventBus.getDefault().post(new StudentIdRequestEvent());
        } else {
            requestStudent(studentId);
        }

    }

    private void requestStudent(String studentId) {
        presenter.loadNational(studentId);
    }


    @Override
    public void setPresenter(NationalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(boolean success, String message) {

        // success picks the data path. On failure, message is the text shown to the user.
        if (success) {

            showData(message);
        } else {
            showError(message);
        }
    }

    private void showData(String message) {
        // Reread so that the merge below works on the latest response rather than on the object
        // taken in onCreate.
        nationalData = presenter.getData();

        mergeShowList();


        // The empty view is swapped before setNewData, so an empty result shows the no-results
        // message instead of the loading view.
        if(nationalData.getShow_list()==null||nationalData.getShow_list().isEmpty()){
            adapter.setEmptyView(getErrorView("\u6682\u65e0\u6210\u7ee9"));
        }
        adapter.setNewData(nationalData.getShow_list());

        // Both binds do nothing when student_info is null, which leaves the previous header and
        // footer content in place.
        bindStudentInfo(nationalData.getStudent_info());
        bindFooter(nationalData.getStudent_info());

    }

    /**
     * 合并 数据集
     * */
    private void mergeShowList() {
        List<NationalData.ReportEntity>  other=nationalData.getOther();
        List<NationalData.ReportEntity>  peace_score=nationalData.getPeace_score();
        List<NationalData.ReportEntity>  report=nationalData.getReport();

        // Groups are appended in a fixed order: peace_score, then report, then other. Only the
        // first entry of each non-empty group gets a title here, and the adapter shows that title
        // as a section header. For example, peace_score of 2, report of 3 and an empty other give
        // 5 rows, titled at rows 0 and 2.
        List<NationalData.ReportEntity>  showList=new ArrayList<>();

        if(peace_score!=null&&!peace_score.isEmpty()){
            peace_score.get(0).setTitle("\u57fa\u7840\u6570\u636e");
            showList.addAll(peace_score);
        }

        if(report!=null&&!report.isEmpty()){
            report.get(0).setTitle("\u4f53\u6d4b\u6210\u7ee9");
            showList.addAll(report);
        }
        if(other!=null&&!other.isEmpty()){
            other.get(0).setTitle("\u5176\u5b83");
            showList.addAll(other);
        }

        // Null groups are skipped, so show_list is never null after this call, though it may be
        // empty. setTitle changes the entities inside the source lists themselves.
        nationalData.setShow_list(showList);
    }


    private void showError(String message) {
        // The toast and the empty view both show the same message.
        activity.showToast(message);

        adapter.setEmptyView(getErrorView(message));
    }


    /**
     * 创建headerView
     */
    private View headerView;

    protected View createHeaderView() {

        // Inflated only once and then reused, but the lookups below run on every call and refresh
        // the fields. No parent is passed to inflate, so the layout params are set here: full
        // width, with the height wrapping the content.
        if (headerView == null) {
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_national_header, null);
            DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(layoutParams);
        }

        scoreText = (TextView) headerView.findViewById(R.id.lp10_physical_national_score);
        levelText = (TextView) headerView.findViewById(R.id.lp10_physical_national_level);
        levelBg = headerView.findViewById(R.id.lp10_physical_national_level_bg);
        nameText = (TextView) headerView.findViewById(R.id.lp10_physical_national_name);
        sexIcon = (ImageView) headerView.findViewById(R.id.lp10_physical_national_sex);
        ageText = (TextView) headerView.findViewById(R.id.lp10_physical_national_age);
        yearText = (TextView) headerView.findViewById(R.id.lp10_physical_national_year);
        headerText = (TextView) headerView.findViewById(R.id.lp10_physical_national_header_text);
        headerContent = headerView.findViewById(R.id.lp10_physical_national_header_view);
        headerEmpty = headerView.findViewById(R.id.lp10_physical_national_header_empty);
        return headerView;
    }


    private void bindStudentInfo(NationalData.StudentInfoEntity student_info) {
        // A null entity leaves every header view as it was.
        if (student_info != null) {
            nameText.setText(student_info.getName());
            // Only a gender of "1" selects the male icon. Any other value, null included, gets the
            // female icon.
            sexIcon.setImageResource(TextUtils.equals("1", student_info.getGender()) ? R.drawable.lp10_icon_sex_man_white : R.drawable.lp10_icon_sex_woman_white);
            ageText.setText(student_info.getAge());
            scoreText.setText(student_info.getTotal_score());
            // The level text and the level background both come from ScoreEvaluator, using the
            // same total_level value.
            levelText.setText(ScoreEvaluator.getLevelText(student_info.getTotal_level()));
            levelBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable(student_info.getTotal_level()));
            yearText.setText(student_info.getSchool_year());

            //判断是否有数据
            if (TextUtils.equals("--", student_info.getTotal_score())) {
                // Reached when total_score is exactly "--": the summary is hidden, the empty
                // placeholder is shown and the header text is switched.
                headerContent.setVisibility(View.GONE);
                headerEmpty.setVisibility(View.VISIBLE);
                headerText.setText("\u6682\u65e0\u6210\u7ee9");
            } else {
                // Any other total, null or empty included, shows the summary block.
                headerContent.setVisibility(View.VISIBLE);
                headerEmpty.setVisibility(View.GONE);
                headerText.setText("\u56fd\u6807\u4f53\u6d4b\u6210\u7ee9");
            }
        }
    }

    /**
     * 创建footerView
     */
    protected View createFooterView() {

        // Inflated once, like the header, while footerList is looked up again on every call.
        if (footerView == null) {
            footerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_national_footer, null);
            DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
        }
        footerList = (LinearLayout) footerView.findViewById(R.id.item_view);
        return footerView;
    }

    private void bindFooter(NationalData.StudentInfoEntity student_info) {
        if (student_info != null) {
            // Cleared first, so each successful load rebuilds the rows instead of appending to the
            // old ones. Rows appear in the order added: standard, school, class, teacher, then
            // test time.
            footerList.removeAllViews();
            addInfoItem(footerList, student_info.getStandard());
            addInfoItem(footerList, "\u5b66\u6821:" + student_info.getSchool_name());
            addInfoItem(footerList, "\u5e74\u7ea7:" + student_info.getClass_name());
            addInfoItem(footerList, "\u6d4b\u8bd5\u8001\u5e08:" + student_info.getTeacher_name());
            // An empty test time keeps only the label. Otherwise test_time is parsed with the dash
            // year-month-day pattern and rewritten with the Chinese year-month pattern.
            if (TextUtils.isEmpty(student_info.getTest_time())) {
                addInfoItem(footerList, "\u6d4b\u8bd5\u65f6\u95f4:");
            } else {
                addInfoItem(footerList, "\u6d4b\u8bd5\u65f6\u95f4:" + DateUtils.convertDate(student_info.getTest_time(), DateUtils.PATTERN_YMD_DASH, DateUtils.PATTERN_YM_CHINESE));
            }

        }
    }

    /**
     * Builds one footer row in code: a 6dp round dot followed by a text view.
     */
    private void addInfoItem(LinearLayout parent, String text) {
        LinearLayout itemLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Row margins are 15dp left, 13dp top, 12dp right and none at the bottom. DensityUtils
        // turns each dp value into pixels for the current screen.
        layoutParams.setMargins(DensityUtils.dpToPx(15, activity),
                DensityUtils.dpToPx(13, activity),
                DensityUtils.dpToPx(12, activity), 0);
        itemLayout.setLayoutParams(layoutParams);

        CircleImageView icon = new CircleImageView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(6, activity),
                DensityUtils.dpToPx(6, activity));
        // Places 4dp above and below the 6dp dot.
        lp.setMargins(0, DensityUtils.dpToPx(4, activity), 0, DensityUtils.dpToPx(4, activity));
        icon.setLayoutParams(lp);
        icon.setImageResource(R.color.lp10_b2b2be);
        itemLayout.addView(icon);

        TextView itemText = new TextView(activity);
        // A zero width with weight 1 lets the text take all the width left after the dot and its
        // margin.
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tvLayoutParams.setMargins(DensityUtils.dpToPx(6, activity), 0, 0, 0);
        itemText.setLayoutParams(tvLayoutParams);
        itemText.setTextColor(getResources().getColor(R.color.lp10_999999));
        // setTextSize with a bare number uses scaled pixels, so the 12 follows the user's font
        // size setting.
        itemText.setTextSize(12);
        itemText.setText(text);
        itemLayout.addView(itemText);
        parent.addView(itemLayout);
    }


    /**
     * 成绩记录列表adapter
     */
    class NationalAdapter extends BaseQuickAdapter<NationalData.ReportEntity, BaseViewHolder> {

        /**
         * Every row uses one layout. The initial list comes from loadData and is later replaced
         * through setNewData.
         */
        public NationalAdapter(List<NationalData.ReportEntity> data) {
            super(R.layout.lp10_physical_national_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NationalData.ReportEntity item) {

            helper.setText(R.id.item_name, item.getItem_name());
            ImageView icon = helper.getView(R.id.icon);

            View txView = helper.getView(R.id.headertext_view);
            // Only entries given a title by mergeShowList show the section header. Both branches
            // set visibility, because row views are reused for other items.
            if (TextUtils.isEmpty(item.getTitle())) {
                txView.setVisibility(View.GONE);
            } else {
                txView.setVisibility(View.VISIBLE);
                ((TextView) helper.getView(R.id.headertext)).setText(item.getTitle());
            }


            TextView record = helper.getView(R.id.record);
            TextView score = helper.getView(R.id.score);
            TextView level = helper.getView(R.id.lp10_score_level);
            View levelBg = helper.getView(R.id.lp10_score_level_bg);
            // Item ids "14" and "23" carry two comma-separated values in record. Each of these
            // branches hides the record view and the level badge, and puts the combined text into
            // the score view.
            if (TextUtils.equals(item.getItem_id(), "14")) {
                // 视力：记录格式为"左眼,右眼"
                String[] record_arr = item.getRecord().split(",");
                String text = "";
                // Exactly two parts are required. For example, "5.0,4.8" becomes 5.0 with its
                // label, three spaces, then 4.8 with its label, while "5.0" alone or three parts
                // leave the score text empty.
                if (record_arr.length == 2) {
                    text = record_arr[0] + "\u5de6\u773c" + "   " + record_arr[1] + "\u53f3\u773c";
                }

                record.setVisibility(View.GONE);
                levelBg.setVisibility(View.GONE);
                score.setText(text);
            } else if (TextUtils.equals(item.getItem_id(), "23")) {
                // 血压：记录格式为"高压,低压"
                String[] record_arr = item.getRecord().split(",");
                String text = "";
                // Same two-part rule as the branch above, with the other pair of labels.
                if (record_arr.length == 2) {
                    text = record_arr[0] + "\u9ad8\u538b" + "   " + record_arr[1] + "\u4f4e\u538b";
                }

                record.setVisibility(View.GONE);
                levelBg.setVisibility(View.GONE);
                score.setText(text);
            } else {

                // A show_level of "1" shows the record with its unit, the score with a fixed
                // suffix, and the level badge. The badge is hidden when the record is "--", even
                // though the record text stays visible.
                if (TextUtils.equals(item.getShow_level(), "1")) {
                    record.setVisibility(View.VISIBLE);
                    levelBg.setVisibility(TextUtils.equals("--", item.getRecord()) ? View.GONE : View.VISIBLE);
                    record.setText(item.getRecord() + item.getUnit());
                    score.setText(item.getScore() + "\u5206");
                    levelBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable(item.getLevel()));
                    level.setText(ScoreEvaluator.getLevelText(item.getLevel()));
                } else {
                    // Any other show_level shows only the record with its unit, placed in the
                    // score view.
                    record.setVisibility(View.GONE);
                    levelBg.setVisibility(View.GONE);
                    score.setText(item.getRecord() + item.getUnit());
                }

            }


            // Passes the same drawable for both drawable arguments, alongside the item's icon url.
            ImageLoader.load(icon,
                    R.drawable.lp10_icon_sport_error, R.drawable.lp10_icon_sport_error,
                    item.getIcon());
        }
    }

}
