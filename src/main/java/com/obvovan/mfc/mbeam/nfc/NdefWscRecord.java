/*
 * Decodes a Wsc payload as a run of attributes, each a 2-byte type followed by a body that the
 * matching enum constant reads. At the top level, Version sets the version, and each Credentials
 * body goes through Credential.parse. Credential.parse uses the same scheme with its own table of
 * attribute types. Unknown types at either level are skipped through readBlock. Lengths are
 * checked against per-type bounds, and toString nests each credential's JSON inside the record's.
 */
package com.obvovan.mfc.mbeam.nfc;

import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.formatMac;
import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.readBlock;
import static com.obvovan.mfc.mbeam.nfc.NdefPayloadUtils.toAscii;

import android.nfc.FormatException;
import android.nfc.NdefRecord;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Accessors(chain = true)
public class NdefWscRecord extends NdefCDR {
    private static final String TAG = NdefWscRecord.class.getSimpleName();

    /**
     * Holds the version byte, sign-extended into an int; getVersionString formats it.
     */
    @Getter @Setter(AccessLevel.PRIVATE) private int version;


    /**
     * Each constant's parse must consume exactly the attribute that follows the type field.
     * Otherwise the loop in parse would read the next type from the wrong position.
     */
    private enum WscParseType {
        /**
         * Its bounds of 0 and 0 are never checked, since this constant only discards the body.
         */
        UNKNOWN(-1, 0, 0) {
            @Override void parse(NdefWscRecord parent, ByteBuffer buffer) {
                readBlock(buffer);
            }
        },
        /**
         * The length must be exactly 1; a longer attribute fails here before its value is read.
         */
        Version(0x104A, 1, 1) {
            @Override void parse(NdefWscRecord parent, ByteBuffer buffer) throws FormatException {
                int len = buffer.getShort()&0xFFFF;
                assertLength(this, len);
                parent.setVersion(buffer.get());
            }
        },
        /**
         * Takes a body of 1 to 255 bytes. Each occurrence appends one Credential, so credentials
         * keep payload order and there may be several.
         */
        Credentials(0x100E, 1, 255) {
            @Override void parse(NdefWscRecord parent, ByteBuffer buffer) throws FormatException {
                byte[] data = readBlock(buffer);
                assertLength(this, data.length);
                parent.getCredentials().add(Credential.parse(data));
            }
        }
        ;

        /**
         * Both bounds are inclusive: for Credentials, 255 passes and 256 throws.
         */
        private static void assertLength(WscParseType type, int length) throws FormatException {
            if(length < type.getMinLength()) throw new FormatException("Wsc Out of length min=" + type.getMinLength() + " cause=" + length + " "+" type="+type.name());
            if(length > type.getMaxLength()) throw new FormatException("Wsc Out of length max=" + type.getMaxLength() + " cause=" + length + " "+" type="+type.name());
        }

        /**
         * Linear search. UNKNOWN's -1 can never equal a type masked to 0 to 65535, so UNKNOWN is
         * returned only when nothing else matches.
         */
        static WscParseType valueOfType(int src) {
            for(WscParseType type : values()) {
                if(type.getTypeValue() == src) return type;
            }
            return UNKNOWN;
        }
        @Getter private int typeValue;
        @Getter private int minLength;
        @Getter private int maxLength;
        WscParseType(int typeValue, int minLength, int maxLength) {
            this.typeValue = typeValue;
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
        abstract void parse(NdefWscRecord parent, ByteBuffer buf) throws FormatException;
    }

    /**
     * Wi-Fi credential carried in a WSC Credential attribute.
     */
    @Accessors(chain = true)
    public static class Credential extends NdefBase {
        /**
         * Builds fresh JSON rather than extending the base class's. org.json's put removes a key
         * given null, so a string field left null by a missing attribute is left out.
         */
        @Override
        public String toString() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("networkIndex"		, getNetworkIndex());
                jsonObject.put("SSID"				, getSsid());
                jsonObject.put("authenticationType"	, getAuthType());
                jsonObject.put("encryptionType"		, NdefPayloadUtils.encodeEncryptionTypes(getEncryptionTypes()));
                jsonObject.put("networkKey"			, getNetworkKey());
                jsonObject.put("macAddress"			, getMacAddressString());

                return jsonObject.toString(2);
            } catch (JSONException ex) {
                return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
            }
        }


