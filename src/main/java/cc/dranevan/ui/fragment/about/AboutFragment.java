package cc.dranevan.ui.fragment.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.basemoudle.account.RequestSigner;
import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.lpty.R;
import cc.dranevan.ui.page.PageLayout;

public class AboutFragment extends BaseActivityFragment {

    public static final int TYPE_INFO1 = 1;
    public static final int TYPE_INFO2 = 2;
    public static final int TYPE_INFO3 = 3;
    protected PageLayout pageLayout;
    protected View contentView;
    private int type;

    /**
     * The type should be one of the TYPE_INFO constants; any other value gets the info1 layout and
     * an empty title.
     */
    public static AboutFragment newInstance(int type) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt yields 0 for a missing key, and 0 matches no TYPE constant.
            type = arguments.getInt("TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        pageLayout = PageLayout.create(activity, inflater, container);
        // Starts at info1 so a type outside 1..3 still inflates a layout.
        int layout = R.layout.lp10_mine_about_info1_layout;
        if (type == TYPE_INFO1) {
            layout = R.layout.lp10_mine_about_info1_layout;
        } else if (type == TYPE_INFO2) {
            layout = R.layout.lp10_mine_about_info2_layout;
        } else if (type == TYPE_INFO3) {
            layout = R.layout.lp10_mine_about_info3_layout;
        }
        contentView = inflater.inflate(layout, container, false);
        pageLayout.setContentView(contentView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = "";
        if (type == TYPE_INFO1) {
            title = getString(R.string.lp10_mine_about_info1);
        } else if (type == TYPE_INFO2) {
            title = getString(R.string.lp10_mine_about_info2);
            // Only the info2 page fills its heading here, and contentView must already be inflated
            // by onCreateView.
            TextView textView = contentView.findViewById(R.id.lp10_mine_about_title);
            String deviceName = RequestSigner.getDeviceInfo().getAppVersion();
            textView.setText(deviceName + " 新版本介绍：");
        } else if (type == TYPE_INFO3) {
            title = getString(R.string.lp10_mine_about_info3);
        }
        pageLayout.setTitleText(title);
        pageLayout.enableBackButton(activity);
    }
}
