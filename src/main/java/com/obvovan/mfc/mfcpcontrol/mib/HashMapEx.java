package com.obvovan.mfc.mfcpcontrol.mib;

import java.util.HashMap;

/**
 * HashMap that can be filled in a chain.
 */
public class HashMapEx<K, V> extends HashMap<K, V> {
    /**
     * Returns this, so puts chain inside a field initialiser.
     */
    public HashMapEx<K, V> putMap(K key, V value) {
        put(key, value);
        return this;
    }
}
