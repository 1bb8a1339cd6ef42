package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * Where a Bluetooth connection goes: the adapter (shared) and the printer's address.
 */
public class BluetoothConnectionSetting {
    /**
     * Shared by every setting; null falls back to the platform's default adapter, so setting null
     * restores it.
     */
    private static BluetoothAdapter bluetoothAdapter;

    public String macAddress;

    public static BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter != null ? bluetoothAdapter : BluetoothAdapter.getDefaultAdapter();
    }

    public static void setBluetoothAdapter(BluetoothAdapter adapter) {
        bluetoothAdapter = adapter;
    }
}
