package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A two-column MIB table read row by row: the key column and the value column at the same index.
 * With a count object every row up to the count must read; without one the table ends at the
 * first row that cannot be read.
 */
public class SafeMibTable<K, V> extends OidStructArrayBase<SafeMibTable<K, V>, K, V> {

    /**
     * Keys and values are read at the same index, so both columns must be indexed alike.
     */
    public SafeMibTable(final MibDefaultable<Integer> count, final SimpleIndexedMib<K> keys, final SimpleIndexedMib<V> values) {
        super(count, keys, values);
    }

    public Map<K, V> toMap() throws MibControlException {
        return getValueMap();
    }

    /**
     * ifFailed when the table cannot be read.
     */
    public Map<K, V> readMapSafe(final Map<K, V> ifFailed) {
        // Any MibControlException gives ifFailed whole; rows read before the failure are not
        // returned.
        try {
            return toMap();
        } catch (MibControlException e) {
            return ifFailed;
        }
    }

    /**
     * The rows in index order, or ifFailed when the table cannot be read.
     */
    public List<MibRow<K, V>> getOrDefault(final List<MibRow<K, V>> ifFailed) {
        try {
            // A list keeps every row, duplicate keys included, which a map cannot.
            final List<MibRow<K, V>> rows = new ArrayList<MibRow<K, V>>();
            for (TypeValuePair<K, V> pair : getValueList()) {
                // The pair's type column becomes the row key.
                rows.add(new MibRow<K, V>(pair.type, pair.value));
            }
            return rows;
        } catch (MibControlException e) {
            return ifFailed;
        }
    }

    // The names below are the forms the callers use for the same reads.

    public Map<K, V> readAll() throws MibControlException {
        return toMap();
    }

    public Map<K, V> getMap(final Map<K, V> ifFailed) {
        return readMapSafe(ifFailed);
    }

    public SafeMibTable<K, V> forAddress(final InetAddress address) {
        // Returns the same table, so calls chain.
        return setInetAddress(address);
    }
}
