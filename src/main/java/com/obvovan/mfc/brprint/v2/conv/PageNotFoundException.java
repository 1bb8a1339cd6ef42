package com.obvovan.mfc.brprint.v2.conv;

/**
 * The converted document has no pages (the service could not read it).
 */
public class PageNotFoundException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    /**
     * No server answer is attached, so getErrorCode returns -1.
     */
    public PageNotFoundException() {
        super("no page found");
    }
}
