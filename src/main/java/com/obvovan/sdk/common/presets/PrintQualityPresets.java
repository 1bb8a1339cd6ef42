package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PrintQuality;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only lists of print qualities.
 */
public final class PrintQualityPresets {

    /** Draft, Document, Photographic and WebPage. */
    public static final List<PrintQuality> defaultQualities = Collections.unmodifiableList(Arrays.asList(
        PrintQuality.Draft,
        PrintQuality.Document,
        PrintQuality.Photographic,
        PrintQuality.WebPage
    ));
}
