package com.obvovan.mfc.g3tiff;

/**
 * The fax image could not be analysed or decoded.
 */
public class G3BitmapException extends java.io.IOException {
    /**
     * Being an IOException, this is also caught by handlers of ordinary I/O failures.
     */
    public G3BitmapException(String message) {
        super(message);
    }

    public G3BitmapException(String message, Throwable cause) {
        super(message, cause);
    }
}
