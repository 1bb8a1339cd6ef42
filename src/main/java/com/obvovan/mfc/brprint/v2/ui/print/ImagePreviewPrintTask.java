/*
 * Runs an image print job from the preview screen and manages the NFC listen mode and result
 * dialogs around it. While the job runs, onPreExecute switches the listen mode to Ignored, and it
 * can retitle the progress dialog for CD label printing. After a successful job, the configured
 * postNfcListenMode is restored. A CD print on CDLabel media also shows a guidance dialog. Thrown
 * errors, failed responses and cancellations each take their own path through onPostExecute,
 * showPostExecuteErrorDialog or onCancelled.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionUtil;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.print.FilePrintTaskBase;
import com.obvovan.mfc.brprint.v2.dev.print.ResponseFeed;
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

class ImagePreviewPrintTask extends FilePrintTaskBase {

    /**
     * FMTAG dialog handover failed(NFC_LOCATION not allowed).
     */
    public static final String FMTAG_DIALOG_NFC_HANDOVER_NO_LOCATION = "fmtag.dialog.nfc.handover.no.location";
    /**
     * Fragment tag for the CD label guidance dialog. It is built from the preview fragment's class
     * name.
     */
    private static final String FMTAG_DIALOG_CD_LABEL_PRINT_GUIDANCE_DIALOG = "tag.dialog.cd.label.print.guidance" + ImagePreviewFragment.class.getSimpleName();
    /**
     * For logging.
     */
    private static final String TAG = "" + ImagePreviewPrintTask.class.getSimpleName();

    private final FragmentManager fm;
    private Context context;

    private String postErrorDialogTag = super.getDialogTag();

    /**
     * get post-error-dialog-tag
     *
     * @return post-error-dialog-tag
     */
    public String getPostErrorDialogTag() {
        return postErrorDialogTag;
    }

    /**
     * set post-error-dialog-tag
     *
     * @param postErrorDialogTag post-error-dialog-tag
     * @return ImagePreviewPrintTask - this
     */
    public ImagePreviewPrintTask setPostErrorDialogTag(String postErrorDialogTag) {
        if (postErrorDialogTag == null) {
            throw new NullPointerException("postErrorDialogTag");
        }
        this.postErrorDialogTag = postErrorDialogTag;
        return this;
    }

    /**
     * Listen mode restored after a successful job or a cancellation. The default is UrlOnly.
     */
    private BBeamControlFragmentBase.NfcListenMode postNfcListenMode = BBeamControlFragmentBase.NfcListenMode.UrlOnly;

    public ImagePreviewPrintTask(Context context, FragmentManager fm, GenericPrinterAdapter printerAdapter, CJT.CloudJobTicket cjt, boolean isCDPrint) {
        super(context, fm, printerAdapter, cjt);
        this.fm = fm;
        this.context = context;
        // Stored before the task runs so that onPreExecute and onPostExecute can branch on it.
        this.mISCDPrint = isCDPrint;
    }

    /**
     * get post-NFC-listen-mode
     *
     * @return post-NFC-listen-mode
     */
    public BBeamControlFragmentBase.NfcListenMode getPostNfcListenMode() {
        return postNfcListenMode;
    }

    /**
     * set post-NFC-listen-mode
     *
     * @param postNfcListenMode post-NFC-listen-mode
     */
    public void setPostNfcListenMode(BBeamControlFragmentBase.NfcListenMode postNfcListenMode) {
        if (postNfcListenMode == null) {
            throw new NullPointerException("postNfcListenMode");
        }
        this.postNfcListenMode = postNfcListenMode;
    }

    /**
     * This initializer runs before the constructor body, so the value passed to the constructor is
     * the one that stays.
     */
    private boolean mISCDPrint = false;

    @Override
    protected void onPreExecute() {
        // CD label printing shows its own progress title
        if (mISCDPrint) {
            // The title is written into the dialog's arguments before the base class's pre-execute
            // step runs. No title is set when dialogFragment is null.
            if (dialogFragment != null) {
                Bundle bundle = dialogFragment.getArguments();
                bundle.putInt(ProgressDialogFragment.TITLE_ID, R.string.cd_label_print_progress_title);
                dialogFragment.setArguments(bundle);
            }
        }

        super.onPreExecute();

        // Runs after the base setup. onPostExecute on success and onCancelled both switch the mode
        // back to postNfcListenMode.
        BBeamControlFragment.setNfcListenMode(this.fm, BBeamControlFragmentBase.NfcListenMode.Ignored);
    }

    @Override
    protected void onPostExecute(ResponseFeed result) {
        super.onPostExecute(result);

        Throwable _throwable = getThrowable();
        Log.d(TAG, "onPostExecute( result=" + result + ", _throwable=" + _throwable);
        // A thrown error takes precedence over the response: any non-null throwable is routed to
        // showPostExecuteErrorDialog and the result is ignored.
        if (_throwable != null) {
            showPostExecuteErrorDialog(_throwable);
        } else {
            // A null response maps to ErrorPrint. A failed response maps its message to a
            // PrintState by name, and ErrorPrintCancelJob shows no dialog. The last argument of
            // createPrintErrorDialog tells it whether an NFC device is attached.
            if (result == null || !result.success) {
                PrintState printState = PrintState.ErrorPrint;
                if (result != null) {
                    printState = PrintState.valueOf(result.message);
                }

                if (!printState.equals(PrintState.ErrorPrintCancelJob)) {
                    DialogFactory.createPrintErrorDialog(context, printState, getNfcDevice() != null).show(fm, postErrorDialogTag);
                }

            } else {
                BBeamControlFragment.setNfcListenMode(fm, postNfcListenMode);
                if (mISCDPrint) {
                    CJT.CloudJobTicket cjt = this.getCjt();
                    // The media size is looked up from the ticket's width and height in microns.
                    // The guidance dialog appears only when this resolves to MediaSize.CDLabel.
                    MediaSize mediaSize = GcpDescHelper.getMediaSize(cjt.getPrint().getMediaSize().getWidthMicrons(), cjt.getPrint().getMediaSize().getHeightMicrons());
                    if (mediaSize == MediaSize.CDLabel) {
                        DialogFactory.createCDLabelPrintGuidanceDialog().show(fm, FMTAG_DIALOG_CD_LABEL_PRINT_GUIDANCE_DIALOG);
                    }
                }

            }
        }
    }

    /**
     * Handover errors are checked first and return early. With runtime permissions, a
     * FailedHandOverIOException uses the no-location tag. Otherwise InvalidJobParametersException
     * maps to ErrorPrintInvalidArgument and any other throwable maps to ErrorPrint.
     */
    private void showPostExecuteErrorDialog(Throwable e) {
        if (e instanceof HandOverIOException) {
            if (PermissionUtil.isRuntimePermission() && e instanceof FailedHandOverIOException) {
                DialogFactory.createHandOverIOException(context, (HandOverIOException) e, NdefBrother.CapableFunc.Print).show(this.fm, FMTAG_DIALOG_NFC_HANDOVER_NO_LOCATION);
            } else {
                DialogFactory.createHandOverIOException(context, (HandOverIOException) e, NdefBrother.CapableFunc.Print).show(this.fm, postErrorDialogTag);
            }
            return;
        }

        PrintState printState = PrintState.ErrorPrint;
        if (e instanceof InvalidJobParametersException) {
            printState = PrintState.ErrorPrintInvalidArgument;
        }

        DialogFactory.createPrintErrorDialog(context, printState, getNfcDevice() != null).show(this.fm, postErrorDialogTag);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Cancellation restores the post-job listen mode, the same way a successful result does.
        BBeamControlFragment.setNfcListenMode(this.fm, postNfcListenMode);
    }

    /**
     * Resets PRINT TIMEOUT task.
     */
    @Override
    public void resetPrintTimeoutTask() {
        // Only delegates to the base class and adds no behaviour of its own.
        super.resetPrintTimeoutTask();
    }
}
