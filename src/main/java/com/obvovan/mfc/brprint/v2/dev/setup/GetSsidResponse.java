/*
 * Response to get.ssid; Gson fills ssid from the device's ssid.list array.
 */
package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.ToString;

@ToString
public class GetSsidResponse extends BaseResponse {
    @SerializedName("ssid.list")
    public ArrayList<SsidInfoFromDevice> ssid;
}
