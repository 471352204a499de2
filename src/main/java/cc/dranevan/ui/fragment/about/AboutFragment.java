/*
 * Shows one of three fixed information pages (product, version notes or terms) inside a PageLayout
 * with a back button. newInstance stores the page type in the argument bundle, and onCreate reads
 * it into the type field. onCreateView then picks the matching layout and wraps it, and
 * onActivityCreated sets the title. The lifecycle order matters: onActivityCreated uses pageLayout
 * and contentView, which only onCreateView assigns.
 */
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

    /**
     * These values are tested in two separate if chains, one in onCreateView for the layout and
     * one in onActivityCreated for the title, so a new type needs a branch in both.
     */
    public static final int TYPE_PRODUCT_INTRO = 1;
    public static final int TYPE_VERSION_INTRO = 2;
    public static final int TYPE_TERMS = 3;
    protected PageLayout pageLayout;
    protected View contentView;
    /**
     * Stays 0 when the fragment has no arguments, and 0 matches none of the constants.
     */
    private int type;

    /**
     * The type should be one of the TYPE_ constants; any other value gets the product layout and an
     * empty title.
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
            // Bundle.getInt returns 0 when the key is absent, which falls through to the product
            // layout and an empty title.
            type = arguments.getInt("TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        pageLayout = PageLayout.create(activity, inflater, container);
        // Starts at the product page so any other type still inflates a layout.
        int layout = R.layout.lp10_mine_about_info1_layout;
        if (type == TYPE_PRODUCT_INTRO) {
            layout = R.layout.lp10_mine_about_info1_layout;
        } else if (type == TYPE_VERSION_INTRO) {
            layout = R.layout.lp10_mine_about_info2_layout;
        } else if (type == TYPE_TERMS) {
            layout = R.layout.lp10_mine_about_info3_layout;
        }
        // Inflated without attaching, because PageLayout.setContentView places it and the
        // PageLayout root is what the fragment returns.
        contentView = inflater.inflate(layout, container, false);
        pageLayout.setContentView(contentView);
        return pageLayout.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = "";
        if (type == TYPE_PRODUCT_INTRO) {
            title = getString(R.string.lp10_mine_about_info1);
        } else if (type == TYPE_VERSION_INTRO) {
            title = getString(R.string.lp10_mine_about_info2);
            // Only the version page fills its heading here, and contentView must already be
            // inflated by onCreateView.
            TextView textView = contentView.findViewById(R.id.lp10_mine_about_title);
            String appVersion = RequestSigner.getDeviceInfo().getAppVersion();
            // The heading is the version string followed by a fixed suffix, so a version of "2.1"
            // shows "2.1 新版本介绍：".
            textView.setText(appVersion + " 新版本介绍：");
        } else if (type == TYPE_TERMS) {
            title = getString(R.string.lp10_mine_about_info3);
        }
        pageLayout.setTitleText(title);
        pageLayout.enableBackButton(activity);
    }
}
