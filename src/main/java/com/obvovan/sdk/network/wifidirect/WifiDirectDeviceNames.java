package com.obvovan.sdk.network.wifidirect;

/**
 * Reads the model name out of the name a printer announces over Wi-Fi Direct: the vendor name
 * followed by the model, possibly after a "DIRECT-xx-" prefix.
 */
public final class WifiDirectDeviceNames {

    private static final String VENDOR = "Brother ";

    private WifiDirectDeviceNames() {
    }

    /** The model name, or null when the name is not one of the vendor's devices. */
    public static String findModelName(String deviceName, String deviceAddress) {
        if (deviceName == null) {
            return null;
        }
        int i = deviceName.indexOf(VENDOR);
        if (i < 0) {
            return null;
        }
        // Everything after the vendor name is the model, so a prefix is skipped:
        // "DIRECT-ab-Brother XY-100 " gives "XY-100".
        String model = deviceName.substring(i + VENDOR.length()).trim();
        // A name without a hyphen after the vendor, such as "Laser", gives null.
        if (model.isEmpty() || model.indexOf('-') < 0) {
            return null;
        }
        return model;
    }
}
