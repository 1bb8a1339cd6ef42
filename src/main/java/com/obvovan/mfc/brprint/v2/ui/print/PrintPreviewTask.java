/*
 * Converts a source document into page images for a print preview, and can also feed each image
 * into a piped virtual print job. The constructor picks a converter from the job ticket's type and
 * subscribes itemObserver to the base collector. Each Uri the collector publishes becomes an
 * ImagePrintPreviewItem, is appended to previewItems and, when a print job is set, is added to
 * that job. doInBackground wraps the base conversion between startPrinter and endPrinter.
 * onPreExecute attaches the preview item observer and switches the NFC listen mode; onPostExecute
 * or onCancelled undo both, and onPostExecute then shows the preview, a no-result dialog, a
 * password prompt or an error dialog.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConversionJob;
import com.obvovan.mfc.brprint.v2.conv.ConvertTask;
import com.obvovan.mfc.brprint.v2.conv.office.OfficePageCloudConverter;
import com.obvovan.mfc.brprint.v2.conv.pdf.CloudPdfClient;
import com.obvovan.mfc.brprint.v2.conv.pdf.LocalPdfClient;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfLocalJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicketV2;
import com.obvovan.mfc.brprint.v2.conv.text.TextStreamAdapter;
import com.obvovan.mfc.brprint.v2.conv.web.ImageDivideConverter;
import com.obvovan.mfc.brprint.v2.conv.web.ImageDivideJobTicket;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewTask;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.sdk.pdflocal.PdfLocalConverterException;
import app.print.source.PipedVirtualPrinter;
import validation.Checks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.http.impl.client.DefaultHttpClient;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

/**
 * Conversion task that builds the print preview from the converted images.
 */
@Accessors(chain = true)
class PrintPreviewTask extends ConvertTask {

    private final static String TAG = "" + PrintPreviewTask.class.getSimpleName();

    @NonNull
    private final FragmentActivity activity;
    @NonNull
    private final Context context;
    @NonNull
    private final FragmentManager fragmentManager;

    @NonNull
    private final TaskParams params;

    private static int sCounter = -1;

    /**
     * Each params value passed on is checked for null first; the cloud job ticket both chooses the
     * converter and goes to the base task.
     */
    private PrintPreviewTask(
            final FragmentActivity activity, final FragmentManager fragmentManager, final TaskParams params,
            final CloudHttpClient client, final int requestCode
    ) {
        super(
                activity,
                checkNotNull(params.getSrcUri(), "params.srcUri"),
                checkNotNull(params.getSrcMime(), "params.srcMime"),
                checkNotNull(params.getCloudConvertJobTicket(), "params.jobTicket"),
                new ConversionJob(
                        activity,
                        checkNotNull(params.getOutUriList(), "params.outUriList"),
                        checkNotNull(params.getOutDir(), "params.outDir"),
                        checkNotNull(params.getDlFileNameFormat(), "params.dlFileNameFormat")
                ),
                createConverter(
                        activity,
                        checkNotNull(params.getCloudConvertJobTicket(), "params.cloudConvertJobTicket"),
                        client,
                        requestCode
                )
        );
        // The one activity object serves as the FragmentActivity and as the Context used for
        // dialogs.
        this.context = this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.params = params;

        // Registering here routes every Uri the collector publishes during conversion through
        // itemObserver.
        super.getCollector().addObserver(this.itemObserver);
    }

    /**
     * fragment.getActivity() is read twice, so the fragment must be attached to an activity. A
     * CloudHttpClient is built over a new DefaultHttpClient.
     */
    PrintPreviewTask(
            final Fragment fragment, final TaskParams params, final int requestCode
    ) {
        this(
                checkNotNull(fragment.getActivity(), "activity"),
                checkNotNull(fragment.getActivity().getSupportFragmentManager(), "FragmentManager"),
                params,
                new CloudHttpClient(requireNonNull(new DefaultHttpClient())),
                requestCode
        );
    }

