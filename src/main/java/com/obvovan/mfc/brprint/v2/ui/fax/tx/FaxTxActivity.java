/*
 * Runs the fax-send screen. It loads a FaxTxFunc by the UUID in the launching intent, shows that
 * func's pages in a touch preview with an address bar of fax numbers, and sends the checked pages
 * to the device. Pages come in through child activities (file picker, scanner, edit preview and
 * settings), and onActivityResult hands their results to FaxTxPreviewHelper together with the
 * shared TaskHolder. A send runs in stages: a background dial-prefix refresh, then a number
 * confirmation dialog, then onConfirm, which builds a ticket carrying the numbers and starts
 * CreateFilesTask, which writes the send images and chains into SendFaxTask. Button states follow
 * the image list and the number list through an Observer and an overridden adapter callback, and
 * the back paths discard pages, numbers and temp files before finishing.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.conv.ConvertTask;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.CJTVendorValue;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPreviewImageList;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxSendPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.edit.EditPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.ConfirmDialogHelper;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPhoneBookListAdapter;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPreviewHelper;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.PreviewController;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.AnimateFrameLayout;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.PreviewViewControlPanel;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.FileTypeCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.PrintDocumentVisibility;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.preview.CheckedChangeListener;
import com.obvovan.mfc.edittor.preview.ColorFilterMode;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import app.evlatra.PrintJobTask;
import app.evlatra.ResponseFeed;
import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.SneakyThrows;

import static validation.Checks.requireNonNull;

@AndroidLayout(R.layout.fax_tx_main)
public class FaxTxActivity extends ActivityBase implements ProgressDialogFragment.CancelCallback, AlertDialogFragment.DismissListener, AlertDialogFragment.ItemClickListener, FaxTxPhoneBookDialog.OnConfirmListener {

    /**
     * Each dialog tag ends with the class's simple name. onCancelled2, onDismissed and
     * isDialogShowing tell dialogs apart by these tags, so a tag passed to show() must match the
     * one compared there.
     */
    private static final String noDeviceDialogTag = "fmtag.no.device.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String sendFaxCancelDialogTag = "fmtag.send.fax.cancel.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String funcLockedDialogTag = "fmtag.func.locked.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String createFaxPjlErrorDialogTag = "fmtag.create.fax.pjl.error.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String sendFaxErrorDialogTag = "fmtag.send.fax.error.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String checkFaxListDialogTag = "fmtag.check.fax.list.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String tooLongNumberDialogTag = "fmtag.too.long.number.error.dialog " + FaxTxActivity.class.getSimpleName();
    private static final String fileNotFoundDialogTag = "tag.dialog.file.not.found." + FaxTxActivity.class.getSimpleName();
    private static final String addImageCancelDialogTag = "fmtag.add.image.processing.cancel.dialog" + FaxTxActivity.class.getSimpleName();
    private static final String sendFaxCancelProcessingDialogTag = "fmtag.send.fax.processing.cancel.dialog" + FaxTxActivity.class.getSimpleName();

    private static final String logTag = "" + FaxTxActivity.class.getSimpleName();

    private TheApp app;

    /**
     * Key of this screen's FaxTxFunc in the app's function list. It is read from the launching
     * intent and passed on to the scanner, the filer and the phone-book adapter.
     */
    private UUID uuid;

    /**
     * Set only by loadFuncFromIntent. Most methods wrap it in requireNonNull, so they rely on
     * onCreate having passed its precondition check.
     */
    @Getter
    private FaxTxFunc faxTxFunc;

    @AndroidView(R.id.fax_preview_view)
    private TouchPreviewView previewView;

    @AndroidView(R.id.preview_view_control_panel)
    private PreviewViewControlPanel controlPanel;

    @AndroidView(R.id.preview_mediasize_text)
    private TextView mediaSizeText;

    @AndroidView(R.id.preview_view_bottom_buttons)
    private LinearLayout bottomLayout;

    @AndroidView(R.id.job_send_button)
    private Button sendButton;

    @AndroidView(R.id.job_start_scan_button)
    private ImageView scanButton;

    private ImageButton editButton;

    private ImageButton expandButton;

    @AndroidView(R.id.fax_address_bar)
    private FaxTxAddressBarView addressBar;

    /**
     * Created in setupPreview only when uuid is non-null, and handed to the address bar there.
     */
    @Getter
    FaxTxPhoneBookListAdapter phoneBookAdapter;

    /**
     * Working ticket for this screen. onCreate takes it from faxTxFunc, and scan and Excel results
     * replace it later. onClickSettingIcon writes its print section back into faxTxFunc's ticket
     * before opening settings.
     */
    public CJT.CloudJobTicket cloudJobTicket;

    /**
     * Read by onItemClick2, which copies its paper size back into cloudJobTicket when the
     * edited-image dialog is answered with the negative button.
     */
    public CJT.CloudJobTicket oldTicket;

    /**
     * MIME type of the last file returned by the filer (request 113). A PDF type re-enables the
     * scan-start button after dialogs close and refreshes the edit buttons in onResume.
     */
    private String mimeType;

    /**
     * Fetched when the activity is constructed, and used by isDialogShowing and by several show()
     * calls.
     */
    private final FragmentManager fragmentManager = requireNonNull(getSupportFragmentManager());

    /**
     * Fax-send capabilities of the device, filtered by the bundled FAXSEND description. It stays
     * null if loading threw IOException in onCreate, and onClickSettingIcon then returns without
     * opening settings.
     */
    public CDD.PrinterDescriptionSection printerSection = null;

    /**
     * Passed to every FaxTxPreviewHelper so that preview tasks and the file-creation task are
     * reachable from onCancelled2.
     */
    private final TaskHolder taskHolder = new TaskHolder();

    /**
     * Cancel progress dialog created by startSendFax. onCancelled2 shows it when file creation is
     * cancelled, and CreateFilesTask.onCancelled dismisses it.
     */
    private ProgressDialogFragment progressDialog = null;

    /**
     * Non-null while the dialog is up, so showSendFaxErrorDialog creates at most one; onDismissed
     * clears it by tag.
     */
    private AlertDialogFragment sendFaxErrorDialog = null;

    /**
     * Same guard as sendFaxErrorDialog, used by showTooLongNumberDialog and cleared in
     * onDismissed.
     */
    private AlertDialogFragment tooLongNumberDialog = null;

    /**
     * Set to true by onConfirm when a send starts. From then on both back paths discard pages and
     * numbers and finish without asking for confirmation.
     */
    @Setter
    private boolean sendStarted = false;

    private boolean processing = false;

    /**
     * Copied from faxTxFunc in onCreate. While it is true, the scanner button shows the locked
     * dialog instead of starting a scan.
     */
    private boolean scanLocked = false;

    /**
     * Cleared when the positive button of the edited-image dialog is pressed in onItemClick2.
     */
    @Setter
    public boolean imageEdited = false;

    private ActionBar actionBar = null;

    @Setter
    @NonNull
    private String faxTypeForBfirst = "";
    /**
     * Filer result kept when a PDF is picked. A later settings result (request 200) is then
     * applied against this intent through onSettingResult instead of onSettingChanged.
     */
    private Intent pendingPdfIntent = null;

    BfirstLogUtils bfirstLogUtils = new BfirstLogUtils();


    /**
     * Holds the background tasks of this screen so that onCancelled2 can cancel whichever one is
     * running when a progress dialog is cancelled. startSendFax fills convertTask directly.
     */
    public static class TaskHolder {

        @Getter
        @Setter
        private ConvertTask jobTicketProvider;

        @Getter
        @Setter
        private FaxTxPreviewHelper.EntryPreviewTask fileTask;

        @Getter
        private CreateFilesTask convertTask;

        @Getter
        private FaxTxPreviewHelper.ReloadPreviewTask cancelTask;
    }

    // 送信ジョブ作成前のファイル作成タスク
    private class CreateFilesTask extends DialogAsyncTask<FaxTxSendPreviewItem, ArrayList<File>> {

        /**
         * Failure recorded in doInBackground, or an IOException set on cancel. onPostExecute
         * chains to the send task only while this is still null.
         */
        private Throwable error = null;

        @Getter
        private SendFaxTask sendTask = null;

        /**
         * Files written so far. onCancelled tries to delete each one and then empties the list.
         */
        ArrayList<File> createdFiles = new ArrayList<>();

        int progressCount = 0;

        /**
         * Runs under the add-image progress dialog with addImageCancelDialogTag, which
         * onCancelled2 maps to cancelling this task. The send task passed in is executed only
         * after every file has been written.
         */
        public CreateFilesTask(FaxTxActivity activity, SendFaxTask task) {
            super(DialogFactory.createAddImageProgressDialog(FaxTxActivity.this));
            sendTask = task;
            setDialogTag(addImageCancelDialogTag);
            setFragmentManager(FaxTxActivity.this.getSupportFragmentManager());
        }

        @Override
        protected ArrayList<File> doInBackground(FaxTxSendPreviewItem... params) {
            // Output goes to the FaxTxFunc temp directory, the same directory deleteTempFiles
            // empties on discard.
            File tempDir = TheDir.FaxTxFunc.getDir();
            try {
                if (params != null) {
                    // The progress maximum is the item count, so three checked pages publish 1, 2
                    // and 3 as each file is written.
                    setProgressStyle2(params.length);
                    if (progressCount != 0) {
                        progressCount = 0;
                    }

                    for (FaxTxSendPreviewItem previewItem : params) {
                        // One file per preview item, in the order of the checked sub-list that
                        // startSendFax passes.
                        createdFiles.add(previewItem.createSentImageWithoutDate(tempDir));
                        publishProgress(++progressCount);
                    }
                }
            } catch (IOException e) {
                // An IOException is stored without logging; any other Throwable is logged first.
                // Either way the task returns null and onPostExecute shows the job error dialog.
                error = e;
                return null;
            } catch (Throwable e) {
                TheApp.logThrowable(logTag, e);
                error = e;
                return null;
            }

            return createdFiles;
        }

        @Override
        protected void onPostExecute(ArrayList<File> createdFiles) {
            super.onPostExecute(createdFiles);
            Throwable error = this.error;
            AsyncTaskWithTPE<File, ?, ?> sendTask = this.sendTask;
            // Chains only when creation succeeded and a send task exists. The send task receives
            // the created files as its varargs parameters.
            if (error == null && createdFiles != null && sendTask != null) {
                // ファイル作成タスクを閉じ、ジョブ送信タスクを実行開始

                // sendTaskへファイル送信パラメータを設定
                File[] fileArrays = createdFiles.toArray(new File[0]);
                sendTask.execute(fileArrays);
            } else {
                // Both failure cases show the job error dialog under createFaxPjlErrorDialogTag,
                // and only when getFragmentManager() returns a manager.
                if (error != null) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        DialogFactory.createFaxJobErrorDialog(FaxTxActivity.this).show(fragmentManager, createFaxPjlErrorDialogTag);
                    }
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        DialogFactory.createFaxJobErrorDialog(FaxTxActivity.this).show(fragmentManager, createFaxPjlErrorDialogTag);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Records the cancellation as an error, then deletes every file created so far and
            // logs a warning for any file that cannot be removed.
            error = new IOException("Cancelled");

            for (File createdFile : createdFiles) {
                if (!createdFile.delete()) {
                    AppLog.warn(logTag, String.format("File(%s) delete failed", createdFile.getPath()));
                }
            }
            createdFiles.clear();

            // Closes the cancel progress dialog that onCancelled2 showed just before cancelling
            // this task.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    // job-ticket作成後のファイル送信タスク
    private class SendFaxTask extends PrintJobTask {

        /**
         * Wraps PrintJobTask with the fax adapter and the ticket that carries the numbers. Its
         * progress dialog uses sendFaxCancelProcessingDialogTag, which onCancelled2 maps to
         * cancelling this task.
         */
        public SendFaxTask(GenericPrinterAdapter adapter, CJT.CloudJobTicket cloudJobTicket) {
            super(FaxTxActivity.this, requireNonNull(FaxTxActivity.this.getSupportFragmentManager()), adapter, cloudJobTicket);

            setDialogTag(sendFaxCancelProcessingDialogTag);
            setProgressDialog(DialogFactory.createSendFaxProgressDialog(FaxTxActivity.this));

            // 何もしないリトライタスク
            retryTask = new TimerTask() {
                @Override
                public void run() {
                }
            };
        }

        @Override
        protected void onPostExecute(ResponseFeed response) {
            // A null response shows the job error dialog. A failed response shows the send-fax
            // error dialog for code 11, no dialog for code 99, and the job error dialog for any
            // other code. A successful response shows no dialog here.
            super.onPostExecute(response);
            if (response != null && !response.success) {
                int err = response.errorCode;
                if (err == 11) {
                    // 宛先の指定の不正
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        DialogFactory.createSendFaxErrorDialog(FaxTxActivity.this).show(fragmentManager, sendFaxErrorDialogTag);
                    }
                } else if (err != 99) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        DialogFactory.createFaxJobErrorDialog(FaxTxActivity.this).show(fragmentManager, createFaxPjlErrorDialogTag);
                    }
                }

            } else if (response == null) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    DialogFactory.createFaxJobErrorDialog(FaxTxActivity.this).show(fragmentManager, createFaxPjlErrorDialogTag);
                }
            }
        }

        @Override
        public void resetTimeoutState() {
            // 無処理
        }

    }
    /**
     * Skipped while a dialog under the same tag is still showing, so repeated taps do not stack
     * dialogs. The list shown is de-duplicated and leaves out the last_content placeholder.
     */
    private void showCheckFaxListDialog(String dialPrefixNum) {
        String tag = checkFaxListDialogTag;
        if (!isDialogShowing(tag)) {
            FaxTxPhoneBookListAdapter.FaxNumList numList = getUniqueFaxNumList();
            DialogFactory.createCheckFaxListDialog(this, numList, dialPrefixNum).show(fragmentManager, tag);
        }
    }

    /**
     * Serialises the numbers into a CJTVendorValue JSON string with Gson and adds it as a SendFax
     * vendor item on a builder made from origJobTicket. The returned ticket carries the numbers,
     * and the caller uses it only for this send.
     */
    private CJT.CloudJobTicket buildSendFaxTicket(CJT.CloudJobTicket origJobTicket, ArrayList<String> faxNumbers) {
        CJTVendorValue cjtValue = new CJTVendorValue();
        cjtValue.setPhoneNumbers(faxNumbers);
        String cjtJson = new Gson().toJson(cjtValue);

        CJT.CloudJobTicket.Builder newTicket = origJobTicket.toBuilder();
        newTicket.getPrintBuilder().addVendorTicketItemBuilder().setId("com.obvovan.mfc.brprint.vendorid.SendFax").setValue(cjtJson);

        return requireNonNull(newTicket.build());
    }

    /**
     * The dialog is created and shown only when none is tracked; the field is reset when
     * onDismissed sees its tag.
     */
    private void showTooLongNumberDialog() {
        if (tooLongNumberDialog == null) {
            tooLongNumberDialog = DialogFactory.createTooLongNumberDialog(this);
            tooLongNumberDialog.show(getSupportFragmentManager(), tooLongNumberDialogTag);
        }
    }

    private void showSendFaxErrorDialog() {
        if (sendFaxErrorDialog == null) {
            sendFaxErrorDialog = DialogFactory.createSendFaxErrorDialog(this);
            sendFaxErrorDialog.show(getSupportFragmentManager(), sendFaxErrorDialogTag);
        }
    }

    /**
     * Entries that no longer exist are skipped, and a failed delete only logs a warning. A null
     * array, which File.listFiles can return, is ignored.
     */
    private void deleteFiles(File[] files) {
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].exists()) {
                    if (!files[i].delete()) {
                        AppLog.warn(logTag, String.format("File(%s) delete failed", files[i].getPath()));
                    }
                }
            }
        }
    }

    private void deleteTempFiles() {
        // 一時ファイルをクリアする
        File tmpDir = TheDir.FaxTxFunc.getDir();
        if (tmpDir.exists()) {
            deleteFiles(tmpDir.listFiles());
        }
    }


    @SneakyThrows
    private FaxTxPhoneBookListAdapter.FaxNumList getUniqueFaxNumList() {
        // Entries are removed from the object clone() returns, not through the list reference that
        // faxTxFunc hands out. The last_content entry with number -1 is dropped first.
        FaxTxPhoneBookListAdapter.FaxNumList numList = (FaxTxPhoneBookListAdapter.FaxNumList) requireNonNull(faxTxFunc).getSendFaxNumList().clone();
        // last_contentをリストから一時的に除外
        numList.removeIf(bookInfo -> bookInfo.getName().equals("last_content") && bookInfo.getSendNum().equals("-1"));

        // Pairwise de-duplication by name and number. For each i, j walks down from the end, so
        // removing index j never shifts an entry that is still to be compared. Example: [A/1, B/2,
        // A/1] gives i=0, j=2 a match, leaving [A/1, B/2].
        for (int i = 0; i < numList.size() - 1; i++) {
            for (int j = numList.size() - 1; j > i; j--) {
                if (numList.get(j).getName().equals(numList.get(i).getName())
                        && numList.get(j).getSendNum().equals(numList.get(i).getSendNum())) {
                    numList.remove(j);
                }
            }
        }
        return numList;
    }

    /**
     * Wires the preview, control panel and address bar to faxTxFunc's lists. The send button
     * starts disabled and is enabled later by updateSendButton once pages and numbers exist.
     */
    private void setupPreview() {
        TouchPreviewView preview = requireNonNull(previewView);
        PreviewViewControlPanel controlPanel = requireNonNull(this.controlPanel);
        controlPanel.setTouchPreviewView(preview);
        controlPanel.setOnClickCheckButtonLister(controlPanelListener);
        preview.setPreviewOnCheckedChangeListener(previewListener);
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }
        showDeviceName();

        PreviewController previewController = new PreviewController(this);
        previewController.bind();

        // When pages already exist, they are redrawn with a bitmap loader built from the ticket
        // that FaxTxPreviewHelper.createPrintJobForResolution adjusts, and the scale mode is reset
        // to UNKNOWN.
        if (requireNonNull(faxTxFunc).getPreviewImageList().size() > 0) {
            previewController.refresh();

            preview = requireNonNull(previewView);
            TouchPreviewParams params = preview.getParams();
            CJT.PrintTicketSection ticket = requireNonNull(requireNonNull(cloudJobTicket).getPrint());
            CJT.PrintTicketSection printJob = FaxTxPreviewHelper.createPrintJobForResolution(this, ticket).getPrintTicket();

            params.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(printJob));

            preview.setParams(params);
            preview.selectViewMode(ScaleMode.UNKNOWN);
            preview.invalidate();
        }
        // ImageView表示時は下部ボタン・アドレスバー・アクションバーを非表示にする
        requireNonNull(previewView).setViewModeChangeListener(new TouchPreviewView.ViewModeChangeListener() {
            @Override
            public void onViewModeChanged(TouchPreviewView.ViewMode viewMode) {
                if (viewMode.equals(TouchPreviewView.ViewMode.ImageView)) {
                    requireNonNull(bottomLayout).setVisibility(View.GONE);
                    requireNonNull(addressBar).setVisibility(View.GONE);
                    requireNonNull(actionBar).hide();
                    // コントロールパネル表示状態の場合のみ非表示にする
                    if (requireNonNull(FaxTxActivity.this.controlPanel).isOpened()) {
                        requireNonNull(FaxTxActivity.this.controlPanel).setVisibility(View.GONE);
                    }
                } else {
                    requireNonNull(bottomLayout).setVisibility(View.VISIBLE);
                    requireNonNull(addressBar).setVisibility(View.VISIBLE);
                    requireNonNull(actionBar).show();
                }
            }
        });

        // The adapter is built only when uuid is set. Its notifyDataSetChanged override keeps the
        // send and edit buttons in step with the numbers, and shows the address popup while any
        // number exists and hides it otherwise.
        FaxTxAddressBarView addrBarView = addressBar;
        if (addrBarView != null) {
            UUID uuid = this.uuid;
            FaxTxPhoneBookListAdapter.FaxNumList faxNumList = requireNonNull(faxTxFunc).getSendFaxNumList();

            if (uuid != null) {
                phoneBookAdapter = new FaxTxPhoneBookListAdapter(this, uuid, addrBarView, faxNumList) {
                    @Override
                    public void notifyDataSetChanged() {
                        super.notifyDataSetChanged();
                        updateSendButton();
                        updateEditButtons();
                        if (faxNumList.hasNumbers()) {
                            addrBarView.showPopup();
                        } else {
                            addrBarView.dismissPopup();
                        }
                    }
                };
            }

            addrBarView.initViews(phoneBookAdapter);
            // Both the number field and the add icon route their clicks to the address bar
            // together with the current uuid.
            TextView bookButton = ((TextView) addrBarView.findViewById(R.id.fax_address_send_num));
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addrBarView.handleClick(v, FaxTxActivity.this.uuid);
                }
            });

            ((ImageView) addrBarView.findViewById(R.id.fax_address_add)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addrBarView.handleClick(v, FaxTxActivity.this.uuid);
                }
            });
        }

        FaxTxPreviewImageList fileList = requireNonNull(getFaxTxFunc()).getPreviewImageList();
        // Each notification from the image list refreshes the send and edit buttons, so changes
        // made by helpers and by child-activity results show up without explicit calls.
        Observer listListener = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                FaxTxActivity.this.updateSendButton();
                FaxTxActivity.this.updateEditButtons();
            }
        };

        fileList.addObserver(listListener);

        // With no device selected, adding, editing and sending pages are disabled; this needs the
        // action bar custom view from setupActionBarView.
        if (requireNonNull(faxTxFunc).getDevice() instanceof NoDevice)
            disableButtonsForNoDevice();
    }

    private void startScanActivity() {
        // Request code 313 is the one onActivityResult reads as a scan result.
        Intent intent = new Intent(this, FaxTxScanActivity.class);
        intent.putExtra("extra.uuid", uuid);
        startActivityForResult(intent, 313);
    }

    /**
     * Returns true only for a DialogFragment whose dialog exists, is showing and is not being
     * removed; a missing tag or another fragment type gives false.
     */
    private boolean isDialogShowing(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (!(fragment instanceof DialogFragment)) {
            return false;
        }
        DialogFragment dialog = (DialogFragment) fragment;
        return dialog.getDialog() != null && dialog.getDialog().isShowing() && !dialog.isRemoving();
    }

    /**
     * An empty list returns true. A page whose stream reports available() of zero or less counts
     * as unreadable, as does any open or read failure. The stream is closed in every case.
     */
    private boolean areImagesReadable(FaxTxPreviewImageList checkedList) {
        for (FaxTxSendPreviewItem previewItem : checkedList) {
            InputStream is = null;
            try {
                is = getContentResolver().openInputStream(previewItem.getSourceBitmapUri());
                if (is.available() <= 0) {
                    return false;
                }
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return true;
    }


    /**
     * Replaces the action bar contents with a custom view. onCreate calls this before setupPreview
     * so that editButton, expandButton and the custom view exist when the update methods and
     * disableButtonsForNoDevice run.
     */
    private void setupActionBarView() {
        requireNonNull(actionBar).setDisplayShowCustomEnabled(true);
        requireNonNull(actionBar).setDisplayHomeAsUpEnabled(false);
        requireNonNull(actionBar).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        requireNonNull(actionBar).setCustomView(R.layout.image_preview_actionbar_main);

        View customView = requireNonNull(actionBar).getCustomView();
        Toolbar parent = (Toolbar) customView.getParent();
        if (parent != null) {
            // Removes the toolbar's content insets so the custom view spans the whole bar.
            parent.setContentInsetsAbsolute(0, 0);
        }

        TextView actionBarTitle = (TextView) customView.findViewById(R.id.preview_actionbar_labels_title);
        actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionBarTitle.setText(getString(R.string.printing_document_tab_text));

        editButton = (ImageButton) customView.findViewById(R.id.preview_actionbar_edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checked pages go to the editor. With none checked the click does nothing,
                // and an unreadable page shows the file-not-found dialog, whose dismissal reopens
                // the filer.
                FaxTxPreviewImageList checkedList = requireNonNull(faxTxFunc).getPreviewImageList().getCheckedSubList();
                if (checkedList.size() <= 0) {
                    return;
                } else if (!areImagesReadable(checkedList)) {
                    DialogFactory.createFileNotFoundDialog(FaxTxActivity.this).show(fragmentManager, fileNotFoundDialogTag);
                } else {
                    Intent intent = new Intent(FaxTxActivity.this, EditPreviewActivity.class);
                    // The list is switched to Edit output mode before it is passed; onResume sets
                    // it back to SendFaxPreview. Request 217 returns through onEditPreviewResult.
                    checkedList.setOutputMode(FaxTxSendPreviewItem.OutputMode.Edit);
                    intent.putExtra(EditPreviewActivity.EXTRA_PREVIEW_ITEMS, checkedList);
                    intent.putExtra(EditPreviewActivity.EXTRA_COLOR_FILTER_MODE, ColorFilterMode.None);
                    startActivityForResult(intent, 217);
                }
            }
        });

        expandButton = (ImageButton) customView.findViewById(R.id.preview_actionbar_expand_button);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens or closes the preview control panel; it does nothing when the panel view
                // is absent.
                AnimateFrameLayout layout = FaxTxActivity.this.controlPanel;
                if (layout == null) {
                    return;
                }
                layout.toggle();
            }
        });
    }

    /**
     * Returns true only when the app is ready, the intent carries a UUID, and that UUID maps to a
     * FaxTxFunc. If the app is not ready the activity finishes; the other two failures are sent to
     * reportError.
     */
    private boolean loadFuncFromIntent() {
        app = super.getApplicationContext();
        if (!TheApp.getInstance().isReady()) {
            finish();
            return false;
        }

        uuid = (UUID) getIntent().getSerializableExtra("extra.uuid");
        if (uuid == null) {
            reportError("no uuid");
            return false;
        }

        FuncBase func = app.getFuncList().get(uuid);
        if (!(func instanceof FaxTxFunc)) {
            reportError("not FaxTxFunc");
            return false;
        } else {
            faxTxFunc = (FaxTxFunc) func;
            return true;
        }
    }

    /**
     * The control panel's check button checks or unchecks every page in the preview, unless the
     * activity is finishing.
     */
    private final PreviewViewControlPanel.OnClickCheckButtonListener controlPanelListener = new PreviewViewControlPanel.OnClickCheckButtonListener() {
        @Override
        public void onCheckButtonClick(boolean isChecked) {

            if (isFinishing()) {
                return;
            }

            TouchPreviewView.setAllChecked(previewView, isChecked);
        }
    };
    /**
     * Each check change recounts the checked pages and enables the scan-start button only while at
     * least one is checked.
     */
    private final CheckedChangeListener previewListener = new CheckedChangeListener() {
        @Override
        public void onItemChecked(PrintItem item, boolean isChecked) {
            final int checked = TouchPreviewView.countChecked(previewView);
            updateScanButtonState(checked > 0);

        }
    };
    /**
     * Builds the ticket with the numbers, then chains CreateFilesTask into SendFaxTask for the
     * checked pages only. The task is stored in taskHolder so that cancelling its dialog reaches
     * it.
     */
    private void startSendFax(FaxTxPreviewImageList sendItem, ArrayList<String> faxNumbers) {
        CJT.CloudJobTicket origJobTicket = requireNonNull(cloudJobTicket);
        CJT.CloudJobTicket ticket = buildSendFaxTicket(origJobTicket, faxNumbers);

        FaxTxFunc faxTxFunc = requireNonNull(this.faxTxFunc);
        try {
            // 送信ジョブ作成
            progressDialog = DialogFactory.createCancelProgressDialog(this);
            GenericPrinterAdapter adapter = faxTxFunc.getDevice().getFaxTxAdapter();
            CreateFilesTask createTask = new CreateFilesTask(this, new SendFaxTask(adapter, ticket));
            taskHolder.convertTask = createTask;
            FaxTxSendPreviewItem[] selectedItems = sendItem.getCheckedSubList().toArray(new FaxTxSendPreviewItem[0]);
            createTask.execute(selectedItems);


        } catch (NotHasCapabilityException e) {
            // CapabilityがないアダプタのPrinterDescriptionSectionを要求した場合のエラー
            AppLog.error(logTag, e.getMessage(), e);
        }

        faxTxFunc.getDevice();
        faxTxFunc.getSendFaxNumList();

        // Sent on every call, including when getting the fax adapter threw
        // NotHasCapabilityException and no task was started.
        BfirstLogUtils.sendLogFaxTxInfo(faxTypeForBfirst);
    }

    /**
     * Disables the page sources, the cropper and filter buttons, the scan-start and address-add
     * controls, and both action bar buttons.
     */
    private void disableButtonsForNoDevice() {
        findViewById(R.id.fax_tx_scanner_button).setEnabled(false);
        findViewById(R.id.fax_tx_filer_button).setEnabled(false);

        findViewById(R.id.preview_view_start_cropper_button).setEnabled(false);
        findViewById(R.id.preview_view_change_filter_button).setEnabled(false);

        findViewById(R.id.job_start_scan_button).setEnabled(false);
        findViewById(R.id.fax_address_add).setEnabled(false);

        View customView = requireNonNull(actionBar).getCustomView();
        customView.findViewById(R.id.preview_actionbar_edit_button).setEnabled(false);
        customView.findViewById(R.id.preview_actionbar_expand_button).setEnabled(false);
    }

    private void showDeviceName() {
        DeviceBase device = requireNonNull(faxTxFunc).getDevice();
        TextView mDeviceNameButton = (TextView) findViewById(
                R.id.select_printer_text);
        if(mDeviceNameButton != null){
            mDeviceNameButton.setText(device.getFriendlyName());
        }
    }

    private void updateScanButtonState(boolean enabled) {
        if (scanButton != null) {
            // A filter value of 0 clears the tint; the other value tints the button while it is
            // disabled.
            scanButton.setColorFilter((enabled) ? 0 : 0xaa808080);
            scanButton.setEnabled(enabled);
        }
    }

    /**
     * Sends to every number in the list, with a prefix only in On or Always mode. UNKNOWN mode
     * shows the send error dialog and sends nothing. Any other mode passes a null prefix, so the
     * numbers go without one.
     */
    @Override
    public void onConfirm(FaxTxPhoneBookDialog dialog) {
        requireNonNull(dialog).dismiss();
        FaxTxPreviewImageList sendItem =requireNonNull(faxTxFunc).getPreviewImageList();
        String dialPrefix = null;
        if ((requireNonNull(faxTxFunc).getDialPrefixMode().equals(OidFactory.BrDialPrefix.On))
                || (requireNonNull(faxTxFunc).getDialPrefixMode().equals(OidFactory.BrDialPrefix.Always))) {

            dialPrefix = requireNonNull(faxTxFunc).getDialPrefixNum();
        } else if (requireNonNull(faxTxFunc).getDialPrefixMode().equals(OidFactory.BrDialPrefix.UNKNOWN)) {
            DialogFactory.createSendFaxErrorDialog(this).show(getSupportFragmentManager(), sendFaxErrorDialogTag);
            return;
        }

        FaxTxPhoneBookListAdapter.FaxNumList numList = requireNonNull(faxTxFunc).getSendFaxNumList();
        ArrayList<String> faxNumbers = numList.getNumList(dialPrefix);

        // Marks the send as started before the tasks run, so that back presses from here on skip
        // the discard confirmation.
        sendStarted = true;
        startSendFax(sendItem, faxNumbers);
    }

    @Override
    public void onCancelled2(ProgressDialogFragment f) {
        String tag = f.getTag();

        FaxTxActivity.TaskHolder holder = taskHolder;

        // Every held preview task is cancelled, whichever dialog was cancelled. Which part of the
        // send chain to stop is chosen by tag below.
        AsyncTaskWithTPE<?, ?, ?> readTask = holder.getJobTicketProvider();
        if (readTask != null) {
            readTask.cancel(true);
        }
        readTask = holder.getFileTask();
        if (readTask != null) {
            readTask.cancel(true);
        }
        FaxTxPreviewHelper.ReloadPreviewTask reloadTask = holder.getCancelTask();
        if (reloadTask != null) {
            reloadTask.cancel(true);
        }

        CreateFilesTask task = holder.getConvertTask();
        if (task != null) {
            // Cancelling the add-image dialog swaps in the cancel progress dialog and cancels file
            // creation. Cancelling the send-processing dialog cancels only the chained
            // SendFaxTask.
            if (addImageCancelDialogTag.equals(tag)) {
                if (progressDialog == null) {
                    progressDialog = DialogFactory.createCancelProgressDialog(this);
                }
                progressDialog.show(getSupportFragmentManager(), sendFaxCancelDialogTag);

                task.cancel(true);
            } else if (sendFaxCancelProcessingDialogTag.equals(tag)) {
                SendFaxTask sendTask = task.getSendTask();
                if (sendTask != null) {
                    sendTask.cancel(true);
                }
            }
        }

        // Cancelling preview creation or change discards all pages, temp files and numbers, then
        // finishes with RESULT_CANCELED.
        if (FaxTxPreviewHelper.CHANGE_DIALOG_TAG.equals(tag) || FaxTxPreviewHelper.CREATE_DIALOG_TAG.equals(tag)) {
            if (!isFinishing()) {
                FaxTxPreviewImageList list = requireNonNull(faxTxFunc).getPreviewImageList();
                list.deleteAllTempBitmapFile();
                list.clearAll();
                deleteTempFiles();
                requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On every touch release, if this func's device is NoDevice, the no-device dialog is shown
        // and the event is consumed, so no view receives the release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            UUID uuid = this.uuid;
            if (uuid != null) {
                FuncBase func = super.getApplicationContext().getFuncList().get(uuid);
                DeviceBase device = func.getDevice();
                if (device instanceof NoDevice) {
                    DialogFactory.createNoDeviceDialog(this).show(getSupportFragmentManager(), "");
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDismissed(AlertDialogFragment f) {
        // Clears the guard fields of the error dialogs by tag. Closing the file-not-found dialog
        // resets the send image and reopens the filer with request 113.
        String tag = f.getTag();
        if (sendFaxErrorDialogTag.equals(tag)) {
            sendFaxErrorDialog = null;
        }

        if (tooLongNumberDialogTag.equals(tag)) {
            tooLongNumberDialog = null;
        }

        if (fileNotFoundDialogTag.equals(tag)) {
            requireNonNull(faxTxFunc).resetSendFaxImage();
            Intent intent = new Intent(this, FilerMainActivity.class);
            intent.putExtra("extra.uuid", uuid);
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra("documentTitle", getString(R.string.printing_document_tab_text));
            int ReqPickFile = 113;
            startActivityForResult(intent, ReqPickFile);
        }
        // After any dialog closes, a PDF document gets its scan-start button re-enabled.
        if ("application/pdf".equals(mimeType)) {
            findViewById(R.id.job_start_scan_button).setEnabled(true);
        }

    }

    @Override
    protected void onBackInvoked() {
        // With no added page and no number, the activity just finishes. Otherwise the first back
        // press leaves single-image mode, and later ones ask for confirmation until a send has
        // started.
        boolean hasImage = requireNonNull(faxTxFunc).getPreviewImageList().isAddedImage();
        boolean sendNum = requireNonNull(faxTxFunc).getSendFaxNumList().hasNumbers();
        if (hasImage || sendNum) {
            ConfirmDialogHelper.ButtonAction discardBtnData = new ConfirmDialogHelper.ButtonAction() {
                @Override
                public String getLabel() {
                    return "" + getString(R.string.discard);
                }

                @Override
                public void run() {
                    // Discard resets the func's images and numbers, deletes the list's temp
                    // bitmaps and the temp directory's files, then finishes.
                    requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                    FaxTxPreviewImageList list = requireNonNull(faxTxFunc).getPreviewImageList();
                    list.deleteAllTempBitmapFile();
                    list.clearAll();
                    deleteTempFiles();
                    requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                    finish();
                }
            };


            ConfirmDialogHelper.ButtonAction cancelBtnData = new ConfirmDialogHelper.ButtonAction() {
                @Override
                public String getLabel() {
                    return "" + getString(R.string.back);
                }

                @Override
                public void run() {
                }
            };

            if (requireNonNull(previewView).getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
                requireNonNull(previewView).setViewMode(TouchPreviewView.ViewMode.PagerView);
            } else if (!sendStarted) {
                ConfirmDialogHelper dialog = new ConfirmDialogHelper(FaxTxActivity.this);
                dialog.show("" + getString(R.string.discard_items), "" + getString(R.string.fax_discard_items_text), cancelBtnData, discardBtnData);
            } else {
                FaxTxPreviewImageList list = requireNonNull(faxTxFunc).getPreviewImageList();
                list.deleteAllTempBitmapFile();
                list.clearAll();
                deleteTempFiles();
                requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored whatever its result code, as is one arriving while
        // cloudJobTicket or its print section is null.
        if (data != null) {
            String selectMimeType = data.getType();
            FaxTxPreviewHelper helper = new FaxTxPreviewHelper(this, taskHolder);
            if (cloudJobTicket != null) {
                CJT.PrintTicketSection ticket = cloudJobTicket.getPrint();

                if (ticket != null) {
                    // Request 113 is the filer pick. The MIME type is kept for later PDF checks.
                    if (requestCode == 113) {
                        faxTypeForBfirst = "Office Fax";
                        mimeType = selectMimeType;
                        // For Excel types the Office settings from the result update faxTxFunc's
                        // ticket. The ticket is then fitted to the filtered device capabilities,
                        // starting from the default fax ticket for the current locale.
                        if (MimeTypes.EXCEL_MIME_TYPES.contains(selectMimeType)) {
                            faxTypeForBfirst = "Office Fax";
                            OfficeJobTicket excelSetting = (OfficeJobTicket) data.getExtras().get("extra.officejobticket");
                            FaxTxFunc faxTxFunc =requireNonNull(this.faxTxFunc);
                            TicketHelper.updateToExcelJobTicketForFax(this, faxTxFunc, excelSetting);
                            try {
                                CJT.CloudJobTicket taskCjt = faxTxFunc.getCloudJobTicket();
                                CJT.CloudJobTicket jobTicket = TicketHelper.fitFaxSendTicket(GcpDescHelper.getFilteredFaxPrinterDescriptionSection(requireNonNull(faxTxFunc).getDevice().getFaxTxAdapter().getPrinterDescriptionSection(), requireNonNull(requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.FAXSEND.getJsonPath())).getPrinter())), TicketHelper.createDefaultFaxTicket(Locale.getDefault()), taskCjt);
                                faxTxFunc.setCloudJobTicket(jobTicket);
                                cloudJobTicket = jobTicket;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If fitting fails, faxTxFunc gets back the activity's current
                                // ticket, and cloudJobTicket keeps its value.
                                faxTxFunc.setCloudJobTicket(cloudJobTicket);
                            }
                         }
                        if ("application/pdf".equals(selectMimeType)) {
                            pendingPdfIntent = data;
                        }
                        helper.onFilerResult(resultCode, data, ticket);
                    } else if (requestCode == 313) {
                        faxTypeForBfirst = "Scan Fax";
                        // Request 313 is the scanner. The scan ticket's media size may replace the
                        // print media size, and the label is updated before the helper loads the
                        // pages.
                        CJT.CloudJobTicket scanTicket = (CJT.CloudJobTicket) data.getExtras().get("CopyMainActivity_scanTicket");
                        CJT.CloudJobTicket newJobTicket = mergeScanMediaSize(printerSection, scanTicket, cloudJobTicket);
                        cloudJobTicket = newJobTicket;

                        updateMediaSizeText(cloudJobTicket);
                        helper.onScanResult(resultCode, data, cloudJobTicket.getPrint());
                    } else if (requestCode == 217) {
                        helper.onEditPreviewResult(resultCode, data,ticket);
                    } else if (requestCode == 211) {
                        helper.onPhoneNumbersResult(resultCode, data);
                        if (addressBar != null) {
                            addressBar.dismissPopup();
                        }
                    } else if (requestCode == 200) {
                        // Request 200 is settings. A pending PDF pick is applied with the new
                        // settings; otherwise only the setting change is applied. Either way the
                        // settings are saved.
                        Intent pendingData = pendingPdfIntent;
                        if (pendingData != null && "application/pdf".equals(pendingData.getType())) {
                            helper.onSettingResult(resultCode, data, pendingPdfIntent);
                        } else {
                            helper.onSettingChanged(resultCode, data);
                        }
                        requireNonNull(app).saveSettings();
                    }
                }
            }

        }
    }

    /**
     * Opens the filer in pick mode; request code 113 routes the result to the filer branch of
     * onActivityResult.
     */
    public void onClickAddImageFromFilerButton(View v) {
        Intent intent = new Intent(this, FilerMainActivity.class);
        intent.putExtra("extra.uuid", uuid);
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra("documentTitle", getString(R.string.printing_document_tab_text));
        int ReqPickFile = 113;
        startActivityForResult(intent, ReqPickFile);

    }

    public void onClickAddImageFromScannerButton(View v) {
        // A scan-locked func shows the permissions dialog instead of opening the scanner.
        if (scanLocked) {
            DialogFactory.createLockedDialog(this, getString(R.string.permissions_title),
                    getString(R.string.permissions_text_scan))
                    .show(requireNonNull(getSupportFragmentManager()), funcLockedDialogTag);
        } else {
            startScanActivity();
        }
    }

    /**
     * The button is disabled while the dial prefix refreshes in the background, and it is
     * re-enabled on every path in onPostExecute.
     */
    public void onClickSendFax(View v) {
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }

        // 送信時に電話番号をcjtに設定するために事前に宛先に応じたPrefixを取得する
        new AsyncTaskWithTPE<Void, Void, Void>() {
            // Any number over 40 characters makes this false. For example, a 10-digit number
            // passes, and a 41-character entry shows the too-long dialog.
            private boolean allNumbersShort(ArrayList<String> faxNumbers) {
                boolean shortNums = true;
                for (String faxNum : faxNumbers) {
                    if (faxNum.length() > 40) {
                        shortNums = false;
                        break;
                    }
                }
                return shortNums;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; the prefix mode and number read in onPostExecute come
                // from this refresh.
                requireNonNull(faxTxFunc).updateDialPrefixInfo();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                FaxTxPreviewImageList itemList = requireNonNull(faxTxFunc).getPreviewImageList();
                FaxTxFunc faxTxFunc = requireNonNull(FaxTxActivity.this.faxTxFunc);
                String dialPrefix = null;
                if ((faxTxFunc.getDialPrefixMode().equals(OidFactory.BrDialPrefix.On)) || (faxTxFunc.getDialPrefixMode().equals(OidFactory.BrDialPrefix.Always))) {
                    dialPrefix = faxTxFunc.getDialPrefixNum();
                } else if (faxTxFunc.getDialPrefixMode().equals(OidFactory.BrDialPrefix.UNKNOWN)) {
                    showSendFaxErrorDialog();
                    if (sendButton != null) {
                        sendButton.setEnabled(true);
                    }
                    return;
                }
                ArrayList<String> faxNumbers = faxTxFunc.getSendFaxNumList().getNumList(dialPrefix);
                // Fax番号指定確認ダイアログ表示前に 画像が選択されているか、番号が選択されているかをチェック
                if (itemList.countCheckedItem() >= 1 && faxNumbers.size() >= 1) {
                    if (allNumbersShort(faxNumbers)) {
                        // プレフィックスがない場合は空文字を渡す
                        if (dialPrefix == null) {
                            dialPrefix = "";
                        }
                        showCheckFaxListDialog(dialPrefix);
                    } else {
                        showTooLongNumberDialog();
                    }
                }
                if (sendButton != null) {
                    sendButton.setEnabled(true);
                }
            }
        }.execute();
    }

    public void onClickSettingIcon(View v) {
        // printerSection is null when loading capabilities failed in onCreate, and settings cannot
        // be built without it.
        if (printerSection == null) {
            AppLog.warn(logTag, "onClickSettingIcon() mPrintSection=null skip");
            return;
        }

        // Copies the current print section into faxTxFunc's ticket so that the settings screen and
        // later results start from what this screen shows.
        if (cloudJobTicket != null) {
            // 現在のprint設定をfaxTxFuncのjob-ticketへ反映する
            CJT.CloudJobTicket task = requireNonNull(faxTxFunc).getCloudJobTicket().toBuilder().setPrint(requireNonNull(cloudJobTicket).getPrint()).build();
            requireNonNull(faxTxFunc).setCloudJobTicket(requireNonNull(task));
        }
        // Capabilities come from the filtered printer section and the current ticket, and are
        // narrowed to those visible for the Others file type.
        ArrayList<Capabilities> printerSectionCapabilities = SettingUtility.buildPrinterCapabilities(this, printerSection, cloudJobTicket);

        SettingUtility.applyVisibleCapabilityIds(printerSectionCapabilities, new FileTypeCapabilityProvider(PrintDocumentVisibility.FileType.Others));

        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("SettingPreferenceFragment_settingParam", printerSectionCapabilities);
        intent.putExtra("SettingActivity_title", R.string.title_settings);
        intent.putExtra("SettingActivity_modelName",requireNonNull(faxTxFunc).getDevice().getFriendlyName());
        intent.putExtra("extra.uuid", requireNonNull(faxTxFunc).getUuid());
        intent.putExtra("SettingActivity_mime", mimeType);

        startActivityForResult(intent, 200);
    }

    /**
     * <p>ActivityがCreateされた時に呼ばれます。</p>
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The func is loaded before super.onCreate. On failure, finish or reportError has already
        // been called, and the method returns after super.onCreate without building the screen.
        final boolean preconditionPassed = loadFuncFromIntent();
        super.onCreate(savedInstanceState);
        if (!preconditionPassed) {
            return;
        }

        //  画面回転抑止判定
        if (!getResources().getBoolean(R.bool.is_split_ui)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        actionBar = getSupportActionBar();
        setupActionBarView();

        try {
            // The device's fax capabilities are filtered by the bundled FAXSEND description. An
            // IOException leaves printerSection null and is only logged.
            CDD.PrinterDescriptionSection deviceCaps = requireNonNull(faxTxFunc).getDevice().getFaxTxAdapter().getPrinterDescriptionSection();
            deviceCaps = GcpDescHelper.getFilteredFaxPrinterDescriptionSection(deviceCaps, requireNonNull(requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.FAXSEND.getJsonPath())).getPrinter()));
            printerSection = deviceCaps;
        } catch (IOException e) {
            AppLog.error(logTag, e.getMessage(), e);
        }
        cloudJobTicket = requireNonNull(faxTxFunc).getCloudJobTicket();

        // setupPreview registers the listeners and builds the adapter; the update calls after it
        // then set the title, media size label and button states from the func's current lists.
        setupPreview();
        updateTitle();
        updateMediaSizeText(requireNonNull(cloudJobTicket));
        updateSendButton();
        updateEditButtons();
        View scanBackButton = findViewById(R.id.fax_tx_scanner_button);
        // A locked scanner keeps its button clickable but shows the lock background, and the click
        // handler shows the permissions dialog.
        scanLocked = requireNonNull(faxTxFunc).isMIsScanLocked();
        if (scanLocked) {
            scanBackButton.setBackgroundResource(R.drawable.btn_scan_lock_selector);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FaxTxFunc faxTxFunc = this.faxTxFunc;
        // faxTxFunc is recycled here and also in onPause when finishing, so recycle can run twice
        // for one activity.
        if (faxTxFunc != null) {
            faxTxFunc.recycle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rules as onBackInvoked and consumes the event. Other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean hasPages = requireNonNull(faxTxFunc).getPreviewImageList().isAddedImage();
            boolean hasNumbers = requireNonNull(faxTxFunc).getSendFaxNumList().hasNumbers();
            // 追加した画像も番号もない場合はそのまま Activity を終了する
            if (!hasPages && !hasNumbers) {
                finish();
                return true;
            }

            ConfirmDialogHelper.ButtonAction discardBtnData = new ConfirmDialogHelper.ButtonAction() {
                @Override
                public String getLabel() {
                    return "" + getString(R.string.discard);
                }

                @Override
                public void run() {
                    requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                    FaxTxPreviewImageList list = requireNonNull(faxTxFunc).getPreviewImageList();
                    list.deleteAllTempBitmapFile();
                    list.clearAll();
                    deleteTempFiles();
                    requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                    finish();
                }
            };


            ConfirmDialogHelper.ButtonAction cancelBtnData = new ConfirmDialogHelper.ButtonAction() {
                @Override
                public String getLabel() {
                    return "" + getString(R.string.back);
                }

                @Override
                public void run() {
                }
            };

            if (requireNonNull(previewView).getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
                requireNonNull(previewView).setViewMode(TouchPreviewView.ViewMode.PagerView);
            } else if (!sendStarted) {
                ConfirmDialogHelper dialog = new ConfirmDialogHelper(FaxTxActivity.this);
                dialog.show("" + getString(R.string.discard_items),
                        "" + getString(R.string.fax_discard_items_text),
                        cancelBtnData, discardBtnData);
            } else {
                FaxTxPreviewImageList list = requireNonNull(faxTxFunc).getPreviewImageList();
                list.deleteAllTempBitmapFile();
                list.clearAll();
                deleteTempFiles();
                requireNonNull(faxTxFunc).resetSendFaxImageAndNums();
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isFinishing()) {
            FaxTxFunc faxTxFunc = this.faxTxFunc;
            if (faxTxFunc != null) {
                faxTxFunc.recycle();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items here.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null && !isFinishing()) {
            return super.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the default device has no fax-send adapter, the activity finishes with
        // RESULT_CANCELED. The isFinishing check avoids finishing twice.
        if (!getApplicationContext().getDeviceList().getDefault().hasFaxTxAdapter()) {
            if (isFinishing()) {
                return;
            }
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            if (faxTxFunc != null) {
                // Restores the preview output mode after EditPreviewActivity, which the edit
                // button opened in Edit mode.
                faxTxFunc.getPreviewImageList().setOutputMode(FaxTxSendPreviewItem.OutputMode.SendFaxPreview);
            }
            if ("application/pdf".equals(mimeType)) {
                updateEditButtons();
            }
            super.startTopActivity(this, false);
        }
    }

    /**
     * アドレスバーの高さを actionbar と一致させる
     *
     * @param hasFocus このコンテキストがフォーカスをもっているかどうか
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, so the address bar's minimum height follows the action bar's
        // current height.
        int height = getSupportActionBar().getHeight();
        View addressBarView = addressBar;

        if (addressBarView != null) {
            addressBarView.setMinimumHeight(height);
        }
    }

    /**
     * The edit and scan-start buttons need at least one checked page, and the scan-start button is
     * updated only once editButton exists. The expand button needs only a non-empty list.
     */
    public void updateEditButtons() {
        FaxTxPreviewImageList pilist = requireNonNull(faxTxFunc).getPreviewImageList();
        if (editButton != null) {

            if (pilist.countCheckedItem() < 1) {
                editButton.setEnabled(false);
                findViewById(R.id.job_start_scan_button).setEnabled(false);
            } else {
                editButton.setEnabled(true);
                findViewById(R.id.job_start_scan_button).setEnabled(true);
            }
        }
        if (expandButton != null) {
            if (pilist.isEmpty()) {
                expandButton.setEnabled(false);
            } else {
                expandButton.setEnabled(true);
            }
        }
    }

    /**
     * 画像・送信番号・デバイス名に応じて送信ボタンの有効状態を更新する
     */
    public void updateSendButton() {
        // Enabled only with at least one checked page, at least one number (counted without a
        // prefix) and a non-empty device name. For example, two checked pages and one number under
        // NoDevice's name "" keep it disabled.
        View sendButton = this.sendButton;
        if (sendButton != null) {
            FaxTxPreviewImageList fileList = requireNonNull(faxTxFunc).getPreviewImageList();
            FaxTxPhoneBookListAdapter.FaxNumList sendNumList = requireNonNull(faxTxFunc).getSendFaxNumList();
            String deviceName = requireNonNull(faxTxFunc).getDevice().getFriendlyName();
            // 画像・送信番号の選択とdeviceの選択状態に応じて送信ボタンの有効状態を変更する
            if (fileList.countCheckedItem() < 1 || sendNumList.getNumList(null).size() < 1 || deviceName.equals("")) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
            // The control panel is refreshed along with the button, and the title is updated even
            // when the send button is absent.
            requireNonNull(controlPanel).refresh();
        }
        updateTitle();
    }

    @Override
    public void onItemClick2(AlertDialogFragment f, int which) {
        // For the edited-image dialog, the positive button clears the edited flag and applies the
        // current ticket, and the negative button restores the old paper size. Settings are saved
        // after either.
        String tag = f.getTag();
        if ("edited.image.delete.dialog".equals(tag)) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                FaxTxActivity.this.imageEdited = false;
                new FaxTxPreviewHelper(this, taskHolder).applyTicket(cloudJobTicket);
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                cloudJobTicket = TicketHelper.setOldPaperSizeToNewTicket(cloudJobTicket, oldTicket);
            }

            requireNonNull(app).saveSettings();
        }
    }

    public void updateMediaSizeText(CJT.CloudJobTicket cjt) {
        // The label is looked up from the ticket's print media size among printerSection's
        // options, so printerSection must be non-null here.
        requireNonNull(mediaSizeText).setText(SettingUtility.getMediaSizeLabelForTicket(this, cjt.getPrint().getMediaSize(), requireNonNull(printerSection).getMediaSize().getOptionList()));
    }


    /**
     * scan-ticketのMediaSizeと幅・高さが一致するサイズがprinterDescriptionSectionのmediaSizeリストにあれば、<br>
     * そのサイズをcjtのprintのMediaSizeに設定する。<br>
     * 一致するサイズがない場合はcjtをそのまま返す。
     *
     * @param printerSection mediaSizeリストを持つprinterDescriptionSection
     * @param sourceCjt      scan結果のjobTicket
     * @param cjt            Faxtxのticket
     * @return <p>最終的に利用するcjt</p>
     */
    CJT.CloudJobTicket mergeScanMediaSize(CDD.PrinterDescriptionSection printerSection, CJT.CloudJobTicket sourceCjt, CJT.CloudJobTicket cjt) {
        // Only an exact match in microns is used. For example, a scan of 210000 x 297000 copies
        // those values into the print media size if the device lists that option; otherwise cjt is
        // returned as it was.
        int scanTicketWidth = sourceCjt.getScan().getMediaSize().getWidthMicrons();
        int scanTicketHeight = sourceCjt.getScan().getMediaSize().getHeightMicrons();
        for (CDD.MediaSize.Option mediaSize : printerSection.getMediaSize().getOptionList()) {
            if (mediaSize.getWidthMicrons() == scanTicketWidth && mediaSize.getHeightMicrons() == scanTicketHeight) {
                CJT.CloudJobTicket.Builder cjtBuilder = cjt.toBuilder();
                cjtBuilder.getPrintBuilder().getMediaSizeBuilder()
                        .setWidthMicrons(scanTicketWidth)
                        .setHeightMicrons(scanTicketHeight);
                return cjtBuilder.build();
            }
        }
        return cjt;

    }


    public void updateTitle() {
        FaxTxPreviewImageList fileList = requireNonNull(faxTxFunc).getPreviewImageList();
        ActionBar ab = actionBar;
        if (ab == null) {
            return;
        }
        TextView titleView = (TextView) ab.getCustomView().findViewById(R.id.preview_actionbar_labels_title);
        // With no pages, the default title is shown at 16sp. Otherwise the checked-page count is
        // formatted into the joined two-line string at 14sp, so two checked pages out of five
        // format with 2.
        if (fileList.size() <= 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setText(getString(R.string.printing_document_tab_text));
        } else {
            int numberOfFiles = fileList.countCheckedItem();
            String message = getString(R.string.printing_preview_selected_pages) + "\n" + getString(R.string.printing_preview_pages);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setText(String.format(message, numberOfFiles));
        }
    }
}
