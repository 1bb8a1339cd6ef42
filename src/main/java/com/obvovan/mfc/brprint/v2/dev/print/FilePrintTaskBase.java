/*
 * Runs one print submission as a background task with a progress dialog, handing the given files
 * to a printer adapter as JPEG content together with the cloud job ticket. When a handover
 * controller is set, the device is switched to printing before submitting and restored afterwards,
 * even on failure. A 90 second timer shows a timeout dialog unless the printer keeps reporting
 * that it is alive, which restarts the timer; no timer runs when the default device is an
 * EsDevice. Cancelling shows a canceling dialog that onCancelled dismisses, with a 30 second timer
 * as a backstop. Errors end as a null result, and the cause is kept for getThrowable.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericTaskProgressListener;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HoConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class FilePrintTaskBase extends ProgressDialogTaskBase<File, ResponseFeed> {

    private static final String TAG = "" + FilePrintTaskBase.class.getSimpleName();

    private static final String FMTAG_DIALOG_CANCELING
            = "tag.dialog.canceling" + FilePrintTaskBase.class.getSimpleName();
    public static final String FMTAG_DIALOG_TIMEOUT
            = "fmtag.dialog.timeout" + FilePrintTaskBase.class.getSimpleName();
    /**
     * Thirty seconds after cancel, the canceling dialog is dismissed if onCancelled has not
     * already done so.
     */
    private static final int TIMER_DELAY_CANCEL_MS = 1000 * 30;
    /**
     * How long the printer may go without a liveness ping before the timeout dialog appears.
     */
    private static final int TIMER_DELAY_PRINT_TIMEOUT_MS = 1000 * 90;

    private final CJT.CloudJobTicket cjt;
    private final GenericPrinterAdapter adapter;
    private final Context context;

    private ProgressDialogFragment cancelingDialog = null;

    private AlertDialogFragment printTimeoutDialog = null;

    private Timer cancelDismissTimer = null;
    private TimerTask cancelDismissTask = null;

    /**
     * Set when doInBackground fails; callers get a null result and read the cause here.
     */
    private Throwable throwable = null;

    private HandOverController hoc = null;

    private NfcDevice nfcDevice = null;

    private Timer printTimeoutTimer = null;
    /**
     * Like its timer, set to null whenever it is cancelled so the next schedule creates a fresh
     * one.
     */
    protected TimerTask printTimeroutTask = null;

    private static final int PROGRESS_MAX = 100;

    /**
     * Defaults to true; when false, onPreExecute skips the superclass progress dialog but still
     * starts the timeout timer.
     */
    private boolean mIsReconnectorNull = true;

    public CJT.CloudJobTicket getCjt() {
        return cjt;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    protected NfcDevice getNfcDevice() {
        return nfcDevice;
    }

    public boolean isReconnectorNull() {
        return mIsReconnectorNull;
    }

    public void setReconnectorNull(boolean reconnectorNull) {
        this.mIsReconnectorNull = reconnectorNull;
    }

    /**
     * Turns adapter callbacks into task progress: a finished page publishes the maximum of 100,
     * and each liveness ping restarts the timeout.
     */
    private class PrintProgressListener implements GenericTaskProgressListener {
        @Override
        public void onPageCompleted() {
            publishProgress(PROGRESS_MAX);
        }

        @Override
        public void onProgressChanged(int current) {
            FilePrintTaskBase.this.publishProgress(current);
        }

        @Override
        public void onAllOfPagesCompleted() {

        }

        @Override
        public void onNextPageStarted(int totalPages) {

        }

        @Override
        public void onNotifyProcessAlive() {
            FilePrintTaskBase.this.resetPrintTimeoutTask();
        }
    }

    public FilePrintTaskBase(Context context, FragmentManager fm, GenericPrinterAdapter adapter, CJT.CloudJobTicket cjt) {
        this.context = context;
        this.adapter = adapter;
        this.cjt = cjt;
        super.setFragmentManager(fm);
    }

    public FilePrintTaskBase setWithHandover(HandOverController hoc, NfcDevice nfcDevice) {
        this.hoc = hoc;
        this.nfcDevice = nfcDevice;
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (mIsReconnectorNull) {
            super.onPreExecute();
        }
        schedulePrintTimeoutTask();
    }

    @Override
    protected ResponseFeed doInBackground(File... path) {
        // Wraps the files as the JPEG list; a null varargs array becomes an empty list.
        final SubmitParams params
                = new SubmitParams().setCloudJobTicket(cjt)
                .setContent(new ImagePdfContent()
                        .setJpegFileList(path != null ? Arrays.asList(path) : new ArrayList<File>()));

        ResponseFeed res;
        try {
            // Called inside the try so a handover failure is recorded like a submit failure, and
            // the finally block still restores the controller.
            preHandover();
            res = adapter.submit(Preconditions.checkNotNull(params), new PrintProgressListener());
        } catch (InterruptedException e) {
            this.throwable = e;
            res = null;
        } catch (Throwable e) {
            TheApp.failThrowable(TAG, e);
            this.throwable = e;
            res = null;
        } finally {
            postHandover();
        }
        return res;
    }

    /**
     * The timer is stopped before the dialog is dismissed so it cannot reopen the timeout dialog
     * after the result arrives.
     */
    @Override
    protected void onPostExecute(ResponseFeed responseFeed) {
        cancelPrintTimeoutTask();
        dismissPrintTimeoutDialog();
        super.onPostExecute(responseFeed);
    }

    /**
     * Does nothing without a controller; otherwise it sets the function to Print, hands over and
     * notifies the NFC device, failing if setWithHandover gave no device.
     */
    private void preHandover() throws InterruptedException, IOException {
        if (hoc == null) {
            return;
        }

        hoc.getHoConfig().setFunc(HoConfig.Function.Print);
        hoc.handover();

        Preconditions.checkNotNull(nfcDevice, "NfcDevice device not found")
                .onDeviceChanged(hoc, NfcDevice.PostHandoverFunction.Print);
    }

    private void postHandover() {
        if (hoc == null) {
            return;
        }
        hoc.restore();
    }

    /**
     * Order matters: the timeout dialog and timer go first so no timeout dialog appears during
     * cancel, then the backstop timer is armed, the canceling dialog shown, the adapter told, and
     * finally the task itself is cancelled.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        dismissPrintTimeoutDialog();
        cancelPrintTimeoutTask();
        scheduleCancelingTimeoutTask();
        createCancelingDialogAndShow();
        adapter.cancel();
        return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Clears the backstop timer and the canceling dialog once the cancellation reaches the task.
     */
    @Override
    protected void onCancelled() {
        cancelCancelingTimeoutTask();
        dismissCancelingDialog();
        super.onCancelled();
    }

    /**
     * Called on each liveness ping: hides a timeout dialog already shown and restarts the 90
     * second countdown.
     */
    public void resetPrintTimeoutTask(){
        dismissPrintTimeoutDialog();
        schedulePrintTimeoutTask();
    }

    /**
     * Cancels first because a cancelled Timer or TimerTask cannot be scheduled again; since that
     * step nulls both fields, the checks below always build new ones.
     */
    private void scheduleCancelingTimeoutTask() {
        cancelCancelingTimeoutTask();
        cancelDismissTimer = (cancelDismissTimer == null)
                ? new Timer() : cancelDismissTimer;
        cancelDismissTask = (cancelDismissTask == null)
                ? new TimerTask() {
                    @Override
                    public void run() {
                        dismissCancelingDialog();
                    }
                }
                : cancelDismissTask;
        cancelDismissTimer.schedule(cancelDismissTask, TIMER_DELAY_CANCEL_MS);
    }

    private void cancelCancelingTimeoutTask() {
        if (cancelDismissTask != null) {
            cancelDismissTask.cancel();
            cancelDismissTask = null;
        }
        if (cancelDismissTimer != null) {
            cancelDismissTimer.cancel();
            cancelDismissTimer = null;
        }
    }

    private void schedulePrintTimeoutTask() {
        // Same fresh-timer rule as the canceling timer; cancelling first also stops any countdown
        // already running.
        cancelPrintTimeoutTask();

        // After cancel, late liveness pings must not restart the countdown.
        if (isCancelled())
            return;

        // The default device is cast to DeviceBase, so it must be one.
        DeviceBase devBase = (DeviceBase) TheApp.getInstance().getDeviceList().getDefault();
        if(devBase instanceof EsDevice){
            return;
        }

        printTimeoutTimer = (printTimeoutTimer == null)
                ? new Timer() : printTimeoutTimer;
        printTimeroutTask = (printTimeroutTask == null)
                ? new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread once 90 seconds pass without a reset.
                createPrintTimeoutDialogAndShow();
            }
        }
                : printTimeroutTask;
        printTimeoutTimer.schedule(printTimeroutTask, TIMER_DELAY_PRINT_TIMEOUT_MS);
    }

    private void cancelPrintTimeoutTask(){
        if(printTimeroutTask != null){
            printTimeroutTask.cancel();
            printTimeroutTask = null;
        }
        if(printTimeoutTimer != null){
            printTimeoutTimer.cancel();
            printTimeoutTimer = null;
        }
    }

    /**
     * Shows the dialog at most once until it is dismissed; needs a fragment manager from
     * setFragmentManager, otherwise the check throws with that hint.
     */
    private void createCancelingDialogAndShow() {
        if (cancelingDialog == null) {
            cancelingDialog = DialogFactory.createCancelingNoCancel(context);
            FragmentManager fm = Preconditions.checkNotNull(fragmentManager,
                    "fragmentManager=null. "
                    + FilePrintTaskBase.class.getSimpleName()
                            + "#setFragmentManager() please."
            );
            cancelingDialog.show(fm, FMTAG_DIALOG_CANCELING);
        }
    }

    private void dismissCancelingDialog() {
        if (cancelingDialog != null) {
            cancelingDialog.dismiss();
            cancelingDialog = null;
        }
    }

    /**
     * Same show-once rule and fragment manager requirement as the canceling dialog.
     */
    private void createPrintTimeoutDialogAndShow() {
        if (printTimeoutDialog == null) {
            printTimeoutDialog = DialogFactory.createPrintTimeOutErrorDialog(context);
            FragmentManager fm = Preconditions.checkNotNull(fragmentManager,
                    "fragmentManager=null. "
                            + FilePrintTaskBase.class.getSimpleName()
                            + "#setFragmentManager() please."
            );
            printTimeoutDialog.show(fm, FMTAG_DIALOG_TIMEOUT);
        }
    }

    /**
     * Set to null after dismissal so the next timeout can show a new dialog.
     */
    private void dismissPrintTimeoutDialog() {
        if (printTimeoutDialog != null) {
            printTimeoutDialog.dismiss();
            printTimeoutDialog = null;
        }
    }
}
