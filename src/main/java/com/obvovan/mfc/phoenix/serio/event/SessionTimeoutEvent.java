package com.obvovan.mfc.phoenix.serio.event;

/**
 * An event fetch failed; polling goes on.
 */
public class SessionTimeoutEvent extends SerioEventException {

    public SessionTimeoutEvent(Throwable cause) {
        // The message is fixed; the details of the failure are only in the cause.
        super("event fetch failed", cause);
    }
}
