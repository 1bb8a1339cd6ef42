package com.obvovan.mfc.mfcpcontrol.mib;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * The value readers the OID factory builds its MIB objects with. They are the adapters of
 * MibValueAdapterUtil under the names the factory uses.
 */
public final class MibReaders {
    /**
     * The same instance as MibValueAdapterUtil.INTEGER, shared rather than created anew.
     */
    public static final MibValueAdapterUtil.IntegerAdapter INTEGER = MibValueAdapterUtil.INTEGER;
    /**
     * DISPLAY_STRING is the utility's STRING; this class's STRING is the UTF-8 reader below, so
     * the two names do not line up.
     */
    public static final MibValueAdapterUtil.DisplayStringAdapter DISPLAY_STRING = MibValueAdapterUtil.STRING;
    /**
     * An OctetString decoded as UTF-8.
     */
    public static final MibValueAdapterUtil.Utf8StringAdapter STRING = new MibValueAdapterUtil.Utf8StringAdapter();
    public static final OctetStringReader OCTET_STRING = new OctetStringReader();

    private MibReaders() {
    }

    /**
     * Empty subclasses only give the factory's names; all behaviour is the parent's.
     */
    public static class OctetStringReader extends MibValueAdapterUtil.OctetStringAdapter {
    }

    public static class CharsetStringReader extends MibValueAdapterUtil.CharsetStringAdapter {
        public CharsetStringReader(final Charset sourceCharset) {
            super(sourceCharset);
        }
    }

    /**
     * Maps the read value back to its key in map; an unmapped value gives the default.
     */
    public static class MapValueReader<T, V> extends MibValueAdapterUtil.TypedAdapter<T, V> {
        public MapValueReader(final MibValueAdapter<V> parentAdapter, final Map<T, V> map, final T defaultType) {
            super(parentAdapter, map, defaultType);
        }
    }

    /**
     * 0 reads as enumIfZero, any other integer as enumIfNotZero.
     */
    public static class EnumValueReader<E extends Enum<E>, V> extends MibValueAdapterUtil.EnumBooleanAdapter<E> {
        /**
         * The not-zero constant comes first, before the zero one.
         */
        public EnumValueReader(final MibValueAdapter<Integer> parentAdapter, final E enumIfNotZero, final E enumIfZero) {
            super(parentAdapter, enumIfNotZero, enumIfZero);
        }
    }

    /**
     * Maps the read value to the enum constant put for it; others read as the map's UNKNOWN.
     */
    public static class EnumMapValueReader<E extends Enum<E>, V> extends MibValueAdapterUtil.EnumAdapter<E, V> {
        public EnumMapValueReader(final MibValueAdapter<V> parentAdapter, final Class<E> enumClass, final E unknown) {
            super(parentAdapter, enumClass, unknown);
        }

        /**
         * The map supplies both the value-to-constant mapping and its UNKNOWN fallback.
         */
        public EnumMapValueReader(final MibValueAdapter<V> parentAdapter, final EnumMapEx<E, V> enumMap) {
            super(parentAdapter, enumMap);
        }
    }
}
