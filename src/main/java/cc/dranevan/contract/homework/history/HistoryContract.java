/*
 * Couples a paged history view with a model that the view receives through setModel. The model
 * refreshes or loads more for a student id and holds the result in getData. The view hears the
 * first page's outcome through showResult and later pages' outcomes through showLoadState.
 */
package cc.dranevan.contract.homework.history;

/**
 * A paged history list: refresh loads the first page, loadMore the next. showLoadState tells the
 * view about a further page: 1 more pages follow, 2 loading more failed, 3 no more pages.
 */
public interface HistoryContract {

    interface HistoryModel<T> {
        void detach();

        void refresh(String studentId);

        void loadMore(String studentId);

        T getData();
    }

    interface HistoryView {
        void setModel(HistoryModel model);

        void showResult(boolean success, String message);

        void showLoadState(int state, String message);
    }
}
