/*
 * Couples the week and month tabs' views with a presenter. requestWeekMount takes the student id
 * and the period type as a string, and the presenter keeps the loaded data in getData.
 */
package cc.dranevan.contract.homework.history;

/**
 * The week and month tabs of the homework history: one request per period type ("2" week,
 * "3" month).
 */
public interface HomeworkHistoryContract {

    interface HistoryContractPresenter<T> {
        void detach();

        void requestWeekMount(String studentId, String dateType);

        T getData();
    }

    interface HistoryContractView {
        void setPresenter(HistoryContractPresenter presenter);

        void showResult(boolean success, String message);
    }
}
