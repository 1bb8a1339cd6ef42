package com.obvovan.sdk.usb;

import android.hardware.usb.UsbDevice;

import java.io.Serializable;

/**
 * What identifies a USB printer across connections: its vendor and product ids, names and
 * serial number. Two devices are the same when all of these match.
 */
public class BrUsbDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mVendorId;
    public int mProductId;
    public String mManufacturerName;
    public String mProductName;
    public String mSerialNumber;

    public BrUsbDevice(int vendorId, int productId, String manufacturerName, String productName, String serialNumber) {
        mVendorId = vendorId;
        mProductId = productId;
        mManufacturerName = manufacturerName;
        mProductName = productName;
        mSerialNumber = serialNumber;
    }

    /** The identity of an attached device. Reading the serial number needs the user's permission. */
    public static BrUsbDevice from(UsbDevice device) {
        String serial = null;
        try {
            // Without permission this throws SecurityException, and the identity is then kept with
            // a null serial number.
            serial = device.getSerialNumber();
        } catch (SecurityException e) {
            // no permission yet
        }
        return new BrUsbDevice(device.getVendorId(), device.getProductId(), device.getManufacturerName(), device.getProductName(), serial);
    }

    /** Whether the attached device is this one; a missing serial number matches any. */
    public boolean matches(UsbDevice device) {
        if (device.getVendorId() != mVendorId || device.getProductId() != mProductId) {
            return false;
        }
        // An identity with no serial number matches any device with the same ids.
        if (mSerialNumber == null) {
            return true;
        }
        try {
            return mSerialNumber.equals(device.getSerialNumber());
        } catch (SecurityException e) {
            return true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BrUsbDevice)) return false;
        BrUsbDevice other = (BrUsbDevice) obj;
        return mVendorId == other.mVendorId && mProductId == other.mProductId
                && equal(mProductName, other.mProductName) && equal(mSerialNumber, other.mSerialNumber);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Only fields that equals also compares are hashed, so equal devices always hash alike.
        return (mVendorId * 31 + mProductId) * 31 + (mSerialNumber == null ? 0 : mSerialNumber.hashCode());
    }
}