    /**
     * Tested by the ticket's runtime type in the order shown, so the first match wins; a ticket
     * matching none of the five types gets OfficePageCloudConverter. Only the cloud PDF and office
     * converters use the HTTP client.
     */
    private static CloudConvertApi<?> createConverter(
            final Context context, final CloudConvertJobTicket jobTicket,
            final CloudHttpClient client, final int requestCode
    ) {
        CloudConvertApi<?> converter;

        if (jobTicket instanceof TextJobTicket) {
            converter = new TextClientAdapter(context);
        } else if (jobTicket instanceof TextJobTicketV2) {
            converter = new TextStreamAdapter(context);
        } else if (jobTicket instanceof PdfLocalJobTicket) {
            converter = new LocalPdfClient(context);
        } else if (jobTicket instanceof PdfJobTicket) {
            converter = new CloudPdfClient(context, client);
        } else if (jobTicket instanceof ImageDivideJobTicket) {
            converter = new ImageDivideConverter(context);
        } else {
            converter = new OfficePageCloudConverter(context, client);
        }
        return converter;
    }

    @Override
    protected List<Uri> doInBackground(Void... uris) {
        // A failed startPrinter has already recorded its error, so returning null skips conversion
        // and lets onPostExecute show that error. The conversion results are returned even when
        // endPrinter fails. That failure is recorded through reportError and takes precedence over
        // imageError afterward.
        if (!this.startJob()) return null;

        final List<Uri> results = super.doInBackground(uris);

        this.finishJob();
        return results;
    }

    /**
     * With no print job this does nothing and returns true. Out-of-memory, virtual printer and
     * file-not-found failures from endPrinter are recorded as the task error if none is set yet,
     * and give false.
     */
    private boolean finishJob() {
        final PipedVirtualPrinter job = this.getPrintJob();
        if (job == null) return true;

        try {
            job.endPrinter();
        } catch (OutOfMemoryError e) {
            reportError(e);
            return false;
        } catch (final VirtualPrinterException e) {
            reportError(e);
            return false;
        } catch (final FileNotFoundException e) {
            reportError(e);
            return false;
        }
        return true;
    }

    /*
     * update preview
     */

    @Getter
    @Setter
    private List<ImagePrintPreviewItem> previewItems = null;

    /**
     * Holds a failure from adding one image to the print job. onPostExecute uses it only when the
     * base task has no error of its own; onCancelled shows it only if it is an OutOfMemoryError.
     */
    @Getter(AccessLevel.PRIVATE)
    private Throwable imageError = null;

    private PrintPreviewTask setImageError(final Throwable err) {
        this.imageError = err;
        return this;
    }

    /**
     * Keeps the first error: a later failure never replaces one already set on the base task.
     */
    private void reportError(final Throwable err) {
        if (this.getError() == null) super.setError(err);
    }

    @Getter
    @Setter
    private PipedVirtualPrinter printJob = null;

    @Setter
    @Accessors(chain = true)
    private PrintPreviewTask.PasswordCallback passwordCallback;

    /**
     * Created in onPreExecute only when previewParams supplies an item list, and cleared in
     * onPostExecute or onCancelled after it is removed from the print job.
     */
    private CdLabelPreviewTask.PreviewItemObserver observer = null;

    @Setter
    @Accessors(chain = true)
    private ImagePrintPreviewTask.ResultCallback printListener;

    @Setter
    @Accessors(chain = true)
    private TouchPreviewView previewView = null;

    @Setter
    @Accessors(chain = true)
    private CdLabelPreviewParams previewParams = null;

