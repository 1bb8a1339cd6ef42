package com.obvovan.sdk.usb;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * Keeps the connection to the USB printer a print goes to: finds the attached printer, passes on
 * the answer to the permission request and opens the device once permitted.
 */
public class UsbConnectionManager {

    private static UsbConnectionManager instance;

    private final Context context;
    private PermissionRequest request;
    private UsbDevice device;
    private UsbDeviceConnection connection;

    /** Waits for the answer to one permission request. */
    public static class PermissionRequest extends BroadcastReceiver {

        public interface Listener {
            void onResult(boolean permitted);
        }

        private final Listener listener;

        PermissionRequest(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!UsbDeviceManager.ACTION_USB_PERMISSION.equals(intent.getAction())) {
                return;
            }
            // The receiver unregisters itself before calling back, so it answers one request only.
            context.unregisterReceiver(this);
            if (listener != null) {
                // A missing extra counts as refused.
                listener.onResult(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            }
        }
    }

    private UsbConnectionManager(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UsbConnectionManager getInstance() {
        if (instance == null) {
            instance = new UsbConnectionManager(ActivityThread.currentApplication());
        }
        return instance;
    }

    /** The listener gets the answer to the next permission request. */
    public synchronized void setPermissionCallback(PermissionRequest.Listener listener) {
        if (request != null) {
            // The old receiver may have unregistered itself after its answer, and unregistering it
            // again throws IllegalArgumentException.
            try {
                context.unregisterReceiver(request);
            } catch (IllegalArgumentException e) {
                // already answered
            }
        }
        // Only the latest listener is registered, and a request still waiting for an answer is
        // dropped.
        request = new PermissionRequest(listener);
        context.registerReceiver(request, new IntentFilter(UsbDeviceManager.ACTION_USB_PERMISSION));
    }

    /** The first attached printer, remembered for {@link #openDevice()}; null when none. */
    public UsbDevice findDevice(UsbManager usbManager) {
        // The field is cleared first so that openDevice never uses a device from an earlier search
        // when none is found now.
        device = null;
        if (usbManager != null && usbManager.getDeviceList() != null) {
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                for (int i = 0; i < d.getInterfaceCount(); i++) {
                    // Interface class 7 is the USB printer class. The first device with such an
                    // interface is taken.
                    if (d.getInterface(i).getInterfaceClass() == 7) {
                        device = d;
                        return device;
                    }
                }
            }
        }
        return device;
    }

    /** Opens the printer found last; the connection stays open for the print. */
    public synchronized UsbDeviceConnection openDevice() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // This returns null until permission for the found device has been granted.
        if (device == null || manager == null || !manager.hasPermission(device)) {
            return null;
        }
        if (connection != null) {
            // The previous connection is closed before opening, so at most one connection is kept.
            connection.close();
        }
        connection = manager.openDevice(device);
        return connection;
    }
}
