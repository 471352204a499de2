package cc.dranevan.basemoudle.network;

import android.support.annotation.NonNull;
import android.util.Log;

import c.d.o;
import c.i_2;

import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;

public class RxHelper {

    /**
     * The same lifecycle-state filter as transformResult, without unwrapping BaseResponse.
     */
    @NonNull
    public <T> c.c_2.i<T, T> filterUser(
            @NonNull final ActivityState state,
            final c.k.c_2<ActivityState> lifecycle) {
        return new c.c_2.i<T, T>() {
            @Override
            public c.c_2<T> call(c.c_2<T> observable) {
                return observable
                        .q(
                                lifecycle.z(new o<ActivityState, Boolean>() {
                                    @Override
                                    public Boolean call(ActivityState event) {
                                        return event.equals(state);
                                    }
                                })
                        );
            }
        };
    }

    /**
     * Code 0 emits the data. Any other code becomes an ApiException built from the response code
     * and message.
     */
    public static <T> c.c_2.i<BaseResponse<T>, T> transformResult(
            final ActivityState state,
            final c.k.c_2<ActivityState> lifecycle) {
        return new c.c_2.i<BaseResponse<T>, T>() {
            @Override
            public c.c_2<T> call(c.c_2<BaseResponse<T>> observable) {
                // Only lifecycle events equal to state pass this filter.
                c.c_2<ActivityState> untilEvent=lifecycle
                        .z(new o<ActivityState, Boolean>() {
                                @Override
                                public Boolean call(ActivityState event) {
                                    return event.equals(state);
                                }
                        });
                return observable
                        .l(new o<BaseResponse<T>, c.c_2<T>>() {
                            @Override
                            public c.c_2<T> call(BaseResponse<T> response) {
                                c.c_2<T> result;
                                if (response.getCode() == 0) {
                                    Log.d("RxHelper","success");
                                    result = just(response.getData());
                                } else {
                                    Log.d("RxHelper","fail");
                                    // Construction updates the shared ApiException message. For
                                    // the special codes it also sends the local error broadcast.
                                    result = c.c_2.a(new ApiException(response.getCode(), response.getMessage()));
                                }
                                return result;
                            }
                        })


                        .q(untilEvent)
                        .d(c.i.e.e())
                        .g(c.i.e.e())
                        .d(c.a.b.a_2.a())
                        .a(c.a.b.a_2.a());
            }
        };
    }

    /**
     * Emits data, even if null, then completes. An exception thrown by either call is passed to
     * onError instead of propagating.
     */
    private static <T> c.c_2<T> just(final T data) {
        return c.c_2.a(new c.c_2.f<T>() {
            @Override
            public void call(i_2<? super T> emit) {
                try {
                    emit.onNext(data);
                    emit.onCompleted();
                } catch (Exception e) {
                    emit.onError(e);
                }
            }
        });
    }
}
