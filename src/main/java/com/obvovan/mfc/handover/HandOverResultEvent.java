/*
 * Wraps a pull-print NDEF response as a result event. Its JSON decides whether rethrowIfError
 * throws, and it cannot itself be executed as a hand-over.
 */
package com.obvovan.mfc.handover;

import org.json.JSONObject;

import com.obvovan.mfc.mbeam.nfc.NdefPullPrint;

public class HandOverResultEvent extends HandOverEvent{
    private final NdefPullPrint source;
    private final JSONObject       json;
    private final Throwable       error;
    private final HandOverEvent    parent;
    /**
     * response must be non-null because its JSON is read immediately.
     */
    public HandOverResultEvent(NdefPullPrint response) {
        this.source = response;
        this.json   = response.getJsonObject();
        this.error  = null;
        this.parent = null;
        return;
    }

    @Override
    public void rethrowIfError() throws HandOverException {
        // A missing "success" key reads as false through optBoolean, so such JSON also throws. The
        // stored error is checked only when the JSON is absent or reports success.
        if( json != null && !json.optBoolean("success")) {
            throw new PullPrintResposeException(json);
        }else if( error != null ) {
            // A HandOverException or RuntimeException is rethrown as is; anything else is wrapped
            // in HandOverException.
            if( error instanceof HandOverException) {
                throw (HandOverException)error;
            }else if( error instanceof RuntimeException) {
                throw (RuntimeException)error;
            }else {
                throw new HandOverException(error);
            }
        }
    }
    @Override
    HandOverTarget execute(HandOverController helper) throws HandOverIOException {
        // Always throws, since a result event represents a finished hand-over.
        throw new HandOverIOException("this is result. can't H/O");
    }
}
