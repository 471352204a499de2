/*
 * Base for the homework sub-pages. It lays out a three-column grid from a flat item list: each
 * work gets a full-width row. Its score records follow either as one-column cells padded to a
 * multiple of three, or as one full-width horizontal list once the work's count exceeds 3. A
 * subclass must set childrenInfo before onActivityCreated, supply header and footer views, and
 * feed works through buildItems. Submitting goes through onSubmitClick, which picks a dialog from
 * the completion counts; the confirm button sends the request. Horizontal list offsets are stored
 * per adapter position on detach and re-applied on the next scroll after re-attach.
 */
package cc.dranevan.ui.fragment.homework2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.ApiException;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basemoudle.widget.adapter.BaseMultiItemQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.event.HomeworkSubmitErrorEvent;
import cc.dranevan.event.HomeworkSubmitSuccessEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity.RecordEntity;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkInfoEntity;
import cc.dranevan.modle.homework.HomeWorkFinishData;
import cc.dranevan.modle.homework.MultipleHomeworkItem;
import cc.dranevan.tools.dialog.HomeworkDialog;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.tools.dialog.SubmitZeroDialog;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.tools.text.TimeFormatUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.DoHomeworkInfoActivity;
import cc.dranevan.ui.activity.HomeWorkActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业界面子界面的基类
 */
public abstract class HomeworkBaseFragment extends BaseActivityFragment {
    /**
     * The views, the click listener and the adapter are built in onActivityCreated only when this
     * is non-null. buildItems relies on items and adapter, which exist only after that.
     */
    protected ChildrenInfoData childrenInfo;
    protected View recycleLayout;
    protected RecyclerView recyclerView;

    protected View footerView;
    protected View headerView;


    /**
     * The full work list is handed as an extra to the detail and do-homework pages, where it
     * serves to step to the previous or next work.
     */
    private ArrayList<WorkDataEntity> workDetails;
    /**
     * The same list object the adapter was given. buildItems rebuilds it in place and then hands
     * it back through setNewData.
     */
    private List<MultipleHomeworkItem> items;
    private MultipleItemAdapter adapter;
    /**
     * Width in pixels of the default display, filled by initScreenWidth.
     */
    private int screenWidth;

    /**
     * The last result dialog shown. It is kept so that a visible one can be dismissed before a new
     * one opens.
     */
    private MessageDialog dialog;
    // 每个item的位置对应的水平移动的距离
    private Map<Integer, Integer> scrollOffsets = new HashMap<>();

