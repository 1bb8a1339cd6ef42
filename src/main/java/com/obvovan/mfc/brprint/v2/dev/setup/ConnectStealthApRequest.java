package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * connect.ap body used when an auth mode or an enc mode is non-empty. This class is not a subclass
 * of ConnectApRequest, and WlanSetupUtil relies on that to choose the endpoint method.
 */
@ToString
public class ConnectStealthApRequest extends BaseRequest {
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
     * The authentication system.
     */
    @SerializedName("auth.mode")
    public String authMode;

    /**
     * The encryption system.
     */
    @SerializedName("enc.mode")
    public String encMode;

    /**
     * Fills every field, including the auth and enc modes.
     */
    public static ConnectStealthApRequest createStealthApRequest( int magicId,  String command,  String ssidAp,  String pass,  String authMode,  String encMode) {
        ConnectStealthApRequest instance = new ConnectStealthApRequest();
        instance.magicId = magicId;
        instance.cmd = command;
        instance.ssidAp = ssidAp;
        instance.pass = pass;
        instance.authMode = authMode;
        instance.encMode = encMode;
        return instance;
    }
}
