/*
 * Keeps one lazily built OtherAppGenericInfo entry for the support app, with a fixed package, name
 * and icon, an empty region and a NoticeMonthRange of 0 and 0.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;

import com.obvovan.mfc.brprint.R;

/**
 * The maker's support app, offered among the other apps in every region.
 */
public class BrotherAppEntry extends OtherAppGenericInfo {
    private static BrotherAppEntry instance;

    public static BrotherAppEntry getInstance(Context context) {
        // Built on the first call. Later calls return the same object, whatever context they pass.
        if (instance == null) {
            instance = new BrotherAppEntry("com.obvovan.supportcenter", "Support Center", R.drawable.ico_supportcenter, "",
                    new NoticeMonthRange(0, 0));
        }
        return instance;
    }

    public BrotherAppEntry(String packageName, String appName, int iconId, String region, NoticeMonthRange noticeMonthRange) {
        super(packageName, appName, iconId, region, noticeMonthRange);
    }

    public boolean isAmazon() {
        return isManufacturer("Amazon");
    }
}
