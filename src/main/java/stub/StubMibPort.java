package stub;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlUnsupportedOperationException;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.OidValueBase;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MIB agent of a device: the demo device "MFC-STUB123" (StubDevice) answers the
 * MIB reads of the status, copy, fax and function-lock code from the values held here, whatever
 * the address. Nothing goes over the network. A write replaces the held value. An OID with no
 * value fails as a device's noSuchObject answer does, which also ends a table walk. The OIDs are
 * taken from OidFactory, so the stub answers exactly what the factory's objects ask for.
 */
public class StubMibPort implements MibPortAdapter {
    /** The secure function lock switch that SflFeatureDetector reads; 1 means not locked. */
    private static final String FUNCTION_LOCK_OID = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.63.3.0";

    /** Alert code the status screens show as Ready. */
    private static final int ALERT_READY = 10001;

    /** BrIM entry ids and the LifeStatus codes the stub reports. */
    private static final int PAGE_COUNTER_ID = 0;
    private static final int TONER_INK_BLACK_ID = 49;
    private static final int TONER_INK_LIFE_BLACK_ID = 129;
    private static final int STATUS_OK = 0;
    private static final int STATUS_LOW = 1;

    /**
     * Keyed by full OID string, with table cells as the column OID, ".", and the row index.
     * getValue and setValue lock on this map.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    public StubMibPort() {
        final OidFactory oid = new OidFactory();

        put(oid.getModelName(), "MFC-STUB123");
        put(oid.getModelText(), "STUB0000001");
        put(oid.getFirmwareVersion(), "127.0.0.1");
        put(oid.getNetworkName(), "1.00");

        // Status: ready and running, messages in UTF-8 (localization 1 has charset code 106).
        put(oid.getPrinterCapacity(), ALERT_READY);
        // The capacity and query OIDs both answer Ready.
        put(oid.getQueryOid(), ALERT_READY);
        put(oid.getPrinterStatus(), 1);
        putRow(oid.getCharsetCode(), 1, 106);
        put(oid.getPrinterMessage(StandardCharsets.UTF_8), utf8("Ready"));
        put(oid.getDeviceStatus(), 2);

        // Supplies, in the order black, cyan, magenta, yellow; yellow runs low.
        final String[] colors = {"Black", "Cyan", "Magenta", "Yellow"};
        final int[] cmykCodes = {OidFactory.cmykBlackCode, OidFactory.cmykCyanCode, OidFactory.cmykMagentaCode, OidFactory.cmykYellowCode};
        final int[] levels = {80, 60, 40, 10};
        for (int i = 0; i < colors.length; i++) {
            // Rows are numbered from 1 in color order, so yellow is row 4.
            putRow(oid.getSupplyDescription(), i + 1, colors[i].toLowerCase());
            putRow(oid.getSupplyLevel(), i + 1, levels[i]);
            putRow(oid.getCmykColor(), i + 1, cmykCodes[i]);
            // For example, yellow gets the text "STUB-Y".
            putRow(oid.getCmykText(), i + 1, utf8("STUB-" + colors[i].substring(0, 1)));
        }
        put(oid.getSupplyType(), OidFactory.cartridgeCode);
        final ByteArrayOutputStream brim = new ByteArrayOutputStream();
        // The page counter comes first. Black, cyan, magenta and yellow then take ids 49–52 for
        // status and 129–132 for remaining life.
        brimEntry(brim, PAGE_COUNTER_ID, 1234);
        for (int i = 0; i < colors.length; i++) {
            // Only a level of 10 or less reports Low, so yellow (10) is Low and the others are OK.
            brimEntry(brim, TONER_INK_BLACK_ID + i, levels[i] > 10 ? STATUS_OK : STATUS_LOW);
            brimEntry(brim, TONER_INK_LIFE_BLACK_ID + i, levels[i]);
        }
        brim.write(255);
        put(oid.getImValues(), brim.toByteArray());

        // Fax: web service on, 2 of 100 places used (near full at 10 left), 1 new, memory
        // receive in Storage mode.
        put(oid.getFeatureFlag(), 1);
        put(oid.getFaxStorageMemoryFaxCount(), 2);
        put(oid.getFaxStorageMemorySize(), 100);
        put(oid.getFaxStorageMemorySizeRemaining(), 10);
        put(oid.getFaxStorageMemoryAvailable(), 0);
        put(oid.getFaxStorageSize(), 1);
        putRow(oid.getSupportedFaxMemoryReceiveMode(), 1, OidFactory.printMode);
        putRow(oid.getSupportedFaxMemoryReceiveMode(), 2, OidFactory.storageMode);
        put(oid.getFaxMemoryReceiveMode(), OidFactory.storageMode);
        put(oid.getDialPrefix(), OidFactory.dialOffCode);
        put(oid.getMessageText(StandardCharsets.UTF_8), utf8(""));
        putRow(oid.getStationIdType(), 1, 1);
        putRow(oid.getStationNameCharset(StandardCharsets.UTF_8), 1, utf8("0123456789"));
        putRow(oid.getStationIdType(), 2, 3);
        putRow(oid.getStationNameCharset(StandardCharsets.UTF_8), 2, utf8("MFC-STUB123"));

        // Copy needs print and duplex; no function is locked.
        put(oid.getPrintSupported(), 1);
        put(oid.getDuplexSupported(), 1);
        // Stored under its literal OID, unlike the others, which come from OidFactory.
        values.put(FUNCTION_LOCK_OID, 1);
        put(oid.getFaxRxFunctionLock(), 1);
    }

    @Override
    public <T> T getValue(InetAddress inetAddress, String oid, MibType type, Class<T> returnClass) throws MibControlException {
        final Object held;
        synchronized (values) {
            held = values.get(oid);
        }
        if (held == null) {
            // The exception names the missing OID.
            throw new MibControlException("noSuchObject").setOidString(oid);
        }
        // Both the held value and the requested class must fit the type. A mismatch fails as
        // unsupported, not as a missing object.
        if (!storedClass(type).isInstance(held) || !type.getValueClass().equals(returnClass)) {
            throw new MibControlUnsupportedOperationException(StubMibPort.class.getSimpleName() + "(" + oid + "): holds "
                    + held.getClass().getSimpleName() + ", not " + type);
        }
        if (held instanceof byte[]) {
            // A copy is wrapped, so changes the caller makes to the buffer never reach the held
            // bytes.
            return returnClass.cast(ByteBuffer.wrap(((byte[]) held).clone()));
        }
        return returnClass.cast(held);
    }

    @Override
    public <T> void setValue(InetAddress inetAddress, String oid, MibType type, T value) throws MibControlException {
        // A buffer is copied into a byte array, so later changes to the caller's buffer leave the
        // held value as it is.
        final Object stored = value instanceof ByteBuffer ? toBytes((ByteBuffer) value) : value;
        // A null value fails isInstance and is refused.
        if (!storedClass(type).isInstance(stored)) {
            throw new MibControlUnsupportedOperationException(StubMibPort.class.getSimpleName() + "(" + oid + "): can't set "
                    + (value == null ? "null" : value.getClass().getSimpleName()) + " as " + type);
        }
        synchronized (values) {
            values.put(oid, stored);
        }
    }

    /**
     * How a value of each SNMP type is held: OctetStrings as byte arrays, the rest as the Java
     * class the type is read as.
     */
    private static Class<?> storedClass(MibType type) {
        return MibType.OctetString.equals(type) ? byte[].class : type.getValueClass();
    }

    private static byte[] toBytes(ByteBuffer buffer) {
        // Duplicating leaves the caller's position untouched. A buffer at position 2 with limit 6
        // gives 4 bytes.
        final ByteBuffer copy = buffer.duplicate();
        final byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * One BrIM entry: id, flag (1: valid), length 4 and a big-endian int.
     */
    private static void brimEntry(ByteArrayOutputStream out, int id, int value) {
        // write(int) keeps only the low 8 bits of the id.
        out.write(id);
        out.write(1);
        out.write(4);
        // For example, id 0 with value 1234 writes 00 01 04 00 00 04 D2.
        out.write(ByteBuffer.allocate(4).putInt(value).array(), 0, 4);
    }

    private void put(OidValueBase<?, ?> object, Object value) {
        values.put(object.getOidString(), value);
    }

    private void putRow(OidValueBase<?, ?> column, int index, Object value) {
        // For example, row 4 of a column is stored under the column's OID followed by ".4".
        values.put(column.getOidString() + "." + index, value);
    }
}
