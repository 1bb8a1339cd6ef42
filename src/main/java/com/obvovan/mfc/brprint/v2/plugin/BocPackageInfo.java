/*
 * Describes a plugin entry that opens through its own fixed URI scheme instead of the numbered
 * scheme the parent class builds from the id. getScheme returns that constant, and isExists and
 * openApp both build a bare view intent from it, with no open path and no device query appended.
 * Instances are assembled by the nested Builder, which fills a single instance and hands that same
 * object out from build.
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

public class BocPackageInfo extends PluginPackageInfo {
    private static final String TAG = "BocPackageInfo";
    public static final int PLUGIN_ID_BOC_APP = 2;
    public static final String PACKAGE_NAME_BOC_APP = "com.obvovan.printerproplus";
    public static final String SCHEME_OPEN_BOC_APP = "printerproplus://";

    public static final String TITLE_BOC_APP = "PrinterProPlus";
    public static final String SHORT_TITLE_BOC_APP = "Auto Fulfillment";

    /**
     * Asks the package manager which activities would handle a view intent for the bare scheme; a
     * non-empty list counts as installed, and the stored package name plays no part in the check.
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
        // The existence check runs first, so startActivity is only tried when a handler was found;
        // a handler that disappears in between surfaces as ActivityNotFoundException.
        if (this.getScheme() != null && this.isExists(c)) {
            Uri uri = Uri.parse(this.getScheme());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the launch work from a context that is not an Activity, and SINGLE_TOP
            // reuses the target activity if it is already on top.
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

    /**
     * PluginInfo.getPluginIdByScheme compares against this value, so the fixed constant is what
     * maps back to this entry's id.
     */
    @Override
    public String getScheme() {
        return SCHEME_OPEN_BOC_APP;
    }


    /**
     * Each setter changes the one instance created with the builder, so calling build twice
     * returns the same object and later setter calls still alter it.
     */
    public static class Builder {
        private BocPackageInfo data = new BocPackageInfo();

        public BocPackageInfo build() {
            return data;
        }

        public BocPackageInfo.Builder setLocal(boolean isLocal) {
            data.setLocal(isLocal);
            return this;
        }

        public BocPackageInfo.Builder setPackageName(String packageName) {
            data.setPackageName(packageName);
            return this;
        }

        public BocPackageInfo.Builder setPluginId(int id) {
            data.setId(id);
            return this;
        }

        public BocPackageInfo.Builder setIconDrawable(int iconDrawable) {
            data.setIconDrawable(iconDrawable);
            return this;
        }

        public BocPackageInfo.Builder setLaunchIconDrawable(int launchIconDrawable) {
            data.setLaunchIconDrawable(launchIconDrawable);
            return this;
        }

        /**
         * Arrays.asList yields a fixed-size list, so the stored regions cannot later be extended
         * with add.
         */
        public BocPackageInfo.Builder setSupportRegions(String... regions) {
            data.setSupportRegions(Arrays.asList(regions));
            return this;
        }

        public BocPackageInfo.Builder addTitle(String countryCode, String title) {
            data.titles.put(countryCode, title);
            return this;
        }
        public BocPackageInfo.Builder addShortTitle(String countryCode, String shortTitle) {
            data.shortTitles.put(countryCode, shortTitle);
            return this;
        }

    }
}
