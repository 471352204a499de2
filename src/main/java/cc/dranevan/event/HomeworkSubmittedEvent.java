package cc.dranevan.event;

import cc.dranevan.holder.DayHomeworkChangedEvent;

/**
 * Posted when an item's records were stored (do_work): the day's list reloads (DayHomeworkChangedEvent)
 * and so does the homework tab (DataChangedEvent).
 */
public class HomeworkSubmittedEvent extends DayHomeworkChangedEvent {
}
