/*
 * Builds Android runtime-permission name lists that depend on the device API level and on the
 * permissionsEnabled switch, and checks or requests such lists. Callers pass a built array to
 * hasPermissions or checkAndRequestPermissions, together with the API level from which that set
 * applies. The API flags are fixed once when the class loads. An empty array, which most builders
 * return when permissionsEnabled is false, passes both checks.
 */
package com.obvovan.mfc.brprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    static {
        // Only API 33 itself sets isApi33, unlike the two "OrLater" flags. The fields are declared
        // below without initializers, so these values stand.
        isApi33 = (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU);
        isApi31OrLater = (Build.VERSION.SDK_INT >= 31);
        isApi34OrLater = (Build.VERSION.SDK_INT >= 34);
    }

    public static boolean permissionsEnabled = true;

    public static boolean isApi33;
    public static boolean isApi31OrLater;
    public static boolean isApi34OrLater;

    public static final String[] locationPermissionList = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Returns true without checking when apiVersion exceeds the running SDK, for example 33 on an
     * API 31 device. Otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions, int apiVersion) {
        boolean hasPermissions = true;
        if (apiVersion > Build.VERSION.SDK_INT) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }
        return hasPermissions;
    }

    /**
     * When any permission is missing, it requests the whole array, not only the missing ones, and
     * returns false. The user's answer arrives later in the activity's permission-result callback
     * for requestCode.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int apiVersion, int requestCode) {
        boolean hasPermissions = true;
        if (apiVersion > Build.VERSION.SDK_INT) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity.getBaseContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
                break;
            }
        }
        if (!hasPermissions) {
            requestPermissions(activity, permissions, requestCode);
        }
        return hasPermissions;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always true; no device or version test is made.
     */
    public static boolean isSupported() {
        return true;
    }

    public static String[] accountPermissions() {
        return permissionsEnabled ? new String[]{Manifest.permission.GET_ACCOUNTS} : new String[]{};
    }

    /**
     * Depends only on isApi31OrLater, not on permissionsEnabled, so API 31 and above always gets
     * both Bluetooth permissions.
     */
    public static String[] bluetoothPermissions() {
        return isApi31OrLater
                ? new String[]{
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
        }
                : new String[]{};
    }

    public static String[] contactPermissions() {
        return permissionsEnabled ? new String[]{Manifest.permission.READ_CONTACTS} : new String[]{};
    }

    /**
     * Above P (28), that is API 29 and above, the result is coarse and fine location; 28 and below
     * get coarse only.
     */
    public static String[] locationPermissions() {
        return permissionsEnabled ? (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}   // need FINE_LOCATION
                : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}) : new String[]{};
    }

    /**
     * API 33 and above adds NEARBY_WIFI_DEVICES to coarse and fine location; API 29 to 32 get both
     * location permissions; 28 and below get coarse only.
     */
    public static String[] nearbyAndLocationPermissions() {
        if (permissionsEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return new String[]{Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            } else {
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            }
        } else {
            return new String[]{};
        }
    }

    /**
     * Empty from API 33 on, and also when permissionsEnabled is false.
     */
    public static String[] storagePermissions() {
        return permissionsEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE} : new String[]{};
    }

    /**
     * On API 33 and above, NEARBY_WIFI_DEVICES replaces location entirely; below that, the result
     * matches locationPermissions.
     */
    public static String[] nearbyWifiOrLocationPermissions() {
        return permissionsEnabled ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.NEARBY_WIFI_DEVICES}
                : (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                        ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}   // need FINE_LOCATION
                        : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) : new String[]{};
    }
}
