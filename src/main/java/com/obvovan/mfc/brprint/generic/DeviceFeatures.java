package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the phone offers to the app's optional screens, read by init() (at start-up and on each
 * screen's resume): whether it has Wi-Fi, so that the network-switch entries are offered.
 * Account management and the tutorial hints need nothing of the phone.
 */
public final class DeviceFeatures {

    /**
     * False until init() has run, so the network-switch entries stay hidden before then.
     */
    private static volatile boolean wifi = false;

    private DeviceFeatures() {
    }

    /**
     * @param pm the package manager to ask, or null for the context's own
     */
    public static void init(Context context, PackageManager pm) {
        if (pm == null) {
            pm = context.getPackageManager();
        }
        // A null package manager counts as no Wi-Fi rather than failing.
        wifi = pm != null && pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * Always true, since these entries need nothing of the phone.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean hasNetworkSwitch() {
        return wifi;
    }

    public static boolean isTutorialEnabled() {
        return true;
    }
}
