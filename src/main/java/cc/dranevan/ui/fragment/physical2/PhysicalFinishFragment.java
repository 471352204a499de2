/*
 * Shows a read-only summary of the values recorded for each fitness item in a PhysicalData passed
 * through the fragment arguments. newInstance stores the data as a Parcelable, onCreate reads it
 * back, and loadData builds a FinishAdapter over its entity list with a cached header above the
 * rows. Each row shows a name, an icon and the entered record. Items "14" and "23" hold a
 * comma-separated pair shown on two sides with paired labels, while other items show one value
 * with the item unit. refreshData does nothing, so the list only reflects the data handed in at
 * creation.
 */
package cc.dranevan.ui.fragment.physical2;

import android.graphics.Typeface;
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
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.physical.PhysicalData;
import cc.dranevan.ui.fragment.base.BaseRefreshListFragment;
import cc.dranevan.ui.page.PageLayout;

import java.util.List;

public class PhysicalFinishFragment extends BaseRefreshListFragment {
    protected View contentView;
    protected PageLayout titleBar;
    /**
     * Set only from the "PhysicalData" argument in onCreate; loadData reads its list directly, so
     * the fragment has to be created through newInstance.
     */
    private PhysicalData physicalData;
    private FinishAdapter adapter;
    private View headerView;
    /**
     * Built lazily by getTypeface and then shared by every row the adapter binds.
     */
    private Typeface typeface;

    public static PhysicalFinishFragment newInstance(PhysicalData physicalData) {
        PhysicalFinishFragment fragment = new PhysicalFinishFragment();

        Bundle args = new Bundle();
        args.putParcelable("PhysicalData", physicalData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            physicalData = bundle.getParcelable("PhysicalData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page layout wraps the base list view, and its root, not the list, is the view this
        // fragment returns.
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText("体质数据提交");
        titleBar.enableBackButton(activity);
    }

    @Override
    protected void loadData() {
        // The entity list from the arguments becomes the adapter data as it is, with no copy or
        // filtering.
        adapter = new FinishAdapter(physicalData.getPhysical());
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshData() {

    }

    protected View createHeaderView() {
        if (headerView == null) {
            // Inflated with a null parent, so the layout params from the XML are dropped; the next
            // line sets full width and wrapped height instead. Caching in headerView makes
            // repeated calls return the same view.
            headerView = activity.getLayoutInflater().inflate(R.layout.lp10_physical_submit_finsh_header, null);
            headerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return headerView;
    }

    private Typeface getTypeface() {
        if (typeface == null) {
            // Read from the app assets once; later rows reuse this Typeface instead of loading the
            // font file on every bind.
            typeface = Typeface.createFromAsset(activity.getAssets(), "DINEngschrift.otf");
        }
        return typeface;
    }

    class FinishAdapter extends BaseQuickAdapter<PhysicalData.PhysicalEntity, BaseViewHolder> {
        public FinishAdapter(List<PhysicalData.PhysicalEntity> data) {
            super(R.layout.lp10_physical_submit_finsh_adapter, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, PhysicalData.PhysicalEntity physicalEntity) {
            //显示名字
            baseViewHolder.setText(R.id.name, physicalEntity.getItem_name());
            //显示icon
            ImageLoader.load((ImageView) baseViewHolder.getView(R.id.icon), R.drawable.lp10_icon_sport_error, R.drawable.lp10_icon_sport_error, physicalEntity.getIcon());
            //获取显示的 左边数值，左边单位、右边数值、右边单位
            TextView left = (TextView) baseViewHolder.getView(R.id.left);
            TextView left_unit = (TextView) baseViewHolder.getView(R.id.left_unit);
            TextView right = (TextView) baseViewHolder.getView(R.id.right);
            TextView right_unit = (TextView) baseViewHolder.getView(R.id.right_unit);

            // The custom font applies only to the two value fields, not to names or units.
            left.setTypeface(getTypeface());
            right.setTypeface(getTypeface());

            //判断是否为 视力或 血压数值 然后 调整左右布局
            if (TextUtils.equals(physicalEntity.getItem_id(), "14")) {
                left.setVisibility(View.VISIBLE);
                left_unit.setVisibility(View.VISIBLE);
                left_unit.setText("左眼");
                right_unit.setText("右眼");
            } else if (TextUtils.equals(physicalEntity.getItem_id(), "23")) {
                left.setVisibility(View.VISIBLE);
                left_unit.setVisibility(View.VISIBLE);
                left_unit.setText("高压");
                right_unit.setText("低压");
            } else {
                // Single-value items hide the whole left side; right_unit later receives the item
                // unit instead of a side label.
                left.setVisibility(View.GONE);
                left_unit.setVisibility(View.GONE);
            }
            //分别设置数值
            left.setText("");
            right.setText("");
            if (TextUtils.equals(physicalEntity.getItem_id(), "14")) {
                // Only a complete pair such as "4.9,5.0" fills both values. "4.9," splits to one
                // element and shows neither.
                String[] s = physicalEntity.getMyInputRedord().split(",");
                if (s.length == 2) {
                    left.setText(s[0]);
                    right.setText(s[1]);
                }
            } else if (TextUtils.equals(physicalEntity.getItem_id(), "23")) {
                String[] s = physicalEntity.getMyInputRedord().split(",");
                if (s.length == 2) {
                    left.setText(s[0]);
                    right.setText(s[1]);
                }
            } else {
                // Single-value items show the record unchanged on the right, followed by the item
                // unit.
                right.setText(physicalEntity.getMyInputRedord());
                right_unit.setText(physicalEntity.getUnit());
            }
        }


    }
}
