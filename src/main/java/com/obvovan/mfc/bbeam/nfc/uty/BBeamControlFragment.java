/*
 * Builds the NDEF message sent over NFC beam and routes handover events to listeners.
 * dispatchEvent offers an event to each listening fragment of the hosting activity, and falls back
 * to the activity only when no fragment consumes it. buildNdefMessage starts from the shared
 * context field and the base class's P2P control. It reads the current Wi-Fi connection and the
 * Wi-Fi Direct group, packs them with the listen mode's request command into an NdefBBeam, and
 * serialises that.
 */
package com.obvovan.mfc.bbeam.nfc.uty;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.bbeam.nfc.NwInfo;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.NfcIntentFilter;
import com.obvovan.mfc.handover.OnHoEventListener;
import com.obvovan.mfc.handover.WifiP2PForegroundControl;

import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class BBeamControlFragment extends BBeamControlFragmentBase
        implements NfcAdapter.CreateNdefMessageCallback, NfcIntentFilter {

    private static final Logger log = Logger.getLogger(BBeamControlFragment.class.getName());

    /**
     * The first listening fragment whose onMfcHoEvent returns true ends the dispatch. For example,
     * with two listeners where the first returns false and the second true, the activity is never
     * called. Null entries in the fragment list are skipped.
     */
    protected void dispatchEvent(HandOverEvent hoEvent) {
        FragmentActivity activity = getActivity();
        List<Fragment> frgmts = activity.getSupportFragmentManager().getFragments();
        for (Fragment frgmt : frgmts) {
            if (  (frgmt != null)
               && (frgmt instanceof OnHoEventListener)
               && ((OnHoEventListener)frgmt).onMfcHoEvent(this, hoEvent)) {
                return;
            }
        }
        if (activity instanceof OnHoEventListener) {
            ((OnHoEventListener) activity).onMfcHoEvent(this, hoEvent);
        }
    }


    protected NdefMessage buildNdefMessage(NfcEvent event) throws InterruptedException {
        Context ctxt = null;
        // With no context, the manager, the connection info and therefore the Wi-Fi entry all stay
        // null.
        if (context != null) {
            ctxt = context.getApplicationContext();
        }

        WifiManager wm = null;
        if (ctxt != null) {
            wm = (WifiManager)ctxt.getSystemService(Context.WIFI_SERVICE);
        }

        WifiInfo wi = null;
        // Connection info is read only while Wi-Fi is switched on, so with Wi-Fi off no Wi-Fi
        // entry is added.
        if (  (wm != null)
           && (wm.isWifiEnabled())) {
            wi = wm.getConnectionInfo();
        }

        WifiP2PForegroundControl fc = getP2pControl();
        WifiP2pGroup grp = null;
        if (fc != null) {
            grp = fc.requestGroupInfo(300, null);
        }
        WifiP2pInfo cdi = null;
        if (fc != null) {
            cdi = fc.requestConnectionInfo(300, null);
        }
        InetAddress hostAddr = null;
        if (cdi != null) {
            hostAddr = cdi.groupOwnerAddress;
        }

        // The Wi-Fi entry is added before the Wi-Fi Direct one, which sets their order in the
        // message.
        NdefBBeam nbb = new NdefBBeam()
                .reset()
                .setRequestSvcCmd(getListenMode().getBbeamRequestSvcCmd());
        if (wi != null) {
            nbb.addNwInfo(NwInfo.fromWifiInfo(wi));
        }
        // A Wi-Fi Direct entry needs both the group and the group owner address. If either request
        // returns null, only the Wi-Fi entry, if any, is sent.
        if (  (grp != null)
           && (hostAddr != null)) {
            nbb.addNwInfo(NwInfo.fromWifiDirect(grp, hostAddr));
        }

        log.log(Level.FINE, "createNdefMessage >> NdefBBeam(" + nbb);
        return nbb.toNdefMessage();
    }

}
