/*
 * One entry of a get.ssid list, mapped by Gson from the ssid, auth.mode and enc.mode keys.
 */
package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.ToString;

@ToString
public class SsidInfoFromDevice implements Serializable {
    @SerializedName("ssid")
    public String ssid;
    @SerializedName("auth.mode")
    public String authMode;
    @SerializedName("enc.mode")
    public String encMode;
}
