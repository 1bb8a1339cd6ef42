package com.obvovan.mfc.brprint.v2.ui.generic;

/**
 * A web page could not be captured as an image (for example, it is too large).
 */
public class WebExtendedException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps no message or cause, so callers can tell the failure only by its type.
     */
    public WebExtendedException() {
        super();
    }
}
