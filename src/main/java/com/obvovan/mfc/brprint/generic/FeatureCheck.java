package com.obvovan.mfc.brprint.generic;

import android.content.Context;

/**
 * Whether the optional support entries are offered; see DeviceFeatures.
 */
public final class FeatureCheck {

    private FeatureCheck() {
    }

    public static boolean isEnabled(Context context) {
        // Each check also refreshes the Wi-Fi flag.
        DeviceFeatures.init(context, null);
        return DeviceFeatures.isSupported();
    }
}
