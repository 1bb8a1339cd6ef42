/*
 * Builds and refreshes the fax-send preview for FaxTxActivity by turning results from the filer,
 * scanner, editor, settings and phone-book screens into rendered pages or updated ticket state.
 * PDF, plain-text and office documents first go through a CloudConvertTask, whose output pages an
 * EntryPreviewTask renders. Photos and scans go straight to an EntryPreviewTask. Settings changes
 * rebuild the cloud job ticket, store it on both the activity and the FaxTxFunc, and, when needed,
 * start a ReloadPreviewTask over the existing preview list. Every render uses a PageRenderer whose
 * ticket createPrintJob derives from the current print section, and each task ends by pointing the
 * activity's preview view at a CjtPreviewBitmapLoadAdapter built from its renderer's ticket.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.office.OfficePageCloudConverter;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.CloudPdfClient;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicket;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.CloudConvertTask;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxBmpMng;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxEntryPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPreviewImageList;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxSendPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.edit.EditPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneNumbersActivity;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.RectFF;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT.CloudJobTicket;
import com.obvovan.mfc.gcp.descriptor.CJT.ColorTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.DpiTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.DuplexTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.FitToPageTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.MarginsTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.MediaSizeTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.PageOrientationTicketItem;
import com.obvovan.mfc.gcp.descriptor.CJT.PrintTicketSection;
import com.obvovan.mfc.gcp.descriptor.CJT.VendorTicketItem;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.apache.http.impl.client.DefaultHttpClient;
import org.mozilla.universalchardet.UniversalDetector;

import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;
import com.obvovan.mfc.brprint.generic.FileUtility;
import app.print.source.BasePrintableSource;
import app.print.source.PageRenderer;
import validation.Checks;

public class FaxTxPreviewHelper {
    private static final String TAG = "b";

    /**
     * Dialog tag for the progress dialog of EntryPreviewTask; ReloadPreviewTask uses
     * CHANGE_DIALOG_TAG instead, so the two progress dialogs carry different tags.
     */
    public static final String CREATE_DIALOG_TAG = "fatag.create.preview.dialog " + FaxTxPreviewHelper.class.getSimpleName();
    public static final String CHANGE_DIALOG_TAG = "fmtag.change.preview.dialog " + FaxTxPreviewHelper.class.getSimpleName();

    private final FaxTxActivity activity;
    private final FaxTxFunc faxFunc;
    /**
     * Shared with the activity: it holds the running EntryPreviewTask as the file task and the
     * CloudConvertTask as job-ticket provider, which lets the conversion task's cancel path reach
     * and cancel the preview task it started.
     */
    final FaxTxActivity.TaskHolder previewHolder;

    public FaxTxPreviewHelper(final FaxTxActivity activity, final FaxTxActivity.TaskHolder previewHolder) {
        this.activity = activity;
        // Fails at construction if the activity has no FaxTxFunc yet, so the helper must be
        // created after the activity has set one up; every later use of faxFunc relies on this.
        this.faxFunc = Checks.requireNonNull(activity.getFaxTxFunc());
        this.previewHolder = previewHolder;
    }

    /**
     * Scales the bitmap rectangle uniformly so it fits inside the paper minus the margins, then
     * centres it in that area and stores it as the auto layout. Example: paper 100 wide by 200
     * high, top margin 10, bottom 30, side margins 0, bitmap 0,0,50,50: scale is min(160/50,
     * 100/50) = 2, giving 0,0,100,100; yOffset is (200-30+10)/2 - 50 = 40 and xOffset is 0, so the
     * result spans top 40 to bottom 140, centred on 90, the middle of the printable band from 10
     * to 170.
     */
    private static void layoutBitmapOnPaper(final PaperViewParam pvp, final Rect pm) {
        final float paperHeight = pvp.getPaperHeight();
        final float paperWidth = pvp.getPaperWidth();
        final RectFF layout = new RectFF(pvp.getBitmapRect());
        // Taking the smaller of the two ratios keeps the aspect ratio and guarantees the scaled
        // bitmap fits in both directions; the other direction is left with spare space that the
        // offsets split evenly.
        final float bitmapScale = Math.min(
                (paperHeight - pm.top - pm.bottom) / (layout.bottom - layout.top),
                (paperWidth - pm.left - pm.right) / (layout.right - layout.left));
        final float lt, lb, ll, lr;
        lt = bitmapScale * layout.top;
        lb = bitmapScale * layout.bottom;
        ll = bitmapScale * layout.left;
        lr = bitmapScale * layout.right;
        // The first term is the centre of the printable band between the top margin and
        // paperHeight minus the bottom margin; subtracting the scaled bitmap's centre gives the
        // shift that lines the two centres up.
        final float yOffset = (paperHeight - pm.bottom + pm.top) / 2.0f - (lb + lt) / 2.0f;
        final float xOffset = (paperWidth - pm.right + pm.left) / 2.0f - (lr + ll) / 2.0f;
        layout.top = lt + yOffset;
        layout.bottom = lb + yOffset;
        layout.left = ll + xOffset;
        layout.right = lr + xOffset;
        pvp.setBitmapAutoLayout(layout);
    }

    /**
     * Chooses a conversion job ticket and converter from the intent's MIME type, then starts a
     * CloudConvertTask; when the conversion is ready, that task renders its output pages with an
     * EntryPreviewTask built from the given section.
     */
    private void convertAndPreview(final Intent intent, final PrintTicketSection section) {
        final Context context = activity;
        final ProgressDialogFragment progressDialog = DialogFactory.createProgressDialog(context);

        CloudConvertJobTicket jobTicket;
        CloudConvertApi converter;

        if ("application/pdf".equals(intent.getType())) {
            jobTicket = new PdfJobTicket();
            converter = new CloudPdfClient(context, new CloudHttpClient(new DefaultHttpClient()));
        } else if ("text/plain".equals(intent.getType())) {
            final TextJobTicket ticket = new TextJobTicket();
            // Text pages are sent as JPEG at quality 50, with the charset guessed from the file
            // itself and the FaxTxFunc's current cloud job ticket attached.
            ticket.setCompressFormat(Bitmap.CompressFormat.JPEG);
            ticket.setCompressQuality(50);
            ticket.setCharset(detectCharset(intent.getData()));
            ticket.setCloudJobTicket(faxFunc.getCloudJobTicket());

            jobTicket = ticket;
            converter = new TextClientAdapter(context);
        } else if (MimeTypes.EXCEL_MIME_TYPES.contains(intent.getType())) {
            // Excel input needs the office job ticket passed in the intent extra; checkNotNull
            // throws if either the ticket or its printer-setting list is missing. Only the
            // settings list and file id are copied into the fresh ticket.
            final OfficeJobTicket extraJobTicket = (OfficeJobTicket) intent.getSerializableExtra(PrintPreviewActivity.EXTRA_OFFICE_JOB_TICKET);

            final OfficeJobTicket ticket = new OfficeJobTicket();
            final OfficeJobTicket argsJobTicket = Checks.checkNotNull(extraJobTicket, "excel argsOfficeJobTicket not have.");
            ticket.setExcelPrinterSettingList(Checks.checkNotNull(
                    argsJobTicket.getExcelPrinterSettingList(), "ExcelPrinterSettingList not have"));
            ticket.setFileId(argsJobTicket.getFileId());
            jobTicket = ticket;

            converter = new OfficePageCloudConverter(context, new CloudHttpClient(new DefaultHttpClient()));
        } else {
            // Every other MIME type, including office types not in the Excel set, gets an empty
            // OfficeJobTicket and the office converter.
            jobTicket = new OfficeJobTicket();
            converter = new OfficePageCloudConverter(context, new CloudHttpClient(new DefaultHttpClient()));
        }

        // Final copies so the anonymous classes below can capture the ticket and converter chosen
        // in the branches above.
        final CloudConvertJobTicket finalJobTicket = jobTicket;
        final CloudConvertApi finalConverter = converter;

        // The Handler binds to the calling thread's looper, so the task is built and started on a
        // later pass of that thread's message loop rather than inside the current callback.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final CloudConvertTask task = new CloudConvertTask(
                        context,
                        Checks.requireNonNull(activity.getSupportFragmentManager()),
                        Checks.requireNonNull(TheDir.FaxTxFunc.getDir()),
                        Checks.requireNonNull(intent.getData()),
                        Checks.requireNonNull(intent.getType()),
                        finalJobTicket,
                        finalConverter,
                        progressDialog) {

                    @Override
                    protected void onReady() {
                        // Nothing is rendered if the conversion was cancelled. The renderer uses
                        // fax-preview margins, and a preview starts only when the conversion
                        // collected at least one page URI.
                        if (!isCancelled()) {
                            final PageRenderer printJob = createPrintJob(activity, section, true);
                            List<Uri> sampledInputUris = getCollector().getUris();
                            if (!sampledInputUris.isEmpty()) {
                                final EntryPreviewTask previewTask = new EntryPreviewTask(activity, printJob, intent.getType());
                                // Registering the preview task in the shared holder before
                                // executing it lets onCancelled4, and the activity, cancel it
                                // later.
                                previewHolder.setFileTask(previewTask);
                                previewTask.execute(FaxTxEntryPreviewItem.createItemArray(sampledInputUris));
                                // Covers a cancel that arrives while the preview task is being
                                // started: the just-started preview task is cancelled too.
                                if (isCancelled()) {
                                    previewTask.cancel(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled4() {
                        // Cancels whatever file task the holder currently has, which is the
                        // EntryPreviewTask started in onReady if one was started, before the base
                        // class finishes its own cancel handling.
                        final AsyncTaskWithTPE editTask = previewHolder.getFileTask();
                        if (editTask != null) editTask.cancel(true);
                        super.onCancelled4();
                    }
                };
                // The conversion task is stored as the job-ticket provider before it runs, so the
                // holder can reach it from the first moment of execution.
                previewHolder.setJobTicketProvider(task);
                task.execute();
            }
        });
    }

    /**
     * Maps the dpi item's vendor id to a fax resolution: exactly "STD" gives Standard, and any
     * other id gives Fine. The vendor id is compared, not the dpi numbers.
     */
    private static FaxBmpMng.FaxResolution resolutionOf(PrintTicketSection ticket) {
        FaxBmpMng.FaxResolution resolution;
        if (ticket.getDpi().getVendorId().equals("STD")) {
            resolution = FaxBmpMng.FaxResolution.Standard;
        } else {
            resolution = FaxBmpMng.FaxResolution.Fine;
        }
        return resolution;
    }

    /**
     * Converts the ticket's margins from microns to dots at the ticket's dpi, truncating each side
     * toward zero. Example at 200 dpi: a bottom margin of 5000 microns is 5000 * 3.937e-5 * 200 =
     * 39.37, which becomes 39 dots, and a top margin of 1000 microns becomes 7. checkState throws
     * when the ticket has no dpi item.
     */
    private static Rect getMarginRect(final PageRenderer printJob) {
        final PrintTicketSection ticket = printJob.getPrintTicket();
        Checks.checkState(ticket.hasDpi(), "not found dpi in CJT");
        final MarginsTicketItem margins = ticket.getMargins();
        final DpiTicketItem dpi = ticket.getDpi();
        // microns to inches, then to dots
        return new Rect(
                (int) (margins.getLeftMicrons() * 3.937007874015748e-05 * dpi.getHorizontalDpi()),
                (int) (margins.getTopMicrons() * 3.937007874015748e-05 * dpi.getVerticalDpi()),
                (int) (margins.getRightMicrons() * 3.937007874015748e-05 * dpi.getHorizontalDpi()),
                (int) (margins.getBottomMicrons() * 3.937007874015748e-05 * dpi.getVerticalDpi())
        );
    }

    /**
     * Builds a renderer whose ticket copies only the paper-size class, the dpi vendor id and the
     * pdf_convert_mode item from src; every other setting is fixed here.
     */
    private static PageRenderer createPrintJob(final Context context, final PrintTicketSection src, final boolean isFaxPreview) {
        final PrintTicketSection.Builder section = PrintTicketSection.newBuilder();
        final int srcPaperWidth = src.getMediaSize().getWidthMicrons();
        final int srcPaperHeight = src.getMediaSize().getHeightMicrons();

        // Margins are nonzero only for a fax preview: 1000 microns on top, 5000 on the bottom, and
        // a left margin picked per paper bucket below. The right margin reuses the left value, so
        // the sides are symmetric.
        int leftMarginMicrons = 0;
        int topMarginMicrons = isFaxPreview ? 1000 : 0;
        int bottomMarginMicrons = isFaxPreview ? 5000 : 0;

        int paperWidthMicrons;
        int paperHeightMicrons;

        // Buckets the source paper by width, and then by height, into fixed output sizes. Example:
        // a 210000 x 297000 micron source fails both width tests, gets width 219457, passes the
        // 297000 height test, and so gets height 310374 and, for a fax preview, a left and right
        // margin of 4763.
        if (srcPaperWidth >= 279000) {
            paperWidthMicrons = 308865;
            if (srcPaperHeight >= 432000) {
                paperHeightMicrons = 478242;
                if (isFaxPreview) leftMarginMicrons = 14732;
            } else {
                paperHeightMicrons = 436778;
                if (isFaxPreview) leftMarginMicrons = 5969;
            }
        } else if (srcPaperWidth >= 257000) {
            paperWidthMicrons = 260097;
            paperHeightMicrons = 368385;
            if (isFaxPreview) leftMarginMicrons = 1588;
        } else {
            paperWidthMicrons = 219457;
            if (srcPaperHeight >= 356000) {
                paperHeightMicrons = 361697;
                if (isFaxPreview) leftMarginMicrons = 1778;
            } else if (srcPaperHeight >= 297000) {
                paperHeightMicrons = 310374;
                if (isFaxPreview) leftMarginMicrons = 4763;
            } else {
                paperHeightMicrons = 283465;
                if (isFaxPreview) leftMarginMicrons = 1778;
            }
        }

        section.setMediaSize(MediaSizeTicketItem.newBuilder().setWidthMicrons(paperWidthMicrons).setHeightMicrons(paperHeightMicrons));
        // Resolution is fixed at 200 x 200 dpi, but the source's vendor id is kept, so
        // resolutionOf on this ticket still gives the Standard or Fine choice of src.
        section.setDpi(DpiTicketItem.newBuilder().setHorizontalDpi(200).setVerticalDpi(200).setVendorId(src.getDpi().getVendorId()));
        // Colour, fit-to-page, automatic orientation and single-sided output are fixed and do not
        // depend on src.
        section.setColor(ColorTicketItem.newBuilder().setType(CDD.Color.Type.STANDARD_COLOR));
        section.setFitToPage(FitToPageTicketItem.newBuilder().setType(CDD.FitToPage.Type.FIT_TO_PAGE));
        section.setMargins(MarginsTicketItem.newBuilder().setLeftMicrons(leftMarginMicrons).setTopMicrons(topMarginMicrons).setRightMicrons(leftMarginMicrons).setBottomMicrons(bottomMarginMicrons));
        section.setPageOrientation(PageOrientationTicketItem.newBuilder().setType(CDD.PageOrientation.Type.AUTO));
        section.setDuplex(DuplexTicketItem.newBuilder().setType(CDD.Duplex.Type.NO_DUPLEX));

        // carry the pdf_convert_mode vendor item over into the new section
        for (VendorTicketItem s : src.getVendorTicketItemList()) {
            if ("pdf_convert_mode".equals(s.getId())) {
                section.addVendorTicketItemBuilder().setId("pdf_convert_mode").setValue(s.getValue());
                // Stops at the first match, so at most one pdf_convert_mode item is carried over.
                break;
            }
        }

        final CloudJobTicket cjt = Checks.requireNonNull(CloudJobTicket.newBuilder().setPrint(section.build()).build());

        // The output directory is the same TheDir.FaxTxFunc directory that convertAndPreview hands
        // to CloudConvertTask.
        final File outDir = Checks.requireNonNull(TheDir.FaxTxFunc.getDir());
        // One page per sheet, and the rendered output keeps the margins set in the ticket.
        final PageRenderer.PrintOptions options = new PageRenderer.PrintOptions(cjt)
                .setOutDir(outDir)
                .setPagesPerSheet(1)
                .setOutputWithMargin(true);
        return new PageRenderer(context, options);
    }

    /**
     * Like createPrintJob with fax margins, but the dpi item is replaced by 200 x 100 for Standard
     * resolution or by 200 x 200 for Fine. The replacement dpi item holds only the two dpi values.
     * The options object from the first renderer is reused with the new ticket.
     */
    public static PageRenderer createPrintJobForResolution(final Context context, final PrintTicketSection src) {
        FaxBmpMng.FaxResolution resolution = resolutionOf(src);

        final PageRenderer.PrintOptions options = FaxTxPreviewHelper.createPrintJob(context, src, true).getOptions();
        PrintTicketSection.Builder section = PrintTicketSection.newBuilder(options.getCloudJobTicket().getPrint());
        if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
            section.setDpi(DpiTicketItem.newBuilder().setHorizontalDpi(200).setVerticalDpi(100));
        } else {
            section.setDpi(DpiTicketItem.newBuilder().setHorizontalDpi(200).setVerticalDpi(200));
        }

        options.setTicket(Checks.requireNonNull(CloudJobTicket.newBuilder().setPrint(section.build()).build()));
        return new PageRenderer(context, options);
    }


    /**
     * Guesses a text file's charset with UniversalDetector and falls back to UTF-8. The URI's path
     * is opened as a local file, so this expects a file URI.
     */
    protected Charset detectCharset(Uri uri) {
        Charset charSet = Charset.forName("UTF-8");
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(uri.getPath());

            byte[] buf = new byte[4096];
            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            // Feeds the detector 4096-byte chunks until end of file or until the detector reports
            // that it has decided, so a large file is usually not read in full.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            // dataEnd makes the detector settle on its best guess even when it stopped on end of
            // file without deciding.
            detector.dataEnd();

            String encoding = detector.getDetectedCharset();

            // A null result means the detector could not decide, and UTF-8 stays in place.
            if (encoding != null) {
                final Charset currentCharset = Charset.forName(encoding);
                if (currentCharset != null) {
                    charSet = currentCharset;
                }
            }
            detector.reset();

        } catch (IOException e) {
            // keep the default charset

        } finally {

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // ignore close failure
            }

        }

        return charSet;
    }

    /**
     * Reports a change only when the paper width, the paper height or the dpi vendor id differs;
     * colour, margins and the other ticket items are not compared.
     */
    boolean hasTicketChanged(final CloudJobTicket oldTicket, final CloudJobTicket newTicket) {
        final MediaSizeTicketItem oldSize = oldTicket.getPrint().getMediaSize();
        final MediaSizeTicketItem newSize = newTicket.getPrint().getMediaSize();
        if (oldSize.getWidthMicrons() != newSize.getWidthMicrons()
                || oldSize.getHeightMicrons() != newSize.getHeightMicrons()) {
            return true;
        }

        final String oldDPI = oldTicket.getPrint().getDpi().getVendorId();
        final String newDPI = newTicket.getPrint().getDpi().getVendorId();
        return !oldDPI.equals(newDPI);
    }

    /**
     * Handles the edit screen's result. Only an OK result with the edited flag set does anything;
     * it then rebuilds the preview from the returned item list.
     */
    public void onEditPreviewResult(final int resultCode,
                                    final Intent data,
                                    final PrintTicketSection section) {


        if (resultCode == Activity.RESULT_OK && data != null) {
            final boolean isImageEdited = data.getBooleanExtra(EditPreviewActivity.EXTRA_IMAGE_EDITED, false);
            if (isImageEdited) {
                // Marks the send as not started and records the edit on the activity;
                // onSettingChanged later reads imageEdited to decide whether a paper-size change
                // needs the delete-edited-image dialog.
                activity.setSendStarted(false);
                activity.setImageEdited(isImageEdited);
                final ArrayList<FaxTxSendPreviewItem> previewList
                        = (ArrayList<FaxTxSendPreviewItem>) data.getSerializableExtra(EditPreviewActivity.EXTRA_PREVIEW_IMAGES);
                if (previewList != null) {
                    final FaxTxPreviewImageList images = new FaxTxPreviewImageList(previewList);
                    final Handler h = new Handler();
                    h.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    final PageRenderer printJob = createPrintJob(activity, section, true);
                                    // Partial reload, with fullReload false: only items whose
                                    // paper view parameters differ from the stored ones with the
                                    // same UUID are re-rendered, and unknown UUIDs are appended
                                    // without rendering.
                                    final ReloadPreviewTask task = new ReloadPreviewTask(activity, printJob, false);
                                    task.execute(images);
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Dispatches only on resultCode, which is matched against the filer's result codes rather than
     * RESULT_OK. Document codes start a cloud conversion, the photo code renders local images, and
     * any other code renders nothing.
     */
    public void onFilerResult(final int resultCode,
                              final Intent data,
                              final PrintTicketSection section) {
        if (data == null) {
            return;
        }

        // The fax type is handed to the activity at the end. The early returns, for null data or
        // an empty photo list, skip that step.
        String faxType = "";
        if (resultCode == FilerMainActivity.ResultCodeFrom.DOCUMENT_TXT_RESULT.getCode()) {
            faxType = "TXT Fax";
            convertAndPreview(data, section);

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.DOCUMENT_PDF_RESULT.getCode()) {
            faxType = "PDF FAx";
            convertAndPreview(data, section);

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode()) {
            faxType = "Office Fax";
            convertAndPreview(data, section);

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.PHOTO_RESULT.getCode()) {
            faxType = "Photo Fax";

            final Bundle extras = data.getExtras();
            // The photo result carries its picks as an ArrayList of URI strings under the
            // "imageUri" extra.
            final ArrayList<String> imageUris
                    = (ArrayList<String>) extras.get("imageUri");

            List<Uri> uris = new ArrayList<>();
            for (String imageUri : imageUris) {
                Uri uri = Uri.parse(imageUri);
                // On API level 33 and above, read permission on each picked URI is granted to the
                // app's own package before the URI is used.
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.grantUriPermission("com.obvovan.mfc.brprint", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                uris.add(uri);
            }

            // Returns before any rendering and before the fax type is recorded when no photo URIs
            // came back.
            if (uris.size() <= 0) return;

            final PageRenderer printJob = createPrintJob(activity, section, true);
            final Handler h = new Handler();
            h.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Falls back to "image/jpeg" when the intent has no type, which
                            // isImageType treats as an image, so the add button stays visible.
                            final String mimeType = data.getType() != null ? data.getType() : "image/jpeg";
                            final EntryPreviewTask previewTask = new EntryPreviewTask(activity, printJob, mimeType);
                            previewHolder.setFileTask(previewTask);
                            previewTask.execute(FaxTxEntryPreviewItem.createItemArray(uris));
                        }
                    }
            );

        } else if (resultCode == FilerMainActivity.ResultCodeFrom.CLOUD_RESULT.getCode()) {
            faxType = "";
        } else if (resultCode == FilerMainActivity.ResultCodeFrom.WEB_RESULT.getCode()) {
            faxType = "";
        } else if (resultCode == FilerMainActivity.ResultCodeFrom.EMAIL_RESULT.getCode()) {
            faxType = "";
        } else {
            faxType = "";
        }

        activity.setFaxTypeForBfirst(faxType);
    }

    /**
     * Applies settings returned from the settings screen. A changed pdf_convert_mode value
     * triggers a full reconversion of the filer document; otherwise a change in paper size or dpi
     * vendor id triggers a full reload of the existing pages.
     */
    public void onSettingResult(final int resultCode,
                                final Intent data,
                                final Intent filerData) {
        if (resultCode != Activity.RESULT_OK || data == null) return;

        final List oldTicketList
                = (List) data.getSerializableExtra("SettingPreferenceFragment_settingParam");

        // Builds the new ticket from the printer's capabilities section and the returned setting
        // list.
        CloudJobTicket newTicket = SettingUtility.fromFaxPrintCapabilities(Checks.requireNonNull(activity.printerSection), oldTicketList);
        // The comparison and the old pdf_convert_mode item must both be read from
        // activity.cloudJobTicket before the next line replaces it; afterwards both would see the
        // new ticket.
        final boolean isChanged = hasTicketChanged(Checks.requireNonNull(activity.cloudJobTicket), newTicket);
        final VendorTicketItem lastItem = GcpDescHelper.getVendorTicketItem(Checks.requireNonNull(activity.cloudJobTicket).getPrint().getVendorTicketItemList(), "pdf_convert_mode");
        final VendorTicketItem currentTicket = GcpDescHelper.getVendorTicketItem(newTicket.getPrint().getVendorTicketItemList(), "pdf_convert_mode");

        activity.cloudJobTicket = newTicket;

        {
            // Replaces only the print section of the FaxTxFunc's ticket, so the other parts of
            // that ticket are kept.
            CloudJobTicket newJobTicket = Checks.requireNonNull(faxFunc).getCloudJobTicket().toBuilder().setPrint(newTicket.getPrint()).build();
            Checks.requireNonNull(faxFunc).setCloudJobTicket(Checks.requireNonNull(newJobTicket));
        }

        activity.updateMediaSizeText(newTicket);

        final PrintTicketSection newSection = newTicket.getPrint();

        final FaxTxPreviewImageList images = Checks.requireNonNull(activity.getFaxTxFunc()).getPreviewImageList();
        // Reconversion needs both tickets to carry pdf_convert_mode with different values and
        // needs the original filer intent; if any of these is missing, control falls through to
        // the paper and dpi check.
        if (lastItem != null
                && currentTicket != null
                && filerData != null
                && !lastItem.getValue().equals(currentTicket.getValue())) {

            // convert mode changed: convert the file again
            images.clearAll();
            convertAndPreview(Checks.requireNonNull(filerData), newSection);

        } else if (isChanged) {
            // A reload runs only when there are pages to re-render.
            if (newSection != null && images.size() > 0) {
                final Handler h = new Handler();
                h.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                final PageRenderer printJob = createPrintJob(activity, newSection, true);
                                final ReloadPreviewTask task = new ReloadPreviewTask(activity, printJob, true);
                                task.execute(images);
                            }
                        }
                );
            }
        }
    }

    /**
     * Appends each returned phone-book entry to the send list without checking for duplicates,
     * then tells the list adapter to redraw. Nothing happens unless the result is OK with data.
     */
    public void onPhoneNumbersResult(final int resultCode,
                                     final Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;

        final ArrayList<FaxTxPhoneBookInfo> phoneBookList
                = (ArrayList<FaxTxPhoneBookInfo>) data.getSerializableExtra(FaxTxPhoneNumbersActivity.EXTRA_PHONE_BOOKS_LIST);
        if (phoneBookList.size() > 0) {
            for (FaxTxPhoneBookInfo item : phoneBookList) {
                faxFunc.getSendFaxNumList().add(item);
            }
            Checks.requireNonNull(activity.getPhoneBookAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Renders scanned pages. The scanner returns absolute file paths under
     * "CopyMainActivity_scanFilePaths", and each path becomes a file URI.
     */
    public void onScanResult(final int resultCode,
                             final Intent data,
                             final PrintTicketSection section) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            final Bundle extras = data.getExtras();
            final String[] imagePath = (String[]) extras.get("CopyMainActivity_scanFilePaths");
            List<Uri> uris = new ArrayList<>();
            for (String path : imagePath) {
                uris.add(Uri.fromFile(new File(path)));
            }
            final PageRenderer printJob = createPrintJob(activity, section, true);
            final Handler h = new Handler();
            h.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // "scan/" is the fallback type when the intent has none, and
                            // isImageType counts it as an image, so the add button stays visible
                            // after scanning.
                            final String mimeType = data.getType() != null ? data.getType() : "scan/";
                            final EntryPreviewTask previewTask = new EntryPreviewTask(activity, printJob, mimeType);
                            previewHolder.setFileTask(previewTask);
                            previewTask.execute(FaxTxEntryPreviewItem.createItemArray(uris));
                        }
                    }
            );
        }
    }

    /**
     * Like onSettingResult, but without the pdf_convert_mode reconversion, and it also stores the
     * previous ticket on activity.oldTicket.
     */
    public void onSettingChanged(final int resultCode,
                                 final Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;

        final List settings
                = (List) data.getSerializableExtra("SettingPreferenceFragment_settingParam");

        final CloudJobTicket newTicket = SettingUtility.fromFaxPrintCapabilities(Checks.requireNonNull(activity.printerSection), settings);
        final boolean isChanged = hasTicketChanged(Checks.requireNonNull(activity.cloudJobTicket), newTicket);

        // The old ticket is saved on the activity before it is replaced, so it stays reachable
        // after this method returns.
        CloudJobTicket oldTicket = activity.oldTicket = activity.cloudJobTicket;
        activity.cloudJobTicket = newTicket;

        // When the paper size changed and pages were edited, only the dialog is shown.
        // activity.cloudJobTicket already holds the new ticket, but the FaxTxFunc ticket, the
        // media-size text and the preview are left as they were on this path. applyTicket performs
        // those steps together with a full reload.
        if (TicketHelper.isPaperSizeChanged(oldTicket, newTicket) && activity.imageEdited) {
            DialogFactory.createDeleteEditedImageDialog(activity).show(activity.getSupportFragmentManager(), "edited.image.delete.dialog");
            return;
        }
        {
            CloudJobTicket newJobTicket = Checks.requireNonNull(faxFunc).getCloudJobTicket().toBuilder().setPrint(newTicket.getPrint()).build();
            Checks.requireNonNull(faxFunc).setCloudJobTicket(Checks.requireNonNull(newJobTicket));
        }
        activity.updateMediaSizeText(newTicket);

        final PrintTicketSection section = newTicket.getPrint();
        // Re-renders only when the paper size or dpi vendor id changed and there are existing
        // pages.
        if (isChanged && section != null) {
            final FaxTxPreviewImageList images = Checks.requireNonNull(activity.getFaxTxFunc()).getPreviewImageList();

            if (images.size() > 0) {
                final Handler h = new Handler();
                h.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                final PageRenderer printJob = createPrintJob(activity, section, true);
                                final ReloadPreviewTask task = new ReloadPreviewTask(activity, printJob, true);
                                task.execute(images);
                            }
                        }
                );
            }
        }
    }

    /**
     * Pushes the ticket's print section into the FaxTxFunc, updates the media-size text, and does
     * a full reload of every existing page without comparing against the previous ticket.
     */
    public void applyTicket(final CloudJobTicket newTicket) {
        CloudJobTicket newJobTicket = Checks.requireNonNull(faxFunc).getCloudJobTicket().toBuilder().setPrint(newTicket.getPrint()).build();
        Checks.requireNonNull(faxFunc).setCloudJobTicket(Checks.requireNonNull(newJobTicket));
        activity.updateMediaSizeText(newTicket);

        final PrintTicketSection section = newTicket.getPrint();
        if (section != null) {
            final FaxTxPreviewImageList images = Checks.requireNonNull(activity.getFaxTxFunc()).getPreviewImageList();

            if (images.size() > 0) {
                final Handler h = new Handler();
                h.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                final PageRenderer printJob = createPrintJob(activity, section, true);
                                final ReloadPreviewTask task = new ReloadPreviewTask(activity, printJob, true);
                                task.execute(images);
                            }
                        }
                );
            }
        }
    }

    /**
     * Renders newly added pages (converted document pages, photos or scans) into send-preview
     * items on a background thread, appends them to the FaxTxFunc preview list, and refreshes the
     * preview view.
     */
    public static class EntryPreviewTask
            extends DialogAsyncTask<
            FaxTxEntryPreviewItem, List<FaxTxSendPreviewItem>> {
        /**
         * Set by doInBackground on any failure; onPostExecute2 shows the error dialog when it is
         * non-null and skips the list update.
         */
        private Throwable error = null; // set this member when an error occurred.
        private final FaxTxActivity activity;
        /**
         * Read once from the renderer's ticket at construction, so it reflects the dpi vendor id
         * of the section passed to createPrintJob.
         */
        FaxBmpMng.FaxResolution resolution;
        /**
         * doInBackground may replace this with a 200 x 100 dpi renderer for Standard resolution;
         * onPostExecute2 builds the preview adapter from whichever renderer is stored last.
         */
        private PageRenderer printJob;
        /**
         * Decides whether onPostExecute2 hides the add button.
         */
        private String mimeType;

        public EntryPreviewTask(final FaxTxActivity activity, final PageRenderer printJob, final String mimeType) {
            super();
            this.activity = activity;
            this.resolution = resolutionOf(printJob.getPrintTicket());
            this.printJob = printJob;
            this.mimeType = mimeType;
            super.setProgressDialog(DialogFactory.createProgressDialog(activity));
            super.setDialogTag(CREATE_DIALOG_TAG);
            super.setFragmentManager2(Checks.requireNonNull(activity.getSupportFragmentManager()));
        }

        /**
         * Appends rather than replaces, so successive entry tasks accumulate pages in the shared
         * preview list.
         */
        private void addToPreviewList(List<FaxTxSendPreviewItem> list) {
            FaxTxFunc faxTxFunc = Checks.requireNonNull(this.activity.getFaxTxFunc());
            faxTxFunc.getPreviewImageList().addAll(list);
        }

        /**
         * Thrown from inside the render callback, so a cancel stops printJob.print at the next
         * page instead of letting it finish.
         */
        private void checkCancelled() throws VirtualPrinterException {
            if (isCancelled()) {
                throw new VirtualPrinterException("Job is Cannelled");
            }
        }

        @Override
        protected List<FaxTxSendPreviewItem> doInBackground(final FaxTxEntryPreviewItem... params) {
            // The progress maximum is the number of input items, or 0 for null params; the
            // progress dialog is requested only for a nonzero maximum.
            setProgressStyle2(params != null ? params.length : 0);
            if (getProgressStyle() != 0) showProgressWhenReady();
            try {
                if (params != null) {
                    EntryBitmapCollector bitmapSource = new EntryBitmapCollector(params);
                    // print calls back into the collector page by page, and the collector fills
                    // its results list as each page is rendered.
                    printJob.print(bitmapSource);

                    List<FaxTxSendPreviewItem> results = bitmapSource.getResults();
                    // The margins are computed once from the renderer's ticket and used for every
                    // page's layout.
                    Rect pm = getMarginRect(printJob);
                    for (FaxTxSendPreviewItem r : results) {
                        layoutBitmapOnPaper(r.getPaperViewParam(), pm);
                    }

                    // For Standard resolution the renderer is swapped for one with a 200 x 100 dpi
                    // ticket after the pages are rendered, so only the preview adapter built in
                    // onPostExecute2 sees the halved vertical dpi.
                    if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
                        PrintTicketSection.Builder section = PrintTicketSection.newBuilder(printJob.getPrintTicket());
                        section.setDpi(DpiTicketItem.newBuilder().setHorizontalDpi(200).setVerticalDpi(100));

                        CloudJobTicket cloudJobTicket = Checks.requireNonNull(CloudJobTicket.newBuilder().setPrint(section.build()).build());
                        printJob = new PageRenderer(activity, printJob.getOptions().setTicket(cloudJobTicket));
                    }

                    return results;

                } else {
                    throw new IOException("params==null");
                }
            } catch (final IOException e) {
                error = e;
                return null;
            } catch (final VirtualPrinterException e) {
                error = e;
                return null;
            } catch (final Throwable e) {
                TheApp.logThrowable(TAG, e);
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute2(final List<FaxTxSendPreviewItem> result) {
            super.onPostExecute2(result);
            if (error != null) {
                error.printStackTrace();
                DialogFactory.createErrorDialog(activity).show(Checks.requireNonNull(getFragmentManager()), getClass().getSimpleName());
            } else {
                if (result != null) {
                    addToPreviewList(result);
                }

                // The preview view gets a fresh bitmap-load adapter for the current ticket; the
                // view mode is reset, and invalidate forces a redraw with the new pages.
                final TouchPreviewView previewView = (TouchPreviewView) activity.findViewById(R.id.fax_preview_view);
                final TouchPreviewParams params = previewView.getParams();
                PrintTicketSection section = printJob.getPrintTicket();
                DpiTicketItem dpi = section.getDpi();
                params.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(section));
                previewView.setParams(params);
                previewView.selectViewMode(ScaleMode.UNKNOWN);
                previewView.invalidate();

                ImageButton button =
                        (ImageButton) Checks.requireNonNull(activity.getSupportActionBar()).getCustomView().findViewById(R.id.btnAdd);

                // For non-image types, such as converted documents, the add button is hidden;
                // nothing in this class shows it again.
                if (button != null && !isImageType(mimeType)) {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Only the exact strings "image/jpeg" and "scan/" count as images, so a photo intent typed
         * "image/png" would hide the add button.
         */
        private boolean isImageType(String mimeType) {
            return "image/jpeg".equals(mimeType) || "scan/".equals(mimeType);
        }

        /**
         * Printable source fed to the renderer: page i comes from items[i], and each rendered page
         * becomes a black-and-white send-preview item collected in results.
         */
        private class EntryBitmapCollector extends BasePrintableSource {
            @Getter
            private ArrayList<FaxTxSendPreviewItem> results = new ArrayList<>();

            FaxTxEntryPreviewItem[] items;

            public EntryBitmapCollector(final FaxTxEntryPreviewItem[] items) {
                super();
                this.items = items;
            }

            @Override
            protected Uri getSourceUri(final int pageIndex) {
                return items[pageIndex].getPrintableBitmapUri();
            }

            /**
             * Returns null for every page; the renderer reads pages through getSourceUri instead.
             */
            @Override
            public Uri getPrintableBitmapUri(PageRenderer pr, int total, int pageIndex) {
                return null;
            }

            @Override
            public boolean hasPrintableSource(PageRenderer pr, int pageIndex) {
                // The renderer stops once the page index reaches the item count: with 3 items,
                // pages 0 to 2 are rendered.
                return pageIndex < items.length;
            }

            @Override
            public void onPrintableBitmapCreated(
                    PageRenderer pr, Uri dst, int pageIndex, int total)
                    throws VirtualPrinterException {
                // Checked before any file work, so a cancelled task throws before the page's cache
                // file is created.
                checkCancelled();

                try {
                    // Each page gets its own cache file in the renderer's output directory, named
                    // from its index; page 2 uses edit2.jpg.cache. deleteOnExit asks the JVM to
                    // remove it at exit.
                    final File tempFile = new File(pr.getOutputDir(), "edit" + Integer.toString(pageIndex) + ".jpg.cache");
                    tempFile.deleteOnExit();
                    FileUtility.copyFile(tempFile, new File(dst.getPath()));

                    // The item is built from the original source URI, the cache file and the
                    // rendered file dst; dst is also stored as the item's result bitmap.
                    final FaxTxSendPreviewItem item = FaxTxSendPreviewItem.createBwImageInstance(
                            activity,
                            getSourceUri(pageIndex),
                            Uri.fromFile(tempFile),
                            dst,
                            pr,
                            true);
                    item.setResultBitmapUri(dst);

                    List<FaxTxSendPreviewItem> results = this.results;
                    if (results != null) {
                        // Progress is published before adding, so it is the 1-based page number:
                        // the first page publishes 1.
                        publishProgress(results.size() + 1);
                        results.add(item);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // IO failures are rethrown as VirtualPrinterException so they abort the print
                    // and reach doInBackground's error handling.
                    throw new VirtualPrinterException(e);
                }
            }
        }
    }


    /**
     * Re-renders pages already in the FaxTxFunc preview list after a settings change or an edit,
     * working on a copy of that list and returning the copy.
     */
    public static class ReloadPreviewTask
            extends DialogAsyncTask<FaxTxPreviewImageList, FaxTxPreviewImageList> {
        private Throwable error = null; // set this member when an error occurred.
        /**
         * Set by cancel and checked before each item in doInBackground, so a cancel stops the
         * reload between items.
         */
        private boolean cancelled = false;
        /**
         * True re-lays-out and re-renders every matching item at the new paper size; false
         * re-renders only items whose paper view parameters changed.
         */
        final private boolean fullReload;
        private final FaxTxActivity activity;
        FaxBmpMng.FaxResolution resolution;
        private PageRenderer printJob;

        public ReloadPreviewTask(final FaxTxActivity activity, final PageRenderer printJob, final boolean fullReload) {
            super();
            this.activity = activity;
            this.resolution = resolutionOf(printJob.getPrintTicket());
            this.printJob = printJob;
            this.fullReload = fullReload;
            super.setProgressDialog(DialogFactory.createProgressDialog(activity));
            super.setDialogTag(CHANGE_DIALOG_TAG);
            super.setFragmentManager2(Checks.requireNonNull(activity.getSupportFragmentManager()));
        }

        /**
         * Counts items rendered so far and is published after each one; the first publish sends 0.
         */
        int progress = 0;

        @Override
        protected FaxTxPreviewImageList doInBackground(final FaxTxPreviewImageList... params) {
            final FaxTxFunc faxFunc = Checks.requireNonNull(activity.getFaxTxFunc());
            final FaxTxPreviewImageList oldItems = faxFunc.getPreviewImageList();
            final FaxTxPreviewImageList newItems = new FaxTxPreviewImageList();
            // newItems starts as a copy of the current preview list, and items are matched against
            // it by image UUID below.
            newItems.addAll(oldItems);

            try {
                // Exactly one list must be passed; any other count is reported through error.
                if (params == null || params.length != 1) {
                    throw new IOException("the size of params must be 1.");
                }
                final FaxTxPreviewImageList newItemsTmp = new FaxTxPreviewImageList();
                newItemsTmp.addAll(params[0]); // copy the list

				/* *
				 * count jobs
				 */
                int count = 0;
                // The progress maximum counts only items that will be rendered: all of them on a
                // full reload, otherwise only the known UUIDs whose paper parameters differ. New
                // UUIDs are not counted because they are appended without rendering.
                if (fullReload) {
                    count = newItemsTmp.size();
                } else {
                    for (final FaxTxSendPreviewItem newItem : newItemsTmp) {
                        final int index = newItems.indexOf(newItem.getImageUuid());
                        if (index >= 0) {
                            final FaxTxSendPreviewItem oldItem = newItems.get(index);
                            if (PaperViewParam.hasDifference(oldItem.getPaperViewParam(), newItem.getPaperViewParam())) {
                                count++;
                            }
                        }
                    }
                }
                setProgressStyle2(count);
                publishProgress(progress);

				/* *
				 * create print jobs
				 */
                for (FaxTxSendPreviewItem newItem : newItemsTmp) {
                    if (cancelled) {
                        throw new IOException("task has been cancelled");
                    }

                    int index = newItems.indexOf(newItem.getImageUuid());

                    // An item with an unknown UUID is appended as it is, without any rendering.
                    if (index < 0) {
                        newItems.add(newItem);

                    } else {
                        final FaxTxSendPreviewItem oldItem = newItems.get(index);
                        if (fullReload || PaperViewParam.hasDifference(oldItem.getPaperViewParam(), newItem.getPaperViewParam())) {
                            oldItem.setPaperViewParam(newItem.getPaperViewParam());
                            oldItem.setFaxtxContext(activity);
                            if (fullReload) {
                                // The same-object case happens when the caller passes the
                                // FaxTxFunc's own preview list, as applyTicket, onSettingChanged
                                // and onSettingResult do; the paper size is then reset to the size
                                // derived from the new renderer before the layout is redone.
                                if (oldItem == newItem) {
                                    oldItem.getPaperViewParam().setPaperSize(FaxTxSendPreviewItem.getFaxPaperSize(printJob));
                                }
                                // autoLayout runs first, and layoutBitmapOnPaper then overrides
                                // its result by fitting and centring the bitmap inside the new
                                // margins.
                                oldItem.autoLayout(
                                        activity, Bitmap.CompressFormat.JPEG);
                                final Rect pm = getMarginRect(printJob);
                                layoutBitmapOnPaper(oldItem.getPaperViewParam(), pm);
                            }
                            // Renders just this one item through its own printable source.
                            printJob.print(new FaxPreviewPrintableSource(oldItem));

                            if (fullReload) {
                                // On a full reload the freshly rendered colour bitmap is copied
                                // over the item's result bitmap file, so the send output matches
                                // the new layout.
                                FileUtility.copyFile(new File(oldItem.getColorPrintableBitmapUri().getPath()), new File(oldItem.getResultBitmapUri().getPath()));
                            }

                            publishProgress(++progress); // next progress.
                        }
                    }
                }

                // standard resolution uses 200x100 dpi
                if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
                    PrintTicketSection.Builder section = PrintTicketSection.newBuilder(printJob.getPrintTicket());
                    section.setDpi(DpiTicketItem.newBuilder().setHorizontalDpi(200).setVerticalDpi(100));

                    CloudJobTicket cloudJobTicket = Checks.requireNonNull(CloudJobTicket.newBuilder().setPrint(section.build()).build());
                    printJob = new PageRenderer(activity, printJob.getOptions().setTicket(cloudJobTicket));
                }
                // The caller receives the merged list. Items matched by UUID were updated in
                // place, and these are the same objects that already sit in the FaxTxFunc list.
                return newItems;

            } catch (final IOException e) {
                error = e;
                return null;
            } catch (final VirtualPrinterException e) {
                error = e;
                return null;
            } catch (final Throwable e) {
                TheApp.logThrowable(TAG, e);
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute2(final FaxTxPreviewImageList result) {
            super.onPostExecute2(result);
            if (error != null) {
                DialogFactory.createErrorDialog(activity).show(Checks.requireNonNull(getFragmentManager()), getClass().getSimpleName());
            } else {
                final TouchPreviewView previewView = (TouchPreviewView) activity.findViewById(R.id.fax_preview_view);
                final TouchPreviewParams params = previewView.getParams();
                PrintTicketSection section = printJob.getPrintTicket();
                DpiTicketItem dpi = section.getDpi();
                params.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(section));
                previewView.setParams(params);
                previewView.selectViewMode(ScaleMode.UNKNOWN);
                previewView.invalidate();
            }
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            this.cancelled = true;
            return super.cancel(mayInterruptIfRunning);
        }

    }
}
