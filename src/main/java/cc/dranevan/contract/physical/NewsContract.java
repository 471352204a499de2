/*
 * Couples the health news view with a presenter fixed to NewsData. refresh loads the first page
 * and loadMore appends the next. The view hears the first page's outcome through showResult and
 * each further page's outcome through showLoadState.
 */
package cc.dranevan.contract.physical;

import cc.dranevan.modle.physical.NewsData;

/**
 * Paged health news (genearch/health/news).
 */
public interface NewsContract {

    interface NewsView {
        /** success false: info is the error message. */
        void showResult(boolean success, String info);

        /** 1: page added, more follow; 2: loading more failed; 3: no more pages. */
        void showLoadState(int state, String info);

        /**
         * The view's own trigger for fetching the next page.
         */
        void loadMore();

        void setPresenter(NewsPresenter<NewsData> presenter);
    }

    interface NewsPresenter<T> {
        void detach();

        void refresh();

        void loadMore();

        T getData();
    }
}
