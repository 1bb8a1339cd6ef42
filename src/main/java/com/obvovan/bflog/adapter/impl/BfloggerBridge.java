/*
 * Keeps process-wide device facts for the logging adapter in static fields, read lazily through
 * the Application handed to setApplication. The context, window manager and connectivity manager
 * are cached and rebuilt from that application whenever one of them is missing. The MAC address
 * and display size are also persisted in a private shared-preferences file, and a stored value
 * takes precedence over a freshly read one. Those lookups and the preference helpers need
 * applicationContext, so setApplication must first receive a non-null application. CPU and memory
 * details are read as text from the proc files.
 */
package com.obvovan.bflog.adapter.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Used only through static members; the private constructor means the class is never instantiated
 * by other code.
 */
public class BfloggerBridge extends Activity {
    private static Application application;
    private static Context applicationContext;
    private static String macAddress;
    private static String clientIdFilePath;
    private static String cpuInfo;
    private static Integer displayWidth;
    private static Integer displayHeight;
    private static ConnectivityManager connectivityManager;
    private static WindowManager windowManager;
    private static Boolean hasNfcDevice;

    /**
     * Name of the private preferences file, followed by the keys stored in it.
     */
    private static final String PREFERENCE_NAME = "bflogInfo";
    private static final String MAC_ADDRESS = "macAddress";
    private static final String DISPLAY_WIDTH = "displayWidth";
    private static final String DISPLAY_HEIGHT = "displayHeight";

    private BfloggerBridge() {
    }

    /**
     * Refills all three cached handles from the stored application and returns false, leaving them
     * untouched, when no application has been set.
     */
    private static boolean setManagers() {
        if (application != null) {
            applicationContext = application.getApplicationContext();
            windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return true;
        } else {
            return false;
        }
    }

    private static boolean refreshManagers() {
        // Because && binds tighter than ||, setManagers runs only when at least one cached handle
        // is null; the result is true when the handles were already present or could be rebuilt.
        return (null != connectivityManager) && (null != windowManager) && (null != applicationContext) || setManagers();
    }

    private static void savePreference(String key, String value) {
        // commit writes synchronously before returning, so the value is on disk once this method
        // ends.
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String getPreference(String key, String defaultValue) {
        SharedPreferences preference = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns defaultValue when the key has never been stored.
        return preference.getString(key, defaultValue);
    }

    private static void savePreference(String key, int value) {
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static int getPreference(String key, int defaultValue) {
        SharedPreferences preference = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preference.getInt(key, defaultValue);
    }

    public static void setApplication(Application application) {
        BfloggerBridge.application = application;
        // Fetches the managers immediately so later calls find them already cached.
        setManagers();
    }

    public static AssetManager getAssetManager() {
        // Needs setApplication to have run with a non-null application first.
        return application.getAssets();
    }

    static boolean isNetworkAvailable() {
        // False when no application is available to obtain a connectivity manager from.
        if (!refreshManagers()) return false;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one reported as unavailable, both give false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static void setClientIdFile(String path) {
        // Stored as given with no check; callers read it back through getClientIdFilePath.
        clientIdFilePath = path;
    }

    static String getClientIdFilePath() {
        return clientIdFilePath;
    }

    /**
     * Each byte becomes two lowercase hex digits with no separator, so the bytes 0x0A and 0xFF
     * give "0aff"; a six-byte address gives twelve characters.
     */
    private static String getHexString(byte[] macBuffer) {
        StringBuilder builder = new StringBuilder();
        for (byte b : macBuffer) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    static String getMacAddress() {
        if (macAddress == null || macAddress == "") {
            // The network interfaces are scanned on every call through here, even when a stored
            // value exists and wins; the result is then written back so the next process start
            // finds it.
            macAddress = getPreference(MAC_ADDRESS, getMacAddressFromNIF());
            savePreference(MAC_ADDRESS, macAddress);
        }
        return macAddress;
    }

    private static String getMacAddressFromNIF() {
        try {
            // Takes the first interface, in enumeration order, that has both a name and a hardware
            // address.
            for (Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                NetworkInterface nif = (NetworkInterface) networkInterfaces.nextElement();
                if (nif.getName() != null && nif.getHardwareAddress() != null) {
                    byte[] macBuffer = nif.getHardwareAddress();
                    return getHexString(macBuffer);
                }
            }
        } catch (Throwable ignore) {
        }
        // Empty string when no interface qualifies or any error occurs during the scan.
        return "";
    }

    static String getCpuInfo() {
        // Cached after the first successful read; after an IOException the field stays null, so
        // the next call tries again and this one returns null.
        if (cpuInfo != null) return cpuInfo;
        try {
            final String filePath = "/proc/cpuinfo";
            final List<String> lines = FileUtils.readLines(new File(filePath));
            // Lines are joined with ";" and no trailing separator, so "processor : 0" and
            // "BogoMIPS : 38.40" give "processor : 0;BogoMIPS : 38.40".
            cpuInfo = StringUtils.join(lines, ";");
        } catch (IOException ignore) {
        }
        return cpuInfo;
    }

    /**
     * Unlike the CPU text, this is read fresh on every call and is an empty string when the file
     * cannot be read.
     */
    static String getMemoryInfo() {
        String info = "";
        try {
            final String filePath = "/proc/meminfo";
            final List<String> lines = FileUtils.readLines(new File(filePath));
            final StringBuilder builder = new StringBuilder();
            for (String line : lines) {
                // All spaces are removed and every line, including the last, ends with ";", so
                // "MemTotal:   1024 kB" becomes "MemTotal:1024kB;".
                builder.append(line.replaceAll(" ", ""));
                builder.append(";");
            }
            info = builder.toString();
        } catch (IOException ignore) {
        }
        return info;
    }

    static int getDisplayWidth() {
        // Zero counts as unset, so the lookup runs again on the next call.
        if ((displayWidth == null) || (displayWidth == 0)) {
            displayWidth = getPreference(DISPLAY_WIDTH, getDisplayWidthFromManager());
            savePreference(DISPLAY_WIDTH, displayWidth);
        }
        return displayWidth;
    }

    private static int getDisplayWidthFromManager() {
        // 0 when the managers cannot be obtained.
        return refreshManagers() ? windowManager.getDefaultDisplay().getWidth() : 0;
    }

    static int getDisplayHeight() {
        if ((displayHeight == null) || (displayHeight == 0)) {
            displayHeight = getPreference(DISPLAY_HEIGHT, getDisplayHeightFromManager());
            savePreference(DISPLAY_HEIGHT, displayHeight);
        }

        return displayHeight;
    }

    private static int getDisplayHeightFromManager() {
        return refreshManagers() ? windowManager.getDefaultDisplay().getHeight() : 0;
    }

    static boolean hasNfc() {
        // The field is only ever assigned false in this class, so the result is false.
        if (hasNfcDevice == null) {
            hasNfcDevice = false;
        }
        return hasNfcDevice;
    }
}
