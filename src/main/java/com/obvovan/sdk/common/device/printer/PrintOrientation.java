package com.obvovan.sdk.common.device.printer;

/**
 * Page orientation of a print.
 */
public enum PrintOrientation {
    Portrait,
    Landscape,
    AutoRotation
}
