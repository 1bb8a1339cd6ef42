// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// Gets the end of a REST operation.
package com.microsoft.live;

public interface LiveOperationListener {
    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
