package com.obvovan.mfc.mfcpcontrol.func;

import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.net.InetAddress;

/**
 * A MIB object that is told which device address and which port to read through.
 */
public interface MibConnectionInterface<SELF> {
    /**
     * Returns SELF, so calls chain on the concrete type.
     */
    SELF setInetAddress(InetAddress address);

    SELF setMibPortAdapter(MibPortAdapter adapter);
}
