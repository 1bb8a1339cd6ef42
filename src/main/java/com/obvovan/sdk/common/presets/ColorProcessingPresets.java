/*
 * Builds three read-only lists of ColorProcessing values once, when the class is first loaded, so
 * callers can share them as fixed preset option sets.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.ColorProcessing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Presets for ColorProcessing
 */
public class ColorProcessingPresets {
    /**
     * ColorProcessing with [BlackAndWhite] only
     */
    public static final List<ColorProcessing> blackAndWhiteOnly;
    /**
     * ColorProcessing with [FullColor] only
     */
    public static final List<ColorProcessing> fullColorOnly;
    /**
     * All values of ColorProcessing
     */
    public static final List<ColorProcessing> allColorProcessings;

    static {
        blackAndWhiteOnly = Collections.unmodifiableList(Collections.singletonList(ColorProcessing.BlackAndWhite));
        fullColorOnly = Collections.unmodifiableList(Collections.singletonList(ColorProcessing.FullColor));

        // The array order, FullColor first and BlackAndWhite second, is the order
        // allColorProcessings exposes. Arrays.asList wraps the array without copying it, and the
        // unmodifiable wrapper blocks changes made through the list.
        ColorProcessing[] arr = new ColorProcessing[2];
        arr[0] = ColorProcessing.FullColor;
        arr[1] = ColorProcessing.BlackAndWhite;
        allColorProcessings = Collections.unmodifiableList(Arrays.asList(arr));
    }
}
