/*
 * Describes another app that can be offered to the user: its package, name, icon, allowed regions
 * and a yearly month window. It decides whether that app's notice should show by combining
 * isInRegion, isInNoticePeriod and a per-notice dismissed flag. The dismissed flags live in a
 * SharedPreferences file chosen by the icon resource in the constructor. Subclasses reuse
 * isManufacturer for device-specific rules.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obvovan.mfc.brprint.R;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import lombok.ToString;

@ToString
public class OtherAppGenericInfo {
    private int mNoticeStartMonth = 0;
    private int mNoticeEndMonth = 0;

    public String packageName = "";
    public String appName = "";
    public int appIconId = 0;

    @SuppressFBWarnings(value = {"UWF_NULL_FIELD"}, justification = "ignore")
    public File appIconFile = null;

    private String mRegion = "";
    private String mNoticeSharedPref = "";

    public OtherAppGenericInfo() {
    }

    /**
     * Null strings are turned into empty ones. noticeMonthRange is dereferenced, so it must not be
     * null. The preferences file is picked from four icon ids, so every app built with the same
     * icon shares one file; for example, all ico_plugin apps write to plugin_notice_shared_pref.
     */
    public OtherAppGenericInfo(String packageName, String appName, int iconId, String region, NoticeMonthRange noticeMonthRange) {
        if (packageName == null) {
            packageName = "";
        }
        this.packageName = packageName;
        if (appName == null) {
            appName = "";
        }
        this.appName = appName;
        appIconId = iconId;
        if (region == null) {
            region = "";
        }
        mRegion = region;
        mNoticeStartMonth = noticeMonthRange.getStartMonth();
        mNoticeEndMonth = noticeMonthRange.getEndMonth();

        if (iconId == R.drawable.ico_map) {
            mNoticeSharedPref = "map_notice_shared_pref";
        } else if (iconId == R.drawable.ico_nenga_maker) {
            mNoticeSharedPref = "nenga_notice_shared_pref";
        } else if (iconId == R.drawable.ico_plugin) {
            mNoticeSharedPref = "plugin_notice_shared_pref";
        } else if (iconId == R.drawable.ico_supportcenter) {
            mNoticeSharedPref = "supportcenter_notice_shared_pref";
        }
    }

    /**
     * The key is the package name followed by the number. For example, package "a.b" with oneLiner
     * 3 reads key "a.b3", so different notices of one app are tracked apart. A null context
     * reports "not dismissed", while a null preferences object reports "dismissed".
     */
    public boolean isNoticeDismissed(Context context, int oneLiner) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(mNoticeSharedPref, 0);
        if (pref != null) {
            return pref.getBoolean(packageName + oneLiner, false);
        }
        return true;
    }

    /**
     * commit writes synchronously, so a following isNoticeDismissed call on this thread sees the
     * new value.
     */
    public void setNoticeDismissed(boolean value, Context context, int oneLiner) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(mNoticeSharedPref, 0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(packageName + oneLiner, value);
            editor.commit();
        }
    }

    /**
     * Clears the whole shared file, not just this package's keys. That wipes the flags of every
     * app that maps to the same icon-derived file.
     */
    public void clearNoticePrefs(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(mNoticeSharedPref, 0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Any PackageInfo returned means installed; a NameNotFoundException or an empty package name
     * means not installed.
     */
    public boolean isInstalled(PackageManager pm) {
        if (pm == null || "".equals(packageName)) {
            return false;
        }
        try {
            PackageInfo pi = pm.getPackageInfo(this.packageName, 0);
            if (pi != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    protected boolean isManufacturer(String manufacturer) {
        return Build.MANUFACTURER.equals(manufacturer);
    }


    /**
     * Months are 1 to 12. A zero at either end means no restriction, and both ends above 12 means
     * never. If start is greater than end, the window wraps the year end: with start 11 and end 2,
     * month 12 is inside and month 5 is outside. Otherwise the window is inclusive, so with 3..5,
     * month 6 is outside.
     */
    public boolean isInNoticePeriod() {
        if (mNoticeStartMonth == 0 || mNoticeEndMonth == 0) {
            return true;
        }
        if (mNoticeStartMonth > 12 && mNoticeEndMonth > 12) {
            return false;
        }

        Calendar c = Calendar.getInstance();
        // Field 2 is Calendar.MONTH, which counts from 0, so one is added to compare with 1-based
        // bounds.
        int curMonth = c.get(2) + 1;
        if (mNoticeStartMonth > mNoticeEndMonth) {
            if (curMonth > mNoticeEndMonth && curMonth < mNoticeStartMonth) {
                return false;
            }
            return true;
        } else if (curMonth < mNoticeStartMonth || curMonth > mNoticeEndMonth) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The region string is matched by substring against the default locale's country code. For
     * example, "JP,US" accepts a device in "US". An empty region accepts every device.
     */
    public boolean isInRegion() {
        String deviceRegion = Locale.getDefault().getCountry();
        if ("".equals(mRegion)) {
            return true;
        }
        if (mRegion.contains(deviceRegion)) {
            return true;
        }
        return false;
    }


    /**
     * Holds the 1-based start and end months that isInNoticePeriod compares against; 0 in either
     * slot disables the window.
     */
    public static class NoticeMonthRange {
        private int mStartMonth;
        private int mEndMonth;

        public NoticeMonthRange(int startMonth, int endMonth) {
            mStartMonth = startMonth;
            mEndMonth = endMonth;
        }

        public int getEndMonth() {
            return mEndMonth;
        }

        public int getStartMonth() {
            return mStartMonth;
        }
    }
}
