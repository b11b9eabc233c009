/*
 * Keeps one lazily built manager with a fixed pool of Constant.THREAD_NUMBER workers; getInstance
 * creates it under the class lock on first call, and every caller then shares those same workers
 * for download tasks.
 */
package com.cs.csgamesdk.download.service;

import com.cs.csgamesdk.util.Constant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool of Constant.THREAD_NUMBER threads for download work.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(Constant.THREAD_NUMBER);

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // When every worker is busy, a new task waits in the fixed pool's queue.
        pool.execute(runnable);
    }
}
