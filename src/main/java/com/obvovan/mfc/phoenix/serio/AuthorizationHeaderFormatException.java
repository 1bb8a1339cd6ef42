package com.obvovan.mfc.phoenix.serio;

/**
 * A Digest challenge that cannot be answered.
 */
public class AuthorizationHeaderFormatException extends Exception {

    public AuthorizationHeaderFormatException(String message) {
        // Keeps the lower-level failure that made the challenge unanswerable as the cause.
        super(message);
    }

    public AuthorizationHeaderFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
