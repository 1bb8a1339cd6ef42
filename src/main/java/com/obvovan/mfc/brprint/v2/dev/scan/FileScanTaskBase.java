/*
 * Runs one document scan as a dialog-backed async task and turns the outcome into the next user
 * dialog. doInBackground optionally completes an NFC handover, arms a 60 s inactivity timer, calls
 * the scanner's blocking scan with a progress callback, then sorts and validates the returned
 * image URIs. Failures are caught and stored in lastError, which onPostExecute2 reads to pick a
 * dialog. The user's clicks in those dialogs come back through onItemClick2 and onCancelled3,
 * which either restart via onActionClicked or end via finishWithPages. The timers, the dialog
 * references and the timedOut, cancelNotified and cancelCompleted flags are shared between the UI
 * thread, timer threads and scanner callbacks.
 */
package com.obvovan.mfc.brprint.v2.dev.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import validation.Checks;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ImageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ManagedDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressFragmentDialog;
import com.obvovan.mfc.brprint.v2.ui.scan.PluginScanIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanItemUtils;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanMainActivity;
import com.obvovan.mfc.brprint.v2.uiparts.tipsdialog.GuidanceDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.handover.FailedHandOverIOException;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HandOverException;
import com.obvovan.mfc.handover.HandOverIOException;
import com.obvovan.mfc.handover.HoConfig;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.socket.scan.ScanState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import R.LocaleUtil;
import R.LocationUtil;

/**
 * Acts as the click and cancel listener for every dialog it shows, and tells them apart only by
 * fragment tag, so a dialog must be shown with one of these tags for its buttons to do anything.
 */
