package cc.dranevan.holder;

/**
 * Posted when a child was bound to the account: the children screens reload or close.
 */
public class ChildAddedEvent {
}