    /**
     * 当前的子界面是否开放点击事件, 默认 可点击
     */
    protected boolean clickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recycleLayout = inflater.inflate(R.layout.base_recycleview_layout, container, false);
        return recycleLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without child info nothing is set up; the fragment keeps only the inflated layout.
        if (childrenInfo != null) {
            initScreenWidth();
            initRecyclerView();
            initAdapter();
        }
    }

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) recycleLayout.findViewById(R.id.base_recyclerview);
        recyclerView.setBackgroundResource(R.color.lp10_ebebeb);
        // Three spans per row. Span sizes come from each item: 3 for a work row or a horizontal
        // score list, 1 for a single score cell.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        // 历史做过记录 设置空
        if (clickable && !childrenInfo.isHistory()) {
            // The touch listener is attached only when clickable is true and the child info is not
            // a history record. Otherwise rows do not react to taps.
            recyclerView.addOnItemTouchListener(new ItemClickListener() {
                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildClick(adapter, view, position);
                    switch (view.getId()) {
                        case R.id.lp10_homework_item_detail_click:
                            // A check of size >= position + 1 means position is a valid index into
                            // items, and that buildItems has already run.
                            if (workDetails != null && items != null && items.size() >= position + 1) {
                                WorkDataEntity workDetail = items.get(position).getWorkDetail();
                                Intent intent = new Intent(activity, DoHomeworkInfoActivity.class);
                                // 所有作业的数量 --> 用户获取 下一个 和 上一个
                                intent.putParcelableArrayListExtra("HOMEWORKDATA", workDetails);
                                // 当前选中的作业
                                intent.putExtra("HOMEDO", workDetail);
                                intent.putExtra("CHILDRENINFODATA", childrenInfo);
                                startActivity(intent);
                                // Slides the detail page up while the current page stays still.
                                activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
                            }
                            break;
                    }
                }

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemClick(adapter, view, position);
                    // A work's row starts doing it, with the extras the item page gets.
                    if (workDetails != null && items != null && items.size() >= position + 1
                            && items.get(position).getWorkDetail() != null) {
                        Intent intent = new Intent(activity, HomeWorkActivity.class);
                        intent.putParcelableArrayListExtra("HOMEWORKDATA", workDetails);
                        intent.putExtra("HOMEDO", items.get(position).getWorkDetail());
                        intent.putExtra("CHILDRENINFODATA", childrenInfo);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                    super.onItemChildLongClick(adapter, view, position);
                }
            });
        }
    }
    /**
     * Flattens the works into grid items. Example: count "2" with two records gives a work row
     * (span 3), two score cells (span 1) and one padding cell (span 1), which is six spans,
     * exactly two rows. Count "5" gives the work row plus one span-3 horizontal list. An
     * unparsable count counts as 0 and takes the cell path.
     */
    protected void buildItems(ArrayList<WorkDataEntity> work) {
        this.workDetails = work;
        // The list is cleared in place so the adapter keeps its reference to the same list.
        if (!items.isEmpty()) {
            items.clear();
        }
        for (int i = 0; i < work.size(); i++) {
            WorkDataEntity data = work.get(i);
            items.add(new MultipleHomeworkItem(
                    MultipleHomeworkItem.HOMEWORK, 3, data, null, null
            ));
            // A work with a null or empty record list adds only its own row.
            if (data.getRecord() != null && !data.getRecord().isEmpty()) {
                List<RecordEntity> recordDetail = data.getRecord();
                // 项目个数小于等于 3个的为 一个item 一行显示
                if (NumberUtils.parseIntOrDefault(data.getCount(), 0) <= 3) {
                    // Each record is also given its work's unit, level flag and format, because
                    // convertItem reads them from the record alone.
                    for (int j = 0; j < recordDetail.size(); j++) {
                        RecordEntity scoreInfo = recordDetail.get(j);
                        // 一行三个 所以每一个占一列
                        // 单位
                        scoreInfo.setUnit(data.getUnit());
                        // 是否显示评级
                        scoreInfo.setShow_level(data.getShow_level());
                        // 格式
                        scoreInfo.setFormat(data.getFormat());
                        // 是否是真实的成绩记录 非真实的记录 表示用于 重数据隐藏或显示
                        scoreInfo.setIsShow("1");
                        // 只有一个成绩记录的时候 不显示排名
                        if (recordDetail.size() == 1) {
                            scoreInfo.setIsShowSort("0");
                        } else {
                            scoreInfo.setIsShowSort("1");
                        }
                        items.add(new MultipleHomeworkItem(
                                MultipleHomeworkItem.HOMEWORK_SCORE_ITEM, 1, null, scoreInfo, null
                        ));
                    }
                    // 用于填充 3-size size=([1,2])
                    if (recordDetail.size() != 0 && recordDetail.size() < 3) {
                        // 填充的item
                        RecordEntity paddingInfo = new RecordEntity();
                        paddingInfo.setShow_level(data.getShow_level());
                        paddingInfo.setIsShow("0");
                        // The padding copies the real cells' rank rule. With one record, rank is
                        // GONE everywhere; otherwise it is INVISIBLE, so padding keeps the same
                        // height. Example: one record adds two padding cells, both with isShowSort
                        // "0".
                        if (recordDetail.size() == 1) {
                            paddingInfo.setIsShowSort("0");
                        } else {
                            paddingInfo.setIsShowSort("1");
                        }
                        // The loop adds 3 - size cells: two for one record, one for two records.
                        for (int k = 0; k < 3 - recordDetail.size(); k++) {
                            items.add(new MultipleHomeworkItem(
                                    MultipleHomeworkItem.HOMEWORK_SCORE_ITEM, 1, null, paddingInfo, null
                            ));
                        }
                    }

                } else {
                    // 否则作为一个item
                    for (int j = 0; j < recordDetail.size(); j++) {
                        RecordEntity scoreInfo = recordDetail.get(j);
                        // 单位
                        scoreInfo.setUnit(data.getUnit());
                        // 是否显示评级
                        scoreInfo.setShow_level(data.getShow_level());
                        // 格式
                        scoreInfo.setFormat(data.getFormat());
                    }
                    items.add(new MultipleHomeworkItem(
                            MultipleHomeworkItem.HOMEWORK_SCORE_RECY, 3, null, null, recordDetail
                    ));
                }
            }
        }
        // The adapter is always refreshed, even when work is empty and items ends up empty.
        adapter.setNewData(items);
    }

    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new MultipleItemAdapter(activity, items);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // The span for an adapter position is looked up directly in items.
                return items.get(position).getSpanSize();
            }
        });
        //footer
        View footer = createFooterView();
        //header
        View header = createHeaderView();
        // A subclass may return null from either factory to leave out that view.
        if (header != null) {
            adapter.addHeaderView(header);
        }
        if (footer != null) {
            adapter.addFooterView(footer);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the metrics of the activity's default display.
     */
    private void initScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
    }

    /**
     * 提交点击
     *
     * @param finishedCount 完成的数量
     * @param totalCount    总共的数量
     * @param workInfo      作业信息
     */
    protected void onSubmitClick(int finishedCount, int totalCount, WorkInfoEntity workInfo) {
        // The allow_submit check comes first. Example: 3 of 3 finished but allow_submit "0" still
        // shows the not-yet-time dialog. 0 finished shows SubmitZeroDialog, 3 of 3 shows
        // TYPE_FINISHED, and 2 of 3 shows TYPE_UNFINISHED.
        if (TextUtils.equals(workInfo.getAllow_submit(), "0")) {
            // 作业时间未到
            showUnsubmitDialog(totalCount);
        } else if (finishedCount == 0) {
            // 没有完成 提示
            SubmitZeroDialog.getInstance().show(activity.getSupportFragmentManager(), "submitZeroDialog");
        } else if (finishedCount == totalCount) {
            // 完成
            showSubmitDialog(true, totalCount);
        } else {
            // 部分完成
            showSubmitDialog(false, totalCount);
        }
    }

    /**
     * 提示提交的dialog
     *
     * @param isAllDone     是否是完成了所有的评测
     * @param homeworkCount 作业的数量
     */
    protected void showSubmitDialog(boolean isAllDone, int homeworkCount) {
        HomeworkDialog dialog;
        if (isAllDone) {
            // 全部完成
            dialog = HomeworkDialog.newInstance(HomeworkDialog.TYPE_FINISHED, homeworkCount);
        } else {
            // 部分完成
            dialog = HomeworkDialog.newInstance(HomeworkDialog.TYPE_UNFINISHED, homeworkCount);
        }
        dialog.show(activity.getSupportFragmentManager(), "selectBottomDialog");
        // Only the right button acts. It shows progress and submits for the child's student id and
        // work date. The left button just closes.
        dialog.setListener(new HomeworkDialog.HomeworkListener() {
            @Override
            public void onRightClick() {
                activity.showProgress("正在提交作业");
                submitHomework(childrenInfo.getStudent_id(), childrenInfo.getWorkDate());
            }

            @Override
            public void onLeftClick() {

            }
        });
    }

    /**
     * 作业时间未到
     */
    protected void showUnsubmitDialog(int homeworkCount) {
        // Informational only: neither button triggers any action.
        HomeworkDialog dialog = HomeworkDialog.newInstance(HomeworkDialog.TYPE_UNSUBMITTED, homeworkCount);
        dialog.show(activity.getSupportFragmentManager(), "showUnsubmitDialog");
        dialog.setListener(new HomeworkDialog.HomeworkListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {

            }
        });
    }

    /**
     * 提交作业
     *
     * @param studentId 学生id
     * @param date      作业日期
     */
    protected void submitHomework(String studentId, String date) {
        // The finish request for one student and date. The reply is delivered to the
        // ResultSubscriber below.
        Observable<BaseResponse<HomeWorkFinishData>> observable = ApiClient.getInstance().getHomeworkApi()
                .finishHomework(studentId, date);
        ResultSubscriber<HomeWorkFinishData> subscriber = new ResultSubscriber<HomeWorkFinishData>() {
            @Override
            protected void onMessage(String msg) {
                // Server messages end the progress indicator and are shown as a toast.
                activity.hideProgress();
                activity.showToast(msg);
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // 特殊处理: 指定的错误码弹出提示框
                if (throwable instanceof ApiException) {
                    activity.hideProgress();
                    ApiException ex = (ApiException) throwable;
                    // Error code 10409 opens a dialog that leads to the submit-detail page.
                    if (ex.getErrorCode() == 10409) {
                        showResultDialog(ex.getMessage());
                    }
                }
            }

            @Override
            protected void onSuccess(HomeWorkFinishData data) {
                activity.hideProgress();
                // 提交成功 关闭当前界面并跳转
                activity.finish();
                CommActivity.openHomeworkSubmitSuccess(activity, data);
                EventBus.getDefault().post(new HomeworkSubmitSuccessEvent());
            }
        };

        // The request is tied to the activity's lifecycleSubject with ActivityState.DESTROY.
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    /**
     * 显示提交结果的提示对话框
     */
    private void showResultDialog(String text) {
        // 已显示时先关闭
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
        // The second button label is empty; only "确定" is given text.
        dialog = MessageDialog.newInstance(getString(R.string.lp10_dialog_title),
                text, "确定", "");
        dialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming posts HomeworkSubmitErrorEvent, closes this activity and opens the
                // submit-detail page for the same child.
                dialog.dismiss();
                EventBus.getDefault().post(new HomeworkSubmitErrorEvent());
                activity.finish();
                CommActivity.openHomeworkSubmitDetail(activity, childrenInfo);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Shown through this fragment's FragmentManager under the tag "update".
        dialog.show(getFragmentManager(), "update");
    }

    protected abstract View createHeaderView();

    protected abstract View createFooterView();

    /**
     * Maps each item type to its layout. HOMEWORK_SCORE_RECY items get a ScoreRecordHolder so
     * their horizontal offset can be saved when they are recycled.
     */
    class MultipleItemAdapter extends BaseMultiItemQuickAdapter {

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            convertItem(helper, ((MultipleHomeworkItem) item));
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            onViewAttached((BaseViewHolder) holder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            // Leaving the window is the point at which a horizontal score list records how far it
            // was scrolled.
            onScoreHolderDetached((BaseViewHolder) holder);
        }




        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Only the horizontal list type gets the custom holder; the other types use the base
            // adapter's default holder.
            if (viewType == MultipleHomeworkItem.HOMEWORK_SCORE_RECY) {
                int layoutId = getLayoutId(viewType);
                View view = getItemView(layoutId, parent);
                return new ScoreRecordHolder(view);
            }
            return super.onCreateDefViewHolder(parent, viewType);
        }

        public MultipleItemAdapter(Context context, List data) {
            super(data);
            addItemType(MultipleHomeworkItem.HOMEWORK, R.layout.lp10_homework_item_detail_adapter);
            addItemType(MultipleHomeworkItem.HOMEWORK_SCORE_ITEM, R.layout.lp10_homework_item_score_adapter);
            addItemType(MultipleHomeworkItem.HOMEWORK_SCORE_RECY, R.layout.lp10_homework_item_horizontal_recycle_adapter);
        }

        protected void convertItem(BaseViewHolder helper, MultipleHomeworkItem multipleItem) {
            switch (helper.getItemViewType()) {
                case MultipleHomeworkItem.HOMEWORK:
                    // The count is shown with the "组" suffix. The detail area is registered as a
                    // child click, which the touch listener turns into opening
                    // DoHomeworkInfoActivity.
                    helper.setText(R.id.lp10_homework_item_detail_name, multipleItem.getWorkDetail().getName())
                            .setText(R.id.lp10_homework_item_detail_count, multipleItem.getWorkDetail().getCount() + "组")
                            .addOnClickListener(R.id.lp10_homework_item_detail_click);
                    ImageView image = helper.getView(R.id.lp10_homework_item_detail_image);
                    TextView rightInfo = helper.getView(R.id.lp10_homework_item_right_info);
                    View rightImage = helper.getView(R.id.lp10_homework_item_right_image);
                    ImageLoader.load(image,
                            R.drawable.lp10_icon_sport_error,
                            R.drawable.lp10_icon_sport_error,
                            multipleItem.getWorkDetail().getIcon());
                    // Status "1" shows "重做作业" with the arrow visible. Any other status shows "做作业"
                    // and hides the arrow with INVISIBLE, so the row layout does not shift.
                    if (TextUtils.equals("1", multipleItem.getWorkDetail().getStatus())) {
                        rightInfo.setText("重做作业");
                        rightImage.setVisibility(View.VISIBLE);
                    } else {
                        rightInfo.setText("做作业");
                        rightImage.setVisibility(View.INVISIBLE);
                    }
                    if (!clickable) {
                        // 只是不可以点击 而且 没有文字
                        rightInfo.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MultipleHomeworkItem.HOMEWORK_SCORE_ITEM:
                    // The cell's column is its layout position modulo 3.
                    switch (helper.getLayoutPosition() % 3) {
                        case 0:
                            helper.getView(R.id.lp10_homework_score_line).setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            helper.getView(R.id.lp10_homework_score_line).setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            helper.getView(R.id.lp10_homework_score_line).setVisibility(View.VISIBLE);
                            break;
                    }
                    // get views
                    View levelBg = helper.getView(R.id.lp10_homework_score_level_bg);
                    TextView levelTv = helper.getView(R.id.lp10_homework_score_level);
                    TextView levelHintTv = helper.getView(R.id.lp10_homework_score_level_hint);
                    TextView scoreTv = helper.getView(R.id.lp10_homework_score_score);
                    TextView unitTv = helper.getView(R.id.lp10_homework_score_unit);
                    TextView rankTv = helper.getView(R.id.lp10_homework_score_sort);
                    RecordEntity scoreData = multipleItem.getRecordDetail();
                    // Padding cells use INVISIBLE wherever a real cell in the same row shows a
                    // view, and GONE where it hides one. That keeps padding the same height as its
                    // neighbours.
                    if (TextUtils.equals(scoreData.getIsShow(), "0")) {
                        // 1.需要隐藏所有的view
                        if (!TextUtils.equals(scoreData.getShow_level(), "1")) {
                            levelBg.setVisibility(View.GONE);
                            levelTv.setVisibility(View.GONE);
                            levelHintTv.setVisibility(View.INVISIBLE);
                        } else {
                            levelBg.setVisibility(View.INVISIBLE);
                            levelTv.setVisibility(View.INVISIBLE);
                            levelHintTv.setVisibility(View.INVISIBLE);
                        }
                        scoreTv.setVisibility(View.INVISIBLE);
                        unitTv.setVisibility(View.INVISIBLE);
                        if (TextUtils.equals(scoreData.getIsShowSort(), "1")) {
                            rankTv.setVisibility(View.INVISIBLE);
                        } else {
                            rankTv.setVisibility(View.GONE);
                        }
                    } else if (TextUtils.equals(scoreData.getIsShow(), "1")) {
                        // 2.需要显示所有的view
                        levelBg.setVisibility(View.VISIBLE);
                        levelTv.setVisibility(View.VISIBLE);
                        levelHintTv.setVisibility(View.VISIBLE);
                        scoreTv.setVisibility(View.VISIBLE);
                        unitTv.setVisibility(View.VISIBLE);
                        rankTv.setVisibility(View.VISIBLE);
                        // Format "1" runs the record through TimeFormatUtils.formatDuration; any
                        // other format shows the raw record string.
                        scoreTv.setText(TextUtils.equals("1", scoreData.getFormat()) ? TimeFormatUtils.formatDuration(scoreData.getRecord()) : scoreData.getRecord());
                        unitTv.setText(scoreData.getUnit());
                        rankTv.setText(scoreData.getSort());
                        if (TextUtils.equals(scoreData.getShow_level(), "1")) {
                            levelBg.setVisibility(View.VISIBLE);
                            levelTv.setVisibility(View.VISIBLE);
                            // When a level is shown, the hint keeps its space but stays hidden.
                            // The level drawable and text both come from ScoreEvaluator.
                            levelHintTv.setVisibility(View.INVISIBLE);
                            levelBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable(scoreData.getLevel()));
                            levelTv.setText(ScoreEvaluator.getLevelText(scoreData.getLevel()));
                        } else {
                            levelBg.setVisibility(View.GONE);
                            levelTv.setVisibility(View.GONE);
                        }
                        if (TextUtils.equals(scoreData.getIsShowSort(), "1")) {
                            rankTv.setVisibility(View.VISIBLE);
                        } else {
                            rankTv.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MultipleHomeworkItem.HOMEWORK_SCORE_RECY:
                    // The guard covers the case where the holder for this type is not a
                    // ScoreRecordHolder.
                    if (helper instanceof ScoreRecordHolder) {
                        ScoreRecordHolder scoreRecordHolder = (ScoreRecordHolder) helper;
                        scoreRecordHolder.bindRecords(multipleItem.getRecordDetails());
                    }
                    break;
            }
        }

        @Override
        public void onViewAttached(BaseViewHolder holder) {
        }
        /**
         * Only horizontal score lists have scroll state to save; other holders are ignored.
         */
        public void onScoreHolderDetached(BaseViewHolder holder) {
            if (holder instanceof ScoreRecordHolder) {
                ScoreRecordHolder scoreRecordHolder = (ScoreRecordHolder) holder;
                scoreRecordHolder.saveScrollOffset();
            }
        }

    }

    /**
     * Holds one horizontal list of score records. scrollX adds up the dx of every scroll since the
     * last restore. scrolled marks whether the saved offset has been re-applied since the holder
     * was last detached.
     */
    private class ScoreRecordHolder extends BaseViewHolder {
        private RecyclerView scoreList;
        private List<RecordEntity> records;
        private int scrollX;
        private boolean scrolled = false;

        public ScoreRecordHolder(View itemView) {
            super(itemView);
            scoreList = (RecyclerView) itemView.findViewById(R.id.item_recyclerview);
            scoreList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The first onScrolled after a re-attach, such as RecyclerView's post-layout
                    // callback with dx 0, restores the saved offset. Example: saved 120, layout
                    // reports dx 0, so scrollX is reset to 0 and scrollBy(120) reports dx 120 back
                    // into this listener, leaving scrollX at 120.
                    if (!scrolled) {
                        scrolled = true;
                        scrollX = 0;
                        // 做一下矫正
                        Integer offset = scrollOffsets.get(getLayoutPosition());
                        if (offset == null) {
                            offset = 0;
                        }
                        scoreList.scrollBy(offset, 0);
                    }
                    scrollX += dx;
                }
            });

        }

        /**
         * A new LayoutManager and adapter are made on each bind, so the list starts at offset 0.
         * The saved offset is re-applied by the scroll listener afterwards. The records field set
         * here is what ScoreAdapter reads.
         */
        public void bindRecords(List<RecordEntity> data) {
            this.records = data;
            ViewGroup.LayoutParams params = scoreList.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            scoreList.setLayoutParams(params);
            scoreList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            scoreList.setBackgroundResource(R.color.lp10_fafafa);
            ScoreAdapter adapter = new ScoreAdapter();
            scoreList.setAdapter(adapter);
            scoreList.setTag(getPosition());
        }

        /**
         * 记录成绩项水平方向上的滚动距离
         */
        public void saveScrollOffset() {
            // 跳动距离往左为正向
            scrollOffsets.put(getPosition(), scrollX);
            // Clearing the flag makes the next first scroll re-apply the stored offset.
            scrolled = false;
        }


        /**
         * Creates one ScoreItemHolder per entry in the enclosing holder's records, so its item
         * count follows the list passed to bindRecords.
         */
        private class ScoreAdapter extends RecyclerView.Adapter {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindScoreHolder((BaseScoreHolder)holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createScoreHolder(parent, viewType);
            }

            public BaseScoreHolder createScoreHolder(ViewGroup parent, int viewType) {
                return new ScoreItemHolder(R.layout.lp10_homework_item_horizontal_recycle_score_adapter,
                        parent, viewType);
            }

            public void bindScoreHolder(BaseScoreHolder holder, int position) {
                holder.bind(records.get(position), position);
            }

            @Override
            public int getItemCount() {
                return records.size();
            }

        }

        class  ScoreItemHolder extends BaseScoreHolder<RecordEntity> {
            private View levelBg;
            private TextView levelText;
            private TextView levelHint;
            private TextView scoreText;
            private TextView unitText;
            private TextView sortText;


            public ScoreItemHolder(int layoutId, ViewGroup parent, int viewType) {
                super(layoutId, parent, viewType);
                levelBg = itemView.findViewById(R.id.lp10_homework_score_level_bg);
                levelText = (TextView) itemView.findViewById(R.id.lp10_homework_score_level);
                levelHint = (TextView) itemView.findViewById(R.id.lp10_homework_score_level_hint);
                scoreText = (TextView) itemView.findViewById(R.id.lp10_homework_score_score);
                unitText = (TextView) itemView.findViewById(R.id.lp10_homework_score_unit);
                sortText = (TextView) itemView.findViewById(R.id.lp10_homework_score_sort);
            }

            @Override
            public void bind(RecordEntity data, int position) {
                super.bind(data, position);
                // The value, unit and rank are formatted the same way as the grid score cells.
                scoreText.setText(TextUtils.equals("1", data.getFormat()) ? TimeFormatUtils.formatDuration(data.getRecord()) : data.getRecord());
                unitText.setText(data.getUnit());
                sortText.setText(data.getSort());
                // Level views use the same rule as the grid cells: shown only when show_level is
                // "1", otherwise GONE.
                if (TextUtils.equals(data.getShow_level(), "1")) {
                    levelBg.setVisibility(View.VISIBLE);
                    levelText.setVisibility(View.VISIBLE);
                    levelHint.setVisibility(View.INVISIBLE);
                    levelBg.setBackgroundResource(ScoreEvaluator.getLevelDrawable(data.getLevel()));
                    levelText.setText(ScoreEvaluator.getLevelText(data.getLevel()));
                } else {
                    levelBg.setVisibility(View.GONE);
                    levelText.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Inflates the given layout with the parent's context without attaching it to the parent,
         * as a RecyclerView requires. bind is a hook that subclasses override.
         */
        class  BaseScoreHolder<T> extends RecyclerView.ViewHolder {

            public BaseScoreHolder(int layoutId, ViewGroup parent, int viewType) {
                super(((LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false));
            }
            public void bind(T data, int position) {

            }
        }
    }
}
