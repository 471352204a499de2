/*
 * A list row that reports which layout type it should be shown with.
 */
package cc.dranevan.basemoudle.widget.adapter.entity;

/**
 * A row of a BaseMultiItemQuickAdapter: its type picks the row's layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
