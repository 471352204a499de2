/*
 * Lets the user enter or correct one record per fitness item for a student and submit them all.
 * The presenter created in onCreate owns the PhysicalData: refreshData asks it to load by student
 * id, or posts StudentIdRequestEvent when no id is known, and showResult swaps the returned list
 * into SchoolPhysicalAdapter. Tapping a row's left or right field opens a DecimalKeyboardDialog
 * whose confirmed value is written into that entity's input record, with items "14" and "23" kept
 * as a "left,right" pair. The footer's submit button validates every record, serialises them to a
 * JSON array and posts it; on success the activity closes and the finish screen opens with the
 * same data.
 */
package cc.dranevan.ui.fragment.physical2;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import cc.dranevan.contract.physical.PhysicalSubmitContract.PhysicalPresenter;
import cc.dranevan.contract.physical.PhysicalSubmitContract.PhysicalSubmitView;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.holder.account.StudentIdRequestEvent;
import cc.dranevan.holder.account.PhysicalDataChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.Verification;
import cc.dranevan.modle.physical.PhysicalData;
import cc.dranevan.presenter.physical.PhysicalPresenterImpl;
import cc.dranevan.tools.dialog.DecimalKeyboardDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalSubmitFragment extends BaseRefreshListFragment implements PhysicalSubmitView
{
    protected PageLayout titleBar;
    protected View rootView;
    /**
     * Owns the PhysicalData; the fragment re-reads getData() from it after each load instead of
     * receiving the data as an argument.
     */
    private PhysicalPresenter<PhysicalData> presenter;
    private String studentId;
    /**
     * Shown after the "数据" prefix in the info text once the activity is created.
     */
    private String info;
    private PhysicalData physicalData;
    private SchoolPhysicalAdapter adapter;
    /**
     * Set on each child click and read later inside the keyboard callbacks, so a confirmed value
     * is written into whichever row was tapped last.
     */
    private PhysicalData.PhysicalEntity selectedEntity;
    /**
     * Row index passed to notifyItemChanged by the keyboard callbacks so only the edited row
     * rebinds.
     */
    private int selectedPosition;
    private View footerView;

    public static PhysicalSubmitFragment newInstance(String studentId, String info)
    {
        PhysicalSubmitFragment fragment = new PhysicalSubmitFragment();

        Bundle args = new Bundle();
        args.putString("student_id", studentId);
        args.putString("INFO", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter has to exist before its data is read, so physicalData starts as the
        // presenter's object; showPhysicalData and showError reassign it after each load.
        setPresenter(new PhysicalPresenterImpl(this, activity.lifecycleSubject));
        physicalData = presenter.getData();
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            studentId = bundle.getString("student_id");
            info = bundle.getString("INFO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        titleBar = PageLayout.create(activity, inflater, container);
        rootView = inflater.inflate(R.layout.lp10_physical_submit_to_school_layout, container, false);
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.contentView);
        // The base list view goes inside the contentView container of this layout, so the info
        // text and the list share the page under the title bar.
        viewGroup.addView(super.onCreateView(inflater, viewGroup, savedInstanceState));
        titleBar.setContentView(rootView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText("体质数据提交");
        titleBar.enableBackButton(activity);
        TextView infoText = (TextView) rootView.findViewById(R.id.lp10_info);
        infoText.setText("数据" + info);
        initRecyclerView();
    }

    @Override
    protected void loadData()
    {
        // The adapter holds the same list object as physicalData, so edits made to entities by the
        // click handler show up when a row is rebound.
        adapter = new SchoolPhysicalAdapter(physicalData.getPhysical());
        adapter.addFooterView(createFooterView());
        recyclerView.setAdapter(adapter);

        // Only child clicks act; they arrive for the three views registered with
        // addOnClickListener in convert.
        recyclerView.addOnItemTouchListener(new ItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
            {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
            {
                super.onItemChildClick(baseQuickAdapter, view, position);
                //1、判断数据是否为空
                if (physicalData == null)
                    return;
                if (physicalData.getPhysical() == null)
                    return;
                // Rejects positions past the end of the entity list, e.g. position 5 in a list of
                // 5 items.
                if (physicalData.getPhysical().size() < (position + 1))
                    return;
                //获取当前项的数据
                selectedEntity = physicalData.getPhysical().get(position);
                selectedPosition = position;

                switch (view.getId())
                {
                    //1、左侧的键盘输入
                    case R.id.lp10_left_input: //左侧输入
                        DecimalKeyboardDialog keyboardLeft = DecimalKeyboardDialog.newInstance(selectedEntity.getItem_name(), selectedEntity.getUnit(), selectedEntity.getItem_id());
                        keyboardLeft.setListener(new DecimalKeyboardDialog.ValueConfirmListener()
                        {
                            @Override
                            public void onConfirm(String value)
                            {
                                //判断是否需要另一个值
                                if (TextUtils.equals(selectedEntity.getItem_id(), "14") || TextUtils.equals(selectedEntity.getItem_id(), "23"))
                                {
                                    String result = selectedEntity.getMyInputRedord();
                                    String[] s = result.split(",");
                                    //左眼(高压)已输入 右眼(低压)已输入
                                    if (s != null && s.length >= 2)
                                    {
                                        value = value + "," + s[1];
                                    }
                                    else//左眼(高压)已输入 右眼(低压)未输入
                                    {
                                        value = value + ",";
                                    }
                                }
                                // Single-value items simply replace the record with the typed
                                // value.
                                selectedEntity.setMyInputRedord(value);
                                adapter.notifyItemChanged(selectedPosition);
                            }
                        });
                        keyboardLeft.show(activity.getSupportFragmentManager(), "KeyBoardPhysicalDialogleft");
                        break;
                    //2、右侧键盘输入
                    case R.id.lp10_right_input: //右侧输入
                        DecimalKeyboardDialog keyboardRight = DecimalKeyboardDialog.newInstance(selectedEntity.getItem_name(), selectedEntity.getUnit(), selectedEntity.getItem_id());
                        keyboardRight.setListener(new DecimalKeyboardDialog.ValueConfirmListener()
                        {
                            @Override
                            public void onConfirm(String value)
                            {
                                // The right entry keeps the stored left value: stored "4.9,"
                                // splits to ["4.9"], and new "5.0" makes "4.9,5.0"; stored ""
                                // splits to [""] and gives ",5.0", leaving the left side empty;
                                // stored "," splits to no elements and takes the else branch, also
                                // giving ",5.0".
                                if (TextUtils.equals(selectedEntity.getItem_id(), "14") || TextUtils.equals(selectedEntity.getItem_id(), "23"))
                                {
                                    String result = selectedEntity.getMyInputRedord();
                                    String[] s = result.split(",");
                                    //保留左眼(高压)已有的数值
                                    if (s != null && s.length >= 1)
                                    {
                                        value = s[0] + "," + value;
                                    }
                                    else//左眼(高压)未输入
                                    {
                                        value = "," + value;
                                    }
                                }
                                selectedEntity.setMyInputRedord(value);
                                adapter.notifyItemChanged(selectedPosition);
                            }
                        });
                        keyboardRight.show(activity.getSupportFragmentManager(), "KeyBoardPhysicalDialogRight");
                        break;
                    //3、点击输入最新提交数据
                    case R.id.lp10_new_score_click: //输入最新提交数据
                        // Copies the latest stored record into the input and hides the
                        // latest-record banner, so the row then shows that record as the value to
                        // submit.
                        selectedEntity.setShowRecord(false);
                        selectedEntity.setMyInputRedord(selectedEntity.getRecord());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
            {
                super.onItemLongClick(baseQuickAdapter, view, position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position)
            {
                super.onItemChildLongClick(baseQuickAdapter, view, position);
            }
        });

    }

    @Override
    public void refreshData()
    {
        // The loading view stays until showResult replaces the data or installs an error view.
        adapter.setEmptyView(getLoadingView());
        if (TextUtils.isEmpty(studentId))
        {
            // Without an id nothing is requested here; only StudentIdRequestEvent is posted.
            EventBus.getDefault().post(new StudentIdRequestEvent());
        }
        else
        {
            fetchPhysical(studentId);
        }
    }

    private void fetchPhysical(String studentId)
    {
        presenter.loadPhysical(studentId);
    }

    @Override
    public void setPresenter(PhysicalPresenter physicalPresenter)
    {
        this.presenter = physicalPresenter;
    }

    /**
     * Receives the outcome of presenter.loadPhysical; on success msg is not shown.
     */
    @Override
    public void showResult(boolean success, String msg)
    {
        if (success)
        {
            showPhysicalData(msg);
        }
        else
        {
            showError(msg);
        }
    }

    private void showPhysicalData(String msg)
    {
        // Reassigned so the click handler and the submit button, which read this field when the
        // event fires, work on the freshly loaded list.
        physicalData = presenter.getData();
        if (physicalData.getPhysical() != null && physicalData.getPhysical().isEmpty())
        {

        }
        adapter.setNewData(physicalData.getPhysical());
    }

    private void showError(String msg)
    {
        activity.showToast(msg);
        physicalData = presenter.getData();
        // The error view replaces the list only when there is nothing to show; rows already loaded
        // stay visible and only the toast appears.
        if (physicalData.getPhysical() == null || physicalData.getPhysical().isEmpty())
        {
            adapter.setEmptyView(getErrorView(msg));
        }
    }


    protected View createFooterView()
    {
        if (footerView == null)
        {
            // Inflated with a null parent, so full width and wrapped height are set explicitly;
            // the view is cached in footerView.
            footerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_submit_to_school_footer, null);
            footerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The listener is attached on every call, not only at inflation; the cached view keeps
        // only the latest one.
        footerView.findViewById(R.id.physical_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    JSONArray physical = new JSONArray();
                    // Read at click time, so it reflects the last loaded data together with any
                    // edits.
                    List<PhysicalData.PhysicalEntity> list = physicalData.getPhysical();
                    // An empty list, or none loaded yet, submits nothing.
                    if (list == null || list.isEmpty())
                        return;
                    // Validation stops at the first incomplete entity with a toast and nothing is
                    // sent; submitData runs only after every entity passes.
                    for (PhysicalData.PhysicalEntity data : list)
                    {
                        JSONObject subjectItem = new JSONObject();
                        String myInputRedord = data.getMyInputRedord();
                        if (TextUtils.isEmpty(myInputRedord))
                        {
                            activity.showToast("请输入" + data.getItem_name() + "记录");
                            return;
                        }
                        if (TextUtils.equals(data.getItem_id(), "14"))
                        {
                            // Split drops trailing empty strings: "4.9," becomes ["4.9"], length 1
                            // with a non-empty first value, so the right value is reported
                            // missing; ",5.0" becomes ["", "5.0"] and the left value is reported
                            // missing.
                            String[] s = myInputRedord.split(",");
                            if (s.length == 1)
                            {
                                if (TextUtils.isEmpty(s[0]))
                                {
                                    activity.showToast("请输入左眼视力记录");
                                }
                                else
                                {
                                    activity.showToast("请输入右眼视力记录");
                                }
                                return;
                            }
                            else if (s.length == 2)
                            {
                                if (TextUtils.isEmpty(s[0]))
                                {
                                    activity.showToast("请输入左眼视力记录");
                                    return;
                                }
                                if (TextUtils.isEmpty(s[1]))
                                {
                                    activity.showToast("请输入右眼视力记录");
                                    return;
                                }
                            }
                        }
                        else if (TextUtils.equals(data.getItem_id(), "23"))
                        {
                            // Same split and length checks as the pair above, with the high/low
                            // labels in the toasts.
                            String[] s = myInputRedord.split(",");
                            if (s.length == 1)
                            {
                                if (TextUtils.isEmpty(s[0]))
                                {
                                    activity.showToast("请输入高压记录");
                                }
                                else
                                {
                                    activity.showToast("请输入低压记录");
                                }
                                return;
                            }
                            else if (s.length == 2)
                            {
                                if (TextUtils.isEmpty(s[0]))
                                {
                                    activity.showToast("请输入高压记录");
                                    return;
                                }
                                if (TextUtils.isEmpty(s[1]))
                                {
                                    activity.showToast("请输入低压记录");
                                    return;
                                }
                            }
                        }
                        // Each entity becomes {"item_id": id, "record": input}, so a pair such as
                        // "4.9,5.0" travels as one string; the whole array is passed to submitData
                        // as JSON text.
                        subjectItem.put("item_id", data.getItem_id());
                        subjectItem.put("record", data.getMyInputRedord());
                        physical.put(subjectItem);
                    }

                    submitData(studentId, physical.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        return footerView;
    }

    protected void submitData(String studentId, String records)
    {
        // The progress dialog stays until one of the subscriber callbacks below hides it.
        activity.showProgress("正在提交数据");
        // The request is bound to activity.lifecycleSubject and started through RequestManager.
        Observable<BaseResponse<Verification>> observable = ApiClient.getInstance().getPhysicalApi().addHealthItem(studentId, records);
        ResultSubscriber resultSubscriber = new ResultSubscriber<Verification>()
        {
            @Override
            protected void onMessage(String message)
            {
                // On this path the page stays open with its entered values, so the user can submit
                // again.
                activity.hideProgress();
                activity.showToast(message);
            }

            @Override
            protected void onSuccess(Verification data)
            {
                activity.hideProgress();
                // The activity is finished, PhysicalDataChangedEvent is posted, and then the
                // finish screen is opened with physicalData, whose entities carry the inputs just
                // submitted.
                activity.finish();
                EventBus.getDefault().post(new PhysicalDataChangedEvent());
                CommActivity.openSubmitFinish(activity, physicalData);
            }
        };
        RequestManager.getInstance().request(observable, resultSubscriber, "", ActivityState.DESTROY, activity.lifecycleSubject, false, false);
    }

    class SchoolPhysicalAdapter extends BaseQuickAdapter<PhysicalData.PhysicalEntity, BaseViewHolder>
    {
        public SchoolPhysicalAdapter(List<PhysicalData.PhysicalEntity> data)
        {
            super(R.layout.lp10_physical_submit_to_school_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, PhysicalData.PhysicalEntity physicalEntity)
        {
            // Registering the three child ids is what routes their taps to onItemChildClick.
            baseViewHolder.setText(R.id.lp10_physical_name, physicalEntity.getItem_name()).addOnClickListener(R.id.lp10_left_input).addOnClickListener(R.id.lp10_right_input).addOnClickListener(R.id.lp10_new_score_click);
            ImageLoader.load((ImageView) baseViewHolder.getView(R.id.lp10_physical_image), R.drawable.lp10_icon_sport_error, R.drawable.lp10_icon_sport_error, physicalEntity.getIcon());

            View new_score_view = baseViewHolder.getView(R.id.lp10_new_score_view);//最新数据布局

            View left_input = baseViewHolder.getView(R.id.lp10_left_input);//左侧输入

            baseViewHolder.getView(R.id.lp10_right_input);//右侧输入

            TextView left_hint = (TextView) baseViewHolder.getView(R.id.lp10_left_hint);//左侧提示性文字

            TextView left = (TextView) baseViewHolder.getView(R.id.lp10_left);//左侧数值

            TextView left_unit = (TextView) baseViewHolder.getView(R.id.lp10_left_unit);//左侧单位

            TextView right_hint = (TextView) baseViewHolder.getView(R.id.lp10_right_hint);//右侧提示性文字

            TextView right = (TextView) baseViewHolder.getView(R.id.lp10_right);//右侧数值

            TextView right_unit = (TextView) baseViewHolder.getView(R.id.lp10_right_unit);//右侧单位

            TextView new_score_info = (TextView) baseViewHolder.getView(R.id.lp10_new_score_info);//最新数据内容

            // The latest-record banner appears only while showRecord is set and a stored record
            // exists.
            if (physicalEntity.isShowRecord() && !TextUtils.isEmpty(physicalEntity.getRecord()))
            {
                new_score_view.setVisibility(View.VISIBLE);
                // Default text is record plus unit; a "14" pair "4.9,5.0" becomes "左眼4.9 右眼5.0"
                // and a "23" pair "120,80" becomes "120/80mmHg"; a paired record that does not
                // split into exactly two parts keeps the default.
                String record = physicalEntity.getRecord() + physicalEntity.getUnit();
                if (TextUtils.equals(physicalEntity.getItem_id(), "14"))
                {
                    String[] recordList = physicalEntity.getRecord().split(",");
                    if (recordList.length == 2)
                    {
                        record = "左眼" + recordList[0] + " 右眼" + recordList[1];
                    }
                }
                else if (TextUtils.equals(physicalEntity.getItem_id(), "23"))
                {
                    String[] recordList = physicalEntity.getRecord().split(",");
                    if (recordList.length == 2)
                    {
                        record = recordList[0] + "/" + recordList[1] + "mmHg";
                    }
                }

                new_score_info.setText("最新记录数据: " + record + ",");
            }
            else
            {
                new_score_view.setVisibility(View.GONE);
            }

            // The left input is shown only for paired items; others hide it and label the right
            // input "请输入".
            if (TextUtils.equals(physicalEntity.getItem_id(), "14"))
            {
                left_input.setVisibility(View.VISIBLE);
                left_hint.setText("左眼");
                right_hint.setText("右眼");
            }
            else if (TextUtils.equals(physicalEntity.getItem_id(), "23"))
            {
                left_input.setVisibility(View.VISIBLE);
                left_hint.setText("高压");
                right_hint.setText("低压");
            }
            else
            {
                left_input.setVisibility(View.GONE);
                right_hint.setText("请输入");
            }

            // With no input, each side shows only its hint.
            if (TextUtils.isEmpty(physicalEntity.getMyInputRedord()))
            {
                left_hint.setVisibility(View.VISIBLE);
                left.setVisibility(View.GONE);
                left_unit.setVisibility(View.GONE);
                right_hint.setVisibility(View.VISIBLE);

                right.setVisibility(View.GONE);
                right_unit.setVisibility(View.GONE);
            }
            else
            {
                // For "4.9," the split gives ["4.9"]: the left shows 4.9 and the right is reset to
                // its hint by the empty value; for "4.9,5.0" the second call then puts 5.0 on the
                // right. The reset matters because recycled rows may still show an earlier value.
                if (TextUtils.equals(physicalEntity.getItem_id(), "14"))
                {
                    String[] recordList = physicalEntity.getMyInputRedord().split(",");
                    if (recordList.length >= 1)
                    {
                        bindRow(left_hint, left_unit, left, "左眼", recordList[0], "左眼");
                        bindRow(right_hint, right_unit, right, "右眼", "", "右眼");
                    }
                    if (recordList.length >= 2)
                    {
                        bindRow(right_hint, right_unit, right, "右眼", recordList[1], "右眼");
                    }
                }
                else if (TextUtils.equals(physicalEntity.getItem_id(), "23"))
                {
                    String[] recordList = physicalEntity.getMyInputRedord().split(",");
                    if (recordList.length >= 1)
                    {
                        bindRow(left_hint, left_unit, left, "高压", recordList[0], "高压");
                        bindRow(right_hint, right_unit, right, "低压", "", "低压");
                    }
                    if (recordList.length >= 2)
                    {
                        bindRow(right_hint, right_unit, right, "低压", recordList[1], "低压");
                    }
                }
                else
                {
                    // The input is non-empty here, so this shows the value with the item unit on
                    // the right.
                    bindRow(right_hint, right_unit, right, "请输入", physicalEntity.getMyInputRedord(), physicalEntity.getUnit());
                }
            }
        }

        /**
         * Shows either the hint or the value with its unit, never both: an empty or null
         * value_text shows hint_text, otherwise the hint is hidden and value and unit are filled;
         * for paired items the unit slot carries the side label.
         */
        private void bindRow(TextView hint, TextView unit, TextView value, String hint_text, String value_text, String unit_text)
        {
            if (TextUtils.isEmpty(value_text))
            {
                hint.setVisibility(View.VISIBLE);

                unit.setVisibility(View.GONE);
                value.setVisibility(View.GONE);

                hint.setText(hint_text);
            }
            else
            {
                hint.setVisibility(View.GONE);

                unit.setVisibility(View.VISIBLE);
                value.setVisibility(View.VISIBLE);

                value.setText(value_text);
                unit.setText(unit_text);
            }
        }
    }
}
