/*
 * Owns the list screen's view tree and the three status views that subclasses hand to their
 * adapter. The loading, error and empty views are inflated lazily and cached in fields, so each
 * getter returns the same instance and only the message text changes; createMessageView inflates a
 * new view on every call. recyclerViewReady ties loadData to the current view: onCreateView clears
 * it and initRecyclerView sets it.
 */
package cc.dranevan.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.basemoudle.app.fragment.BaseActivityFragment;
import cc.dranevan.lpty.R;

/**
 * A list screen: onCreateView returns a vertical RecyclerView inside a SwipeRefreshLayout.
 * onActivityCreated calls initRecyclerView (which calls loadData once, to attach the adapter) and
 * then refreshData (which asks for the data). Pull-to-refresh is off until
 * initRefreshRecyclerView turns it on; a pull then calls refreshData. getLoadingView,
 * getErrorView and getEmptyView give the views the subclasses set as the adapter's empty view;
 * a tap on the error view calls refreshData again.
 */
public abstract class BaseRefreshListFragment extends BaseActivityFragment {
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    /**
     * Cleared in every onCreateView, so a rebuilt view runs loadData again against its new
     * RecyclerView.
     */
    private boolean recyclerViewReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.base_refresh_list_layout, container, false);
        swipeRefreshLayout.setColorSchemeResources(R.color.lp10_1fcc7b);
        // Starts disabled, so a pull does nothing until initRefreshRecyclerView installs the
        // listener.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = swipeRefreshLayout.findViewById(R.id.base_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewReady = false;
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData runs before refreshData, so a subclass's refresh can rely on its adapter
        // already being set.
        initRecyclerView();
        refreshData();
    }

    /**
     * Attaches the adapter (loadData) once per view.
     */
    protected void initRecyclerView() {
        // A second call on the same view returns here, so loadData runs at most once per view.
        if (recyclerViewReady) {
            return;
        }
        recyclerViewReady = true;
        loadData();
    }

    /**
     * Turns pull-to-refresh on: a pull calls refreshData.
     */
    protected void initRefreshRecyclerView() {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    protected abstract void loadData();

    /**
     * Empty by default; subclasses override it to fetch their data. It is public, so outside
     * callers can trigger a reload too, and it is what both a pull and a tap on the error view
     * call.
     */
    public void refreshData() {
    }

    protected View getLoadingView() {
        if (loadingView == null) {
            // Inflated against recyclerView with attachToRoot false, which gives it the list's
            // layout params without adding it to the list.
            loadingView = getLayoutInflater().inflate(R.layout.base_loading_view, recyclerView, false);
        }
        return loadingView;
    }

    protected View getErrorView(String msg) {
        if (errorView == null) {
            errorView = getLayoutInflater().inflate(R.layout.base_error_view, recyclerView, false);
            // The click listener is set only on the first inflation; later calls reuse the view
            // and its listener.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }
        // Runs on every call, so a reused view shows the newest message. A null or empty msg keeps
        // whatever text the view already has.
        setMessage(errorView, msg);
        return errorView;
    }

    protected View getEmptyView(String msg) {
        if (emptyView == null) {
            // Reuses the error layout, and sets the empty icon and default empty text only once.
            // No click listener is set, so a tap here does not reload, unlike the error view.
            emptyView = getLayoutInflater().inflate(R.layout.base_error_view, recyclerView, false);
            ((ImageView) emptyView.findViewById(R.id.err_loading_img)).setImageResource(R.drawable.lp_base_icon_empty);
            ((TextView) emptyView.findViewById(R.id.error_loading_text)).setText(R.string.lp_base_empty);
        }
        setMessage(emptyView, msg);
        return emptyView;
    }

    /**
     * A new view that shows only the message.
     */
    protected View createMessageView(String msg) {
        // Not cached: each call inflates a new view with the icon hidden, so only the text shows.
        View view = getLayoutInflater().inflate(R.layout.base_error_view, recyclerView, false);
        view.findViewById(R.id.err_loading_img).setVisibility(View.GONE);
        setMessage(view, msg);
        return view;
    }

    private static void setMessage(View view, String msg) {
        // With a null or empty msg the text stays as it was, for example the default empty string
        // set in getEmptyView.
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) view.findViewById(R.id.error_loading_text)).setText(msg);
        }
    }
}
