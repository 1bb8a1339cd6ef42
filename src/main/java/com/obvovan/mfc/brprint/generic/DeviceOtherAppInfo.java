/*
 * Wraps an AppInfo as an OtherAppGenericInfo and keeps one wrapper per app name in a static map,
 * so repeat lookups through getOrCreate return the same object. Whether the app is excluded
 * depends only on the device manufacturer.
 */
package com.obvovan.mfc.brprint.generic;

import app.print.companion.AppInfo;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class DeviceOtherAppInfo extends OtherAppGenericInfo {
    private static Map<String, DeviceOtherAppInfo> instanceCache = new HashMap<>();
    @Getter
    private AppInfo appInfo;

    public DeviceOtherAppInfo(AppInfo source) {
        // The AppInfo app name becomes the package name and its title the display name. Regions
        // are uppercased so the substring test in isInRegion matches Locale's uppercase country
        // codes. The 0..0 month range keeps isInNoticePeriod always true, and the notice
        // preference file is chosen in the superclass from iconId 0, before appIconId is
        // overwritten below.
        super(source.getAppName(), source.getTitle(), 0, source.joinSupportRegions().toUpperCase(), new NoticeMonthRange(0, 0));
        this.appInfo = source;
        if (source.getIconRes() != 0) {
            this.appIconId = source.getIconRes();
        }
    }

    /**
     * The first AppInfo seen for a name wins. Later calls with the same name return the cached
     * wrapper even if their title or icon differ.
     */
    public static DeviceOtherAppInfo getOrCreate(AppInfo deviceInfo) {
        if (instanceCache.containsKey(deviceInfo.getAppName())) {
            return instanceCache.get(deviceInfo.getAppName());
        }
        DeviceOtherAppInfo deviceOtherAppInfo = new DeviceOtherAppInfo(deviceInfo);
        instanceCache.put(deviceOtherAppInfo.packageName, deviceOtherAppInfo);
        return deviceOtherAppInfo;
    }

    public boolean isAmazon() {
        return isManufacturer("Amazon");
    }

    public boolean isExcluded() {
        return isAmazon();
    }
}
