package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Paper feed kit of a tray.
 */
public enum PFKTYPE {
    UNKNOWN,
    /**
     * One constant per numbered tray, 1 to 5, then PFKitMP last.
     */
    PFKit1,
    PFKit2,
    PFKit3,
    PFKit4,
    PFKit5,
    PFKitMP
}
