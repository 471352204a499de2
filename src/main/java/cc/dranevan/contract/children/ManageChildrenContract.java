/*
 * Pairs the children-management view with its presenter. The view receives the presenter through
 * setPresenter and calls fetchData. The type parameter is what getData returns, and getModel is
 * untyped.
 */
package cc.dranevan.contract.children;

/**
 * Manage children: the view asks for the children list and hears the outcome through onResult;
 * the list is read from getData().
 */
public interface ManageChildrenContract {

    interface ChildrenView {
        void onResult(boolean success, String message);

        void setPresenter(Presenter presenter);
    }

    interface Presenter<T> {
        void start();

        void fetchData();

        T getData();

        Object getModel();
    }
}
