package com.obvovan.mfc.mfcpcontrol.mib.brim;

import java.util.ArrayList;
import java.util.List;

/**
 * The values decoded from one BrIM octet string, in the device's order, with the octets they came
 * from.
 */
public class BrIMValueList extends ArrayList<BrIMValue> {
    private final byte[] rawByteArray;

    public BrIMValueList() {
        // Empty octets: no raw bytes for a list built empty.
        this(new byte[0]);
    }

    public BrIMValueList(byte[] octets) {
        // Cloned in and out, so callers cannot change the kept bytes.
        this.rawByteArray = octets.clone();
    }

    public byte[] getRawByteArray() {
        return rawByteArray.clone();
    }

    /**
     * The values of class cls, in list order: with exactClass only those of that very class,
     * otherwise its subclasses too.
     */
    public <T> List<T> subList(Class<T> cls, boolean exactClass) {
        final List<T> result = new ArrayList<T>();
        for (BrIMValue value : this) {
            // With exactClass, subclasses are left out, e.g. CartridgeLife when asking for
            // LifeValue.
            if (exactClass ? cls.equals(value.getClass()) : cls.isInstance(value)) {
                result.add(cls.cast(value));
            }
        }
        return result;
    }
}
