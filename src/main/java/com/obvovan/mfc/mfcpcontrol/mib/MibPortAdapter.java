package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlUnsupportedOperationException;

import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Reads (and where the port allows, writes) one MIB object of a device. Each MibType names the
 * SNMP type asked for and the Java class the value comes back as.
 */
public interface MibPortAdapter {

    /**
     * Counter32, Gauge32 and TimeTicks are unsigned 32-bit in SNMP, so they come back as Long;
     * values above 2147483647 do not fit an Integer.
     */
    enum MibType {
        Integer32(Integer.class),
        Counter32(Long.class),
        Gauge32(Long.class),
        TimeTicks(Long.class),
        DisplayString(String.class),
        OID(String.class),
        OctetString(ByteBuffer.class);

        private final Class<?> valueClass;

        MibType(Class<?> valueClass) {
            this.valueClass = valueClass;
        }

        public Class<?> getValueClass() {
            return valueClass;
        }
    }

    <T> T getValue(InetAddress inetAddress, String oid, MibType type, Class<T> returnClass) throws MibControlException;

    /**
     * Ports that are read-only keep this default.
     */
    default <T> void setValue(InetAddress inetAddress, String oid, MibType type, T value) throws MibControlException {
        // Every set on such a port fails with this, naming the port class and the OID.
        throw new MibControlUnsupportedOperationException(getClass().getSimpleName() + ": can't set " + oid);
    }
}
