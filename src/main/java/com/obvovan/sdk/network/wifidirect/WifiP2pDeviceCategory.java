package com.obvovan.sdk.network.wifidirect;

/**
 * Sub-categories of Wi-Fi Direct devices of the "printer, scanner, fax, copier" category, with
 * whether the device takes part in a group as a multi-function device.
 */
public enum WifiP2pDeviceCategory {
    Printer(1, false),
    Scanner(2, false),
    Fax(3, false),
    Copier(4, false),
    /**
     * Only AllInOne is multi-function, so it alone passes support(true).
     */
    AllInOne(5, true);

    private final int value;
    private final boolean multiFunction;

    WifiP2pDeviceCategory(int value, boolean multiFunction) {
        this.value = value;
        this.multiFunction = multiFunction;
    }

    /** The sub-category with the given number, or null. */
    public static WifiP2pDeviceCategory fromValue(int value) {
        for (WifiP2pDeviceCategory c : values()) {
            if (c.value == value) return c;
        }
        // Any number outside 1 to 5 gives null.
        return null;
    }

    /** Whether the category fits the search: any category does unless only groups are wanted. */
    public boolean support(boolean groupOnly) {
        // Printer.support(false) is true, Printer.support(true) is false.
        return !groupOnly || multiFunction;
    }
}
