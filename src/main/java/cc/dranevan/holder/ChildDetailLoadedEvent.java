package cc.dranevan.holder;

/**
 * Posted when a child's detail was loaded: the list of children reloads.
 */
public class ChildDetailLoadedEvent {
}
