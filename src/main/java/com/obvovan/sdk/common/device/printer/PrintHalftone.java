package com.obvovan.sdk.common.device.printer;

/**
 * How grey levels are turned into dots.
 */
public enum PrintHalftone {
    PatternDither,
    ErrorDiffusion,
    Threshold
}
