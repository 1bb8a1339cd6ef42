/*
 * Ties one remembered USB identity to one printer object and hands jobs to it. validate looks that
 * identity up among attached printer-class devices through UsbDeviceManager and checks that the
 * app already holds permission; it requests none. submit binds the job to this connector before
 * committing it, so a job that refuses the binding is never committed.
 */
package com.obvovan.sdk.usb;

import android.app.ActivityThread;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.esprint.IPJPrinter;
import com.obvovan.sdk.esprint.PJPrinter;

/**
 * A connector to a PJ-series printer attached over USB, identified by its USB identity.
 */
public class UsbConnector implements IConnector, IPJPrinter {
    private static final long serialVersionUID = 1L;

    private final BrUsbDevice usbDevice;
    private final PJPrinter printer;

    public UsbConnector(BrUsbDevice usbDevice, PJPrinter printer) {
        this.usbDevice = usbDevice;
        this.printer = printer;
    }

    @Override
    public IUnknown queryInterface(String interfaceName) {
        // Answers with itself for IUnknown, IConnector or ID, and null for any other name.
        if ("IUnknown".equals(interfaceName) || "IConnector".equals(interfaceName) || ID.equals(interfaceName)) {
            return this;
        }
        return null;
    }

    @Override
    public PJPrinter getPJPrinter() {
        return printer;
    }

    @Override
    public Device getDevice() {
        // The same object as getPJPrinter, returned as a Device.
        return printer;
    }

    /** The printer is attached and the app may use it. */
    @Override
    public boolean validate() {
        Context context = ActivityThread.currentApplication();
        UsbManager manager = context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
        android.hardware.usb.UsbDevice device = UsbDeviceManager.getInstance().findUsbDevice(usbDevice);
        return manager != null && device != null && manager.hasPermission(device);
    }

    @Override
    public Job.JobState submit(Job job) {
        if (!job.bind(this)) {
            return Job.JobState.ErrorJobConnectionFailure;
        }
        return job.commit();
    }

    @Override
    public Object getConnectorIdentifier() {
        // The USB identity, whose equals compares ids, product name and serial number but not
        // manufacturer name.
        return usbDevice;
    }
}
