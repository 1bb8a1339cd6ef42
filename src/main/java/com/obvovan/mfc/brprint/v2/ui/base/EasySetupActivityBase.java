/*
 * Base activity that turns NFC handover events into easy-setup connections. accept takes a beam
 * handover event, dismisses open dialogs, and either starts EasySetupTask at once or shows a
 * confirm dialog with a one-minute timeout. The dialog is shown only when a subclass enables
 * confirmation and the event carries an SSID. onItemClick2 handles the answer to that dialog, and
 * onCancelled2 cancels the task from its progress dialog. The Wi-Fi Direct wrapper is initialised
 * in onCreate, its manager is created when the stop listener fires, and both are released in
 * onDestroy.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentSupport;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ImageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ManagedDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.uiparts.tipsdialog.GuidanceDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.handover.NfcTagFilter;
import com.obvovan.sdk.network.wifidirect.WifiDirectCallbacks;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.obvovan.sdk.network.wifidirect.WifiDirectP2pWrapper;
import com.google.api.client.repackaged.com.google.common.base.Strings;

import java.util.List;

import validation.Checks;
import R.NetworkUtils;

public class EasySetupActivityBase extends ActivityBase implements NfcTagFilter, AlertDialogFragment.ItemClickListener2, ProgressDialogFragment.CancelCallback {
    /**
     * Last started connect task, kept so that cancelling the progress dialog can stop it.
     */
    private AsyncTaskWithTPE connectTask = null;
    // Runs when the device change confirmation is not answered in time.
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            EasySetupActivityBase.this.dismissDialogs();
            EasySetupActivityBase.this.showConnectFailedDialog();
        }
    };
    /**
     * Shared by every dialog and NFC listen-mode call in this class.
     */
    protected FragmentManager fragmentManager = Checks.checkNotNull(getSupportFragmentManager(), "getSupportFragmentManager() is null");
    /**
     * Created with the activity, so the timeout callback runs on the thread that built it.
     */
    private final Handler handler = new Handler();
    /**
     * Event held while the confirm dialog is open, so a positive answer can connect to it.
     */
    private HandOverEvent pendingEvent = null;
    protected WifiDirectP2pWrapper wifiDirectHelper = new WifiDirectP2pWrapper();
    /**
     * Stays null until the wrapper's stop listener creates it.
     */
    protected WifiDirectManager wifiDirectSession = null;

    private void startConnectTimeout(int delayMillis) {
        // Only an answer to the confirm dialog removes this callback; otherwise it fires and shows
        // the failure dialog.
        this.handler.postDelayed(this.connectTimeoutRunnable, (long) delayMillis);
    }

    private void connectToDevice(HandOverEvent handOverEvent) {
        // A null event, such as no pending event when the dialog is answered, starts nothing.
        if (handOverEvent != null) {
            this.connectTask = new EasySetupTask(this, handOverEvent, this.fragmentManager).execute(new Void[0]);
        }
    }

    private void confirmDeviceChange(String ssid) {
        StringBuilder sb = new StringBuilder();
        sb.append(ssid);
        // The SSID goes on its own line above the fixed prompt.
        sb.append("\n");
        sb.append("この製品と接続しますか？");
        // The tag lets onItemClick2 recognise the answer to this dialog.
        DialogFactory.createConfirmDialog(this, sb.toString()).show(this.fragmentManager, "fmtag.easy.setup.device.change");
        // 60000 ms gives the user one minute to answer.
        startConnectTimeout(60000);
    }

    private void showConnectFailedDialog() {
        DialogFactory.createMessageDialog(this, getString(R.string.easySetup_common_dialog_title_cannot_connect), getString(R.string.easySetup_common_error_connect_timeout1)).show(this.fragmentManager, "fmtag.easy.setup.connect.failed");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.wifiDirectHelper == null) {
            this.wifiDirectHelper = new WifiDirectP2pWrapper();
        }
        // The manager is built with the same handler and wrapper this activity holds.
        this.wifiDirectHelper.initialize(this, new WifiDirectCallbacks.StopListener() {
            @Override
            public void onStopped() {
                EasySetupActivityBase easySetupActivityBase = EasySetupActivityBase.this;
                easySetupActivityBase.wifiDirectSession = new WifiDirectManager(easySetupActivityBase, easySetupActivityBase.handler, EasySetupActivityBase.this.wifiDirectHelper);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is released before the wrapper it uses is terminated, and both fields are
        // nulled so nothing reuses them.
        WifiDirectManager wifiDirectManager = this.wifiDirectSession;
        if (wifiDirectManager != null) {
            wifiDirectManager.release();
            this.wifiDirectSession = null;
        }
        WifiDirectP2pWrapper wifiDirectP2pWrapper = this.wifiDirectHelper;
        if (wifiDirectP2pWrapper != null) {
            wifiDirectP2pWrapper.terminate();
            this.wifiDirectHelper = null;
        }
    }

    /**
     * Decided by NetworkUtils.isAvailable alone; subclasses may override it.
     */
    public boolean isNfcEnabled() {
        return NetworkUtils.isAvailable();
    }

    /**
     * False here, so by default every handover connects without asking.
     */
    protected boolean isDeviceChangeConfirmEnabled() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeviceBase deviceBase = (DeviceBase) getApplicationContext().getDeviceList().getDefault();
        // When this is false and the default device is an NfcDevice, the listen mode is left
        // unchanged.
        if (isNfcEnabled()) {
            BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager, BBeamControlFragmentBase.NfcListenMode.EasySetupReady);
        } else if (!(deviceBase instanceof NfcDevice)) {
            BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
        }
    }

    @Override
    public boolean accept(BBeamControlFragmentSupport bBeamControlFragmentSupport, HandOverEvent handOverEvent) {
        // Only beam handover events are handled, and only while isNfcEnabled is true.
        if (isNfcEnabled() && (handOverEvent instanceof MBeamHoEvent)) {
            this.pendingEvent = handOverEvent;
            // Open dialogs are closed first, so the new prompt or progress dialog is the only one
            // shown.
            dismissDialogs();
            String extractSsid = NetworkUtils.extractSsid(handOverEvent);
            // An empty SSID leaves nothing to show in the prompt, so it connects directly.
            if (Strings.isNullOrEmpty(extractSsid) || !isDeviceChangeConfirmEnabled()) {
                connectToDevice(handOverEvent);
            } else {
                confirmDeviceChange(extractSsid);
            }
        }
        // Returns false for every event, whether handled or not.
        return false;
    }

    public void dismissDialogs() {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        // Each fragment is checked against all three dialog types. dismissAllowingStateLoss avoids
        // the state-loss exception once the activity state has been saved.
        if (fragments != null && fragments.size() != 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ManagedDialogFragment) {
                    ((ManagedDialogFragment) fragment).dismissAllowingStateLoss();
                }
                if (fragment instanceof GuidanceDialogFragment) {
                    ((GuidanceDialogFragment) fragment).dismissAllowingStateLoss();
                }
                if (fragment instanceof ImageDialogFragment) {
                    ((ImageDialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment alertDialogFragment, int which) {
        String tag = alertDialogFragment.getTag();
        "fmtag.easy.setup.connect.failed".equals(tag);
        // Any answer stops the timeout, but only the positive button, -1, connects.
        if ("fmtag.easy.setup.device.change".equals(tag)) {
            this.handler.removeCallbacks(this.connectTimeoutRunnable);
            if (which == -1) {
                connectToDevice(this.pendingEvent);
            }
        }
    }

    @Override
    public void onCancelled2(ProgressDialogFragment progressDialogFragment) {
        // Only the progress dialog with this tag cancels the task, and the task field is not
        // cleared afterwards.
        if ("fmtag.easy.setup.progress".equals(progressDialogFragment.getTag())) {
            AsyncTaskWithTPE asyncTaskWithTPE = this.connectTask;
            if (asyncTaskWithTPE != null) {
                asyncTaskWithTPE.cancel(true);
            }
        }
    }
}
