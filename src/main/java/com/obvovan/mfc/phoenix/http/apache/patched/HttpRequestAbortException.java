package com.obvovan.mfc.phoenix.http.apache.patched;

/**
 * Thrown by {@link PhoenixDefaultHttpClient} for a request that {@link PhoenixDefaultHttpClient#abort()}
 * cut off or refused.
 */
public class HttpRequestAbortException extends RuntimeException {

    /**
     * Unchecked, so it passes through execute's IOException signature; callers must catch it apart
     * from IOException.
     */
    public HttpRequestAbortException(String message) {
        super(message);
    }

    public HttpRequestAbortException(String message, Throwable cause) {
        super(message, cause);
    }
}
