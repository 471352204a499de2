/*
 * Turns pull-to-refresh on as soon as the base class has built the view, and makes loadData a
 * no-op, so the adapter is set up in a subclass's initRecyclerView override. loadMore is an empty
 * hook for subclasses.
 */
package cc.dranevan.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list screen with pull-to-refresh always on. The subclass attaches its adapter in
 * initRecyclerView; refreshData follows, and again on each pull. loadMore asks for the next page.
 */
public abstract class BaseSwipeRefreshFragment extends BaseRefreshListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super, which creates swipeRefreshLayout and leaves it disabled.
        initRefreshRecyclerView();
        return view;
    }

    @Override
    protected void loadData() {
    }

    public void loadMore() {
    }
}
