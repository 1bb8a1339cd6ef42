/*
 * Holds three read-only lists, each naming one scan special mode.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;

import java.util.Collections;
import java.util.List;

public final class ScanSpecialModePresets {

    /**
     * Every list here has exactly one element, so code iterating a preset sees a single mode;
     * unmodifiableList wraps an already immutable singletonList.
     */
    public static final List<ScanSpecialMode> normalScanMode = Collections.unmodifiableList(
        Collections.singletonList(ScanSpecialMode.NORMAL_SCAN)
    );

    public static final List<ScanSpecialMode> cornerScanMode = Collections.unmodifiableList(
        Collections.singletonList(ScanSpecialMode.CORNER_SCAN)
    );

    public static final List<ScanSpecialMode> copyQualityScanMode = Collections.unmodifiableList(
        Collections.singletonList(ScanSpecialMode.COPYQUALITY_SCAN)
    );
}
