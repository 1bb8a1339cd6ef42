/*
 * Keeps the registration links, display texts and image links that the server returns for a
 * country in two preference stores: a current one and an after-update one. Lookups are answered
 * from the current store. requestRegistrationInfo makes a blocking Retrofit call and, once the
 * server answers, marks the call completed in a third store. saveInfoToPrefs writes a reply into a
 * chosen store, and moveAfterUpdateInfo later copies the known keys from the after-update store
 * into the current one. The enum constants supply the keys that readers, the copy and the server
 * reply share. The locale's country and language pick both the request country and a fixed teaser
 * page link.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.converter.gson.GsonConverterFactory;
import network.ApiCall;
import network.ApiCallAdapterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;
import R.AppVersionHelper;

public class BasUtil {

    /**
     * Keys of the display texts. getDisplayText reads each sharedKey from the current store and
     * moveAfterUpdateInfo copies it, so a new constant is picked up by both with no further
     * changes.
     */
    public enum DisplayTextType {
        HomeScreenBanner("home_screen_banner_link"),
        InformationScreen("information_screen_link"),
        StatusScreenPreInstallation("status_screen_preinstallation_link"),
        StatusScreenPostInstallation("status_screen_postinstallation_link");

        private String sharedKey;

        DisplayTextType(String sharedKey) {
            this.sharedKey = sharedKey;
        }

        public String getSharedKey() {
            return this.sharedKey;
        }
    }

    /**
     * Keys of the registration links. saveInfoToPrefs overwrites the SpecifiedTeaserPage key with
     * getTeaserPageUrl after writing the server entries, so that value follows the locale, not the
     * reply.
     */
    public enum RegistrationUrlType {
        Login("login_url"),
        TeaserPage("teaser_page_url"),
        SpecifiedTeaserPage("specified_teaser_page_url"),
        InitialSetup("initial_setup_page_url"),
        ManagementPage("management_page_url");

        private String sharedKey;

        RegistrationUrlType(String sharedKey) {
            this.sharedKey = sharedKey;
        }

        public String getSharedKey() {
            return this.sharedKey;
        }
    }

    /**
     * Keys of the image links. They have no getter here, but moveAfterUpdateInfo copies them along
     * with the other keys.
     */
    public enum ImageUrlType {
        AmazonUs("amazon_us"),
        BrSuppliesUs("brsupplies_us");

        private String sharedKey;

        ImageUrlType(String sharedKey) {
            this.sharedKey = sharedKey;
        }

        public String getSharedKey() {
            return this.sharedKey;
        }
    }

    // Holds the lazily created API client.
    private static class ApiClientHolder {
        /**
         * Gson turns the JSON body into ServiceUiConfig, and ApiCallAdapterFactory lets
         * RegistrationApi methods return ApiCall. The client is built when the holder class is
         * first loaded.
         */
        private static final Retrofit client = new Retrofit.Builder().baseUrl("https://adaptive.vendor.example").addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(ApiCallAdapterFactory.create()).build();
    }

    // Runs once: refetches the registration info for the given device and marks the migration as done;
    // a refetch that brings no info leaves it to the next run.
    public static void migrateRegistrationOnce(Context context, DeviceBase device) {
        // A null context makes the whole method a no-op, including the flag.
        if (context != null) {
            // The once-flag lives in the same store as the API completion flags, not with the
            // registration info it guards.
            SharedPreferences sharedPreferences = context.getSharedPreferences("name_call_bas_api_completed", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // The flag is set also when no refetch is needed, so a device that does not skip the
            // teaser never gets refetched later; a refetch that brings no info leaves it unset.
            if (!sharedPreferences.getBoolean("service_registration_info_cleared_once", false)) {
                // Only devices for which the teaser is skipped get their stored info wiped and
                // refetched. fetchRegistrationInfo blocks this thread until the server answers or
                // the call fails.
                if (TeaserPageHelper.shouldSkipWifiTeaser(TheApp.getInstance(), device)) {
                    clearRegistrationInfo(context);
                    clearAfterUpdateInfo(context);
                    // The device's friendly name is sent as the device_model query value.
                    ServiceUiConfig config = fetchRegistrationInfo(context, device.getFriendlyName());
                    // A null config makes saveRegistrationInfo clear the current store again, so a
                    // failed refetch leaves both stores empty until the next run.
                    saveRegistrationInfo(context, config);
                    // With a non-null config the flag is set even when saveInfoToPrefs writes
                    // nothing because the locale is the United States.
                    if (config == null) {
                        return;
                    }
                }
                edit.putBoolean("service_registration_info_cleared_once", true);
                edit.apply();
            }
        }
    }

    /**
     * Wipes the current store and the helper's UI info when the stored country differs from the
     * locale's. For example, a stored "fr" against a German locale, which gives "de", clears both.
     */
    public static void clearIfCountryChanged(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("service_registration_info", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            String savedCountry = sharedPreferences.getString("country_name", "");
            String currentCountry = getCurrentCountry();
            // An empty stored country, as before any save, never triggers a clear. The
            // after-update store is left as it is.
            if (!TextUtils.isEmpty(savedCountry) && !savedCountry.equals(currentCountry)) {
                edit.clear().apply();
                TeaserPageHelper.clearUiInfo(context);
            }
        }
    }

    /**
     * Removes every key of the current store, including country_name, so later getters return
     * empty strings.
     */
    public static void clearRegistrationInfo(Context context) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("service_registration_info", 0).edit();
            edit.clear();
            edit.apply();
        }
    }

    public static void clearRegistrationInfoSafe(Context context) {
        if (context == null) {
            return;
        }
        clearRegistrationInfo(context);
    }

    /**
     * Empties the after-update store, which startServiceRegistration fills.
     */
    public static void clearAfterUpdateInfo(Context context) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("service_registration_info_after_update", 0).edit();
            edit.clear();
            edit.apply();
        }
    }

    // Copies the info stored after an update into the registration info and clears the source.
    public static void moveAfterUpdateInfo(Context context) {
        if (context != null) {
            SharedPreferences afterUpdate = context.getSharedPreferences("service_registration_info_after_update", 0);
            SharedPreferences.Editor afterUpdateEditor = afterUpdate.edit();
            Map<String, ?> all = afterUpdate.getAll();
            // An empty after-update store, as before any save or after an earlier move, leaves the
            // current store untouched.
            if (all != null && all.size() != 0) {
                SharedPreferences.Editor edit = context.getSharedPreferences("service_registration_info", 0).edit();
                // Only country_name and the enum keys are copied. Each one missing from the source
                // is written as an empty string, and any other key the server sent is dropped.
                edit.putString("country_name", afterUpdate.getString("country_name", ""));
                for (RegistrationUrlType type : RegistrationUrlType.values()) {
                    String value = afterUpdate.getString(type.sharedKey, "");
                    edit.putString(type.sharedKey, value);
                }
                for (DisplayTextType type : DisplayTextType.values()) {
                    String value = afterUpdate.getString(type.sharedKey, "");
                    edit.putString(type.sharedKey, value);
                }
                for (ImageUrlType type : ImageUrlType.values()) {
                    String value = afterUpdate.getString(type.sharedKey, "");
                    edit.putString(type.sharedKey, value);
                }
                // The source is cleared in the same pass, so a second call finds it empty and
                // changes nothing.
                afterUpdateEditor.clear();
                afterUpdateEditor.apply();
                edit.apply();
            }
        }
    }

    /**
     * Reads the global flag that setBasApiCompleted writes. It is false for a null context or when
     * the flag was never set.
     */
    public static boolean isBasApiCompleted(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("name_call_bas_api_completed", 0).getBoolean("key_call_bas_api_completed", false);
    }

    /**
     * For a supported locale this reads the per-country flag, e.g. key_call_bas_api_completedDE
     * for a German locale. Other countries have no per-country flag and count as completed.
     */
    public static boolean isBasApiCompletedForCountry(Context context) {
        if (context == null) {
            return false;
        }
        if (isSupportedCountry()) {
            return context.getSharedPreferences("name_call_bas_api_completed", 0).getBoolean("key_call_bas_api_completed" + getCountryCode(), false);
        }
        return true;
    }

    /**
     * Lower-case country of the locale, e.g. "fr" for fr_FR. It is used as the request path value
     * and stored as country_name, while getCountryCode keeps upper case for the teaser map and the
     * supported list.
     */
    public static String getCurrentCountry() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    private static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Linear match of the upper-case country against getSupportedCountries: "NL" gives true, "US"
     * gives false, and an empty country gives false.
     */
    private static boolean isSupportedCountry() {
        String countryCode = getCountryCode();
        if (countryCode != null) {
            ArrayList<String> supportedCountries = getSupportedCountries();
            int size = supportedCountries.size();
            for (int i = 0; i < size; i++) {
                if (countryCode.equals(supportedCountries.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lower-case language, used as the inner key of the teaser map.
     */
    private static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns an empty string for a null context or for a key not in the current store.
     */
    public static String getDisplayText(Context context, DisplayTextType displayTextType) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("service_registration_info", 0).getString(displayTextType.getSharedKey(), "");
    }

    /**
     * Same lookup as getDisplayText, applied to the registration links.
     */
    public static String getRegistrationUrl(Context context, RegistrationUrlType registrationUrlType) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("service_registration_info", 0).getString(registrationUrlType.getSharedKey(), "");
    }

    private static Retrofit getApiClient() {
        // The first access loads ApiClientHolder, and the JVM's class initialisation runs the
        // builder once, even across threads.
        return ApiClientHolder.client;
    }

    /**
     * Built anew on each call. Entries are upper-case ISO country codes, so they match
     * getCountryCode.
     */
    private static ArrayList<String> getSupportedCountries() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(Locale.UK.getCountry());
        arrayList.add(Locale.ITALY.getCountry());
        arrayList.add(Locale.FRANCE.getCountry());
        arrayList.add(Locale.GERMANY.getCountry());
        arrayList.add("ES");
        arrayList.add("BE");
        arrayList.add("CH");
        arrayList.add("NL");
        arrayList.add("PT");
        arrayList.add("NO");
        arrayList.add("DK");
        arrayList.add("SE");
        arrayList.add("FI");
        arrayList.add("NZ");
        arrayList.add("AT");
        arrayList.add("IE");
        return arrayList;
    }

    /**
     * Looks up the country map, then the language, and falls back to the country's default entry.
     * fr_BE picks BE's "fr" entry, de_BE has no "de" entry and gets BE's default, and en_US finds
     * no country map and returns an empty string.
     */
    public static String getTeaserPageUrl() {
        String countryCode = getCountryCode();
        String languageCode = getLanguageCode();
        Map<String, String> map = buildTeaserUrlMap().get(countryCode);
        if (map != null) {
            return map.get(languageCode) == null ? map.get("default") : map.get(languageCode);
        }
        return "";
    }

    /**
     * Rebuilt on every getTeaserPageUrl call. Outer keys are upper-case countries, and each inner
     * map holds a "default" entry plus language entries. For the UK, France, Germany and Italy the
     * keys come from the Locale constants.
     */
    private static Map<String, Map<String, String>> buildTeaserUrlMap() {
        Map<String, Map<String, String>> urlMap = new HashMap<>();
        Map<String, String> ukUrls = new HashMap<>();
        ukUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "co.uk"));
        Locale uk = Locale.UK;
        ukUrls.put(uk.getLanguage(), String.format("https://www.vendor.example/%s/mobile-connect-android", "co.uk"));
        urlMap.put(uk.getCountry(), ukUrls);
        Map<String, String> frUrls = new HashMap<>();
        frUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "fr"));
        Locale france = Locale.FRANCE;
        frUrls.put(france.getLanguage(), String.format("https://www.vendor.example/%s/mobile-connect-android", "fr"));
        urlMap.put(france.getCountry(), frUrls);
        Map<String, String> deUrls = new HashMap<>();
        deUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "de"));
        Locale germany = Locale.GERMANY;
        deUrls.put(germany.getLanguage(), String.format("https://www.vendor.example/%s/mobile-connect-android", "de"));
        urlMap.put(germany.getCountry(), deUrls);
        Map<String, String> esUrls = new HashMap<>();
        esUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "es"));
        esUrls.put("es", String.format("https://www.vendor.example/%s/mobile-connect-android", "es"));
        urlMap.put("ES", esUrls);
        Map<String, String> itUrls = new HashMap<>();
        itUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "it"));
        Locale italy = Locale.ITALY;
        itUrls.put(italy.getLanguage(), String.format("https://www.vendor.example/%s/mobile-connect-android", "it"));
        urlMap.put(italy.getCountry(), itUrls);
        Map<String, String> ptUrls = new HashMap<>();
        ptUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "pt"));
        ptUrls.put("pt", String.format("https://www.vendor.example/%s/mobile-connect-android", "pt"));
        urlMap.put("PT", ptUrls);
        Map<String, String> nlUrls = new HashMap<>();
        nlUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "nl"));
        nlUrls.put("nl", String.format("https://www.vendor.example/%s/mobile-connect-android", "nl"));
        urlMap.put("NL", nlUrls);
        Map<String, String> ieUrls = new HashMap<>();
        ieUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "ie"));
        ieUrls.put("ie", String.format("https://www.vendor.example/%s/mobile-connect-android", "ie"));
        urlMap.put("IE", ieUrls);
        Map<String, String> beUrls = new HashMap<>();
        beUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "be/nl-be"));
        beUrls.put("nl", String.format("https://www.vendor.example/%s/mobile-connect-android", "be/nl-be"));
        beUrls.put("fr", String.format("https://www.vendor.example/%s/mobile-connect-android", "be/fr-be"));
        urlMap.put("BE", beUrls);
        Map<String, String> chUrls = new HashMap<>();
        chUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "ch/de-ch"));
        chUrls.put("de", String.format("https://www.vendor.example/%s/mobile-connect-android", "ch/de-ch"));
        chUrls.put("fr", String.format("https://www.vendor.example/%s/mobile-connect-android", "ch/fr-ch"));
        urlMap.put("CH", chUrls);
        Map<String, String> dkUrls = new HashMap<>();
        dkUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "dk"));
        dkUrls.put("dk", String.format("https://www.vendor.example/%s/mobile-connect-android", "dk"));
        urlMap.put("DK", dkUrls);
        Map<String, String> seUrls = new HashMap<>();
        seUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "se"));
        seUrls.put("se", String.format("https://www.vendor.example/%s/mobile-connect-android", "se"));
        urlMap.put("SE", seUrls);
        Map<String, String> noUrls = new HashMap<>();
        noUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "no"));
        noUrls.put("no", String.format("https://www.vendor.example/%s/mobile-connect-android", "no"));
        urlMap.put("NO", noUrls);
        Map<String, String> fiUrls = new HashMap<>();
        fiUrls.put("default", String.format("https://www.vendor.example/%s/mobile-connect-android", "fi"));
        fiUrls.put("fi", String.format("https://www.vendor.example/%s/mobile-connect-android", "fi"));
        urlMap.put("FI", fiUrls);
        return urlMap;
    }

    /**
     * True whenever the locale's teaser link differs from the stored SpecifiedTeaserPage value.
     * With no stored info and a country that has no teaser map, both sides are empty and it
     * returns false.
     */
    public static boolean isTeaserPageChanged(Context context) {
        return !getTeaserPageUrl().equals(getRegistrationUrl(context, RegistrationUrlType.SpecifiedTeaserPage));
    }

    /**
     * Uses the lower-case locale country as the path value, e.g. "fr".
     */
    public static ServiceUiConfig fetchRegistrationInfo(Context context, String deviceModel) {
        return requestRegistrationInfo(context, getCurrentCountry(), deviceModel);
    }

    public static ServiceUiConfig requestRegistrationInfo(Context context, String country, String deviceModel) {
        // A missing context, country or model skips the request and returns null, as a failure
        // does, and leaves the completion flag unchanged.
        if (context != null && !TextUtils.isEmpty(country) && !TextUtils.isEmpty(deviceModel)) {
            // The User-Agent header is built from the app's version name.
            ApiCall<ServiceUiConfig> call = getApiClient().create(RegistrationApi.class).fetchRegistrationUrls(String.format("iPrintScan/%s (Android)", AppVersionHelper.getVersionName(context)), country, deviceModel);
            try {
                // execute runs synchronously, so this must not be called on the main thread;
                // startServiceRegistration runs it on a worker thread.
                Response<ServiceUiConfig> response = call.execute();
                // Marks the call completed once the server answered, even with a non-200 status;
                // an IOException leaves it unmarked, so the call is asked again later.
                setBasApiCompleted(context, true);
                // Any status other than 200 returns null, so even another 2xx status counts as no
                // info.
                if (response.code() != 200) {
                    return null;
                }
                return response.body();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Fetches the registration info for the default device on a background thread and keeps it in
     * the after-update store; moveAfterUpdateInfo later makes it the current info.
     */
    public static void startServiceRegistration(Context context) {
        if (context == null) {
            return;
        }
        // The application context is captured so the worker thread holds no reference to the
        // calling activity.
        final Context appContext = context.getApplicationContext();
        // The model name is read on the calling thread, before the worker starts, from the app's
        // default device.
        final String deviceModel = TheApp.getInstance().getDeviceList().getDefault().getNativeFriendlyName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveAfterUpdateInfo(appContext, fetchRegistrationInfo(appContext, deviceModel));
            }
        }).start();
    }

    /**
     * Needs a non-null context. It writes one key into the current store without touching the
     * others.
     */
    public static void saveRegistrationValue(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("service_registration_info", 0).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Writes the global flag and, for a supported locale, the per-country flag.
     * markCountryBasApiCompleted always sets the per-country flag to true.
     */
    public static void setBasApiCompleted(Context context, boolean completed) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("name_call_bas_api_completed", 0).edit();
            edit.putBoolean("key_call_bas_api_completed", completed);
            edit.apply();
            if (isSupportedCountry()) {
                markCountryBasApiCompleted(context);
            }
        }
    }

    /**
     * The key is the global key followed by the upper-case country, e.g.
     * key_call_bas_api_completedSE.
     */
    private static void markCountryBasApiCompleted(Context context) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("name_call_bas_api_completed", 0).edit();
            StringBuilder sb = new StringBuilder();
            sb.append("key_call_bas_api_completed");
            sb.append(getCountryCode());
            edit.putBoolean(sb.toString(), true).apply();
        }
    }

    /**
     * Store filled by the background fetch in startServiceRegistration.
     */
    public static void saveAfterUpdateInfo(Context context, ServiceUiConfig serviceUiConfig) {
        saveInfoToPrefs(context, serviceUiConfig, "service_registration_info_after_update");
    }

    /**
     * Store filled by the refetch in migrateRegistrationOnce.
     */
    public static void saveRegistrationInfo(Context context, ServiceUiConfig serviceUiConfig) {
        saveInfoToPrefs(context, serviceUiConfig, "service_registration_info");
    }

    /**
     * Both stores get the same key set, which lets moveAfterUpdateInfo copy from one to the other.
     */
    private static void saveInfoToPrefs(Context context, ServiceUiConfig serviceUiConfig, String prefsName) {
        if (context != null && !TextUtils.isEmpty(prefsName)) {
            if (serviceUiConfig == null) {
                clearRegistrationInfo(context);
            } else if (!TeaserPageHelper.isUnitedStates()) {
                SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, 0).edit();
                // country_name is stored in lower case, which is what clearIfCountryChanged
                // compares against.
                edit.putString("country_name", getCurrentCountry());
                List<ServiceUiConfig.ServiceRegistrationUrl> serviceRegistrationUrls = serviceUiConfig.getServiceRegistrationUrls();
                // Entries are stored under the names the server sends, and getRegistrationUrl and
                // getDisplayText find them only when a name equals an enum key. Existing keys are
                // not cleared first, so an entry missing from this reply keeps its old value.
                if (serviceRegistrationUrls != null && serviceRegistrationUrls.size() > 0) {
                    for (ServiceUiConfig.ServiceRegistrationUrl serviceRegistrationUrl : serviceRegistrationUrls) {
                        if (serviceRegistrationUrl != null) {
                            edit.putString(serviceRegistrationUrl.getName(), serviceRegistrationUrl.getUrl());
                        }
                    }
                    // Written after the server entries, so the locale-derived teaser link replaces
                    // any server value under the same key. It is skipped when the reply has no URL
                    // entries.
                    edit.putString("specified_teaser_page_url", getTeaserPageUrl());
                }
                List<ServiceUiConfig.DisplayMessage> displayMessageTexts = serviceUiConfig.getDisplayMessageTexts();
                if (displayMessageTexts != null && displayMessageTexts.size() > 0) {
                    for (ServiceUiConfig.DisplayMessage displayMessage : displayMessageTexts) {
                        if (displayMessage != null) {
                            edit.putString(displayMessage.getName(), displayMessage.getMessage());
                        }
                    }
                }
                List<ServiceUiConfig.ServiceImage> serviceImageUrls = serviceUiConfig.getServiceImageUrls();
                if (serviceImageUrls != null && serviceImageUrls.size() > 0) {
                    for (ServiceUiConfig.ServiceImage serviceImage : serviceImageUrls) {
                        if (serviceImage != null) {
                            edit.putString(serviceImage.getName(), serviceImage.getUrl());
                        }
                    }
                }
                // A single apply commits all the puts together.
                edit.apply();
            }
        }
    }
}
