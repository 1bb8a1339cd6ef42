package com.obvovan.mfc.brprint.generic;

/**
 * An image could not be decoded because memory ran out, even after a garbage collection.
 */
public class OutOfMemoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public OutOfMemoryException() {
        // The message is always "out of memory", and there is no cause to pass.
        super("out of memory");
    }
}
