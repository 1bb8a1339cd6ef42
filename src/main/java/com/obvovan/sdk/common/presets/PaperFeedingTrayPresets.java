package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PaperFeedingTray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only lists of paper sources.
 */
public final class PaperFeedingTrayPresets {

    /** Every paper source. */
    public static final List<PaperFeedingTray> allTrays = Collections.unmodifiableList(Arrays.asList(PaperFeedingTray.values()));
}
