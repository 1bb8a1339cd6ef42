package com.obvovan.mfc.mfcpcontrol.mib.brim;

/**
 * Whether the device offers a service of its capability table and has it switched on.
 */
public enum PhoenixCapbilityStatus {
    /**
     * Unsupported differs from Disabled: the device lacks the service, rather than having it
     * switched off.
     */
    Unsupported,
    Enabled,
    Disabled
}
