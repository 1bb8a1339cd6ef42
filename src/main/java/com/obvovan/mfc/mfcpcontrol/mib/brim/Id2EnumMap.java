package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.HashMap;

/**
 * Maps BrIM entry ids to enum constants; an id that is not mapped gives the unknown constant.
 */
public class Id2EnumMap<E extends Enum<E>> extends HashMap<Integer, E> {
    private final E unknown;

    public Id2EnumMap(E unknown) {
        this.unknown = unknown;
    }

    public Id2EnumMap<E> putAnd(Integer id, E value) {
        put(id, value);
        return this;
    }

    public E getUnknown() {
        return unknown;
    }

    /**
     * Only get is overridden; getOrDefault and containsKey still see the raw map.
     */
    @Override
    public E get(Object id) {
        // Never returns null: absent ids and ids put with null both give unknown.
        final E value = super.get(id);
        return value != null ? value : unknown;
    }
}
