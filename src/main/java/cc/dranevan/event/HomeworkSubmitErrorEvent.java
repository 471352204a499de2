package cc.dranevan.event;

/**
 * Posted when the server refused a submit as already done (10409): the homework tab reloads
 * (ReloadEvent) to show the submitted state.
 */
public class HomeworkSubmitErrorEvent extends ReloadEvent {
}
