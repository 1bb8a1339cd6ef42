/*
 * Builds SNMP MIB objects for a networked device. Each public getter pairs a fixed OID with a
 * value reader, then passes the new object through bindPort. bindPort gives the object this
 * factory's port adapter and, when one is set, the target address. Several getters return
 * SafeMibTable objects that join a key column and a value column built by sibling getters;
 * getIconsInfo also passes a count object. Static maps turn raw integer codes from the device into
 * the nested enums. Many code constants are aliases of one another, so 1, 2 and 3 recur across
 * icon sizes, receive modes, dial settings and colors. The address is the only per-instance
 * setting that can change, and each object receives it at build time.
 */
package com.obvovan.mfc.mfcpcontrol.func;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.mib.EnumMapEx;
import com.obvovan.mfc.mfcpcontrol.mib.HashMapEx;
import com.obvovan.mfc.mfcpcontrol.mib.IntegerCharset;
import com.obvovan.mfc.mfcpcontrol.mib.MibDefaultable;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.MibReaders;
import com.obvovan.mfc.mfcpcontrol.mib.MibScalar;
import com.obvovan.mfc.mfcpcontrol.mib.Roman8Charset;
import com.obvovan.mfc.mfcpcontrol.mib.SafeMibTable;
import com.obvovan.mfc.mfcpcontrol.mib.SimpleIndexedMib;
import com.obvovan.mfc.mfcpcontrol.mib.brim.BrIMValueAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.brim.BrIMValueList;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityStatus;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

public class OidFactory {

    /** Printer Icons */
    public enum BrPrinterIconsType {
        UNKNOWN,
        Px48,
        Px128,
        Px512;

        /**
         * Both no-argument forms leave UNKNOWN out. Each call builds a new array, so a caller may
         * reorder or overwrite the result without affecting later calls.
         */
        public static BrPrinterIconsType[] valueOfSortedLarge() {
            return valueOfSortedLarge(false);
        }

        public static BrPrinterIconsType[] valueOfSortedSmall() {
            return valueOfSortedSmall(false);
        }

        /**
         * Largest first. With useUnknown true the result is Px512, Px128, Px48, UNKNOWN; otherwise
         * it is the same three sizes without UNKNOWN.
         */
        public static BrPrinterIconsType[] valueOfSortedLarge(boolean useUnknown) {
            if (useUnknown) {
                return new BrPrinterIconsType[]{BrPrinterIconsType.Px512, BrPrinterIconsType.Px128, BrPrinterIconsType.Px48, BrPrinterIconsType.UNKNOWN};
            }
            return new BrPrinterIconsType[]{BrPrinterIconsType.Px512, BrPrinterIconsType.Px128, BrPrinterIconsType.Px48};
        }

        /**
         * Mirror of valueOfSortedLarge: smallest first, and UNKNOWN, when requested, comes at the
         * front rather than the end.
         */
        public static BrPrinterIconsType[] valueOfSortedSmall(boolean useUnknown) {
            if (useUnknown) {
                return new BrPrinterIconsType[]{BrPrinterIconsType.UNKNOWN, BrPrinterIconsType.Px48, BrPrinterIconsType.Px128, BrPrinterIconsType.Px512};
            }
            return new BrPrinterIconsType[]{BrPrinterIconsType.Px48, BrPrinterIconsType.Px128, BrPrinterIconsType.Px512};
        }
    }

    /**
     * Icon size codes 1, 2 and 3. Many constants below are aliases of these or of each other.
     * Changing one of these values therefore also changes the head cleaning, fax receive mode,
     * dial prefix, CMYK, device status, supply type and capability codes.
     */
    public static final Integer px48Code = 1;
    public static final Integer px128Code = 2;
    public static final Integer px512Code = 3;
    /**
     * Icon type codes for getPrinterIconsType: 1 is Px48, 2 is Px128 and 3 is Px512. UNKNOWN is
     * handed to the map constructor as its default and has no code of its own.
     */
    private static final EnumMapEx<BrPrinterIconsType, Integer> iconsMibMap = new EnumMapEx<BrPrinterIconsType, Integer>(BrPrinterIconsType.class, BrPrinterIconsType.UNKNOWN)
                                                                                            .putMap(BrPrinterIconsType.Px48, px48Code)
                                                                                            .putMap(BrPrinterIconsType.Px128, px128Code)
                                                                                            .putMap(BrPrinterIconsType.Px512, px512Code);

