package com.obvovan.ptouch.sdk.connection;

/**
 * Where a network connection goes: the printer's IP and MAC address, and whether the phone
 * shares its connection (tethering).
 */
public class WifiConnectionSetting {
    /**
     * Strings start null and tethering false until set.
     */
    public String ipAddr;
    public String macAddr;
    public boolean tethering;
}
