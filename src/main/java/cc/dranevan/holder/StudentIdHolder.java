package cc.dranevan.holder;

/**
 * The id is stored as given and cannot be replaced afterwards.
 */
public class StudentIdHolder {

    private String studentId;

    public StudentIdHolder(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentId() {
        return studentId;
    }
}
