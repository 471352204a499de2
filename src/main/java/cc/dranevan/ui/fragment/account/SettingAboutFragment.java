/*
 * Shows a titled page with three rows. One listener maps each row's id to an AboutFragment type
 * and opens that page through CommActivity.openSettingAboutInfo. The rows are wired in
 * onActivityCreated, once the content view exists, and a tap on any other view does nothing.
 */
package cc.dranevan.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.lpty.R;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.fragment.about.AboutFragment;
import cc.dranevan.ui.page.PageLayout;

/**
 * About: one row for each of AboutFragment's three pages.
 */
public class SettingAboutFragment extends BaseActivityFragment {

    protected PageLayout titleBar;
    protected View contentView;

    /**
     * Only the three row ids are matched; any other view handed to this listener is ignored.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            int id = view.getId();
            if (id == R.id.lp10_mine_about_info1_view) {
                CommActivity.openSettingAboutInfo(activity, AboutFragment.TYPE_PRODUCT_INTRO);
            } else if (id == R.id.lp10_mine_about_info2_view) {
                CommActivity.openSettingAboutInfo(activity, AboutFragment.TYPE_VERSION_INTRO);
            } else if (id == R.id.lp10_mine_about_info3_view) {
                CommActivity.openSettingAboutInfo(activity, AboutFragment.TYPE_TERMS);
            }
        }
    };

    public static SettingAboutFragment newInstance() {
        return new SettingAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is wrapped in the PageLayout and the wrapper's root is returned; contentView
        // is kept so the rows can be found after the activity is created.
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = inflater.inflate(R.layout.lp10_mine_about_layout, container, false);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_about_title));
        // The back button is enabled against the host activity, so it leaves this screen.
        titleBar.enableBackButton(activity);
        contentView.findViewById(R.id.lp10_mine_about_info1_view).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_about_info2_view).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_about_info3_view).setOnClickListener(clickListener);
    }
}
