/*
 * Extends HttpIOException with an integer error code that defaults to -1. Every shorter
 * constructor chains to the four-argument one, passing null for a missing cause or response.
 */
package com.obvovan.mfc.phoenix.serio;

import com.google.api.client.http.HttpResponse;

public class SerioIOException extends HttpIOException {
    private int errorCode;
    protected int getErrorCode(){
        return errorCode;
    }

    public SerioIOException(String message, Throwable throwable, HttpResponse response, int errorCode) {
        super(message, throwable, response);
        this.errorCode = errorCode;
    }

    public SerioIOException(String message, HttpResponse response, int errorCode) {
        this(message, null, response, errorCode);
    }

    public SerioIOException(String message, HttpResponse response) {
        this(message, null, response, -1);
    }

    public SerioIOException(String message, Throwable throwable) {
        this(message, throwable, null, -1);
    }

    public SerioIOException(String message) {
        this(message, null, null, -1);
    }

}
