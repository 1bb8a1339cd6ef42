/*
 * Refreshes the saved default device after the app's version name changes. updateDeviceIfVersionUp
 * compares the installed version name with the one stored in preferences and stores the new one.
 * On a change it re-registers a Wi-Fi default device. A delayed connector is replaced by a freshly
 * built one with preset capabilities. Any other connector first has its real address polled for,
 * then gets its tray and bin info refreshed, and is re-registered with its cached icon. The
 * CD-label entry point runs the same polling with no version check and refreshes CD-label info
 * instead. Every successful path ends in validateDevice, which sets the current device and saves
 * settings.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

public class VersionUpUtil {
    /**
     * Captured once, when the class loads, and shared by all static methods.
     */
    private static TheApp theApp = TheApp.getInstance();

    private static final String PACKAGE_VERSION_SAVE = "package.version";
    private static final String PACKAGE_VERSION = "package_version";

    /**
     * 20 rounds × 200 ms gives at most about 4 seconds of waiting for a real address.
     */
    private static final int UPDATE_WIFI_DEVICE_WAIT_TIMES = 20;
    private static final int UPDATE_WIFI_DEVICE_WAIT_MILLIS = 200;

    private static final String ICON128_NAME = "printer-icons-128.png";

    /**
     * The formatted URL is never fetched here; only its hashCode is used to name the icon cache
     * file.
     */
    private static final String ICON_URL_FORMAT = "http://%s/ipp/%s";

    public static void updateDeviceIfVersionUp() {
        // The version is stored even when the default device is not Wi-Fi, so a later call on the
        // same version does nothing.
        if(isVersionUpOrNewInstall()) {
            DeviceBase deviceData = (DeviceBase) theApp.getDeviceList().getDefault();
            if(deviceData instanceof WifiDevice) {
                if(deviceData.getConnector() instanceof NetworkDelayConnector) {
                    updateNfcDeviceInfo();
                } else {
                    updateWifiDeviceNewInfo((WifiDevice) deviceData);
                }
            }
        }
    }

    /**
     * Has no version gate, so it polls and re-registers on every call with a Wi-Fi default.
     */
    public static void updateDeviceIfVersionUpForCdLabel() {
        DeviceBase  deviceData = (DeviceBase)theApp.getDeviceList().getDefault();
        if(deviceData instanceof WifiDevice)
            updateWifiDeviceCdLabelInfo( (WifiDevice)deviceData );
    }

    /**
     * Returns true when the stored version name differs from the installed one. For example,
     * stored "1.0" and installed "1.1" writes "1.1" and returns true, and the next call returns
     * false. A first run stores the name because the stored default is "". If the package lookup
     * fails, the installed name is taken as "", so it only matches an empty stored value.
     */
    static private boolean isVersionUpOrNewInstall() {
        String deviceVersion = "";

        try {
            PackageInfo pi = theApp.getPackageManager().getPackageInfo(theApp.getPackageName(), 0);
            deviceVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            deviceVersion = "";
        }

        SharedPreferences shared = theApp.getSharedPreferences(PACKAGE_VERSION_SAVE, Context.MODE_PRIVATE);

        String lastVersion = shared.getString(PACKAGE_VERSION, "");
        // Despite its name, this is true when the two versions are equal.
        boolean isVersionUp = lastVersion.equals(deviceVersion);

        if( ! isVersionUp ) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putString(PACKAGE_VERSION, deviceVersion);
            // commit writes synchronously, so the new version is on disk before the device update
            // starts.
            editor.commit();
        }

        return ! isVersionUp;
    }

    static private void updateWifiDeviceNewInfo(WifiDevice wifiDeviceData) {
        int          waitTimes = UPDATE_WIFI_DEVICE_WAIT_TIMES;
        InetAddress  inetAddress;
        String       ipAddress;

        ipAddress = TheApp.createNullInet().getHostAddress();
        // Each round re-reads the device's address and stops as soon as it differs from the app's
        // null address.
        while(0 < waitTimes) {
            inetAddress = wifiDeviceData.getInetAddress();
            ipAddress = inetAddress.getHostAddress();
            if(ipAddress.equals(TheApp.createNullInet().getHostAddress())) {
                // The timed wait serves as a pause of up to 200 ms. An interrupt is swallowed and
                // the loop simply goes on counting down.
                synchronized(ipAddress) {
                    try {
                        ipAddress.wait(UPDATE_WIFI_DEVICE_WAIT_MILLIS);
                    } catch(InterruptedException e) {
                    }
                }
            } else {
                break;
            }
            --waitTimes;
        }

        // waitTimes stays positive only when the loop broke out. A hit on the twentieth round
        // breaks before the decrement, with waitTimes at 1. Twenty misses leave it at 0, and then
        // nothing is refreshed or saved.
        if(0 < waitTimes) {
            BrotherMFCNetworkConnectorDescriptor descriptor = new BrotherMFCNetworkConnectorDescriptor(ipAddress, true);
            descriptor.refreshTrayBinInfo(wifiDeviceData.getConnector());
            validateDevice(wifiDeviceData.getConnector(), "WiFiDevice", getIconBitmap(ipAddress));
        }
    }

    static public void updateWifiDeviceCdLabelInfo(WifiDevice wifiDeviceData) {
        int          waitTimes = UPDATE_WIFI_DEVICE_WAIT_TIMES;
        InetAddress  inetAddress;
        String       ipAddress;

        ipAddress = TheApp.createNullInet().getHostAddress();
        while(0 < waitTimes) {
            inetAddress = wifiDeviceData.getInetAddress();
            ipAddress = inetAddress.getHostAddress();
            if(ipAddress.equals(TheApp.createNullInet().getHostAddress())) {
                synchronized(ipAddress) {
                    try {
                        ipAddress.wait(UPDATE_WIFI_DEVICE_WAIT_MILLIS);
                    } catch(InterruptedException e) {
                    }
                }
            } else {
                break;
            }
            --waitTimes;
        }

        // As in updateWifiDeviceNewInfo, this is reached only if a real address turned up within
        // the 20 rounds.
        if(0 < waitTimes) {
            BrotherMFCNetworkConnectorDescriptor descriptor = new BrotherMFCNetworkConnectorDescriptor(ipAddress, true);
            descriptor.refreshCdLabelInfo(wifiDeviceData.getConnector());
            validateDevice(wifiDeviceData.getConnector(), "WiFiDevice", getIconBitmap(ipAddress));
        }
    }

    /**
     * The replacement connector carries no address, so no cached icon is looked up and null is
     * passed.
     */
    static private void updateNfcDeviceInfo() {
        NetworkDelayConnector connector = newNfcDeviceInfo();
        validateDevice(connector, "NFCDevice", null);
    }

    static private Bitmap getIconBitmap(String ipAddress) {
        // The file name is the decimal hashCode of the icon URL built for this address, so it
        // finds only files cached under that same URL.
        String fileName = TheDir.IconCache.getDir().getAbsolutePath() + File.separator + String.valueOf(String.format(ICON_URL_FORMAT, ipAddress, ICON128_NAME).hashCode());

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile yields null when the file is missing or undecodable, and the device is then
        // registered with a null icon.
        bitmap = BitmapFactory.decodeFile(fileName, options);

        return bitmap;
    }

    /**
     * Exceptions are printed and swallowed, so callers cannot tell whether registration failed. If
     * setCurrentDevice throws, saveSettings is skipped.
     */
    static private void validateDevice(IConnector connector, String deviceType, Bitmap defaultIcon) {
        try {
            theApp.setCurrentDevice(connector, deviceType, defaultIcon);
            theApp.saveSettings();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    static private NetworkDelayConnector newNfcDeviceInfo() {
        // The capabilities come entirely from fixed presets rather than from querying the device.
        Device device = new Device();
        Printer printer = new Printer();
        Scanner scanner = new Scanner();

        printer.capabilities.paperSizes = BrotherDevicePresets.PrintPaperSizes.ALL_MODELS;
        printer.capabilities.mediaTypes = BrotherDevicePresets.PrintMediaTypes.INK_MODELS;
        printer.capabilities.colorTypes = BrotherDevicePresets.ColorTypes.COLOR_MODELS;
        printer.capabilities.duplices = BrotherDevicePresets.Duplices.DUPLEX_MODELS;
        printer.capabilities.qualities = BrotherDevicePresets.PrintQualities.DEFAULT_MODELS;
        printer.capabilities.resolutions = BrotherDevicePresets.PrintResolutions.DEFAULT_MODELS;
        printer.capabilities.margins = BrotherDevicePresets.PrintMargins.INK_MODELS;
        printer.capabilities.colorMatchings = BrotherDevicePresets.PrintColorMatchings.DEFAULT_MODELS;
        printer.capabilities.orientations = BrotherDevicePresets.PrintOrientations.DEFAULT_MODELS;
        printer.capabilities.scales = BrotherDevicePresets.PrintScales.DEFAULT_MODELS;
        printer.capabilities.printableContents = BrotherDevicePresets.PrintContents.DEFAULT_MODELS;
        printer.capabilities.maxCopyCount = 100;
        printer.capabilities.paperFeedingTrays = BrotherDevicePresets.PaperFeedingTrays.ALL_SELECT_MODELS;
        printer.capabilities.paperEjectionTray = BrotherDevicePresets.PaperEjectionTrays.ALL_SELECT_MODELS;

        scanner.capabilities.colorTypes = BrotherDevicePresets.ColorTypes.COLOR_MODELS;
        scanner.capabilities.duplices = BrotherDevicePresets.Duplices.DUPLEX_MODELS;
        scanner.capabilities.resolutions = BrotherDevicePresets.ScanResolutions.DEFAULT_MODELS;
        scanner.capabilities.paperSources = BrotherDevicePresets.ScanPaperSources.DEFAULT_MODELS;
        scanner.capabilities.specialScanModes = BrotherDevicePresets.ScanSpecialModes.DEFAULT_MODELS;
        scanner.autoDocumentSizeScanSupport = true;

        device.printer = printer;
        device.scanner = scanner;

        // The country spec comes from the current locale's two-letter country code.
        return new NetworkDelayConnector(device, CountrySpec.fromISO_3166_1_Alpha2(theApp.getResources().getConfiguration().locale.getCountry()));
    }
}
