/*
 * Couples the everyday-score view with a presenter fixed to ScoreData. The presenter loads one
 * student's scores by id and keeps them in getData, and the view hears the outcome through
 * showResult.
 */
package cc.dranevan.contract.physical;

import cc.dranevan.modle.physical.ScoreData;

/**
 * Everyday score page (genearch/health/health_list).
 */
public interface ScoreContract {

    interface ScoreView {
        /** success false: info is the error message. */
        void showResult(boolean success, String info);

        void setPresenter(ScorePresenter<ScoreData> presenter);
    }

    interface ScorePresenter<T> {
        void detach();

        void loadScore(String studentId);

        T getData();
    }
}
