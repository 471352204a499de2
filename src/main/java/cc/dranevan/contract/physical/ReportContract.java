/*
 * Couples the report view with a presenter fixed to ReportData. The presenter loads one student's
 * report by id and keeps it in getData, and the view hears the outcome through showResult.
 */
package cc.dranevan.contract.physical;

import cc.dranevan.modle.physical.ReportData;

/**
 * Report page (genearch/health/report).
 */
public interface ReportContract {

    interface ReportView {
        /** success false: info is the error message. */
        void showResult(boolean success, String info);

        void setPresenter(ReportPresenter<ReportData> presenter);
    }

    interface ReportPresenter<T> {
        void detach();

        void loadReport(String studentId);

        T getData();
    }
}
