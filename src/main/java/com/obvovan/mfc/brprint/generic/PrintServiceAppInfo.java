/*
 * Provides a single shared descriptor for the print service plugin app. Its display name is
 * re-read from string resources on every getInstance call, and it is accepted in every region.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;

import com.obvovan.mfc.brprint.R;

public class PrintServiceAppInfo extends OtherAppGenericInfo {
    private static PrintServiceAppInfo instance;

    /**
     * The instance is rebuilt when missing or when its name is empty. The name is then refreshed
     * from resources every time, so a changed app language shows up on the next call. The
     * ico_plugin icon selects the plugin notice preferences file.
     */
    public static PrintServiceAppInfo getInstance(Context context) {
        if (instance == null || "".equals(instance.appName)) {
            instance = new PrintServiceAppInfo("com.obvovan.printservice", context.getResources().getString(R.string.service_title), R.drawable.ico_plugin, "", new NoticeMonthRange(0, 0));
        }
        instance.appName = context.getResources().getString(R.string.service_title);
        return instance;
    }

    public PrintServiceAppInfo(String packageName, String appName, int iconId, String region, NoticeMonthRange noticeMonthRange) {
        super(packageName, appName, iconId, region, noticeMonthRange);
    }

    @Override
    public boolean isInRegion() {
        // The superclass result is discarded; this app is offered regardless of the device
        // country.
        super.isInRegion();
        return true;
    }

    public boolean isAmazon() {
        return isManufacturer("Amazon");
    }
}
