package com.obvovan.mfc.bbeam.nfc;

import android.net.wifi.WifiInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;

import com.obvovan.mfc.bbeam.nfc.exception.NdefParseException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import lombok.Data;

/**
 * The type Nw info.
 */
@Data
public class NwInfo {
    /**
     * Taken from the outer TLV type, not from a nested entry; a type with no matching value stays
     * UNKNOWN.
     */
    private NdefBBeam.NwType svcNwType = NdefBBeam.NwType.UNKNOWN;
    private String apSSID = null;
    /** The Bssid. */
    private MacAddress apBSSID = null;
    /** The Ap pass. */
    private String apPass = null;
    /** The Ip address. */
    private Inet4Address ipAddr = null;
    /** Headless node name. */
    private String nodeName = null;

    /**
     * Parse nw info.
     *
     * @param tlv the tlv
     * @return the nw info
     * @throws NdefParseException the ndef parse exception
     */

    static NwInfo parse(final Tlv tlv)
            throws NdefParseException {
        final NwInfo nwInfo = new NwInfo();

        nwInfo.svcNwType = NdefBBeam.findByValue(NdefBBeam.NwType.VALUES, NdefBBeam.NwType.UNKNOWN, NumberConverter.toShort(tlv.type));

        // The whole outer value holds nested TLVs read back to back; an empty value gives an
        // NwInfo with only the network type set.
        final ByteBuffer buffer = ByteBuffer.wrap(tlv.value).order(NdefBBeam.BYTE_ORDER);
        while (buffer.position() < buffer.limit()) {
            final Tlv nwInfoTlv = Tlv.parse(buffer);
            switch (nwInfoTlv.type) {
                case 1: // SSID
                    String str = new String(nwInfoTlv.value, Charset.defaultCharset());
                    // The serializer writes a trailing zero byte and counts it in the length, so
                    // the last char is dropped here; strings shorter than 2 chars are kept as they
                    // are.
                    if (str.length() >= 2) {str = str.substring(0, str.length() - 1);}
                    nwInfo.apSSID = str;
                    break;
                case 2: // BSSID
                    // The BSSID bytes are passed on as received, with no check on their length
                    // here.
                    byte[]mac = validation.Checks.checkNotNull(nwInfoTlv.value, "TLV SVCTYPE_BSSID mac=null");
                    nwInfo.apBSSID = new MacAddress(mac);
                    break;
                case 3: // passphrase
                    str = new String (nwInfoTlv.value, Charset.defaultCharset());
                    if (str.length() >= 2) {str = str.substring(0, str.length() - 1);}
                    nwInfo.apPass = str;
                    break;
                case 4: // IPv4 address
                    try {
                        // getByAddress accepts 4 or 16 bytes; a 16-byte value gives an
                        // Inet6Address, so the cast fails and is reported as an invalid address
                        // too.
                        nwInfo.ipAddr = (Inet4Address) Inet4Address.getByAddress(nwInfoTlv.value);
                    } catch (final Exception e) {
                        throw new NdefParseException("Invalid ipaddress");
                    }
                    break;
                case 5: // node name
                    str = new String (nwInfoTlv.value, Charset.defaultCharset());
                    if (str.length() >= 2) {str = str.substring(0, str.length() - 1);}
                    nwInfo.nodeName = str;
                    break;
                default:
                    // Any unknown nested type fails the whole parse rather than being skipped.
                    throw new NdefParseException("Invalid Svctype=" + nwInfoTlv.type);
            }
        }

        return nwInfo;
    }

