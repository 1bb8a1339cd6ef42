/*
 * Shares one fixed pool of nine threads for background work. The nested holder class is
 * initialized only when getExecutor first touches it, so the pool is created lazily and once.
 */
package com.obvovan.mfc.brprint.generic;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPools {

    private static class ThreadPoolHolder {
        private static final Executor executor = Executors.newFixedThreadPool(9);
        private static final ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(9);

    }

    public final static Executor getExecutor() {
        return ThreadPoolHolder.executor;
    }
}
