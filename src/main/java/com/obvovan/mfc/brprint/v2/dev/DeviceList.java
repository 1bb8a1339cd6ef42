/*
 * Device list with a default entry; onRestore notifies the default first, then each listed device.
 */
package com.obvovan.mfc.brprint.v2.dev;

public class DeviceList extends ArrayUuidList<DeviceBase> {

    public DeviceList(DeviceBase primary) {
        super(primary);
    }

    public void onRestore() {

        getDefault().onRestore();

        for (DeviceBase dev : this) {
            dev.onRestore();
        }
    }
}
