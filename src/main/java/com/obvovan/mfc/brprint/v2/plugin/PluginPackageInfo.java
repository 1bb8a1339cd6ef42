/*
 * Holds the settings of one plugin app, such as its id, per-country titles and short titles,
 * package name, icon resource ids and supported regions, and launches it by URI. The base scheme
 * is a fixed prefix followed by the id. isExists asks the package manager whether any activity
 * handles the open URI. openApp appends a query describing the app's current default device, which
 * createDeviceParam builds and escapeString cleans. Equality and hashing use only the id, and the
 * nested Builder fills one instance through the setters and the protected title maps.
 */
package com.obvovan.mfc.brprint.v2.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.StubDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.usb.UsbConnector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * プラグインアプリの個別設定情報を保持するクラス
 *
 * <p>例：
 *
 * <p>プラグインアプリそれぞれの名称、パッケージ名など。
 *
 * <p>{@link PluginInfo}はこのクラスのリスト情報となる。
 *
 */
public class PluginPackageInfo {

    /** Log tag. */
    private static final String TAG = PluginPackageInfo.class.getSimpleName();

    /**
     * プラグインアプリの本体機能を開く場合に利用する URI
     */
    private static final String OPEN_URI = "://open/?";

    /**
     * プラグインアプリの URI スキームのプレフィクス
     */
    public static final String PREFIX_SCHEME = "ipsplugin.app";

    /**
     * 無効な？プラグインアプリを意味する ID
     */
    public static final int INVALID_ID = 99;

    /**
     * プラグインアプリローカルか
     */
    private boolean isLocal;

    /**
     * プラグインアプリ ID
     */
    private int id;

    /**
     * プラグインアプリの名称
     */
    protected Map<String, String> titles = new HashMap<>();

    /**
     * プラグインアプリの短い名前
     */
    protected Map<String, String> shortTitles = new HashMap<>();

    /**
     * プラグインアプリのパッケージ名
     */
    private String packageName;

    /**
     * プラグインアプリのアイコン
     */
    private int iconDrawable;

    /**
     * プラグインアプリのアイコン (launch page)
     */
    private int launchIconDrawable;

    /**
     * プラグインアプリが対応している地域コード
     */
    private List<String> supportRegions = new ArrayList<>();


    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * プラグインアプリ ID を取得する
     *
     * @return ID
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * プラグインアプリの名称複数言語リストを取得する
     *
     * @return 名称リスト
     */
    public Map<String, String> getTitles() {
        // Returns the live map, so callers can add or remove titles directly.
        return titles;
    }

    /**
     * プラグインアプリの名称複数言語リストを指定する
     *
     * @param titles 名称リスト
     */
    public void setTitles(Map<String, String> titles) {
        // Rejecting null keeps getTitle and getShortTitle free to call methods on the map without
        // checks.
        if (titles == null) {
            throw new NullPointerException("titles");
        }
        this.titles = titles;
    }
    /**
     * プラグインアプリの短い名称複数言語リストを取得する
     *
     * @return 名称リスト
     */
    public Map<String, String> getShortTitles() {
        return shortTitles;
    }

    /**
     * プラグインアプリの短い名称複数言語リストを指定する
     *
     * @param shortTitles 名称リスト
     */
    public void setShortTitles(Map<String, String> shortTitles) {
        if (shortTitles == null) {
            throw new NullPointerException("shortTitles");
        }
        this.shortTitles = shortTitles;
    }

    /**
     * プラグインアプリのパッケージ名を取得する
     *
     * @return パッケージ名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * プラグインアプリのパッケージ名を指定する
     *
     * @param packageName パッケージ名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * プラグインアプリのアイコンを取得する
     *
     * @return アイコンID (R.drawable.*)
     */
    public int getIconDrawable() {
        return iconDrawable;
    }

