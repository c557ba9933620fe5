/*
 * Ties a Disposable to a LifecycleOwner by registering as its observer in the constructor.
 * Reaching ON_DESTROY unregisters this observer and disposes the wrapped resource.
 */
package com.priberix.common.rx;

import android.arch.lifecycle.DefaultLifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import io.reactivex.disposables.Disposable;

/**
 * Make an {@link Disposable} bind to {@link LifecycleOwner}
 */

public class LifecycleDisposable implements DefaultLifecycleObserver, Disposable {

    private final Disposable disposable;

    public LifecycleDisposable(LifecycleOwner lifecycleOwner, Disposable disposable) {
        this.disposable = disposable;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        //lifecycle is destroyed
        owner.getLifecycle().removeObserver(this);
        //dispose the wrapped disposable
        dispose();
    }


    @Override
    public void dispose() {
        // State comes from the wrapped Disposable, so one already disposed is not disposed twice.
        // Disposing early leaves this observer registered until onDestroy.
        if (!isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
