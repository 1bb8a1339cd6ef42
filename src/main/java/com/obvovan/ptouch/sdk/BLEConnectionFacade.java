package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obvovan.ptouch.sdk.connection.BLEConnectionSetting;

/**
 * Resolves where a Bluetooth Low Energy connection goes: the address used last, or else the
 * address of the printer that advertises the local name.
 */
final class BLEConnectionFacade {

    private BLEConnectionFacade() {
    }

    /** The setting, or null when no address is known and no printer with the name answers in time. */
    static BLEConnectionSetting createBLEConnectionSetting(Context context, BluetoothAdapter adapter,
                                                           String localName, String address, long resolveTimeoutMs) {
        // A known address wins and no scan runs, even when a local name is also given.
        if (address != null && !address.isEmpty()) {
            return new BLEConnectionSetting(context, adapter, address);
        }
        if (localName == null || localName.isEmpty()) {
            return null;
        }
        // The scan runs only when no address is given; a null result or a result without a device
        // means nothing matched in time.
        BLEDeviceSearcherResult found = new BLEDeviceSearcher(adapter).scanSync(localName, resolveTimeoutMs);
        if (found == null || found.device == null) {
            return null;
        }
        // Uses the found device's address, so the setting points at that exact printer.
        return new BLEConnectionSetting(context, adapter, found.device.getAddress());
    }
}
