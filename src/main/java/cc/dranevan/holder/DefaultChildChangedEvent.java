package cc.dranevan.holder;

import cc.dranevan.event.RefreshEvent;

/**
 * Posted when the default child changes; as a RefreshEvent it also reaches the tabs that reload
 * on that.
 */
public class DefaultChildChangedEvent extends RefreshEvent {
}
