package cc.dranevan.event.easywork;

import cc.dranevan.modle.easywork.EasyWorkItemEntity;

/**
 * Both fields can be replaced after construction; position is stored as given, with no range
 * check.
 */
public class EasyWorkItemHolder {

    private int position;
    private EasyWorkItemEntity item;

    public EasyWorkItemHolder(int position, EasyWorkItemEntity item) {
        this.position = position;
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public EasyWorkItemEntity getItem() {
        return item;
    }

    public void setItem(EasyWorkItemEntity item) {
        this.item = item;
    }
}
