package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * System error entry (type 256) of a B-Beam reply.
 */
public class BBeamSystemErrorException extends BBeamErrorException {

    public BBeamSystemErrorException(int errorCode) {
        // No cause enum here; only the raw code is kept.
        super("system error", errorCode);
    }
}
