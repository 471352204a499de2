/*
 * Searches schools by name and keeps the newest result for a SchoolView. loadSchools() builds the
 * request, drops the previous subscriber, then hands a fresh ResultSubscriber to RequestManager
 * along with the lifecycle subject and ActivityState.DESTROY. On success the response replaces
 * data and the view gets onLoadResult(true, ...); on failure the view gets the message and data
 * stays as it was.
 */
package cc.dranevan.ui.children;

import rx.subjects.PublishSubject;
import rx.Observable;
import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.contract.children.SchoolContract;
import cc.dranevan.modle.children.SchoolData;

public class SchoolPresenter
        implements SchoolContract.Presenter {

    public SchoolData getData() {
        return data;
    }

    /**
     * Set to an empty SchoolData in the constructor, so getData() has an object before any search
     * returns.
     */
    private SchoolData data;

    private SchoolContract.SchoolView view;

    private PublishSubject<ActivityState> lifecycle;

    /**
     * Tracks only the latest search; each call overwrites it after cancelling the old one.
     */
    private ResultSubscriber<SchoolData> subscription;

    public SchoolPresenter(SchoolContract.SchoolView view, PublishSubject<ActivityState> lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;

        data = new SchoolData();//这里先构造出来一个
    }

    @Override
    public void start() {
    }

    @Override
    public void loadSchools(String name) {
        Observable<BaseResponse<SchoolData>> mObservable = ApiClient.getInstance().getChildrenApi().searchSchools(name);
        // Cancel the previous request so a slower response for an earlier name cannot overwrite
        // newer data.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = new ResultSubscriber<SchoolData>() {
            @Override
            protected void onMessage(String message) {
                // The outer-class qualifier routes the message to the presenter's onError.
                SchoolPresenter.this.onError(message);
            }

            @Override
            protected void onSuccess(SchoolData data) {
                onDataLoaded(data);
            }
        };
        RequestManager.getInstance().request(mObservable, subscription, "", ActivityState.DESTROY, lifecycle, false, false);

    }


    public void onDataLoaded(SchoolData data) {
        this.data = data;
        view.onLoadResult(true, "成功");
    }


    public void onError(String message) {
        view.onLoadResult(false, message);
    }

    @Override
    public Object getModel() {
        return getData();
    }
}
