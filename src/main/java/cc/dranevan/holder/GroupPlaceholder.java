package cc.dranevan.holder;

import cc.dranevan.event.DataChangedEvent;

/**
 * No fields or methods; instances differ only by identity. The day's homework lists reload on it,
 * and as a DataChangedEvent the homework tab does too.
 */
public class GroupPlaceholder extends DataChangedEvent {
}
