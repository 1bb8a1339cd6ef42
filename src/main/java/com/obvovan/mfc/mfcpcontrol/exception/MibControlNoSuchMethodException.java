package com.obvovan.mfc.mfcpcontrol.exception;

/**
 * The device does not answer a query it is expected to support.
 */
public class MibControlNoSuchMethodException extends MibControlException {
    /**
     * Message only; attach the OID and address with the chained setters.
     */
    public MibControlNoSuchMethodException(String message) {
        super(message);
    }
}
