package com.obvovan.mfc.firmupdate;

/**
 * Asking the version server for newer firmware failed; the ID tells at which step.
 */
public class CheckException extends Exception {
    public enum ID {
        /** The connection could not be opened. */
        EXP_OPEN,
        /** Sending the request or reading the answer failed. */
        EXP_IO,
        /** The request could not be built or the answer not understood. */
        EXP_INTERNAL
    }

    private final ID id;

    public CheckException(ID id) {
        // The message is the ID's name, for example "EXP_IO", so a log shows the failing step.
        super(id.name());
        this.id = id;
    }

    public ID getId() {
        return id;
    }
}
