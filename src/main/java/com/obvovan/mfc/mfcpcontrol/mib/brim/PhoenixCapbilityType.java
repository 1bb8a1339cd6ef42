package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * A service of the device's web interface listed in its capability table.
 */
public enum PhoenixCapbilityType {
    /**
     * name() and valueOf depend on the exact spelling of these constants.
     */
    UNKNOWN,
    DeviceInfo,
    RemtoeCopy,
    AuthPublic,
    PJL,
    MIBSET
}
