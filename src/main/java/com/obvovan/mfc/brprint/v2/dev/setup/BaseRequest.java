package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * Gson body for /wlan/setup. The device selects the operation from cmd. magicId is echoed back in
 * BaseResponse.
 */
@ToString
public class BaseRequest {
    /**
     * An ID that is returned as a response value.
     */
    @SerializedName("magicid")
    public int magicId;

    /**
     * A command.
     */
    @SerializedName("cmd")
    public String cmd;

    /**
     * Builds a request with only the two common fields.
     */
    public static BaseRequest create(int magicId, String cmd) {
        BaseRequest instance = new BaseRequest();
        instance.magicId = magicId;
        instance.cmd = cmd;
        return instance;
    }
}
