package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * Reply to get.network.info. Any field the device omits stays null after Gson parsing.
 */
@ToString
public class GetNetworkInfoResponse extends BaseResponse {
    /**
     * Interface type
     */
    @SerializedName("net.if")
    public String netIf;

    /**
     * SSID of the AP that the device is connecting to.
     */
    @SerializedName("ssid.ap")
    public String ssidAp;

    /**
     * IP address.
     */
    @SerializedName("ip.addr.v4")
    public String ipAddrV4;

    /**
     * MAC address.
     */
    @SerializedName("mac.addr")
    public String macAddr;

    /**
     * The node name that identifies the equipment.
     */
    @SerializedName("node.name")
    public String nodeName;
}
