/*
 * Checks whether another app package is installed and opens it, either through its launcher intent
 * or by viewing a URL. Each method returns false or does nothing when the context is null or the
 * string is empty. The two launch methods ignore ActivityNotFoundException and pass any other
 * failure to TheApp.failThrowable under TAG.
 */
package com.obvovan.mfc.brprint.v2.ui.generic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;

public class BrAppUtil {
    private static final String TAG = "BrAppUtil";

    public static boolean isBrAppInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // That exception is caught here, so the method falls through and returns false.
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }

    public static void startBrAppByPackageName(Context context, String packageName) {
        try {
            if (context != null && !TextUtils.isEmpty(packageName)) {
                // getLaunchIntentForPackage returns null when the package is absent or has no
                // launcher activity, and in that case nothing is started.
                Intent app = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (app == null) {
                    return;
                }
                context.startActivity(app);
            }
        } catch (ActivityNotFoundException e) {
        } catch (Throwable e) {
            TheApp.failThrowable(TAG, e);
        }
    }

    public static void startBrAppByUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system pick any app that handles this URI. If no app does, the
            // stack trace is printed and the call returns normally.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                TheApp.failThrowable(TAG, e);
            }
        }
    }
}
