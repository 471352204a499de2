/*
 * An immutable event carrying two counts, fixed at construction. Nothing here checks that finished
 * stays within total, and a total of zero is passed on as given.
 */
package cc.dranevan.event.homework;

/**
 * The day's progress as the list last loaded it: items finished out of the total.
 */
public class HomeworkProgressEvent {
    private final int finished;
    private final int total;

    public HomeworkProgressEvent(int finished, int total) {
        this.finished = finished;
        this.total = total;
    }

    public int getFinished() {
        return finished;
    }

    public int getTotal() {
        return total;
    }
}
