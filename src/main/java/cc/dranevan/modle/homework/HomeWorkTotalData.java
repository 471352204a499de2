/*
 * Holds one snapshot made of four top-level strings (has_work and three yesterday_best_child_
 * values), a single work record, a student profile and a weather record. Every accessor stores or
 * returns its field as is, with no checks or conversion. All values, counts and flags included,
 * are text, so callers must parse and null-check what they read. Only the nested WorkDataEntity
 * implements Parcelable: it writes its eleven strings to a Parcel, and its Parcel constructor
 * reads them back in the same order. That lets it travel between Android components on its own,
 * which the outer object and the other two nested records cannot.
 */
package cc.dranevan.modle.homework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * setter or a mapper fills it.
 */
public class HomeWorkTotalData {

    private String      yesterday_best_child_date;
    /**
     * Kept as text rather than a boolean, so its meaning depends on how callers compare the
     * string; null means it was never set.
     */
    private String      has_work;
    private String      yesterday_best_child_name;
    private String      yesterday_best_child_avatar;
    /**
     * This is the nested WorkDataEntity declared below, not HomeWorkDetailData.WorkDataEntity used
     * by MultipleHomeworkItem; the two types are unrelated and cannot be assigned to each other.
     */
    private WorkDataEntity work_data;
    private StudentInfoEntity student_info;
    private WeatherEntity     weather;

    public void setHas_work(String has_work) {
        this.has_work = has_work;
    }

    public void setYesterday_best_child_name(String yesterday_best_child_name) {
        this.yesterday_best_child_name = yesterday_best_child_name;
    }

    public void setYesterday_best_child_avatar(String yesterday_best_child_avatar) {
        this.yesterday_best_child_avatar = yesterday_best_child_avatar;
    }

    public void setYesterday_best_child_date(String yesterday_best_child_date) {
        this.yesterday_best_child_date = yesterday_best_child_date;
    }

    public void setWeather(WeatherEntity weather) {
        this.weather = weather;
    }

    public void setStudent_info(StudentInfoEntity student_info) {
        this.student_info = student_info;
    }

    public void setWork_data(WorkDataEntity work_data) {
        this.work_data = work_data;
    }


    public String getHas_work() {
        return has_work;
    }

    public String getYesterday_best_child_name() {
        return yesterday_best_child_name;
    }

    public String getYesterday_best_child_avatar() {
        return yesterday_best_child_avatar;
    }

    public String getYesterday_best_child_date() {
        return yesterday_best_child_date;
    }

    public WeatherEntity getWeather() {
        return weather;
    }

    public StudentInfoEntity getStudent_info() {
        return student_info;
    }

    public WorkDataEntity getWork_data() {
        return work_data;
    }

    /**
     * Weather record of three strings with no Parcel support of its own.
     */
    public static class WeatherEntity {

        private String city;
        private String qlty;
        private String image;

        public void setCity(String city) {
            this.city = city;
        }

        public void setQlty(String qlty) {
            this.qlty = qlty;
        }

        public void setImage(String image) {
            this.image = image;
        }


        public String getCity() {
            return city;
        }

