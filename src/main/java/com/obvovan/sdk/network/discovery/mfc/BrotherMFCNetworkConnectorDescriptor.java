package com.obvovan.sdk.network.discovery.mfc;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.presets.DeviceCapabilityFactory;
import com.obvovan.sdk.common.socket.devicemanagement.mib.BocServiceMIBQueryObject;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;
import com.obvovan.sdk.network.BrDatagramSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Locale;

import brother.discovery.NetworkConnectorDescriptor;

/**
 * A multi-function device found on the network. Its model name, node name, location and MAC
 * address are read from the device's standard SNMP objects; the functions it offers follow from
 * its model series.
 */
public class BrotherMFCNetworkConnectorDescriptor extends NetworkConnectorDescriptor {

    /** hrDeviceDescr of the first device: the vendor name followed by the model name */
    public static final String OID_MODEL_NAME = "1.3.6.1.2.1.25.3.2.1.3.1";
    /** sysName */
    public static final String OID_NODE_NAME = "1.3.6.1.2.1.1.5.0";
    /** sysLocation */
    public static final String OID_LOCATION = "1.3.6.1.2.1.1.6.0";
    /** ifPhysAddress of the first interface */
    public static final String OID_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6.1";

    /**
     * Passed to each GET together with SNMP_RETRIES, so a silent device keeps query() waiting at
     * least this long.
     */
    private static final int SNMP_TIMEOUT_MS = 2000;
    private static final int SNMP_RETRIES = 2;

    private final String address;
    /**
     * Once true, createConnector no longer starts a read.
     */
    private boolean queried;

    /** Describes the device at the address, reading its values now. */
    public BrotherMFCNetworkConnectorDescriptor(String address) {
        // Reads the device over the network before returning, so this constructor blocks.
        this(address, true);
    }

    /** Describes the device at the address; its values are read now when query is true. */
    public BrotherMFCNetworkConnectorDescriptor(String address, boolean query) {
        super(address);
        this.address = address;
        this.queried = query;
        if (query) {
            query();
        }
    }

    /** Reads the device first when it was not read yet; null when it answered nothing. */
    @Override
    public IConnector createConnector(CountrySpec countrySpec) {
        if (!queried) {
            // Set before reading, so a failed read is not repeated on later calls.
            queried = true;
            query();
        }
        // A model name is the sign that the device answered; without one no connector is made.
        return getString(Keys.MODEL_NAME) == null ? null : super.createConnector(countrySpec);
    }

    /** Reads the device's values; values it does not answer stay unset. */
    public void query() {
        SnmpClient client = new SnmpClient();
        try {
            // 161 is the standard SNMP port. An unresolvable address throws IOException here,
            // leaving every value unset.
            if (!client.bind(new BrDatagramSocket(InetAddress.getByName(address), 161))) {
                return;
            }
            SnmpRequest request = new SnmpRequest();
            // Results are matched by OID below, not by position, so the order of these requests
            // does not matter.
            request.addVarbind(OID_MODEL_NAME);
            request.addVarbind(OID_NODE_NAME);
            request.addVarbind(OID_LOCATION);
            request.addVarbind(OID_MAC_ADDRESS);
            SnmpResult result = client.requestGet(request, SNMP_TIMEOUT_MS, SNMP_RETRIES);
            // A failed or timed-out request sets nothing.
            if (result.state != SnmpResult.SnmpState.SuccessRequest) {
                return;
            }
            for (Varbind vb : result.results) {
                String oid = vb.getOid();
                if (OID_MODEL_NAME.equals(oid)) {
                    // Strips the vendor prefix so that the name starts with the series prefix
                    // support() tests, such as MFC- or HL-.
                    setValue(Keys.MODEL_NAME, vb.getValue().getValue().replace("Brother ", "").trim());
                } else if (OID_NODE_NAME.equals(oid)) {
                    setValue(Keys.NODE_NAME, vb.getValue().getValue());
                } else if (OID_LOCATION.equals(oid)) {
                    // Location is stored as the raw value on the connector, not as a string.
                    setConnectorValue(Keys.LOCATION, vb.getValue());
                } else if (OID_MAC_ADDRESS.equals(oid)) {
                    // The MAC address becomes uppercase hex without separators; for example, bytes
                    // 00 1B A9 give "001BA9".
                    setValue(Keys.MAC_ADDRESS, toHex(vb.getValue().getBytes()));
                }
            }
            // Runs after the loop because it needs the model name set there.
            queryDevice(getModelName(), new BocServiceMIBQueryObject());
        } catch (IOException e) {
            // the device did not answer: no values
        } finally {
            // The client is closed on every path, including a failed bind.
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static String toHex(byte[] bytes) {
        // A null array gives null, and an empty array gives an empty string.
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps negative bytes positive, so the byte 0xA9 prints as A9 and is not
            // sign-extended.
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Printers (HL) print, document scanners (ADS) scan, multi-function devices (MFC, DCP) do
     * both, and MFC models also fax. Scan devices offer the web service for scan and fax.
     */
    @Override
    public boolean support(Function function) {
        String model = getModelName();
        if (model == null) {
            return false;
        }
        // MFC and DCP count as both printer and scanner. The prefixes are case-sensitive.
        boolean printer = model.startsWith("HL-") || model.startsWith("MFC-") || model.startsWith("DCP-");
        boolean scanner = model.startsWith("ADS-") || model.startsWith("MFC-") || model.startsWith("DCP-");
        switch (function) {
            case Print:
                return printer;
            case Scan:
            // Phoenix follows scan support.
            case Phoenix:
                return scanner;
            case Fax:
                return model.startsWith("MFC-");
            case DeviceStatus:
                // Any device that answered with a model name offers status; an unknown model
                // offers nothing.
                return true;
            default:
                return false;
        }
    }

    /** Adds CD label printing to the connector's device when this device reports it. */
    public void refreshCdLabelInfo(IConnector connector) {
        new DeviceCapabilityFactory().addCdLabelSize(this, connector);
    }

    /** Rebuilds the connector's paper trays from what this device reports. */
    public void refreshTrayBinInfo(IConnector connector) {
        new DeviceCapabilityFactory().refreshPaperTrays(this, connector);
    }
}
