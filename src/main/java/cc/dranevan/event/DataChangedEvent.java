package cc.dranevan.event;

/**
 * Tells the homework tab that the day's homework changed on the server (an item was done), so it
 * loads again in place.
 */
public class DataChangedEvent {
}
