/*
 * Carried by WlanSetupException and read back through getError(), so a handler can tell which
 * setup step failed; constants hold no data.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

/**
 * The step of the wireless setup that failed.
 */
public enum WlanSetupError {
    GetSsidsFromOSFailed,
    MultiWlanSetupDevices,
    NoWlanSetupDevice,
    InvalidSsid,
    ConnectToSoftApFailed,
    GetSsidsFromDeviceFailed,
    SearchSsidFailed,
    ConnectApFailed,
    GetAssocResultFailed,
    AbnormalAssocResult,
    GetNetworkInfoFailed,
    InvalidIPAddress,
    CompleteSetupFailed,
}
