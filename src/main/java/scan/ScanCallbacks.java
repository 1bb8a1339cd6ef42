package scan;

import com.obvovan.sdk.common.ConnectorDescriptor;

/**
 * Base of the device finders (network broadcast, Bluetooth, USB): each reports the devices it
 * finds to a Listener, from its own worker thread.
 */
public abstract class ScanCallbacks {

    public interface Listener {
        /**
         * Runs on the finder's worker thread, so UI updates must be moved to the main thread.
         */
        void onDeviceFound(ConnectorDescriptor descriptor);
    }
}