    /** Head Cleaning
     * <pre>
     *  HeadCleaning_Normal_ALL     1
     *  HeadCleaning_Normal_Color   2
     *  HeadCleaning_Normal_Black   3
     *  HeadCleaning_Power_ALL      11
     *  HeadCleaning_Power_Color    12
     *  HeadCleaning_Power_Black    13
     *  HeadCleaning_SuperPower_ALL    21
     *  HeadCleaning_SuperPower_Color  22
     *  HeadCleaning_SuperPower_Black  23
     * </pre>
     */
    private static final Map<HeadCleaningKey, Integer> headCleaningMibMap =
            new HashMapEx<HeadCleaningKey, Integer>()
                      .putMap(new HeadCleaningKey(HeadCleaningMode.Normal, HeadCleaningColor.All), px48Code)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.Normal, HeadCleaningColor.ColorOnly), px128Code)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.Normal, HeadCleaningColor.BlackOnly), px512Code)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.Power, HeadCleaningColor.All), 11)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.Power, HeadCleaningColor.ColorOnly), 12)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.Power, HeadCleaningColor.BlackOnly), 13)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.SuperPower, HeadCleaningColor.All), 21)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.SuperPower, HeadCleaningColor.ColorOnly), 22)
                      .putMap(new HeadCleaningKey(HeadCleaningMode.SuperPower, HeadCleaningColor.BlackOnly), 23)
                      ;
    /**
     * Equal by value to HeadCleaningKey.defaultKey, because both are built from UNKNOWN, UNKNOWN
     * and the key class compares fields. The entries of headCleaningMibMap are likewise fresh key
     * instances, so lookups depend on equals and hashCode, not identity.
     */
    private static final HeadCleaningKey defaultHeadCleaningKey = new HeadCleaningKey(HeadCleaningMode.UNKNOWN, HeadCleaningColor.UNKNOWN);

    /** BrSupportedFaxMemoryReceiveMode */
    public static final Integer printMode = px48Code;
    /**
     * Receive mode codes run from 1 to 5: Print 1, Storage 2 and StoragePrint 3 are borrowed from
     * the icon codes, then Cache 4 and CachePrint 5. UNKNOWN has no code.
     */
    public static final Integer storageMode = px128Code;
    public static final Integer storagePrintMode = px512Code;
    public static final Integer cacheMode = 4;
    public static final Integer cachePrintMode = 5;
    private static final Map<BrSupportedFaxMemoryReceiveMode, Integer> faxMemoryReceiveMap = new HashMapEx<BrSupportedFaxMemoryReceiveMode, Integer>()
                                                                                                      .putMap(BrSupportedFaxMemoryReceiveMode.Print, printMode)
                                                                                                      .putMap(BrSupportedFaxMemoryReceiveMode.Storage, storageMode)
                                                                                                      .putMap(BrSupportedFaxMemoryReceiveMode.StoragePrint, storagePrintMode)
                                                                                                      .putMap(BrSupportedFaxMemoryReceiveMode.Cache, cacheMode)
                                                                                                      .putMap(BrSupportedFaxMemoryReceiveMode.CachePrint, cachePrintMode)
                                                                                                      ;


    /**
     * Plain aliases of the receive mode codes 1 and 2. Within this class they feed only the dial
     * prefix codes below.
     */
    public static final Integer printValue = printMode;
    public static final Integer storageValue = storageMode;
    /** BrDialPrefix */
    public static final Integer dialOffCode = 0;
    /**
     * Dial prefix codes resolve to Off 0, On 1 and Always 2, and getDialPrefix maps them back to
     * BrDialPrefix.
     */
    public static final Integer dialOnCode = printValue;
    public static final Integer dialAlwaysCode = storageValue;

    /** CMYK colors */
    public static final Integer cmykBlackCode = dialOnCode;
    /**
     * CMYK codes resolve to Black 1, Yellow 2, Cyan 3 and Magenta 4. The device status map below
     * reuses these four plus cachePrintMode 5.
     */
    public static final Integer cmykYellowCode = dialAlwaysCode;
    public static final Integer cmykCyanCode = storagePrintMode;
    public static final Integer cmykMagentaCode = cacheMode;

    /**
     * charset extension
     */
    private static final Charset defaultCharset = new IntegerCharset(-1);
    /**
     * Device charset codes, keyed by Charset object. Each key comes from resolveCharset, so when
     * the runtime lacks a named charset the key is a substitute object rather than a platform
     * charset. The code is still stored either way.
     */
    private static final Map<Charset, Integer> charsetMibMap = new HashMapEx<Charset, Integer>()
            .putMap(resolveCharset("hp-roman8", 2004), 2004)
            .putMap(resolveCharset("ISO-8859-2", 5), 5)
            .putMap(resolveCharset("ISO-8859-9", 12), 12)
            .putMap(resolveCharset("ISO-8859-5", 8), 8)
            .putMap(resolveCharset("Shift_JIS", 17), 17)
            .putMap(resolveCharset("UTF-8", 106), 106)
            ;
    /**
     * Falls back in two steps. A charset the runtime supports is used directly; otherwise
     * hp-roman8 gets Roman8Charset and any other name gets an IntegerCharset carrying its numeric
     * code. Example: if ISO-8859-9 were unavailable, its key would be new IntegerCharset(12).
     */
    private static Charset resolveCharset(String charsetName, Integer code) {
        if (Charset.isSupported(charsetName)) {
            return Charset.forName(charsetName);
        }
        if ("hp-roman8".equals(charsetName)) {
            return new Roman8Charset();
        }
        return new IntegerCharset(code);
    }

    /**
     * Builds a code map from each given constant's own getMibval, so the enum declaration is the
     * one place a code is defined. defaultMask goes to the EnumMapEx constructor, as iconsMibMap
     * does with UNKNOWN.
     */
    private static <
                       E extends Enum<E>&MibValued<V>,
                       V
                   > EnumMapEx<E, V> toEnumMap(E[] values, Class<E> enumClass, E defaultMask) {
        EnumMapEx<E, V> result = new EnumMapEx<E, V>(enumClass, defaultMask);
        for (E v : values) {
            result.put(v, v.getMibval());
        }
        return result;
    }

    @AllArgsConstructor
    public enum LangFamily implements MibValued<Integer> {
        UNKNOWN(0),
        other(1),
        Automatic(2),
        PCL(3),
        HPGL(4),
        PJL(5),
        PS(6),
        IPDS(7),
        EPSON(8),
        PCLXL(9),
        MODE1030(10),
        XL2HB(11),
        PDF(12),
        XPS(13),
        JPEG(14),
        PWG(15),
        BVR(16),
        BRJPC(17),
        HBP(18),
        ;
        @Getter
        private final Integer mibval;
    }

    /**
     * All values are passed, including UNKNOWN, so code 0 maps to UNKNOWN as an ordinary entry as
     * well as being the default.
     */
    private static final EnumMapEx<LangFamily, Integer> langFamilyMap = toEnumMap(LangFamily.values(), LangFamily.class, LangFamily.UNKNOWN);


    /**
     * Device Status
     */
    private static final Map<DeviceStatus, Integer> deviceStatusMap = new HashMapEx<DeviceStatus, Integer>()
            .putMap(DeviceStatus.Unknown, cmykBlackCode)
            .putMap(DeviceStatus.Running, cmykYellowCode)
            .putMap(DeviceStatus.Warning, cmykCyanCode)
            .putMap(DeviceStatus.Testing, cmykMagentaCode)
            .putMap(DeviceStatus.Down, cachePrintMode)
            ;

    /**
     * Supply Type
     */
    public static final Integer cartridgeCode = dialOffCode;
    /**
     * Supply type codes are Cartridge 0, SimpleCartridge 1 and Tank 2. getSupplyType falls back to
     * BrSupplyType.Unknown, which has no code.
     */
    public static final Integer simpleCartridgeCode = dialOnCode;
    public static final Integer tankCode = dialAlwaysCode;
    private static final Map<BrSupplyType, Integer> supplyTypeMap = new HashMapEx<BrSupplyType, Integer>()
            .putMap(BrSupplyType.Cartridge, cartridgeCode)
            .putMap(BrSupplyType.SimpleCartridge, simpleCartridgeCode)
            .putMap(BrSupplyType.Tank, tankCode)
            ;

    /**
     * Unlike LangFamily, the code is a primitive int with a hand-written getter that boxes it, so
     * getMibval cannot return null. Codes follow declaration order from 0 to 10.
     */
    @AllArgsConstructor
    public enum BrMySoraClientStatus implements MibValued<Integer> {
        Initializing(0),
        Unregistered(1),
        Registered(2),
        ConnectErrorOnUnregistered(3),
        ConnectErrorOnRegistered(4),
        ClockError(5),
        ExpirationError(6),
        InternalErrorOnUnregistered(7),
        InternalErrorOnRegistered(8),
        DnsErrorA(9),
        DnsErrorB(10)
        ;
        private int mibValue;
        @Override
        public Integer getMibval() {
            return this.mibValue;
        }
    }
    /**
     * Unregistered is both a mapped entry (code 1) and the map default, and getMySoraClientStatus
     * passes the same default to its reader.
     */
    private static final EnumMapEx<BrMySoraClientStatus, Integer> soraClientStatusMap = toEnumMap(BrMySoraClientStatus.values(), BrMySoraClientStatus.class, BrMySoraClientStatus.Unregistered);


    /**
     * Phoenix Mibset Capbility Value
     */
    public static final Integer deviceInfoCode = simpleCartridgeCode;
    /**
     * Capability type codes are DeviceInfo 1, RemoteCopy 2, AuthPublic 3, PJL 5 and MIBSET 11;
     * none of them is 4.
     */
    public static final Integer remoteCopyCode = tankCode;
    public static final Integer authPublicCode = cmykCyanCode;
    public static final Integer pjlCode = cachePrintMode;
    public static final Integer mibsetCode = 11;
    /**
     * Phoenix Mibset Capbility Status
     */
    public static final Integer capabilityUnsupportedCode = cartridgeCode;
    /**
     * Capability status codes are Unsupported 0, Enabled 1 and Disabled 2.
     */
    public static final Integer capabilityEnabledCode = deviceInfoCode;
    public static final Integer capabilityDisabledCode = remoteCopyCode;

    /**
     * Codes 0 to 4 follow declaration order, with NoFB as code 0.
     */
    @AllArgsConstructor
    public static enum BrScanFBDir implements MibValued<Integer> {
        NoFB(0),
        LeftTop(1),
        LeftBottom(2),
        RightTop(3),
        RigtBottom(4)
        ;
        private int mibValue;

        @Override
        public Integer getMibval() {
            return this.mibValue;
        }
    }
    /**
     * The default is LeftTop (code 1), not NoFB; getScanFbDir's reader uses the same default.
     */
    private static final EnumMapEx<BrScanFBDir, Integer> scanFbDirMap = toEnumMap(BrScanFBDir.values(), BrScanFBDir.class, BrScanFBDir.LeftTop);

    /**
     * Lombok makes the getter protected, for bindPort and subclasses, and the setter public and
     * chaining, so setAddress returns this factory. While the address is null, bindPort leaves
     * each new object's address untouched.
     */
    @Getter(AccessLevel.PROTECTED) @Setter
    @Accessors(chain = true)
    private InetAddress address;


    /**
     * Used by the no-argument constructor. Every read through it throws MibControlException, so
     * objects bound to it cannot fetch anything unless another adapter is set on them.
     */
    protected static class NoPortAdapter implements MibPortAdapter {
        @Override
        public <T> T getValue(InetAddress address, String oid, MibType type, Class<T> clazz) throws MibControlException {
            throw new MibControlException("No Port Adaper set");
        }
    }

    /**
     * Fixed at construction and handed, as the same instance, to every object bindPort prepares.
     */
    private final MibPortAdapter mibPort;

    public OidFactory() {
        // A factory built this way can still create and configure objects; only their reads fail.
        this(new NoPortAdapter());
    }


    public OidFactory(MibPortAdapter adapter) {
        mibPort = adapter;
    }

    /**
     * Each getter builds a new object on every call, using the address current at that moment.
     * Changing the address later does not retarget objects already returned.
     */
    public SimpleIndexedMib<Integer> getSupplyLevel() {
        return bindPort(new SimpleIndexedMib<Integer>("1.3.6.1.2.1.43.11.1.1.3.1", MibReaders.INTEGER));
    }
    public SimpleIndexedMib<String> getSupplyDescription() {
        return bindPort(new SimpleIndexedMib<String>("1.3.6.1.2.1.43.12.1.1.4.1", MibReaders.DISPLAY_STRING));
    }
    public SafeMibTable<String, Integer> getSupplyName() {
        // Built without a count object, unlike getIconsInfo. Each call builds fresh description
        // and level objects bound to the current address.
        return bindPort(new SafeMibTable<String, Integer>(null, getSupplyDescription(), getSupplyLevel()));
    }

    public SimpleIndexedMib<byte[]> getInterfaceMacs() {
        // Values are read raw as byte arrays through OCTET_STRING, with no text decoding.
        return bindPort(new SimpleIndexedMib<byte[]>("1.3.6.1.2.1.2.2.1.6", MibReaders.OCTET_STRING));
    }
    public MibDefaultable<String> getFirmwareVersion() {
        return bindPort(new MibDefaultable<String>("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", MibReaders.DISPLAY_STRING));
    }
    public MibDefaultable<String> getPrinterMessage(Charset charset) {
        // The caller chooses the charset for decoding. getStationNameCharset and getMessageText
        // take one the same way, for instance a charset read through getCharsetCode.
        return bindPort(new MibDefaultable<String>("1.3.6.1.2.1.43.18.1.1.8.1.1", new MibReaders.CharsetStringReader(charset)));
    }
    public MibDefaultable<Integer> getPrinterCapacity() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.2.1.43.18.1.1.6.1.1", MibReaders.INTEGER));
    }
    /**
     * Alert code of the device's second alert entry; battery devices report their battery error
     * there, beside the first alert that getPrinterCapacity reads.
     */
    public MibDefaultable<Integer> getCopyCount() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.2.1.43.18.1.1.6.1.2", MibReaders.INTEGER));
    }
    public MibDefaultable<String> getModelName() {
        return bindPort(new MibDefaultable<String>("1.3.6.1.4.1.1240.2.3.4.1.1.0", MibReaders.DISPLAY_STRING));
    }
    public MibDefaultable<String> getNetworkName() {
        return bindPort(new MibDefaultable<String>("1.3.6.1.4.1.1240.2.3.4.1.4.0", MibReaders.DISPLAY_STRING));
    }
    /** Binds the port adapter (and the address, if set) to the given MIB object. */
    protected <T extends MibConnectionInterface<?>> T bindPort(T builder) {
        // Reads the address through the getter, so a subclass overriding getAddress takes effect.
        // A null address is skipped, keeping whatever address the object already has. The adapter
        // is always set, even when it is the throwing NoPortAdapter.
        InetAddress address = getAddress();
        if (null != address) {
            builder.setInetAddress(address);
        }
        builder.setMibPortAdapter(mibPort);
        return builder;
    }

    public MibDefaultable<Integer> getPrinterStatus() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.2.1.43.5.1.1.2.1", MibReaders.INTEGER));
    }
    public MibDefaultable<DeviceStatus> getDeviceStatus() {
        // Raw codes 1 to 5 become Unknown, Running, Warning, Testing and Down through
        // deviceStatusMap. The reader default is also Unknown, so an unmapped code reads the same
        // as code 1.
        return bindPort(new MibDefaultable<DeviceStatus>("1.3.6.1.2.1.25.3.2.1.5.1", new MibReaders.MapValueReader<DeviceStatus, Integer>(MibReaders.INTEGER, deviceStatusMap, DeviceStatus.Unknown)));
    }

    // ================================================================
    // ======= faxMemoryTable ======== [START]
    // ================================================================
    public MibDefaultable<Integer> getFaxStorageSize() {
        // The fax memory getters share one subtree and differ only in the arc before .0.
        // getFaxStorageSize (.5.0) and getFaxStorageMemorySize (.2.0) read different objects.
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.5.0", MibReaders.INTEGER));
    }
    public MibDefaultable<Integer> getFaxStorageMemorySizeRemaining() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.3.0", MibReaders.INTEGER));
    }
    public MibDefaultable<BrFaxStorageMemory> getFaxStorageMemoryAvailable() {
        // Only Full and NotFull are handed to this reader; INVALID is not passed.
        return bindPort(new MibDefaultable<BrFaxStorageMemory>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.4.0", new MibReaders.EnumValueReader<BrFaxStorageMemory, Integer>(MibReaders.INTEGER, BrFaxStorageMemory.Full, BrFaxStorageMemory.NotFull)));
    }
    public MibDefaultable<Integer> getFaxStorageMemoryFaxCount() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.1.0", MibReaders.INTEGER));
    }
    public MibDefaultable<Integer> getFaxStorageMemorySize() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.2.0", MibReaders.INTEGER));
    }
    public MibScalar<BrSupportedFaxMemoryReceiveMode> getFaxMemoryReceiveMode() {
        // The current receive mode. getSupportedFaxMemoryReceiveMode reads the indexed column of
        // supported modes with the same map and default.
        return bindPort(new MibScalar<BrSupportedFaxMemoryReceiveMode>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.7.0",
                new MibReaders.MapValueReader<BrSupportedFaxMemoryReceiveMode, Integer>(MibReaders.INTEGER, faxMemoryReceiveMap, BrSupportedFaxMemoryReceiveMode.UNKNOWN)
        ));
    }

    public SimpleIndexedMib<BrSupportedFaxMemoryReceiveMode> getSupportedFaxMemoryReceiveMode() {
        // Each index holds one supported mode. It uses the same faxMemoryReceiveMap as the scalar,
        // so codes 1 to 5 give Print through CachePrint.
        return bindPort(new SimpleIndexedMib<BrSupportedFaxMemoryReceiveMode>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.61.6.1.2",
                new MibReaders.MapValueReader<BrSupportedFaxMemoryReceiveMode, Integer>(MibReaders.INTEGER, faxMemoryReceiveMap, BrSupportedFaxMemoryReceiveMode.UNKNOWN)
        ));
    }

    // ================================================================
    // ======= faxMemoryTable ======== [END]
    // ================================================================

    // ================================================================
    // ======= stationIdTable ======== [START]
    // ================================================================
    public SimpleIndexedMib<String> getStationNameCharset(Charset charset) {
        // Name column of the station ID table, decoded with the caller's charset; getStationIdInfo
        // pairs it with getStationIdType.
        return bindPort(new SimpleIndexedMib<String>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.68.1.1.3", new MibReaders.CharsetStringReader(charset)));
    }
    public SimpleIndexedMib<BrStationIDType> getStationIdType() {
        // A new reader and code map are built on each call: 1 Fax, 2 Tel, 3 Name, with UNKNOWN as
        // the reader default for any other code.
        return bindPort(new SimpleIndexedMib<BrStationIDType>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.68.1.1.2", new MibReaders.EnumMapValueReader<BrStationIDType, Integer>(MibReaders.INTEGER, BrStationIDType.class, BrStationIDType.UNKNOWN)
                .putMap(BrStationIDType.Fax, 1)
                .putMap(BrStationIDType.Tel, 2)
                .putMap(BrStationIDType.Name, 3)
        ));
    }
    public SafeMibTable<BrStationIDType, String> getStationIdInfo(Charset charset) {
        // Passes null in the count position, where getIconsInfo passes a count object. Keys come
        // from the type column and values from the name column decoded with charset.
        return bindPort(new SafeMibTable<BrStationIDType, String>(null, getStationIdType(), getStationNameCharset(charset)));
    }
    // ================================================================
    // ======= stationIdTable ======== [END]
    // ================================================================

    // ================================================================
    // ======= Printer Icons ======== [START]
    // ================================================================
    public SafeMibTable<BrPrinterIconsType, String> getIconsInfo() {
        // The only table here given a count object. The count, type and data objects are each
        // bound separately, and the table is then bound again by the outer bindPort.
        return bindPort(new SafeMibTable<BrPrinterIconsType, String>(getPrinterIconsCount(), getPrinterIconsType(), getPrinterIconsData()));
    }
    public MibDefaultable<Integer> getPrinterIconsCount() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.59.1.0", MibReaders.INTEGER));
    }
    public SimpleIndexedMib<BrPrinterIconsType> getPrinterIconsType() {
        // Uses the shared static iconsMibMap, so codes 1, 2 and 3 become Px48, Px128 and Px512.
        return bindPort(new SimpleIndexedMib<BrPrinterIconsType>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.59.2.1.2",
                new MibReaders.EnumMapValueReader<BrPrinterIconsType, Integer>(MibReaders.INTEGER, iconsMibMap)));
    }
    public SimpleIndexedMib<String> getPrinterIconsData() {
        return bindPort(new SimpleIndexedMib<String>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.59.2.1.3", MibReaders.DISPLAY_STRING));
    }
    // ================================================================
    // ======= Printer Icons ======== [END]
    // ================================================================

    // ================================================================
    // ======= CMYK ======== [START]
    // ================================================================
    public SafeMibTable<CMYK, String> getCmykInfo() {
        // Pairs each color from getCmykColor with the text from getCmykText and passes no count
        // object.
        return bindPort(new SafeMibTable<CMYK, String>(null, getCmykColor(), getCmykText()));
    }
    public SimpleIndexedMib<CMYK> getCmykColor() {
        // Codes 1 to 4 map to Black, Yellow, Cyan and Magenta, and other codes fall to the UNKNOWN
        // default. This is not C-M-Y-K order: Yellow is 2 and Cyan is 3.
        return bindPort(new SimpleIndexedMib<CMYK>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.70.1.1.2", new MibReaders.EnumMapValueReader<CMYK, Integer>(MibReaders.INTEGER, CMYK.class, CMYK.UNKNOWN)
                .putMap(CMYK.Black, cmykBlackCode)
                .putMap(CMYK.Yellow, cmykYellowCode)
                .putMap(CMYK.Cyan, cmykCyanCode)
                .putMap(CMYK.Magenta, cmykMagentaCode)
        ));
    }
    public SimpleIndexedMib<String> getCmykText() {
        return bindPort(new SimpleIndexedMib<String>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.70.1.1.3", MibReaders.STRING));
    }
    public MibDefaultable<BrSupplyType> getSupplyType() {
        // Code 0 is Cartridge, not unknown. Codes outside 0 to 2 get the reader default, Unknown.
        return bindPort(new MibDefaultable<BrSupplyType>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.70.4.0", new MibReaders.MapValueReader<BrSupplyType, Integer>(MibReaders.INTEGER, supplyTypeMap, BrSupplyType.Unknown)));
    }
    public MibDefaultable<BrVisible> getVisibility() {
        return bindPort(new MibDefaultable<BrVisible>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.70.3.0", new MibReaders.EnumValueReader<BrVisible, Integer>(MibReaders.INTEGER, BrVisible.Visible, BrVisible.Invisible)));
    }
    // ================================================================
    // ======= CMYK ======== [END]
    // ================================================================

    // ================================================================
    // ======= Phoenix ======== [START]
    // ================================================================
    public MibDefaultable<BrSupported> getFeatureSupported() {
        // The getters from here through getFeatureEnabledAlt read the subtree under 2435.2.4.3,
        // except getScanFbDir; the fax, icon and CMYK getters read the subtree under 2435.2.3.9.
        return bindPort(new MibDefaultable<BrSupported>("1.3.6.1.4.1.2435.2.4.3.2435.5.39.1.0", new MibReaders.EnumValueReader<BrSupported, Integer>(MibReaders.INTEGER, BrSupported.Supported, BrSupported.NotSupported)));
    }
    public MibDefaultable<BrEnable> getFeatureFlag() {
        return bindPort(new MibDefaultable<BrEnable>("1.3.6.1.4.1.2435.2.4.3.2435.5.39.2.0", new MibReaders.EnumValueReader<BrEnable, Integer>(MibReaders.INTEGER, BrEnable.Enable, BrEnable.Disable)));
    }
    public MibDefaultable<Integer> getFeatureCount() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.4.3.2435.5.39.3.0", MibReaders.INTEGER));
    }
    public SafeMibTable<PhoenixCapbilityType, PhoenixCapbilityStatus> getCapabilityPair() {
        // Keys come from getPhoenixCapabilityType and values from getPhoenixCapabilityStatus, with
        // no count object.
        return bindPort(new SafeMibTable<PhoenixCapbilityType, PhoenixCapbilityStatus>(null, getPhoenixCapabilityType(), getPhoenixCapabilityStatus()));
    }
    public SimpleIndexedMib<PhoenixCapbilityStatus> getPhoenixCapabilityStatus() {
        // Unsupported is both the mapping for code 0 and the reader default, so an unmapped status
        // code reads the same as an explicit unsupported one.
        return bindPort(new SimpleIndexedMib<PhoenixCapbilityStatus>("1.3.6.1.4.1.2435.2.4.3.2435.5.39.5.1.3", new MibReaders.EnumMapValueReader<PhoenixCapbilityStatus, Integer>(MibReaders.INTEGER, PhoenixCapbilityStatus.class, PhoenixCapbilityStatus.Unsupported)
                .putMap(PhoenixCapbilityStatus.Unsupported, capabilityUnsupportedCode)
                .putMap(PhoenixCapbilityStatus.Enabled, capabilityEnabledCode)
                .putMap(PhoenixCapbilityStatus.Disabled, capabilityDisabledCode)
        ));
    }
    public SimpleIndexedMib<PhoenixCapbilityType> getPhoenixCapabilityType() {
        // Code 4 has no entry and falls to the UNKNOWN default, as does any code other than 1, 2,
        // 3, 5 or 11.
        return bindPort(new SimpleIndexedMib<PhoenixCapbilityType>("1.3.6.1.4.1.2435.2.4.3.2435.5.39.5.1.2", new MibReaders.EnumMapValueReader<PhoenixCapbilityType, Integer>(MibReaders.INTEGER, PhoenixCapbilityType.class, PhoenixCapbilityType.UNKNOWN)
                .putMap(PhoenixCapbilityType.DeviceInfo, deviceInfoCode)
                .putMap(PhoenixCapbilityType.RemtoeCopy, remoteCopyCode)
                .putMap(PhoenixCapbilityType.AuthPublic, authPublicCode)
                .putMap(PhoenixCapbilityType.PJL, pjlCode)
                .putMap(PhoenixCapbilityType.MIBSET, mibsetCode)
        ));
    }
    public MibDefaultable<BrScanFBDir> getScanFbDir() {
        // Reuses scanFbDirMap with LeftTop as the default, so an unmapped code reads as LeftTop
        // rather than NoFB.
        return bindPort(new MibDefaultable<BrScanFBDir>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.30.0", new MibReaders.MapValueReader<BrScanFBDir, Integer>(MibReaders.INTEGER, scanFbDirMap, BrScanFBDir.LeftTop)));
    }
    // ================================================================
    // ======= Phoenix ======== [END]
    // ================================================================

    public MibDefaultable<BrEnable> getFeatureEnabledAlt() {
        return bindPort(new MibDefaultable<BrEnable>("1.3.6.1.4.1.2435.2.4.3.2435.5.44.4.0", new MibReaders.EnumValueReader<BrEnable, Integer>(MibReaders.INTEGER, BrEnable.Enable, BrEnable.Disable)));
    }
    public MibDefaultable<BrEnable> getWebEnabled() {
        // Reads an instance ending .1.5.1 rather than a .0 scalar, yet is still built as a
        // MibDefaultable like its neighbours.
        return bindPort(new MibDefaultable<BrEnable>("1.3.6.1.4.1.2435.2.4.3.2435.5.44.3.1.5.1", new MibReaders.EnumValueReader<BrEnable, Integer>(MibReaders.INTEGER, BrEnable.Enable, BrEnable.Disable)));
    }
    public MibDefaultable<BrSupported> getPrintSupported() {
        return bindPort(new MibDefaultable<BrSupported>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.65.2.0", new MibReaders.EnumValueReader<BrSupported, Integer>(MibReaders.INTEGER, BrSupported.Supported, BrSupported.NotSupported)));
    }
    public MibDefaultable<BrSupported> getSomeSupported() {
        return bindPort(new MibDefaultable<BrSupported>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.65.1.0", new MibReaders.EnumValueReader<BrSupported, Integer>(MibReaders.INTEGER, BrSupported.Supported, BrSupported.NotSupported)));
    }
    public MibDefaultable<BrDialPrefix> getDialPrefix() {
        // Unlike getPrinterIconsType, this reader and its three codes are built on each call. Off
        // is code 0, so an unmapped code yields UNKNOWN rather than Off.
        return bindPort(new MibDefaultable<BrDialPrefix>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.67.1.0", new MibReaders.EnumMapValueReader<BrDialPrefix, Integer>(MibReaders.INTEGER, BrDialPrefix.class, BrDialPrefix.UNKNOWN)
                .putMap(BrDialPrefix.Off, dialOffCode)
                .putMap(BrDialPrefix.On, dialOnCode)
                .putMap(BrDialPrefix.Always, dialAlwaysCode)
        ));
    }
    public MibDefaultable<String> getMessageText(Charset charset) {
        // Same charset-driven decoding as getPrinterMessage, applied to a different device object.
        return bindPort(new MibDefaultable<String>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.67.2.0", new MibReaders.CharsetStringReader(charset)));
    }
    public MibDefaultable<BrSupported> getDuplexSupported() {
        return bindPort(new MibDefaultable<BrSupported>("1.3.6.1.4.1.2435.2.3.9.2.101.2.1.1.0", new MibReaders.EnumValueReader<BrSupported, Integer>(MibReaders.INTEGER, BrSupported.Supported, BrSupported.NotSupported)));
    }
    public MibDefaultable<BrEnable> getFaxRxFunctionLock() {
        return bindPort(new MibDefaultable<BrEnable>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.5.1.4.4", new MibReaders.EnumValueReader<BrEnable, Integer>(MibReaders.INTEGER, BrEnable.Enable, BrEnable.Disable)));
    }
    public MibDefaultable<BrIMValueList> getImValues() {
        // Raw octets are decoded into a value list by BrIMValueAdapter. getImValuesAlt
        // decodes a second object, getImValuesAlt, the same way.
        return bindPort(new MibDefaultable<BrIMValueList>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.8.0", new BrIMValueAdapter(MibReaders.OCTET_STRING)));
    }
    public MibDefaultable<BrIMValueList> getImValuesAlt() {
        return bindPort(new MibDefaultable<BrIMValueList>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.78.0", new BrIMValueAdapter(MibReaders.OCTET_STRING)));
    }
    public MibDefaultable<Integer> getQueryOid() {
        return bindPort(new MibDefaultable<Integer>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.6.0", MibReaders.INTEGER));
    }
    public MibDefaultable<String> getModelText() {
        return bindPort(new MibDefaultable<String>("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0", MibReaders.DISPLAY_STRING));
    }
    public MibDefaultable<BrEnable> getFeatureEnabled() {
        return bindPort(new MibDefaultable<BrEnable>("1.3.6.1.4.1.2435.2.4.3.2435.5.36.32.0", new MibReaders.EnumValueReader<BrEnable, Integer>(MibReaders.INTEGER, BrEnable.Enable, BrEnable.Disable)));
    }
    public MibDefaultable<BrMySoraClientStatus> getMySoraClientStatus() {
        // An unmapped code reads as Unregistered, the same result as code 1.
        return bindPort(new MibDefaultable<BrMySoraClientStatus>("1.3.6.1.4.1.2435.2.4.3.2435.5.36.33.0", new MibReaders.MapValueReader<BrMySoraClientStatus, Integer>(MibReaders.INTEGER, soraClientStatusMap, BrMySoraClientStatus.Unregistered)));
    }

    /**
     * Printer charset; unmapped codes become an {@link IntegerCharset} carrying the code.
     */
    public SimpleIndexedMib<Charset> getCharsetCode() {
        // Overrides the default hook so an unmapped code keeps its number. A device reporting 3
        // yields new IntegerCharset(3) instead of the shared defaultCharset with code -1, while
        // 106 yields the UTF-8 key from charsetMibMap.
        return bindPort(new SimpleIndexedMib<Charset>("1.3.6.1.2.1.43.7.1.1.4.1", new MibReaders.MapValueReader<Charset, Integer>(MibReaders.INTEGER, charsetMibMap, defaultCharset) {
            @Override
            protected Charset getDefaultType(Integer missing) {
                return new IntegerCharset(missing);
            }
        }));
    }


    /**
     * Composite key of mode and color for headCleaningMibMap. Equals and hashCode compare both
     * fields, so separately built keys match. Example: Power with ColorOnly looks up code 12.
     */
    public static class HeadCleaningKey {
        /**
         * Same field values as the outer defaultHeadCleaningKey.
         */
        public final static HeadCleaningKey defaultKey = new HeadCleaningKey(HeadCleaningMode.UNKNOWN, HeadCleaningColor.UNKNOWN);
        public final HeadCleaningMode mode;
        public final HeadCleaningColor color;
        /* package */HeadCleaningKey(HeadCleaningMode mode, HeadCleaningColor color) {
            // Package-private constructor. Null fields are accepted, and equals and hashCode
            // handle them.
            this.mode = mode;
            this.color = color;
        }
        @Override
        public String toString() {
            // Prints as mode,color, for example Normal,All.
            return String.format("%s,%s", mode, color);
        }
        @Override
        public int hashCode() {
            // Combines the two field hashes with multiplier 59, using 43 for a null field; two
            // null fields give (1*59+43)*59+43 = 6061. Enum hash codes are identity-based, so
            // results can differ between runs.
            final int PRIME = 59;
            int result = 1;
            result = (result*PRIME) + ((this.mode == null) ? 43 : this.mode.hashCode());
            result = (result*PRIME) + ((this.color == null) ? 43 : this.color.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object o) {
            // Field-by-field comparison. The canEqual call lets a subclass opt out of equality
            // with plain keys by overriding canEqual.
            if (o == this) return true;
            if (!(o instanceof HeadCleaningKey)) return false;
            final HeadCleaningKey other = (HeadCleaningKey)o;
            if (!other.canEqual(this)) return false;
            final Object this$mode = this.mode == null ? null : this.mode;
            final Object other$mode = other.mode == null ? null : other.mode;
            // Two null modes count as equal, while a null on only one side makes the keys unequal;
            // color is checked the same way below.
            if (this$mode == null ?
                other$mode != null :
                !this$mode.equals(other$mode))
                return false;
            final Object this$color = this.color == null ? null : this.color;
            final Object other$color = other.color == null ? null : other.color;
            if (this$color == null ?
                other$color != null :
                !this$color.equals(other$color))
                return false;
            return true;
        }
        protected boolean canEqual(Object other) {
            return other instanceof HeadCleaningKey;
        }
    }
    public enum BrHeadCleaningEnable {
        DISABLE,
        ENABLE
        ;
    }

    /**
     * Lets toEnumMap read each constant's code. Within this class it is implemented by LangFamily,
     * BrMySoraClientStatus and BrScanFBDir.
     */
    private interface MibValued<MIBVAL_V> {
        MIBVAL_V getMibval();
    }

    public enum BrStationIDType {
        UNKNOWN, // Invalid Value
        Fax,
        Tel,
        Name
    }

    public enum BrSupportedFaxMemoryReceiveMode {
        UNKNOWN, // Invalid Value
        Print,
        Storage,
        StoragePrint,
        Cache,
        CachePrint;

        /**
         * True only for Storage and StoragePrint, codes 2 and 3; every other mode, UNKNOWN
         * included, returns false.
         */
        public boolean isPreviewVisibly() {
            return Storage.equals(this) || StoragePrint.equals(this);
        }
    }
    public enum BrLabelPrintFormat {
        UNKNOWN, // Invalid Value
        Jpeg,
        Hbp
    }

    public enum BrSupported {
        NotSupported,
        Supported
    }

    public enum BrEnable {
        Disable,
        Enable
    }

    public enum BrVisible {
        Invisible,
        Visible
    }

    public enum BrFaxSupported {
        NotSupported,
        Supported
    }

    public enum BrDialPrefix {
        UNKNOWN,
        Off,
        On,
        Always
    }

    public enum BrFaxStorageMemory {
        INVALID,
        NotFull,
        Full,
    }

    public enum BrPhoneLineConnectionState {
        Disconnected,
        Connected
    }

    /**
     * Declaration order matches the codes 1 to 5 assigned in deviceStatusMap.
     */
    public enum DeviceStatus {
        Unknown,
        Running,
        Warning,
        Testing,
        Down;
    }
    /**
     * Unknown has no code in supplyTypeMap; the other three map to 0, 1 and 2 in declaration
     * order.
     */
    public enum BrSupplyType {
        Unknown,
        Cartridge,
        SimpleCartridge,
        Tank
    }

    /**
     * UNKNOWN appears in no headCleaningMibMap entry and is used only in the two default keys.
     */
    public enum HeadCleaningMode {
        UNKNOWN,
        Normal,
        Power,
        SuperPower
    }

    /**
     * The same holds for UNKNOWN here: the nine mapped keys combine only All, ColorOnly and
     * BlackOnly with the three real modes.
     */
    public enum HeadCleaningColor {
        UNKNOWN,
        All,
        ColorOnly,
        BlackOnly
    }
}
