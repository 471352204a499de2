package cc.dranevan.event.homework;

/**
 * Closes the screens of the homework item being done (the item page and the doing screen).
 */
public class CloseHomeworkEvent {
}
