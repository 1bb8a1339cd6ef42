package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PrintOrientation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only lists of page orientations.
 */
public final class PrintOrientationPresets {

    /** Automatic rotation, portrait and landscape. */
    public static final List<PrintOrientation> defaultOrientations = Collections.unmodifiableList(Arrays.asList(
        PrintOrientation.AutoRotation,
        PrintOrientation.Portrait,
        PrintOrientation.Landscape
    ));
}
