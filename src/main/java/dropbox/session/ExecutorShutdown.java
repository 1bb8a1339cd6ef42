/*
 * Shuts an executor down and blocks until it terminates, waiting one day at a time. The common
 * ForkJoinPool and executors that have already terminated are left alone. The first interrupt
 * during the wait forces shutdownNow, and the thread's interrupt flag is restored once termination
 * completes.
 */
package dropbox.session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorShutdown {
    public static void shutdownAndAwait(final ExecutorService container) {
        if (container == ForkJoinPool.commonPool()) {
            return;
        }
        boolean isTerminated = container.isTerminated();
        if (isTerminated) {
            return;
        }
        container.shutdown();
        boolean orShutdown = false;
        while (!isTerminated) {
            try {
                isTerminated = container.awaitTermination(1, TimeUnit.DAYS);
            } catch (final InterruptedException __) {
                if (!orShutdown) {
                    container.shutdownNow(); // cancel currently executing tasks
                    orShutdown = true;
                }
            }
        }
        if (orShutdown) {
            Thread.currentThread().interrupt();
        }
    }
}
