/*
 * Wraps one list row and caches its child views by id, so a bind that runs again does not search
 * the row's view tree each time. setText and addOnClickListener both look their views up through
 * getView. A click on a child that addOnClickListener registered goes to the adapter field's
 * dispatchItemChildClick, along with this holder and the clicked view.
 */
package cc.dranevan.basemoudle.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * A row holder that caches the views it looks up. Child views named by addOnClickListener report
 * their clicks to the list's ItemClickListener as item child clicks.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Filled lazily by getView, keyed by view id.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Package-private and assigned outside this class; child clicks are silently dropped while it
     * is null.
     */
    BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null from findViewById is stored too, but it still reads as a miss, so an id missing
        // from the row is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        // getView returns null for an id this row lacks; no listener is added then, and the holder
        // is still returned for chaining.
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.dispatchItemChildClick(BaseViewHolder.this, v);
                    }
                }
            });
        }
        return this;
    }
}
