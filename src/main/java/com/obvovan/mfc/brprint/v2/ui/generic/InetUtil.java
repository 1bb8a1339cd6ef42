package com.obvovan.mfc.brprint.v2.ui.generic;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network address helpers.
 */
public class InetUtil {

    /** The IPv4 broadcast address of each interface that is up, or the limited broadcast if none. */
    public static List<String> getAllOfBroadcastAddresses() {
        List<String> list = new ArrayList<>();
        // The device.address setting (this machine, in a run) replaces every broadcast address.
        if (System.getProperty("device.address") != null) return new ArrayList<>(Collections.singletonList(System.getProperty("device.address")));
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down, and loopback, never add an address.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    // IPv6 addresses have no broadcast, so only IPv4 ones are added. Two
                    // interfaces on one subnet add the same address twice.
                    if (address.getBroadcast() != null) {
                        list.add(address.getBroadcast().getHostAddress());
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interface list: fall back to the limited broadcast below
        }
        // Also reached when every interface was skipped, so the list returned is never empty.
        if (list.isEmpty()) {
            list.add("255.255.255.255");
        }
        return list;
    }
}