public abstract class FileScanTaskBase
        extends DialogAsyncTask<Void, List<Uri>>
        implements AlertDialogFragment.ItemClickListener,
        AlertDialogFragment.CancelListener,
        ProgressDialogFragment.CancelCallback {

    private static final String TAG = "tag" + FileScanTaskBase.class.getSimpleName();

    /** 进度对话框 */
    public static final String SCANNING_TAG = "fmtag.dialog.scanning" + FileScanTaskBase.class.getSimpleName();

    /**
     * Each tag ends with the class's simple name; onItemClick2 compares a dialog's tag against
     * these exact strings, so changing a value here without changing where it is shown breaks the
     * button handling.
     */
    public static final String RETRY_TAG = "fmtag.dialog.retryscan" + FileScanTaskBase.class.getSimpleName();
    
    /**
     * Shared by the generic scan error, handover error and handover IO error dialogs; its
     * positive-button handling decides on a retry from scanState.
     */
    public static final String ERROR_TAG = "fmtag.dialog.scan.error" + FileScanTaskBase.class.getSimpleName();
    public static final String NEXT_TAG = "fmtag.dialog.scan.next" + FileScanTaskBase.class.getSimpleName();
    public static final String TIMEOUT_TAG = "fmtag.dialog.scan.timeout" + FileScanTaskBase.class.getSimpleName();
    public static final String CANCEL_TAG = "fmtag.dialog.scan.cancel" + FileScanTaskBase.class.getSimpleName();
    public static final String CONNECT_FAILED_TAG = "fmtag.dialog.scan.connect.failed" + FileScanTaskBase.class.getSimpleName();
    public static final String NFC_DISABLE_TAG = "fmtag.dialog.nfc.disable" + FileScanTaskBase.class.getSimpleName();
    public static final String DUPLEX_SIZE_TAG = "fmtag.dialog.scan.duplex.size" + FileScanTaskBase.class.getSimpleName();
    public static final String BUSINESS_CARD_ERROR_TAG = "fmtag.dialog.scan.adf.business.card.error" + FileScanTaskBase.class.getSimpleName();
    public static final String BATTERY_LOW_ERROR_TAG = "fmtag.dialog.scan.battery.lower.error" + FileScanTaskBase.class.getSimpleName();

    /**
     * Read only by isDeviceSupported; while it is null no model counts as supported, so handover
     * scans of NFC devices fail with the plugin-not-supported dialog.
     */
    @Setter
    private PluginScanIntentActivity.PluginScanParams pluginParams;
    

    private final ScanSettings scanSettings;

    @Getter
    private final GenericScannerAdapter scanner;

    /**
     * Set to true only by TimeoutTask, on the timer thread, and never cleared; once set, cancel()
     * skips the cancel dialog, onPostExecute2 returns early and onCancelled skips finishWithPages,
     * leaving the timeout dialog to drive what happens next.
     */
    private boolean timedOut = false;

    /**
     * Assigned only in doInBackground's catch blocks; null here means success to onPostExecute2,
     * and its runtime type selects which dialog is shown.
     */
    private Throwable lastError = null;

    /**
     * Copied from a BrScanException in onPostExecute2 and read back when the ERROR_TAG dialog is
     * clicked; it returns to ErrorScanUnknown after that click.
     */
    private ScanState scanState = ScanState.ErrorScanUnknown;

    /**
     * Kept by reference from the constructor, so the caller sees the pages this task appends in
     * onPostExecute2 and onCancelled; its size decides whether finishWithPages reports success.
     */
    public List<Uri> scannedFiles = new ArrayList<Uri>();

    /**
     * Stays null unless withHandover is called; closeHandover and startHandoverScan then do
     * nothing.
     */
    private HandOverController handover;

    private NfcDevice nfcDevice;

    /**
     * Replaced by the constructor argument; timer tasks and scanner callbacks post their UI work
     * through it.
     */
    private Handler handler = new Handler();

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so the stop methods null these
     * fields and the start methods build fresh instances.
     */
    private Timer cancelTimer = null;

    private Timer timeoutTimer = null;

    private TimerTask cancelTask = null;

    private TimerTask timeoutTask = null;

    /**
     * Non-null while the "canceling" dialog is shown, which keeps showCancelDialog from stacking a
     * second one; dismissProgressDialog clears it.
     */
    private ProgressDialogFragment cancelDialog;

    /**
     * Reset to null after its button is clicked so a later timeout can show the dialog again.
     */
    private AlertDialogFragment timeoutDialog;

    /**
     * The NFC mode restored once the scan ends; onPreExecute2 switches to Ignored for the duration
     * of the scan.
     */
    private BBeamControlFragmentBase.NfcListenMode nfcListenMode = BBeamControlFragmentBase.NfcListenMode.UrlOnly;

    /**
     * Created on the handler when the scanner reports onStart and dismissed in onPostExecute2.
     */
    private ProgressDialogFragment saveDialog = null;

    /**
     * When false, only the superclass's pre-execute step is skipped; the NFC mode change and
     * control disabling still happen.
     */
    @Setter
    private boolean preExecuteEnabled = true;
    
    private Context context;
    private FragmentManager fragmentManager2;
    

    /**
     * When true, a clean scan calls onScanSuccess at once instead of asking whether to scan the
     * next page, and an NfcDevice must pass isDeviceSupported.
     */
    @Setter
    private boolean handoverScan = false;
    
    private FuncBase func;
    
    /**
     * Returned for every failure path; onPostExecute2 appends it to scannedFiles, which adds
     * nothing because it stays empty.
     */
    private final List<Uri> emptyResult = new ArrayList<Uri>();
    
    /**
     * Stores the caller's list, settings and collaborators; the handler argument overrides the
     * field's default Handler.
     */
    public FileScanTaskBase(final List<Uri> scannedFiles,
                            GenericScannerAdapter scanner,
                             ScanSettings scanSettings,
                             FragmentManager fragmentManager ,
                             Context context,FuncBase func,
                             android.os.Handler handler) {
        this.scannedFiles = scannedFiles;
        this.scanSettings = scanSettings;
        this.scanner = scanner;
        this.context = context;
        this.fragmentManager2 = fragmentManager;
        this.func = func;
        this.handler = handler;
        setFragmentManager2(fragmentManager);
    }

    /** The scanner this task scans with; subclasses read where the pages came from. */
    protected GenericScannerAdapter getScanner2() {
        return scanner;
    }

    /**
     * Must be called before the task executes for doInBackground to perform the handover; it also
     * makes ScanReady the mode restored afterwards, and returns this so it can be chained onto
     * construction.
     */
    public FileScanTaskBase withHandover(final HandOverController handover,
                                     final NfcDevice nfcDevice) {
        this.handover = handover;
        this.nfcDevice = nfcDevice;
        this.nfcListenMode = BBeamControlFragmentBase.NfcListenMode.ScanReady;
        return this;
    }

    /**
     * Opened from the positive button of the NFC_DISABLE_TAG dialog.
     */
    private void openNfcSettings() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_NFC_SETTINGS);
        this.context.startActivity(i);
    }
    
    /**
     * Returns true only when the connector, its device and that device's scanner are all present
     * and pluginParams lists the device's model name; every other case, including a null
     * pluginParams, yields false.
     */
    private boolean isDeviceSupported() {
        if (Checks.checkNotNull(func).getDevice().getConnector() == null) {
            return false;
        } else {
            final Device device = Checks.checkNotNull(func).getDevice().getConnector().getDevice();
            if (device == null) {
                return false;
            }
            if (device.scanner == null) {
                return false;
            }
            if (pluginParams != null && pluginParams.hasModel(device.modelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order matters: the cancel dialog is skipped after a timeout because the timeout dialog
     * is about to appear, the inactivity timer is stopped so it cannot fire mid-cancel, the 10 s
     * cancel timer guarantees onCancelled4 runs, and scanner.cancel() releases the blocking scan
     * before the task itself is cancelled.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
    	AppLog.d(TAG, "cancel( " + mayInterruptIfRunning);
        if (!timedOut) {
            showCancelDialog();
        }
        stopTimeoutTimer();
        startCancelTimer();
        scanner.cancel();
		return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Safe to call repeatedly; nulling both fields lets startCancelTimer build new ones.
     */
    private void stopCancelTimer() {
        if (this.cancelTask != null) {
            this.cancelTask.cancel();
            this.cancelTask = null;
        }
        if (this.cancelTimer != null) {
            this.cancelTimer.cancel();
            this.cancelTimer = null;
        }
    }

    /**
     * Same pattern as stopCancelTimer, for the 60 s inactivity timer.
     */
    private void stopTimeoutTimer() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    /**
     * Checks that every scanned file decodes to an image with a positive size.
     */
    @SneakyThrows
    private List<Uri> validateScannedImages(List<Uri> imageFiles) {

        // inJustDecodeBounds makes decodeFile read only the image header, so sizes are checked
        // without allocating pixel memory.
        List<Uri> checkFiles = new ArrayList<Uri>();

        // The first file that does not decode throws, so one bad page rejects the whole list
        // instead of being filtered out; a null or empty list throws the same ErrorScanUnknown
        // exception.
        if (imageFiles != null && imageFiles.size() > 0) {

            for (Uri file : imageFiles) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);

                if (options.outHeight > 0 && options.outWidth > 0) {
                    checkFiles.add(file);
                } else {
                    BrScanException scanEx = new BrScanException("scan.error");
                    scanEx.setScanState(ScanState.ErrorScanUnknown);
                    throw scanEx;
                }
            }
        } else {
            BrScanException scanEx = new BrScanException("scan.error");
            scanEx.setScanState(ScanState.ErrorScanUnknown);
            throw scanEx;
        }
        return checkFiles;
    }

    /**
     * Shows the dialog at most once until dismissProgressDialog clears the reference.
     */
    private void showCancelDialog() {
        if (this.cancelDialog == null) {
            this.cancelDialog = DialogFactory.createCancelingDialog(this.context);
            Checks.checkNotNull(this.cancelDialog).show(this.fragmentManager2, CANCEL_TAG);
        }
    }

    /**
     * Shown at most once until the timeout dialog's click handler resets timeoutDialog.
     */
    private void showTimeoutDialog() {
        if (this.timeoutDialog == null) {
            this.timeoutDialog = DialogFactory.createTimeoutDialog(this.context);
            this.timeoutDialog.show(this.fragmentManager2, TIMEOUT_TAG);
        }
    }

    /**
     * Dismisses only managed, guidance and image dialogs; dismissAllowingStateLoss avoids the
     * exception a normal dismiss raises after the activity's state has been saved, which can
     * happen because this runs from a posted timeout.
     */
    private void dismissDialogs() {
        final List<Fragment> fragments = this.fragmentManager2.getFragments();
        if (fragments == null || fragments.size() == 0)
            return;
        for(final Fragment fragment : fragments){
            if(fragment instanceof ManagedDialogFragment)
                ((ManagedDialogFragment)fragment).dismissAllowingStateLoss();;
            if(fragment instanceof GuidanceDialogFragment)
                ((GuidanceDialogFragment)fragment).dismissAllowingStateLoss();
            if(fragment instanceof ImageDialogFragment)
                ((ImageDialogFragment)fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Despite its name, it dismisses only the "canceling" dialog held in cancelDialog.
     */
    private void dismissProgressDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    /**
     * Same cleanup as finishWithPages, but never reports success, so pages already collected are
     * not handed on.
     */
    private void resetHandover() {
        this.closeHandover();
        this.setControlsEnabled(true);
        BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager2, this.nfcListenMode);
    }

    /**
     * With no collected pages it only re-enables controls and restores the NFC mode; with at least
     * one, onScanSuccess also runs.
     */
    private void finishWithPages() {
        closeHandover();
        this.setControlsEnabled(true);
        BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager2, this.nfcListenMode);
        if (scannedFiles.size() > 0) {
            this.onScanSuccess();
        }
    }
    
    public abstract void onScanSuccess() ;

    private void closeHandover() {
        if (handover == null)
            return;
        handover.cleanup();
    }

    /**
     * When the handover already has a result, only the device is told to switch to scanning;
     * otherwise the function is set to Scan before startHandOver, because the handover is
     * configured by that setting. nfcDevice must be set whenever a handover is, and an IO failure
     * or interruption propagates to doInBackground's catches.
     */
    private void startHandoverScan() throws HandOverIOException, InterruptedException {
        if (handover == null)
            return;
        if (handover.getResult() != null) {
            /* Handoverはすでに実行済み */
            Checks.checkNotNull(nfcDevice, "NfcDevice device not found")
                    .onDeviceChanged(handover, NfcDevice.PostHandoverFunction.Scan);
        } else {
            /* Handover未実行 */
            handover.getHoConfig().setFunction(HoConfig.Function.Scan);
            handover.startHandOver();
            Checks.checkNotNull(nfcDevice, "NfcDevice device not found")
                    .onDeviceChanged(handover, NfcDevice.PostHandoverFunction.Scan);
        }
    }

    /**
     * Fires once, 10000 ms after cancel(), and posts onCancelled4 to the handler.
     */
    private void startCancelTimer() {
        this.stopCancelTimer();
        if (this.cancelTimer == null) {
            this.cancelTimer = new Timer();
        }
        if (this.cancelTask == null) {
            this.cancelTask = new CancelTask();
        }
        this.cancelTimer.schedule(this.cancelTask, 10000);
    }

    /**
     * Fires once after 60000 ms without a stop; ScanProgressCallback.onStart stops it and onStop
     * restarts the full interval.
     */
    private void startTimeoutTimer() {
        this.stopTimeoutTimer();
        if (this.timeoutTimer == null) {
            this.timeoutTimer = new Timer();
        }
        if (this.timeoutTask == null) {
            this.timeoutTask = new TimeoutTask();
        }
        this.timeoutTimer.schedule(this.timeoutTask, 60000);
    }

    /**
     * Hook with an empty default, called from the no-location handover dialog when permissions are
     * granted but location is off.
     */
    public void onLocationAllowed() {
    }

    /**
     * Hook with an empty default, called from the same dialog when location permissions are
     * missing.
     */
    public void onLocationUnavailable() {
    }

    @Override
    protected List<Uri> doInBackground(Void... params) {
        AppLog.d(TAG, "doInBackground");
        // Progress runs 0..100: reset to 0 before the scan so a reused dialog does not show the
        // previous run's value; ScanProgressCallback.onComplete later pushes it to 100.
        FileScanTaskBase.super.setProgressStyle2(100);
        publishProgress(0);
        try {
            // The handover runs first, then the plugin support check, and only then is the timer
            // armed, so the 60 s limit never covers the handover itself.
            this.startHandoverScan();
            if (handoverScan && Checks.checkNotNull(this.func).getDevice() instanceof NfcDevice
                    && !this.isDeviceSupported()) {
                throw new NFCDeviceNotSupportCdPluginException();
            }
            // The 60 s timeout is armed just before the blocking scan call; ScanProgressCallback.onStart
            // stops it and onStop re-arms it, so it only covers the gaps when the scanner is not
            // delivering data.
            this.startTimeoutTimer();
            final List<Uri> images = this.scanner.scan(
                    this.scanSettings, new ScanProgressCallback());

            // Uri ordering compares the string forms, so page order is lexicographic: a path
            // ending "scan_10.jpg" sorts before one ending "scan_2.jpg".
            Collections.sort(images);

            return validateScannedImages(images);
        } catch (InterruptedException e) {
            this.lastError = e;
            return emptyResult;
        } catch (final BrScanException e) {
            this.lastError = e;
            final List<Uri> scannedImages = e.getList();
            if (scannedImages != null && scannedImages.size() > 0) {
                Collections.sort(scannedImages);
            }
            try {
                return validateScannedImages(scannedImages);
            } catch (final BrScanException e1) {
                e1.printStackTrace();
                return emptyResult;
            }
        } catch (HandOverIOException e) {
            this.lastError = e;
            return emptyResult;
        } catch (NFCDeviceNotSupportCdPluginException e) {
            this.lastError = e;
            return emptyResult;
        } catch (Throwable th) {
            TheApp.logThrowable(TAG, th);
            this.lastError = th;
            return emptyResult;
        }
    }

    /**
     * NFC taps are set to Ignored so a tag read during the scan cannot start another action;
     * controls stay disabled until one of the ending paths re-enables them.
     */
    @Override
    protected void onPreExecute2() {
        AppLog.d(TAG, "onPreExecute");
        if (preExecuteEnabled)
            super.onPreExecute2();
        BBeamControlFragmentBase.setNfcListenMode(fragmentManager2, BBeamControlFragmentBase.NfcListenMode.Ignored);
        timeoutTask = new TimeoutTask();
        this.setControlsEnabled(false);
    }

    /**
     * Can be reached from CancelTask, from the timeout dialog's click and from the framework;
     * cancelCompleted makes only the first call do the cleanup.
     */
    @Override
    protected void onCancelled4() {
        AppLog.d(TAG, "onCancelled");
        if (cancelCompleted) {
            return;
        }
        cancelCompleted = true;
        this.stopTimeoutTimer();
        this.stopCancelTimer();
        dismissProgressDialog();
        this.setControlsEnabled(true);
        FileScanTaskBase.super.onCancelled4();
    }

    /**
     * The superclass step and the timer and dialog cleanup run before the timedOut check, so even
     * a timed-out task leaves no saving dialog or pending timers behind.
     */
    @Override
    protected void onPostExecute2(List<Uri> scannedImages) {
        AppLog.d(TAG,
                "onPostExecute( size=" + (scannedImages != null ? scannedImages.size() : -1));
        super.onPostExecute2(scannedImages);
        if (saveDialog != null) {
            saveDialog.dismiss();
            saveDialog = null;
        }
        this.stopTimeoutTimer();
        this.stopCancelTimer();
        this.setControlsEnabled(true);

        // After a timeout the timeout dialog owns the flow, so these pages are not added and no
        // result dialog is shown.
        if (timedOut) {
            return;
        }
        if (scannedImages != null) {
            scannedFiles.addAll(scannedImages);
        }
        // Success either completes at once for handover scans or asks whether to scan another
        // page; the answer returns through onItemClick2 with NEXT_TAG.
        if (lastError == null) {
            if (handoverScan) {
                onScanSuccess();
            } else {
                DialogFactory.createScanNextDialog(this.context).show(this.fragmentManager2, NEXT_TAG);
            }
        } else if (lastError instanceof InterruptedException) {
            // Do nothing
        } else if (lastError instanceof BrScanException) {
            // The scanner's state chooses the dialog; the stop key is treated as a normal end that
            // keeps the pages, while paper, cover and any unlisted state get the retry dialog.
            final BrScanException ex = (BrScanException) lastError;
            scanState = ex.getScanState();
            switch (scanState) {
                case ErrorScanInvalidArgument:
                    DialogFactory.createScanErrorDialog(this.context, lastError, Checks.checkNotNull(func).getDevice())
                            .show(this.fragmentManager2, ERROR_TAG);
                    break;
                case ErrorScanConnectionFailure:
                    DialogFactory.createConnectionFailedDialog(
                            this.context, getNetworkErrorMessage())
                            .show(this.fragmentManager2, CONNECT_FAILED_TAG);

                    break;
                case ErrorScanInvalidAutoScanDuplexRequest:
                	DialogFactory.createDuplexSizeErrorDialog(this.context)
                            .show(this.fragmentManager2, DUPLEX_SIZE_TAG);
                    break;
                case ErrorScanInvalidADFBusinessCardScanRequest:
                	DialogFactory.createBusinessCardErrorDialog(this.context)
                            .show(this.fragmentManager2, BUSINESS_CARD_ERROR_TAG);
                    break;
                case ErrorScanStopKeyPressed:
                    finishWithPages();
                    break;
                case ErrorScanBatteryLow:
                    DialogFactory.createBatteryLowDialog(this.context)
                            .show(this.fragmentManager2, BATTERY_LOW_ERROR_TAG);
                    break;
                case ErrorScanStackFull:
                	DialogFactory.createStackFullDialog(context)
                			.show(this.fragmentManager2, "fmtag.dialog.scan.stack.full.error");
                	break;
                case ErrorScanADFCoverOpen:
                case ErrorScanCoverOpen:
                case ErrorScanDocumentJam:
                case ErrorScanNoPaper:
                default:
                	DialogFactory.createScanRetryDialog(this.context, scanState)
                            .show(this.fragmentManager2, RETRY_TAG);
            }
        } else if(lastError instanceof HandOverException){
            DialogFactory.createHandOverErrorDialog(this.context, (HandOverException) lastError, NdefBrother.CapableFunc.Scan)
                    .show(this.fragmentManager2, ERROR_TAG);
        } else if (lastError instanceof HandOverIOException) {
            // When the permission helper is supported and the failure is a
            // FailedHandOverIOException, the dialog uses the no-location tag, which routes its
            // buttons to the location-permission branch of onItemClick2.
            if (PermissionHelper.isSupported() &&
                    (lastError instanceof FailedHandOverIOException)) {

                DialogFactory.createHandOverIOErrorDialog(this.context,
                        (HandOverIOException) lastError, NdefBrother.CapableFunc.Scan)
                        .show(this.fragmentManager2,
                              "fmtag.dialog.nfc.handover.no.location");
            }
            else {
                DialogFactory.createHandOverIOErrorDialog(this.context,
                        (HandOverIOException) lastError, NdefBrother.CapableFunc.Scan)
                        .show(this.fragmentManager2, ERROR_TAG);
            }
        }
        else if (lastError instanceof  NFCDeviceNotSupportCdPluginException){
            // The handover is closed and the NFC mode restored before the dialog appears, so the
            // user can tap a supported device next.
            resetHandover();
            DialogFactory.createPluginNotSupportedDialog(context).show(this.fragmentManager2, ScanMainActivity.notMatchTag);
        }
        else {
            DialogFactory.createScanErrorDialog(this.context, lastError, Checks.checkNotNull(func).getDevice())
                    .show(this.fragmentManager2, ERROR_TAG);
        }
    }

    /**
     * Builds the message from three string resources, inserting the formatted Wi-Fi name in the
     * middle only while Wi-Fi is connected; the cast requires context to be an Activity, otherwise
     * a ClassCastException is thrown.
     */
    @SuppressLint("StringFormatInvalid")
    public String getNetworkErrorMessage() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = Checks.checkNotNull(connManager).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String wifiName = LocaleUtil.getNetworkName((Activity) context);
        return this.context.getString(2131624182)
                + ((info != null && info.isConnected())
                        ? String.format(this.context.getString(2131624184),
                                wifiName)
                        : "")
                + context.getString(2131624180);
    }

    /**
     * Called when a dialog is dismissed without a button; backing out of "scan next" asks about
     * the unsaved files, backing out of that question shows "scan next" again, and the handover is
     * reset in every case.
     */
    @Override
    public void onCancelled3(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if (TIMEOUT_TAG.equals(tag)) {
            // nothing extra for the timeout dialog
        }
        if (NEXT_TAG.equals(dialog.getTag())) {
            DialogFactory.createFileNotSaveDialog(context).show(fragmentManager2, "scan.file.not.save");
        } else if ("scan.file.not.save".equals(dialog.getTag())) {
            DialogFactory.createScanNextDialog(context).show(fragmentManager2, NEXT_TAG);
        }
        resetHandover();
    }

    /**
     * The framework's cancellation callback; cancelNotified makes it act once, and after a timeout
     * it adds nothing because the timeout dialog finishes the task.
     */
    @Override
    protected void onCancelled(List<Uri> scannedImages) {
        AppLog.d(TAG,
                "onCancelled( size=" + (scannedImages != null ? scannedImages.size() : -1));
        super.onCancelled(scannedImages);
        if (!cancelNotified) {
            cancelNotified = true;
            if (!timedOut) {
                if (scannedImages != null) {
                    scannedFiles.addAll(scannedImages);
                }
                finishWithPages();
            }
        }
    }

    /**
     * Dispatches on the dialog's tag; in the retry and next dialogs the positive button starts
     * another round through the subclass's onActionClicked with a null view, and the negative
     * button ends with the pages collected.
     */
    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        String tag = dialog.getTag();
        if (RETRY_TAG.equals(tag) || NEXT_TAG.equals(tag)) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                finishWithPages();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                this.onActionClicked(null);
            }
        } else if (ERROR_TAG.equals(tag)) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                finishWithPages();
            } else {
                // A positive click retries only when the last state was cover open, ADF cover
                // open, jam or no paper; any other state just clears scanState.
                if (ScanState.ErrorScanADFCoverOpen.equals(scanState) ||
                        ScanState.ErrorScanCoverOpen.equals(scanState) ||
                        ScanState.ErrorScanDocumentJam.equals(scanState) ||
                        ScanState.ErrorScanNoPaper.equals(scanState))
                
                    this.onActionClicked(null);
                scanState = ScanState.ErrorScanUnknown;
            }
        } else if ("fmtag.dialog.nfc.handover.no.location".equals(tag)) {
            // The positive button with a known NFC device runs the location hooks, restores the
            // NFC mode so the user can tap again, and clears scanState; any other non-negative
            // button does nothing.
            if (which != DialogInterface.BUTTON_NEGATIVE) {
                if (which == DialogInterface.BUTTON_POSITIVE && nfcDevice != null) {
                    // 23 is the API level from which location is a runtime permission.
                    if (PermissionHelper.hasPermissions(
                                this.context,
                                PermissionHelper.locationPermissions(),
                                23)) {

                        boolean enabled = LocationUtil.isLocationEnabled(context);
                        if (enabled == false) {
                            try {
                                onLocationAllowed();
                            } catch (NullPointerException e) {
                                // ignored
                            }
                        }
                    }
                    else {
                        try {
                            onLocationUnavailable();
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }
                    BBeamControlFragmentBase.setNfcListenMode(fragmentManager2, nfcListenMode);
                    scanState = ScanState.ErrorScanUnknown;
                }
            } else {
                finishWithPages();
            }
        } else if (TIMEOUT_TAG.equals(tag)) {
            // Cleans up the cancelled task, then ends with the collected pages.
            this.onCancelled4();
            finishWithPages();
            this.timeoutDialog = null;
        } else if (CONNECT_FAILED_TAG.equals(tag)) {
            finishWithPages();
        } else if (NFC_DISABLE_TAG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openNfcSettings();
            }
        } else if (DUPLEX_SIZE_TAG.equals(tag)) {
            finishWithPages();
        } else if (BUSINESS_CARD_ERROR_TAG.equals(tag)) {
            // With no pages yet, the click leaves the screen as it is.
            if (scannedFiles.size() > 0) {
                finishWithPages();
            }
        } else if ("scan.file.not.save".equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                DialogFactory.createScanNextDialog(context).show(fragmentManager2,
                        NEXT_TAG);
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // Positive deletes the scanned files and empties scannedFiles.
                if (scannedFiles == null || scannedFiles.size() == 0)
                    return;
                // discard the scanned items
                ScanItemUtils.deleteFileUris(scannedFiles).clear();
            }
        } else if (BATTERY_LOW_ERROR_TAG.equals(dialog.getTag())) {
            finishWithPages();
            return;
        }
    }

    /**
     * Called with false in onPreExecute2 and with true by onPostExecute2, onCancelled4,
     * finishWithPages and resetHandover.
     */
    public abstract void setControlsEnabled(boolean enabled);

    /**
     * Invoked with null from the retry, next and error dialogs to start another scan round.
     */
    public abstract void onActionClicked(View v);

    /**
     * Thrown in doInBackground for an unsupported NFC device and handled in onPostExecute2 by
     * resetting the handover and showing the plugin-not-supported dialog.
     */
    private class NFCDeviceNotSupportCdPluginException extends Exception {
    }
    
    /**
     * Receives the scanner's events while scan() blocks; dialog changes are posted through the
     * handler instead of being made directly.
     */
    private class ScanProgressCallback
            implements DeviceCallback {

        /**
         * Data has started flowing, so both timers stop and, if the scanning dialog is showing, it
         * is replaced by the saving-image dialog.
         */
        @Override
        public void onStart() {
            FileScanTaskBase.this.stopTimeoutTimer();
            FileScanTaskBase.this.stopCancelTimer();
            final Fragment fragment = FileScanTaskBase.this.fragmentManager2
                    .findFragmentByTag(SCANNING_TAG);
            if (fragment != null) {
                FileScanTaskBase.this.handler.post(new Runnable() {
                    public void run() {
                        ((ProgressDialogFragment) fragment).dismiss();
                        FileScanTaskBase.this.saveDialog = DialogFactory.createSavingImageDialog(
                                FileScanTaskBase.this.context);
                        FileScanTaskBase.this.saveDialog
                                .show(FileScanTaskBase.this.fragmentManager2, "fmtag.dialog.scan.save.image");
                    }
                });
            }
        }

        @Override
        public void onStop() {
            FileScanTaskBase.this.startTimeoutTimer();
        }

        @Override
        public void onProgress(final int progress) {
            FileScanTaskBase.this.publishProgress(progress);
        }

        @Override
        public void onComplete() {
            FileScanTaskBase.this.publishProgress(100);
        }

        /**
         * Writes error + 1 as the dialog's progress number, for example 2 becomes 3, and does so
         * only when the current progress dialog is a ProgressFragmentDialog.
         */
        @Override
        public void onError(final int error) {
            FileScanTaskBase.this.handler.post(new Runnable() {
                public void run() {
                    ProgressDialogFragment progressDialog = FileScanTaskBase.super.getProgressDialog();
                    if (!(progressDialog instanceof ProgressFragmentDialog)) {
                        return;
                    }
                    ((ProgressFragmentDialog) progressDialog).setProgressNumber(error + 1);
                }
            });
        }
    }

    /**
     * Makes onCancelled act only once.
     */
    private boolean cancelNotified = false;

    /**
     * Makes onCancelled4's cleanup run only once.
     */
    private boolean cancelCompleted = false;

    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // The flag and scanner.cancel() are set right away on the timer thread so the blocking
            // scan returns; the dialog work waits for the handler.
            FileScanTaskBase.this.timedOut = true;
            FileScanTaskBase.this.scanner.cancel();
            FileScanTaskBase.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no progress dialog, every managed, guidance and image dialog is
                    // dismissed instead; cancel(true) then runs with timedOut already true, so it
                    // arms the cancel timer without showing the cancel dialog.
                    ProgressDialogFragment progressDialog = FileScanTaskBase.super
                            .getProgressDialog();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    } else {
                        FileScanTaskBase.this.dismissDialogs();
                    }
                    FileScanTaskBase.this.cancel(true);
                    FileScanTaskBase.this.showTimeoutDialog();
                }
            });
        }
    }

    private class CancelTask extends TimerTask {

        @Override
        public void run() {
            // Posts onCancelled4 so cleanup happens even if no other cancellation callback has run
            // 10 s after cancel(); a repeated call returns at once because cancelCompleted is
            // already set.
            FileScanTaskBase.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FileScanTaskBase.this.onCancelled4();
                }
            });
        }
    }

    @Override
    public void onCancelled2(ProgressDialogFragment progress) {
        // Cancelling the progress dialog cancels the task only while it is running, so dismissing
        // it after completion changes nothing.
        if (AsyncTaskWithTPE.Status.RUNNING.equals(getStatus())) {
            cancel(true);
        }
    }
}
