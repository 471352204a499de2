/*
 * Receives the click callbacks for a list row and its children, and every callback is empty, so a
 * subclass overrides only the ones it needs. The adapter calls these methods directly, while the
 * touch-listener methods do nothing.
 */
package cc.dranevan.basemoudle.widget.adapter.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;

/**
 * Item clicks of a list whose adapter is a BaseQuickAdapter, added with
 * recyclerView.addOnItemTouchListener. The adapter reports a click on a row, a long click on a
 * row, and clicks on the child views its holders named with addOnClickListener. Positions count
 * the data rows only (headers excluded). onItemClick hands on to onSimpleItemClick.
 */
public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * A subclass that overrides this ends the hand-off to onSimpleItemClick unless it calls super.
     */
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves every touch to the list and its rows, so registering this
        // listener never takes touches away from them.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
