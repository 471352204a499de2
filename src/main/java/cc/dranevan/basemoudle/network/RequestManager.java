/*
 * Single entry point that runs an API call through response unwrapping and the disk cache, then
 * subscribes the caller's subscriber. The holder class creates the instance on the first
 * getInstance, and JVM class initialization makes that happen once.
 */
package cc.dranevan.basemoudle.network;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;
import cc.dranevan.basemoudle.app.ActivityState;

public class RequestManager {

    private RequestManager() {
    }

    private static class Holder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    public static RequestManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Unwraps the response through RxHelper.transformResult for the given lifecycle state, then
     * routes it through CacheHelper under key.
     */
    public void request(Observable observable,
                        ResultSubscriber subscriber,
                        String key,
                        final ActivityState state,
                        final PublishSubject<ActivityState> lifecycle,
                        boolean saveToCache,
                        boolean networkOnly) {
        observable = observable
                .compose(RxHelper.transformResult(state, lifecycle))
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                });
        // Caching wraps the already unwrapped data, so the payload is stored rather than the
        // envelope; with networkOnly false the subscriber gets one value, the cached one if
        // present, else the first non-null network value.
        CacheHelper.withDiskCache(key, observable, saveToCache, networkOnly)
                .subscribe(subscriber);
    }


}
