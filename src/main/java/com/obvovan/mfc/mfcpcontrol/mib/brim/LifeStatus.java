package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * State of a supply or unit as the device reports it in a BrIM entry.
 */
public enum LifeStatus {
    /**
     * UNKNOWN's -1 lies outside the codes 0 to 3 below; valueOfMibValue returns it when nothing
     * matches.
     */
    UNKNOWN(-1),
    OK_Full(0),
    Low_Near(1),
    Replace_Empty(2),
    NoUnit_NoCartridge(3);

    /**
     * Unmodifiable, because every caller of getStatusOkAndReplace shares this one list.
     */
    private static final List<LifeStatus> OK_AND_REPLACE =
            Collections.unmodifiableList(Arrays.asList(OK_Full, Replace_Empty));

    private final int mibValue;

    LifeStatus(int mibValue) {
        this.mibValue = mibValue;
    }

    public int getMibValue() {
        return mibValue;
    }

    /**
     * The status among values whose code is code; UNKNOWN when none is.
     */
    public static LifeStatus valueOfMibValue(int code, List<LifeStatus> values) {
        // Only the given values are searched: with getStatusOkAndReplace, code 1 gives UNKNOWN,
        // not Low_Near.
        for (LifeStatus status : values) {
            if (status.mibValue == code) {
                return status;
            }
        }
        return UNKNOWN;
    }

    /**
     * The two states of a unit that is either fine or has to be replaced.
     */
    public static List<LifeStatus> getStatusOkAndReplace() {
        return OK_AND_REPLACE;
    }
}
