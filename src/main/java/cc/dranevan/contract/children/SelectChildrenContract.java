/*
 * Pairs the child-switcher view with its presenter. The view receives the presenter through
 * setPresenter and passes a student id to requestChildren. The type parameter is what getData
 * returns, and getModel stays untyped.
 */
package cc.dranevan.contract.children;

/**
 * The child switcher: the view asks for the children and hears the outcome through onLoadResult;
 * the list is read from getData().
 */
public interface SelectChildrenContract {

    interface SelectChildrenView {
        void onLoadResult(boolean success, String message);

        void setPresenter(Presenter presenter);
    }

    interface Presenter<T> {
        void start();

        void requestChildren(String studentId);

        T getData();

        Object getModel();
    }
}
