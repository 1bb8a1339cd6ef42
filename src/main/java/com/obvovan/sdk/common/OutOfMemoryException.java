package com.obvovan.sdk.common;

/**
 * Thrown when an image cannot be processed for lack of memory.
 */
public class OutOfMemoryException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, unlike java.lang.OutOfMemoryError, so callers must handle it.
     */
    public OutOfMemoryException() {
        super();
    }

    public OutOfMemoryException(String message) {
        super(message);
    }
}
