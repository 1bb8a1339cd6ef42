/*
 * Reads through a device's MIB port whether feature limiting is active and, if so, which functions
 * are allowed. The results are written into the shared SflFeatures instance. The constructor
 * captures the port adapter and connector identifier, and detectSflFeatures resets the shared
 * object before querying. Any skipped or failed check therefore leaves the defaults: feature
 * limiting off and every function available.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.TheApp;
import validation.Checks;
import app.stub.NoOpMibPort;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 通过MIB读取设备的sfl功能可用性。
 */
public class SflFeatureDetector {
    private String connectorIdentifier = null;
    private MibPortAdapter mibPortAdapter = NoOpMibPort.INSTANCE;

    /**
     * Without a device or connector, the no-op adapter and null identifier remain, so detection
     * returns defaults without touching the network.
     */
    public SflFeatureDetector(DeviceBase device) {
        if (device != null && device.getConnector() != null) {
            mibPortAdapter = device.getMibPortAdapter();
            connectorIdentifier = (String) Checks.requireNonNull(device.getConnector())
                    .getConnectorIdentifier();
        }
    }

    /**
     * Returns the same singleton that SflFeatures.getInstance hands out, so every caller sees the
     * latest detection. The reset comes first so that values from a previous device do not leak
     * into this result.
     */
    public SflFeatures detectSflFeatures() throws MibControlException, UnknownHostException {
        SflFeatures sflFeatures = SflFeatures.getInstance();
        sflFeatures.reset();

        if (connectorIdentifier == null) {
            return sflFeatures;
        }

        // The identifier is resolved as a host name or address literal. A name that cannot be
        // resolved throws UnknownHostException to the caller.
        InetAddress address = InetAddress.getByName(connectorIdentifier);
        if (address == null) {
            return sflFeatures;
        }

        // Queries are skipped for the zero address and for the no-op adapter, which is recognized
        // by comparing simple class names.
        if (!address.equals(TheApp.getZeroAddress()) && !mibPortAdapter.getClass().getSimpleName().equals(NoOpMibPort.class.getSimpleName())) {
            MibPortAdapter.MibType type = MibPortAdapter.MibType.Integer32;

            Integer isSFL = mibPortAdapter.getValue(address, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.3.0", type, Integer.class);
            AppLog.log("SFL", "isSFL=" + isSFL);
            // Only a first value of 2 switches on feature limiting. Each function flag then
            // becomes true only when its own value is exactly 1; for example, a scan value of 2
            // turns scanning off.
            if (isSFL == 2) {
                Integer isPcprint = mibPortAdapter.getValue(address, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4.11", type, Integer.class);
                AppLog.log("SFL", "isPcprint=" + isPcprint);
                Integer isScan = mibPortAdapter.getValue(address, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4.5", type, Integer.class);
                AppLog.log("SFL", "isScan=" + isScan);
                Integer isCopy = mibPortAdapter.getValue(address, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4.10", type, Integer.class);
                AppLog.log("SFL", "isCopy=" + isCopy);
                Integer isFaxtx = mibPortAdapter.getValue(address, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4.3", type, Integer.class);
                AppLog.log("SFL", "isFaxtx=" + isFaxtx);
                Integer isFaxrx = mibPortAdapter.getValue(address, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4.4", type, Integer.class);
                AppLog.log("SFL", "isFaxrx=" + isFaxrx);

                sflFeatures.setSflEnabled(true);

                sflFeatures.setPrintAvailable(isPcprint == 1);
                sflFeatures.setScanAvailable(isScan == 1);
                sflFeatures.setCopyAvailable(isCopy == 1);
                sflFeatures.setFaxTxAvailable(isFaxtx == 1);
                sflFeatures.setFaxRxAvailable(isFaxrx == 1);
            }
        }

        return sflFeatures;
    }
}
