/*
 * Holds the student's header info and three server lists that share one row type. Because all the
 * rows are ReportEntity, they can be merged into one list without conversion. show_list is the
 * only list with a setter.
 */
package cc.dranevan.modle.physical;

import java.util.List;

/**
 * National report card (genearch/health/report_card). show_list is filled on the app side from
 * peace_score, report and other.
 */
public class NationalData {
    private StudentInfoEntity student_info;
    private List<ReportEntity> peace_score;
    private List<ReportEntity> report;
    private List<ReportEntity> other;
    /**
     * Null until setShow_list runs, so reading it before then needs a null check.
     */
    private List<ReportEntity> show_list;

    public StudentInfoEntity getStudent_info() {
        return student_info;
    }

    public List<ReportEntity> getPeace_score() {
        return peace_score;
    }

    public List<ReportEntity> getReport() {
        return report;
    }

    public List<ReportEntity> getOther() {
        return other;
    }

    public List<ReportEntity> getShow_list() {
        return show_list;
    }

    public void setShow_list(List<ReportEntity> show_list) {
        this.show_list = show_list;
    }

    /**
     * All eleven values are strings, including age and total_score, so any arithmetic or
     * comparison needs parsing by the caller. There are no setters.
     */
    public static class StudentInfoEntity {
        private String name;
        private String gender;
        private String age;
        private String total_score;
        private String total_level;
        private String school_year;
        private String standard;
        private String school_name;
        private String class_name;
        private String teacher_name;
        private String test_time;

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getTotal_score() {
            return total_score;
        }

        public String getTotal_level() {
            return total_level;
        }

        public String getSchool_year() {
            return school_year;
        }

        public String getStandard() {
            return standard;
        }

        public String getSchool_name() {
            return school_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getTest_time() {
            return test_time;
        }
    }

    /**
     * Shared by peace_score, report, other and show_list. title is the only field with a setter.
     * Every other value, including score and record, is a string as received and is parsed by
     * callers if needed.
     */
    public static class ReportEntity {
        private String title;
        private String item_id;
        private String item_name;
        private String record;
        private String show_level;
        private String unit;
        /**
         * score and level are separate strings, and nothing here derives one from the other.
         */
        private String score;
        private String level;
        /**
         * icon is kept as the raw string received; no URL handling happens here.
         */
        private String icon;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getItem_name() {
            return item_name;
        }

        public String getRecord() {
            return record;
        }

        public String getShow_level() {
            return show_level;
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
