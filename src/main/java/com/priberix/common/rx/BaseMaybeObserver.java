/*
 * Stores its own upstream Disposable by being an AtomicReference. Every terminal event first cuts
 * the upstream, then runs the matching subclass hook. Exceptions from those hooks are caught and
 * printed, so they never propagate back into RxJava.
 */
package com.priberix.common.rx;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.MaybeObserver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * RxJava maybe observer base implementation that disposes itself before
 * handling any terminal event.
 *
 * @param <T> the upstream item type
 */
public abstract class BaseMaybeObserver<T> extends AtomicReference<Disposable> implements Disposable, MaybeObserver<T> {

    @Override public final void onSubscribe(Disposable disposable) {
        // setOnce refuses a second subscription, and if this observer is already disposed it
        // disposes the incoming disposable at once.
        DisposableHelper.setOnce(this, disposable);
    }

    @Override public final void onSuccess(T t) {
        dispose();
        try {
            onSuccessLogic(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public final void onError(Throwable throwable) {
        dispose();
        try {
            onErrorLogic(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public final void onComplete() {
        dispose();
        try {
            onCompleteLogic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onSuccessLogic(T t);

    protected abstract void onErrorLogic(Throwable throwable);

    protected void onCompleteLogic() {
    }

    @Override public final void dispose() {
        // DisposableHelper.dispose returns true only for the call that swaps in DISPOSED, so
        // onDispose fires at most once, even when a terminal event and an outside dispose race.
        if (DisposableHelper.dispose(this)) {
            onDispose();
        }
    }

    @Override public final boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    protected void onDispose() {

    }
}