    /**
     * プラグインアプリのアイコンを指定する
     *
     * @param iconDrawable アイコンID (R.drawable.*)
     */
    public void setIconDrawable(int iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public int getLaunchIconDrawable() {
        return launchIconDrawable;
    }

    public void setLaunchIconDrawable(int launchIconDrawable) {
        this.launchIconDrawable = launchIconDrawable;
    }

    /**
     * プラグインアプリがサポートする地域リストを取得する
     *
     * @return 地域リスト ("JP", "US", etc.)
     */
    public List<String> getSupportRegions() {
        // Returns the live list; a list set from the Builder has a fixed size.
        return supportRegions;
    }

    /**
     * プラグインアプリがサポートする地域リストを指定する
     *
     * @param supportRegions 地域リスト ("JP", "US", etc.)
     */
    public void setSupportRegions(List<String> supportRegions) {
        if (supportRegions == null) {
            throw new NullPointerException("supportRegions");
        }
        this.supportRegions = supportRegions;
    }

    /**
     * Only ids are compared, so entries of different subclasses with the same id are equal, and
     * null or any other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PluginPackageInfo)) {
            return false;
        }
        return this.getId() == ((PluginPackageInfo) obj).getId();
    }

    @Override
    public int hashCode() {
        // hashCode uses the id alone, matching equals.
        return getId();
    }

    /**
     * 現在の国に応じたタイトルを取得する
     *
     * <p>現在の国に対応したものがない場合は、先頭のタイトルを取得する。
     *
     * <p>設定上のエラーなどで、titles がひとつも存在しない場合は "No Title" を取得する。
     *
     * @return 現在の国のタイトル
     */
    public String getTitle() {
        // Example: with locale country us and titles holding only JP, the key becomes US, nothing
        // matches, and the single JP title is returned; with several entries and no match, the
        // result is whichever value the HashMap yields first, not the first one added.
        String title = "No Title";

        String key = Locale.getDefault().getCountry().toUpperCase();
        if (getTitles().containsKey(key)) {
            return getTitles().get(key);
        }

        if (getTitles().size() > 0) {
            return getTitles().values().toArray()[0].toString();
        }

        return title;
    }

    /**
     * Same three-step lookup as getTitle, over the short-title map.
     */
    public String getShortTitle() {
        String shortTitle = "No Title";

        String key = Locale.getDefault().getCountry().toUpperCase();
        if (getShortTitles().containsKey(key)) {
            return getShortTitles().get(key);
        }

        if (getShortTitles().size() > 0) {
            return getShortTitles().values().toArray()[0].toString();
        }

        return shortTitle;
    }

    @Override
    public String toString() {
        // Locale.US keeps the id in ASCII digits whatever the default locale is, e.g. 1,
        // title@package.
        return String.format(Locale.US, "%d, %s@%s", id, getTitle(), packageName);
    }

    public String getScheme() {
        // Example: id 1 yields ipsplugin.app1; subclasses replace this with a fixed scheme.
        return PREFIX_SCHEME + getId();
    }

    /**
     * Only the argument is upper-cased before the exact lookup, so jp matches a stored JP but a
     * stored lowercase entry never matches.
     */
    public boolean isSupportRegion(String region) {
        if (region == null) {
            return false;
        }
        return supportRegions.contains(region.toUpperCase());
    }

    public String getSupportRegionsString() {
        // Joins with commas and no spaces, e.g. JP and US give JP,US; an empty list gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (String region : supportRegions) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(region);
        }
        return sb.toString();
    }

    public boolean isExists(Context c) {
        Uri uri = Uri.parse(this.getScheme() + OPEN_URI);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = c.getPackageManager();
        List<ResolveInfo> apps = manager.queryIntentActivities(it, 0);
        return apps.size() > 0;
    }

