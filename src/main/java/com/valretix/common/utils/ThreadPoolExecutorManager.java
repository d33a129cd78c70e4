package com.valretix.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker pools: one for media downloads, one for general background work.
 */
public class ThreadPoolExecutorManager {

    private static ThreadPoolExecutorManager sInstance;

    private final ExecutorService mVideoExecutor = Executors.newFixedThreadPool(2);
    private final ExecutorService mGeneralExecutor = Executors.newCachedThreadPool();

    private ThreadPoolExecutorManager() {
    }

    public static synchronized ThreadPoolExecutorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManager();
        }
        return sInstance;
    }

    public ExecutorService getVideoExecutor() {
        return mVideoExecutor;
    }

    public ExecutorService getGeneralExecutor() {
        return mGeneralExecutor;
    }
}
