// Stand-in for the printer maker's device-finder library (DeviceFinder), which no registry serves:
// network discovery and single SNMP reads, done through SnmpDeviceClient over the served SNMP4J.
package jp.co.brother.adev.devicefinder.lib;

import java.util.Vector;

public class DeviceFinder {
    private final SnmpDeviceClient client = new SnmpDeviceClient();

    /** The devices that answer an SNMP request broadcast on the local network(s). */
    public Vector<FoundDevice> searchDevices(boolean tethering) {
        return client.search(SnmpDeviceClient.OID_SYS_DESCR, null, tethering);
    }

    /** The value of the OID on the device, or "" when it doesn't answer. */
    public String getSnmpValue(String ipAddress, String oid) {
        return client.getMibString(ipAddress, oid);
    }
}
