package com.obvovan.sdk.evlatra.response;

/**
 * The outcome of a call to the cloud print service (JSON).
 */
public class Response {
    /**
     * False by default, so an answer without a success value counts as a failure.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
