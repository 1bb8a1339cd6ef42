package com.obvovan.mfc.mfcpcontrol.mib;

import java.util.EnumMap;
import java.util.Map;

/**
 * EnumMap that can be filled in a chain and looked up backwards, from a value to its key. UNKNOWN
 * is the constant readers fall back to when a value has no key.
 */
public class EnumMapEx<E extends Enum<E>, V> extends EnumMap<E, V> {
    private final E unknown;

    public EnumMapEx(Class<E> enumClass, E unknown) {
        super(enumClass);
        this.unknown = unknown;
    }

    public EnumMapEx<E, V> putMap(E key, V value) {
        put(key, value);
        return this;
    }

    public E getUNKNOWN() {
        return unknown;
    }

    /**
     * The first key, in enum order, mapped to value; null if none is.
     */
    public E valueOf(V value) {
        // EnumMap iterates in declaration order, so with duplicate values the earliest constant
        // wins; null values never match.
        for (Map.Entry<E, V> entry : entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        // Null, not UNKNOWN; the caller picks the fallback.
        return null;
    }
}
