package com.obvovan.sdk.common.device.printer;

/**
 * How an image is fitted to the page.
 */
public enum PrintScale {
    NoScaling,
    NoScalingAtPrintableAreaCenter,
    FitToPrintableArea,
    UniformFillPrintableArea,
    CustomScaling
}
