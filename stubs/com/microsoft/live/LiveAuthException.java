// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// A sign-in that failed, with the service's error code ("" when there is none).
package com.microsoft.live;

public class LiveAuthException extends Exception {
    private final String error;

    public LiveAuthException(String error, String message) {
        super(message);
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
