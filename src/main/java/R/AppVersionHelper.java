package R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;

/**
 * The app's version name, and the dialog that tells why a refused permission is needed.
 */
public final class AppVersionHelper {

    /**
     * The tag lets the fragment manager find this dialog again; each call still adds a new one.
     */
    private static final String PERMISSION_RATIONALE_TAG = "permission_rationale";

    private AppVersionHelper() {
    }

    /** "" when the package manager does not know the app. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for no extra package data; only the version name is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showPermissionRationale(FragmentActivity activity) {
        DialogFactory.createPermissionAlert(activity).show(activity.getSupportFragmentManager(), PERMISSION_RATIONALE_TAG);
    }
}
