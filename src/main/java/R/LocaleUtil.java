package R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.firmwareupdate.FirmwareUpdateListener;
import app.firmwareupdate.FirmwareUpdateTask;

/**
 * Locale and Wi-Fi helpers of the screens: the language and country codes of the app's URLs, the
 * state of the phone's network, and the Wi-Fi network kept aside while the wireless setup joins
 * the device's own access point.
 */
public final class LocaleUtil {

    private static final String PREFS = "locale_util";
    private static final String KEY_LOCALE = "saved_locale";
    private static final String KEY_SSID = "saved_ssid";
    /** sysDescr: any SNMP agent answers it, so an answer means the device is on the network. */
    private static final String OID_SYS_DESCR = "1.3.6.1.2.1.1.1.0";

    private LocaleUtil() {
    }

    // ---- locale ----

    /** A null locale stands for the default one. */
    public static String getLanguageCode(Locale locale) {
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    public static String getLanguage(Context context) {
        return getLanguageCode(context.getResources().getConfiguration().locale);
    }

    public static String getCountry(Locale locale) {
        return (locale != null ? locale : Locale.getDefault()).getCountry();
    }

    public static String getCountryCode(Locale locale) {
        // Locale.US keeps the upper-casing free of the phone's own case rules, such as the Turkish
        // dotted i.
        return getCountry(locale).toUpperCase(Locale.US);
    }

    /**
     * The name of the phone's language when it is neither Japanese nor English (whose texts the
     * messages carry already), else "".
     */
    public static String getLocaleName(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = getLanguageCode(locale);
        // Comparing the language only, so ja_JP and en_GB count as Japanese and English too.
        if (language.equals(Locale.JAPANESE.getLanguage()) || language.equals(Locale.ENGLISH.getLanguage())) {
            return "";
        }
        // The name in that language itself, e.g. "Deutsch" for de_DE.
        return locale.getDisplayLanguage(locale);
    }

    /** The firmware server is looked up by country, so a locale without one is not served. */
    public static boolean isLocaleSupported(Context context) {
        return !TextUtils.isEmpty(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean canCheckServer(Context context) {
        return isLocaleSupported(context) && isOnline(context);
    }

    public static String getDownloadUrl(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Both codes upper case: en_GB gives c=GB and lang=EN.
        return String.format("https://support.vendor.example/g/s/sp/appinfo/redirect.html?c=%s&lang=%s",
                getCountryCode(locale), getLanguageCode(locale).toUpperCase(Locale.US));
    }

    /** Keeps the current locale so that restore can bring it back after the wireless setup. */
    public static void saveCurrent(Context context) {
        // Stored as a language tag such as "en-GB", which restore parses back with forLanguageTag.
        prefs(context).edit().putString(KEY_LOCALE, Locale.getDefault().toLanguageTag()).apply();
    }

    public static String getSaved(Context context) {
        // Null when saveCurrent has never run.
        return prefs(context).getString(KEY_LOCALE, null);
    }

    public static void restore(Context context, String languageTag) {
        // Changes only the JVM default locale. languageTag must not be null, and getSaved gives
        // null when nothing was saved.
        Locale.setDefault(Locale.forLanguageTag(languageTag));
    }

    public static boolean isEmpty(String name) {
        return TextUtils.isEmpty(name);
    }

    public static boolean isNameMissing(String name) {
        return TextUtils.isEmpty(name);
    }

    // ---- network state ----

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Null when there is no active network, for example in airplane mode.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    /** True while the phone is connected through Wi-Fi. */
    public static boolean isNetworkReady(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only Wi-Fi counts, so a phone connected by mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiAvailable(Context context) {
        return isNetworkReady(context);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = wifi(context);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wifi = wifi(context);
        if (wifi != null) {
            wifi.setWifiEnabled(enabled);
        }
    }

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /** The SSID without quotes, or "" when the phone is on no Wi-Fi network. */
    public static String getCurrentSsid(Context context) {
        WifiManager wifi = wifi(context);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        String ssid = info != null ? info.getSSID() : null;
        // Each of these is taken to mean that no network name is known.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("0x")) {
            return "";
        }
        // The length check keeps a lone quote from being cut into a negative range. "\"Home\""
        // becomes Home.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiName(Context context) {
        return getCurrentSsid(context);
    }

    public static String getNetworkName(Activity activity) {
        return getCurrentSsid(activity);
    }

    public static String getConnectedNetworkName(Context context) {
        return getCurrentSsid(context);
    }

    /** The phone's Wi-Fi address in dotted form, "0.0.0.0" when it has none. */
    public static String getIpAddress(Context context) {
        WifiManager wifi = wifi(context);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        int ip = info != null ? info.getIpAddress() : 0;
        // The int holds the lowest byte first: 0x0100A8C0 gives 192.168.0.1. Masking with 0xff
        // keeps sign extension out of each byte.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public static void startWifiScan(Context context) {
        WifiManager wifi = wifi(context);
        if (wifi != null) {
            // Only asks for a scan; getScanResults gives whatever the last finished scan found.
            wifi.startScan();
        }
    }

    public static List<ScanResult> getScanResults(Context context) {
        WifiManager wifi = wifi(context);
        List<ScanResult> results = wifi != null ? wifi.getScanResults() : null;
        // Never null; empty when the Wi-Fi service is missing.
        return results != null ? results : new ArrayList<ScanResult>();
    }

    // ---- the network kept aside during the wireless setup ----

    public static void saveCurrentSsid(Context context, String ssid) {
        // Stored as given; restoreWifi matches it with or without quotes.
        prefs(context).edit().putString(KEY_SSID, ssid).apply();
    }

    /** The network the phone was on before it joined the device's access point. */
    public static String getSoftApSsid(Context context) {
        // Null when saveCurrentSsid has never run.
        return prefs(context).getString(KEY_SSID, null);
    }

    /**
     * Connects to the configured network of that SSID; false when the phone knows none or the
     * switch is refused.
     */
    public static boolean restoreWifi(Context context, String ssid) {
        WifiManager wifi = wifi(context);
        List<WifiConfiguration> configs = wifi != null ? wifi.getConfiguredNetworks() : null;
        if (configs == null) {
            return false;
        }
        for (WifiConfiguration config : configs) {
            // ssid must not be null. Configured SSIDs are usually quoted, so both forms are tried,
            // and the first match wins.
            if (("\"" + ssid + "\"").equals(config.SSID) || ssid.equals(config.SSID)) {
                // True disables the other networks, so the phone stops joining them; the result
                // tells only whether the request was taken.
                return wifi.enableNetwork(config.networkId, true);
            }
        }
        return false;
    }

    /**
     * Asks the device at ipAddress over SNMP until it answers, up to retries times, each waiting
     * intervalMs; the listener hears the outcome on the main thread.
     */
    public static void checkSetupResult(String ipAddress, int retries, int intervalMs, FirmwareUpdateListener listener) {
        // The task takes the interval before the retry count, the reverse of this method's order.
        new FirmwareUpdateTask(new Handler(Looper.getMainLooper()), listener, ipAddress, OID_SYS_DESCR,
                intervalMs, retries).start();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    private static WifiManager wifi(Context context) {
        // The application context keeps the manager from holding on to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
