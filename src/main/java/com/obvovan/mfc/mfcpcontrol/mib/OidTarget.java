package com.obvovan.mfc.mfcpcontrol.mib;

import java.net.InetAddress;

/**
 * The object one read goes to: an OID on a device address.
 */
public interface OidTarget {
    String getOidString();

    /**
     * Null when no address has been set.
     */
    InetAddress getInetAddress();
}
