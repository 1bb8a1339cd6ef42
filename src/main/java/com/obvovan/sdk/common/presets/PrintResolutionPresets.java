package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PrintResolution;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only lists of print resolutions.
 */
public final class PrintResolutionPresets {

    /** 300 and 600 dpi. */
    public static final List<Resolution> defaultResolutions = Collections.unmodifiableList(Arrays.asList(
        PrintResolution.DPI_300x300.getResolution(),
        PrintResolution.DPI_600x600.getResolution()
    ));
}
