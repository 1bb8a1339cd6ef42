package com.obvovan.mfc.phoenix.serio.event;

/**
 * The device no longer knows the session; polling has stopped.
 */
public class SessionExpiredEvent extends SerioEventException {

    public SessionExpiredEvent(int sessionId, Throwable cause) {
        // Example: session 12 gives "session expired session_id=12".
        super("session expired session_id=" + sessionId, cause);
    }
}
