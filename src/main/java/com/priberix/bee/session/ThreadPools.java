/*
 * Provides a lazily created, process-wide task pool. ManagedPool wraps a ThreadPoolExecutor that
 * it builds on the first execute and rebuilds if that executor has been shut down.
 */
package com.priberix.bee.session;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static ManagedPool defaultPool = null;
    private static Object defaultLock = new Object();

    /**
     * Creation happens under defaultLock, so concurrent first callers get the same pool of five
     * threads.
     */
    public static ManagedPool getDefaultPool() {
        synchronized (defaultLock) {
            if (defaultPool == null) {
                // With core and max both 5, the 5 ms keep-alive never removes threads, because
                // core threads do not time out by default.
                defaultPool = new ManagedPool(5, 5, 5L);
            }
            return defaultPool;
        }
    }

    private static ManagedPool secondaryPool = null;
    private static Object secondaryLock = new Object();

    private static ManagedPool tertiaryPool = null;
    private static Object tertiaryLock = new Object();

    public static class ManagedPool {
        private ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maxPoolSize;
        private long keepAliveMillis;

        private ManagedPool(int core, int max, long keepAliveMillis) {
            this.corePoolSize = core;
            this.maxPoolSize = max;
            this.keepAliveMillis = keepAliveMillis;
        }

        /**
         * Synchronized so the executor is created once even when several threads submit together;
         * a null task is ignored.
         */
        public synchronized void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            if (executor == null || executor.isShutdown()) {
                executor = new ThreadPoolExecutor(corePoolSize,
                        maxPoolSize,
                        keepAliveMillis, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            // The queue is unbounded, so a sixth concurrent task waits instead of being rejected,
            // and AbortPolicy applies only after shutdown.
            executor.execute(runnable);
        }
    }

    private static Map<String, ManagedPool> poolsByKey = new HashMap<String, ManagedPool>();
    private static Object poolsLock = new Object();

}
