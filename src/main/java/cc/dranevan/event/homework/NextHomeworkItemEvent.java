package cc.dranevan.event.homework;

/**
 * Posted by a homework page's next/finish button: DoHomeworkFragment goes to the next page, or
 * submits the records on the last one.
 */
public class NextHomeworkItemEvent {
}
