// Part of the device stand-in (see NetworkDeviceStandIn): the SNMP v1 agent on UDP 161, on the served
// SNMP4J. It holds the objects that the app's SNMP code reads (discovery, the connector descriptor,
// OidFactory, SflFeatureDetector, the firmware and opt-in checks) with the stand-in's values, answers
// GET and GETNEXT from them, stores what a SET sends, and answers noSuchName for any other object.
package devicestandin;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

class MibAgent implements CommandResponder, AutoCloseable {
    /** The maker's printer objects. */
    private static final String PRINTER = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.";
    /** The maker's function-lock objects. */
    private static final String LOCK = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.";
    /** The maker's web-service objects. */
    private static final String SERVICE = "1.3.6.1.4.1.2435.2.4.3.2435.5.";
    /** Alert code of a ready device. */
    private static final int ALERT_READY = 10001;

    private final TreeMap<OID, Variable> values = new TreeMap<>();
    private final Snmp snmp;

    MibAgent(InetAddress address, NetworkDeviceStandIn device) throws IOException {
        fill(device);
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(address, 161)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    private void fill(NetworkDeviceStandIn device) {
        // Identity: the standard system, interface and host resources objects.
        put("1.3.6.1.2.1.1.1.0", device.getModelName() + " network printer, scanner and fax");
        put("1.3.6.1.2.1.1.5.0", device.getNodeName());
        put("1.3.6.1.2.1.1.6.0", "Office");
        put("1.3.6.1.2.1.2.2.1.6.1", device.getMacAddress());
        put("1.3.6.1.2.1.25.3.2.1.3.1", device.getModelName());
        put("1.3.6.1.2.1.25.3.2.1.5.1", 2); // running
        put("1.3.6.1.4.1.1240.2.3.4.1.1.0", device.getNodeName());
        put("1.3.6.1.4.1.1240.2.3.4.1.4.0", device.getFirmwareVersion());
        put("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", device.getAddress());
        put(PRINTER + "1.0", device.getSerialNumber());

        // Status: ready; messages in UTF-8 (charset code 106).
        put("1.3.6.1.2.1.43.5.1.1.2.1", 1);
        put("1.3.6.1.2.1.43.7.1.1.4.1.1", 106);
        put("1.3.6.1.2.1.43.18.1.1.6.1.1", ALERT_READY);
        put("1.3.6.1.2.1.43.18.1.1.8.1.1", "Ready");
        put(PRINTER + "6.0", ALERT_READY);

        // Supplies: ink levels in percent, black, cyan, magenta, yellow; their colour codes and
        // cartridge names; the counters and ink states as BrIM entries.
        String[] colours = {"Black", "Cyan", "Magenta", "Yellow"};
        int[] colourCodes = {1, 3, 4, 2};
        int[] levels = {80, 60, 40, 10};
        ByteArrayOutputStream brim = new ByteArrayOutputStream();
        brimEntry(brim, 0, 1234); // page counter
        for (int i = 0; i < colours.length; i++) {
            put("1.3.6.1.2.1.43.11.1.1.3.1." + (i + 1), levels[i]);
            put("1.3.6.1.2.1.43.12.1.1.4.1." + (i + 1), colours[i].toLowerCase());
            put(PRINTER + "70.1.1.2." + (i + 1), colourCodes[i]);
            put(PRINTER + "70.1.1.3." + (i + 1), "LC-9" + colours[i].charAt(0));
            brimEntry(brim, 49 + i, levels[i] > 10 ? 0 : 1); // ink state: ok or low
            brimEntry(brim, 129 + i, levels[i]); // ink life
        }
        brim.write(255);
        put(PRINTER + "8.0", brim.toByteArray());
        put(PRINTER + "70.3.0", 1); // supplies visible
        put(PRINTER + "70.4.0", 0); // cartridges

        // Icons, served by the web server.
        put(PRINTER + "59.1.0", 3);
        for (int i = 1; i <= 3; i++) {
            put(PRINTER + "59.2.1.2." + i, i);
            put(PRINTER + "59.2.1.3." + i, DeviceWebServer.ICON_PATHS[i - 1]);
        }

        // Fax: supported, memory receive in Storage mode, 2 of 100 places used.
        put(PRINTER + "65.1.0", 1);
        put(PRINTER + "65.2.0", 1);
        put("1.3.6.1.4.1.2435.2.3.9.2.101.2.1.1.0", 1); // duplex
        put(PRINTER + "61.1.0", 2);
        put(PRINTER + "61.2.0", 100);
        put(PRINTER + "61.3.0", 98);
        put(PRINTER + "61.4.0", 0);
        put(PRINTER + "61.5.0", 1);
        put(PRINTER + "61.6.1.2.1", 1); // print
        put(PRINTER + "61.6.1.2.2", 2); // storage
        put(PRINTER + "61.7.0", 2);
        put(PRINTER + "67.1.0", 0); // dial prefix off
        put(PRINTER + "67.2.0", "");
        put(PRINTER + "68.1.1.2.1", 1); // station id: fax number
        put(PRINTER + "68.1.1.3.1", "0123456789");
        put(PRINTER + "68.1.1.2.2", 3); // station id: name
        put(PRINTER + "68.1.1.3.2", device.getNodeName());

        // No function is locked; every function is public.
        put(LOCK + "3.0", 1);
        for (int function : new int[]{3, 4, 5, 10, 11}) {
            put(LOCK + "5.1.4." + function, 1);
        }
        put("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.30.0", 1); // flatbed origin: left top

        // The web service: supported, on, version 3, with device info, remote copy, PJL and MIB
        // set enabled, and no password (authentication not supported).
        put(SERVICE + "39.1.0", 1);
        put(SERVICE + "39.2.0", 1);
        put(SERVICE + "39.3.0", 3);
        int[] capabilities = {1, 2, 3, 5, 11};
        int[] states = {1, 1, 0, 1, 1};
        for (int i = 0; i < capabilities.length; i++) {
            put(SERVICE + "39.5.1.2." + (i + 1), capabilities[i]);
            put(SERVICE + "39.5.1.3." + (i + 1), states[i]);
        }
        // Firmware information, one "KEY=\"value\"" line an object, as the firmware check walks it.
        String[] firmware = {"MODEL=\"" + device.getModelName() + "\"", "SERIAL=\"" + device.getSerialNumber() + "\"",
                "SPEC=\"0001\"", "FIRMID=\"MAIN\"", "FIRMVER=\"" + device.getFirmwareVersion() + "\""};
        for (int i = 0; i < firmware.length; i++) {
            put("1.3.6.1.4.1.2435.2.4.3.99.3.1.6.1.2." + (i + 1), firmware[i]);
        }
        // Product improvement programme and the device's cloud client.
        put(SERVICE + "36.32.0", 0);
        put(SERVICE + "36.33.0", 1);
        put(SERVICE + "44.3.1.5.1", 0);
        put(SERVICE + "44.4.0", 0);
    }

    /** One BrIM entry: id, flag (1: valid), length 4 and a big-endian int. */
    private static void brimEntry(ByteArrayOutputStream out, int id, int value) {
        out.write(id);
        out.write(1);
        out.write(4);
        out.write(ByteBuffer.allocate(4).putInt(value).array(), 0, 4);
    }

    /** Holds the value: an Integer as INTEGER, a String or byte[] as OCTET STRING. */
    synchronized void put(String oid, Object value) {
        values.put(new OID(oid), toVariable(value));
    }

    /** The held value as an Integer, String (text) or byte[], or null. */
    synchronized Object get(String oid) {
        Variable v = values.get(new OID(oid));
        if (v instanceof OctetString) {
            byte[] bytes = ((OctetString) v).getValue();
            return ((OctetString) v).isPrintable() ? new String(bytes, StandardCharsets.UTF_8) : bytes;
        }
        return v == null ? null : v.toInt();
    }

    private static Variable toVariable(Object value) {
        if (value instanceof Integer) {
            return new Integer32((Integer) value);
        }
        if (value instanceof byte[]) {
            return new OctetString((byte[]) value);
        }
        return new OctetString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null) {
            return;
        }
        int type = request.getType();
        if (type != PDU.GET && type != PDU.GETNEXT && type != PDU.SET) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        synchronized (this) {
            for (int i = 0; i < response.size(); i++) {
                VariableBinding vb = response.get(i);
                if (type == PDU.SET) {
                    values.put(vb.getOid(), vb.getVariable());
                    continue;
                }
                Map.Entry<OID, Variable> found = type == PDU.GET
                        ? entry(vb.getOid()) : values.higherEntry(vb.getOid());
                if (found == null) {
                    // v1: the whole request fails, naming the first object it doesn't hold.
                    response = (PDU) request.clone();
                    response.setType(PDU.RESPONSE);
                    response.setErrorStatus(PDU.noSuchName);
                    response.setErrorIndex(i + 1);
                    break;
                }
                vb.setOid(found.getKey());
                vb.setVariable(found.getValue());
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            // the requester is gone
        }
        event.setProcessed(true);
    }

    private Map.Entry<OID, Variable> entry(OID oid) {
        Variable v = values.get(oid);
        return v == null ? null : new java.util.AbstractMap.SimpleEntry<>(oid, v);
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }
}
