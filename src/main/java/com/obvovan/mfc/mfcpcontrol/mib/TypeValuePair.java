package com.obvovan.mfc.mfcpcontrol.mib;

/**
 * One row of a two-column MIB table: the type column and the value column at the same index.
 */
public class TypeValuePair<T, V> {
    /**
     * Public and mutable, with no constructor; the fields are set one by one after creation.
     */
    public T type;
    public V value;
}