    /**
     * Serialize byte [ ].
     *
     * @return the byte [ ]
     */
    private byte[] serialize() {
        // Fixed 128-byte buffer: long SSID, passphrase or node name values overflow it and the put
        // throws BufferOverflowException.
        final ByteBuffer buffer = ByteBuffer.wrap(new byte[128]).order(NdefBBeam.BYTE_ORDER);

        if (apSSID != null) {
            final byte[] ssid = apSSID.getBytes(Charset.defaultCharset());
            // Length counts the encoded bytes plus the zero terminator that parse strips again,
            // e.g. a 4-byte SSID gives length 5.
            buffer.putShort((short) 1).putShort((short) (ssid.length + 1)).put(ssid).put((byte) 0x00);
        }
        if (apBSSID != null) {
            buffer.putShort((short) 2).putShort((short) apBSSID.getBytes().length).put(apBSSID.getBytes());
        }
        if (apPass != null) {
            final byte[] pass = apPass.getBytes(Charset.defaultCharset());
            // As with the SSID, the length counts the encoded bytes plus the terminator.
            buffer.putShort((short) 3).putShort((short) (pass.length + 1)).put(pass).put((byte) 0x00);
        }
        if (ipAddr != null) {
            final byte[] bytes = ipAddr.getAddress();
            buffer.putShort((short) 4).putShort((short) bytes.length).put(bytes);
        }
        if (nodeName != null) {
            final byte[] bytes = nodeName.getBytes(Charset.defaultCharset());
            // As with the SSID, the length counts the encoded bytes plus the terminator.
            buffer.putShort((short) 5).putShort((short) (bytes.length + 1)).put(bytes).put((byte) 0x00);
        }

        // Only the bytes actually written are returned.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    /**
     * From wifi info nw info.
     *
     * @param wifiInfo the wifi info
     * @return the nw info
     */
    public static NwInfo fromWifiInfo(final WifiInfo wifiInfo) {
        final NwInfo nwInfo = new NwInfo();
        nwInfo.setApBSSID(MacAddress.parse(wifiInfo.getBSSID()));
        // The SSID is stored as the platform returns it, with no quote stripping, unlike the Wi-Fi
        // Direct passphrase.
        nwInfo.setApSSID(wifiInfo.getSSID());
        nwInfo.setSvcNwType(NdefBBeam.NwType.INFRASTRUCTURE);
        return nwInfo;
    }

    /**
     * From wifi direct nw info.
     *
     * @param wifiP2pGroup the wifi p 2 p group
     * @param ipaddr       the ipaddr
     * @return the nw info
     */
    public static NwInfo fromWifiDirect(final WifiP2pGroup wifiP2pGroup, final InetAddress ipaddr) {
        // Every field tolerates a null group or owner; the network type is set to WIFIDIRECT in
        // any case.
        final WifiP2pDevice wifiP2pDevice = wifiP2pGroup != null ? wifiP2pGroup.getOwner() : null;
        final String apPass = wifiP2pGroup != null ? wifiP2pGroup.getPassphrase() : null;

        final NwInfo nwInfo = new NwInfo();
        nwInfo.setApBSSID(wifiP2pDevice != null ? MacAddress.parse(wifiP2pDevice.deviceAddress) : null);
        nwInfo.setApPass(apPass != null ? apPass.replace("\"", "") : null);
        nwInfo.setApSSID(wifiP2pGroup != null ? wifiP2pGroup.getNetworkName() : null);
        // Only IPv4 addresses are kept because the format has an IPv4 field only; IPv6 leaves
        // ipAddr null.
        nwInfo.setIpAddr(ipaddr instanceof Inet4Address ? (Inet4Address) ipaddr : null);
        nwInfo.setSvcNwType(NdefBBeam.NwType.WIFIDIRECT);
        return nwInfo;
    }

    /**
     * Convert to tlv tlv.
     *
     * @return the tlv
     */
    Tlv toTlv() {
        final byte[] bytes = serialize();
        final Tlv tlv = new Tlv();
        // The network type value becomes the outer TLV type, matching how parse reads it back.
        tlv.type = svcNwType.getValue().shortValue();
        tlv.length = bytes.length;
        tlv.value = bytes;
        return tlv;
    }

    /**
     * Is info usable for connecting with the device
     *
     * @return boolean
     */
    boolean isUsable() {
        // Connecting needs either an IPv4 address or a non-empty node name; SSID and BSSID alone
        // are not enough.
        if (this.ipAddr == null &&
                (this.nodeName == null || this.nodeName.length() == 0))
        {
            return false;
        }
        return true;
    }
}
