/*
 * Supplies ready-made value adapters that turn one MIB read through a MibPortAdapter into a Java
 * value. The three base adapters (integer, display string and octet string) each ask the port
 * adapter for the address and OID held in the args, using a fixed MIB type and result class. The
 * other adapters wrap a parent adapter. They read through the parent first, then either decode the
 * bytes into text with a charset or map the raw value to an enum constant or another type. The
 * shared base instances sit in static constants and keep no per-call state, so one instance can
 * serve many reads.
 */
package com.obvovan.mfc.mfcpcontrol.mib;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

public class MibValueAdapterUtil {
    /**
     * Base for adapters whose value is parsed from a text read. Subclasses supply only
     * fromStringValue, which receives whatever STRING returned, null included.
     */
    public static abstract class StringValueConvertAdapter<V> implements MibValueAdapter<V> {
        public V getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            // Reads through the shared STRING adapter, so the text is always requested as a
            // DisplayString.
            final String sv = STRING.getValue(adapt, args);
            return fromStringValue(sv);
        }

        protected abstract V fromStringValue(final String sv);
    }

    public static final IntegerAdapter INTEGER = new IntegerAdapter();

    public static class IntegerAdapter implements MibValueAdapter<Integer> {
        public Integer getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            // Requests Integer32 and expects the port adapter to hand back an Integer. A null
            // result or an exception from the port adapter passes straight through to the caller.
            return adapt.getValue(args.getInetAddress(), args.getOidString(), MibPortAdapter.MibType.Integer32, Integer.class);
        }
    }

    public static final DisplayStringAdapter STRING = new DisplayStringAdapter();

    public static class DisplayStringAdapter implements MibValueAdapter<String> {
        public String getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            return adapt.getValue(args.getInetAddress(), args.getOidString(), MibPortAdapter.MibType.DisplayString, String.class);
        }
    }

    public static final OctetStringAdapter OCTET_STRING = new OctetStringAdapter();

    public static class OctetStringAdapter implements MibValueAdapter<byte[]> {
        public byte[] getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            final ByteBuffer bb = adapt.getValue(args.getInetAddress(), args.getOidString(), MibPortAdapter.MibType.OctetString, ByteBuffer.class);
            // array() returns the buffer's whole backing array, not only the bytes between
            // position and limit. A null buffer gives a null result.
            return bb != null ? bb.array() : null;
        }
    }

    @Deprecated
    public static final Utf8StringAdapter UTF8STRING = new Utf8StringAdapter();

    /**
     * Decodes an octet-string read as UTF-8, and a null read stays null.
     */
    public static class Utf8StringAdapter implements MibValueAdapter<String> {
        private OctetStringAdapter octetAdap = new OctetStringAdapter();

        public String getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            final byte[] data = octetAdap.getValue(adapt, args);
            if (data != null) {
                try {
                    return new String(data, "UTF8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run. The checked exception is rethrown unchecked so the method
                    // signature stays unchanged.
                    throw new RuntimeException(e);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Works like Utf8StringAdapter, but the caller chooses the charset. Taking a Charset rather
     * than a charset name means no checked encoding exception can arise.
     */
    public static class CharsetStringAdapter implements MibValueAdapter<String> {
        private final OctetStringAdapter parentAdapter = new OctetStringAdapter();
        private final Charset sourceCharset;

        public CharsetStringAdapter(final Charset sourceCharset) {
            this.sourceCharset = sourceCharset;
        }

        public String getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            final byte[] bytes = parentAdapter.getValue(adapt, args);
            if (bytes == null) {
                return null;
            }
            return new String(bytes, sourceCharset);
        }
    }

    /**
     * Maps an integer read to one of two enum constants. A read of 0 gives enumIfZero, and any
     * other value, negative included, gives enumIfNotZero, so reads of 1 and -1 both give
     * enumIfNotZero.
     */
    public static class EnumBooleanAdapter<EV extends Enum<EV>> implements MibValueAdapter<EV> {
        private final EV enumIfNotZero;
        private final EV enumIfZero;
        private final MibValueAdapter<Integer> parentAdapter;

        public EnumBooleanAdapter(final MibValueAdapter<Integer> parentAdapter, final EV enumIfNotZero, final EV enumIfZero) {
            this.parentAdapter = parentAdapter;
            this.enumIfNotZero = enumIfNotZero;
            this.enumIfZero = enumIfZero;
        }

        public EV getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            final Integer value = parentAdapter.getValue(adapt, args);
            if (value != null) {
                return value == 0 ? enumIfZero : enumIfNotZero;
            } else {
                // A null read has no matching constant, so it is reported as a MibControlException
                // instead of being mapped.
                throw new MibControlException("the value is null.");
            }
        }
    }

    /**
     * Does a reverse lookup, returning the key whose map value equals the value read. With the map
     * {A->1, B->2}, a read of 2 yields B. If several keys share that value, the one the map
     * iterates first wins, and a value not in the map goes to getDefaultType.
     */
    public static class TypedAdapter<TV, V> implements MibValueAdapter<TV> {
        private final TV defaultType;
        private final MibValueAdapter<V> parentAdapter;
        private final Map<TV, V> typedMap;

        public TypedAdapter(final MibValueAdapter<V> parentAdapter, final Map<TV, V> typedMap, TV defaultType) {
            this.parentAdapter = parentAdapter;
            this.typedMap = typedMap;
            this.defaultType = defaultType;
        }

        public TV getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            final V value = parentAdapter.getValue(adapt, args);
            // The containsValue check lets a value missing from the map skip the loop and go
            // straight to the default.
            if (typedMap.containsValue(value)) {
                for (Map.Entry<TV, V> ent : typedMap.entrySet()) {
                    if (ent.getValue().equals(value)) {
                        return ent.getKey();
                    }
                }
            }

            return getDefaultType(value);
        }

        /**
         * @param value 予期しない値が入っている場合の戻り値
         */
        protected TV getDefaultType(V value) {
            // Ignores the unexpected value and returns the fixed default. A subclass can override
            // this to derive a result from the value instead.
            return defaultType;
        }
    }

    /**
     * Maps the read value to an enum constant through an EnumMapEx. The map is either passed in
     * ready-made or built from an enum class plus its unknown constant, and putMap adds further
     * pairs.
     */
    public static class EnumAdapter<EV extends Enum<EV>, V> implements MibValueAdapter<EV> {
        private final EV EVAL_UNKNOWN;
        private final MibValueAdapter<V> parentAdapter;
        private final EnumMapEx<EV, V> enumMap;

        public EnumAdapter(final MibValueAdapter<V> parentAdapter, final EnumMapEx<EV, V> enumMap) {
            this.parentAdapter = parentAdapter;
            this.enumMap = enumMap;
            // Caches the map's unknown constant once, at construction, for use whenever a lookup
            // misses.
            this.EVAL_UNKNOWN = enumMap.getUNKNOWN();
        }

        public EnumAdapter(final MibValueAdapter<V> parentAdapter, final Class<EV> enumClass, final EV evalUnknown) {
            this(parentAdapter, new EnumMapEx<EV, V>(enumClass, evalUnknown));
        }

        /**
         * Returns this so that several pairs can be chained after construction.
         */
        public EnumAdapter<EV, V> putMap(final EV enumValue, final V value) {
            this.enumMap.put(enumValue, value);
            return this;
        }

        public EV getValue(final MibPortAdapter adapt, final MibValueAdapterArgs args) throws MibControlException {
            final V value = parentAdapter.getValue(adapt, args);
            final EV ev = enumMap.valueOf(value);

            if (ev != null) {
                return ev;
            }
            // When the lookup misses, the result falls back to EVAL_UNKNOWN. If that is null as
            // well, the result is null.
            if (EVAL_UNKNOWN != null) {
                return EVAL_UNKNOWN;
            }
            return null;
        }
    }


}
