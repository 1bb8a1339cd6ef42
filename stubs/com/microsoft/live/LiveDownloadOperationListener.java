// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// Gets the progress and end of a download.
package com.microsoft.live;

public interface LiveDownloadOperationListener {
    void onDownloadCompleted(LiveDownloadOperation operation);

    void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation);

    void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation);
}
