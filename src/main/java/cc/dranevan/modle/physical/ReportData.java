/*
 * Holds the radar items, the overall score and level, and suggestion rows, all as strings. There
 * are getters only, apart from the suggestion title's setter.
 */
package cc.dranevan.modle.physical;

import java.util.List;

/**
 * Report page data (genearch/health/report): the radar items, total score and level, suggestions.
 */
public class ReportData {
    /**
     * total_score and score_level are separate strings, and no link between them is kept here.
     */
    private String total_score;
    private String score_level;
    private String update_time;
    private String sources;
    private List<QualityReportEntity> quality_report;
    private List<SuggestionEntity> suggestion;

    public String getTotal_score() {
        return total_score;
    }

    public String getScore_level() {
        return score_level;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getSources() {
        return sources;
    }

    public List<QualityReportEntity> getQuality_report() {
        return quality_report;
    }

    public List<SuggestionEntity> getSuggestion() {
        return suggestion;
    }

    public static class QualityReportEntity {
        /**
         * size is kept as a string, so drawing it on a radar needs parsing, for example "80" to
         * 80f.
         */
        private String item_name;
        private String size;

        public String getItem_name() {
            return item_name;
        }

        public String getSize() {
            return size;
        }
    }

    /**
     * title is the only settable field, so a suggestion's heading can be replaced after loading
     * while content stays as received.
     */
    public static class SuggestionEntity {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }
    }
}
