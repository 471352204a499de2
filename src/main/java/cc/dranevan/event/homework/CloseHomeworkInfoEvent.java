package cc.dranevan.event.homework;

/**
 * Closes the screen that shows one homework item's page and video (DoHomeworkInfoActivity).
 */
public class CloseHomeworkInfoEvent {
}
