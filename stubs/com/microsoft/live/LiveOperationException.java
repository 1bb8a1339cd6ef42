// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// A REST operation that failed.
package com.microsoft.live;

public class LiveOperationException extends Exception {
    public LiveOperationException(String message) {
        super(message);
    }
}
