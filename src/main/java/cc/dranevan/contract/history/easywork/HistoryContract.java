package cc.dranevan.contract.history.easywork;

/**
 * The easy-work record list: the page asks for the first page and the next ones, the presenter
 * answers with the result of a refresh and the load state (1 more pages, 2 load more failed, 3 no
 * more).
 */
public interface HistoryContract {

    interface HistoryModel<T> {
        void detach();

        void refresh(String studentId);

        void loadMore(String studentId);

        T getData();
    }

    interface HistoryView {
        void setPresenter(HistoryModel presenter);

        void showResult(boolean succeeded, String msg);

        void showLoadState(int state, String msg);
    }
}
