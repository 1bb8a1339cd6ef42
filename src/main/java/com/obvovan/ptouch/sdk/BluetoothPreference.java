package com.obvovan.ptouch.sdk;

/**
 * Bluetooth settings kept in the printer.
 */
public class BluetoothPreference {
    /**
     * -1 means the setting is unknown; Bluetooth_21 returns these unchanged.
     */
    public int enableSsp = -1;
    public int powerMode = -1;
}
