/*
 * Builds the outgoing B-Beam NDEF message from the device's current Wi-Fi state and routes
 * hand-over events to listeners in a support-library host. buildNdefMessage gathers infrastructure
 * and Wi-Fi Direct details and packs them into an NdefBBeam whose request command comes from the
 * listen mode. dispatchEvent offers an event to each NfcTagFilter fragment in turn and then to the
 * activity.
 */
package com.obvovan.mfc.bbeam.nfc.utility;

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
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.bbeam.nfc.NwInfo;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.NfcIntentFilter;
import com.obvovan.mfc.handover.NfcTagFilter;
import com.obvovan.mfc.handover.WifiP2PForegroundControl;

import java.net.InetAddress;

import lombok.extern.java.Log;

/**
 * B-Beam control fragment for the support library.
 */
@Log
public class BBeamControlFragmentSupport
        extends BBeamControlFragmentBase
        implements NfcAdapter.CreateNdefMessageCallback,
                    NfcIntentFilter
{

    @Override
    protected void dispatchEvent(final HandOverEvent event) {
        // Dispatch assumes the fragment is attached; getActivity yields null otherwise, and the
        // next line dereferences it.
        final FragmentActivity activity = this.getActivity();
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Fragments are tried in the manager's list order; the first whose accept returns true
        // ends dispatch, so later fragments and the activity never see that event.
        for (final Fragment f : fragmentManager.getFragments()) {
            if ( f != null				&&
                    f instanceof NfcTagFilter	) {
                final NfcTagFilter target = (NfcTagFilter) f;
                if (target.accept(this, event)) {
                    return;
                }
            }
        }
        // The activity is reached only when no fragment accepted, and its accept result is ignored
        // because nothing further is tried.
        if (activity instanceof NfcTagFilter) {
            final NfcTagFilter target = (NfcTagFilter) activity;
            target.accept(this, event);
        }
    }

    @Override
    protected NdefMessage buildNdefMessage(final NfcEvent event) throws InterruptedException {
        InetAddress activeOwner = null;
            final Context appContext = (this.context != null) ? this.context.getApplicationContext() : null;
            final WifiManager wifiManager = (appContext != null) ? (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE) : null;
            // Connection info is read only while Wi-Fi is enabled, so a disabled radio gives no
            // infrastructure entry at all.
            final WifiInfo infoInfra = (wifiManager != null && wifiManager.isWifiEnabled()) ? wifiManager.getConnectionInfo() : null;
            final WifiP2PForegroundControl p2pControl = this.getP2pControl();
            // Both Wi-Fi Direct queries get the same 300 wait value and a null second argument; an
            // interruption while waiting propagates to the caller through the declared
            // InterruptedException.
            final WifiP2pGroup groupOwner = (p2pControl != null) ? p2pControl.requestGroupInfo(300, null) : null;
            final WifiP2pInfo p2pInfo = (p2pControl != null) ? p2pControl.requestConnectionInfo(300, null) : null;
            activeOwner = (p2pInfo != null) ? p2pInfo.groupOwnerAddress : null;
            final NwInfo nwInfoInfra = (infoInfra == null) ? null : NwInfo.fromWifiInfo(infoInfra);
            // A Wi-Fi Direct entry needs both the group and the group owner address; a group with
            // no owner address yet is left out.
            final NwInfo nwInfoP2p = (groupOwner == null || activeOwner == null)
                    ? null
                    : NwInfo.fromWifiDirect(groupOwner, activeOwner);
            final NdefBBeam bbeamInfo = new NdefBBeam().reset()
                    .setRequestSvcCmd(this.getListenMode().getBbeamRequestSvcCmd());
            // Infrastructure info is added before Wi-Fi Direct, fixing that order in the message;
            // with neither present, the message carries only the request command.
            if (nwInfoInfra != null) {
                bbeamInfo.addNwInfo(nwInfoInfra);
            }
            if (nwInfoP2p != null) {
                bbeamInfo.addNwInfo(nwInfoP2p);
            }
            return bbeamInfo.toNdefMessage();
    }

}
