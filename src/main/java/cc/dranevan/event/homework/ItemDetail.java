package cc.dranevan.event.homework;

/**
 * One attempt entered for a homework page: the page's 1-based id, the record as typed and the
 * level computed for it. All three fields are mutable, and setters store values unchecked.
 */
public class ItemDetail {

    private int itemId;
    private String record;
    private String level;

    public ItemDetail(int itemId, String record, String level) {
        this.itemId = itemId;
        this.record = record;
        this.level = level;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
