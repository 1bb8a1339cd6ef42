package com.obvovan.mfc.phoenix;

/**
 * Unchecked error for Phoenix model values that do not have the expected form.
 */
public class PhoenixFormatException extends RuntimeException {

    /**
     * Unchecked, so model getters can throw it without declaring it.
     */
    public PhoenixFormatException(String message) {
        super(message);
    }

    public PhoenixFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
