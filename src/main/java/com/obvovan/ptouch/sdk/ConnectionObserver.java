package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.connection.BaseConnect;

import java.util.ArrayList;
import java.util.List;

/**
 * What the native printing code talks to the printer through: the open connection, the settings
 * of the job and the callbacks that follow its progress.
 */
public class ConnectionObserver {
    public final BaseConnect connect;
    public final PrinterInfo printerInfo;
    public final List<ProgressTask.Callback> progressCallbacks = new ArrayList<>();

    /**
     * Neither argument is checked for null.
     */
    public ConnectionObserver(BaseConnect connect, PrinterInfo printerInfo) {
        this.connect = connect;
        this.printerInfo = printerInfo;
    }

    /** The callback is told the progress of the transfers made through this observer. */
    public void addProgressCallback(ProgressTask.Callback callback) {
        // Null callbacks are dropped, so every entry in the list can be called without a check.
        if (callback != null) {
            progressCallbacks.add(callback);
        }
    }
}
