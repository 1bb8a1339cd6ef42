package com.obvovan.mfc.firmupdate;

/**
 * Reading the firmware versions from the device over MIB failed; the ID tells at which step.
 */
public class MibCheckException extends Exception {
    public enum ID {
        /** The SNMP socket could not be opened. */
        EXP_OPEN,
        /** A request or the closing failed. */
        EXP_IO,
        /** The lines read do not describe the firmware. */
        EXP_DATA_IS_INVALID
    }

    private final ID id;

    public MibCheckException(ID id) {
        // The message is the ID's name, for example "EXP_OPEN", so a log shows the failing step.
        super(id.name());
        this.id = id;
    }

    public ID getId() {
        return id;
    }
}
