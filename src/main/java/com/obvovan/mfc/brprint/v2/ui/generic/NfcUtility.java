/*
 * Static helpers that check whether the phone can run NFC easy setup and that read connection
 * details out of a handover event. Two event kinds are handled. For an MBeamHoEvent, the
 * handover-select record's carrier list (from getNdefCDRListPriorCC) is walked in order:
 * NdefCcRecord entries carry auxiliary NdefNiRecord or NdefDiRecord data, and NdefWscRecord
 * entries carry Wi-Fi credentials. For a BBeamHoEvent, only its network info list is read, and
 * only for IP addresses. No state is kept between calls, and the extractors return an empty string
 * or an empty map when the event is of another kind or has no handover record.
 */
package com.obvovan.mfc.brprint.v2.ui.generic;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.bbeam.nfc.NwInfo;
import com.obvovan.mfc.bbeam.nfc.NwInfoList;
import com.obvovan.mfc.handover.BBeamHoEvent;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.mbeam.nfc.NdefADR;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.mfc.mbeam.nfc.NdefCDR;
import com.obvovan.mfc.mbeam.nfc.NdefCcRecord;
import com.obvovan.mfc.mbeam.nfc.NdefDiRecord;
import com.obvovan.mfc.mbeam.nfc.NdefHsRecord;
import com.obvovan.mfc.mbeam.nfc.NdefList;
import com.obvovan.mfc.mbeam.nfc.NdefNiRecord;
import com.obvovan.mfc.mbeam.nfc.NdefWscRecord;
import com.google.api.client.repackaged.com.google.common.base.Strings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * NFCに関するユーティリティクラス.
 */
public class NfcUtility {
    /**
     * String.matches needs the whole string to match, so no anchors are needed: six two-digit hex
     * pairs joined by colons, in either letter case, e.g. "00:1A:2b:3C:4d:5E" matches, while
     * "00-1A-2B-3C-4D-5E" (hyphens) and a bare "001A2B3C4D5E" do not.
     */
    public static final String MAC_REGEX = "([A-Fa-f0-9]{2}[:]){5}[A-Fa-f0-9]{2}";
    public static final String IP_REGEX = "^(1\\d{2,2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[1-9])(\\.(1\\d{2,2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])){3,3}$";

    /**
     * Ids of NdefNiRecord entries that getIpsFromNfc and getMacsFromNfc keep; they become the keys
     * of the returned maps for M-beam events, and any other id is skipped.
     */
    public static final String LAN_NI_RECORD_ID = "N";
    public static final String WLAN_NI_RECORD_ID = "W";
    public static final String WIDI_NI_RECORD_ID = "X";

    /**
     * The B-beam keys are enum constant names such as "INFRASTRUCTURE", so a map built from a
     * B-beam event is keyed differently from the single-letter N, W and X keys of an M-beam event.
     */
    public static final String BBEAM_INFRA_NI_RECORD_ID = NdefBBeam.NwType.INFRASTRUCTURE.name();
    public static final String BBEAM_WIDI_NI_RECORD_ID = NdefBBeam.NwType.WIFIDIRECT.name();
    public static final String BBEAM_ADHOC_NI_RECORD_ID = NdefBBeam.NwType.ADHOC.name();

    /**
     * Return codes of getCantBy; only one is ever returned, because the reasons are tested in a
     * fixed priority order.
     */
    public static final int NFC_CONNECT_ALL_WELL = 0x00;
    public static final int NFC_CONNECT_CLT_MODE = 0x01;
    public static final int NFC_CONNECT_GO_MAX = 0x02;
    public static final int NFC_CONNECT_POPUP = 0x03;

    private final static String SHARED_NAME_NFC_BEAM = "nfc_beam";
    private final static String SHARED_KEY_NFC_BEAM_DEPRECATED_OS_VERSION = "nfc_beam_deprecated_os_version"; // NFC BeamがOS側で非推奨
    private static final int SHARED_DEFAULT_VERSION = 0;

    /**
     * 端末がイージーセットアップに対応しているかを返す。
     */
    public static boolean isSupportEasySetup(Context context) {
        // Both conditions must hold: API level 17 or newer, and an NFC adapter present. Whether
        // the user has NFC switched on is not checked here; isNFCEnabled covers that.
        return isEasySetupSupportOs() && isNFCSupported(context);
    }

    public static boolean isEasySetupSupportOs() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isNFCSupported(Context context) {
        // The result is true whenever an adapter exists, even if NFC is switched off in settings.
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        return manager.getDefaultAdapter() != null;
    }

