/*
 * Takes the results that the fax-send screen gets back from the photo and document picker, the
 * scanner, the image editor, the phone book and the settings screens, and turns each one into fax
 * preview images. Image sources go straight to FaxTxCreatePreviewTask, which renders them through
 * a VirtualPrinter built by getMyVirtualPrinter and appends them to the function's preview list.
 * Text, PDF and Office documents first pass through a cloud converter in executeCloudJob, and its
 * output then feeds the same task. Setting and edit results update the shared job ticket and run
 * FaxTxChangePreviewTask, which re-renders the previews that already exist. Tasks are registered
 * in the activity's task keeper, so a cancelled conversion can also cancel the preview task it
 * started.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.CloudBase;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudConverterTaskBase;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicket;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxBmpMng;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxCloudImageConverter;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxEntryPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPreviewImageList;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxSendPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterUriBaseAdapter;
import com.obvovan.mfc.brprint.v2.ui.edit.EditPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneNumbersActivity;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.RectFF;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * The fax-send activity calls the instance methods with a result code and an Intent, and they
 * share its FaxTxFunc, whose preview list and cloud job ticket they read and replace. The static
 * helpers build virtual printers, derive margins in dots and lay bitmaps out on the page.
 */
public class FaxTxActivityResultUtils {
    private static final String TAG = FaxTxActivityResultUtils.class.getSimpleName();

    /**
     * Background task that re-renders previews already held in the function's preview list after
     * an edit or a setting change. The result list starts with the entries of that list; each
     * incoming item either updates the entry with the same image UUID or is appended.
     */
    public static class FaxTxChangePreviewTask extends ProgressDialogTaskBase<FaxTxPreviewImageList, FaxTxPreviewImageList> {

        private final FaxTxActivity faxtxContext;
        /**
         * Set by doInBackground on any failure; onPostExecute checks it and shows the error dialog
         * instead of refreshing the preview.
         */
        private Throwable throwable = null;
        /**
         * Set by cancel and polled once per item in the render loop, which then ends the run with
         * an IOException.
         */
        private boolean cancelled = false;
        /**
         * Not final because doInBackground swaps it for a printer at 200x100 dpi when the
         * resolution is Standard; onPostExecute builds the preview adapter from whichever printer
         * is current at that point.
         */
        private VirtualPrinter vp;
        /**
         * Fixed in the constructor from the dpi vendor id of the printer's ticket: "STD" gives
         * Standard and any other id gives Fine.
         */
        FaxBmpMng.FaxResolution resolution;
        /**
         * When true, every matching item is laid out again from its source and its result bitmap
         * is overwritten; when false, only items whose PaperViewParam differs are re-rendered.
         */
        private final boolean reCreateFromSrc;
        /**
         * Count of re-rendered items, published after each one.
         */
        int progress = 0;

        public FaxTxChangePreviewTask(
                final FaxTxActivity faxtxContext,
                final VirtualPrinter vp,
                    final boolean hard
        ) {
            this.faxtxContext = faxtxContext;
            // The resolution is read from the printer passed in and is not updated when vp is
            // replaced later.
            resolution = FaxTxActivityResultUtils.getFaxResolution(vp.getPrintTicket());
            this.vp = vp;
            this.reCreateFromSrc = hard;
            super.setDialogFragment(DialogFactory.createPrintConvertDialog(faxtxContext));
            super.setDialogTag(FMTAG_CHANGE_PREVIEW_DIALOG);
            super.setFragmentManager(Preconditions.checkNotNull(faxtxContext.getSupportFragmentManager()));
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * The flag is raised before delegating, so the render loop stops at the next item even
         * when the worker thread is not interrupted.
         */
        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            cancelled = true;
            return super.cancel(mayInterruptIfRunning);
        }

        /**
         * Expects exactly one list, and any other count fails with an IOException that becomes the
         * stored throwable. Every failure path returns null, and onPostExecute sees that null
         * together with the throwable.
         */
        @Override
        protected FaxTxPreviewImageList doInBackground(final FaxTxPreviewImageList... params) {
            final FaxTxFunc faxtxFunc = Preconditions.checkNotNull(faxtxContext.getFunc());
            // dest begins with each entry already in the function's preview list, so entries that
            // are missing from the incoming list come out unchanged.
            FaxTxPreviewImageList src = faxtxFunc.getPreviewImageList();
            FaxTxPreviewImageList dest = new FaxTxPreviewImageList();
            dest.addAll(src);
            try {
                if (params == null || params.length != 1) {
                    throw new IOException("the size of params must be 1.");
                }

                FaxTxPreviewImageList param = new FaxTxPreviewImageList();
                param.addAll(params[0]);

                // 進捗状況の最大値を設定する
                int progressInitMax = 0;
                // The progress maximum counts only the items that will be re-rendered: all
                // incoming items in hard mode, otherwise those found in dest whose layouts differ.
                // For example, three soft-mode items where one is new and one has an unchanged
                // layout give a maximum of 1, because new items are appended without progress.
                if (reCreateFromSrc) {
                    progressInitMax = param.size();
                } else {
                    for (FaxTxSendPreviewItem item: param) {
                        int index = dest.indexOf(item.getImageUuid());
                        if (index >= 0) {
                            PaperViewParam srcParam = dest.get(index).getPaperViewParam();
                            PaperViewParam dstParam = item.getPaperViewParam();
                            if (PaperViewParam.hasDifference(srcParam, dstParam)) {
                                progressInitMax += 1;
                            }
                        }
                    }
                }

                // The maximum is set before the first publish, so the dialog shows 0 of n from the
                // start.
                setProgressMax(progressInitMax);
                publishProgress(progress);

                // Cancellation is checked before each item, so an item that is already being
                // rendered finishes first.
                for (FaxTxSendPreviewItem param_item: param){
                    if(cancelled){
                        throw new IOException("task has been cancelled");
                    }

                    // Lookup is by image UUID. An unknown UUID is appended as it is, without
                    // rendering; a known one has its entry in dest updated in place.
                    int index = dest.indexOf(param_item.getImageUuid());
                    if (index < 0) {
                        dest.add(param_item);
                    } else {
                        FaxTxSendPreviewItem dest_item = dest.get(index);
                        // Hard mode re-renders even when the layout is unchanged; the setting
                        // handlers use hard mode after a paper size or dpi change.
                        if (reCreateFromSrc || PaperViewParam.hasDifference(dest_item.getPaperViewParam(), param_item.getPaperViewParam())) {
                            dest_item.setPaperViewParam(param_item.getPaperViewParam());
                            dest_item.setFaxtxContext(faxtxContext);
                            if (reCreateFromSrc) {
                                // The identity test is true when the same item object sits in both
                                // lists, as when the task is given the function's own preview
                                // list. Only then is the paper size reset to the fax paper size of
                                // the current printer before auto layout.
                                if (dest_item == param_item) {
                                    dest_item.getPaperViewParam().setPaperSize(FaxTxSendPreviewItem.getFaxPaperSize(vp)) ;
                                }
                                // autoLayout rebuilds the layout for JPEG output, and
                                // adjustPaperView then fits the bitmap inside the printer's
                                // margins converted to dots.
                                dest_item.autoLayout(faxtxContext, Bitmap.CompressFormat.JPEG);
                                FaxTxActivityResultUtils.adjustPaperView(dest_item.getPaperViewParam(), getMargin(vp));
                            }
                            // create preview image
                            vp.create(new VirtualPrinterFaxAdapter(dest_item));
                            // In hard mode the newly printed colour bitmap is copied over the file
                            // at the result URI, so the result image matches the new layout.
                            if (reCreateFromSrc) {
                                FileUtil.copyFile(new File(dest_item.getColorPrintableBitmapUri().getPath())
                                        ,new File(dest_item.getResultBitmapUri().getPath()));
                            }

                            publishProgress(++progress);
                        }
                    }
                }

                // For Standard resolution the printer is replaced by one whose ticket is the
                // current print section with dpi set to 200 horizontal and 100 vertical, and
                // onPostExecute builds its preview adapter from that ticket. The swap happens
                // after rendering, so the images above were made at the dpi of the original
                // printer.
                if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
                    CJT.PrintTicketSection.Builder ps_builder = CJT.PrintTicketSection.newBuilder(vp.getPrintTicket());
                    ps_builder.setDpi(CJT.DpiTicketItem.newBuilder()
                            .setHorizontalDpi(200)
                            .setVerticalDpi(100));
                    CJT.CloudJobTicket ticket = Preconditions.checkNotNull(CJT.CloudJobTicket.newBuilder()
                            .setPrint(ps_builder.build()).build());

                    VirtualPrinter.VpOption vpOption = vp.getVpOption().setCloudJobTicket(ticket);
                    vp = new VirtualPrinter(faxtxContext, vpOption);
                }
                return dest;
            } catch (final IOException e) {
                throwable = e;
                return null;
            } catch (final VirtualPrinterException e) {
                throwable = e;
                return null;
            } catch (final Throwable e) {
                TheApp.failThrowable(TAG, e);
                throwable = e;
                return null;
            }
        }

