package com.obvovan.sdk.usb;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds attached USB printers and passes on the answer to a request for permission to use one.
 */
public class UsbDeviceManager {

    /** The action of the broadcast that carries the answer to a permission request. */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /** USB interface class of printers. */
    private static final int USB_CLASS_PRINTER = 7;

    private static UsbDeviceManager instance;

    private final Context context;
    private PermissionReceiver receiver;

    /** Receives the answer to a permission request and hands it to its listener. */
    public static class PermissionReceiver extends BroadcastReceiver {

        public interface PermissionListener {
            void onResult(boolean granted);
        }

        private final PermissionListener listener;

        PermissionReceiver(PermissionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions and a null listener are ignored. An answer without the extra counts as
            // denied.
            if (ACTION_USB_PERMISSION.equals(intent.getAction()) && listener != null) {
                listener.onResult(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            }
        }
    }

    private UsbDeviceManager(Context context) {
        // The application context is kept when there is one, so this long-lived instance holds no
        // shorter-lived context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UsbDeviceManager getInstance() {
        if (instance == null) {
            // The first call must come after the application exists, since a null context fails in
            // the constructor.
            instance = new UsbDeviceManager(ActivityThread.currentApplication());
        }
        return instance;
    }

    private UsbManager getUsbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** The attached devices that have a printer interface. */
    public List<UsbDevice> getPrinterDevices() {
        List<UsbDevice> printers = new ArrayList<>();
        UsbManager manager = getUsbManager();
        // With no USB service or no device list, the result is an empty list, not null.
        if (manager == null || manager.getDeviceList() == null) {
            return printers;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == USB_CLASS_PRINTER) {
                    printers.add(device);
                    // A device with several printer interfaces is added only once.
                    break;
                }
            }
        }
        return printers;
    }

    /** The attached device that is the given printer, or null. */
    public UsbDevice findUsbDevice(BrUsbDevice brUsbDevice) {
        if (brUsbDevice == null) return null;
        for (UsbDevice device : getPrinterDevices()) {
            if (brUsbDevice.matches(device)) {
                return device;
            }
        }
        return null;
    }

    /** Passes the answers to permission requests to the listener until unregistered. */
    public synchronized void registerPermissionListener(PermissionReceiver.PermissionListener listener) {
        // Any earlier receiver is dropped first, so only one listener hears the answers and no old
        // receiver stays registered.
        unregisterPermissionListener();
        receiver = new PermissionReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(ACTION_USB_PERMISSION));
    }

    public synchronized void unregisterPermissionListener() {
        if (receiver != null) {
            // Cleared after unregistering, so a second call does nothing instead of unregistering
            // a receiver that is already gone.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
