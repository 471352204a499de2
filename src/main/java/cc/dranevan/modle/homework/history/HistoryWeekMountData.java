/*
 * Holds a history of homework records as nested plain objects: a top-level list of per-period
 * summaries, each with its own list of per-item records. Every value, including counts, scores,
 * durations and dates, is kept as a String. Any comparison, sum or date handling therefore has to
 * parse the value where it is used and cope there with null or non-numeric text. Apart from one
 * Gson key mapping there is no logic, and setters store the reference they are given without
 * copying, so a list passed in stays shared with the caller.
 */
package cc.dranevan.modle.homework.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryWeekMountData {
    /**
     * Null until set, since nothing here creates an empty list; callers that iterate it must check
     * for null first.
     */
    private List<HomeworkDataEntity> homework_data;

    public void setHomework_data(List<HomeworkDataEntity> homework_data) {
        this.homework_data = homework_data;
    }

    public List<HomeworkDataEntity> getHomework_data() {
        return homework_data;
    }

    /**
     * cycle_sort is a String, so sorting summaries by it compares text: "10" comes before "9". If
     * it holds digits, parse it before sorting to get numeric order.
     */
    public static class HomeworkDataEntity {
        /**
         * Counts are strings: adding submit_count "3" and unsubmit_count "2" with + gives "32",
         * not 5, so parse them with Integer.parseInt before doing arithmetic.
         */
        private String submit_count;
        private String unsubmit_count;
        private String homework_days;
        private String complete_count;
        private String uncomplete_count;
        /**
         * This summary-level take_time is separate from each item's take_time, and nothing here
         * sums the item values into it.
         */
        private String take_time;
        private String take_calorie;
        private String lowest_score;
        private String avg_score;
        /**
         * Gson fills this field from the JSON key best_score, not base_score. Without the
         * annotation Gson would look for a base_score key, so a payload carrying best_score would
         * leave the field null. Renaming the field or its accessors does not change the key.
         */
        @SerializedName("best_score")
        private String base_score;
        /**
         * Begin and end dates are raw strings in whatever format arrives. Comparing them as text
         * orders them correctly only when the format is fixed-width with the largest unit first,
         * such as yyyy-MM-dd.
         */
        private String end_date;
        private String begin_date;
        private String cycle_sort;
        private String cycle_name;
        /**
         * May be null or empty regardless of the counts above; nothing checks that its size
         * matches submit_count or homework_days.
         */
        private List<HomeworkItemsEntity> homework_items;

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

        public String getHomework_days() {
            return homework_days;
        }

        public void setHomework_days(String homework_days) {
            this.homework_days = homework_days;
        }

        public String getTake_time() {
            return take_time;
        }

        public void setTake_time(String take_time) {
            this.take_time = take_time;
        }

        public String getTake_calorie() {
            return take_calorie;
        }

        public void setTake_calorie(String take_calorie) {
            this.take_calorie = take_calorie;
        }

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

        public String getBegin_date() {
            return begin_date;
        }

        public void setBegin_date(String begin_date) {
            this.begin_date = begin_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getCycle_name() {
            return cycle_name;
        }

        public void setCycle_name(String cycle_name) {
            this.cycle_name = cycle_name;
        }

        public String getCycle_sort() {
            return cycle_sort;
        }

        public void setCycle_sort(String cycle_sort) {
            this.cycle_sort = cycle_sort;
        }

        public List<HomeworkItemsEntity> getHomework_items() {
            return homework_items;
        }

        public void setHomework_items(List<HomeworkItemsEntity> homework_items) {
            this.homework_items = homework_items;
        }

        /**
         * One record inside a summary's item list, linked to a student and a class only by id
         * strings, with its own score, time, calorie and image values.
         */
        public static class HomeworkItemsEntity {
            private String status;
            /**
             * total_score and total_score_contrast are independent strings, and no code here
             * derives one from the other; any difference between them has to be computed by the
             * caller after parsing both.
             */
            private String total_score;
            private String total_score_contrast;
            private String work_image;
            private String take_time;
            /**
             * Both counts are strings, so a ratio such as "3" of "4" needs both parsed, and a
             * required count of "0" must be checked before dividing.
             */
            private String complete_required_items;
            private String required_items;
            private String homework_date;
            private String class_id;
            private String student_id;
            /**
             * status and work_status are stored separately, and nothing here keeps them
             * consistent.
             */
            private String work_status;
            private String calorie;
            private String submit_time;

            public String getStudent_id() {
                return student_id;
            }

            public void setStudent_id(String student_id) {
                this.student_id = student_id;
            }

            public String getClass_id() {
                return class_id;
            }

            public void setClass_id(String class_id) {
                this.class_id = class_id;
            }

            public String getHomework_date() {
                return homework_date;
            }

            public void setHomework_date(String homework_date) {
                this.homework_date = homework_date;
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

            public String getTotal_score() {
                return total_score;
            }

            public void setTotal_score(String total_score) {
                this.total_score = total_score;
            }

            public String getTotal_score_contrast() {
                return total_score_contrast;
            }

            public void setTotal_score_contrast(String total_score_contrast) {
                this.total_score_contrast = total_score_contrast;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getSubmit_time() {
                return submit_time;
            }

            public void setSubmit_time(String submit_time) {
                this.submit_time = submit_time;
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
}
