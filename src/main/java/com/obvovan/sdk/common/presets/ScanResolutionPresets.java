package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.scanner.ScanResolution;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only lists of scan resolutions.
 */
public final class ScanResolutionPresets {

    /** The five standard square resolutions, 100 to 600 dpi. */
    public static final List<Resolution> defaultResolutions = Collections.unmodifiableList(Arrays.asList(
        ScanResolution.DPI_100x100.getResolution(),
        ScanResolution.DPI_150x150.getResolution(),
        ScanResolution.DPI_200x200.getResolution(),
        ScanResolution.DPI_300x300.getResolution(),
        ScanResolution.DPI_600x600.getResolution()
    ));
}
