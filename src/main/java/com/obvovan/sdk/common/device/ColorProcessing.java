package com.obvovan.sdk.common.device;

/**
 * Colour handling of a print or scan.
 */
public enum ColorProcessing {
    /**
     * A device lists the values it accepts in its capabilities.
     */
    BlackAndWhite,
    Grayscale,
    FullColor
}
