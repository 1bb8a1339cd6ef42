package com.obvovan.mfc.mfcpcontrol.exception;

/**
 * The port cannot serve the request as asked: a malformed OID, a value of another SNMP type than
 * the one requested, or a value that cannot be converted to the requested class.
 */
public class MibControlUnsupportedOperationException extends MibControlException {
    public MibControlUnsupportedOperationException(String message) {
        super(message);
    }

    /**
     * Keeps the conversion error as cause, so its type and stack trace stay reachable.
     */
    public MibControlUnsupportedOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
