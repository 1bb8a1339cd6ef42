/*
 * Holds a device name, MAC address and IP address, each defaulting to "NONE", and persists them as
 * one Gson JSON string in a private preferences file. load replaces all three fields from the
 * stored JSON, and save writes the current object back with commit, which blocks until the write
 * finishes. Lombok generates the getters, named without the m prefix; the setters are written out
 * by hand and reject null.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lombok.Getter;
import lombok.experimental.Accessors;

@Accessors(prefix = "m")
public class WidiInfo {
    public static final String DEFAULT_NONE = "NONE";
    public static final String SHARED_PREF_KEY = "WidiInfoSharedPrefKey";
    public static final String SHARED_PREF_WIDI_INFO_KEY = SHARED_PREF_KEY + "_WidiInfo";
    /**
     * Gson stores these fields under their own names, so renaming one makes older saved data load
     * that field as "NONE".
     */
    @Getter
    private String mDeviceName = "NONE";
    @Getter
    private String mMacAddress = "NONE";
    @Getter
    private String mIpAddress = "NONE";

    public void load(Context context) {
        WidiInfo widiInfo = null;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        try {
            // An empty stored string, as on first run, makes Gson return null, which the check
            // below turns into a default instance; malformed JSON reaches the same result through
            // the catch.
            widiInfo =
                    gson.fromJson(sharedPreferences.getString(SHARED_PREF_WIDI_INFO_KEY, ""),
                            WidiInfo.class);
        } catch (JsonSyntaxException e) {
            widiInfo = new WidiInfo();
        }
        if (widiInfo == null) {
            widiInfo = new WidiInfo();
        }
        mMacAddress = widiInfo.mMacAddress;
        mIpAddress = widiInfo.mIpAddress;
        mDeviceName = widiInfo.mDeviceName;
    }

    public void save(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        sharedPreferences.edit().putString(SHARED_PREF_WIDI_INFO_KEY, gson.toJson(this)).commit();
    }

    public void setDeviceName(String deviceName) {
        if (deviceName == null) {
            throw new NullPointerException("mDeviceName is marked non-null but is null");
        }
        mDeviceName = deviceName;
    }

    public void setMacAddress(String macAddress) {
        if (macAddress == null) {
            throw new NullPointerException("mMacAddress is marked non-null but is null");
        }
        mMacAddress = macAddress;
    }

    public void setIpAddress(String ipAddress) {
        if (ipAddress == null) {
            throw new NullPointerException("mIpAddress is marked non-null but is null");
        }
        mIpAddress = ipAddress;
    }
}
