/*
 * Couples the item-submission view with a presenter fixed to PhysicalData. loadPhysical fetches
 * one student's items by id and keeps them in getData, and the view hears the outcome through
 * showResult.
 */
package cc.dranevan.contract.physical;

import cc.dranevan.modle.physical.PhysicalData;

/**
 * Submitting the school's items (genearch/health/history, then item_add).
 */
public interface PhysicalSubmitContract {

    interface PhysicalSubmitView {
        /** success false: info is the error message. */
        void showResult(boolean success, String info);

        void setPresenter(PhysicalPresenter<PhysicalData> presenter);
    }

    interface PhysicalPresenter<T> {
        void detach();

        void loadPhysical(String studentId);

        T getData();
    }
}
