package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * Error entry of a type this app does not know (260 to 511).
 */
public class BBeamUnknownErrorException extends BBeamErrorException {

    public BBeamUnknownErrorException(int errorCode) {
        // The code is kept as received, with no cause enum.
        super("unknown error", errorCode);
    }
}
