/*
 * Names the special scan modes a scanner can list in its capabilities.
 */
package com.obvovan.sdk.common.device.scanner;

/**
 * Special scan modes.
 */
public enum ScanSpecialMode {
    NORMAL_SCAN,
    CORNER_SCAN,
    COPYQUALITY_SCAN,
    LABEL_COPYQUALITY_SCAN,
    LABEL_SCAN_CIRCLE,
    LABEL_SCAN_SQUARE
}
