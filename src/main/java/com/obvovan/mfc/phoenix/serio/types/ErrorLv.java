package com.obvovan.mfc.phoenix.serio.types;

/**
 * Severity of a device status reason.
 */
public enum ErrorLv {
    /**
     * Listed from least to most severe, and ordinal() follows that order.
     */
    Normal,
    Warning,
    Error
}