    public static boolean isNFCEnabled(Context context) {
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        // A device without NFC has no default adapter; the short-circuit stops isEnabled from
        // being called on null.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 機器がイージーセットアップ対応であるかを返す
     */
    public static boolean isEasySetupEnable(HandOverEvent event) {
        // Only an M-beam event carries an NdefBrother record, so any other event gives false. Both
        // the NfcConnect and NfcSelect capabilities must be advertised; a device listing only
        // NfcConnect gives false.
        if (event instanceof MBeamHoEvent) {
            NdefBrother nfcRecord = ((MBeamHoEvent) event).getNdefBrother();
            if (nfcRecord == null) {
                return false;
            }
            Set<NdefBrother.CapableFunc> capableFuncs = nfcRecord.getCapableFuncs();
            boolean isConnect = capableFuncs.contains(NdefBrother.CapableFunc.NfcConnect);
            if (!isConnect) {
                return false;
            }
            boolean isSelect = capableFuncs.contains(NdefBrother.CapableFunc.NfcSelect);
            return isSelect;
        }

        return false;
    }

    public static int getCantBy(HandOverEvent event) {
        // With several reasons present, the first in the order CltMode, GoMax, Popup wins: a set
        // holding GoMax and Popup returns NFC_CONNECT_GO_MAX. A missing record or an empty set
        // gives NFC_CONNECT_ALL_WELL.
        if (event instanceof MBeamHoEvent) {
            NdefBrother nfcRecord = ((MBeamHoEvent) event).getNdefBrother();
            if (nfcRecord == null) {
                return NFC_CONNECT_ALL_WELL;
            }
            Set<NdefBrother.CantConnectBy> cantConnectBy = nfcRecord.getCantConnectBy();
            boolean hasCltMode = cantConnectBy.contains(NdefBrother.CantConnectBy.CltMode);
            if (hasCltMode) {
                return NFC_CONNECT_CLT_MODE;
            }
            boolean hasGoMax = cantConnectBy.contains(NdefBrother.CantConnectBy.GoMax);
            if (hasGoMax) {
                return NFC_CONNECT_GO_MAX;
            }
            boolean hasPopup = cantConnectBy.contains(NdefBrother.CantConnectBy.Popup);
            if (hasPopup) {
                return NFC_CONNECT_POPUP;
            }

        }

        return NFC_CONNECT_ALL_WELL;
    }

    public static Map<String, String> getIpsFromNfc(HandOverEvent event) {
        Map<String, String> result = new HashMap<>();
        if (event instanceof MBeamHoEvent) {
            NdefHsRecord hsRecord = ((MBeamHoEvent) event).getNdefHs();
            if (hsRecord == null) {
                return result;
            }
            // Carriers are visited in the order this list gives, and that order matters, because
            // result.put lets a later entry with the same id replace an earlier one.
            NdefList<NdefCDR> cdrs = hsRecord.getNdefCDRListPriorCC();
            if (cdrs == null || cdrs.size() <= 0) {
                return result;
            }
            for (NdefCDR cdr : cdrs) {
                if (!(cdr instanceof NdefCcRecord)) {
                    continue;
                }
                List<? extends NdefADR> tmpList = ((NdefCcRecord) cdr).getAuxiliaryDataReferenceList();
                if (tmpList == null || tmpList.size() == 0) {
                    continue;
                }
                for (NdefADR adr : tmpList) {
                    if (!(adr instanceof NdefNiRecord)) {
                        continue;
                    }

                    String id = adr.getId();
                    if (Strings.isNullOrEmpty(id)) {
                        continue;
                    }
                    // Entries whose id is not N, W or X are ignored, so at most three keys come
                    // from an M-beam event.
                    if (!(LAN_NI_RECORD_ID.equals(id) || WLAN_NI_RECORD_ID.equals(id) || WIDI_NI_RECORD_ID.equals(id))) {
                        continue;
                    }
                    InetAddress inetAddress = ((NdefNiRecord) adr).getInetAddress();
                    if (inetAddress == null) {
                        continue;
                    }
                    String ip = inetAddress.getHostAddress();
                    if (Strings.isNullOrEmpty(ip)) {
                        continue;
                    }
                    // If two NI records share an id, for example two "W" entries, the address from
                    // the later one is kept.
                    result.put(id, ip);
                }
            }
        } else if (event instanceof BBeamHoEvent) {
            NdefBBeam bbeam = ((BBeamHoEvent) event).getBbeam();
            if (bbeam == null) {
                return result;
            }
            NwInfoList nwInfos = bbeam.getNwInfoList();
            if (nwInfos == null) {
                return result;
            }
            // Each network info with an IPv4 address is stored under its network type's name. Two
            // entries of the same type leave the later address in the map, and types other than
            // the three handled cases add nothing.
            for (NwInfo nwInfo : nwInfos) {
                Inet4Address ipAddr = nwInfo.getIpAddr();
                if (ipAddr == null) {
                    continue;
                }
                String ipString = ipAddr.getHostAddress();
                if (Strings.isNullOrEmpty(ipString)) {
                    continue;
                }
                switch (nwInfo.getSvcNwType())
                {
                    case INFRASTRUCTURE:
                    {
                        result.put(BBEAM_INFRA_NI_RECORD_ID, ipString);
                        break;
                    }
                    case ADHOC:
                    {
                        result.put(BBEAM_ADHOC_NI_RECORD_ID, ipString);
                        break;
                    }
                    case WIFIDIRECT:
                    {
                        result.put(BBEAM_WIDI_NI_RECORD_ID, ipString);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gives the first non-empty SSID found across all WSC credentials, in carrier order, or "" if
     * there is none. The inner break leaves the credential loop, and the check after it leaves the
     * carrier loop.
     */
    public static String getSsid(HandOverEvent event) {
        if (!(event instanceof MBeamHoEvent)) {
            return "";
        }
        NdefHsRecord hsRecord = ((MBeamHoEvent) event).getNdefHs();
        if (hsRecord == null) {
            return "";
        }
        List<NdefCDR> cdrs = hsRecord.getNdefCDRListPriorCC();
        if (cdrs == null || cdrs.size() == 0) {
            return "";
        }

        String ssid = "";

        for (NdefCDR cdr : cdrs) {
            if (!(cdr instanceof NdefWscRecord)) {
                continue;
            }

            List<NdefWscRecord.Credential> credentials = ((NdefWscRecord) cdr).getCredentials();
            if (credentials == null || credentials.size() == 0) {
                continue;
            }

            for (NdefWscRecord.Credential credential : credentials) {
                String credentialSsid = credential.getSsid();
                if (!Strings.isNullOrEmpty(credentialSsid)) {
                    ssid = credentialSsid;
                    break;
                }
            }
            if (!Strings.isNullOrEmpty(ssid)) {
                break;
            }
        }
        return ssid;
    }

    /**
     * Gives the first non-empty MAC found in carrier order, taken either from an NI record with id
     * "X" inside a CC record or from a WSC credential, whichever carrier comes first. Unlike
     * getMacsFromNfc, NI records with ids N and W are not considered here.
     */
    public static String getMacFromNfc(HandOverEvent event) {
        if (!(event instanceof MBeamHoEvent)) {
            return "";
        }
        NdefHsRecord hsRecord = ((MBeamHoEvent) event).getNdefHs();
        if (hsRecord == null) {
            return "";
        }

        List<NdefCDR> cdrs = hsRecord.getNdefCDRListPriorCC();
        if (cdrs == null || cdrs.size() <= 0) {
            return "";
        }

        String mac = "";
        for (NdefCDR cdr : cdrs) {
            if (cdr instanceof NdefCcRecord) {
                NdefList adrList = cdr.getAuxiliaryDataReferenceList();
                if (adrList == null || adrList.size() == 0) {
                    continue;
                }
                for (int i = 0; i < adrList.size(); i++) {
                    NdefADR adr = (NdefADR) adrList.get(i);
                    if (adr instanceof NdefNiRecord) {
                        // "X" is the same value as WIDI_NI_RECORD_ID, so only the Wi-Fi Direct NI
                        // entry can supply the MAC from a CC record.
                        if (!"X".equals(adr.getId())) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    mac = ((NdefNiRecord) adr).getMacAddressString();
                    // stop at the first valid mac.
                    if (!Strings.isNullOrEmpty(mac)) {
                        break;
                    }
                }
            } else if (cdr instanceof NdefWscRecord) {
                List<NdefWscRecord.Credential> credentials = ((NdefWscRecord) cdr).getCredentials();
                if (credentials == null || credentials.size() == 0) {
                    continue;
                }
                for (NdefWscRecord.Credential credential : credentials) {
                    if (credential == null) {
                        continue;
                    }
                    if (credential.getMacAddressString() == null) {
                        continue;
                    }
                    mac = credential.getMacAddressString();
                    if (!Strings.isNullOrEmpty(mac)) {
                        break;
                    }
                }
            }
            // This check ends the carrier loop as soon as either branch has produced a non-empty
            // MAC; otherwise the next carrier may overwrite mac.
            if (!Strings.isNullOrEmpty(mac)) {
                break;
            }
        }

        return mac;
    }

    /**
     * The context is not consulted; the method returns false on every call.
     */
    public static boolean isShowNFCBeamAbandonedDialog(Context context) {
        // NFC Beamの非推奨
        return false;
    }

    /**
     * （連携情報から）MACアドレスを取得する.
     */
    public static Map<String, String> getMacsFromNfc(HandOverEvent event) {
        // Fills the map from two sources. NI entries of CC records go under their own id, and
        // every WSC credential MAC goes under "X". Example: a CC record holding X=AA:.. followed
        // by a WSC record holding BB:.. leaves X=BB:.., because the later put replaces the earlier
        // one.
        Map<String, String> result = new HashMap<>();
        if (!(event instanceof MBeamHoEvent)) {
            return result;
        }
        NdefHsRecord hsRecord = ((MBeamHoEvent) event).getNdefHs();
        if (hsRecord == null) {
            return result;
        }

        List<NdefCDR> cdrs = hsRecord.getNdefCDRListPriorCC();
        //return empty this is null or no data.
        if (cdrs == null || cdrs.size() <= 0) {
            return result;
        }

        for (NdefCDR cdr : cdrs) {
            if (cdr instanceof NdefCcRecord) {
                NdefList adrList = cdr.getAuxiliaryDataReferenceList();
                if (adrList == null || adrList.size() == 0) {
                    continue;
                }
                for (int i = 0; i < adrList.size(); i++) {
                    NdefADR adr = (NdefADR) adrList.get(i);
                    if (!(adr instanceof NdefNiRecord)) {
                        continue;
                    }

                    String id = adr.getId();
                    if (!(LAN_NI_RECORD_ID.equals(id) || WLAN_NI_RECORD_ID.equals(id) || WIDI_NI_RECORD_ID.equals(id))) {
                        continue;
                    }

                    String mac = ((NdefNiRecord) adr).getMacAddressString();
                    if (Strings.isNullOrEmpty(mac)) {
                        continue;
                    }

                    result.put(id, mac);
                }
            } else if (cdr instanceof NdefWscRecord) {
                List<NdefWscRecord.Credential> credentials = ((NdefWscRecord) cdr).getCredentials();
                if (credentials == null || credentials.size() == 0) {
                    continue;
                }
                for (NdefWscRecord.Credential credential : credentials) {
                    if (credential == null) {
                        continue;
                    }
                    if (credential.getMacAddressString() == null) {
                        continue;
                    }
                    String mac = credential.getMacAddressString();
                    if (Strings.isNullOrEmpty(mac)) {
                        continue;
                    }

                    // All credentials share the "X" key, so with two credentials only the MAC of
                    // the last one with a non-empty address remains.
                    result.put(WIDI_NI_RECORD_ID, mac);
                }
            }
        }

        return result;
    }

    /**
     * （連携情報から）機種名を取得する.
     */
    public static String getModelFromNfc(HandOverEvent event) {
        // Unlike the other extractors, this one scans the auxiliary lists of every carrier type,
        // not only CC records, and returns the model name of the first NdefDiRecord whose name is
        // non-empty. Both loops stop at the first hit.
        if (!(event instanceof MBeamHoEvent)) {
            return "";
        }
        NdefHsRecord hsRecord = ((MBeamHoEvent) event).getNdefHs();
        if (hsRecord == null) {
            return "";
        }

        List<NdefCDR> cdrs = hsRecord.getNdefCDRListPriorCC();
        //return empty this is null or no data.
        if (cdrs == null || cdrs.size() <= 0) {
            return "";
        }

        String moldel = "";
        for (NdefCDR cdr : cdrs) {
            NdefList adrList = cdr.getAuxiliaryDataReferenceList();
            if (adrList == null || adrList.size() == 0) {
                continue;
            }
            for (int i = 0; i < adrList.size(); i++) {
                NdefADR adr = (NdefADR) adrList.get(i);
                if (!(adr instanceof NdefDiRecord)) {
                    continue;
                }

                moldel = ((NdefDiRecord) adr).getModelName();
                //return when moldel has value.
                if (!Strings.isNullOrEmpty(moldel)) {
                    break;
                }
            }
            //return when moldel has value.
            if (!Strings.isNullOrEmpty(moldel)) {
                break;
            }
        }

        return moldel;
    }

    /**
     * Null gives false instead of a NullPointerException; any other value is checked against
     * MAC_REGEX, e.g. "aa:bb:cc:dd:ee:ff" gives true.
     */
    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        return mac.matches(MAC_REGEX);

    }

    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        return ip.matches(IP_REGEX);
    }
}
