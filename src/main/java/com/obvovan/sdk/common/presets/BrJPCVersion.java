package com.obvovan.sdk.common.presets;

/**
 * Levels of the device's BrJpc print support that the capability factory checks for.
 */
public enum BrJPCVersion {
    NORMAL,
    NORMAL_QUALITY_SUPPORT,
    TRAY_BIN_SUPPORT
}