        /**
         * Bounds per attribute: network index exactly 1 byte, SSID 1 to 32, authentication and
         * encryption exactly 2, network key 1 to 64, MAC exactly 6. An empty SSID or key is
         * rejected.
         */
        private enum CredentialParseType {
            UNKNOWN(-1, 0, 0){
                @Override void parse(Credential parent, ByteBuffer buffer) {
                    readBlock(buffer);
                }
            },
            PtNetworkIndex(0x1026, 1, 1){
                @Override void parse(Credential parent, ByteBuffer buffer) throws FormatException {
                    int length = buffer.getShort()&0xFFFF;
                    assertLength(this, length);
                    // Masking gives an index from 0 to 255.
                    parent.setNetworkIndex(buffer.get()&0xFF);
                }
            },
            PtSSID(0x1045, 1, 32){
                @Override void parse(Credential parent, ByteBuffer buffer) throws FormatException {
                    byte[] data = readBlock(buffer);
                    assertLength(this, data.length);
                    parent.setSsid(toAscii(data));
                }
            },
            PtAuthenticationType(0x1003, 2, 2){
                @Override void parse(Credential parent, ByteBuffer buffer) throws FormatException {
                    int length = buffer.getShort()&0xFFFF;
                    assertLength(this, length);
                    // Only exact values match, so a combined value such as 0x0022 gives UNKNOWN.
                    AuthenticationType type = AuthenticationType.valueOfType(buffer.getShort()&0xFFFF);
                    if(type == AuthenticationType.UNKNOWN) {
                        // unmatched values are kept as UNKNOWN
                    }
                    parent.setAuthType(type);
                }
            },
            PtEncryptionType(0x100F, 2, 2){
                @Override void parse(Credential parent, ByteBuffer buffer) throws FormatException {
                    int length = buffer.getShort()&0xFFFF;
                    assertLength(this, length);
                    // The 2-byte value is read as a bit set, not a single code.
                    parent.setEncryptionTypes(EncryptionType.valueOfType(buffer.getShort() & 0xFFFF));
                }
            },
            PtNetworkKey(0x1027, 1, 64){
                @Override void parse(Credential parent, ByteBuffer buffer) throws FormatException {
                    byte[] data = readBlock(buffer);
                    assertLength(this, data.length);
                    parent.setNetworkKey(toAscii(data));
                }
            },
            PtMACAddress(0x1020, 6, 6){
                @Override void parse(Credential parent, ByteBuffer buffer) throws FormatException {
                    byte[] data = readBlock(buffer);
                    assertLength(this, data.length);
                    parent.setMacAddress(data);
                }
            },
            ;

            private static void assertLength(CredentialParseType type, int length) throws FormatException {
                if(length < type.getMinLength()) throw new FormatException("Wsc Out of length min=" + type.getMinLength() + " cause=" + length + "  type="+type.name());
                if(length > type.getMaxLength()) throw new FormatException("Wsc Out of length max=" + type.getMaxLength() + " cause=" + length + "  type="+type.name());
            }

            static CredentialParseType valueOfType(int src) {
                for(CredentialParseType type : values()) {
                    if(type.getTypeValue() == src) return type;
                }
                return UNKNOWN;
            }

            @Getter private int typeValue;
            @Getter private int minLength;
            @Getter private int maxLength;
            CredentialParseType(int typeValue, int minLength, int maxLength) {
                this.typeValue = typeValue;
                this.minLength = minLength;
                this.maxLength = maxLength;
            }

            abstract void parse(Credential parent, ByteBuffer buffer) throws FormatException;
        }

        public enum AuthenticationType {
            UNKNOWN(-1),
            Open(0x0001),
            @Deprecated WPAPersonal(0x0002),
            @Deprecated Shared(0x0004),
            @Deprecated WPAEnterprise(0x0008),
            WPA2Enterprise(0x0010),
            WPA2Personal(0x0020),
            ;

            public static AuthenticationType valueOfType(int search) {
                for(AuthenticationType atp : values()) {
                    if(atp.getTypeValue() == search) return atp;
                }
                return UNKNOWN;
            }

            @Getter private int typeValue;
            AuthenticationType(int typeValue) {
                this.typeValue = typeValue;
            }
        }

        public enum EncryptionType {
            None(0x0001),
            WEP(0x0002),
            TKIP(0x0004),
            AES(0x0008),
            ;