    /**
     * Mirrors finishJob for startPrinter. No job means nothing to start and true; a caught failure
     * is recorded and gives false.
     */
    private boolean startJob() {
        final PipedVirtualPrinter job = this.getPrintJob();
        if (job == null) return true;
        try {
            job.startPrinter();
        } catch (OutOfMemoryError e) {
            reportError(e);
            return false;
        } catch (final VirtualPrinterException e) {
            reportError(e);
            return false;
        } catch (final FileNotFoundException e) {
            reportError(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        view_state:{
            // NFC input is set to Ignored while conversion runs; onPostExecute and onCancelled
            // both set it back to PrintReady.
            BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager, BBeamControlFragmentBase.NfcListenMode.Ignored);
        }

        update_observer:
        {
            final Observable job = this.getPrintJob();
            final TouchPreviewParams params = this.previewParams;
            final List<ImagePrintPreviewItem> previewItems = this.getPreviewItems();
            // The item list from previewParams is cast to ImagePrintPreviewItemList, so
            // previewParams must hold that list type.
            final ImagePrintPreviewItemList previewList = (ImagePrintPreviewItemList) (params != null ? params.getItemInfoList() : null);

            // The observer is attached to the print job only when a job exists, the params list
            // exists, and that list is not the same object as previewItems.
            if (previewList != null) {
                this.observer = new CdLabelPreviewTask.PreviewItemObserver(previewList);
            }

            // update destination
            if (job != null && previewList != null && previewList != previewItems) job.addObserver(this.observer);
        }
    }

    /**
     * Returns src itself when every item has a printable bitmap, otherwise a new list holding only
     * those that do. Example: three items with two printable give a new two-item list; three
     * printable give back src.
     */
    private List<ImagePrintPreviewItem> filterPrintable(
            final List<ImagePrintPreviewItem> src
    ) {
        final List<ImagePrintPreviewItem> items = new ImagePrintPreviewItemList();

        for (ImagePrintPreviewItem each : src) {
            if (each.hasPrintableBitmap()) items.add(each);
        }
        return items.size() == src.size() ? src : items;
    }

    @Override
    protected void onPostExecute(List<Uri> result) {
        super.onPostExecute(result);

        view_state:{
            BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager, BBeamControlFragmentBase.NfcListenMode.PrintReady);
        }
        update_observer:
        {
            final PipedVirtualPrinter job = this.getPrintJob();
            // Removing the observer from the job before dropping it stops later job notifications
            // from reaching it.
            if (job != null && this.observer != null) job.deleteObserver(this.observer);
            this.observer = null;
        }
        end_dialog:
        {
            // No dialog or preview update once the activity is finishing.
            if (this.activity.isFinishing()) break end_dialog;

            // The base task error takes precedence over an image error. With neither, a null or
            // empty result gives the no-result dialog.
            final Throwable ex = this.getError() != null
                    ? this.getError()
                    : this.getImageError();

            if (ex == null) {
                if (result == null || result.isEmpty()) {
                    DialogFactory.createNoResultDialog(this.context)
                            .show(this.fragmentManager, getDialogTag());
                } else {
                    final TouchPreviewView view = this.previewView;
                    final TouchPreviewParams params = this.previewParams;

                    final List<ImagePrintPreviewItem> filteredItems = params != null
                            ? (List<ImagePrintPreviewItem>) params.getItemInfoList()
                            : null;

                    // The view is refreshed only when both view and params are set; the params
                    // list is first replaced by its printable items.
                    if (view != null && params != null) {
                        params.setItemInfoList(this.filterPrintable(filteredItems));
                        view.setParams(params);
                        view.selectViewMode(ScaleMode.UNKNOWN);
                        view.invalidate();
                    }

                    // The print listener is told the preview finished even when no view was
                    // updated.
                    final ImagePrintPreviewTask.ResultCallback callback = this.printListener;
                    if (callback != null) callback.onFinished(false);
                }
            } else try {

                // Rethrowing the stored error lets the catch clauses choose the dialog by its
                // type.
                throw ex;
            } catch (final PdfLocalConverterException pdfLocalExcep) {
                // passphrase
                if (pdfLocalExcep.pdfExceptionError == PdfLocalConverterException.PdfLocalExceptionError.PASSWORDPDF_ERROR) {
                    // A password-protected PDF asks for the passphrase through passwordCallback
                    // instead of showing an error dialog; other local PDF errors show the error
                    // dialog.
                    this.passwordCallback.call();
                } else {
                    DialogFactory.createErrorDialog(this.context, ex)
                            .show(this.fragmentManager, getDialogTag());
                }
                break end_dialog;
            } catch (final Throwable other) {
                DialogFactory.createErrorDialog(this.context, ex)
                        .show(this.fragmentManager, getDialogTag());
                break end_dialog;
            }

        }
    }

