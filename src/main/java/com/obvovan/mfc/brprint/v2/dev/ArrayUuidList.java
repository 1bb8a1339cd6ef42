package com.obvovan.mfc.brprint.v2.dev;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A list of elements known by their UUID, with a default element that is kept apart from the
 * list (the current device, or the null function).
 */
public class ArrayUuidList<T extends ConnectionMonitor> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Not an element of the list: indexOfUuid, get and foreach never see it, so looking up the
     * default's UUID gives -1 unless it was also added.
     */
    private T defaultItem;

    public ArrayUuidList(T defaultItem) {
        super();
        this.defaultItem = defaultItem;
    }

    public T getDefault() {
        return defaultItem;
    }

    public void setDefault(T defaultItem) {
        this.defaultItem = defaultItem;
    }

    /** Index of the first element with this UUID, or -1. */
    public int indexOfUuid(UUID uuid) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsUuid(UUID uuid) {
        return indexOfUuid(uuid) >= 0;
    }

    /** The element with this UUID, or null. */
    public T get(UUID uuid) {
        int index = indexOfUuid(uuid);
        return index < 0 ? null : get(index);
    }

    /** The first element of this class, or null. */
    public T get(Class<? extends T> cls) {
        for (T item : this) {
            if (cls.isInstance(item)) {
                return item;
            }
        }
        return null;
    }

    /** Hands each element to the predicate until it returns true; returns whether it did. */
    public boolean foreach(Predicate<T> predicate) {
        for (T item : this) {
            if (predicate.apply(item)) {
                return true;
            }
        }
        return false;
    }

    /** A new list with the same default that holds the elements the predicate accepts. */
    public ArrayUuidList<T> subList(Predicate<T> predicate) {
        // Unlike ArrayList.subList this is a copy, not a view: later changes to either list don't
        // show in the other.
        ArrayUuidList<T> result = new ArrayUuidList<>(defaultItem);
        for (T item : this) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
