package cc.dranevan.basemoudle.app.fragment.base;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

public abstract class BaseFragment extends Fragment implements BackPressHandler {

    @Override
    public final boolean handleBackPress() {
        // Interception wins first, then the current ViewPager page if one is returned, otherwise
        // the child fragments. The method is final, so subclasses change behaviour only through
        // the two hooks.
        return shouldInterceptBackPress() ? true :
                getViewPager() == null ? BackPressUtil.dispatchBackPress(this) :
                        BackPressUtil.dispatchBackPress(getViewPager());
    }

    /**
     * {@link #handleBackPress} will return true when true returned by {@link #shouldInterceptBackPress}.
     */
    public boolean shouldInterceptBackPress() {
        return false;
    }

    /**
     * Override this method to interop with {@link ViewPager} fragment to dispatch back press event to its child fragments.
     */
    @Deprecated
    public ViewPager getViewPager() {
        return null;
    }
}
