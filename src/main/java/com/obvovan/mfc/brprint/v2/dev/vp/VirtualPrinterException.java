package com.obvovan.mfc.brprint.v2.dev.vp;

/**
 * Making a printable page failed: a source image could not be read, a bitmap could not be made,
 * or the job was cancelled.
 */
public class VirtualPrinterException extends Exception {

    private static final long serialVersionUID = 1L;

    public VirtualPrinterException(String message) {
        super(message);
    }

    public VirtualPrinterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Throwable takes the message from the cause's toString, or null for a null cause.
     */
    public VirtualPrinterException(Throwable cause) {
        super(cause);
    }
}
