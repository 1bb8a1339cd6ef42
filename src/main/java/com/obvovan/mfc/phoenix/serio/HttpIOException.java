package com.obvovan.mfc.phoenix.serio;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;

/**
 * A Phoenix request that failed, with the status of its response when there was one (0 when
 * there was none).
 */
public class HttpIOException extends HttpResponseException {

    public HttpIOException(String message, Throwable cause, HttpResponse response) {
        super(builder(message, response));
        // A null cause is skipped, so getCause() then stays null.
        if (cause != null) {
            initCause(cause);
        }
    }

    public HttpIOException(String message, HttpResponse response) {
        this(message, null, response);
    }

    /**
     * With no response the status is 0, the status message null and the headers empty, so callers
     * can tell it apart from any real HTTP status.
     */
    private static Builder builder(String message, HttpResponse response) {
        final Builder builder = (response == null)
                ? new Builder(0, null, new HttpHeaders())
                : new Builder(response.getStatusCode(), response.getStatusMessage(), response.getHeaders());
        return builder.setMessage(message);
    }
}
