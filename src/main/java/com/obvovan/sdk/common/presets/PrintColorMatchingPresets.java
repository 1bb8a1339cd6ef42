/*
 * Builds two read-only PrintColorMatching lists once at class load. The first is a two-entry
 * subset, and the second adds CopyQuality as a third entry.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PrintColorMatching;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Presets for ColorMatching
 */
public final class PrintColorMatchingPresets {

    /**
     * ColorMatching with [ContentOriginal] and [SlowDryPrint]
     */
    public static final List<PrintColorMatching> contentOriginalAndSlowDry;

    /**
     * All ColorMatchings
     */
    public static final List<PrintColorMatching> allColorMatchings;


    static {
        // Each list wraps its own array. Because Arrays.asList uses the array it is given as its
        // backing store, sharing one array between both lists would let the later writes change
        // the first list.
        PrintColorMatching[] arr1 = new PrintColorMatching[2];
        arr1[0] = PrintColorMatching.ContentOriginal;
        arr1[1] = PrintColorMatching.SlowDryPrint;
        contentOriginalAndSlowDry = Collections.unmodifiableList(Arrays.asList(arr1));

        // allColorMatchings repeats the first two entries in the same order and adds CopyQuality
        // at index 2.
        PrintColorMatching[] arr = new PrintColorMatching[3];
        arr[0] = PrintColorMatching.ContentOriginal;
        arr[1] = PrintColorMatching.SlowDryPrint;
        arr[2] = PrintColorMatching.CopyQuality;
        allColorMatchings = Collections.unmodifiableList(Arrays.asList(arr));
    }

}
