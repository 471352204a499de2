package cc.dranevan.basemoudle.network;

import c.d.o;
import c.i_2;

import com.a.a.h;

public class CacheHelper {

    /**
     * key names the cached entry. When diskFirst is set, each network value is stored under key
     * before it is passed on.
     */
    public static <T> c.c_2<T> withDiskCache(
            final String key,
            c.c_2<T> networkFirst,
            boolean diskFirst,
            boolean filterNull) {
        final c.c_2<T> diskObservable = c.c_2
                .a(new c.c_2.f<T>() {
                    @Override
                    public void call(i_2<? super T> emit) {
                        // A missing entry completes the disk source without emitting anything.
                        Object data = h.a(key);
                        if (data != null) {
                            T t = (T) data;
                            emit.onNext(t);
                        } else {
                            emit.onCompleted();
                        }
                    }
                })
                .d(c.i.e.e())
                .a(c.a.b.a_2.a());
        if (diskFirst) {
            networkFirst = networkFirst
                    .p(new o<T, T>() {
                        @Override
                        public T call(T data) {
                            h.a(key, data);
                            return data;
                        }
                    });
        }
        // unless only the network source is wanted, emit the cached value first, then the network one
        return !filterNull ?
                c.c_2.b(diskObservable, networkFirst).z(new o<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        // Null values from either source are dropped before reaching the
                        // subscriber.
                        return t != null;
                    }
                }) :
                networkFirst;
    }
}
