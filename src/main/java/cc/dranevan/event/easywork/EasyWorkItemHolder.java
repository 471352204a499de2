package cc.dranevan.event.easywork;

import cc.dranevan.modle.easywork.EasyWorkItemEntity;

/**
 * Both fields can be replaced after construction; progress is stored as given, with no range
 * check.
 */
public class EasyWorkItemHolder {

    private int progress;
    private EasyWorkItemEntity item;

    public EasyWorkItemHolder(int progress, EasyWorkItemEntity item) {
        this.progress = progress;
        this.item = item;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public EasyWorkItemEntity getItem() {
        return item;
    }

    public void setItem(EasyWorkItemEntity item) {
        this.item = item;
    }
}
