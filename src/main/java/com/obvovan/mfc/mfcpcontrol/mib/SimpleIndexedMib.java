package com.obvovan.mfc.mfcpcontrol.mib;

import java.net.InetAddress;
import java.util.List;

/**
 * A MIB column: the values at base OID .1, .2, ... up to the first one that cannot be read.
 */
public class SimpleIndexedMib<T> extends OidArrayBase<SimpleIndexedMib<T>, T> {

    public SimpleIndexedMib(final String baseOid, final MibValueAdapter<T> reader) {
        super(baseOid, reader);
    }

    /**
     * Declares no exception: a read error ends the list, so an empty list can also mean the first
     * read failed.
     */
    public List<T> readAll() {
        return getValueList();
    }

    /**
     * The value at index, or ifFailed when it cannot be read.
     */
    public T lookup(final Integer index, final T ifFailed) {
        // Index is the number after the base OID, starting at 1.
        return getValueOrDefault(index, ifFailed);
    }

    // The names below are the forms the callers use for the same reads.

    public List<T> getSomeSupported() {
        return readAll();
    }

    public T convertOrDefault(final Integer index, final T ifFailed) {
        return lookup(index, ifFailed);
    }

    public SimpleIndexedMib<T> setAddress(final InetAddress address) {
        return setInetAddress(address);
    }
}
