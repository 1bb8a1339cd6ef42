package com.obvovan.mfc.mfcpcontrol.mib;

/**
 * One row of a SafeMibTable, in the device's order.
 */
public class MibRow<K, V> {
    public final K key;
    public final V value;

    /**
     * Both fields are final, so a row is never changed after it is read.
     */
    public MibRow(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
