package com.obvovan.mfc.bbeam.nfc.exception;

/**
 * An error entry of a B-Beam reply, with the code the device sent (-1 when it sent none).
 */
public class BBeamErrorException extends BBeamException {
    private final int errorCode;

    public BBeamErrorException(String message, int errorCode) {
        // The code goes into the message too, e.g. "print error errorCode=2".
        super(message + " errorCode=" + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
