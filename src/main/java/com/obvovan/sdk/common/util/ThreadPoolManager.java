package com.obvovan.sdk.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared pool of background threads.
 */
public final class ThreadPoolManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
