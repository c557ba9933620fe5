/*
 * Keeps reusable objects in a fixed-size pool and falls back to a factory when the pool is empty.
 * PooledFactory wraps a support-library pool: acquire takes a stored instance or creates a new
 * one, and release runs a reset hook before handing the instance back. Poolable instances get
 * their StateVerifier flagged recycled on release and live on acquire. The public builders pick
 * SimplePool or the synchronized SynchronizedPool; threadSafeList pools ArrayLists that are
 * cleared on release.
 */
package com.bumptech.glide.util.pool;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * No-op reset shared by every element type; the unchecked cast in defaultResetter is harmless
     * because reset ignores its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter() {
        public void reset(@NonNull Object object) {
        }
    };

    private static final class PooledFactory<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Pools.Pool<T> pool;
        private final Resetter<T> resetter;

        PooledFactory(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // An empty inner pool returns null, which is the signal to build a new instance
            // through the factory.
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Marks a reused or new Poolable as live, reversing the recycled flag set by release.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // Order matters: flag recycled, reset, then offer to the inner pool; if that pool is
            // full its release returns false and the instance is simply dropped.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public interface Resetter<T> {
        void reset(@NonNull T t);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        @NonNull
        StateVerifier getVerifier();
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> simple(int size, @NonNull Factory<T> factory) {
        return wrapPoolable(new Pools.SimplePool(size), factory);
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, @NonNull Factory<T> factory) {
        // SynchronizedPool is for pools shared across threads; simple's SimplePool is not
        // synchronized.
        return wrapPoolable(new Pools.SynchronizedPool(size), factory);
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> wrapPoolable(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return newFactoryPool(pool, factory, FactoryPools.<T>defaultResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> newFactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new PooledFactory<>(pool, factory, resetter);
    }

    @NonNull
    private static <T> Resetter<T> defaultResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(20);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
        return newFactoryPool(new Pools.SynchronizedPool<List<T>>(size), new Factory<List<T>>() {
            @NonNull
            public List<T> create() {
                return new ArrayList();
            }
        }, new Resetter<List<T>>() {
            public void reset(@NonNull List<T> object) {
                // Clearing keeps the list's capacity but gives the next acquirer an empty list, so
                // no stale elements leak between users.
                object.clear();
            }
        });
    }
}
