/*
 * Describes a companion app that can be opened through a custom URL scheme: per-country titles and
 * descriptions, supported regions, an icon value and a product id. The nested Builder fills one
 * instance through the setters, and build hands back that same object. launch first calls
 * isInstalled, which asks the PackageManager whether any activity handles the scheme URL. It then
 * reads the default device from the app-wide device list and appends the query string from
 * describeDevice, which runs each value through encodeValue. getTitle and getDescription pick the
 * entry for the default locale's country and otherwise fall back to a map value.
 */
package app.print.companion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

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

import lombok.Getter;
import lombok.Setter;

/**
 * アプリケーション情報<br/>
 * （提携アプリに加えて機器情報を扱うクラス）
 */
public class AppInfo {
    private static final String TAG = AppInfo.class.getSimpleName() + "";

    /**
     * getTitle looks keys up with the upper-cased locale country, so a key stored in another case
     * is only reachable through the first-value fallback.
     */
    @Getter
    protected Map<String /* Country */, String /* Title */> titles = new HashMap<>();
    @Getter
    protected Map<String /* Country */, String /* Description */> descriptions = new HashMap<>();

    /**
     * Matched by supportsRegion after it upper-cases its argument, so entries only match when
     * stored in upper case; setSupportRegions replaces the whole list.
     */
    private List<String/* Country */> supportRegions = new ArrayList<>();

    @Getter
    @Setter
    private int iconRes;
    @Getter
    @Setter
    private int productId;
    @Getter
    private int maxVersion;
    @Setter
    private boolean enabled;
    @Getter
    private String appName;

    /**
     * Requires a title, an app name and non-zero icon and maxVersion values; productId is not
     * checked, so zero passes.
     */
    public boolean isValid() {
        return getTitle() != null
                && getAppName() != null
                && getIconRes() != 0
                && getMaxVersion() != 0;
    }

    /**
     * The scheme is the fixed prefix plus the product id, so product id 1 gives ipsplugin.app1;
     * subclasses override this with fixed schemes.
     */
    public String getScheme() {
        return "ipsplugin.app" + getProductId();
    }

