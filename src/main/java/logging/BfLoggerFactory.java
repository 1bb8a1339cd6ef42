/*
 * Creates a BfLogger after passing the Android Application and the client id file to
 * BfloggerBridge, so the bridge is set before the logger's constructor runs.
 */
package logging;

import android.app.Application;

import com.obvovan.bflog.adapter.impl.BfloggerBridge;

import java.io.IOException;

public final class BfLoggerFactory {

    public static BfLogger create(Application application, String clientIdFile, String rootDir, boolean enabled) throws IOException {
        initBridge(application, clientIdFile);
        return new BfLogger(rootDir, enabled);
    }

    private static void initBridge(Application application, String clientIdFile) {
        BfloggerBridge.setApplication(application);
        BfloggerBridge.setClientIdFile(clientIdFile);
    }
}
