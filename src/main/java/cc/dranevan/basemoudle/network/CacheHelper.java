package cc.dranevan.basemoudle.network;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;

import com.orhanobut.hawk.Hawk;

public class CacheHelper {

    /**
     * key names the cached entry. When saveToCache is set, each network value is stored under key
     * before it is passed on.
     */
    public static <T> Observable<T> withDiskCache(
            final String key,
            Observable<T> network,
            boolean saveToCache,
            boolean networkOnly) {
        final Observable<T> diskObservable = Observable
                .create(new Observable.OnSubscribe<T>() {
                    @Override
                    public void call(Subscriber<? super T> emit) {
                        // A missing entry completes the disk source without emitting anything.
                        Object data = Hawk.get(key);
                        if (data != null) {
                            emit.onNext((T) data);
                        } else {
                            emit.onCompleted();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (saveToCache) {
            network = network
                    .map(new Func1<T, T>() {
                        @Override
                        public T call(T data) {
                            Hawk.put(key, data);
                            return data;
                        }
                    });
        }
        // unless only the network source is wanted, emit the cached value first, then the network one
        return !networkOnly ?
                Observable.concat(diskObservable, network).takeFirst(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        // Null values from either source are dropped before reaching the
                        // subscriber.
                        return t != null;
                    }
                }) :
                network;
    }
}
