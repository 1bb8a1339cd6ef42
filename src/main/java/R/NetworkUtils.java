/*
 * Pulls a Wi-Fi SSID out of the WFA records nested in an MBeam handover event, passes that SSID to
 * DeviceTypeUtil for validation, and checks dotted IPv4 strings. All members are static and share
 * no state. The network-type strings and the two flag methods return fixed values.
 */
package R;

import android.content.Context;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.mbeam.nfc.NdefADR;
import com.obvovan.mfc.mbeam.nfc.NdefCDR;
import com.obvovan.mfc.mbeam.nfc.NdefHsRecord;
import com.obvovan.mfc.mbeam.nfc.NdefList;
import com.obvovan.mfc.mbeam.nfc.NdefWfaRecord;
import com.google.api.client.repackaged.com.google.common.base.Strings;

import java.util.AbstractCollection;

public class NetworkUtils {

    /**
     * Holds the enum constant's name, so NW_TYPE_INFRASTRUCTURE equals "INFRASTRUCTURE" and
     * compares directly with NwType.name() results.
     */
    public static final String NW_TYPE_INFRASTRUCTURE =
            NdefBBeam.NwType.INFRASTRUCTURE.name();
    public static final String NW_TYPE_WIFIDIRECT =
            NdefBBeam.NwType.WIFIDIRECT.name();
    public static final String NW_TYPE_ADHOC =
            NdefBBeam.NwType.ADHOC.name();

    /**
     * Returns true unconditionally; no check is made.
     */
    public static boolean isAvailable() {

        return true;

    }

    /**
     * @param e {@link HandOverEvent} from NFC or another source
     * @return the SSID found in the event's Wi-Fi vendor records, or an empty string if there is none
     */
    public static String extractSsid(HandOverEvent e) {

        String ssid = "";

        // Any other HandOverEvent subtype, a missing handover record or an empty configuration
        // list falls through and returns the initial empty string.
        if (e instanceof MBeamHoEvent) {
            NdefHsRecord mbeam =
                    ((MBeamHoEvent) e).getNdefHs();
            if (mbeam != null) {
                AbstractCollection<NdefCDR> ndefConfigs =
                        mbeam.getNdefCDRList();
                if (ndefConfigs != null && ndefConfigs.size() > 0) {
                    for (NdefCDR record : ndefConfigs) {
                        NdefList vndRecords = record.getAuxiliaryDataReferenceList();
                        if (vndRecords != null && vndRecords.size() != 0) {
                            for (int i = 0; i < vndRecords.size(); i++) {
                                // Each auxiliary reference is cast to NdefADR before the WFA type
                                // test; only NdefWfaRecord entries supply an SSID.
                                NdefADR preRec = (NdefADR) vndRecords.get(i);
                                if (preRec instanceof NdefWfaRecord) {
                                    NdefWfaRecord wfaRecord =
                                            (NdefWfaRecord) preRec;
                                    ssid = wfaRecord.getSsid();
                                    // The first non-empty SSID ends this inner scan; if none is
                                    // found, ssid keeps the value from the last WFA record read.
                                    if (!Strings.isNullOrEmpty(ssid)) {
                                        break;
                                    }
                                }
                            }
                            // Stops the outer loop as well, so for configs A and B that each carry
                            // an SSID, A's value wins.
                            if (!Strings.isNullOrEmpty(ssid)) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ssid;
    }

    /**
     * @param e instance of HandOverEvent
     * @return true if the SSID extracted from the event is accepted by {@link DeviceTypeUtil}
     */
    public static boolean hasSsid(HandOverEvent e) {

        return DeviceTypeUtil.isValidSsid(extractSsid(e));

    }

    /**
     * Returns false for any context; the argument is not read.
     */
    public static boolean isFeatureEnabled(final Context context) {
        return
            false;
    }

    /**
     * Checks for a dotted IPv4 address whose first octet is not zero.
     */
    public static boolean isValidIpv4(String s) {
        return null!=s && s.matches("^(1\\d{2,2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[1-9])(\\.(1\\d{2,2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])){3,3}$");
    }
}
