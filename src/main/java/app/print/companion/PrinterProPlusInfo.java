/*
 * An AppInfo subclass whose scheme is a fixed string rather than one built from the product id.
 * Installation is checked and the launch intent is built from that bare URL. No device description
 * is attached, so the default device plays no part. The nested Builder sets the same fields as
 * AppInfo.Builder but creates this subclass, which AppInfo.Builder cannot.
 */
package app.print.companion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheApp;

import java.util.Arrays;

public class PrinterProPlusInfo extends AppInfo {

    @Override
    public String getScheme() {
        // Already includes ://; isInstalled and launch parse it unchanged, with no path or query.
        return "printerproplus://";
    }

    @Override
    public boolean isInstalled(Context context) {
        // Counts as installed when at least one activity resolves a VIEW intent for the bare
        // scheme URL.
        Uri uri = Uri.parse(getScheme());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0).size() > 0;
    }

    @Override
    public void launch(Context context) {
        // Does nothing when no handler resolves; launch reports no result either way.
        if (getScheme() == null || !isInstalled(context)) {
            return;
        }

        Uri uri = Uri.parse(getScheme());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK permits starting from a non-Activity context, and SINGLE_TOP avoids stacking a
        // second copy already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            error.printStackTrace();
        } catch (Throwable error) {
            TheApp.logThrowable("BocPackageInfo", error);
        }
    }


    // ~ Inner Class(Builder)
    // ====================================================================================

    public static class Builder {
        /**
         * build returns this same object, so Builder calls after build still modify it.
         */
        private PrinterProPlusInfo app;

        public Builder() {
            app = new PrinterProPlusInfo();
        }

        public Builder addDescription(String country, String text) {
            app.getDescriptions().put(country, text);
            return this;
        }

        public Builder addTitle(String country, String text) {
            app.getTitles().put(country, text);
            return this;
        }

        public PrinterProPlusInfo build() {
            return app;
        }

        public Builder iconRes(int resId) {
            app.setIconRes(resId);
            return this;
        }

        public Builder maxVersion(int version) {
            app.setMaxVersion(version);
            return this;
        }

        public Builder enabled(boolean enabled) {
            app.setEnabled(enabled);
            return this;
        }

        public Builder appName(String appName) {
            app.setAppName(appName);
            return this;
        }

        public Builder productId(int productId) {
            app.setProductId(productId);
            return this;
        }

        public Builder supportRegions(String... regions) {
            app.setSupportRegions(Arrays.asList(regions));
            return this;
        }

    }
}
