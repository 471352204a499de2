package cc.dranevan.event;

/**
 * Asks the main tabs to load again, with their loading page (HomeworkFragment, MineFragment).
 */
public class RefreshEvent {
}
