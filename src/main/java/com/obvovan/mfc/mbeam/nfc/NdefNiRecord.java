/*
 * Parses a networking information record payload into a two-byte version, an IPv4 address, a
 * subnet mask, a MAC address and a UUID, and prints them as JSON on top of the base id JSON. After
 * the major and minor version bytes, the payload is a run of type-and-value elements that is read
 * until the buffer is empty. Types 0x03, 0x04, 0x05 and 0x07 are stored and other types are
 * skipped. A field stays null when its element is absent.
 */
package com.obvovan.mfc.mbeam.nfc;

import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.util.Log;

import androidx.annotation.NonNull;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ni
 * <pre>
 * [Networking Information Record]([WSC Specification] Pg.56-64や12節)
 * [Access point or station configuration]([Device Information Record] 参照)
 * [DI sub-Element IDs] Networking Information Record
 * ネットワーク関連のデータを含んだNDEFメッセージ {@link NdefMessage <NDEF Meeage>} タイプのレコード
 * </pre>
 *
 */
public class NdefNiRecord extends NdefADR {

    /***********************************************************************************************
     *
     * 定数定義
     *
     */

    private static final String TAG = NdefNiRecord.class.getSimpleName();

    /**
     * Stored as a signed byte, unlike the masked version values of the Di and Hs records.
     */
    public byte getMajorVersion() { return majorVersion; }
    private NdefNiRecord setMajorVersion(byte value) { this.majorVersion = value; return this; }
    private byte majorVersion;

    public byte getMinorVersion() { return minorVersion; }
    private NdefNiRecord setMinorVersion(byte value) { this.minorVersion = value; return this; }
    private byte minorVersion;

    public InetAddress getInetAddress() { return inetAddress; }
    private NdefNiRecord setInetAddress(InetAddress value) { this.inetAddress = value; return this; }
    private InetAddress inetAddress;

    public InetAddress getSubnetMask() { return subnetMask; }
    private NdefNiRecord setSubnetMask(InetAddress value) { this.subnetMask = value; return this; }
    private InetAddress subnetMask;

    public java.util.UUID getUuid() { return uuid; }
    private NdefNiRecord setUuid(java.util.UUID value) { this.uuid = value; return this; }
    private java.util.UUID uuid;

    /**
     * Reached only through getMacAddress and setMacAddress, which both copy the array, so neither
     * the caller nor this object can alter the other's bytes.
     */
    private byte[] macAddress;

    public NdefNiRecord() {
        super();
        majorVersion = 0x00;
        minorVersion = 0x00;
        inetAddress = null;
        subnetMask = null;
        uuid = null;
        macAddress = null;
    }

    @NonNull
    public String getVersionString() {
        // Joins the two bytes as decimal numbers, so major 0x01 and minor 0x00 give "1.0".
        return "" + getMajorVersion() + "." + getMinorVersion();
    }

    @NonNull
    public String getMacAddressString() {
        return NdefPayloadUtils.formatMac(getMacAddress());
    }

    public byte[] getMacAddress() {
        return (macAddress != null) ? macAddress.clone() : null;
    }

    public void setMacAddress(byte[] value) {
        this.macAddress = (value != null) ? value.clone() : null;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject(super.toString());
            json.put("version", getVersionString());
            json.put("macAddress", getMacAddressString());
            // Addresses are printed in textual form via getHostAddress. An unset address leaves
            // its key out, because put with null removes the key.
            json.put("inetAddress", (getInetAddress() != null) ? getInetAddress().getHostAddress() : null);
            json.put("subnetMask", (getSubnetMask() != null) ? getSubnetMask().getHostAddress() : null);
            json.put("UUID", getUuid());
            return json.toString(2);
        } catch (JSONException e) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }

    /***********************************************************************************************
     *
     * Public Methods
     *
     */

    /**
     * {@link NdefRecord} をパースする
     *
     * @param ndefRecord {@link NdefRecord}
     * @return NdefNiRecord {@link NdefNiRecord}
     * @throws FormatException パースエラーが起きたときにスローされます
     */
    public static NdefNiRecord parse(@NonNull NdefRecord ndefRecord)
            throws FormatException {
        Log.d(TAG, "parse id=" + NdefPayloadUtils.toAscii(ndefRecord.getId()));

        NdefNiRecord result = new NdefNiRecord();
        result.setId(ndefRecord.getId());
        ByteBuffer buffer = ByteBuffer.wrap(ndefRecord.getPayload()).order(ByteOrder.BIG_ENDIAN);
        result.setMajorVersion(buffer.get());
        result.setMinorVersion(buffer.get());
        // Unlike the Di record, this payload has no element count: parsing stops only when the
        // buffer is exhausted, so every byte after the version must belong to an element.
        while (buffer.hasRemaining()) {
            byte wpsNIType = buffer.get();
            byte[] wpsNIValue = NdefPayloadUtils.readBytes(buffer);
            // A repeated type overwrites the earlier value.
            switch (wpsNIType) {
            case 0x03: // [WSC][12節][Ni sub-Element IDs] IP Address ([Access point or station configuration] 参照)
                try {
                    // getByAddress accepts a 4-byte or 16-byte array. Any other length raises
                    // UnknownHostException, which is rethrown as FormatException.
                    result.setInetAddress(Inet4Address.getByAddress(wpsNIValue)); // [WSC][12節][Ni sub-Element IDs] IP Address ([Access point or station configuration] 参照)
                } catch (UnknownHostException e) {
                    throw new FormatException("Ni IPV4 UnknownHostException " + e.getMessage());
                }
                break;
            case 0x04: // [WSC][12節][Ni sub-Element IDs] Subnet Mask ([Access point or station configuration] 参照)
                try {
                    result.setSubnetMask(Inet4Address.getByAddress(wpsNIValue)); // [WSC][12節][Ni sub-Element IDs] Subnet Mask ([Access point or station configuration] 参照)
                } catch (UnknownHostException e) {
                    throw new FormatException("Ni IPv4 SUBNET-MASK UnknownHostException " + e.getMessage());
                }
                break;
            case 0x05: // [WSC][12節][Ni sub-Element IDs] MAC Address ([Access point or station configuration] 参照)
                // The setter copies the array, so later reuse of wpsNIValue cannot change the
                // stored MAC.
                result.setMacAddress(wpsNIValue);
                break;
            case 0x07: // UUID
                // The first eight bytes become the most significant half and the next eight the
                // least significant half. A value shorter than 16 bytes makes getLong throw
                // BufferUnderflowException, and any extra bytes are ignored.
                ByteBuffer uuidBuffer = ByteBuffer.wrap(wpsNIValue).order(ByteOrder.BIG_ENDIAN);
                result.setUuid(new java.util.UUID(uuidBuffer.getLong(), uuidBuffer.getLong()));
                break;
            }
        }
        return result;
    }

}
