/*
 * Builds two read-only PaperEjectionTray lists once at class load: one holding Tray1_Output alone,
 * and one holding eight output destinations in a fixed order.
 */
package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.printer.PaperEjectionTray;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Presets for PaperEjectionTrays
 */
public final class PaperEjectionTrayPresets {
    /**
     * PaperEjectionTray with [Tray1_Output] only
     */
    public static final List<PaperEjectionTray> tray1Only;

    /**
     * All values of PaperEjectionTrays
     */
    public static final List<PaperEjectionTray> allTrays;


    static {
        // Slot 1 is set first so tray1Only can be built from it. The singleton list holds the
        // element itself, not the array slot, so refilling the array afterward leaves tray1Only
        // unchanged.
        PaperEjectionTray[] arr = new PaperEjectionTray[8];
        arr[1] = PaperEjectionTray.Tray1_Output;
        tray1Only = Collections.unmodifiableList(Collections.singletonList(arr[1]));
        arr[0] = PaperEjectionTray.Auto_Output;
        arr[1] = PaperEjectionTray.Tray1_Output;
        arr[2] = PaperEjectionTray.Mailbox1_Output;
        arr[3] = PaperEjectionTray.Mailbox2_Output;
        arr[4] = PaperEjectionTray.Mailbox3_Output;
        arr[5] = PaperEjectionTray.Mailbox4_Output;
        arr[6] = PaperEjectionTray.Mx_Stacker;
        arr[7] = PaperEjectionTray.Mx_Sorter;
        // The eight slots give allTrays the order Auto_Output, Tray1_Output, Mailbox1 to Mailbox4,
        // Mx_Stacker, Mx_Sorter. Every index 0 to 7 is assigned, so the list has no null entries.
        allTrays = Collections.unmodifiableList(Arrays.asList(arr));
    }

}
