/*
 * An event pairing a student id with an image string, both set at construction. Neither value is
 * checked for null or emptiness, so receivers get exactly what the sender passed.
 */
package cc.dranevan.holder;

/**
 * Posted when a child's avatar was changed: the lists showing that child swap in the new image.
 */
public class StudentImageEvent {

    private String studentId;
    private String studentImage;

    public StudentImageEvent(String studentId, String studentImage) {
        this.studentId = studentId;
        this.studentImage = studentImage;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentImage() {
        return studentImage;
    }
}
