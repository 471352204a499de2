/*
 * Holds the body page as received, with almost all values as strings. Only bmi_mark is numeric: a
 * list of Float marks for the BMI scale. The outer class has getters only.
 */
package cc.dranevan.modle.physical;

import java.util.List;

/**
 * Body page data (genearch/health/body_info): BMI with its level and scale marks, height and
 * weight, the submit deadline and the article list.
 */
public class PhysicalBodayData {
    /**
     * bmi is a string, so comparing it with the bmi_mark values needs parsing first. For example,
     * "21.5" becomes 21.5f.
     */
    private String bmi;
    private String level;
    /**
     * Boxed Float values. Unboxing a null element to float throws a NullPointerException.
     */
    private List<Float> bmi_mark;
    private String height;
    private String height_name;
    private String height_unit;
    private String height_icon;
    private String weight;
    private String weight_name;
    private String weight_unit;
    private String weight_icon;
    /**
     * allow_click and deadline are strings. Nothing here parses or compares them, so the caller
     * decides from their text.
     */
    private String allow_click;
    private String deadline;
    private List<ContentEntity> content;

    public String getBmi() {
        return bmi;
    }

    public String getLevel() {
        return level;
    }

    public List<Float> getBmi_mark() {
        return bmi_mark;
    }

    public String getHeight() {
        return height;
    }

    public String getHeight_name() {
        return height_name;
    }

    public String getHeight_unit() {
        return height_unit;
    }

    public String getHeight_icon() {
        return height_icon;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeight_name() {
        return weight_name;
    }

    public String getWeight_unit() {
        return weight_unit;
    }

    public String getWeight_icon() {
        return weight_icon;
    }

    public String getAllow_click() {
        return allow_click;
    }

    public String getDeadline() {
        return deadline;
    }

    public List<ContentEntity> getContent() {
        return content;
    }

    /**
     * The article row, which is also the base of the news row. Only title has a setter; url and
     * image stay as the raw strings received.
     */
    public static class ContentEntity {
        private String title;
        private String create_time;
        private String image;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
