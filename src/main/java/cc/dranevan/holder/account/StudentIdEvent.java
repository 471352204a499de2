/*
 * Both results are plain fields set once in the constructor. There are no setters, so each answer
 * is built as a new event.
 */
package cc.dranevan.holder.account;

/**
 * The physical tab's answer to a StudentIdRequestEvent: the default child's student id, or an
 * empty id and the error message when none could be loaded.
 */
public class StudentIdEvent {

    private String studentId;
    private String errorMessage;

    public StudentIdEvent(String studentId, String errorMessage) {
        this.studentId = studentId;
        this.errorMessage = errorMessage;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
