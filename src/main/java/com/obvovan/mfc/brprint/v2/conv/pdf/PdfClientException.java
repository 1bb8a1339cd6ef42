/*
 * The PDF service's version of CloudClientException, which carries a CloudCapability next to the
 * server's JSON answer. Its setters return this, so the exception can be filled in one chained
 * expression and then thrown.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import com.obvovan.mfc.brprint.v2.conv.CloudClientException;

import org.json.JSONObject;

/**
 * The PDF conversion service refused a request; carries the service's limits for the message.
 */
public class PdfClientException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the capability is left out when the exception is serialized.
     */
    private transient CloudCapability capability = null;

    public PdfClientException() {
        super();
    }

    public PdfClientException(String message) {
        super(message);
    }

    public PdfClientException(Throwable cause) {
        super(cause);
    }

    public CloudCapability getCapability() {
        return capability;
    }

    public PdfClientException setCapability(CloudCapability capability) {
        this.capability = capability;
        return this;
    }

    /**
     * Overridden only to return PdfClientException, so that setCapability can follow in the same
     * chain.
     */
    @Override
    public PdfClientException setServerResult(JSONObject serverResult) {
        super.setServerResult(serverResult);
        return this;
    }
}