    public boolean isInstalled(Context context) {
        Uri uri = Uri.parse(getScheme() + "://open/?");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0).size() > 0;
    }

    public void launch(Context context) {
        if (getScheme() == null || !isInstalled(context)) {
            return;
        }

        // The default device may be null; describeDevice then sends interface=null as the whole
        // query.
        DeviceBase device = TheApp.getInstance().getDeviceList().getDefault();
        Uri uri = Uri.parse(getScheme() + "://open/?" + describeDevice(device));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed when context is not an Activity; SINGLE_TOP reuses an instance
        // already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            error.printStackTrace();
        } catch (Throwable error) {
            TheApp.logThrowable(TAG, error);
        }
    }

    /**
     * Builds id, function, model, interface and node parameters; a Wi-Fi device that can print and
     * scan, with no Wi-Fi Direct, yields function=print,scan&interface=wifi plus its node name.
     */
    private String describeDevice(DeviceBase device) {
        if (device == null) {
            return "interface=null";
        }

        // A null friendly name would throw here, because only a null device is handled above.
        String modelName = device.getFriendlyName().replace("Brother ", "");
        String address = device instanceof WifiDevice && device.getConnector() != null ? ((WifiDevice) device).getNodeName() : "";
        String identity = device.getConnector() != null && device.getConnector().getConnectorIdentifier() != null ? device.getConnector().getConnectorIdentifier().toString() : "";
        String interface_;
        // No-device, stub and NFC entries blank every field except function, which is still
        // computed from the device's adapters below.
        if (device instanceof NoDevice || device instanceof StubDevice) {
            interface_ = "none";
            address = "";
            identity = "";
            modelName = "";
        } else if (device instanceof NfcDevice) {
            interface_ = "nfc";
            address = "";
            identity = "";
            modelName = "";
        } else if (device instanceof WifiDevice) {
            interface_ = "wifi";
            WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
            // Wi-Fi Direct is reported only when both the shared WidiInfo name and MAC differ from
            // the literal NONE; the MAC then replaces the connector identifier as id.
            if (!"NONE".equals(widiInfo.getDeviceName()) && !"NONE".equals(widiInfo.getMacAddress())) {
                interface_ = "wifidirect";
                identity = widiInfo.getMacAddress();
            }
        } else if (device instanceof EsDevice) {
            // For this device type the interface comes from the connector class, and an
            // unrecognised connector gives an empty interface.
            if (device.getConnector() instanceof PJSeriesConnector) {
                interface_ = "bluetooth";
            } else if (device.getConnector() instanceof PJSeriesNetConnector) {
                interface_ = "wifi";
            } else if (device.getConnector() instanceof UsbConnector) {
                interface_ = "usb";
            } else {
                interface_ = "";
            }
        } else {
            interface_ = "";
        }

        // function ends up as print, scan, print,scan or empty; the comma is added only when print
        // came first.
        String capabilities = "";
        if (device.hasPrinterAdapter()) {
            capabilities = capabilities + "print";
        }
        if (device.hasScannerAdapter()) {
            capabilities = capabilities + (capabilities.length() > 0 ? "," : "") + "scan";
        }

        return String.format("id=%s&function=%s&model=%s&interface=%s&node=%s",
                encodeValue(identity), encodeValue(capabilities), encodeValue(modelName), encodeValue(interface_), encodeValue(address));
    }


    /**
     * Maps characters to substitutes so values keep & out of the query; tracing AA:BB [1] gives
     * AA:BB_[1], then AA.BB_[1], then AA.BB_(1).
     */
    private static String encodeValue(String source) {
        return source
                .replace(" ", "_")
                .replace(":", ".")
                .replace("#", "$")
                .replace("[", "(")
                .replace("]", ")")
                .replace("&", "_");
    }

    /**
     * Uses the upper-cased locale country, such as JP; otherwise returns the first value the
     * HashMap yields, or No Title when the map is empty.
     */
    public String getDescription() {
        String country = Locale.getDefault().getCountry().toUpperCase();
        if (getDescriptions().containsKey(country)) {
            return getDescriptions().get(country);
        }

        return getDescriptions().size() > 0 ? getDescriptions().values().toArray()[0].toString() : "No Title";
    }

    /**
     * Joins regions in list order with commas and no spaces, so JP and US give JP,US; an empty
     * list gives an empty string.
     */
    public String joinSupportRegions() {
        StringBuilder builder = new StringBuilder();
        for (String region : supportRegions) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(region);
        }
        return builder.toString();
    }

    public String getTitle() {
        String country = Locale.getDefault().getCountry().toUpperCase();
        if (getTitles().containsKey(country)) {
            return getTitles().get(country);
        }

        return getTitles().size() > 0 ? getTitles().values().toArray()[0].toString() : "No Title";
    }

    /**
     * The argument is upper-cased first, so jp matches a stored JP; null returns false.
     */
    public boolean supportsRegion(String region) {
        if (region == null) {
            return false;
        }

        return supportRegions.contains(region.toUpperCase());
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The list is stored by reference; the Builder passes a fixed-size Arrays.asList view.
     */
    public void setSupportRegions(List<String> supportRegions) {
        if (supportRegions == null) {
            throw new NullPointerException("supportRegions is marked non-null but is null");
        }
        this.supportRegions = supportRegions;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    @Override
    public boolean equals(Object o) {
        // Only productId decides equality, so two entries with the same id compare equal whatever
        // their other fields.
        if (!(o instanceof AppInfo)) {
            return false;
        }

        return getProductId() == ((AppInfo) o).getProductId();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Formats productId, title and appName as id, title@appName using the US locale.
        return String.format(Locale.US, "%d, %s@%s", productId, getTitle(), appName);
    }


    // ~ Inner Class(Builder)
    // ====================================================================================

    public static class Builder {
        /**
         * Every Builder call writes into this one instance and build returns it uncopied, so
         * calling a setter after build changes the app already returned.
         */
        private AppInfo app;

        public Builder() {
            app = new AppInfo();
        }

        public Builder addDescription(String country, String text) {
            app.getDescriptions().put(country, text);
            return this;
        }

        public Builder addTitle(String country, String text) {
            app.getTitles().put(country, text);
            return this;
        }

        public AppInfo build() {
            return app;
        }

        public Builder iconRes(int resId) {
            app.setIconRes(resId);
            return this;
        }

        public Builder maxVersion(int version) {
            app.setMaxVersion(version);
            return this;
        }

        public Builder enabled(boolean enabled) {
            app.setEnabled(enabled);
            return this;
        }

        public Builder appName(String appName) {
            app.setAppName(appName);
            return this;
        }

        public Builder productId(int productId) {
            app.setProductId(productId);
            return this;
        }

        public Builder supportRegions(String... regions) {
            app.setSupportRegions(Arrays.asList(regions));
            return this;
        }

    }
}
