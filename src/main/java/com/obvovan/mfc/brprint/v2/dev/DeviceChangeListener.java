package com.obvovan.mfc.brprint.v2.dev;

/**
 * Told when the current device changes.
 */
public interface DeviceChangeListener {
    /**
     * @return true when the listener's state changed with the device
     */
    boolean onDeviceChanged(DeviceBase device);
}
