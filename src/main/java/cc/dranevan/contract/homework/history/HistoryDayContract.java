/*
 * Couples the day tab's view with its presenter. The presenter loads a student's days through
 * requestDay and holds them in getData. The view hears how the load went through showResult.
 */
package cc.dranevan.contract.homework.history;

/**
 * The day tab of the homework history: the view asks for a student's days, the presenter loads
 * them and tells the view how it went.
 */
public interface HistoryDayContract {

    interface Presenter<T> {
        void detach();

        void requestDay(String studentId);

        T getData();
    }

    interface View {
        void setPresenter(Presenter presenter);

        void showResult(boolean success, String message);
    }
}
