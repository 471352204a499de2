/*
 * Pairs the school-search view with its presenter. The view receives the presenter through
 * setPresenter and passes a name to loadSchools. The type parameter is what getData returns, and
 * getModel is untyped.
 */
package cc.dranevan.contract.children;

/**
 * The school search: the view asks for schools by name and hears the outcome through
 * onLoadResult; the found schools are read from getData().
 */
public interface SchoolContract {

    interface SchoolView {
        void onLoadResult(boolean success, String message);

        void setPresenter(Presenter presenter);
    }

    interface Presenter<T> {
        void start();

        void loadSchools(String name);

        T getData();

        Object getModel();
    }
}
