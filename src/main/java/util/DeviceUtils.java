package util;

import android.hardware.usb.UsbDevice;

import com.obvovan.sdk.usb.BrUsbDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for the device finders.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A null collection (no adapter answer) gives an empty list.
     */
    public static <T> List<T> toList(Collection<T> devices) {
        // This is always a new list, so changing it leaves the caller's collection as it was.
        return devices == null ? new ArrayList<T>() : new ArrayList<T>(devices);
    }

    /**
     * The identities of the attached USB devices.
     */
    public static List<BrUsbDevice> findUsbDevices(List<UsbDevice> devices) {
        List<BrUsbDevice> found = new ArrayList<BrUsbDevice>();
        // There is one entry per device, in the input's order. A null list throws here.
        for (UsbDevice device : devices) {
            found.add(BrUsbDevice.from(device));
        }
        return found;
    }
}
