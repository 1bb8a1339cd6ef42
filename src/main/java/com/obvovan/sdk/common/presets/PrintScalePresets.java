package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PrintScale;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only lists of image scalings.
 */
public final class PrintScalePresets {

    /** Fit to the printable area, or no scaling. */
    public static final List<PrintScale> defaultScales = Collections.unmodifiableList(Arrays.asList(
        PrintScale.FitToPrintableArea,
        PrintScale.NoScaling
    ));
}
