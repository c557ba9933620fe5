package com.priberix.common.rx;

import android.arch.lifecycle.LifecycleOwner;

/**
 * Make life cycle-aware {@link BaseMaybeObserver}.
 *
 * @param <T> the upstream item type
 */
public abstract class MaybeObserverLifecycle<T> extends BaseMaybeObserver<T> {

    private LifecycleDisposable mLifecycleDisposable;

    public MaybeObserverLifecycle(LifecycleOwner lifecycleOwner) {
        mLifecycleDisposable = new LifecycleDisposable(lifecycleOwner, this);
    }


    @Override
    protected void onDispose() {
        // Cannot recurse: by now this observer is disposed, so the wrapper's isDisposed check
        // stops it.
        mLifecycleDisposable.dispose();
    }
}