        public String getQlty() {
            return qlty;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * Student profile of eight strings; id and student_id are separate fields, and nothing here
     * ties one to the other.
     */
    public static class StudentInfoEntity {

        private String id;
        private String student_name;
        private String student_image;
        private String student_code;
        private String gender;
        private String student_id;
        private String school_name;
        private String grade;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getStudent_image() {
            return student_image;
        }

        public void setStudent_image(String student_image) {
            this.student_image = student_image;
        }

        public String getStudent_code() {
            return student_code;
        }

        public void setStudent_code(String student_code) {
            this.student_code = student_code;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
            this.student_id = student_id;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }
    }

    /**
     * All eleven fields are strings, so numeric-looking values such as work_nums, surplus and
     * complete_children_num must be parsed by whoever reads them.
     */
    public static class WorkDataEntity implements Parcelable{

        private String work_date;
        private String student_homework_id;
        private String homework_id;
        private String homework_item_id;
        private String work_nums;
        private String surplus;
        private String complete_children_num;
        private String teacher_name;
        private String finish_time;
        private String is_submit;
        private String allow_submit;

        public String getAllow_submit() {
            return allow_submit;
        }

        public void setAllow_submit(String allow_submit) {
            this.allow_submit = allow_submit;
        }

        public String getWork_date() {
            return work_date;
        }

        public void setWork_date(String work_date) {
            this.work_date = work_date;
        }

        public String getStudent_homework_id() {
            return student_homework_id;
        }

        public void setStudent_homework_id(String student_homework_id) {
            this.student_homework_id = student_homework_id;
        }

        public String getHomework_id() {
            return homework_id;
        }

        public void setHomework_id(String homework_id) {
            this.homework_id = homework_id;
        }

        public String getHomework_item_id() {
            return homework_item_id;
        }

        public void setHomework_item_id(String homework_item_id) {
            this.homework_item_id = homework_item_id;
        }

        public String getWork_nums() {
            return work_nums;
        }

        public void setWork_nums(String work_nums) {
            this.work_nums = work_nums;
        }

        public String getSurplus() {
            return surplus;
        }

        public void setSurplus(String surplus) {
            this.surplus = surplus;
        }

        public String getComplete_children_num() {
            return complete_children_num;
        }

        public void setComplete_children_num(String complete_children_num) {
            this.complete_children_num = complete_children_num;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public String getIs_submit() {
            return is_submit;
        }

        public void setIs_submit(String is_submit) {
            this.is_submit = is_submit;
        }

        /**
         * Returns 0 because only strings are written and no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in a fixed order that WorkDataEntity(Parcel) reads back one for one.
         * Adding, removing or reordering a line here without the same change there shifts every
         * later value into the wrong field. flags is ignored because no field is itself
         * Parcelable. A null field is written as a null string and read back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.work_date);
            dest.writeString(this.student_homework_id);
            dest.writeString(this.homework_id);
            dest.writeString(this.homework_item_id);
            dest.writeString(this.work_nums);
            dest.writeString(this.surplus);
            dest.writeString(this.complete_children_num);
            dest.writeString(this.teacher_name);
            dest.writeString(this.finish_time);
            dest.writeString(this.is_submit);
            dest.writeString(this.allow_submit);
        }

        /**
         * Needed explicitly because declaring the Parcel constructor removes the implicit one;
         * without it, new WorkDataEntity() would no longer compile.
         */
        public WorkDataEntity() {
        }

        /**
         * Reads strings in exactly the order writeToParcel wrote them. For example, the fifth read
         * lands in work_nums because work_nums was the fifth value written. It is protected so
         * subclasses can chain to it.
         */
        protected WorkDataEntity(Parcel in) {
            this.work_date = in.readString();
            this.student_homework_id = in.readString();
            this.homework_id = in.readString();
            this.homework_item_id = in.readString();
            this.work_nums = in.readString();
            this.surplus = in.readString();
            this.complete_children_num = in.readString();
            this.teacher_name = in.readString();
            this.finish_time = in.readString();
            this.is_submit = in.readString();
            this.allow_submit = in.readString();
        }

        /**
         * Android finds this public static CREATOR field by name when unparceling.
         * createFromParcel delegates to the Parcel constructor, and newArray returns an array of
         * the requested size with every slot null.
         */
        public static final Parcelable.Creator<WorkDataEntity> CREATOR = new Parcelable.Creator<WorkDataEntity>() {
            @Override
            public WorkDataEntity createFromParcel(Parcel source) {
                return new WorkDataEntity(source);
            }

            @Override
            public WorkDataEntity[] newArray(int size) {
                return new WorkDataEntity[size];
            }
        };
    }
}
