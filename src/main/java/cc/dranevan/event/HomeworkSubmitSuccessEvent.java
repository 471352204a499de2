package cc.dranevan.event;

import cc.dranevan.event.homework.HomeworkRefreshEvent;

/**
 * Posted when the day's homework was submitted: the homework tab refreshes (HomeworkRefreshEvent).
 */
public class HomeworkSubmitSuccessEvent extends HomeworkRefreshEvent {
}
