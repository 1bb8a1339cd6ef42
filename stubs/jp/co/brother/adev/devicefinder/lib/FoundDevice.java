// Stand-in for the printer maker's device-finder library (FoundDevice), which no registry serves:
// a device that answered an SNMP discovery request.
package jp.co.brother.adev.devicefinder.lib;

public class FoundDevice {
    private final String ipAddress;

    FoundDevice(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
