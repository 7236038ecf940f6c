/*
 * A process-wide thread pool that runs background tasks on threads whose names carry a bnad_
 * prefix. The pool is created lazily on the first execute call.
 */
package com.jaltano.bnsmallsdk.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BnAdThreadPoolExecutor {

    private static volatile BnAdThreadPoolExecutor bnAdThreadPoolExecutor;

    private ThreadPoolExecutor pool;
    private ArrayBlockingQueue<Runnable> arrayQueue;
    private BnAdThreadFactory threadFactory;

    public static final int CORE_SIZE = 4;
    public static final int MAX_SIZE = 10;

    public static BnAdThreadPoolExecutor getInstance() {
        if (bnAdThreadPoolExecutor == null) {
            synchronized (BnAdThreadPoolExecutor.class) {
                if (bnAdThreadPoolExecutor == null) {
                    bnAdThreadPoolExecutor = new BnAdThreadPoolExecutor();
                }
            }
        }
        return bnAdThreadPoolExecutor;
    }


    public void init() {
        arrayQueue = new ArrayBlockingQueue<>(8);
        threadFactory = new BnAdThreadFactory();
        // Tasks fill the 4 core threads first, then the queue of 8, then extra threads up to 10.
        // With 18 tasks in flight, a 19th is rejected by the default policy, which throws
        // RejectedExecutionException.
        pool = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, 1,
                TimeUnit.SECONDS, arrayQueue, threadFactory);
        // With core timeout allowed, even the four core threads exit after one idle second, so an
        // idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
    }


    /**
     * Synchronized so that two first callers cannot both build a pool. After shutDown the pool
     * field stays set, so init is not rerun and later tasks are rejected by the shut-down
     * executor.
     */
    public synchronized void execute(Runnable runnable) {
        if (pool == null) {
            init();
        }
        pool.execute(runnable);
    }


    public void shutDown() {
        if (pool != null) {
            pool.shutdown();
        }
    }


    public static class BnAdThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            // Example: a default name "Thread-3" becomes "bnad_Thread-3".
            thread.setName("bnad_" + thread.getName());
            return thread;
        }
    }


}
