// Stand-in for the printer maker's device-finder library (SnmpDeviceClient), which no registry serves:
// SNMPv1 reads (community "public") and broadcast discovery through the served SNMP4J. A value comes back as
// text: a printable octet string as itself, other octet strings as "0x" and hex bytes split by ':',
// numbers in decimal, "" when the device doesn't answer or has no such object. The system property
// device.address (the one setting for the fixed addresses, default the broadcast addresses) points
// discovery at one address, such as the device stand-in on this machine; devicefinder.port (default
// 161) sets the port.
package jp.co.brother.adev.devicefinder.lib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SnmpDeviceClient {
    static final String OID_SYS_DESCR = "1.3.6.1.2.1.1.1.0";
    private static final String OID_MAC_ADDRESS = "1.3.6.1.2.1.2.2.1.6.1";
    private static final String COMMUNITY = "public";

    private int retryCount = 1;
    private int timeout = 1000;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The time to wait for an answer, in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The value of the OID on the device, or "" when it doesn't answer. */
    public String getMibString(String ipAddress, String oid) {
        Snmp snmp = null;
        try {
            snmp = open();
            ResponseEvent event = snmp.send(request(oid), target(InetAddress.getByName(ipAddress)));
            return event == null ? "" : valueOf(event.getResponse());
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            close(snmp);
        }
    }

    /** The devices whose MAC address (in any case, with or without "0x" and ':') is the one given. */
    public Vector<FoundDevice> searchByMacAddress(String macAddress, boolean tethering) {
        return search(OID_MAC_ADDRESS, normalizeMac(macAddress), tethering);
    }

    /**
     * Broadcasts a read of the OID and gathers, in order of answer, the devices that answer it; with a
     * wanted MAC address only those whose answer is that address. With tethering, the request also goes to
     * the broadcast address of every local IPv4 network, such as the phone's own hotspot.
     */
    Vector<FoundDevice> search(String oid, String wantedMac, boolean tethering) {
        final List<String> found = Collections.synchronizedList(new ArrayList<String>());
        Snmp snmp = null;
        try {
            snmp = open();
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onResponse(ResponseEvent event) {
                    // Not cancelled here: a broadcast request takes every answer until it times out.
                    String value = valueOf(event.getResponse());
                    if (value.isEmpty() || !(event.getPeerAddress() instanceof UdpAddress)) {
                        return;
                    }
                    if (wantedMac != null && !wantedMac.equals(hexOf(event.getResponse()))) {
                        return;
                    }
                    String ip = ((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
                    if (!found.contains(ip)) {
                        found.add(ip);
                    }
                }
            };
            List<PDU> sent = new ArrayList<>();
            for (InetAddress address : searchAddresses(tethering)) {
                PDU pdu = request(oid);
                snmp.send(pdu, target(address), null, listener);
                sent.add(pdu);
            }
            Thread.sleep((long) timeout * (retryCount + 1));
            for (PDU pdu : sent) {
                snmp.cancel(pdu, listener);
            }
        } catch (IOException | RuntimeException e) {
            // No network: the devices found so far are the answer.
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            close(snmp);
        }
        Vector<FoundDevice> devices = new Vector<>();
        synchronized (found) {
            for (String ip : found) {
                devices.add(new FoundDevice(ip));
            }
        }
        return devices;
    }

    private static Set<InetAddress> searchAddresses(boolean tethering) throws IOException {
        Set<InetAddress> addresses = new LinkedHashSet<>();
        String configured = System.getProperty("device.address");
        if (configured != null && !configured.isEmpty()) {
            addresses.add(InetAddress.getByName(configured));
            return addresses;
        }
        addresses.add(InetAddress.getByName("255.255.255.255"));
        if (tethering) {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getAddress() instanceof Inet4Address && ia.getBroadcast() != null) {
                        addresses.add(ia.getBroadcast());
                    }
                }
            }
        }
        return addresses;
    }

    private static Snmp open() throws IOException {
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
        snmp.listen();
        return snmp;
    }

    private static void close(Snmp snmp) {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException ignored) {
                // Closing a socket that failed changes nothing for the caller.
            }
        }
    }

    private static PDU request(String oid) {
        PDU pdu = new PDU();
        pdu.setType(PDU.GET);
        pdu.add(new VariableBinding(new OID(oid)));
        return pdu;
    }

    private CommunityTarget target(InetAddress address) {
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(COMMUNITY));
        target.setAddress(new UdpAddress(address, Integer.getInteger("devicefinder.port", 161)));
        target.setVersion(SnmpConstants.version1);
        target.setRetries(retryCount);
        target.setTimeout(timeout);
        return target;
    }

    private static String valueOf(PDU response) {
        if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0) {
            return "";
        }
        Variable variable = response.get(0).getVariable();
        if (variable == null || variable.isException()) {
            return "";
        }
        if (variable instanceof OctetString) {
            OctetString octets = (OctetString) variable;
            if (isText(octets.getValue())) {
                return octets.toString();
            }
            return octets.length() == 0 ? "" : "0x" + octets.toHexString(':').toUpperCase();
        }
        if (variable instanceof Integer32 || variable instanceof UnsignedInteger32 || variable instanceof Counter64) {
            return Long.toString(variable.toLong());
        }
        return variable.toString();
    }

    /** The answer's octet string as hex digits without separators, or "" for another answer. */
    private static String hexOf(PDU response) {
        Variable variable = response.get(0).getVariable();
        return variable instanceof OctetString ? normalizeMac(((OctetString) variable).toHexString()) : "";
    }

    private static boolean isText(byte[] bytes) {
        if (bytes.length == 0) {
            return false;
        }
        for (byte b : bytes) {
            if ((b < 0x20 || b > 0x7e) && b != '\t' && b != '\r' && b != '\n') {
                return false;
            }
        }
        return true;
    }

    private static String normalizeMac(String mac) {
        String hex = mac.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        return hex.replace(":", "").replace("-", "").toUpperCase();
    }
}
