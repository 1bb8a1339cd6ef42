package com.obvovan.ptouch.sdk.connection;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterSpec;

/**
 * Where a USB connection goes: the USB manager (shared) and the attached printer of the model.
 */
public class UsbConnectionSetting {
    private static UsbManager usbManager;

    public UsbDevice mDevice;
    public final PrinterSpec mSpec;

    public UsbConnectionSetting(PrinterSpec spec) {
        this.mSpec = spec;
        // The device is looked up once here, so setUsbManager must come first; without a manager
        // mDevice is null.
        this.mDevice = usbManager == null ? null : UsbConnection.getUsbDevice(usbManager);
    }

    public static UsbManager getUsbManager() {
        return usbManager;
    }

    public static void setUsbManager(UsbManager manager) {
        usbManager = manager;
    }
}
