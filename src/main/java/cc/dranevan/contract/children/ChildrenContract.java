/*
 * Pairs a child-detail view with its presenter. The view receives the presenter through
 * setPresenter and asks it to load one child by id. The presenter's type parameter is the type
 * getData returns, while getModel stays untyped.
 */
package cc.dranevan.contract.children;

/**
 * Child detail: the view asks for one child's detail and hears the outcome through showResult;
 * the detail is read from getData().
 */
public interface ChildrenContract {

    interface ChildrenDetailView {
        void showResult(boolean success, String message);

        void setPresenter(Presenter presenter);
    }

    interface Presenter<T> {
        void start();

        void load(String childId);

        T getData();

        Object getModel();
    }
}
