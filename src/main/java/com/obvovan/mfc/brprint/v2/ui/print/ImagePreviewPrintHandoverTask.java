/*
 * Runs an NFC handover before printing and checks whether the printer can handle the job ticket's
 * paper feed tray and output bin. doInBackground performs the handover and reports the device
 * change to the NfcDevice. Handover and interrupt failures are kept in the throwable field, and
 * onPostExecute reads it to pick an error dialog. If there was no failure, onPostExecute runs both
 * tray checks and reports the result to the callback. On cancellation, and on an interrupt
 * failure, the task restores the handover controller and clears the inner connector of a
 * NetworkDelayConnector.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.generic.ModelUtility;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.handover.FailedHandOverIOException;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HandOverIOException;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.print.PrintParameters;

public class ImagePreviewPrintHandoverTask extends ProgressDialogTaskBase {

    /** For logging. */
    public static final String TAG = "tag " + ImagePreviewPrintHandoverTask.class.getSimpleName();

    private Context context;
    private FragmentManager fm;

    private HandOverController hoc;
    private NfcDevice nfcDevice;
    private CJT.CloudJobTicket cjt;

    private ImagePreviewPrintHandoverCallback callback;
    /**
     * Set only for InterruptedException or HandOverIOException in doInBackground. Other throwables
     * go to TheApp.failThrowable and leave this null, so onPostExecute then takes the success
     * path.
     */
    private Throwable throwable = null;

    /**
     * Defaults to the base class dialog tag. Field initializers run after the super constructor,
     * so the base tag is already available here.
     */
    private String postErrorDialogTag = super.getDialogTag();
    protected NfcDevice getNfcDevice(){
        return nfcDevice;
    }


    /**
     * get post-error-dialog-tag
     * @return post-error-dialog-tag
     */
    public String getPostErrorDialogTag() {
        return postErrorDialogTag;
    }

    /**
     * set post-error-dialog-tag
     * @param postErrorDialogTag post-error-dialog-tag
     * @return ImagePreviewPrintHandoverTask - this
     */
    public ImagePreviewPrintHandoverTask setPostErrorDialogTag(String postErrorDialogTag) {
        // Rejecting null means every error dialog shown under this tag gets a non-null tag.
        if (postErrorDialogTag == null) {
            throw new NullPointerException("postErrorDialogTag");
        }
        this.postErrorDialogTag = postErrorDialogTag;
        return this;
    }

    public ImagePreviewPrintHandoverTask(Context context, FragmentManager fm, HandOverController hoc, NfcDevice nfcDevice, CJT.CloudJobTicket cjt,ImagePreviewPrintHandoverCallback callback) {
        super();
        this.context = context;
        this.hoc = hoc;
        this.nfcDevice = nfcDevice;
        this.cjt = cjt;
        this.fm = fm;
        this.callback = callback;
        // The base class receives the same fragment manager that this task uses for its own error
        // dialogs.
        super.setFragmentManager(fm);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            final HandOverController _hoc = hoc;

            _hoc.handover();
            // The device is checked only after the handover has already run, so a missing device
            // is found after the controller has changed state. A failure here is not stored in
            // throwable and is handled by the final catch.
            Preconditions.checkNotNull(nfcDevice, "NfcDevice device not found")
                    .onDeviceChanged(_hoc, NfcDevice.PostHandoverFunction.Print);
        } catch (InterruptedException e) {
            throwable = e;
        } catch (HandOverIOException e) {
            throwable = e;
        } catch (Throwable th) {
            TheApp.failThrowable(TAG, th);
        }

        return null;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Restores the handover controller and detaches the delayed connector before delegating.
        // This happens whether or not the background work has finished.
        postHandover();
        postNfcConnector();

        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if(this.throwable != null) {
            if (this.throwable instanceof HandOverIOException) {
                // A FailedHandOverIOException on SDK 23 or later is shown under
                // ImagePreviewPrintTask's no-location tag. Every other handover error uses
                // postErrorDialogTag.
                if (this.throwable instanceof FailedHandOverIOException && Build.VERSION.SDK_INT >= 23) {
                    DialogFactory.createHandOverIOException(context, (HandOverIOException) this.throwable, NdefBrother.CapableFunc.Print).show(this.fm, ImagePreviewPrintTask.FMTAG_DIALOG_NFC_HANDOVER_NO_LOCATION);
                } else {
                    DialogFactory.createHandOverIOException(context, (HandOverIOException) this.throwable, NdefBrother.CapableFunc.Print).show(this.fm, postErrorDialogTag);
                }
            } else {
                // Only an InterruptedException reaches this branch. The controller and connector
                // are cleaned up here because the handover did not complete.
                DialogFactory.createPrintErrorDialog(context, PrintState.ErrorPrint, true).show(this.fm, postErrorDialogTag);

                postHandover();
                postNfcConnector();
            }
        } else {
            // A cancelled task skips verification, because cancel has already undone the handover.
            if(isCancelled()) return;

            try {
                boolean isInputTrayValid = isInputTrayValid(nfcDevice,cjt);
                boolean isOutputBinValid = isOutputBinValid(nfcDevice,cjt);

                // The callback argument is true when a mismatch exists. For example, a valid input
                // tray with an invalid output bin passes true.
                if(!isInputTrayValid || !isOutputBinValid) {
                    callback.onVerifyInputAndOutputCompleted(true);
                } else {
                    callback.onVerifyInputAndOutputCompleted(false);
                }
            } catch (Throwable th) {
                TheApp.failThrowable(TAG, th);
            }
        }
    }

    /**
     * Undoes the handover through the controller. Shared by cancel and the interrupt error path.
     */
    private void postHandover() {
        final HandOverController _hoc = hoc;
        _hoc.restore();
    }

    private void postNfcConnector() {
        final NfcDevice _dev = nfcDevice;
        // Only a NetworkDelayConnector is touched: its wrapped connector is set to null. Any other
        // connector type is left as it is.
        if((_dev.getConnector() instanceof NetworkDelayConnector)) {
            ((NetworkDelayConnector)_dev.getConnector()).setConnector(null);
        }
    }

    /**
     * Converts the ticket's print section into a new PrintParameters and checks that its
     * paperFeedingTray is listed by the printer. Skip-tray-3-bin models are checked against
     * skipTrayConstraint.getFeedingTrays() rather than paperFeedingTrays. A null anywhere in the
     * connector-to-capabilities chain raises NullPointerException, which counts as invalid.
     */
    private boolean isInputTrayValid(NfcDevice dev, CJT.CloudJobTicket cjt) {
        try {
            if (ModelUtility.isSkipTray3BinModel(dev.getConnector())) {
                if(!dev.getConnector().getDevice().printer.capabilities.skipTrayConstraint.getFeedingTrays().contains(Preconditions.checkNotNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), Preconditions.checkNotNull(cjt.getPrint()))).paperFeedingTray)) {
                    return false;
                }
            } else {
                if (!dev.getConnector().getDevice().printer.capabilities.paperFeedingTrays.contains(Preconditions.checkNotNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), Preconditions.checkNotNull(cjt.getPrint()))).paperFeedingTray)) {
                    return false;
                }
            }
        } catch (NullPointerException e) {
            return false;
        }

        return true;
    }

    /**
     * The output bin is valid if the requested bin is in paperEjectionTray. Otherwise it is valid
     * only when the capabilities list Unknown and the request is Auto_Output. For example, with
     * capabilities {Unknown}, a request for Auto_Output returns true and any other request returns
     * false. With capabilities lacking both the request and Unknown, the result is false.
     */
    private boolean isOutputBinValid(NfcDevice dev, CJT.CloudJobTicket cjt) {
        try {
            if(!dev.getConnector().getDevice().printer.capabilities.paperEjectionTray.contains(Preconditions.checkNotNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), Preconditions.checkNotNull(cjt.getPrint()))).paperEjectionTray)) {
                if(!dev.getConnector().getDevice().printer.capabilities.paperEjectionTray.contains(PaperEjectionTray.Unknown)) {
                    return false;
                } else {
                    // PaperEjectionTray#Unknown If it is included in capability, Not allow  print if it is not PaperEjectionTray#Auto_Output
                    if (!Preconditions.checkNotNull(GcpDescHelper.setToPrintParameters(new PrintParameters(), Preconditions.checkNotNull(cjt.getPrint()))).paperEjectionTray.equals(PaperEjectionTray.Auto_Output)) {
                        return false;
                    }
                }
            }
        } catch (NullPointerException e) {
            return false;
        }
        return true;
    }
}
