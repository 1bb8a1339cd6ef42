package com.obvovan.mfc.phoenix;

import java.io.IOException;

/**
 * I/O failure of a Phoenix request whose reply could not be used (wrong format, failed result).
 */
public class PhoenixIOException extends IOException {

    /**
     * An IOException, so callers that handle network failures also catch unusable replies.
     */
    public PhoenixIOException(String message) {
        super(message);
    }

    public PhoenixIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
