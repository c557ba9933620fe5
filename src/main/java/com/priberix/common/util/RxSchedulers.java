package com.priberix.common.util;

import io.reactivex.k;
import io.reactivex.o;
import io.reactivex.p;
import io.reactivex.r;
import io.reactivex.w;
import io.reactivex.x;

public final class RxSchedulers {
    /**
     * One stateless instance is shared and cast for every T.
     */
    private static final SchedulerTransformer TRANSFORMER = new SchedulerTransformer<>();

    public static <T> SchedulerTransformer<T> transformer() {
        return TRANSFORMER;
    }

    /**
     * Subscribes upstream on the io scheduler and observes on the main thread.
     */
    public static class SchedulerTransformer<T> implements p<T, T>, x<T, T> {

        SchedulerTransformer() {}

        @Override
        public w<T> a(r<T> upstream) {
            // subscribeOn affects upstream regardless of position; observeOn affects only what
            // follows it.
            return upstream.subscribeOn(io.reactivex.f.a.b()).observeOn(io.reactivex.a.b.a.a());
        }

        @Override
        public o<T> a(k<T> upstream) {
            return upstream
                    .b(io.reactivex.f.a.b())
                    .a(io.reactivex.a.b.a.a());
        }
    }

}
