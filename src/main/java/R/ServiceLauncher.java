/*
 * Checks whether a package is installed, launches a package's entry activity, and opens a URI with
 * ACTION_VIEW. Each does nothing, or returns false, for a null context or an empty string.
 * Failures to find an activity are swallowed, and other throwables are logged.
 */
package R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;

public class ServiceLauncher {

  public static boolean isPackageInstalled(Context context, String packageName) {
    if (context == null || TextUtils.isEmpty(packageName)) {
      return false;
    }
    PackageManager packageManager = context.getPackageManager();
    if (packageManager == null) {
      return false;
    }
    try {
      // getPackageInfo throws NameNotFoundException for a package that is not installed, which is
      // reported as false.
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      if (packageInfo != null) {
        return true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return false;
  }

  public static void launchPackage(Context context, String packageName) {
    try {
      if (context == null || TextUtils.isEmpty(packageName)) {
        return;
      }
      PackageManager packageManager = context.getPackageManager();
      // Null when the package is missing or has no launcher entry, in which case nothing is
      // started.
      Intent launch = packageManager.getLaunchIntentForPackage(packageName);
      if (launch != null) {
        context.startActivity(launch);
      }
    } catch (ActivityNotFoundException e) {
    } catch (Throwable th) {
      TheApp.logThrowable("BrAppUtil", th);
    }
  }

  public static void openUri(Context context, String uri) {
    if (context == null || TextUtils.isEmpty(uri)) {
      return;
    }

    // The system picks the handler from the URI's scheme, for example http opens a browser.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    } catch (Throwable th) {
      TheApp.logThrowable("BrAppUtil", th);
    }
  }

}