    /**
     * Runs for each collector notification and ignores arguments that are not a Uri. With a print
     * job set, the item goes into the job; a failure stores imageError and cancels the task, so
     * onCancelled runs. Other Throwables are only logged. With no job, the same Uri also becomes
     * the printable bitmap and the item goes straight to the preview observer.
     */
    private final Observer itemObserver = new Observer() {
        @Override
        public void update(Observable observable, Object uri) {
            if (uri == null || !(uri instanceof Uri)) return;

            final ImagePrintPreviewItem item = new ImagePrintPreviewItem();

            item.setSourceBitmapUri((Uri) uri);

            final List<ImagePrintPreviewItem> items = getPreviewItems();
            // When previewItems is null the item is simply not recorded there.
            if (items != null) items.add(item);

            final PipedVirtualPrinter job = PrintPreviewTask.this.getPrintJob();
            if (job != null) try {
                job.addImage(item);
            } catch (final FileNotFoundException e) {
                AppLog.logError(TAG, "update", e);
                PrintPreviewTask.this.setImageError(e);
                // Adding an image failing stops the whole conversion. The error goes into imageError
                // so the cancel and post-execute handlers can find it.
                PrintPreviewTask.this.cancel(true);
            } catch (final OutOfMemoryError err) {
                AppLog.logError(TAG, "update", err);
                PrintPreviewTask.this.setImageError(err);
                PrintPreviewTask.this.cancel(true);
            } catch (final VirtualPrinterException e) {
                AppLog.logError(TAG, "update", e);
                PrintPreviewTask.this.setImageError(e);
                PrintPreviewTask.this.cancel(true);
            } catch (final Throwable e) {
                TheApp.logThrowable(TAG, e);
            } else {
                // This else belongs to the if (job != null) around the try, so it runs only when
                // there is no print job.
                item.setPrintableBitmapUri((Uri) uri);
                if (PrintPreviewTask.this.observer != null) PrintPreviewTask.this.observer.update(observable, item);
            }
        }
    };

    @Override
    protected void onCancelled(List<Uri> uris) {
        super.onCancelled(uris);

        update_observer:
        {
            final PipedVirtualPrinter job = this.getPrintJob();
            if (job != null && this.observer != null) job.deleteObserver(this.observer);
            this.observer = null;
        }
        view_state:{
            BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager, BBeamControlFragmentBase.NfcListenMode.PrintReady);
        }

        final Throwable ex = this.getImageError();
        // Only an out-of-memory image error gets a dialog here; other errors get no dialog from
        // this method.
        if (ex != null && ex instanceof OutOfMemoryError) {
            DialogFactory.createErrorDialog(this.context, ex)
                    .show(this.fragmentManager, getDialogTag());
        }
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    @EqualsAndHashCode
    static class TaskParams {
        private File outDir = Environment.getExternalStorageDirectory();
        @NonNull
        private List<Uri> outUriList = new ArrayList<>();

        @NonNull
        private Uri srcUri = Checks.requireNonNull(Uri.parse("file:///for.example.pdf"));
        @NonNull
        private String srcMime = Checks.requireNonNull("application/pdf");
        @NonNull
        private CloudConvertJobTicket cloudConvertJobTicket = new CloudConvertJobTicket();
        /**
         * Read as a format with a three-digit zero-padded number; for example, 7 gives
         * download.007.jpg.cache.
         */
        @NonNull
        private String dlFileNameFormat = "download.%03d.jpg.cache";

        public TaskParams(final CJT.CloudJobTicket cjt) {
            this.applyCloudJobTicket(cjt);
        }

        /**
         * apply cloud job ticket to {@link #cloudConvertJobTicket}.
         *
         * @param cjt apply cloud job ticket
         * @return this
         */
        public TaskParams applyCloudJobTicket(final CJT.CloudJobTicket cjt) {
            // Updates the existing cloudConvertJobTicket in place instead of replacing the object.
            this.cloudConvertJobTicket.setCloudJobTicket(cjt);
            return this;
        }

        @Override
        public String toString() {
            // The label printed is ImagePreviewCloudVPTask.Params, not this class's name.
            return "ImagePreviewCloudVPTask.Params(outDir=" + this.outDir + ", outUriList=" + this.outUriList
                    + ", srcUri=" + this.srcUri + ", srcMime=" + this.srcMime + ", cloudConvertJobTicket="
                    + this.cloudConvertJobTicket + ", dlFileNameFormat=" + this.dlFileNameFormat + ")";
        }
    }

    /**
     * Invoked from onPostExecute when local PDF conversion reports a password error.
     */
    public interface PasswordCallback {
        void call();
    }
}
