package cc.dranevan.event.homework;

/**
 * Asks the homework tab to load again with its loading page.
 */
public class HomeworkRefreshEvent {
}
