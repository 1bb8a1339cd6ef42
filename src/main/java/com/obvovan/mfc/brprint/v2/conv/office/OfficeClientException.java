package com.obvovan.mfc.brprint.v2.conv.office;

import com.obvovan.mfc.brprint.v2.conv.CloudClientException;

import org.json.JSONObject;

/**
 * The office conversion service refused a request. Its code folds the answer's errorCode and
 * errorDetail into one number (errorCode 2, errorDetail 4 give 2004); it carries the service's
 * limits and the uploaded MIME type for the message.
 */
public class OfficeClientException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    /**
     * capability is transient and uploadMime is not, so after serialization only the MIME type is
     * left.
     */
    private transient OfficeCapability capability = null;
    private String uploadMime = null;

    public OfficeClientException() {
        super();
    }

    public OfficeClientException(String message) {
        super(message);
    }

    public OfficeClientException(Throwable cause) {
        super(cause);
    }

    @Override
    public int getErrorCode() {
        JSONObject result = getServerResult();
        if (result == null || !result.has("errorCode")) {
            return -1;
        }
        return result.optInt("errorCode") * 1000 + result.optInt("errorDetail");
    }

    public OfficeCapability getCapability() {
        return capability;
    }

    public OfficeClientException setCapability(OfficeCapability capability) {
        this.capability = capability;
        return this;
    }

    public String getUploadMime() {
        return uploadMime;
    }

    public OfficeClientException setUploadMime(String uploadMime) {
        this.uploadMime = uploadMime;
        return this;
    }

    @Override
    public OfficeClientException setServerResult(JSONObject serverResult) {
        super.setServerResult(serverResult);
        return this;
    }
}
