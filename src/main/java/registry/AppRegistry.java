package registry;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the executor that device discovery and connection tasks run on. The find-device screen
 * registers the app's shared pool; until then a cached pool of the registry's own is used.
 */
public final class AppRegistry {

    private static volatile Executor executor;

    private AppRegistry() {
    }

    /**
     * Not synchronized; the volatile field makes the new executor visible to getExecutor.
     * Registering null brings back a fresh cached pool.
     */
    public static void register(Executor newExecutor) {
        executor = newExecutor;
    }

    public static synchronized Executor getExecutor() {
        // The fallback pool is made once and kept until a register call replaces it.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
