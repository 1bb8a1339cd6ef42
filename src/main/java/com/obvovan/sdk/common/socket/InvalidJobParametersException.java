package com.obvovan.sdk.common.socket;

/**
 * Thrown when a job is created with parameters it cannot run with.
 */
public class InvalidJobParametersException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidJobParametersException() {
        super();
    }

    public InvalidJobParametersException(String message) {
        super(message);
    }
}