    public void openApp(Context c) {
        if (this.getScheme() != null && this.isExists(c)) {
            // Whatever the device list reports as default is described to the plugin; a null
            // default is handled inside createDeviceParam.
            DeviceBase dev = TheApp.getInstance().getDeviceList().getDefault();
            String devData = createDeviceParam(dev);
            Uri uri = Uri.parse(this.getScheme() + OPEN_URI + devData);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                c.startActivity(it);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                TheApp.failThrowable(TAG, e);
            }
        }
    }

    /**
     * Fills model, node and id generically first; the interface branches then overwrite them, so
     * that block must stay after those steps or blanked values would be refilled.
     */
    private String createDeviceParam(DeviceBase dev) {
        String intf = "";
        String nod = "";
        String mod = "";
        String mac = "";
        String func = "";
        String id = "";

        // With no default device, the query holds this single key and the other four are absent
        // rather than empty.
        if (dev == null) {
            return "interface=null";
        }

        // Model Name
        mod = dev.getFriendlyName().replace("Brother ", "");

        // NodeName
        if (dev instanceof WifiDevice && dev.getConnector() != null) {
            // Node is sent only for a WifiDevice that has a connector; every other case leaves it
            // empty.
            nod = ((WifiDevice)dev).getNodeName();
        } else {
            nod = "";
        }

        // Connector
        if (dev.getConnector() != null && dev.getConnector().getConnectorIdentifier() != null) {
            id = dev.getConnector().getConnectorIdentifier().toString();
        } else {
            id = "";
        }

        // Interface
        if (dev instanceof NoDevice) {
            intf = "none";
            mod = "";
            nod = "";
            id = "";

        } else if (dev instanceof StubDevice) {
            intf = "none";
            mod = "";
            nod = "";
            id = "";

        } else if (dev instanceof NfcDevice) {
            intf = "nfc";
            mod = "";
            nod = "";
            id = "";

        } else if (dev instanceof WifiDevice) {
            intf = "wifi";
            WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
            // When both values from WidiInfo differ from NONE, the interface becomes wifidirect
            // and the MAC address replaces the connector identifier as id.
            if ( !"NONE".equals(widiInfo.getDeviceName()) &&
                    !"NONE".equals(widiInfo.getMacAddress())) {
                // Wifi Direct
                intf = "wifidirect";
                mac = widiInfo.getMacAddress();
                id = mac;
            }

        } else if (dev instanceof EsDevice) {
            // For an EsDevice, the connector class decides the interface; any other connector, or
            // none, sends an empty value.
            if (dev.getConnector() instanceof PJSeriesConnector) {
                intf = "bluetooth";
            } else if (dev.getConnector() instanceof PJSeriesNetConnector ) {
                intf = "wifi";
            } else if (dev.getConnector() instanceof UsbConnector) {
                intf = "usb";
            } else {
                intf = "";
            }

        } else {
            intf = "";
        }

        // Function
        if (dev.hasPrinterAdapter()) {
            func += "print";
        }
        if (dev.hasScannerAdapter()) {
            if (func.length() > 0) {
                func += ",";
            }
            func += "scan";
        }

        // Each value is escaped so spaces and ampersands cannot split the query; the comma inside
        // function is left as is.
        String param = String.format("id=%s&function=%s&model=%s&interface=%s&node=%s",
                escapeString(id),
                escapeString(func),
                escapeString(mod),
                escapeString(intf),
                escapeString(nod));

        return param;
    }

    /**
     * 文字列エスケープ
     *  space -> _
     *  : -> .
     *  # -> $
     *  [ -> (
     *  ] -> )
     *  & -> _
     * @param str エスケープ前の文字列
     * @return エスケープ後の文字列
     */
    private static String escapeString(String str) {
        // Replacements run in order, and none of the output characters is replaced again later, so
        // aa:bb becomes aa.bb and A&B becomes A_B; characters not listed pass through unchanged.
        return str.replace(" ", "_")
                .replace(":", ".")
                .replace("#", "$")
                .replace("[", "(")
                .replace("]", ")")
                .replace("&", "_");
    }

    /**
     * プロパティが有効かどうか
     *
     * @return SDK が KITKAT 以上で、タイトル・パッケージ名・アイコンがすべて設定されていれば true
     */
    public boolean isValid() {
        // Below KITKAT an entry is invalid whatever its contents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (getTitle() == null) {
            return false;
        }
        if (getPackageName() == null) {
            return false;
        }

        // A resource id of 0 counts as unset, which is also the field's value when the builder
        // never set it.
        if (getIconDrawable() == 0) {
            return false;
        }
        if (getLaunchIconDrawable() == 0) {
            return false;
        }

        return true;
    }


    /**
     * build returns the same instance the setters change, so one builder should yield one entry;
     * addTitle and addShortTitle write straight into the protected maps and replace any earlier
     * value for the same country code.
     */
    public static class Builder {
        private PluginPackageInfo data = new PluginPackageInfo();

        public PluginPackageInfo build() {
            return data;
        }

        public PluginPackageInfo.Builder setLocal(boolean isLocal) {
            data.setLocal(isLocal);
            return this;
        }

        public PluginPackageInfo.Builder setPackageName(String packageName) {
            data.setPackageName(packageName);
            return this;
        }

        public PluginPackageInfo.Builder setPluginId(int id) {
            data.setId(id);
            return this;
        }

        public PluginPackageInfo.Builder setIconDrawable(int iconDrawable) {
            data.setIconDrawable(iconDrawable);
            return this;
        }

        public PluginPackageInfo.Builder setLaunchIconDrawable(int launchIconDrawable) {
            data.setLaunchIconDrawable(launchIconDrawable);
            return this;
        }

        /**
         * The varargs array is wrapped by Arrays.asList, so the resulting list has a fixed size.
         */
        public PluginPackageInfo.Builder setSupportRegions(String... regions) {
            data.setSupportRegions(Arrays.asList(regions));
            return this;
        }

        public PluginPackageInfo.Builder addTitle(String countryCode, String title) {
            data.titles.put(countryCode, title);
            return this;
        }
        public PluginPackageInfo.Builder addShortTitle(String countryCode, String shortTitle) {
            data.shortTitles.put(countryCode, shortTitle);
            return this;
        }
    }

}
