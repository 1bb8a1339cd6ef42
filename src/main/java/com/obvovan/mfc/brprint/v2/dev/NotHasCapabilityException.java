package com.obvovan.mfc.brprint.v2.dev;

import java.io.IOException;

/**
 * The device lacks the capability (printer, scanner, fax, Phoenix) that was asked for.
 */
public class NotHasCapabilityException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * An IOException, so callers that already handle I/O failures catch it too.
     */
    public NotHasCapabilityException(String message) {
        super(message);
    }

    public NotHasCapabilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
