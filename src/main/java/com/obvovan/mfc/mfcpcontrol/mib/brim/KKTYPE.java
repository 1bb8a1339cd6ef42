package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Size of a maintenance kit, in thousands of pages.
 */
public enum KKTYPE {
    UNKNOWN,
    /**
     * From the unit in the type's comment, Kkit60 is a kit for 60,000 pages and Kkit240 one for
     * 240,000.
     */
    Kkit60,
    Kkit120,
    Kkit240
}
