/*
 * Gives its host activity NFC reading and B-Beam pushing on the platform fragment API. onAttach
 * and onActivityCreated obtain the activity, NFC adapter, a self-relaunching PendingIntent and the
 * Wi-Fi Direct control. onResume then enables foreground dispatch and, when canListen allows it,
 * registers this fragment as the push callback; onPause removes both. Incoming intents pass
 * through isNfcIntent, which, depending on the listen mode, opens web URIs or parses M-Beam or
 * B-Beam content and dispatches events to fragments by id, then by tag, then to the activity.
 * createNdefMessage answers pushes with network details or a fixed invalid-parameter request. The
 * listen mode survives recreation through the saved state.
 */
package com.obvovan.mfc.bbeam.nfc.utility;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.bbeam.nfc.NwInfo;
import com.obvovan.mfc.bbeam.nfc.exception.NFCUnsupportedBrotherDevice;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase.NfcListenMode;
import com.obvovan.mfc.handover.BBeamFragmentFilter;
import com.obvovan.mfc.handover.BBeamHoEvent;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.NfcIntentFilter;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.handover.WifiP2PForegroundControl;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.mfc.mbeam.nfc.NdefHsRecord;
import com.obvovan.mfc.mbeam.nfc.NdefMopria;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.extern.java.Log;

/**
 * The type Bbeam control fragment v 11.
 */
