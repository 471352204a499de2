/*
 * Couples the national report card view with a presenter fixed to NationalData. The presenter
 * loads one student's card by id and keeps it in getData, and the view hears the outcome through
 * showResult.
 */
package cc.dranevan.contract.physical;

import cc.dranevan.modle.physical.NationalData;

/**
 * National report card (genearch/health/report_card).
 */
public interface NationalContract {

    interface NationalView {
        /** success false: info is the error message. */
        void showResult(boolean success, String info);

        void setPresenter(NationalPresenter<NationalData> presenter);
    }

    interface NationalPresenter<T> {
        void detach();

        void loadNational(String studentId);

        T getData();
    }
}
