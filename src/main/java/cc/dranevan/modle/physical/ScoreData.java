/*
 * Holds a period label and one record row per item, all strings with getters only.
 */
package cc.dranevan.modle.physical;

import java.util.List;

/**
 * Everyday scores (genearch/health/health_list): one row per item and the period they cover.
 */
public class ScoreData {
    private String periods;
    /**
     * Null until set; nothing substitutes an empty list.
     */
    private List<HomeworkRecordEntity> homework_record;

    public String getPeriods() {
        return periods;
    }

    public List<HomeworkRecordEntity> getHomework_record() {
        return homework_record;
    }

    /**
     * Has the same score fields as the national report row, but time takes the place of title and
     * item_id. It is a separate class, so rows of the two cannot share one list.
     */
    public static class HomeworkRecordEntity {
        private String item_name;
        private String time;
        private String show_level;
        private String record;
        private String unit;
        private String score;
        private String level;
        private String icon;

        public String getItem_name() {
            return item_name;
        }

        public String getTime() {
            return time;
        }

        public String getShow_level() {
            return show_level;
        }

        public String getRecord() {
            return record;
        }

        public String getUnit() {
            return unit;
        }

        public String getScore() {
            return score;
        }

        public String getLevel() {
            return level;
        }

        public String getIcon() {
            return icon;
        }
    }
}
