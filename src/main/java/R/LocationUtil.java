/*
 * Keeps "shown" and "don't ask again" flags for the location-permission and location-service
 * prompts in one private preference file, checks whether location is on, and opens the system
 * location settings. Each flag has a getter and a setter on the same key, and unset flags read as
 * false. The permission accessors return false or do nothing for a null context; the service
 * accessors have no such check.
 */
package R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

public class LocationUtil {
  private static final String PREF_IS_LOCATION_ALLOWED = "shared_pref_key_ask_location_premission_shown";
  private static final String PREF_IS_LOCATION_ALLOWED_Q = "shared_pref_key_os_location_premission_shown_q";
  private static final String PREF_IS_LOCATION_PERMISSION_DO_NOT_SHOW_AGAIN = "shared_pref_key_dont_ask_location_premission_again";
  private static final String PREF_IS_LOCATION_PERMISSION_DO_NOT_SHOW_AGAIN_Q = "shared_pref_key_os_location_premission_shown";
  private static final String PREF_IS_LOCATION_SERVICE_ALLOWED = "shared_pref_key_ask_location_service_shown";
  private static final String PREF_IS_LOCATION_SERVICE_DO_NOT_SHOW_AGAIN = "shared_pref_key_dont_ask_location_service_again";
  private static final String SHARED_PREF_NAME = "shared_pref_name_location_util";

  private static boolean getBooleanPref(Context context, String key) {
    return context.getSharedPreferences(SHARED_PREF_NAME, 0).getBoolean(key, false);
  }

  private static String getLocationPermissionKey() {
    // SDK levels above 28 (Android 10 and later) use the _Q key, and older levels use the other
    // key.
    return Build.VERSION.SDK_INT > 28 ? PREF_IS_LOCATION_ALLOWED_Q : PREF_IS_LOCATION_PERMISSION_DO_NOT_SHOW_AGAIN_Q;
  }

  public static boolean isLocationPermissionShown(Context context) {
    if (context == null) {
      return false;
    }
    return getBooleanPref(context, PREF_IS_LOCATION_ALLOWED);
  }

  public static boolean isLocationServiceShown(Context context) {
    return getBooleanPref(context, PREF_IS_LOCATION_SERVICE_ALLOWED);
  }

  public static boolean isLocationPermissionDontAskAgain(Context context) {
    if (context == null) {
      return false;
    }
    return getBooleanPref(context, PREF_IS_LOCATION_PERMISSION_DO_NOT_SHOW_AGAIN);
  }

  public static boolean isLocationServiceDontAskAgain(Context context) {
    return getBooleanPref(context, PREF_IS_LOCATION_SERVICE_DO_NOT_SHOW_AGAIN);
  }

  public static boolean isLocationEnabled(Context context) {
    // A null context is treated as location enabled.
    if (context == null) {
      return true;
    }
    int sdkInt = Build.VERSION.SDK_INT;
    boolean enabled = false;
    // API 28 and later ask LocationManager directly. Older levels read the location_mode setting,
    // where 0 means off, and a missing setting counts as off.
    if (sdkInt >= 28) {
      return ((LocationManager) context.getSystemService("location")).isLocationEnabled();
    }
    try {
      if (Settings.Secure.getInt(context.getContentResolver(), "location_mode") != 0) {
        enabled = true;
      }
      return enabled;
    } catch (Settings.SettingNotFoundException e) {
      return false;
    }
  }

  public static void setLocationPermissionShown(Context context, boolean value) {
    if (context == null) {
      return;
    }
    putBooleanPref(context, PREF_IS_LOCATION_ALLOWED, value);
  }

  public static void setLocationServiceShown(Context context, boolean value) {
    putBooleanPref(context, PREF_IS_LOCATION_SERVICE_ALLOWED, value);
  }

  private static void putBooleanPref(Context context, String key, boolean value) {
    // apply() saves in the background, and reads in the same process see the change immediately.
    SharedPreferences.Editor edit = context.getSharedPreferences(SHARED_PREF_NAME, 0).edit();
    edit.putBoolean(key, value);
    edit.apply();
  }

  public static void setLocationPermissionDontAskAgain(Context context, boolean value) {
    if (context == null) {
      return;
    }
    putBooleanPref(context, PREF_IS_LOCATION_PERMISSION_DO_NOT_SHOW_AGAIN, value);
  }

  public static void setLocationServiceDontAskAgain(Context context, boolean value) {
    putBooleanPref(context, PREF_IS_LOCATION_SERVICE_DO_NOT_SHOW_AGAIN, value);
  }

  public static void setLocationPermissionShownForOs(Context context, boolean value) {
    if (context == null) {
      return;
    }
    putBooleanPref(context, getLocationPermissionKey(), value);
  }

  /**
   * If no activity handles the location settings action, the exception is swallowed and nothing
   * opens.
   */
  public static void openLocationSettings(Activity activity) {
    try {
      activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    } catch (ActivityNotFoundException e) {
    }
  }

}
