package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * A device found by a Bluetooth Low Energy scan and what it advertised.
 */
class BLEDeviceSearcherResult {
    final BluetoothDevice device;
    final ScanRecord scanRecord;

    /**
     * Neither argument is checked, so either field may hold null.
     */
    BLEDeviceSearcherResult(BluetoothDevice device, ScanRecord scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }
}
