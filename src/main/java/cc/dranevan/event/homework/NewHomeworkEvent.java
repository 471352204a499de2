package cc.dranevan.event.homework;

/**
 * Posted when a link tells of newly published homework: the homework tab refreshes.
 */
public class NewHomeworkEvent extends HomeworkRefreshEvent {
}
