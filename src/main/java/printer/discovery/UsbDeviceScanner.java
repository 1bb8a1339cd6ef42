/*
 * Polls the USB manager for printer devices every two seconds on a single background thread. Each
 * device not reported before goes to the listener as a UsbConnectorDescriptor. A start call is
 * ignored while a task exists, and stop only marks the task cancelled, so its loop ends after the
 * current pass.
 */
package printer.discovery;

import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import scan.ScanCallbacks;
import util.DeviceUtils;

public class UsbDeviceScanner extends ScanCallbacks {

    private ExecutorService executor = null;
    private ScanTask currentTask = null;
    private UsbDeviceManager usbManager;

    public UsbDeviceScanner() {
        executor = Executors.newSingleThreadExecutor();
        usbManager = UsbDeviceManager.getInstance();
    }

    public void start(Listener callbacks) {
        if (currentTask == null) {
            currentTask = new ScanTask(callbacks);
            executor.execute(currentTask);
        }
    }

    /**
     * Clearing currentTask lets start submit a new task. Because the executor is single-threaded,
     * that task begins only once the cancelled one leaves its loop.
     */
    public void stop() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * Shuts the executor down only while a task is still set, waiting up to one second before
     * interrupting it.
     */
    @Override
    protected void finalize() {
        if (currentTask != null) {
            currentTask.cancel();
            executor.shutdown();

            // Wait a while for existing tasks to terminate
            try {
                if (!executor.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow(); // Cancel currently executing tasks
                }
            } catch (Exception ie) {
                // (Re-)Cancel if current thread also interrupted
                executor.shutdownNow();
            }
        }
    }

    private class ScanTask implements Runnable {

        /**
         * Holds the devices this task has already reported, checked with BrUsbDevice equality.
         * Each new task starts with an empty list, so a restarted scan reports every device again.
         */
        private List<BrUsbDevice> knownDevices = new ArrayList<>();
        private Listener listener;
        private volatile boolean cancelled = false;

        public ScanTask(Listener listener) {
            this.listener = listener;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {

            while (!cancelled) {
                try {
                    List<BrUsbDevice> foundDevices = DeviceUtils.findUsbDevices(usbManager.getPrinterDevices());

                    for (BrUsbDevice usbDevice : foundDevices) {
                        if (!knownDevices.contains(usbDevice)) {
                            UsbConnectorDescriptor descriptor = new UsbConnectorDescriptor(usbDevice);
                            listener.onDeviceFound(descriptor);
                            knownDevices.add(usbDevice);
                        }
                    }

                    // An interrupt here is printed and the loop goes on; only the cancelled flag
                    // ends it.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
