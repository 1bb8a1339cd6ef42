/*
 * Keeps the printer model name, locale, site code and checker result, and stores them as one JSON
 * string in private shared preferences. load reads that string and parses it with Gson. It falls
 * back to a fresh default instance when parsing fails or yields null, then copies each field onto
 * this object. save writes this object back under the same key, and init resets every field to its
 * default without touching storage.
 */
package com.obvovan.mfc.brprint.v2.supply;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class SupplyInfo {

    public static final String SITE_GS = "GS", SITE_OS = "OS", NO_DEVICE = "NoDevice";

    public final static String
            SHARED_PREF_KEY = "SupplyInfoSharedPrefKey",
            SHARED_PREF_SUPPLY_INFO_KEY = SHARED_PREF_KEY + "_SupplyInfo";

    String modelName = NO_DEVICE;

    Locale locale = Locale.getDefault();

    String site = SITE_OS;

    SupplyUtil.CheckerResult result = SupplyUtil.CheckerResult.None;


    /**
     * Drops the first eight characters, the length of "Brother ", when that text appears, then
     * cuts everything from " series" on; "Brother MFC-J497DW series" becomes "MFC-J497DW", and
     * null becomes "".
     */
    public static String extractModelNameOnly(final String modelNameSrc) {

        if (modelNameSrc == null) {
            return "";
        }

        String ret = modelNameSrc;

        if (ret.contains("Brother ")) {
            ret = ret.substring(8); // "Brother "
        }

        if (ret.contains(" series")) {
            ret = ret.substring(0, ret.indexOf(" series"));
        }

        return ret;
    }

    /**
     * Removes only the "Brother " prefix and keeps any " series" suffix, so "Brother MFC-J497DW
     * series" becomes "MFC-J497DW series".
     */
    public static String extractModelNameOnlySeries(final String modelNameSrc) {

        if (modelNameSrc == null) {
            return "";
        }

        String ret = modelNameSrc;

        if (ret.contains("Brother ")) {
            ret = ret.substring(8);
        }

        return ret;
    }


    public void init() {
        modelName = NO_DEVICE;
        locale = Locale.getDefault();
        site = SITE_OS;
        result = SupplyUtil.CheckerResult.None;
    }


    public void load(Context context) {

        SharedPreferences supplyInfoSharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        Gson                gson                      = new Gson();
        SupplyInfo          supplyInfo;

        try {
            String json = supplyInfoSharedPreferences.getString(SHARED_PREF_SUPPLY_INFO_KEY, "");

            // The default "" means nothing was saved; Gson returns null for empty input, and the
            // null check below handles that.
            supplyInfo = gson.fromJson(json, SupplyInfo.class);

        } catch (JsonSyntaxException e) {
            supplyInfo = new SupplyInfo();
        }

        if (supplyInfo == null) {
            supplyInfo = new SupplyInfo();
        }

        // Copying field by field fills this existing instance, so callers holding a reference to
        // it see the loaded values.
        modelName = supplyInfo.modelName;
        locale    = supplyInfo.locale;
        site      = supplyInfo.site;
        result    = supplyInfo.result;
    }

    public void save(Context context) {

        SharedPreferences supplyInfoSharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        Gson            gson                          = new Gson();

        // commit() writes synchronously and blocks until the value is stored.
        supplyInfoSharedPreferences.edit().putString(SHARED_PREF_SUPPLY_INFO_KEY, gson.toJson(this)).commit();
    }

}
