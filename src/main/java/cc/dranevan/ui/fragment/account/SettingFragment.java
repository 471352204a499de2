/*
 * Shows a titled settings page whose rows are wired to one listener. One row opens the about page
 * and one clears the cache and shows the new size. Another starts a version check through a new
 * UpdateAgent, and the last logs out through LoginUtil. The cache size is read when the page is
 * set up and again after each clear.
 */
package cc.dranevan.ui.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.login.LoginUtil;
import cc.dranevan.lpty.R;
import cc.dranevan.tools.log.CacheUtils;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.page.PageLayout;
import cc.dranevan.update.UpdateAgent;

/**
 * Settings: about, the cache size (a tap clears it), checking for a new version and logging out.
 */
public class SettingFragment extends BaseActivityFragment {

    protected PageLayout titleBar;
    protected View contentView;
    /**
     * Found in onActivityCreated and written only by showCacheSize; it is null before then.
     */
    private TextView cacheSizeView;

    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View view) {
            int id = view.getId();
            if (id == R.id.lp10_mine_setting_about) {
                CommActivity.openSettingAbout(activity);
            } else if (id == R.id.lp10_mine_setting_cache) {
                // The cache is cleared first and then the size is read again, so the label shows
                // what remains before the toast appears.
                CacheUtils.clearCache(activity);
                showCacheSize();
                activity.showToast(R.string.lp10_mine_setting_cache_cleared);
            } else if (id == R.id.lp10_mine_setting_update) {
                // Each tap creates a new UpdateAgent and runs its check.
                new UpdateAgent(activity).check();
            } else if (id == R.id.lp10_mine_setting_logout) {
                // Logging out is left wholly to LoginUtil; this fragment does nothing more
                // afterwards.
                LoginUtil.logout(activity);
            }
        }
    };

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = PageLayout.create(activity, inflater, container);
        contentView = inflater.inflate(R.layout.lp10_mine_setting_layout, container, false);
        titleBar.setContentView(contentView);
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleText(getString(R.string.lp10_mine_setting_title));
        titleBar.enableBackButton(activity);
        cacheSizeView = (TextView) contentView.findViewById(R.id.lp10_mine_setting_cache_size);
        contentView.findViewById(R.id.lp10_mine_setting_about).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_setting_cache).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_setting_update).setOnClickListener(clickListener);
        contentView.findViewById(R.id.lp10_mine_setting_logout).setOnClickListener(clickListener);
        showCacheSize();
    }

    private void showCacheSize() {
        // Any exception while reading the size leaves the label empty, and the page still opens.
        try {
            cacheSizeView.setText(CacheUtils.getTotalCacheSize(activity));
        } catch (Exception e) {
            cacheSizeView.setText("");
        }
    }
}
