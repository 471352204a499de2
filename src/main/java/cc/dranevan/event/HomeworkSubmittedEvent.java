package cc.dranevan.event;

import cc.dranevan.holder.GroupPlaceholder;

/**
 * Posted when an item's records were stored (do_work): the day's list reloads (GroupPlaceholder)
 * and so does the homework tab (DataChangedEvent).
 */
public class HomeworkSubmittedEvent extends GroupPlaceholder {
}
