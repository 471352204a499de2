package cc.dranevan.event;

/**
 * Asks the homework tab to load again in place, keeping what it shows until the answer comes.
 */
public class ReloadEvent {
}
