package cc.dranevan.basemoudle.app.fragment.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class BackPressUtil {

    /**
     * Dispatches back press event to child fragments in reverse order.
     * After that, perform default implementation if none fragment handled it.
     *
     * @return Returns true if back press event is consumed.
     */
    public static boolean dispatchBackPress(FragmentManager fragmentManager) {
        // A null list returns false without touching the back stack.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            // The walk starts from the last fragment, so the most recently added one gets the
            // first chance. The first fragment that consumes the event stops the walk.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (canHandleBackPress(f)) {
                    return true;
                }
            }

            // default behavior
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // If no fragment consumed the event, popping this manager's back stack counts as
                // handled.
                fragmentManager.popBackStack();
                return true;
            }
        }
        return false;
    }

    /**
     * Same as {@link #dispatchBackPress(FragmentManager)}.
     *
     * @return Returns true if back press event is consumed.
     */
    public static boolean dispatchBackPress(Fragment fragment) {
        return dispatchBackPress(fragment.getChildFragmentManager());
    }

    /**
     * Same as {@link #dispatchBackPress(FragmentManager)}.
     *
     * @return Returns true if back press event is consumed.
     */
    public static boolean dispatchBackPress(FragmentActivity activity) {
        return dispatchBackPress(activity.getSupportFragmentManager());
    }

    /**
     * Dispatches back press event to current view pager child fragment.
     *
     * @return Returns true if back press event is consumed.
     */
    public static boolean dispatchBackPress(ViewPager viewPager) {
        if (viewPager == null) {
            return false;
        }
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return false;
        }
        int currentItem = viewPager.getCurrentItem();
        Fragment f;
        // Only the two fragment adapter types are understood. Any other adapter yields false.
        if (pagerAdapter instanceof FragmentPagerAdapter) {
            f = ((FragmentPagerAdapter) pagerAdapter).getItem(currentItem);
        } else if (pagerAdapter instanceof FragmentStatePagerAdapter) {
            f = ((FragmentStatePagerAdapter) pagerAdapter).getItem(currentItem);
        } else {
            f = null;
        }
        return canHandleBackPress(f);
    }

    public static boolean canHandleBackPress(Fragment fragment) {
        // A fragment is asked only if it is visible, hinted visible to the user and a
        // BackPressHandler. Its own answer then decides.
        return fragment != null
                && fragment.isVisible()
                && fragment.getUserVisibleHint()
                && (fragment instanceof BackPressHandler)
                && ((BackPressHandler) fragment).handleBackPress();
    }

}
