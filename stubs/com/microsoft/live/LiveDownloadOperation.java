// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// A download of a file to a local file.
package com.microsoft.live;

public class LiveDownloadOperation {
    private boolean cancelled;

    public synchronized void cancel() {
        cancelled = true;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }
}
