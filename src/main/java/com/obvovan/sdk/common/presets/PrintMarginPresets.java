/*
 * Builds two read-only PrintMargin lists once at class load: one holding Normal alone, and one
 * holding Borderless and Normal.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PrintMargin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Presets for PrintMargins
 */
public final class PrintMarginPresets {
    /**
     * PrintMargin with [Normal] only
     */
    public static final List<PrintMargin> normalOnly;

    /**
     * All values of PrintMargins
     */
    public static final List<PrintMargin> allMargins;


    static {
        // Normal is placed in slot 1 first so normalOnly can be built from it. The array is then
        // filled as Borderless, Normal, which puts Borderless first in allMargins.
        PrintMargin[] arr = new PrintMargin[2];
        arr[1] = PrintMargin.Normal;
        normalOnly = Collections.unmodifiableList(Collections.singletonList(arr[1]));
        arr[0] = PrintMargin.Borderless;
        arr[1] = PrintMargin.Normal;
        allMargins = Collections.unmodifiableList(Arrays.asList(arr));
    }

}
