/*
 * Holds one flattened history record with three groups of fields. The first are per-entry fields
 * (date, score, status, timing, items, image). The second are summary fields (base_score,
 * avg_score, lowest_score and four counts) plus homework_days. The third is a list of
 * HistoryDataItem rows. Every value is text, and every accessor stores or returns its field as is,
 * with no parsing, formatting or copying. The field names mirror those of HistoryAllData's two
 * nested classes, but nothing here converts from them, so filling this record means copying field
 * by field through getters.
 */
package cc.dranevan.modle.homework.history;

import java.util.ArrayList;

public class HistoryData {

    private String homework_date;
    private String homework_days;
    private String total_score;
    private String status;
    private String total_score_level;
    /**
     * Plain stored text. Copied from HistoryAllData.WorkInfoEntity.getTake_time, it arrives
     * already formatted. Copied from an entry's getTake_time, it arrives raw.
     */
    private String take_time;
    private String calorie;
    private String required_items;
    private String complete_required_items;
    private String work_status;
    private String work_image;
    private String base_score;
    private String avg_score;
    private String lowest_score;
    /**
     * Declared as ArrayList rather than List, so callers must pass that concrete class. The setter
     * keeps the caller's list itself, so later changes to it show up here, and the getter returns
     * null until it is set.
     */
    private ArrayList<HistoryDataItem> historyDataItems;
    private String submit_count;
    private String unsubmit_count;
    private String complete_count;
    private String uncomplete_count;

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

    public ArrayList<HistoryDataItem> getHistoryDataItems() {
        return historyDataItems;
    }

    public void setHistoryDataItems(ArrayList<HistoryDataItem> historyDataItems) {
        this.historyDataItems = historyDataItems;
    }

    /**
     * One row of the history list: four strings, with setters grouped before getters and no
     * constructor, so every field is null until set.
     */
    public static class HistoryDataItem {

        private String data;
        private String num;
        private String is_submit;
        private String image_view;

        public void setData(String data) {
            this.data = data;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setIs_submit(String is_submit) {
            this.is_submit = is_submit;
        }

        public void setImage_view(String image_view) {
            this.image_view = image_view;
        }


        public String getData() {
            return data;
        }

        public String getNum() {
            return num;
        }

        public String getIs_submit() {
            return is_submit;
        }

        public String getImage_view() {
            return image_view;
        }
    }
}
