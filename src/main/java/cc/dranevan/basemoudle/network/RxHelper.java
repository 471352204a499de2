/*
 * Rx transformers that tie a stream to an activity lifecycle state and unwrap the server's
 * response envelope. transformResult turns a response with code 0 into its data and any other code
 * into an ApiException error, stops at the first matching lifecycle event and delivers on the main
 * thread. bindUntilState applies only the lifecycle stop and, unlike transformResult, is an
 * instance method.
 */
package cc.dranevan.basemoudle.network;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.Observable;
import android.support.annotation.NonNull;
import android.util.Log;

import rx.functions.Func1;
import rx.Subscriber;

import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.net.BaseResponse;

public class RxHelper {

    /**
     * Completes the stream when lifecycle next emits an event equal to state; a PublishSubject
     * delivers only events sent after subscription, so earlier states are not seen.
     */
    @NonNull
    public <T> Observable.Transformer<T, T> bindUntilState(
            @NonNull final ActivityState state,
            final PublishSubject<ActivityState> lifecycle) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable
                        .takeUntil(
                                lifecycle.takeFirst(new Func1<ActivityState, Boolean>() {
                                    @Override
                                    public Boolean call(ActivityState event) {
                                        return event.equals(state);
                                    }
                                })
                        );
            }
        };
    }

    public static <T> Observable.Transformer<BaseResponse<T>, T> transformResult(
            final ActivityState state,
            final PublishSubject<ActivityState> lifecycle) {
        return new Observable.Transformer<BaseResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<BaseResponse<T>> observable) {
                Observable<ActivityState> untilEvent=lifecycle
                        .takeFirst(new Func1<ActivityState, Boolean>() {
                                @Override
                                public Boolean call(ActivityState event) {
                                    return event.equals(state);
                                }
                        });
                // The upstream is subscribed on the io scheduler, so the call and flatMap run
                // there unless the source picks its own; observeOn moves values and errors to the
                // main thread, and takeUntil ends the stream with completion, not an error.
                return observable
                        .flatMap(new Func1<BaseResponse<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(BaseResponse<T> response) {
                                Observable<T> result;
                                // Only code 0 counts as success; the data may be null, and with
                                // networkOnly false the disk cache's non-null filter then drops
                                // it.
                                if (response.getCode() == 0) {
                                    Log.d("RxHelper","success");
                                    result = just(response.getData());
                                } else {
                                    Log.d("RxHelper","fail");
                                    // Construction resolves the exception's message. For the
                                    // special codes it also sends the local error broadcast.
                                    result = Observable.error(new ApiException(response.getCode(), response.getMessage()));
                                }
                                return result;
                            }
                        })


                        .takeUntil(untilEvent)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Emits data and completes; if a downstream callback throws, the catch routes the exception to
     * onError instead of letting it escape.
     */
    private static <T> Observable<T> just(final T data) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> emit) {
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
