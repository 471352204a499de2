package cc.dranevan.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import cc.dranevan.basemoudle.app.baseActivity.BaseActivity;
import cc.dranevan.basemoudle.util.permission.PermissionChecker;
import cc.dranevan.ui.WelcomActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyBaseActivity extends BaseActivity {
    private static final String LOG_TAG = "MyBaseActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which sets the activity field used below.
        ensurePermissions();
    }

    private void ensurePermissions() {
        // If any permission in the inherited list is missing, the welcome screen opens, and this
        // activity keeps running.
        if (!PermissionChecker.hasPermissions(this, permissions)) {
            WelcomActivity.start(activity);
        }
    }

    /**
     * Executes on main thread.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The upper 16 bits hold the request index plus one, as the support library encodes
        // requests started from a fragment. FragmentActivity.onActivityResult (the super call
        // above) has already handed such a result to the fragment that asked, so it is not
        // handed on again here. A value of 0 means the activity made the request, so every
        // fragment gets the result.
        int index = requestCode >> 16;
        if (index != 0) {
            return;
        } else {
            final List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (final Fragment fragment : fragments) {
                    if (fragment != null) {
                        dispatchResultToFragments(fragment, requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Dispatch result to fragments.
     *
     * @param frag        the frag
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    private void dispatchResultToFragments(Fragment frag, int requestCode,
                                           int resultCode, Intent data) {
        // Only the low 16 bits reach a fragment, matching the code it passed. Children are visited
        // after their parent, depth first.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        final List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (final Fragment f : frags) {
                if (f != null) {
                    dispatchResultToFragments(f, requestCode, resultCode, data);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // This is paired with MobclickAgent.onPause below for session tracking, so keep both.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
