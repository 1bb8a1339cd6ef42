package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * connect.ap body used when neither an auth mode nor an enc mode is given.
 */
@ToString
public class ConnectApRequest extends BaseRequest {
    /**
     * SSID of the AP to connect to.
     */
    @SerializedName("ssid.ap")
    public String ssidAp;

    /**
     * Password of the AP to connect to.
     */
    @SerializedName("pass")
    public String pass;

    /**
     * Fills both the inherited fields and the AP credentials.
     */
    public static ConnectApRequest createConnectApRequest( int magicId,  String command,  String ssidAp,  String pass) {
        ConnectApRequest instance = new ConnectApRequest();
        instance.magicId = magicId;
        instance.cmd = command;
        instance.ssidAp = ssidAp;
        instance.pass = pass;
        return instance;
    }
}
