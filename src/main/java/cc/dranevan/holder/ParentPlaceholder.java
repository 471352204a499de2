package cc.dranevan.holder;

import cc.dranevan.event.RefreshEvent;

/**
 * Holds no state; any two instances carry the same information. Posted when the default child
 * changes; as a RefreshEvent it also reaches the tabs that reload on that.
 */
public class ParentPlaceholder extends RefreshEvent {
}
