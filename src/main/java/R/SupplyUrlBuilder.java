/*
 * Builds a device redirect URL from the default locale's country, a language code, the device name
 * and a numeric status.
 */
package R;

import java.util.Locale;

public class SupplyUrlBuilder {

  public static String buildUpdateUrl(String device, int status) {
    Object[] args = new Object[4];
    args[0] = Locale.getDefault().getCountry().toLowerCase();
    args[1] = LocaleUtil.getLanguageCode(null);
    // Only spaces are percent-encoded: "MFC-J4440DW series" becomes "MFC-J4440DW%20series", and
    // other characters pass through unchanged.
    args[2] = device.replace(" ", "%20");
    args[3] = Integer.valueOf(status);
    return String.format("http://update.vendor.example/device/redirect.aspx?redirecttype=4&country=%s&lang=%s&device=%s&status=%s", args);
  }

}
