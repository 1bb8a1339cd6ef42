/*
 * Listens for NFC on behalf of its activity while that activity is in front: onResume turns on
 * foreground dispatch and the push callback, and onPause turns both off. The listen mode is set
 * through setNfcListenMode or restored from saved state, and it decides both what a push answers
 * and how isNfcIntent treats a tag intent. A tag is tried as a web link, then as an M-Beam
 * hand-over and then as a B-Beam one, and the first that succeeds becomes an event passed to
 * dispatchEvent. A push goes through createNdefMessage, which asks the subclass for the message
 * only while listening is allowed and otherwise answers with the fixed invalid-parameter message.
 */
package com.obvovan.mfc.bbeam.nfc.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.bbeam.nfc.exception.NFCUnsupportedBrotherDevice;
import com.obvovan.mfc.handover.BBeamHoEvent;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.handover.NfcIntentFilter;
import com.obvovan.mfc.handover.WifiP2PForegroundControl;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.mfc.mbeam.nfc.NdefHsRecord;
import com.obvovan.mfc.mbeam.nfc.NdefMopria;

import java.util.logging.Logger;

import validation.Checks;

/**
 * Support-library fragment that listens for NFC while its activity is in front: it answers a
 * peer's push with this phone's network state and turns tags it reads into hand-over events,
 * which the subclass hands on. Each activity holds one, under {@link #FRAGMENT_TAG}.
 */
