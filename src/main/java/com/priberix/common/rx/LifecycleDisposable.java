package com.priberix.common.rx;

import android.arch.lifecycle.DefaultLifecycleObserver;
import android.arch.lifecycle.d;
import android.support.annotation.NonNull;

import io.reactivex.disposables.b;

/**
 * Make an {@link b} bind to {@link d}
 */

public class LifecycleDisposable implements DefaultLifecycleObserver, b {

    private final b disposable;

    public LifecycleDisposable(d lifecycleOwner, b disposable) {
        this.disposable = disposable;
        lifecycleOwner.a().a(this);
    }

    @Override
    public void f(@NonNull d owner) {
        //lifecycle is destroyed
        owner.a().b(this);
        //dispose the wrapped disposable
        dispose();
    }


    @Override
    public void dispose() {
        // Skips the call once the wrapped disposable reports disposed, so repeated calls are
        // no-ops.
        if (!isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        // State is read from the wrapped disposable; this wrapper keeps none itself.
        return disposable.isDisposed();
    }
}
