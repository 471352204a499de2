package cc.dranevan.basemoudle.network;

import cc.dranevan.basemoudle.app.ActivityState;

/**
 * Holder idiom: INSTANCE is created on the first getInstance() call, and class initialization
 * makes this thread-safe.
 */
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
     * routes it through CacheHelper under key. hasCache is passed on as diskFirst.
     */
    public void request(c.c_2 observable,
                        ResultSubscriber subscriber,
                        String key,
                        final ActivityState state,
                        final c.k.c_2<ActivityState> lifecycle,
                        boolean hasCache,
                        boolean filterNull) {
        observable = observable
                .a(RxHelper.transformResult(state, lifecycle))
                .b(new c.d.b_2() {
                    @Override
                    public void call() {
                    }
                });
        CacheHelper.withDiskCache(key, observable, hasCache, filterNull)
                .b(subscriber);
    }


}
