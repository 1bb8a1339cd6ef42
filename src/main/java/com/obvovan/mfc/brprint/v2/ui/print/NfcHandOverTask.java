/*
 * Runs an NFC handover on a background thread and, if it succeeds, checks whether the printer can
 * use the trays the job ticket asks for. doInBackground starts the HandOverController and then
 * tells the NfcDevice that it changed, with the Print post-handover function. Expected failures
 * are kept in the error field for onPostExecute. On the UI thread, a stored error becomes an error
 * dialog. Otherwise the feeding and ejection tray checks run against the device's print
 * capabilities, and ResultCallback gets true when either tray cannot be used. Cancelling cleans up
 * the handover and detaches the inner connector of any NetworkDelayConnector before the base
 * cancel runs.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.handover.FailedHandOverIOException;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HandOverIOException;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.NetworkDelayConnector;
import R.DeviceTypeUtil;
import com.obvovan.sdk.print.PrintParameters;

import lombok.NonNull;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

/**
 * HandOver Task
 * <p/>
 * After handover is complete, device information is updated and trayInformation is obtained.
 */

public class NfcHandOverTask extends DialogAsyncTask {

    /**
     * Set on the background thread only for interruption or handover I/O failures and read in
     * onPostExecute; null means the tray check should run.
     */
    private Throwable error = null;
    private Context context;
    private NfcDevice device;
    private FragmentManager fragmentManager;
    private HandOverController handOver;
    private ResultCallback callback;
    private CJT.CloudJobTicket cloudJobTicket;
    /**
     * Defaults to the base class dialog tag, read while fields initialise; setPostErrorDialogTag
     * replaces it for the error dialogs that do not use the fixed no-location tag.
     */
    private String postErrorDialogTag = super.getDialogTag();

    public static final String TAG = "tag " + NfcHandOverTask.class.getSimpleName();

    public NfcHandOverTask(
            final Context context, final FragmentManager fragmentManager,
            final HandOverController handOver, final NfcDevice device,
            final CJT.CloudJobTicket cloudJobTicket, final ResultCallback callback
    ) {
        this.context = context;
        this.handOver = handOver;
        this.device = device;
        this.cloudJobTicket = cloudJobTicket;
        this.fragmentManager = fragmentManager;
        this.callback = callback;

        super.setFragmentManager2(fragmentManager);
    }

    /**
     * True only when the job ticket's requested feeding tray is in the device's allowed set. The
     * ticket's print section is converted into fresh PrintParameters to read feedingTray. Any
     * NullPointerException on the way, such as a missing connector, device, printer or
     * capabilities, gives false.
     */
    private boolean isPaperFeedingTrayAvailable(final NfcDevice device, final CJT.CloudJobTicket cjt) {
        try {

            // Devices of the skip-tray type are checked against the skip-tray constraint's feeding
            // trays instead of the general paperFeedingTrays list.
            if (DeviceTypeUtil.isSkipTray3Bin(device.getConnector())) {
                // trays of the skip-tray constraint
                if (device.getConnector().getDevice().printer.capabilities.skipTrayConstraint.getFeedingTrays()
                        .contains(requireNonNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), requireNonNull(cjt.getPrint()))).feedingTray)) return true;

            } else {

                final PrintCapabilities printCapabilities = device.getConnector().getDevice().printer.capabilities;

                final PrintParameters printParameters = requireNonNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), requireNonNull(cjt.getPrint())));

                if (printCapabilities.paperFeedingTrays.contains(printParameters.feedingTray)) return true;
            }

        } catch (final NullPointerException ignored) {
        }
        return false;
    }


    /**
     * True when the requested ejection tray is listed in the capabilities, or when the
     * capabilities list Unknown and the job asks for Auto_Output. Example: capabilities of just
     * [Unknown] give true for Auto_Output and false for a tray other than Unknown or Auto_Output.
     * A NullPointerException anywhere gives false.
     */
    private boolean isEjectionTrayAvailable(final NfcDevice device, final CJT.CloudJobTicket cjt) {
        try {
            final PrintCapabilities prn = device.getConnector().getDevice().printer.capabilities;

            final PrintParameters printJobSettings = requireNonNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), requireNonNull(cjt.getPrint())));

            if (prn.paperEjectionTray.contains(printJobSettings.ejectionTray)) {
                return true;
            }

            if (prn.paperEjectionTray.contains(PaperEjectionTray.Unknown) && printJobSettings.ejectionTray.equals(PaperEjectionTray.Auto_Output)) {
                return true;
            }
        } catch (final NullPointerException ignored) {
        }
        return false;
    }

    private void closeHandOver() {
        this.handOver.cleanup();
    }

    private void clearDelayConnector() {
        final NfcDevice device = this.device;
        // Only a NetworkDelayConnector has an inner connector to drop; other connector types are
        // left as they are.
        if (device.getConnector() instanceof NetworkDelayConnector) {
            ((NetworkDelayConnector) device.getConnector()).setConnector(null);
        }
    }

    public NfcHandOverTask setPostErrorDialogTag(@NonNull String postErrorDialogTag) {
        this.postErrorDialogTag = postErrorDialogTag;
        return this;
    }

    /**
     * Cleans up the handover and the delay connector before the base cancel, because a cancelled
     * AsyncTask gets no onPostExecute in which this could happen.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        closeHandOver();
        clearDelayConnector();
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // The handover runs first, and only then is the device told it changed. Interruption
            // and handover I/O failures are stored for the UI thread. Any other Throwable is only
            // logged and leaves error null, so onPostExecute goes on to the tray check.
            this.handOver.startHandOver();
            checkNotNull(this.device, "NfcDevice device not found")
                    .onDeviceChanged(this.handOver, NfcDevice.PostHandoverFunction.Print);
        } catch (final InterruptedException | HandOverIOException e) {
            error = e;
        } catch (final Throwable e) {
            TheApp.logThrowable(TAG, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (error != null) {
            if (error instanceof HandOverIOException) {
                // A FailedHandOverIOException is shown under a fixed tag instead of
                // postErrorDialogTag; other handover I/O errors use postErrorDialogTag.
                if (error instanceof FailedHandOverIOException) {
                    DialogFactory.createHandOverErrorDialog(this.context, (HandOverIOException) error, NdefBrother.CapableFunc.Print)
                            .show(this.fragmentManager, "fmtag.dialog.nfc.handover.no.location");
                    return;
                }
                DialogFactory.createHandOverErrorDialog(this.context, (HandOverIOException) error, NdefBrother.CapableFunc.Print)
                        .show(this.fragmentManager, postErrorDialogTag);
                return;
            }

            // Reached only for an InterruptedException; shows the print-state error dialog, then
            // releases the handover and the delay connector.
            DialogFactory.createPrintStateDialog(this.context, PrintState.ErrorPrint, true)
                    .show(this.fragmentManager, postErrorDialogTag);
            closeHandOver();
            clearDelayConnector();
            return;
        }

        // isCancelled is checked only after the error branches, so a cancelled task delivers no
        // tray result.
        if (isCancelled()) return;
        try {
            boolean feedingTrayAvailable = isPaperFeedingTrayAvailable(device, cloudJobTicket);
            boolean ejectionTrayAvailable = isEjectionTrayAvailable(device, cloudJobTicket);
            // The callback argument means trayUnavailable: false only when both trays are usable.
            // Example: feeding true and ejection false gives onResult(true).
            if (feedingTrayAvailable && ejectionTrayAvailable) callback.onResult(false);
            else callback.onResult(true);
        } catch (final Throwable e) {
            TheApp.logThrowable(TAG, e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
