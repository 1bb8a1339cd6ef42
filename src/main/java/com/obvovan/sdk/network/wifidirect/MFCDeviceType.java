package com.obvovan.sdk.network.wifidirect;

/**
 * Tells multi-function devices (which print and scan) from single-function ones by model name.
 */
public final class MFCDeviceType {

    private MFCDeviceType() {
    }

    public static boolean isKindsOfMFC(String modelName) {
        // The prefixes are case-sensitive; null and any other prefix give false.
        return modelName != null && (modelName.startsWith("MFC-") || modelName.startsWith("DCP-"));
    }
}
