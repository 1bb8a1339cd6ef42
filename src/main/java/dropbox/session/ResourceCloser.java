/*
 * Releases a resource by its type: AutoCloseable is closed, ExecutorService is shut down and
 * awaited, TypedArray is recycled, and MediaMetadataRetriever and MediaDrm are released. Any other
 * object, null included, fails with IllegalArgumentException from ThrowHelper. sneakyThrow
 * rethrows every Throwable unchanged, so checked exceptions from close escape unwrapped.
 */
package dropbox.session;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public final class ResourceCloser {

    public static void close(final Object instance) throws IOException {
        try {
            if (instance instanceof AutoCloseable) {
                ((AutoCloseable) instance).close();
            } else
                if (instance instanceof ExecutorService) {
                    ExecutorShutdown.shutdownAndAwait((ExecutorService) instance);
                } else
                    if (instance instanceof TypedArray) {
                        ((TypedArray) instance).recycle();
                    } else
                        if (instance instanceof MediaMetadataRetriever) {
                            ((MediaMetadataRetriever) instance).release();
                        } else
                            if (instance instanceof MediaDrm) {
                                ((MediaDrm) instance).release();
                            } else {
                                ThrowHelper.fail(instance);
                            }
        }catch (final Throwable throwable){
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The unchecked cast to the erased type variable throws the original throwable as it is; the
     * RuntimeException return type lets callers write throw sneakyThrow(...) to end the path.
     */
    @java.lang.SuppressWarnings("all")
    private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }

}
