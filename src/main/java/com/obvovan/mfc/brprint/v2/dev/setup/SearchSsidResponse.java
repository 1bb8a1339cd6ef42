package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * Reply to search.ssid.
 */
@ToString
public class SearchSsidResponse extends BaseResponse {
    /**
     * Wait time reported by the device.
     */
    @SerializedName("wait.time")
    public int waitTime;
}