@Log
public class BBeamControlFragmentV11
        extends Fragment
        implements NfcAdapter.CreateNdefMessageCallback,
                    NfcIntentFilter
{
    private static final String simpleName = BBeamControlFragmentV11.class.getSimpleName() + "";
    /** The constant className. */
    public static final String className = BBeamControlFragmentV11.class.getName() + "";

    /**
     * Built once and returned by createNdefMessage whenever it cannot or should not describe the
     * network, so the peer still receives a well-formed B-Beam request.
     */
    private static final NdefMessage invalidParamMessage =
            new NdefBBeam()
                    .reset()
                    .setCmdType(NdefBBeam.CmdType.Request)
                    .setRequestSvcCmd(NdefBBeam.RequestSvcCmd.INVALID_PARAMETER)
                    .toNdefMessage();
    /**
     * Set in onAttach and preferred over getActivity by onActivityCreated; the lifecycle and push
     * methods read this field rather than querying the fragment.
     */
    private Activity activity = null;
    private NfcAdapter nfcAdapter = null;
    private PendingIntent pendingIntent = null;
    private WifiP2PForegroundControl p2pControl = null;
    /**
     * Gets listen mode.
     *
     * @return the listen mode
     */
    @Getter
    private NfcListenMode listenMode = NfcListenMode.Ignored;
    /**
     * Cleared at the start of each handleNdef call, so it describes only the most recent message.
     */
    private boolean unsupportedDevice = false;
    /**
     * Fragment ids are consulted first during dispatch; the tag set is consulted after them and
     * skips any fragment whose id is already here, so each fragment is offered an event at most
     * once.
     */
    private final Set<Integer> fragmentIds = new HashSet<>();
    private final Set<String> fragmentTags = new HashSet<>();


    private static <V> V firstNonNull(final V s1, final V s2) {
        return (s1 != null) ? s1 : s2;
    }

    /**
     * Dispatch event.
     *
     * @param event the event
     */
    private boolean dispatchEvent(final HandOverEvent event) {
        final Activity activity = this.getActivity();
        final FragmentManager fragmentManager = activity.getFragmentManager();
        // Short-circuit order gives fragments by id priority, then fragments by tag, and the
        // activity only when no fragment accepted.
        return 	dispatchToFragmentIds(fragmentManager, event)	||
                dispatchToFragmentTags(fragmentManager, event)	||
                dispatchToActivity(activity, event);
    }

    private boolean dispatchToActivity(final Activity activity, final HandOverEvent event) {
        if (activity instanceof  BBeamFragmentFilter) {
            final BBeamFragmentFilter target = (BBeamFragmentFilter) activity;
            return target.accept(this, event);
        }
        return false;
    }

    private boolean dispatchToFragmentIds(final FragmentManager fragmentManager, final HandOverEvent event) {
        for (final Integer i : this.fragmentIds) {
            final Fragment f = fragmentManager.findFragmentById(i);
            if ( f != null									&&
                    f instanceof BBeamFragmentFilter	) {
                final BBeamFragmentFilter target = (BBeamFragmentFilter) f;
                if (target.accept(this, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean dispatchToFragmentTags(final FragmentManager fragmentManager, final HandOverEvent event) {
        for (final String t : this.fragmentTags) {
            final Fragment f = fragmentManager.findFragmentByTag(t);
            if (f != null									&&
                    f instanceof BBeamFragmentFilter	) {
                // A fragment found by tag whose id is also registered was already offered the
                // event in dispatchToFragmentIds, so it is skipped rather than asked twice.
                final int id = f.getId();
                if (this.fragmentIds.contains(id)) {
                    continue;
                }
                final BBeamFragmentFilter target = (BBeamFragmentFilter) f;
                if (target.accept(this, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static PendingIntent createPendingIntent(final Activity activity) {
        final Intent intent = new Intent(activity, activity.getClass());
        // Fixed intent flags passed as a raw number; the PendingIntent reopens the activity's own
        // class when a tag is dispatched in the foreground.
        intent.addFlags( 0x20400000 );

        // From Android 12 a PendingIntent must state its mutability; it is made mutable so the NFC
        // system can add the tag extras to the intent it delivers. Older releases take no flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return validation.Checks.checkNotNull(
                    PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE),
                    "not FLAG_NO_CREATE but null returned.");
        } else {
            return validation.Checks.checkNotNull(
                    PendingIntent.getActivity(activity, 0, intent, 0),
                    "not FLAG_NO_CREATE but null returned.");
        }
    }

    /**
     * Gets ndef message.
     *
     * @param intent the intent
     * @return the ndef message
     */

    public static NdefMessage getNdefMessage(final Intent intent) {
        // Reads the NDEF messages array first and looks under the EXTRA_TAG key only when that
        // array is missing.
        Parcelable[] rlist = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rlist == null) {
            rlist = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_TAG); // old tag
        }
        if (rlist == null) {
            log.log(LogLevels.warningLevel, simpleName + " getNdefMessage: no intent.EXTRA_NDEF_MESSAGES intent.EXTRA_TAG");
            return null;
        } else if (rlist[0] == null) {
            log.log(LogLevels.warningLevel, simpleName + " getNdefMessage: intent.EXTRA_TAG null");
            return null;
        } else {
            return (NdefMessage) rlist[0];
        }
    }

    /**
     *
     * @param sdk level to check
     * @return whether the running SDK level is at least the given one
     */
    private static boolean isSdkAtLeast(final int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * Pushing is allowed only when NFC is on, Beam is on where the check exists, the fragment is
     * resumed, and the listen mode does not map to the invalid-parameter command.
     */
    private boolean canListen(final NfcAdapter adapter) {
        if (!adapter.isEnabled()) { return false; }
        // isNdefPushEnabled exists from Jelly Bean onward, so the Beam setting is checked only on
        // those releases.
        if (isSdkAtLeast(android.os.Build.VERSION_CODES.JELLY_BEAN) && !adapter.isNdefPushEnabled()) { return false; } // JB
        if (!super.isResumed()) { return false; }
        if (NdefBBeam.RequestSvcCmd.INVALID_PARAMETER.equals(listenMode.getBbeamRequestSvcCmd())) { return false; }
        return true;
    }

    private static <V> V firstNonNullValue(final V s1, final V s2) {
        return (s1 != null) ? s1 : s2;
    }

    /**
     * Handle ndef boolean.
     *
     * @param message the message
     * @return the boolean
     */
    private boolean handleNdef(final NdefMessage message) {
        this.unsupportedDevice = false;
        if (message == null) {
            return false;
        }
        try {
            // Parse failures end up in the catches below and return false, letting isNfcIntent
            // fall through to consumeIntent.
            final NdefBBeam parsed = NdefBBeam.parseMessage(message);
            // True is returned once parsing succeeds, whether or not any listener accepted the
            // event.
            this.dispatchEvent(new BBeamHoEvent(parsed));
            return true;
        }
        catch (NFCUnsupportedBrotherDevice e) {
            log.log(LogLevels.warningLevel, simpleName + " handleUndef for unsupported: " + e.toString());
            this.unsupportedDevice = true;
            return false;
        }
        catch (FormatException e) {
            log.log(LogLevels.warningLevel, simpleName + " handleUndef: " + e.toString());
            return false;
        }
    }

    /**
     * Consume intent boolean.
     *
     * @param intent the intent
     * @return the boolean
     */
    private boolean consumeIntent(final Intent intent) {
        // Always true, so as the last step of each chain it marks any NFC intent that reaches it
        // as handled.
        return true;
    }

    private boolean handleMBeamMessage(final NdefMessage message) {
        if (message == null) { return false; }
        final NdefRecord[] records = validation.Checks.checkNotNull(message.getRecords(), "received NdefMessage records=null");
        // Messages without Mopria records are not treated as M-Beam and fall through to B-Beam
        // parsing in isNfcIntent.
        final boolean isValid = NdefMopria.has(records);
        if (!isValid) {
            return false;
        }
        try {
            final NdefBrother ndefBrother = NdefBrother.find(records);
            final NdefHsRecord mbeamInfo = NdefMopria.parse(records);
            // The current listen mode travels with the event, so listeners see the mode in force
            // when the tag was read.
            this.dispatchEvent(new MBeamHoEvent(ndefBrother, mbeamInfo, this.getListenMode()));
            return true;
        }
        catch (final FormatException e) {
            return false;
        }
    }

    /**
     * Handle url intent boolean.
     *
     * @param intent the intent
     * @return the boolean
     */
    private boolean handleUrlIntent(final Intent intent) {
        final Uri uri = intent.getData();
        // Only http and https URIs are opened with ACTION_VIEW; a match returns true and skips all
        // NDEF parsing.
        if ( uri != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https")) ) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Ensure push callback.
     */
    private void updatePushCallback()
    {
        final Activity activity = this.activity;
        final NfcAdapter nfcAdapter = this.nfcAdapter;
        if (activity == null || nfcAdapter == null) {
            log.log(LogLevels.warningLevel, simpleName + " ensurePushCallback no action");
            return;
        } else if (activity.isDestroyed()) {
            return;
        }

        // Called from onResume and setListenMode, so the registration follows each change of the
        // listen mode or of the conditions in canListen.
        if (canListen(nfcAdapter)) {
            log.log(LogLevels.warningLevel, simpleName + " ensurePushCallback setNdefPushMessageCallback(this)");
            nfcAdapter.setNdefPushMessageCallback(this, activity);
        } else {
            log.log(LogLevels.warningLevel, simpleName + " ensurePushCallback setNdefPushMessageCallback(null)");
            nfcAdapter.setNdefPushMessageCallback(null, activity);
        }
    }

    @Override
    public NdefMessage createNdefMessage(final NfcEvent event) {
        final Activity activity = this.activity;
        final NfcAdapter nfcAdapter = this.nfcAdapter;
        // A finishing activity gets the invalid-parameter message, and so does a missing adapter
        // or a failed canListen check.
        if (activity != null && activity.isFinishing()) {
            log.log(LogLevels.warningLevel, simpleName + " createNdefMessage: activity is finishing");
            return invalidParamMessage;
        } else if (nfcAdapter == null || !canListen(nfcAdapter)) {
            log.log(LogLevels.warningLevel, simpleName + " createNdefMessage: no nfcAdapter or can not listen");
            return invalidParamMessage;
        }

        InetAddress activeOwner = null;
        try {
            final WifiManager wifiManager = (activity != null) ? (WifiManager) activity.getSystemService(Context.WIFI_SERVICE) : null;
            final WifiInfo infoInfra = (wifiManager != null && wifiManager.isWifiEnabled()) ? wifiManager.getConnectionInfo() : null;
            final WifiP2PForegroundControl p2pControl = this.p2pControl;
            // The same 300 wait value is passed to both queries; their results feed NwInfo exactly
            // as in the support-library variant.
            final WifiP2pGroup groupOwner = (p2pControl != null) ? p2pControl.requestGroupInfo(300, null) : null;
            final WifiP2pInfo p2pInfo = (p2pControl != null) ? p2pControl.requestConnectionInfo(300, null) : null;
            activeOwner = (p2pInfo != null) ? p2pInfo.groupOwnerAddress : null;
            final NwInfo nwInfoInfra = (infoInfra == null) ? null : NwInfo.fromWifiInfo(infoInfra);
            // Wi-Fi Direct details are included only when both the group and the owner address are
            // known.
            final NwInfo nwInfoP2p = (groupOwner == null || activeOwner == null)
                    ? null
                    : NwInfo.fromWifiDirect(groupOwner, activeOwner);
            final NdefBBeam bbeamInfo = new NdefBBeam().reset()
                    .setRequestSvcCmd(this.listenMode.getBbeamRequestSvcCmd());
            // Infrastructure info goes first, then Wi-Fi Direct; with neither, only the request
            // command from the listen mode is sent.
            if (nwInfoInfra != null) {
                bbeamInfo.addNwInfo(nwInfoInfra);
            }
            if (nwInfoP2p != null) {
                bbeamInfo.addNwInfo(nwInfoP2p);
            }
            return bbeamInfo.toNdefMessage();
        }
        catch (InterruptedException e) {
            log.log(LogLevels.warningLevel, simpleName + " createNdefMessage InterruptedException");
            return invalidParamMessage;
        }
        catch (Throwable e) {
            log.log(LogLevels.warningLevel, simpleName + " createNdefMessage other exception");
            return invalidParamMessage;
        }
    }

    @Override
    public boolean isNfcIntent(final Intent intent) {
        if (intent == null) { return false; }
        try {
            final String action = intent.getAction();
            log.log(LogLevels.warningLevel, simpleName + " isNfcIntent: " + action);
            // Only tag and NDEF discovery actions are considered; every other action returns
            // false.
            if (    NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)     ||
                    NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)        ) {
                switch (this.getListenMode()) {
                    case Ignored:
                        log.log(LogLevels.warningLevel, simpleName + " isNfcIntent: return true for Ignored");
                        // In Ignored mode NFC intents are swallowed without being read.
                        return true;
                    case UrlOnly:
                        // In UrlOnly mode the result is always true, because consumeIntent ends
                        // the chain.
                        return this.handleUrlIntent(intent)	||
                                this.consumeIntent(intent);
                    default: // enabled
                        final NdefMessage message = getNdefMessage(intent);
                        // Order matters: a web URI wins, then M-Beam content, then B-Beam, and
                        // consumeIntent finally claims anything left over.
                        return this.handleUrlIntent(intent)		||
                                this.handleMBeamMessage(message)	||
                                this.handleNdef(message)			||
                                this.consumeIntent(intent);
                }
            }
        }
        catch (Throwable e) {
            // any failure means the intent is not handled
        }
        // Reached for non-NFC actions and after any throwable in the block above.
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listen mode is restored under the key written in onSaveInstanceState, and a missing
        // value falls back to Ignored.
        if (savedInstanceState != null) {
            final NfcListenMode mode = (NfcListenMode) savedInstanceState.getSerializable("bbeamEnable");
            this.setListenMode(firstNonNullValue(mode, NfcListenMode.Ignored));
        }

        // The activity from onAttach is preferred, and setup stops when neither source has one.
        final Activity activity = firstNonNull(this.activity, super.getActivity());
        if (activity == null) { return; }

        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        this.pendingIntent = createPendingIntent(activity);
        // Created here before onResume runs, so createNdefMessage can query Wi-Fi Direct once the
        // callback is registered.
        this.p2pControl = new WifiP2PForegroundControl(activity);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Kept so the lifecycle and push methods keep a reference to the host.
        this.activity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes onResume, so neither dispatch nor push stays active while the fragment is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        final NfcAdapter adapter = this.nfcAdapter;
        final Activity activity = this.activity;
        if (adapter != null && activity != null) {
            adapter.disableForegroundDispatch(activity);
            adapter.setNdefPushMessageCallback(null, activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final NfcAdapter adapter = this.nfcAdapter;
        final Activity activity = this.activity;
        final PendingIntent pendingIntent = this.pendingIntent;
        if (adapter != null && activity != null && pendingIntent != null) {
            // Null filters and tech lists route every discovered tag to this activity through the
            // pending intent while it is in the foreground.
            adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }

        this.updatePushCallback();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the same key that onActivityCreated reads back.
            outState.putSerializable("bbeamEnable", this.listenMode);
        }
    }

    /**
     * Sets listen mode.
     *
     * @param value the value
     */
    public void setListenMode(final NfcListenMode value) {
        log.log(LogLevels.warningLevel, simpleName + " setListenMode " + value);
        this.listenMode = value;
        // The push callback is re-evaluated at once; before onActivityCreated has set the adapter,
        // this only logs and returns.
        this.updatePushCallback();
    }

}
