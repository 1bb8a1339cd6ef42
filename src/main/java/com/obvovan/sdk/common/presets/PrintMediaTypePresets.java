/*
 * Builds two read-only, three-entry PrintMediaType lists once at class load. Both lists start with
 * Plain and differ in their other two entries.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PrintMediaType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Presets for MediaTypes
 */
public final class PrintMediaTypePresets {

    /**
     * MediaTypes with [Plain], [RecycledPaper], and [ThinPaper]
     */
    public static final List<PrintMediaType> plainRecycledThin;

    /**
     * MediaTypes with [Plain], [Photographic], and [InkjetPaper]
     */
    public static final List<PrintMediaType> plainPhotographicInkjet;


    static {
        // This array backs plainRecycledThin only; Arrays.asList keeps the array as the list's
        // storage.
        PrintMediaType[] arr1 = new PrintMediaType[3];
        arr1[0] = PrintMediaType.Plain;
        arr1[1] = PrintMediaType.RecycledPaper;
        arr1[2] = PrintMediaType.ThinPaper;
        plainRecycledThin = Collections.unmodifiableList(Arrays.asList(arr1));

        // A second array is used, so the Photographic and InkjetPaper writes cannot alter
        // plainRecycledThin.
        PrintMediaType[] arr = new PrintMediaType[3];
        arr[0] = PrintMediaType.Plain;
        arr[1] = PrintMediaType.Photographic;
        arr[2] = PrintMediaType.InkjetPaper;
        plainPhotographicInkjet = Collections.unmodifiableList(Arrays.asList(arr));
    }

}
