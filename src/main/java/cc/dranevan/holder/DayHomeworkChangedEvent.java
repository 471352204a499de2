package cc.dranevan.holder;

import cc.dranevan.event.DataChangedEvent;

/**
 * The day's homework changed: the day's homework lists reload on it, and as a DataChangedEvent
 * the homework tab does too.
 */
public class DayHomeworkChangedEvent extends DataChangedEvent {
}
