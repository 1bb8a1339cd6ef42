/*
 * Three values; a printer lists its own in PrintCapabilities.colorMatchings.
 */
package com.obvovan.sdk.common.device.printer;

/**
 * Colour matching modes.
 */
public enum PrintColorMatching {
    ContentOriginal,
    CopyQuality,
    SlowDryPrint
}
