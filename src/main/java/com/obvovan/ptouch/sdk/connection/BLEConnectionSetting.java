/*
 * Bundles the Android context, Bluetooth adapter and printer MAC address for a Bluetooth Low
 * Energy connection; all three are final, set once by the constructor, with no null check.
 */
package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Where a Bluetooth Low Energy connection goes.
 */
public class BLEConnectionSetting {
    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;
    public final String macAddress;

    public BLEConnectionSetting(Context context, BluetoothAdapter bluetoothAdapter, String macAddress) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.macAddress = macAddress;
    }
}
