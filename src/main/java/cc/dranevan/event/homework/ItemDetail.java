package cc.dranevan.event.homework;

/**
 * All three fields are mutable, and setters store values unchecked, so level may hold any int.
 */
public class ItemDetail {

    private int level;
    private String title;
    private String description;

    public ItemDetail(int level, String title, String description) {
        this.level = level;
        this.title = title;
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
