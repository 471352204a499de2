/*
 * Holds five ids and display strings with getters only. student_id is a String, the same type the
 * presenters' load methods take.
 */
package cc.dranevan.modle.physical;


/**
 * The parent's current (default) student, as genearch/health/student_info returns it.
 */
public class StudentInfo {
    private String student_id;
    private String student_name;
    private String student_image;
    /**
     * class_id and school_id are kept as strings too and are never parsed here.
     */
    private String class_id;
    private String school_id;

    public String getStudent_id() {
        return student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_image() {
        return student_image;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getSchool_id() {
        return school_id;
    }
}
