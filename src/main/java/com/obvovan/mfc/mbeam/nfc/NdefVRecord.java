/*
 * Decodes a V payload: version, verb id and verb type bytes, a one-byte count, then that many
 * entries, each a 4-byte id and a block stored as ASCII text under the unsigned id. Verb bytes are
 * turned into enums through maps whose get falls back to UNKNOWN. toString names an id by an OUI
 * constant when its top three bytes match one.
 */
package com.obvovan.mfc.mbeam.nfc;

import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.readBlock;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.json.JSONException;
import org.json.JSONObject;

@Accessors(chain = true)
public class NdefVRecord extends NdefADR {
    public enum VerbID {
        UNKNOWN,
        NFCToPrint,
        NFCToSend,
        NFCToPlay,
        NFCToDisplay,
        NFCToConnect,
        NFCToGetApp,
        NFCToScan,
        NFCToAuthenticate,
        NFCToConfigure,
        NFCToSetUp,
    }
    /**
     * Only 0x01 to 0x09 are mapped; any other byte, e.g. 0x0A, gives UNKNOWN instead of null.
     */
    private static final Map<Byte, VerbID> verbIdMap = new HashMap<Byte, VerbID>(){
        @Override public VerbID get(Object key) {
            if(containsKey(key)) return super.get(key);
            else return VerbID.UNKNOWN;
        }
    };
    static {
        verbIdMap.put((byte)0x01, VerbID.NFCToPrint);
        verbIdMap.put((byte)0x02, VerbID.NFCToSend);
        verbIdMap.put((byte)0x03, VerbID.NFCToPlay);
        verbIdMap.put((byte)0x04, VerbID.NFCToDisplay);
        verbIdMap.put((byte)0x05, VerbID.NFCToConnect);
        verbIdMap.put((byte)0x06, VerbID.NFCToGetApp);
        verbIdMap.put((byte)0x07, VerbID.NFCToScan);
        verbIdMap.put((byte)0x08, VerbID.NFCToAuthenticate);
        verbIdMap.put((byte)0x09, VerbID.NFCToSetUp);
    }

    public enum VerbType {
        UNKNOWN,
        Requested,
        Selected,
        Available,
    }
    /**
     * Same fallback: only 0x01 to 0x03 are mapped.
     */
    private static final Map<Byte, VerbType> verbTypeMap = new HashMap<Byte, VerbType>(){
        @Override public VerbType get(Object key) {
            if(containsKey(key)) return super.get(key);
            else return VerbType.UNKNOWN;
        }};
    static {
        verbTypeMap.put((byte)0x01, VerbType.Requested);
        verbTypeMap.put((byte)0x02, VerbType.Selected);
        verbTypeMap.put((byte)0x03, VerbType.Available);
    }

    public enum OUI {
        UNKNOWN(-1L),
        BROTHER(0x001BA900L),
        HP(0x08000900L),
        WifiAllience(0x506F9A00L);

        @Getter private final long	value;
        OUI(long id) {
            this.value = 0xFFFFFFFFL & id;
        }

        /**
         * The low byte is cleared before comparing, so only the top three bytes decide. UNKNOWN is
         * stored as 0xFFFFFFFF, whose low byte is nonzero, so it is reached only by the final
         * return. E.g. 0x506F9A01 masks to 0x506F9A00 and matches the fourth constant.
         */
        public static OUI valueOf(long value) {
            long idmask = 0xFFFFFF00L & value;
            for(OUI id : values()) {
                if(id.getValue() == idmask) {
                    return id;
                }
            }
            return UNKNOWN;
        }
        /**
         * This is the low byte that valueOf ignores, e.g. 1 for 0x506F9A01.
         */
        public static int getIndex(long value) {
            return (int)(0xFF & value);
        }
    }



    @Getter @Setter(AccessLevel.PRIVATE) private byte		version;
    @Getter @Setter(AccessLevel.PRIVATE) private VerbID		verbId = VerbID.UNKNOWN;
    @Getter @Setter(AccessLevel.PRIVATE) private VerbType	verbType = VerbType.UNKNOWN;
    /**
     * A repeated id keeps the later text, since put replaces the earlier value.
     */
    private Map<Long,String>								ouiData = new HashMap<Long,String>();

    public static NdefVRecord parse(NdefRecord ndefRecord) throws FormatException {
        NdefVRecord record = new NdefVRecord();
        record.setId(ndefRecord.getId());
        // A payload shorter than its fields throws BufferUnderflowException rather than
        // FormatException.
        ByteBuffer buf = ByteBuffer.wrap(ndefRecord.getPayload()).order(ByteOrder.BIG_ENDIAN);
        record.setVersion(buf.get());
        record.setVerbId(verbIdMap.get(buf.get()));
        record.setVerbType(verbTypeMap.get(buf.get()));

        int ccOuiDataCnt = buf.get();
        for(int i = 0;i < ccOuiDataCnt;i++) {
            long id = buf.getInt() & 0xFFFFFFFFL;
            byte[] srcOuiData = readBlock(buf);
            try {
                // Every Java platform must support US-ASCII, so this catch is not reached in
                // practice.
                String strOuiData = new String(srcOuiData, "US-ASCII");
                record.ouiData.put(id, strOuiData);

            } catch (UnsupportedEncodingException ex) {
                throw new FormatException(String.format("V id=%08X UnsupportedEncodingException " + ex.getMessage(), id));
            }
        }

        return record;
    }

    /**
     * A known id prints as name.index, e.g. 0x506F9A01 gives the fourth constant's name plus ".1".
     * Any other id prints as "0x" followed by lowercase hex without leading zeros. On a JSON
     * failure the base string is wrapped as one quoted value.
     */
    @Override public String toString() {
        try {
            JSONObject jsonObject = new JSONObject(super.toString());
            JSONObject jsonObjectOUI = new JSONObject();

            jsonObject.put("version", getVersion());
            jsonObject.put("verbID", getVerbId());
            jsonObject.put("verbType", getVerbType());
            for (Map.Entry<Long, String> e : ouiData.entrySet()) {
                OUI oui = OUI.valueOf(e.getKey());
                if(OUI.UNKNOWN.equals(oui)) {
                    jsonObjectOUI.put("0x" + Long.toHexString(e.getKey()), e.getValue());
                } else {
                    int index = OUI.getIndex(e.getKey());
                    jsonObjectOUI.put(oui.name() + "." + index, e.getValue());
                }
            }
            jsonObject.put("OUI", jsonObjectOUI);

            return jsonObject.toString(2);
        } catch (JSONException ex) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }
}
