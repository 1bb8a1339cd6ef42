package com.obvovan.mfc.brprint.v2.conv;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A conversion server refused a request. The server's JSON answer, when there is one, gives the
 * error code and, for a job that is not done yet, the seconds to wait ("leftTime").
 */
public class CloudClientException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Transient because JSONObject is not Serializable. After deserialization this is null, and
     * the getters answer as if the server had sent nothing.
     */
    private transient JSONObject serverResult = null;

    public CloudClientException() {
        super();
    }

    public CloudClientException(String message) {
        super(message);
    }

    public CloudClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloudClientException(Throwable cause) {
        super(cause);
    }

    public JSONObject getServerResult() {
        return serverResult;
    }

    /**
     * Returns this, so the answer can be attached inside a throw expression.
     */
    public CloudClientException setServerResult(JSONObject serverResult) {
        this.serverResult = serverResult;
        return this;
    }

    /** The server's error code, or -1 without an answer. */
    public int getErrorCode() {
        return serverResult == null ? -1 : serverResult.optInt("errorCode", -1);
    }

    /** True when the server asks to try again later. */
    public boolean isErrorNotYet() {
        // The key being present is enough. getLeftTime then returns 0 if its value is not a
        // number.
        return serverResult != null && serverResult.has("leftTime");
    }

    /** Seconds the server asks to wait before the next try. */
    public int getLeftTime() {
        return serverResult == null ? 0 : serverResult.optInt("leftTime", 0);
    }
}
