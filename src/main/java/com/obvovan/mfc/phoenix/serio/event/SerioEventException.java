package com.obvovan.mfc.phoenix.serio.event;

/**
 * An event of a Serio session that its listener is told about.
 */
public class SerioEventException extends Exception {

    public SerioEventException(String message) {
        super(message);
    }

    /**
     * The cause carries the failure behind the event, such as a failed fetch.
     */
    public SerioEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
