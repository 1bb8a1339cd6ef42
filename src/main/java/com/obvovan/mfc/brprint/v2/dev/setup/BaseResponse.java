package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * Fields shared by every /wlan/setup reply. WlanSetupUtil.verifyResponse rejects any reply whose
 * success is false.
 */
@ToString
public class BaseResponse {
    /**
     * A copy of the request value.
     */
    @SerializedName("magicid")
    public int magicId;
    /**
     * A value which indicates success or failure.
     */
    @SerializedName("success")
    public boolean success;
}
