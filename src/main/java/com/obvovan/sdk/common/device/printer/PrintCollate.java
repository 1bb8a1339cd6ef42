package com.obvovan.sdk.common.device.printer;

/**
 * Whether copies are printed as whole sets.
 */
public enum PrintCollate {
    ON,
    OFF
}
