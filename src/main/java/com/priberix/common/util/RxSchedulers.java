/*
 * Exposes one shared transformer for compose on both Observable and Maybe, so callers need no
 * per-call scheduler setup.
 */
package com.priberix.common.util;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class RxSchedulers {
    /**
     * A single raw instance serves every type parameter, because it holds no state and only
     * rewires the upstream it is given.
     */
    private static final SchedulerTransformer TRANSFORMER = new SchedulerTransformer<>();

    public static <T> SchedulerTransformer<T> transformer() {
        return TRANSFORMER;
    }

    /**
     * Subscribes upstream on the io scheduler and observes on the main thread.
     */
    public static class SchedulerTransformer<T> implements MaybeTransformer<T, T>, ObservableTransformer<T, T> {

        /**
         * Package-private, so outside this package instances come only from transformer().
         */
        SchedulerTransformer() {}

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return upstream
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
    }

}