public abstract class BBeamControlFragmentBase extends Fragment
        implements NfcAdapter.CreateNdefMessageCallback, NfcIntentFilter {

    private static final Logger log = Logger.getLogger(BBeamControlFragmentBase.class.getName());
    private static final String simpleName = BBeamControlFragmentBase.class.getSimpleName();

    /** The tag the control fragment is added under. */
    public static final String FRAGMENT_TAG = BBeamControlFragmentBase.class.getName();

    /**
     * What the app is waiting for; it decides which tags are read and what a push requests.
     */
    public enum NfcListenMode {
        /**
         * Ignored and UrlOnly both map to INVALID_PARAMETER, which canListen takes as a reason not
         * to register the push callback.
         */
        Ignored(NdefBBeam.RequestSvcCmd.INVALID_PARAMETER),
        UrlOnly(NdefBBeam.RequestSvcCmd.INVALID_PARAMETER),
        PrintReady(NdefBBeam.RequestSvcCmd.PRINT),
        ScanReady(NdefBBeam.RequestSvcCmd.SCAN),
        PullPrintReady(NdefBBeam.RequestSvcCmd.HANDOVERONLY),
        EasySetupReady(NdefBBeam.RequestSvcCmd.CONNECT);

        private final NdefBBeam.RequestSvcCmd bbeamRequestSvcCmd;

        NfcListenMode(NdefBBeam.RequestSvcCmd bbeamRequestSvcCmd) {
            this.bbeamRequestSvcCmd = bbeamRequestSvcCmd;
        }

        public NdefBBeam.RequestSvcCmd getBbeamRequestSvcCmd() {
            return bbeamRequestSvcCmd;
        }
    }

    /** A single reply for every refused push; it requests nothing. */
    private static final NdefMessage invalidParamMessage =
            new NdefBBeam()
                    .reset()
                    .setCmdType(NdefBBeam.CmdType.Request)
                    .setRequestSvcCmd(NdefBBeam.RequestSvcCmd.INVALID_PARAMETER)
                    .toNdefMessage();

    /**
     * Set in onAttach, the first callback that has a context, so subclasses can use it from then
     * on.
     */
    protected Context context = null;
    private NfcAdapter nfcAdapter = null;
    private PendingIntent pendingIntent = null;
    private WifiP2PForegroundControl p2pControl = null;
    /**
     * Starts as Ignored, so until a mode is set or restored every tag intent is swallowed and no
     * push callback is registered.
     */
    private NfcListenMode listenMode = NfcListenMode.Ignored;
    /**
     * Cleared at the start of each B-Beam parse, so it only describes the latest message that
     * reached that step.
     */
    private boolean unsupportedDevice = false;

    /**
     * Sets the mode of the control fragment of this manager; does nothing when there is none.
     */
    public static void setNfcListenMode(FragmentManager fragmentManager, NfcListenMode mode) {
        if (fragmentManager == null) {
            return;
        }
        final Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof BBeamControlFragmentBase) {
            ((BBeamControlFragmentBase) fragment).setListenMode(mode);
        }
    }

    /**
     * Hands a received event on; called on the main thread.
     */
    protected abstract void dispatchEvent(HandOverEvent event);

    /**
     * The message pushed to a peer; called on the NFC thread.
     */
    protected abstract NdefMessage buildNdefMessage(NfcEvent event) throws InterruptedException;

    public NfcListenMode getListenMode() {
        return listenMode;
    }

    public void setListenMode(NfcListenMode value) {
        log.log(LogLevels.defaultLevel, simpleName + " setListenMode " + value);
        // A null mode is stored as Ignored, so listenMode is never null and the switch in
        // isNfcIntent never switches on null.
        listenMode = (value != null) ? value : NfcListenMode.Ignored;
        // Re-evaluates the push callback at once, so a mode change takes effect without waiting
        // for the next resume.
        updatePushCallback();
    }

    public WifiP2PForegroundControl getP2pControl() {
        return p2pControl;
    }

    /**
     * True when the last tag came from a device whose NFC this app does not support.
     */
    public boolean isNfcUnsupported() {
        return unsupportedDevice;
    }

    private static PendingIntent createPendingIntent(Activity activity) {
        final Intent intent = new Intent(activity, activity.getClass());
        // SINGLE_TOP sends a dispatched tag to the activity already on top, through onNewIntent,
        // instead of starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // From Android S on a PendingIntent must state its mutability; NFC dispatch adds the tag
        // extras, so it is mutable.
        final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
        return Checks.checkNotNull(PendingIntent.getActivity(activity, 0, intent, flags),
                "not FLAG_NO_CREATE but null returned.");
    }

    private static NdefMessage getNdefMessage(Intent intent) {
        final android.os.Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Only the first NDEF message is used; a missing array, an empty one or a null first entry
        // gives null, which each handler treats as not handled.
        if (messages == null || messages.length < 1 || messages[0] == null) {
            return null;
        }
        return (NdefMessage) messages[0];
    }

    private boolean canListen(NfcAdapter adapter) {
        // All four must hold: NFC on, push on, the fragment resumed and a mode that requests
        // something. For example, PrintReady still fails here while the fragment is paused,
        // because isResumed is false.
        return adapter.isEnabled()
                && adapter.isNdefPushEnabled()
                && isResumed()
                && listenMode.getBbeamRequestSvcCmd() != NdefBBeam.RequestSvcCmd.INVALID_PARAMETER;
    }

    private void updatePushCallback() {
        final Activity activity = getActivity();
        final NfcAdapter adapter = nfcAdapter;
        // Before onActivityCreated the adapter is still null, and once the activity is destroyed
        // it is not used, so both cases leave the callback as it is.
        if (activity == null || adapter == null || activity.isDestroyed()) {
            return;
        }
        // Passing null unregisters the callback, so when canListen fails a peer's push gets no
        // callback from this fragment.
        adapter.setNdefPushMessageCallback(canListen(adapter) ? this : null, activity);
    }

    private boolean handleUrlIntent(Intent intent) {
        final Uri uri = intent.getData();
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        return false;
    }

    private boolean handleMBeamMessage(NdefMessage message) {
        if (message == null) {
            return false;
        }
        final NdefRecord[] records = message.getRecords();
        // Without a Mopria record the message is not M-Beam, and returning false lets the B-Beam
        // path try it.
        if (!NdefMopria.has(records)) {
            return false;
        }
        try {
            final NdefBrother ndefBrother = NdefBrother.find(records);
            final NdefHsRecord ndefHs = NdefMopria.parse(records);
            dispatchEvent(new MBeamHoEvent(ndefBrother, ndefHs, listenMode));
            return true;
        } catch (FormatException e) {
            return false;
        }
    }

    private boolean handleBBeamMessage(NdefMessage message) {
        unsupportedDevice = false;
        if (message == null) {
            return false;
        }
        try {
            dispatchEvent(new BBeamHoEvent(NdefBBeam.parseMessage(message)));
            return true;
        } catch (NFCUnsupportedBrotherDevice e) {
            // This catch has to come before the FormatException catch, because
            // NFCUnsupportedBrotherDevice extends it through NdefParseException; it is the only
            // case that sets the flag.
            unsupportedDevice = true;
            return false;
        } catch (FormatException e) {
            return false;
        }
    }

    /**
     * Takes every tag intent: Ignored drops it, UrlOnly only opens web links, the other modes try
     * a web link, then an M-Beam and then a B-Beam message.
     */
    @Override
    public boolean isNfcIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        final String action = intent.getAction();
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            return false;
        }
        // Every branch returns true once the action matches, so a tag intent is taken even when
        // nothing handles it.
        switch (listenMode) {
            case Ignored:
                return true;
            case UrlOnly:
                handleUrlIntent(intent);
                return true;
            default:
                final NdefMessage message = getNdefMessage(intent);
                // Short-circuit order: a web link stops the rest, and an M-Beam match skips the
                // B-Beam parse. The B-Beam result is not checked, because true is returned either
                // way.
                if (!handleUrlIntent(intent) && !handleMBeamMessage(message)) {
                    handleBBeamMessage(message);
                }
                return true;
        }
    }

    /**
     * Every refusal still answers, so the peer always gets a reply.
     */
    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        final Activity activity = getActivity();
        // canListen is checked again here because the mode or the resumed state may have changed
        // since the callback was registered.
        if (activity == null || activity.isFinishing() || nfcAdapter == null || !canListen(nfcAdapter)) {
            return invalidParamMessage;
        }
        try {
            return buildNdefMessage(event);
        } catch (InterruptedException e) {
            // An interrupt and any runtime failure in the subclass both end in the
            // invalid-parameter reply, so the NFC thread never gets an exception; only runtime
            // failures are logged.
            return invalidParamMessage;
        } catch (RuntimeException e) {
            log.log(LogLevels.warningLevel, simpleName + " createNdefMessage " + e);
            return invalidParamMessage;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads back the mode that onSaveInstanceState stored under the same key; a missing
            // value falls back to Ignored.
            final NfcListenMode mode = (NfcListenMode) savedInstanceState.getSerializable("bbeamEnable");
            listenMode = (mode != null) ? mode : NfcListenMode.Ignored;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // On a phone without NFC this is null, which is why every later use checks nfcAdapter
        // first.
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        pendingIntent = createPendingIntent(activity);
        p2pControl = new WifiP2PForegroundControl(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (nfcAdapter != null && activity != null && pendingIntent != null) {
            // Null filters and tech lists send every tag to this activity while it is in front, so
            // isNfcIntent has to decide what to drop.
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
        updatePushCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        final Activity activity = getActivity();
        if (nfcAdapter != null && activity != null) {
            nfcAdapter.disableForegroundDispatch(activity);
            // Clearing the callback here matches onResume registering it, so no push is answered
            // while another screen is in front.
            nfcAdapter.setNdefPushMessageCallback(null, activity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bbeamEnable", listenMode);
    }
}