            /**
             * Each set bit of a known type adds that type and is cleared from bm, so bm ends
             * holding only unknown bits. E.g. 0x000C gives {TKIP, AES}, 0x0001 gives {None}, and
             * 0x0010 gives an empty set.
             */
            public static Set<EncryptionType> valueOfType(int bm) {
                Set<EncryptionType> set = EnumSet.noneOf(EncryptionType.class);
                for(EncryptionType et : values()) {
                    if(0 != (et.getBmValue() & bm)) {
                        bm &= ~et.getBmValue();
                        set.add(et);
                    }
                }
                if(bm != 0) {
                    // unmatched bits are ignored
                }
                return set;
            }

            @Getter private int bmValue;
            EncryptionType(int bmValue) {
                this.bmValue = bmValue;
            }
        }

        /**
         * Each attribute occurrence calls its setter again, so a repeated attribute keeps the last
         * value.
         */
        @Getter @Setter(AccessLevel.PRIVATE) private int		networkIndex;
        @Getter @Setter(AccessLevel.PRIVATE) private String		ssid;
        @Getter @Setter(AccessLevel.PRIVATE) private AuthenticationType	authType = AuthenticationType.UNKNOWN;
        @Getter @Setter(AccessLevel.PRIVATE) private Set<EncryptionType>	encryptionTypes = EnumSet.noneOf(EncryptionType.class);
        @Getter @Setter(AccessLevel.PRIVATE) private String		networkKey;
        /**
         * Copied on both set and get, so no caller shares the stored array.
         */
        private byte[]											macAddress;
        public byte[] getMacAddress() {
            return (macAddress != null)? macAddress.clone(): null;
        }
        public String getMacAddressString() {
            return formatMac(getMacAddress());
        }

        /**
         * Attributes may come in any order, and a missing one leaves its field at its default. A
         * short body lets BufferUnderflowException pass up. NdefWscRecord.parse turns that into a
         * FormatException, but a direct call does not.
         */
        public static Credential parse(byte[] data) throws FormatException {
            Credential credential = new Credential();
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);

            while(buf.hasRemaining()) {
                int type = buf.getShort() & 0xFFFF;
                CredentialParseType tp = CredentialParseType.valueOfType(type);
                if(CredentialParseType.UNKNOWN.equals(tp)) {
                	String.format("skip credentialType=%x",type);
                }
                tp.parse(credential, buf);
            }
            return credential;
        }

        public void setMacAddress(byte[] macAddress) {
            this.macAddress = (macAddress != null)? macAddress.clone(): null;
        }
    }

    /**
     * Credentials parsing appends to this list through the getter, and the getter returns the list
     * itself.
     */
    @Getter private List<Credential> credentials = new ArrayList<>();

    public static NdefWscRecord parse(NdefRecord ndefRecord) throws FormatException {
        NdefWscRecord record = new NdefWscRecord();
        record.setId(ndefRecord.getId());
        ByteBuffer byteBuffer = ByteBuffer.wrap(ndefRecord.getPayload()).order(ByteOrder.BIG_ENDIAN);

        // An empty payload yields a record with version 0 and no credentials; one cut short, here
        // or in a credential, is a format error.
        try {
            // Example: bytes 10 4A 00 01 10 are type 0x104A, length 1 and value 0x10, which sets
            // the version to 0x10.
            while (byteBuffer.hasRemaining()) {
                int type = byteBuffer.getShort() & 0xFFFF;
                WscParseType tp = WscParseType.valueOfType(type);
                if(WscParseType.UNKNOWN.equals(tp)) {
                	String.format("skip wsc type=%x",type);
                }
                tp.parse(record, byteBuffer);
            }
        } catch (BufferUnderflowException e) {
            throw new FormatException("Wsc payload cut short", e);
        }
        return record;
    }

    /**
     * Splits the version into its upper and lower nibble, e.g. 0x10 gives "1.0" and 0x21 gives
     * "2.1".
     */
    public String getVersionString() {
        return (getVersion()/0x10)+"."+(getVersion()%0x10);
    }

    /**
     * Each credential's JSON text is parsed back into an object, so the array holds objects rather
     * than strings. super.toString() must be JSON text, or the whole record falls back to a
     * wrapped string.
     */
    @Override public String toString() {
        try {
            JSONObject jsonObject = new JSONObject(super.toString());
            JSONArray jsonArray = new JSONArray();

            jsonObject.put("version", getVersionString());

            for(Credential credential : getCredentials()) {
                JSONObject credentialJson = new JSONObject(credential.toString());
                jsonArray.put(credentialJson);
            }
            jsonObject.put(Credential.class.getSimpleName(), jsonArray);

            return jsonObject.toString(2);
        } catch (JSONException ex) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }
}
