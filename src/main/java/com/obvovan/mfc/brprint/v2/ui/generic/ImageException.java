package com.obvovan.mfc.brprint.v2.ui.generic;

/**
 * An image could not be made or divided.
 */
public class ImageException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Carries no message or cause, so callers can tell the failure only by its type.
     */
    public ImageException() {
        super();
    }
}
