package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * The reply's response service code is not a success code.
 */
public class BBeamWrongSvcCmdException extends BBeamWrongResponseException {

    public BBeamWrongSvcCmdException(String message) {
        // Adds no fields; the reply can be attached with setNdefBBeam.
        super(message);
    }
}
