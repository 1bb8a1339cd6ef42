/*
 * Decodes a record whose payload holds a major and a minor version byte, followed by entries keyed
 * by a 2-byte type. parse splits the 32 flag bits of each type-1 entry into three enum sets and
 * skips other types by their length. find parses the first external-type record with the expected
 * type string. toString adds the version and the sets to the base class's JSON.
 */
package com.obvovan.mfc.mbeam.nfc;

import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.toAscii;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Accessors(chain = true)
public class NdefBrother extends NdefBase {
    /**
     * Holds the flag word as an unsigned 32-bit value. Each type-1 entry overwrites it, while the
     * sets below keep adding across entries.
     */
    @Setter(AccessLevel.PRIVATE) private long		flags = 0;
    @Getter @Setter(AccessLevel.PRIVATE) private int versionMajor = 0;
    @Getter @Setter(AccessLevel.PRIVATE) private int versionMinor = 0;

    public enum CapableFunc {
        UndefinedSomething,
        Gcp,
        Scan,
        Print,
        NfcConnect,
        NfcSelect,
    }
    public enum DisableBy {
        UndefinedSomething,
        Power,
        Settings,
    }
    public enum CantConnectBy {
        UndefinedSomething,
        GoMax,
        CltMode,
        Popup,
    }


    /**
     * Starts empty and is filled only by parse. The getter hands out this set itself.
     */
    @Getter private Set<CapableFunc> capableFuncs = EnumSet.noneOf(CapableFunc.class);
    @Getter private Set<DisableBy> disableBy = EnumSet.noneOf(DisableBy.class);
    @Getter private Set<CantConnectBy> cantConnectBy = EnumSet.noneOf(CantConnectBy.class);

    /**
     * Payload: major version (1), minor version (1), then entries starting with a 2-byte type.
     * Type 0x0001 is followed by a 2-byte length (must be 4) and 4 bytes of flags.
     */
    public static NdefBrother parse(NdefRecord ndefRecord) throws FormatException {
        NdefBrother brother = new NdefBrother();
        brother.setId(ndefRecord.getId());
        ByteBuffer buf = ByteBuffer.wrap(ndefRecord.getPayload()).order(ByteOrder.BIG_ENDIAN);
        // Masking with 0xFF reads each version byte as 0 to 255.
        brother.setVersionMajor(buf.get() & 0xFF);
        brother.setVersionMinor(buf.get() & 0xFF);
        // A lone trailing byte, or an entry shorter than its stated length, makes ByteBuffer throw
        // BufferUnderflowException rather than FormatException.
        while (buf.hasRemaining()) {
            int id = buf.getShort() & 0xFFFF;
            switch (id) {
                case 0x1:
                    int l = buf.getShort() & 0xFFFF;
                    // Only type 0x0001 has its length checked. Unknown types are skipped by
                    // reading their length and then their body.
                    if (l != 4) throw new FormatException("NdefBrother wrong length type=" + id);

                    // getInt sign-extends, so the value is masked before it is stored. Each test
                    // below checks one bit, so the sign does not matter there. Example: 0x60000005
                    // gives Gcp and Scan, from 0x20000000 and 0x40000000, plus Power from 0x01 and
                    // GoMax from 0x04.
                    long flg = buf.getInt();
                    brother.setFlags(flg & 0xFFFFFFFFL);

                    if(0 != (flg & 0x20000000L)) brother.capableFuncs.add(CapableFunc.Gcp);
                    if(0 != (flg & 0x40000000L)) brother.capableFuncs.add(CapableFunc.Scan);
                    if(0 != (flg & 0x80000000L)) brother.capableFuncs.add(CapableFunc.Print);

                    if(0 != (flg & 0x10000000L)) brother.capableFuncs.add(CapableFunc.NfcConnect);
                    if(0 != (flg & 0x08000000L)) brother.capableFuncs.add(CapableFunc.NfcSelect);

                    if(0 != (flg & 0xf0000000L) && brother.capableFuncs.isEmpty()) brother.capableFuncs.add(CapableFunc.UndefinedSomething);

                    if(0 != (flg & 0x01L)) brother.disableBy.add(DisableBy.Power);
                    if(0 != (flg & 0x02L)) brother.disableBy.add(DisableBy.Settings);
                    if(0 != (flg & 0x04L)) brother.cantConnectBy.add(CantConnectBy.GoMax);
                    if(0 != (flg & 0x08L)) brother.cantConnectBy.add(CantConnectBy.CltMode);
                    if(0 != (flg & 0x10L)) brother.cantConnectBy.add(CantConnectBy.Popup);
                    if(0 != (flg & 0x1cL) && brother.cantConnectBy.isEmpty()) brother.cantConnectBy.add(CantConnectBy.UndefinedSomething);

                    if(0 != (flg & 0x03L) && brother.disableBy.isEmpty()) brother.disableBy.add(DisableBy.UndefinedSomething);
                    break;

                default:
                    /* ignore unknown tag*/
                    buf.get(new byte[buf.getShort() & 0xFFFF]);
            }
        }
        return brother;
    }
    /**
     * Records are checked in array order and the first match wins. Its parse errors propagate
     * rather than trying later records. An empty array or no match throws FormatException.
     */
    public static NdefBrother find(NdefRecord[] ndefRecords) throws FormatException {
        for (NdefRecord ndefRecord : ndefRecords) {
            if (NdefRecord.TNF_EXTERNAL_TYPE == ndefRecord.getTnf() && "mfc.obvovan.com:nfc".equals(toAscii(ndefRecord.getType()))) {
                return parse(ndefRecord);
            }
        }
        throw new FormatException("not found brother record");
    }

    /**
     * super.toString() must be JSON object text; if it, or any put, fails, the plain base string
     * is returned. The version prints as major.minor, e.g. 1 and 2 give "1.2". flags is not
     * output.
     */
    @Override public String toString() {
        try {
            JSONObject jsonObject = new JSONObject(super.toString());
            JSONArray capableFunc = new JSONArray();
            JSONArray disableBys = new JSONArray();
            JSONArray cantConnectBys = new JSONArray();

            for(CapableFunc s : getCapableFuncs()) capableFunc.put(s);
            for(DisableBy s : getDisableBy()) disableBys.put(s);
            for(CantConnectBy s : getCantConnectBy()) cantConnectBys.put(s);

            jsonObject.put("version"		, getVersionMajor() + "." + getVersionMinor());
            jsonObject.put("capableFunc"	, capableFunc);
            jsonObject.put("DisableBy"		, disableBys);
            jsonObject.put("CantConnectBy"	, cantConnectBys);

            return jsonObject.toString(2);
        } catch (JSONException ex) {
            return super.toString();
        }
    }
}
