/*
 * Maps one page of history results. page and total_pages describe paging, work_info carries
 * summary strings, and homework_data lists per-entry records. Every value except the two page
 * numbers is text. Plain storage has two exceptions. WorkInfoEntity.getTake_time reformats
 * take_time and writes the result back into the field on every read. The @SerializedName on
 * base_score makes Gson fill it from the key best_score.
 */
package cc.dranevan.modle.homework.history;

import com.google.gson.annotations.SerializedName;

import cc.dranevan.tools.text.NumberUtils;

import java.util.List;

public class HistoryAllData {

    /**
     * Primitive ints, so if nothing sets them they stay 0 rather than null; a check such as page <
     * total_pages then gives 0 < 0, which is false.
     */
    private int total_pages;
    private int page;
    private WorkInfoEntity                work_info;
    /**
     * Null until set; the getter returns the stored list itself, not a copy.
     */
    private List<HomeworkDataEntity>      homework_data;

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setWork_info(WorkInfoEntity work_info) {
        this.work_info = work_info;
    }

    public void setHomework_data(List<HomeworkDataEntity> homework_data) {
        this.homework_data = homework_data;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public int getPage() {
        return page;
    }

    public WorkInfoEntity getWork_info() {
        return work_info;
    }

    public List<HomeworkDataEntity> getHomework_data() {
        return homework_data;
    }

    public static class WorkInfoEntity {

        private String days;
        private String take_time;
        private String calorie;
        /**
         * Gson fills this field from the key best_score, so getBase_score returns that value
         * despite the field's name. Renaming the field keeps the key, but removing the annotation
         * would make Gson look for base_score instead.
         */
        @SerializedName("best_score")
        private String base_score;
        private String avg_score;
        private String lowest_score;
        /**
         * Counts are strings and must be parsed before they are compared or summed.
         */
        private String submit_count;
        private String unsubmit_count;
        private String complete_count;
        private String uncomplete_count;

        public String getBase_score() {
            return base_score;
        }

        public void setBase_score(String base_score) {
            this.base_score = base_score;
        }

        public String getAvg_score() {
            return avg_score;
        }

        public void setAvg_score(String avg_score) {
            this.avg_score = avg_score;
        }

        public String getLowest_score() {
            return lowest_score;
        }

        public void setLowest_score(String lowest_score) {
            this.lowest_score = lowest_score;
        }

        public String getSubmit_count() {
            return submit_count;
        }

        public void setSubmit_count(String submit_count) {
            this.submit_count = submit_count;
        }

        public String getUnsubmit_count() {
            return unsubmit_count;
        }

        public void setUnsubmit_count(String unsubmit_count) {
            this.unsubmit_count = unsubmit_count;
        }

        public String getComplete_count() {
            return complete_count;
        }

        public void setComplete_count(String complete_count) {
            this.complete_count = complete_count;
        }

        public String getUncomplete_count() {
            return uncomplete_count;
        }

        public void setUncomplete_count(String uncomplete_count) {
            this.uncomplete_count = uncomplete_count;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        /**
         * Because the result is written back, a value given to setTake_time is replaced on the
         * first read, and each later read reformats text that was already formatted. A null or
         * non-numeric stored value comes out as whatever the 0.0F fallback formats to, never null.
         * Code that reads the field directly, such as a serializer, sees the raw text before the
         * first get and the reformatted text after it.
         */
        public String getTake_time() {
            // parse, format and trim the stored value, keeping the result
            take_time = NumberUtils.trimTrailingZeros(NumberUtils.formatFloat(NumberUtils.parseFloatOrDefault(take_time, 0.0F),
                    NumberUtils.FORMAT_ONE_DECIMAL));
            return take_time;
        }

        public void setTake_time(String take_time) {
            this.take_time = take_time;
        }

        public String getCalorie() {
            return calorie;
        }

        public void setCalorie(String calorie) {
            this.calorie = calorie;
        }
    }

    /**
     * One history entry. HistoryDayData.HomeworkDataEntity has the same ten fields but is a
     * separate type, so the two cannot be assigned to each other.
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

        public String getHomework_date() {
            return homework_date;
        }

        public void setHomework_date(String homework_date) {
            this.homework_date = homework_date;
        }

        public String getTotal_score() {
            return total_score;
        }

        public void setTotal_score(String total_score) {
            this.total_score = total_score;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTotal_score_level() {
            return total_score_level;
        }

        public void setTotal_score_level(String total_score_level) {
            this.total_score_level = total_score_level;
        }

        /**
         * Returns take_time exactly as stored, unlike WorkInfoEntity.getTake_time, which reformats
         * it.
         */
        public String getTake_time() {
            return take_time;
        }

        public void setTake_time(String take_time) {
            this.take_time = take_time;
        }

        public String getCalorie() {
            return calorie;
        }

        public void setCalorie(String calorie) {
            this.calorie = calorie;
        }

        public String getRequired_items() {
            return required_items;
        }

        public void setRequired_items(String required_items) {
            this.required_items = required_items;
        }

        public String getComplete_required_items() {
            return complete_required_items;
        }

        public void setComplete_required_items(String complete_required_items) {
            this.complete_required_items = complete_required_items;
        }

        public String getWork_status() {
            return work_status;
        }

        public void setWork_status(String work_status) {
            this.work_status = work_status;
        }

        public String getWork_image() {
            return work_image;
        }

        public void setWork_image(String work_image) {
            this.work_image = work_image;
        }
    }
}
