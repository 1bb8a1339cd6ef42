/*
 * Describes a second plugin entry that, like BocPackageInfo, launches through a fixed URI scheme
 * of its own rather than the id-based scheme of the parent class. isExists resolves a plain view
 * intent for that scheme, and openApp fires the same intent only when a handler exists, sending no
 * device details. Its id constant equals BocPackageInfo's, and since equality compares ids only,
 * instances of the two classes are equal. The nested Builder fills one shared instance and returns
 * it from build.
 */
package com.obvovan.mfc.brprint.v2.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheApp;

import java.util.Arrays;
import java.util.List;

public class EasyBuyBocPackageInfo extends PluginPackageInfo {
    private static final String TAG = "BocPackageInfo";
    public static final int PLUGIN_ID_BOC_APP = 2;
    public static final String PACKAGE_NAME_BOC_APP = "com.obvovan.mysupplies";
    public static final String SCHEME_OPEN_BOC_APP = "brothermysupplies://";

    public static final String TITLE_BOC_APP = "Hassle free ink & toner app";
    public static final String SHORT_TITLE_BOC_APP = "My Supplies";

    /**
     * Installed means at least one activity resolves the bare scheme; the package name set through
     * the builder is not consulted.
     */
    @Override
    public boolean isExists(Context c) {
        Uri uri = Uri.parse(this.getScheme());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = c.getPackageManager();
        List<ResolveInfo> apps = manager.queryIntentActivities(it, 0);
        return apps.size() > 0;
    }

    @Override
    public void openApp(Context c) {
        // Checking isExists before starting avoids an immediate ActivityNotFoundException in the
        // common case; a race is still caught below and only printed.
        if (this.getScheme() != null && this.isExists(c)) {
            Uri uri = Uri.parse(this.getScheme());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // The flags allow launching from an application or service context and avoid stacking
            // a duplicate when the target is already on top.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                c.startActivity(it);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                TheApp.failThrowable(TAG, e);
            }
        }
    }

    @Override
    public String getScheme() {
        return SCHEME_OPEN_BOC_APP;
    }


    /**
     * Setters write into the single instance created with the builder; build hands out that
     * instance, not a copy.
     */
    public static class Builder {
        private EasyBuyBocPackageInfo data = new EasyBuyBocPackageInfo();

        public EasyBuyBocPackageInfo build() {
            return data;
        }

        public EasyBuyBocPackageInfo.Builder setLocal(boolean isLocal) {
            data.setLocal(isLocal);
            return this;
        }

        public EasyBuyBocPackageInfo.Builder setPackageName(String packageName) {
            data.setPackageName(packageName);
            return this;
        }

        public EasyBuyBocPackageInfo.Builder setPluginId(int id) {
            data.setId(id);
            return this;
        }

        public EasyBuyBocPackageInfo.Builder setIconDrawable(int iconDrawable) {
            data.setIconDrawable(iconDrawable);
            return this;
        }

        public EasyBuyBocPackageInfo.Builder setLaunchIconDrawable(int launchIconDrawable) {
            data.setLaunchIconDrawable(launchIconDrawable);
            return this;
        }

        public EasyBuyBocPackageInfo.Builder setSupportRegions(String... regions) {
            data.setSupportRegions(Arrays.asList(regions));
            return this;
        }

        /**
         * Titles are keyed by country code, and a second call with the same code replaces the
         * earlier title.
         */
        public EasyBuyBocPackageInfo.Builder addTitle(String countryCode, String title) {
            data.titles.put(countryCode, title);
            return this;
        }
        public EasyBuyBocPackageInfo.Builder addShortTitle(String countryCode, String shortTitle) {
            data.shortTitles.put(countryCode, shortTitle);
            return this;
        }

    }
}
