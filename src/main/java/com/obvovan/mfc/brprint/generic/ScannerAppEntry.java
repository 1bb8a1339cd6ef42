/*
 * Keeps one shared entry for the scanning app: the entry is built on the first request and the
 * same object is returned on every later call. The constructor only hands its values to
 * OtherAppGenericInfo.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;

import com.obvovan.mfc.brprint.R;

/**
 * The maker's scanning app, offered among the other apps in every region.
 */
public class ScannerAppEntry extends OtherAppGenericInfo {
    private static ScannerAppEntry instance;

    public static ScannerAppEntry getInstance(Context context) {
        // The first call creates the entry and stores it in the static field, so later calls
        // return that same object; the Context argument is not read here.
        if (instance == null) {
            instance = new ScannerAppEntry("com.obvovan.scanner", "Scanner", R.drawable.ico_plugin, "",
                    new NoticeMonthRange(0, 0));
        }
        return instance;
    }

    public ScannerAppEntry(String packageName, String appName, int iconId, String region, NoticeMonthRange noticeMonthRange) {
        super(packageName, appName, iconId, region, noticeMonthRange);
    }

    public boolean isAmazon() {
        // Delegates to the inherited isManufacturer with a fixed manufacturer name.
        return isManufacturer("Amazon");
    }
}
