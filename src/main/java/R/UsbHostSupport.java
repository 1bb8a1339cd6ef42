/*
 * Asks PackageManager whether the device declares the USB host system feature.
 */
package R;

import android.content.Context;
import android.content.pm.PackageManager;

public class UsbHostSupport {
    public static boolean hasUsbHost(final Context c) {
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

}
