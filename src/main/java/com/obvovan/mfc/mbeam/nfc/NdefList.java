package com.obvovan.mfc.mbeam.nfc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The records of an NFC message, in message order, looked up by class or by record id.
 */
public class NdefList<T extends NdefBase> extends ArrayList<T> {

    public NdefList() {
        super();
    }

    public NdefList(int capacity) {
        super(capacity);
    }

    public NdefList(Collection<? extends T> records) {
        super(records);
    }

    /**
     * The first record of the given class (or a subclass), or null.
     */
    public <E> E get(Class<E> type) {
        // Null records never match, since isInstance is false for null.
        for (T record : this) {
            if (type.isInstance(record)) {
                return type.cast(record);
            }
        }
        return null;
    }

    /**
     * The position of the first record of the given class (or a subclass), or -1.
     */
    public int indexOf(Class<?> type) {
        for (int i = 0; i < size(); i++) {
            // get(i) here is the positional ArrayList.get.
            if (type.isInstance(get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position of the first record with this id, or -1.
     */
    public int indexOfID(String id) {
        for (int i = 0; i < size(); i++) {
            T record = get(i);
            // A null id matches no record.
            if (record != null && id != null && id.equals(record.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new list of the records of the given class (or a subclass), in order.
     */
    public List<T> subList(Class<? extends T> type) {
        // Returns a new list, not a view like subList(int, int), so changing it leaves this list
        // unchanged.
        List<T> result = new ArrayList<>();
        for (T record : this) {
            if (type.isInstance(record)) {
                result.add(record);
            }
        }
        return result;
    }
}
