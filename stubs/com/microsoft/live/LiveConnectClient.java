// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// The Live REST service is not rebuilt and nothing goes over the network: every operation ends, on the
// main thread, in its listener's error call, unless it was cancelled first.
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.client.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveConnectClient {
    private final LiveConnectSession session;
    private final List<LiveDownloadOperation> downloads = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HttpClient httpClient;

    public LiveConnectClient(LiveConnectSession session) {
        if (session == null) {
            throw new NullPointerException("session");
        }
        this.session = session;
    }

    void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public LiveOperation getAsync(String path, final LiveOperationListener listener) {
        final LiveOperation operation = new LiveOperation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!operation.isCancelled()) {
                    listener.onError(unavailable(), operation);
                }
            }
        });
        return operation;
    }

    public LiveDownloadOperation downloadAsync(String path, File file, final LiveDownloadOperationListener listener) {
        final LiveDownloadOperation operation = new LiveDownloadOperation();
        synchronized (downloads) {
            downloads.add(operation);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (downloads) {
                    downloads.remove(operation);
                }
                if (!operation.isCancelled()) {
                    listener.onDownloadFailed(unavailable(), operation);
                }
            }
        });
        return operation;
    }

    /** Cancels every download that has not ended yet. */
    public void stopDownAsyncRequest() {
        synchronized (downloads) {
            for (LiveDownloadOperation operation : downloads) {
                operation.cancel();
            }
            downloads.clear();
        }
    }

    private static LiveOperationException unavailable() {
        return new LiveOperationException("The Live service is not available");
    }
}
