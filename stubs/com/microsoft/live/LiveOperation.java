// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// A REST GET request and its JSON result.
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {
    private JSONObject result;
    private boolean cancelled;

    /**
     * Always null here; the Live SDK gives the response's JSON.
     */
    public JSONObject getResult() {
        return result;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }
}