        /**
         * On failure, shows the fax image error dialog and leaves the preview untouched. On
         * success, rebinds the touch preview view to the current printer's print section, resets
         * its scale mode and redraws it.
         */
        @Override
        protected void onPostExecute(final FaxTxPreviewImageList result) {
            super.onPostExecute(result);

            if (throwable != null) {
                DialogFactory.createCreatingFaxImageErrorDialog(faxtxContext)
                        .show(Preconditions.checkNotNull(getFragmentManager()), getClass().getSimpleName());
                return;
            }

            TouchPreviewView previewView =  (TouchPreviewView) faxtxContext.findViewById(R.id.faxtx_touch_preview_view);
            TouchPreviewParams params = previewView.getParams();
            CJT.PrintTicketSection section = vp.getPrintTicket();
            section.getDpi();
            params.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(section));
            previewView.setParams(params);
            previewView.selectViewMode(ScaleMode.UNKNOWN);
            previewView.invalidate();
        }

        /**
         * 対象のURIからファイル（またはディレクトリ）のパスを取得する。
         *
         * @param targetUri 対象
         * @return ファイル（またはディレクトリ）のパス
         * @throws IOException パス取得に失敗した場合
         */
        private String getFilePath(Uri targetUri) throws IOException {

            final String path;

            // A file URI gives its path directly, and a content URI is resolved through the
            // MediaStore DATA column. Any other scheme, or a null cursor, leaves path null and
            // ends in the IOException below.
            final String scheme = targetUri.getScheme();
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = targetUri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                final ContentResolver cr = faxtxContext.getContentResolver();
                final String[] column = {MediaStore.Images.Media.DATA};
                Cursor c = cr.query(targetUri, column, null, null, null);
                if (c != null) {
                    // This reads the first row only; no row leaves path null.
                    path = c.moveToFirst() ? c.getString(0) : null;
                    c.close();
                } else {
                    path = null;
                }
            } else {
                path = null;
            }

            if (path == null) {
                throw new IOException("Cannot get the file path.");
            }

            return path;
        }


    }

    /**
     * Background task that renders newly picked images or converted pages into fax preview items
     * and, on success, appends them to the function's preview list. Its progress maximum is the
     * number of entries passed in.
     */
    public static class FaxTxCreatePreviewTask extends ProgressDialogTaskBase<FaxTxEntryPreviewItem, List<FaxTxSendPreviewItem>> {
        private final FaxTxActivity faxtxContext;
        private Throwable throwable = null;
        /**
         * Replaced after rendering by a printer at 200x100 dpi when the resolution is Standard, as
         * in the change task.
         */
        private VirtualPrinter vp;
        /**
         * Derived from the dpi vendor id in the constructor, as in FaxTxChangePreviewTask.
         */
        FaxBmpMng.FaxResolution resolution;
        /**
         * MIME type of the source; onPostExecute hides the edit button unless this is exactly
         * MIMETYPE_PHOTO or MIMETYPE_SCAN.
         */
        private String mimeType;

        public FaxTxCreatePreviewTask(final FaxTxActivity faxtxContext,
                                        final VirtualPrinter vp,
                                        final String mimeType) {
            this.faxtxContext = faxtxContext;
            resolution = FaxTxActivityResultUtils.getFaxResolution(vp.getPrintTicket());
            this.vp = vp;
            this.mimeType = mimeType;
            super.setDialogFragment(DialogFactory.createPrintConvertDialog(faxtxContext));
            super.setDialogTag(FMTAG_CREATE_PREVIEW_DIALOG);
            super.setFragmentManager(Preconditions.checkNotNull(faxtxContext.getSupportFragmentManager())) ;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Adapter passed to vp.create. It reports a source for each entry index and collects one
         * fax preview item for every bitmap the printer produces.
         */
        private class MyAdapter extends VirtualPrinterUriBaseAdapter {
            /**
             * Filled in creation order by onPrintableBitmapCreated and returned as the task
             * result.
             */
            private ArrayList<FaxTxSendPreviewItem> outList = new ArrayList<>();
            FaxTxEntryPreviewItem[] items;

            public MyAdapter(FaxTxEntryPreviewItem[] items) {
                this.items = items;
            }

            public ArrayList<FaxTxSendPreviewItem> getOutList() {
                return outList;
            }

            /**
             * A position has a source only while it is below the entry count; for three entries
             * that is positions 0 to 2.
             */
            @Override
            public boolean hasPrintableSource(VirtualPrinter vp, int position) {
                return position < items.length;
            }

            /**
             * Checks cancellation first, so a cancelled task stops at the next created bitmap with
             * a VirtualPrinterException.
             */
            @Override
            public void onPrintableBitmapCreated(VirtualPrinter vp, Uri uri, int position, int cutPageNo) throws VirtualPrinterException
            {
                checkRunable();
                try
                {
                    // The copy is named from the position, so position 2 gives "edit2.jpg.cache",
                    // and it sits in the printer's output directory, flagged for deletion when the
                    // JVM exits.
                    String name = "edit" + Integer.toString(position) + ".jpg.cache";
                    File file = new File(vp.getOutDir(), name);
                    file.deleteOnExit();
                    FileUtil.copyFile(new File(uri.getPath()), file);
                    // The item is a black-and-white instance built from the original source URI,
                    // the cached copy and the printed bitmap; its result URI is then set to the
                    // printed bitmap as well.
                    FaxTxSendPreviewItem faxtxItem = FaxTxSendPreviewItem.createBwImageInstance(faxtxContext
                            ,getPrintableSourceBitmapUri(position)
                            , Uri.fromFile(file)
                            , uri
                            , vp
                            , true);
                    faxtxItem.setResultBitmapUri(uri);

                    ArrayList<FaxTxSendPreviewItem> list = outList;
                    if (list != null)
                    {
                        // Progress is published as the list size after the add, so the first
                        // bitmap reports 1. It reaches the maximum, the entry count, when each
                        // entry yields one bitmap.
                        publishProgress(list.size() + 1);
                        list.add(faxtxItem);
                    }
                }
                catch (IOException e)
                {
                    // I/O failures are wrapped in the checked VirtualPrinterException that this
                    // callback declares.
                    e.printStackTrace();
                    throw new VirtualPrinterException(e);
                }
            }

            @Override
            public Uri getPrintableBitmapUri(VirtualPrinter vp, int position, int cutPageNo) {
                return null;
            }

            @Override
            protected Uri getPrintableSourceBitmapUri(int position) throws VirtualPrinterException
            {
                // Indexes the entries array directly, so a position at or above items.length
                // throws ArrayIndexOutOfBoundsException.
                return items[position].getPrintableBitmapUri();
            }
        }

        /**
         * Turns task cancellation into the printer's exception type, so it can be thrown from
         * inside the adapter callbacks.
         */
        private void checkRunable() throws VirtualPrinterException
        {
            if (isCancelled())
            {
                throw new VirtualPrinterException("Job is Cannelled");
            }
        }

        /**
         * The progress maximum is set before anything else, and the horizontal progress dialog is
         * used only when there is at least one entry. Null params give a maximum of 0 and then
         * fail with an IOException.
         */
        @Override
        protected List<FaxTxSendPreviewItem> doInBackground(final FaxTxEntryPreviewItem... params) {
            setProgressMax(params == null ? 0 : params.length);
            if (getProgressMax() != 0){
                showHorizontalProgressDialog();
            }
            try {
                if (params == null) {
                    throw new IOException("params==null");
                }
                MyAdapter faxtxAdapter = new MyAdapter(params);

                // Runs the whole render; the adapter's callbacks fill its out list as bitmaps are
                // created.
                vp.create(faxtxAdapter);

                List<FaxTxSendPreviewItem> outList = faxtxAdapter.getOutList();

                // Margins are computed once from this printer's ticket, before any Standard swap
                // below, and each item's bitmap is fitted into them. For example, a 1000 micron
                // top margin at 200 dpi becomes 7 dots.
                Rect margin = FaxTxActivityResultUtils.getMargin(vp);
                for(FaxTxSendPreviewItem item: outList){
                    FaxTxActivityResultUtils.adjustPaperView(item.getPaperViewParam(), margin);
                }

                // Same Standard-resolution swap as in the change task: the rendered items keep the
                // images already made, and only the printer used for the preview adapter changes.
                if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
                    CJT.PrintTicketSection.Builder ps_builder = CJT.PrintTicketSection.newBuilder(vp.getPrintTicket());
                    ps_builder.setDpi(CJT.DpiTicketItem.newBuilder()
                                .setHorizontalDpi(200)
                                .setVerticalDpi(100));
                    CJT.CloudJobTicket ticket = Preconditions.checkNotNull(CJT.CloudJobTicket.newBuilder()
                            .setPrint(ps_builder.build()).build());

                    VirtualPrinter.VpOption vpOption = vp.getVpOption().setCloudJobTicket(ticket);
                    vp = new VirtualPrinter(faxtxContext, vpOption);
                }
                return outList;
            } catch (final IOException e) {
                throwable = e;
                return null;
            } catch (final VirtualPrinterException e) {
                throwable = e;
                return null;
            } catch (final Throwable e) {
                TheApp.failThrowable(TAG, e);
                throwable = e;
                return null;
            }
        }

        /**
         * On failure, shows the error dialog and stops. Otherwise appends the new items, rebinds
         * the preview view to the printer's print section, and hides the edit button for sources
         * that are not images. A PDF conversion passes "application/pdf", so the button becomes
         * invisible, while "image/jpeg" leaves it as it was.
         */
        @Override
        protected void onPostExecute(final List<FaxTxSendPreviewItem> result) {
            super.onPostExecute(result);

            if (throwable != null) {
                throwable.printStackTrace();

                DialogFactory.createCreatingFaxImageErrorDialog(faxtxContext)
                        .show(Preconditions.checkNotNull(getFragmentManager()), getClass().getSimpleName());
                return;
            }

            // result is null only on failure, and that case has already returned above.
            if (result != null) {
                addImageFromUri(result);
            }

            TouchPreviewView previewView =  (TouchPreviewView) faxtxContext.findViewById(R.id.faxtx_touch_preview_view);
            TouchPreviewParams params = previewView.getParams();
            CJT.PrintTicketSection section = vp.getPrintTicket();
            section.getDpi();
            params.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(section));
            previewView.setParams(params);
            previewView.selectViewMode(ScaleMode.UNKNOWN);
            previewView.invalidate();

            // The button is looked up in the action bar's custom view. A missing button is
            // skipped, and nothing here makes the button visible again.
            ImageButton imageButton = (ImageButton) Preconditions.checkNotNull(faxtxContext.getSupportActionBar())
                    .getCustomView().findViewById(R.id.action_eidt_item_button);
            if(imageButton != null && !isImageOrScanMime(mimeType)){
                imageButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Matches exact strings only, so "image/png" or "scan/pdf" do not count.
         */
        private boolean isImageOrScanMime(String mimetype){
            return MIMETYPE_PHOTO.equals(mimetype)
                    || MIMETYPE_SCAN.equals(mimetype);
        }

        /**
         * Appends to the preview list owned by the activity's function, so later change tasks and
         * setting handlers see these items.
         */
        private void addImageFromUri(final List<FaxTxSendPreviewItem> list) {
            FaxTxFunc func = Preconditions.checkNotNull(faxtxContext.getFunc());
            FaxTxPreviewImageList previewImageList = func.getPreviewImageList();

            previewImageList.addAll(list);
        }


    }

    /**
     * Equals 1/25400, the number of inches in a micron; multiplied by a dpi it turns microns into
     * dots. For example, 5000 microns at 200 dpi gives 39.37, which getMargin truncates to 39.
     */
    private static final double DOT_PER_MICRON = 3.937007874015748e-05;
    private final FaxTxActivity faxtxContext;
    private final FaxTxFunc faxtxFunc;
    /**
     * Tags that tell apart the progress dialogs of the create and change tasks in the fragment
     * manager.
     */
    public static final String FMTAG_CREATE_PREVIEW_DIALOG = "fatag.create.preview.dialog " + FaxTxActivityResultUtils.class.getSimpleName();
    public static final String FMTAG_CHANGE_PREVIEW_DIALOG = "fmtag.change.preview.dialog " + FaxTxActivityResultUtils.class.getSimpleName();
    /**
     * Holds the running create-preview and cloud tasks, so a cancelled cloud conversion can reach
     * the preview task it started.
     */
    final FaxTxActivity.FaxTxTaskKeeper taskKeeper;

    /**
     * MIME types that keep the edit button visible; they are also the fallbacks when a photo or
     * scan result Intent has no type.
     */
    public static final String MIMETYPE_PHOTO = "image/jpeg";
    public static final String MIMETYPE_SCAN = "scan/";
    /**
     * Fetches the function once here. Every handler below reads and updates the preview list and
     * job ticket through this reference, and checkNotNull throws if the activity has no function
     * yet.
     */
    public FaxTxActivityResultUtils(final FaxTxActivity faxtxContext, final FaxTxActivity.FaxTxTaskKeeper keeper) {
        super();
        this.faxtxContext = faxtxContext;
        faxtxFunc = Preconditions.checkNotNull(faxtxContext.getFunc());
        taskKeeper = keeper;
    }

    /**
     * Dispatches on the picker's result code. Photos go straight to a create-preview task, text,
     * PDF and Office documents go through executeCloudJob, and the cloud, web and email codes do
     * nothing. The label passed to setFaxTypeForBfirst stays empty for those codes and for unknown
     * ones, but an empty photo selection returns before the label is set.
     */
    public void onGalleryActivityResult(int resultCode, final Intent data, final CJT.PrintTicketSection basePrintTicketSection) {
        String type = "";
        if (data == null) {
            return;
        }
        if (resultCode == FilerMainActivity.ResultCodeFrom.PHOTO_RESULT.getCode()) {                   // Fax Tx Photo
            // Assumes the extras bundle and an "imageUri" list of URI strings are both present.
            ArrayList<String> imageUriStrList = (ArrayList<String>) data.getExtras().get("imageUri");
            List<Uri> photoUriFileList = new ArrayList<>();
            for (String uriStr : imageUriStrList) {
                photoUriFileList.add(Uri.parse(uriStr));
            }
            if (photoUriFileList.size() <= 0) {
                return;
            }
            type = "Photo Fax";
            // The printer is built now from the base ticket with margins enabled, and the posted
            // runnable captures it.
            VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, basePrintTicketSection, true);

            // Posting defers task creation to a later pass of the current thread's message loop,
            // after this result callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    String mimetype;
                    // A missing Intent type falls back to MIMETYPE_PHOTO, which keeps the edit
                    // button visible.
                    if(data.getType() != null){
                        mimetype = data.getType();
                    }else{
                        mimetype = FaxTxActivityResultUtils.MIMETYPE_PHOTO;
                    }
                    FaxTxCreatePreviewTask createPreviewTask = new FaxTxCreatePreviewTask(faxtxContext
                            , vp
                            , mimetype);
                    // Registered in the keeper before it starts, so it can be reached for
                    // cancellation.
                    taskKeeper.setCreatePreviewTask(createPreviewTask);
                    createPreviewTask.execute(FaxTxEntryPreviewItem.createItemArray(photoUriFileList));
                }
            });

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.DOCUMENT_TXT_RESULT.getCode()) {     // Fax Tx TXT

            type = "TXT Fax";
            executeCloudJob(data, basePrintTicketSection);

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.DOCUMENT_PDF_RESULT.getCode()) {

            type = "PDF FAx";
            executeCloudJob(data, basePrintTicketSection);

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode()) {

            type = "Office Fax";
            executeCloudJob(data, basePrintTicketSection);

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.CLOUD_RESULT.getCode()) {          // Cloud Fax

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.WEB_RESULT.getCode()) {

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.EMAIL_RESULT.getCode()) {

        }

        faxtxContext.setFaxTypeForBfirst(type);
    }

    /**
     * Handles only RESULT_OK with data. Each scan file path becomes a file URI, and the rest
     * mirrors the photo branch with MIMETYPE_SCAN as the fallback type.
     */
    public void onScanActivityResult(final int resultCode, final Intent data, final CJT.PrintTicketSection basePrintTicketSection){
        if(resultCode == Activity.RESULT_OK && data != null){
                // Expects a String array extra under this key with no empty check, so an empty
                // array starts a task with zero entries, which then skips the horizontal progress
                // dialog.
                String [] scanFilePathStrings = (String[])
                        data.getExtras().get("CopyMainActivity_scanFilePaths");

                List<Uri> scanUriFileList = new ArrayList<>();
                for(String scanFilePathString: scanFilePathStrings){
                    scanUriFileList.add(Uri.fromFile(new File(scanFilePathString)));
                }
                VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, basePrintTicketSection, true);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        String mimetype;
                        if(data.getType() != null){
                            mimetype = data.getType();
                        }else{
                            mimetype = FaxTxActivityResultUtils.MIMETYPE_SCAN;
                        }

                        FaxTxCreatePreviewTask createPreviewTask = new FaxTxCreatePreviewTask(faxtxContext, vp, mimetype);
                        taskKeeper.setCreatePreviewTask(createPreviewTask);
                        createPreviewTask.execute(FaxTxEntryPreviewItem.createItemArray(scanUriFileList));
                    }
                });
        }

    }

    /**
     * Nothing happens unless the editor reports an update. The activity is then marked as not yet
     * faxed and as edited; the edited flag later makes onSettingActivityResult ask before a paper
     * size change.
     */
    public void onEditActivityResult(int resultCode, final Intent data, final CJT.PrintTicketSection basePrintTicketSection){
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean isUpdated = data.getBooleanExtra(EditPreviewActivity.EXTRA_M_BOOLEAN_UPDATED, false);
            if(!isUpdated) {
                return;
            }
            faxtxContext.setHasFaxed(false);
            faxtxContext.setMIsFaxSendPreviewEdited(isUpdated);


            // The edited items come back serialized. If the list is missing, the flags above stay
            // set but no preview is rebuilt.
            @SuppressWarnings("unchecked")
            ArrayList<FaxTxSendPreviewItem> itemList = (ArrayList<FaxTxSendPreviewItem>) data.getSerializableExtra(EditPreviewActivity.EXTRA_M_EDITTOR_ITEM_LIST);
            if (itemList != null) {

                FaxTxPreviewImageList resultList = new FaxTxPreviewImageList(itemList);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, basePrintTicketSection, true);
                        // Soft mode: only items whose layout differs from the stored entry with
                        // the same image UUID are re-rendered, and unknown UUIDs are appended.
                        FaxTxChangePreviewTask txChangePreviewTask = new FaxTxChangePreviewTask(faxtxContext, vp, false);
                        txChangePreviewTask.execute(resultList);
                    }
                });
            }
        }
    }

    /**
     * Appends each returned phone book entry to the send number list in order, without checking
     * for entries already there, then refreshes the adapter. An empty list returns before the
     * refresh.
     */
    public void onPhoneNumbersActivityResult(int resultCode, final Intent data){
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<FaxTxPhoneBookInfo> backList
                    = (ArrayList<FaxTxPhoneBookInfo>) data.getSerializableExtra(FaxTxPhoneNumbersActivity.EXTRA_M_PHONE_BOOKS_LIST);
            if (backList.size() <= 0) {
                return;
            }
            for (FaxTxPhoneBookInfo dp : backList) {
                faxtxFunc.getSendFaxNumList().add(dp);
            }

            Preconditions.checkNotNull(faxtxContext.getPhoneBookAdapter()).notifyDataSetChanged();
        }
    }

    public void onPdfSettingActivityResult(int resultCode, final Intent data, final Intent convertIntent){
        if(resultCode == Activity.RESULT_OK && data != null){
            // Settings come back as a serialized list under the preference fragment's key and are
            // turned into a job ticket against the activity's print capabilities.
            List params = (List) data.getSerializableExtra("SettingPreferenceFragment_settingParam");
            CJT.CloudJobTicket ticket = SettingUtility.fromFaxPrintCapabilities(Preconditions.checkNotNull(faxtxContext.mPrintSection),params);

            boolean isChanged = false;
            // Compared against the ticket still in mTicket, so this call and the two vendor item
            // reads must happen before mTicket is overwritten.
            isChanged = isChanged(Preconditions.checkNotNull(faxtxContext.mTicket),ticket);

            // Reads the "pdf_convert_mode" vendor item from the old and the new ticket; either may
            // be null when a ticket lacks it.
            CJT.VendorTicketItem preitem = GcpDescHelper.getVendorTicketItem(Preconditions.checkNotNull(faxtxContext.mTicket).getPrint().getVendorTicketItemList(), "pdf_convert_mode");
            CJT.VendorTicketItem currentitem = GcpDescHelper.getVendorTicketItem(ticket.getPrint().getVendorTicketItemList(),"pdf_convert_mode");

            faxtxContext.mTicket = ticket;

            // Only the print section of the function's job ticket is replaced, and its other
            // sections are kept.
            final CJT.CloudJobTicket finalTicket = Preconditions.checkNotNull(faxtxFunc).getCloudJobTicket().toBuilder()
                    .setPrint(ticket.getPrint())
                    .build();
            Preconditions.checkNotNull(faxtxFunc).setCloudJobTicket(Preconditions.checkNotNull(finalTicket));

            faxtxContext.setPaperSizeView(ticket);

            CJT.PrintTicketSection section = ticket.getPrint();

            final FaxTxPreviewImageList paramlist =  Preconditions.checkNotNull(faxtxContext.getFunc()).getPreviewImageList();
            // refresh preview
            if(preitem != null && currentitem != null && convertIntent != null && !(preitem.getValue().equals(currentitem.getValue()))){
                paramlist.clearAll();
                executeCloudJob(Preconditions.checkNotNull(convertIntent), section);
            }else if(isChanged && section != null && paramlist.size() > 0){
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, section, true);
                        FaxTxChangePreviewTask task = new FaxTxChangePreviewTask(faxtxContext, vp, true);
                        task.execute(paramlist);
                    }
                });
            }
        }
    }

    /**
     * Applies the given ticket's print section to the function's job ticket and to the paper size
     * view, then re-renders every existing preview in hard mode. Unlike onSettingActivityResult,
     * it applies no isChanged test and does not touch mTicket.
     */
    public void refreshIfEditedImageNotDelete(CJT.CloudJobTicket ticket){
        final CJT.CloudJobTicket finalTicket =
                Preconditions.checkNotNull(faxtxFunc).getCloudJobTicket().toBuilder()
                        .setPrint(ticket.getPrint())
                        .build();
        Preconditions.checkNotNull(faxtxFunc).setCloudJobTicket(Preconditions.checkNotNull(finalTicket));
        faxtxContext.setPaperSizeView(ticket);

        CJT.PrintTicketSection section = ticket.getPrint();
        if (section != null) {
            final FaxTxPreviewImageList paramlist = Preconditions.checkNotNull(faxtxContext.getFunc()).getPreviewImageList();
            if (paramlist.size() > 0) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, section, true);
                        FaxTxChangePreviewTask task = new FaxTxChangePreviewTask(faxtxContext, vp, true);
                        task.execute(paramlist);
                    }
                });
            }
        }
    }

    /**
     * Same flow as the PDF settings handler but without the convert mode check, and with a guard
     * for edited previews.
     */
    public void onSettingActivityResult(int resultCode, final Intent data){
        if (resultCode == Activity.RESULT_OK && data != null) {
            List params =  (List) data.getSerializableExtra("SettingPreferenceFragment_settingParam");
            CJT.CloudJobTicket ticket = SettingUtility
                    .fromFaxPrintCapabilities(Preconditions.checkNotNull(faxtxContext.mPrintSection), params);

            boolean isChanged = false;
            isChanged = isChanged(Preconditions.checkNotNull(faxtxContext.mTicket), ticket);
            // The previous ticket is kept in mPreTicket before mTicket takes the new one.
            faxtxContext.mPreTicket = faxtxContext.mTicket;
            faxtxContext.mTicket = ticket;

            // If the paper size changes while the previews carry edits, a dialog is shown and the
            // method returns before the function's job ticket or the paper size view is updated;
            // mTicket already holds the new ticket at this point.
            if(TicketHelper.isPaperSizeChanged(faxtxContext.mPreTicket, ticket) && faxtxContext.mIsFaxSendPreviewEdited) {
                DialogFactory.createEditedImageDeleteDialog(faxtxContext)
                        .show(faxtxContext.getSupportFragmentManager(), "edited.image.delete.dialog");
                return;
            }

            final CJT.CloudJobTicket finalTicket =
                    Preconditions.checkNotNull(faxtxFunc).getCloudJobTicket().toBuilder()
                            .setPrint(ticket.getPrint())
                            .build();
            Preconditions.checkNotNull(faxtxFunc).setCloudJobTicket(Preconditions.checkNotNull(finalTicket));

            faxtxContext.setPaperSizeView(ticket);

            CJT.PrintTicketSection section = ticket.getPrint();

            // Re-renders only when the media size or dpi changed and there is something to render.
            if (isChanged && section != null) {
                final FaxTxPreviewImageList paramlist = Preconditions.checkNotNull(faxtxContext.getFunc()).getPreviewImageList();
                if (paramlist.size() > 0) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, section, true);
                            FaxTxChangePreviewTask task = new FaxTxChangePreviewTask(faxtxContext, vp, true);
                            task.execute(paramlist);
                        }
                    });
                }
            }
        }
    }

    /**
     * True when the media width or height in microns differs, or else when the dpi vendor ids
     * differ; equal sizes with "STD" against any other vendor id give true. Other settings, such
     * as colour, are not compared.
     */
    boolean isChanged(CJT.CloudJobTicket ticket1, CJT.CloudJobTicket ticket2){
        boolean result = false;
        CJT.MediaSizeTicketItem item1 = ticket1.getPrint().getMediaSize();
        CJT.MediaSizeTicketItem item2 = ticket2.getPrint().getMediaSize();
        if(item1.getWidthMicrons() != item2.getWidthMicrons() || item1.getHeightMicrons() != item2.getHeightMicrons()){
            result = true;
        }else if (!ticket1.getPrint().getDpi().getVendorId().equals(ticket2.getPrint().getDpi().getVendorId())) {           // dpi
            result = true;
        }
        return result;
    }

    /**
     * Picks a cloud job ticket and a client adapter from the Intent's MIME type, then posts a
     * FaxTxCloudImageConverter whose converted page URIs feed a new create-preview task.
     */
    private void executeCloudJob(final Intent data,
        final CJT.PrintTicketSection basePrintTicketSection){
        final Context context = faxtxContext;
        final ProgressDialogFragment dialogFragment = DialogFactory.createPrintConvertDialog(context);

        CloudConvertJobTicket ticket;
        ClientAdapter adapter;
        // PDF uses the PDF adapter over an HTTP client; the converter later gets the source URI
        // and type from the Intent.
        if ("application/pdf".equals(data.getType())) {
            ticket = new PdfJobTicket();
            adapter = new PdfClientAdapter(context, new CloudHttpClient((new DefaultHttpClient())));
        } else if ("text/plain".equals(data.getType())) {
            ticket = new TextJobTicket();
            ((TextJobTicket)ticket).setCompressFormat(Bitmap.CompressFormat.JPEG);
            ((TextJobTicket)ticket).setCompressQuality(50);
            Charset charset = detectCharset(data.getData());
            ((TextJobTicket)ticket).setCharset(charset);
            ((TextJobTicket)ticket).setCloudJobTicket(faxtxFunc.getCloudJobTicket());
            adapter = new TextClientAdapter(context);
        } else if (CloudBase.EXCELMIMES.contains(data.getType())) {
            OfficeJobTicket argsOfficeJobTicket = (OfficeJobTicket) data.getSerializableExtra(PrintPreviewActivity.EXTRA_O_OFFICE_JOB_TICKET);
            ticket = new OfficeJobTicket();
            OfficeJobTicket checkedOfficeJobTicket = Preconditions.checkNotNull(argsOfficeJobTicket, "excel argsOfficeJobTicket not have.");
            ExcelPrinterSettingList excelPrinterSettingList = Preconditions.checkNotNull(checkedOfficeJobTicket.getExcelPrinterSettingList(), "ExcelPrinterSettingList not have");
            ((OfficeJobTicket) ticket).setExcelPrinterSettingList(excelPrinterSettingList);
            ticket.setFileId(checkedOfficeJobTicket.getFileId());
            adapter = new OfficeClientAdapter(context, new CloudHttpClient(new DefaultHttpClient()));
        } else {
            // Any other type is treated as an Office document with a default ticket.
            ticket = new OfficeJobTicket();
            adapter = new OfficeClientAdapter(context, new CloudHttpClient(new DefaultHttpClient()));
        }

        // Final copies, so the anonymous converter below can capture them.
        final CloudConvertJobTicket cloudJobTicket = ticket;
        final ClientAdapter clientAdapter = adapter;

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                CloudConverterTaskBase converterTask = new FaxTxCloudImageConverter(
                        context
                        , Preconditions.checkNotNull(faxtxContext.getSupportFragmentManager())    // fragment manager
                        , Preconditions.checkNotNull(TheDir.FaxTxFunc.getDir())                 // dir
                        , Preconditions.checkNotNull(data.getData())                            // source uri
                        , Preconditions.checkNotNull(data.getType())                                 // source mime type
                        , cloudJobTicket
                        , clientAdapter
                        , dialogFragment) {

                    // Runs once conversion has produced output. It returns quietly if the task is
                    // cancelled or no page URIs came out; otherwise it starts a create-preview
                    // task on them with the source MIME type, so for PDF, text and Office input
                    // the edit button ends up hidden.
                    @Override
                    protected void setConvertedImageOnView() {
                        if (isCancelled()) {
                            return;
                        }
                        VirtualPrinter vp = getMyVirtualPrinter(faxtxContext, basePrintTicketSection, true);
                        List<Uri> uriList = getOutputAdapter().getOutList();
                        if (uriList.isEmpty()) {
                            return;
                        }
                        FaxTxCreatePreviewTask createPreviewTask = new FaxTxCreatePreviewTask(faxtxContext
                                , vp
                                , data.getType());
                        taskKeeper.setCreatePreviewTask(createPreviewTask);
                        createPreviewTask.execute(FaxTxEntryPreviewItem.createItemArray(uriList));
                        // Cancellation may arrive while the task is being started, so a second
                        // check cancels the new task at once.
                        if (isCancelled()) {
                            createPreviewTask.cancel(true);
                        }
                    }

                    // Cancels whichever create-preview task the keeper holds before the base
                    // cancellation handling runs.
                    @Override
                    public void onCancelled() {
                        FaxTxCreatePreviewTask createPreviewTask = taskKeeper.getCreatePreviewTask();
                        if(createPreviewTask != null){
                            createPreviewTask.cancel(true);
                        }
                        super.onCancelled();
                    }
                };
                // Kept in the keeper so its cancellation path can be reached, then started.
                taskKeeper.setCloudTask(converterTask);
                converterTask.execute();
            }
        });


    }

    /**
     * Builds a printer as getMyVirtualPrinter does with margins, then overrides only the dpi:
     * 200x100 for the "STD" vendor id and 200x200 otherwise. The replacement dpi item is built
     * without a vendor id, and the job ticket is rebuilt with only its print section.
     */
    public static VirtualPrinter reCreateMyVirtualPrinter(final Context context, final CJT.PrintTicketSection basePrintTicketSection) {
        FaxBmpMng.FaxResolution resolution = getFaxResolution(basePrintTicketSection);
        VirtualPrinter vp1 = getMyVirtualPrinter(context, basePrintTicketSection, true);

        VirtualPrinter.VpOption vpOption = vp1.getVpOption();
        CJT.PrintTicketSection.Builder ps_builder = CJT.PrintTicketSection.newBuilder(vpOption.getCloudJobTicket().getPrint());
        if(resolution.equals(FaxBmpMng.FaxResolution.Standard)){
            ps_builder.setDpi(CJT.DpiTicketItem.newBuilder()
                    .setHorizontalDpi(200)
                    .setVerticalDpi(100));
        }else{
            ps_builder.setDpi(CJT.DpiTicketItem.newBuilder()
                    .setHorizontalDpi(200)
                    .setVerticalDpi(200));
        }
        vpOption.setCloudJobTicket(Preconditions.checkNotNull(CJT.CloudJobTicket.newBuilder()
                .setPrint(ps_builder.build())
                .build()));

        // The option object of the first printer is modified and reused for the new one.
        return new VirtualPrinter(context, vpOption);
    }

    /**
     * Builds a printer whose page is a fixed size chosen from bands of the base media width and
     * height, with 200x200 dpi, standard colour, fit to page, auto orientation, no duplex and,
     * when hasMargine is set, fixed margins.
     */
    private static VirtualPrinter getMyVirtualPrinter(
            final Context context,
            final CJT.PrintTicketSection basePrintTicketSection,
            final boolean hasMargine){
        int mediaSizeWidth = 0;
        int mediaSizeHeight = 0;
        int horizontalMargin = 0;
        int topMargin = hasMargine? 1000: 0;            // mm / 1000
        int bottomMargin = hasMargine? 5000 :0;         // mm / 1000

        // main is the width and subs the height of the requested media, both in microns.
        int main = basePrintTicketSection.getMediaSize().getWidthMicrons();
        int subs = basePrintTicketSection.getMediaSize().getHeightMicrons();
        // Default side padding, kept by the tallest and the shortest height bands of the last
        // branch.
        int sidepaddings = 1778;
        // Bands are checked from the widest down. For example, 210000 by 297000 falls to the last
        // branch and its middle height band, giving 219457 by 310374 with side padding 4763;
        // 297000 by 420000 takes the first branch with a height below 432000, giving 308865 by
        // 436778 with padding 5969.
        if(main >= 279000){                             // 検出 A3
            mediaSizeWidth = 308865;
            if(subs >= 432000){
                mediaSizeHeight = 478242;
                sidepaddings = 14732;
            }else{
                mediaSizeHeight = 436778;
                sidepaddings = 5969;
            }
        } else if(main >= 257000){                      // 検出 B4
            mediaSizeWidth = 260097;
            mediaSizeHeight = 368385;
            sidepaddings = 1588;
        } else{                                         // 検出 A4 初期値
            mediaSizeWidth = 219457;
            if(subs >= 356000){
                mediaSizeHeight = 361697;
            } else if(subs >= 297000){                  // 検出 A4
                mediaSizeHeight = 310374;
                sidepaddings = 4763;
            }else{
                mediaSizeHeight = 283465;
            }

        }

        // The side padding becomes the left and right margin only when margins are enabled;
        // without them all four margins are 0.
        if(hasMargine){
            horizontalMargin = sidepaddings;
        }

        CJT.PrintTicketSection.Builder ps_builder = CJT.PrintTicketSection.newBuilder();
        // The dpi vendor id is carried over from the base ticket, so getFaxResolution and
        // isChanged still see the chosen resolution.
        ps_builder.setMediaSize(CJT.MediaSizeTicketItem.newBuilder()
            .setWidthMicrons(mediaSizeWidth)
            .setHeightMicrons(mediaSizeHeight))
            .setDpi(CJT.DpiTicketItem.newBuilder()
                    .setHorizontalDpi(200)
                    .setVerticalDpi(200)
                    .setVendorId(basePrintTicketSection.getDpi().getVendorId()))
            .setColor(CJT.ColorTicketItem.newBuilder()
                    .setType(CDD.Color.Type.STANDARD_COLOR))
            .setFitToPage(CJT.FitToPageTicketItem.newBuilder()
                    .setType(CDD.FitToPage.Type.FIT_TO_PAGE))
            .setMargins(CJT.MarginsTicketItem.newBuilder()
                    .setLeftMicrons(horizontalMargin)
                    .setTopMicrons(topMargin)
                    .setRightMicrons(horizontalMargin)
                    .setBottomMicrons(bottomMargin))
            .setPageOrientation(CJT.PageOrientationTicketItem.newBuilder()
                    .setType(CDD.PageOrientation.Type.AUTO))
            .setDuplex(CJT.DuplexTicketItem.newBuilder()
                    .setType(CDD.Duplex.Type.NO_DUPLEX));

        // Only the first "pdf_convert_mode" vendor item is copied; other vendor items of the base
        // ticket are dropped.
        for (CJT.VendorTicketItem item: basePrintTicketSection.getVendorTicketItemList()) {
            if ("pdf_convert_mode".equals(item.getId())) {
                ps_builder.addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue(item.getValue());
                break;
            }
        }

        CJT.CloudJobTicket ticket = Preconditions.checkNotNull(CJT.CloudJobTicket.newBuilder()
            .setPrint(ps_builder.build())
            .build());

        // Output goes to the fax function's working directory, one page per sheet, with the
        // margins kept in the output.
        File tempFolder = Preconditions.checkNotNull(TheDir.FaxTxFunc.getDir());
        VirtualPrinter.VpOption vpOption = new VirtualPrinter.VpOption(ticket)
                .setOutDir(tempFolder)
                .setNin1(1)
                .setOutputWithMargin(true);
        return new VirtualPrinter(context, vpOption);
    }

    /**
     * "STD" as the dpi vendor id means Standard, and any other id means Fine.
     */
    private static FaxBmpMng.FaxResolution getFaxResolution(CJT.PrintTicketSection basePrintTicketSection){
        FaxBmpMng.FaxResolution resolution;
        if (basePrintTicketSection.getDpi().getVendorId().equals("STD")) {
            resolution = FaxBmpMng.FaxResolution.Standard;
        } else {
            resolution = FaxBmpMng.FaxResolution.Fine;
        }
        return resolution;
    }

    /**
     * Converts the ticket's margins from microns to dots using the dpi of each axis, truncating
     * toward zero. With top 1000 and bottom 5000 microns this gives 7 and 39 at 200 dpi vertical,
     * and 3 and 19 at 100 dpi. checkState fails when the ticket has no dpi item.
     */
    private static Rect getMargin(VirtualPrinter vp)
    {
        CJT.PrintTicketSection section = vp.getPrintTicket();


        Preconditions.checkState(section.hasDpi(), "not found dpi in CJT");

        CJT.MarginsTicketItem margins = section.getMargins();
        CJT.DpiTicketItem dpi = section.getDpi();
        int left = (int) (margins.getLeftMicrons() * DOT_PER_MICRON * dpi.getHorizontalDpi());
        int top = (int) (margins.getTopMicrons() * DOT_PER_MICRON * dpi.getVerticalDpi());
        int right = (int) (margins.getRightMicrons() * DOT_PER_MICRON * dpi.getHorizontalDpi());
        int bottom = (int) (margins.getBottomMicrons() * DOT_PER_MICRON * dpi.getVerticalDpi());
        Rect margin = new Rect(left, top, right, bottom);

        return margin;
    }

    /**
     * Scales the bitmap rectangle by a single factor so it fits the printable area in both
     * directions, moves its centre to the centre of that area, and stores the result as the auto
     * layout. For example, paper 1000 by 1400 with margins left 10, top 20, right 10, bottom 30
     * and a 500 by 500 bitmap at the origin gives scales 2.7 and 1.96, so 1.96 is used; the 980 by
     * 980 rectangle is then shifted by dx 10 and dy 205 to span 10,205 to 990,1185.
     */
    private static void adjustPaperView(PaperViewParam paperView, Rect margin)
    {
        float paperHeight = paperView.getPaperHeight();
        float paperWidth = paperView.getPaperWidth();
        RectFF bitmapRect = new RectFF(paperView.getBitmapRect());
        // scaling
        float scaleH = (paperHeight - margin.top - margin.bottom) /
                (bitmapRect.bottom - bitmapRect.top);
        float scaleW = (paperWidth - margin.left - margin.right) /
                (bitmapRect.right - bitmapRect.left);
        float scale = Math.min(scaleH, scaleW);
        // All four edges are multiplied, so the rectangle's position scales along with its size;
        // the translation below recentres it either way.
        bitmapRect.left *= scale;
        bitmapRect.top *= scale;
        bitmapRect.right *= scale;
        bitmapRect.bottom *= scale;
        // move
        float dy = (paperHeight - margin.bottom + margin.top) / 2 - (bitmapRect.bottom + bitmapRect.top) / 2;
        float dx = (paperWidth - margin.right + margin.left) / 2 - (bitmapRect.right + bitmapRect.left) / 2;
        bitmapRect.top += dy;
        bitmapRect.bottom += dy;
        bitmapRect.left += dx;
        bitmapRect.right += dx;
        paperView.setBitmapAutoLayout(bitmapRect);
    }

    /* Detect charset from text file. */
    protected Charset detectCharset(final Uri uri) {
        // The result is UTF-8 whenever detection finds nothing or the file cannot be read, because
        // the IOException below is swallowed.
        Charset charset = Charset.forName("UTF-8");
        // The file is fed to the detector in chunks of 4096 bytes until the end of the file or
        // until the detector reports it is done.
        final int READ_DATA_SIZE = 0x1000;
        byte[] readBuffer = new byte[READ_DATA_SIZE];

        FileInputStream fis = null;

        try {
            // The URI's path is opened as a plain file path; if opening fails, the IOException
            // leaves the UTF-8 default in place.
            fis = new FileInputStream(uri.getPath());

            UniversalDetector detector = new UniversalDetector(null);

            int readSize = 0;
            while (((readSize = fis.read(readBuffer)) > 0) && detector.isDone() == false) {
                detector.handleData(readBuffer, 0, readSize);
            }
            // dataEnd makes the detector settle on a guess from whatever it has seen, even after a
            // partial read.
            detector.dataEnd();

            String detectedCharset = detector.getDetectedCharset();
            if (detectedCharset != null) {
                Charset tmpCharset = Charset.forName(detectedCharset);
                if (tmpCharset != null) {
                    charset = tmpCharset;
                }
            }

            detector.reset();

        } catch (IOException e) {

        } finally {
            // The stream is closed on every path, and errors from close are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return charset;

    }


}
