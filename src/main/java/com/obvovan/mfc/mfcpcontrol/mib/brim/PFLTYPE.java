package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Paper feed position whose life is reported.
 */
public enum PFLTYPE {
    UNKNOWN,
    /**
     * The MP position comes first here but last in PFKTYPE, so the two enums cannot be matched by
     * ordinal.
     */
    PFMpLife,
    PF1Life,
    PF2Life,
    PF3Life,
    PF4Life,
    PF5Life
}
