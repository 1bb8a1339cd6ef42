/*
 * Runs a print job through PrintJobTask and handles the UI around it. NFC listening is set to
 * Ignored before the job and restored afterwards. The outcome is shown as an error dialog or, for
 * a successful CD label job on CD label media, as a guidance dialog. The cdLabel flag given to the
 * constructor switches both the progress dialog title and the guidance check. The setters
 * generated for the "post" fields choose the error dialog tag and the NFC mode restored on success
 * or cancellation.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.handover.FailedHandOverIOException;
import com.obvovan.mfc.handover.HandOverIOException;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;

import app.evlatra.PrintJobTask;
import app.evlatra.ResponseFeed;

import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

class NfcPrintTask extends PrintJobTask {

    private static final String LOG_TAG = "" + NfcPrintTask.class.getSimpleName();

    private static final String CD_LABEL_GUIDANCE_TAG = "tag.dialog.cd.label.print.guidance" + ImagePreviewFragment.class.getSimpleName();

    @Override
    public void resetTimeoutState() {
        super.resetTimeoutState();
    }

    /**
     * Defaults to the superclass dialog tag, which is read when fields initialise after the
     * superclass constructor. The chained setter setErrorDialogTag rejects null.
     */
    @Accessors(prefix = "post", chain = true)
    @Setter
    @NonNull
    private String postErrorDialogTag = super.getDialogTag();

    /**
     * Without chain = true, the generated setNfcListenMode returns void.
     */
    @Accessors(prefix = "post")
    @Setter
    @NonNull
    private BBeamControlFragmentBase.NfcListenMode postNfcListenMode = BBeamControlFragmentBase.NfcListenMode.UrlOnly;

    private final FragmentManager fragmentManager;

    private Context context;

    private boolean cdLabel;

    public NfcPrintTask(Context context, FragmentManager fragmentManager, GenericPrinterAdapter printerAdapter, CJT.CloudJobTicket cloudJobTicket, boolean cdLabel) {
        super(context, fragmentManager, printerAdapter, cloudJobTicket);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.cdLabel = cdLabel;
    }

    /**
     * Hand-over errors get a hand-over dialog; when permissions are supported and the hand-over
     * failed, it uses a fixed tag instead of postErrorDialogTag. Other errors show a print error
     * dialog, which is told whether an NFC device was used.
     */
    private void showError(Throwable result) {
        if (result instanceof HandOverIOException) {
            if (PermissionHelper.isSupported() && result instanceof FailedHandOverIOException) {
                FailedHandOverIOException exception = (FailedHandOverIOException) result;
                DialogFactory.newHandOverErrorDialog(context, exception, NdefBrother.CapableFunc.Print).show(fragmentManager, "fmtag.dialog.nfc.handover.no.location");
            } else {
                DialogFactory.newHandOverErrorDialog(context, (HandOverIOException) result, NdefBrother.CapableFunc.Print).show(fragmentManager, postErrorDialogTag);
            }
        } else {
            PrintState errorState = PrintState.ErrorPrint;
            if (result instanceof InvalidJobParametersException) {
                errorState = PrintState.ErrorPrintInvalidArgument;
            }
            DialogFactory.createPrintErrorDialog(this.context, errorState, getNfcDevice() != null).show(fragmentManager, postErrorDialogTag);
        }
    }

    @Override
    protected void onPostExecute(ResponseFeed result) {
        super.onPostExecute(result);
        Throwable throwable = getError();
        AppLog.log(LOG_TAG, "onPostExecute( result=" + result + ", _throwable=" + throwable);
        // A recorded error is handled first, then success, then any other failure.
        if (throwable != null) {
            showError(throwable);
        } else if (result != null && result.success) {
            BBeamControlFragmentBase.setNfcListenMode(fragmentManager, postNfcListenMode);
            // The ticket's media width and height in microns are mapped to a media size, and the
            // guidance is shown only when that size is CDLabel.
            if (cdLabel && GcpDescHelper.getMediaSize(getTicket().getPrint().getMediaSize().getWidthMicrons(), getTicket().getPrint().getMediaSize().getHeightMicrons()) == MediaSize.CDLabel) {
                DialogFactory.newCdLabelGuidanceDialog().show(fragmentManager, CD_LABEL_GUIDANCE_TAG);
            }
        } else {
            PrintState printState = PrintState.ErrorPrint;
            if (result != null) {
                // The failure message is read as the name of a PrintState constant; with no
                // result, the generic ErrorPrint is used.
                printState = PrintState.valueOf(result.message);
            }
            // A cancelled job shows no dialog.
            if (!printState.equals(PrintState.ErrorPrintCancelJob)) {
                DialogFactory.createPrintErrorDialog(this.context, printState, getNfcDevice() != null).show(fragmentManager, postErrorDialogTag);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, postNfcListenMode);
    }

    @Override
    protected void onPreExecute() {
        // The title argument is replaced before super.onPreExecute runs, so the superclass step
        // sees the changed arguments.
        if (cdLabel && super.progressDialog != null) {
            Bundle args = super.progressDialog.getArguments();
            args.putInt(ProgressDialogFragment.TITLE_ARG_KEY, 2131624034);
            super.progressDialog.setArguments(args);
        }
        super.onPreExecute();

        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.Ignored);
    }
}
