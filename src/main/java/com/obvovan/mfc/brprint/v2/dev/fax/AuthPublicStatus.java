package com.obvovan.mfc.brprint.v2.dev.fax;

import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityStatus;

/**
 * Where the device's password-protected access to its fax data stands for this phone.
 */
public enum AuthPublicStatus {
    /**
     * Also what fromPhoenixCapbilityStatus gives for any other status, including null.
     */
    Unknown,
    Enabled,
    Disabled,
    HasNoPassword,
    InvalidPassword,
    LockedOut,
    SecureFunctionLock;

    /** Enabled and Disabled carry over; a device without the capability gives Unknown. */
    public static AuthPublicStatus fromPhoenixCapbilityStatus(PhoenixCapbilityStatus status) {
        if (status == PhoenixCapbilityStatus.Enabled) {
            return Enabled;
        }
        if (status == PhoenixCapbilityStatus.Disabled) {
            return Disabled;
        }
        return Unknown;
    }
}
