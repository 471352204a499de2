package cc.dranevan.contract.children;

/**
 * Child detail: the view asks for one child's detail and hears the outcome through showResult;
 * the detail is read from getData().
 */
public interface ChildrenContract {

    interface ChildrenDetailView {
        void showResult(boolean success, String message);

        void setDataCallback(DataCallback dataCallback);
    }

    interface DataCallback<T> {
        void start();

        void load(String childId);

        T getData();

        Object getModel();
    }
}
