/*
 * Subclasses register a layout per type with addItemType, usually in their constructor.
 * getDefItemViewType reads the type from each item, and onCreateDefViewHolder inflates the layout
 * registered for it.
 */
package cc.dranevan.basemoudle.widget.adapter;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.List;

import cc.dranevan.basemoudle.widget.adapter.entity.MultiItemEntity;

/**
 * A BaseQuickAdapter whose rows pick their layout by their item type (addItemType).
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    /**
     * Created on the first addItemType. Reading it before any registration throws
     * NullPointerException, and an unregistered type reads as 0, which is no layout.
     */
    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        // A null item gets type -255. Item types must differ from the adapter's fixed view types,
        // or the row is created as a header, footer, empty or loading row.
        return item != null ? item.getItemType() : -255;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(getLayoutId(viewType), parent));
    }

    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }
}
