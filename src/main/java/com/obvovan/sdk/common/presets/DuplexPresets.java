/*
 * Builds two read-only Duplex lists once at class load: one holding Simplex alone, and one holding
 * three modes.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.Duplex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Presets for Duplex
 */
public final class DuplexPresets {
    /**
     * Duplex with [Simplex] only
     */
    public static final List<Duplex> simplexOnly;

    /**
     * All values of Duplex
     */
    public static final List<Duplex> allDuplexModes;


    static {
        // Slot 0 is filled before simplexOnly is built from it, so that list holds Simplex. Slots
        // 1 and 2 are filled afterward, which gives allDuplexModes the order Simplex,
        // FlipOnLongEdge, FlipOnShortEdge.
        Duplex[] arr = new Duplex[3];
        arr[0] = Duplex.Simplex;
        simplexOnly = Collections.unmodifiableList(Collections.singletonList(arr[0]));
        arr[1] = Duplex.FlipOnLongEdge;
        arr[2] = Duplex.FlipOnShortEdge;
        allDuplexModes = Collections.unmodifiableList(Arrays.asList(arr));
    }

}
