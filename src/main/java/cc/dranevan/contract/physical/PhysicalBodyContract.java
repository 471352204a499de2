/*
 * Couples the body and BMI view with a presenter fixed to PhysicalBodayData. The presenter loads
 * one student's data by id and keeps it in getData, and the view hears the outcome through
 * showResult.
 */
package cc.dranevan.contract.physical;

import cc.dranevan.modle.physical.PhysicalBodayData;

/**
 * Body and BMI page (genearch/health/body_info).
 */
public interface PhysicalBodyContract {

    interface PhysicalView {
        /** success false: info is the error message. */
        void showResult(boolean success, String info);

        void setPresenter(PhysicalBodyPresenter<PhysicalBodayData> presenter);
    }

    interface PhysicalBodyPresenter<T> {
        void detach();

        void loadPhysicalBody(String studentId);

        T getData();
    }
}
