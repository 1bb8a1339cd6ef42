/*
 * Request body for get.network.info that adds the net.if interface name to the base magic id and
 * command.
 */
package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class GetNetworkInfoRequest extends BaseRequest {
    /**
     * Interface type
     */
    @SerializedName("net.if")
    public String netIf;

    /**
     * WlanSetupUtil calls this with magic id 10, the get.network.info command and interface wlan.
     */
    public static GetNetworkInfoRequest createNetworkInfoRequest( int magicId,  String command,  String netIf) {
        GetNetworkInfoRequest instance = new GetNetworkInfoRequest();
        instance.magicId = magicId;
        instance.cmd = command;
        instance.netIf = netIf;
        return instance;
    }
}
