/*
 * Holds a list of history entries with no paging or summary data, unlike HistoryAllData. Its
 * nested HomeworkDataEntity repeats the ten fields of HistoryAllData.HomeworkDataEntity under the
 * same names. The two classes are unrelated, though, so a list of one cannot be passed where the
 * other is expected. Moving data between them means copying field by field.
 */
package cc.dranevan.modle.homework.history;

import java.util.List;

public class HistoryDayData {

    /**
     * Null until set. The setter stores, and the getter returns, the caller's list itself rather
     * than a copy, and an empty list is kept as is.
     */
    private List<HomeworkDataEntity> homework_data;

    public void setHomework_data(List<HomeworkDataEntity> homework_data) {
        this.homework_data = homework_data;
    }

    public List<HomeworkDataEntity> getHomework_data() {
        return homework_data;
    }

    /**
     * All ten values are text, with setters listed before getters. The getters return their fields
     * unchanged, so take_time here is never reformatted.
     */
    public static class HomeworkDataEntity {

        private String homework_date;
        private String total_score;
        private String status;
        private String total_score_level;
        private String take_time;
        private String calorie;
        private String required_items;
        private String complete_required_items;
        private String work_status;
        private String work_image;

        public void setHomework_date(String homework_date) {
            this.homework_date = homework_date;
        }

        public void setTotal_score(String total_score) {
            this.total_score = total_score;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTotal_score_level(String total_score_level) {
            this.total_score_level = total_score_level;
        }

        public void setTake_time(String take_time) {
            this.take_time = take_time;
        }

        public void setCalorie(String calorie) {
            this.calorie = calorie;
        }

        public void setRequired_items(String required_items) {
            this.required_items = required_items;
        }

        public void setComplete_required_items(String complete_required_items) {
            this.complete_required_items = complete_required_items;
        }

        public void setWork_status(String work_status) {
            this.work_status = work_status;
        }

        public void setWork_image(String work_image) {
            this.work_image = work_image;
        }

        public String getHomework_date() {
            return homework_date;
        }

        public String getTotal_score() {
            return total_score;
        }

        public String getStatus() {
            return status;
        }

        public String getTotal_score_level() {
            return total_score_level;
        }

        public String getTake_time() {
            return take_time;
        }

        public String getCalorie() {
            return calorie;
        }

        public String getRequired_items() {
            return required_items;
        }

        public String getComplete_required_items() {
            return complete_required_items;
        }

        public String getWork_status() {
            return work_status;
        }

        public String getWork_image() {
            return work_image;
        }
    }
}
