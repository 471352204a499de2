/*
 * Shows a student's body measurements (BMI, height and weight) in a list header above a list of
 * linked articles, all loaded by a PhysicalBodyPresenter for one student id. The id comes from the
 * arguments; when it is empty, refreshData posts a StudentIdRequestEvent, and the StudentIdEvent
 * handler stores the returned id and refreshes again. A PhysicalDataChangedEvent requests a reload
 * directly. The presenter reports through showResult, which on success replaces the data field
 * with the presenter's object, rebinds the rows and fills the header through bindData. The
 * fragment stays registered on EventBus from onCreate to onDestroy, and createHeaderView, which
 * assigns the header view fields, must run before bindData.
 */
package cc.dranevan.ui.fragment.physical;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.widget.adapter.listener.ItemClickListener;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.DensityUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.basephotopicker.imageloader.transform.ImageOptions;
import cc.dranevan.contract.physical.PhysicalBodyContract;
import cc.dranevan.holder.account.StudentIdEvent;
import cc.dranevan.holder.account.StudentIdRequestEvent;
import cc.dranevan.holder.account.PhysicalDataChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.PhysicalBodayData;
import cc.dranevan.presenter.physical.PhysicalBodyPresenter;
import cc.dranevan.tools.dialog.BmiDialog;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.widget.bmiview.BmiProgressView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalFragment extends BaseRefreshListFragment implements PhysicalBodyContract.PhysicalView {
    private PhysicalBodyContract.PhysicalBodyPresenter<PhysicalBodayData> presenter;
    private PhysicalBodayData data;
    private ContentAdapter adapter;
    protected View rootView;
    /**
     * Loaded once by getTypeface and shared by every header text that uses the large-number font.
     */
    private Typeface dinTypeface;
    private TextView weightText;
    private TextView heightText;
    private TextView bmiText;
    private View bmiBackground;
    private ImageView bmiArrow;
    private BmiProgressView bmiProgress;
    private ImageView weightIcon;
    private ImageView heightIcon;
    private TextView heightUnit;
    private TextView heightName;
    private TextView weightUnit;
    private TextView weightName;
    private TextView submitTime;
    /**
     * Inflated on the first createHeaderView call and reused afterwards.
     */
    private View headerView;
    /**
     * May be null or empty, in which case refreshData asks for an id over EventBus instead of
     * requesting data.
     */
    private String studentId;

    public static PhysicalFragment newInstance(String studentId) {
        PhysicalFragment fragment = new PhysicalFragment();
        Bundle args = new Bundle();
        args.putString("student_id", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new PhysicalBodyPresenter(this, activity.lifecycleSubject));
        // The presenter must be set first, because loadData later builds the adapter from this
        // object's content list.
        data = presenter.getData();
        // Paired with unregister in onDestroy; EventBus keeps a registered subscriber referenced
        // until then.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            studentId = arguments.getString("student_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void loadData() {
        // Each call builds a new adapter and runs createHeaderView again, which resets the header
        // texts to their placeholders.
        adapter = new ContentAdapter(data.getContent());
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (data == null || data.getContent() == null || data.getContent().size() < position + 1) {
                    return;
                }
                PhysicalBodayData.ContentEntity content = data.getContent().get(position);
                CommActivity.openWebPage(activity, content.getUrl(), "");
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildLongClick(adapter, view, position);
            }
        });
    }

    @Override
    public void refreshData() {
        // Clears the rows with the list held by a newly constructed data object and shows the
        // loading view while the request runs.
        adapter.setNewData(new PhysicalBodayData().getContent());
        adapter.setEmptyView(getLoadingView());
        // Turned off for the request and turned back on at the start of showResult.
        adapter.setHeaderAndEmpty(false);
        // With no student id yet, a StudentIdRequestEvent is posted instead of a request. The
        // StudentIdEvent handler refreshes again once a non-empty student id arrives.
        if (TextUtils.isEmpty(studentId)) {
            EventBus.getDefault().post(new StudentIdRequestEvent());
        } else {
            requestData(studentId);
        }
    }

    private void requestData(String studentId) {
        // The id is passed as is, and when called from the PhysicalDataChangedEvent handler it may
        // still be null.
        presenter.loadPhysicalBody(studentId);
    }


    @Override
    public void setPresenter(PhysicalBodyContract.PhysicalBodyPresenter<PhysicalBodayData> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResult(boolean success, String info) {
        // Restored before either branch sets the new empty view and rows.
        adapter.setHeaderAndEmpty(true);
        if (success) {
            showData(info);
        } else {
            showError(info);
        }
    }

    private void showData(String info) {
        data = presenter.getData();
        // Only a null or empty content list gets the fixed no-data message as its empty view, and
        // the rows are bound either way.
        if (data.getContent() == null || data.getContent().isEmpty()) {
            adapter.setEmptyView(getErrorView("暂无数据"));
        }
        adapter.setNewData(data.getContent());
        // The header is filled from the same object the rows were bound to.
        bindData(data);
    }

    private void showError(String info) {
        activity.showToast(info);
        // On failure the rows are cleared and the error text becomes the empty view, while the
        // header keeps whatever bindData last wrote.
        adapter.setEmptyView(getErrorView(info));
        adapter.setNewData(new PhysicalBodayData().getContent());
    }

    /**
     * The header is inflated only once, but every call looks up its children again, reattaches the
     * click listener and resets the measurement texts to placeholders. It is inflated without a
     * parent, so its layout params are set by hand: full width, with height wrapped to content.
     */
    protected View createHeaderView() {
        if (headerView == null) {
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_boday_header, null);
            headerView.setLayoutParams(new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.WRAP_CONTENT));
        }
        headerView.findViewById(R.id.health_information).setOnClickListener(clickListener);
        headerView.findViewById(R.id.physical_boday1).setOnClickListener(clickListener);
        headerView.findViewById(R.id.physical_boday2).setOnClickListener(clickListener);
        headerView.findViewById(R.id.what_bmi).setOnClickListener(clickListener);


        bmiBackground = headerView.findViewById(R.id.top_bmi_bg);
        bmiArrow = headerView.findViewById(R.id.top_bmi_arrow);
        bmiProgress = headerView.findViewById(R.id.bmi_progress);
        TextView heightHint = headerView.findViewById(R.id.height_tv_hint);
        TextView weightHint = headerView.findViewById(R.id.weight_tv_hint);
        weightText = headerView.findViewById(R.id.weight_tv);
        heightText = headerView.findViewById(R.id.height_tv);
        bmiText = headerView.findViewById(R.id.top_bmi_tv);

        heightUnit = headerView.findViewById(R.id.height_unit);
        heightName = headerView.findViewById(R.id.height_name);
        weightUnit = headerView.findViewById(R.id.weight_unit);
        weightName = headerView.findViewById(R.id.weight_name);
        weightIcon = headerView.findViewById(R.id.weight_image);
        heightIcon = headerView.findViewById(R.id.height_image);
        submitTime = headerView.findViewById(R.id.physical_submit_time);

        // All five number texts share the cached typeface, so the font asset is read at most once
        // per fragment.
        heightHint.setTypeface(getTypeface());
        weightHint.setTypeface(getTypeface());
        weightText.setTypeface(getTypeface());
        heightText.setTypeface(getTypeface());
        bmiText.setTypeface(getTypeface());

        // These placeholders match the defaults that bindData falls back to for height and weight.
        bmiText.setText("BMI ---");
        heightText.setText(" 00");
        weightText.setText(" 00");
        return headerView;
    }


    /**
     * Does nothing for a null body. Each text falls back to a fixed default when its field is null
     * or empty, so an empty height unit shows "厘米".
     */
    private void bindData(PhysicalBodayData body) {
        if (body != null) {

            setTextOrDefault("BMI " + body.getBmi(), "BMI ---", bmiText);
            bmiArrow.setVisibility(View.INVISIBLE);
            setLevelBackground(body.getLevel(), bmiBackground, bmiArrow);
            if (body.getBmi_mark() != null) {
                // The marks list is copied into a Float array for the progress view; with a null
                // list the view keeps its previous values.
                bmiProgress.setItemValue(body.getBmi_mark().toArray(new Float[body.getBmi_mark().size()]));
            }
            if (TextUtils.isEmpty(body.getWeight_name())) {
                weightName.setText("体重");
            } else {
                weightName.setText(body.getWeight_name());
            }
            setTextOrDefault(body.getWeight_name(), "体重", weightName);
            setTextOrDefault(body.getHeight_name(), "身高", heightName);

            setTextOrDefault(body.getWeight_unit(), "千克", weightUnit);
            setTextOrDefault(body.getHeight_unit(), "厘米", heightUnit);

            setTextOrDefault(body.getWeight(), " 00", weightText);
            setTextOrDefault(body.getHeight(), " 00", heightText);

            // The local drawable goes in both resource slots alongside the icon URL from the data.
            ImageLoader.load(weightIcon, R.drawable.lp10_icon_physical_weight, R.drawable.lp10_icon_physical_weight, body.getWeight_icon());
            ImageLoader.load(heightIcon, R.drawable.lp10_icon_physical_height, R.drawable.lp10_icon_physical_height, body.getHeight_icon());

            // Only the exact string "1" attaches the submit listener, and null or any other value
            // makes the button unclickable.
            if (TextUtils.equals(body.getAllow_click(), "1")) {
                headerView.findViewById(R.id.physical_submit_to_school).setOnClickListener(clickListener);
            } else {
                headerView.findViewById(R.id.physical_submit_to_school).setClickable(false);
            }
            // The same deadline is read again from the data field when the submit button is
            // tapped.
            submitTime.setText(body.getDeadline());
        }
    }


    /**
     * 主线程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudentIdEvent message) {
        if (message != null) {
            // A non-empty student id is kept and triggers a reload. Otherwise the error
            // message, or a fixed message when that is empty, is shown as the error.
            if (!TextUtils.isEmpty(message.getStudentId())) {
                studentId = message.getStudentId();
                refreshData();
            } else {
                adapter.setEmptyView(getErrorView(TextUtils.isEmpty(message.getErrorMessage()) ? "没有获取到默认孩子" : message.getErrorMessage()));
            }

        }
    }

    /**
     * Unlike refreshData, this reloads without clearing the rows or showing the loading view, so
     * the current header and list stay until showResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhysicalDataChangedEvent message) {
        if (message != null) {
            // Reloads with the current studentId, which may still be null if no StudentIdEvent
            // has arrived.
            requestData(studentId);
        }
    }

    /**
     * 大数字字体
     */
    private Typeface getTypeface() {
        if (dinTypeface == null) {
            dinTypeface = Typeface.createFromAsset(activity.getAssets(), "DINEngschrift.otf");
        }
        return dinTypeface;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate, so no StudentIdEvent or PhysicalDataChangedEvent
        // reaches the fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    class ContentAdapter extends BaseQuickAdapter<PhysicalBodayData.ContentEntity, BaseViewHolder> {

        public ContentAdapter(List<PhysicalBodayData.ContentEntity> datas) {
            super(R.layout.lp10_physical_boday_adapter, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, PhysicalBodayData.ContentEntity item) {
            helper.setText(R.id.title, item.getTitle())
                    .setText(R.id.time, item.getCreate_time());
            ImageView view = helper.getView(R.id.image_view);
            // Row icons alternate by index in the data field's list: even indexes get normal1, odd
            // indexes get normal, and an item not found (-1) gets normal.
            int position = data.getContent().indexOf(item);
            int resId = R.drawable.lp10_icon_physical_new_normal;
            if (position % 2 == 0) {
                resId = R.drawable.lp10_icon_physical_new_normal1;
            }
            ImageLoader.load(view, resId, resId, item.getImage(), new ImageOptions(activity, DensityUtils.dpToPx(8, activity), 0, ImageOptions.CornerType.ALL));
        }


    }

    /**
     * 按bmi等级设置背景
     */
    public void setLevelBackground(String level, View background, ImageView arrow) {
        int resourceId = R.drawable.lp10_angle30_circle_bmi_level_1fcc7b;
        resourceId = TextUtils.equals(level, "3") ? R.drawable.lp10_angle30_circle_bmi_level_ff6369 : resourceId;
        resourceId = TextUtils.equals(level, "2") ? R.drawable.lp10_angle30_circle_bmi_level_ffbe20 : resourceId;
        resourceId = TextUtils.equals(level, "1") ? R.drawable.lp10_angle30_circle_bmi_level_1fcc7b : resourceId;
        resourceId = TextUtils.equals(level, "0") ? R.drawable.lp10_angle30_circle_bmi_level_80c0ff : resourceId;
        background.setBackgroundResource(resourceId);

    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both show defaultText.
     */
    private void setTextOrDefault(String content, String defaultText, TextView textView) {
        if (TextUtils.isEmpty(content)) {
            textView.setText(defaultText);
        } else {
            textView.setText(content);
        }
    }

    /**
     * Created with the fragment, so it exists before loadData runs createHeaderView and attaches
     * it to the header views.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Dispatches on the view id, and both physical_boday rows open the same BMI history
            // for the current studentId.
            switch (v.getId()) {
                case R.id.what_bmi: {
                    BmiDialog dialog = BmiDialog.getInstance();
                    dialog.show(activity.getSupportFragmentManager(), "bmiDialog");
                    break;
                }
                case R.id.physical_boday1:
                case R.id.physical_boday2: {
                    CommActivity.openBmiHistory(activity, studentId);
                    break;
                }
                case R.id.physical_submit_to_school: {
                    // Reads the deadline from the data field, which showData replaces on each
                    // successful load.
                    CommActivity.openSubmitToSchool(activity, studentId, data.getDeadline());
                    break;
                }
                case R.id.health_information: {
                    CommActivity.openPhysicalInformation(activity);
                    break;
                }

            }
        }
    };

}
