/*
 * Keeps one page of an outgoing fax: the URIs of its source, edited result and printable bitmaps,
 * its layout on fax paper, and whether it is checked for sending. The static factory picks the fax
 * resolution from the activity's job ticket and chooses fax paper from the renderer's media
 * height. It then lays the source out on that paper and renders a grayscale or black-and-white
 * copy of the result into the renderer's output directory. The output mode decides whether the
 * printable getters and setters work on the color copy or on that fax copy. Serialization writes
 * the URIs as strings and restores the item in Edit mode without its activity, so setFaxtxContext
 * must be called before any method that uses the activity.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.paper.SparseIntArraySerializable;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.EditableImage;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.gcp.descriptor.CJT;
import app.print.paper.PrintableUriReceiver;
import app.print.source.PageRenderer;
import validation.Checks;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Observable;
import java.util.UUID;

/**
 * Serves as the printable, editable item for one fax page; the activity is used both as the
 * Context for loading bitmaps and as the receiver of button updates.
 */
public class FaxTxSendPreviewItem extends Observable implements PrintableUriReceiver, EditableImage, PrintItem, Serializable {
    private final static int SIZE_FIX = 1;

    /**
     * Of the fax-size micron values, only the legal and A4 heights are read here, as thresholds in
     * getPaperSize.
     */
    public static final int FAX_A4_LTR_LGL_WIDTH_MICRONS = 219457;
    public static final int FAX_LETTER_HEIGHT_MICRONS = 283465;
    public static final int FAX_LEGAL_HEIGHT_MICRONS = 361697;
    public static final int FAX_A4_HEIGHT_MICRONS = 310374;
    public static final int FAX_LEDGER_HEIGHT_MICRONS = 478242;
    private static final long serialVersionUID = 1L;

    public static final int FAX_A3_LDR_WIDTH_MICRONS = 308865;
    public static final int FAX_A3_HEIGHT_MICRONS = 436778;

    public static final int FAX_B4_WIDTH_MICRONS = 260097;
    public static final int FAX_B4_HEIGHT_MICRONS = 368385;

    public static final int A4_HEIGHT_MICRONS = 297000;
    public static final int A4_WIDTH_MICRONS = 210000;
    public static final int LETTER_HEIGHT_MICRONS = 279000;
    public static final int LETTER_LEGAL_WIDTH_MICRONS = 216000;
    public static final int LEGAL_HEIGHT_MICRONS = 356000;
    public static final int LEDGER_HEIGHT_MICRONS = 432000;
    public static final int LEDGER_WIDTH_MICRONS = 279000;
    public static final int A3_WIDTH_MICRONS = 297000;
    public static final int A3_HEIGHT_MICRONS = 420000;
    public static final int B4_HEIGHT_MICRONS = 364000;
    public static final int B4_WIDTH_MICRONS = 257000;

    /**
     * Fax paper presets; each map value equals the matching paper dimension in inches times its
     * key, e.g. 11.7 × 200 = 2340 and 11.7 × 100 = 1170.
     */
    private static final EdittorPaperSize A4_FAX =
            new EdittorPaperSize(210.82, 297.18, 8.3, 11.7,
                    new SparseIntArraySerializable().appendAnd(200, 1660).writeProtect(),
                    new SparseIntArraySerializable().appendAnd(200, 2340).appendAnd(100, 1170).appendAnd(400, 4680).writeProtect(),
                    "A4.FAX(CUSTOM)");


    private static final EdittorPaperSize LETTER_FAX =
            new EdittorPaperSize(215.9, 279.4, 8.5, 11.0,
                    new SparseIntArraySerializable().appendAnd(200, 1700).writeProtect(),
                    new SparseIntArraySerializable().appendAnd(200, 2200).appendAnd(100, 1100).appendAnd(400, 4400).writeProtect(),
                    "LETTER.FAX(CUSTOM)");

    private static final EdittorPaperSize LEGAL_FAX =
            new EdittorPaperSize(215.9, 355.6, 8.5, 14.0,
                    new SparseIntArraySerializable().appendAnd(200, 1700).writeProtect(),
                    new SparseIntArraySerializable().appendAnd(200, 2800).appendAnd(100, 1400).appendAnd(400, 5600).writeProtect(),
                    "LEGAL.FAX(CUSTOM)");

    static private final int MILL2MICRONS = 1000;

    @lombok.Setter
    @lombok.Getter
    @lombok.NonNull
    private Uri sourceBitmapUri;

    @lombok.Getter
    @lombok.Setter
    @lombok.NonNull
    private Uri resultBitmapUri;


    /**
     * Two printable copies: the color one serves Edit mode and the fax one serves SendFaxPreview;
     * outputMode picks between them in every printable getter and setter.
     */
    private Uri colorPrintableBitmapUri;
    private Uri bwPrintableBitmapUri;

    /**
     * Not serialized, so it is null after deserialization until setFaxtxContext is called.
     */
    private FaxTxActivity faxtxContext;

    @lombok.Getter
    @lombok.Setter
    private boolean cdLabelImage = false;

    @lombok.Getter
    private boolean defaultImage = false;

    private boolean checked = true;

    @lombok.Getter
    @lombok.NonNull
    @lombok.Setter
    private PaperViewParam paperViewParam;

    /**
     * Random for each new instance; readObject replaces it with the stored UUID when one was
     * written.
     */
    @lombok.Getter @lombok.NonNull
    private UUID imageUuid = Checks.requireNonNull(UUID.randomUUID());

    /**
     * Starts as Edit; createBwImageInstance switches it to SendFaxPreview and readObject resets it
     * to Edit.
     */
    @lombok.Setter(lombok.AccessLevel.PROTECTED)
    @lombok.Getter
    @lombok.NonNull
    private OutputMode outputMode = OutputMode.Edit;

    public enum OutputMode {
        Edit,
        SendFaxPreview
    }

    private FaxTxSendPreviewItem(final FaxTxActivity faxtxContext,
                                 final Uri sourceBitmapUri,
                                 final Uri colorPrintableBitmapUri,
                                 final Uri resultBitmapUri,
                                 final PaperViewParam paperViewParam) {
        this.sourceBitmapUri = sourceBitmapUri;
        this.paperViewParam = paperViewParam;
        this.colorPrintableBitmapUri = colorPrintableBitmapUri;
        this.resultBitmapUri = resultBitmapUri;
        this.faxtxContext = faxtxContext;
    }

    @Override
    public Bitmap getPrintableBitmap(Context ctx) throws IOException {
        // In SendFaxPreview mode the fax copy is loaded, otherwise the color copy.
        if (outputMode == OutputMode.SendFaxPreview) {
            return BitmapUtils.loadBitmap(ctx, bwPrintableBitmapUri);
        } else {
            return BitmapUtils.loadBitmap(ctx, colorPrintableBitmapUri);
        }
    }


    @Override
    public Uri getPrintableBitmapUri() {
        if (outputMode == OutputMode.SendFaxPreview) {
            return bwPrintableBitmapUri;
        } else {
            return colorPrintableBitmapUri;
        }
    }

    @Override
    public Bitmap getPrintableBitmap(Context ctx, int reqWidth, int reqHeight) throws IOException {
        if (outputMode == OutputMode.SendFaxPreview) {
            return BitmapUtils.loadScaledBitmap(ctx, bwPrintableBitmapUri, reqWidth, reqHeight);
        } else {
            return BitmapUtils.loadScaledBitmap(ctx, colorPrintableBitmapUri, reqWidth, reqHeight);
        }
    }

    @Override
    public void setPrintableBitmapUri(Uri printableBitmapUri) {
        if (outputMode == OutputMode.SendFaxPreview) {
            bwPrintableBitmapUri = printableBitmapUri;
        } else {
            colorPrintableBitmapUri = printableBitmapUri;
        }
    }

    @Override
    public void setChecked(boolean v) {
        checked = v;

        // The activity recomputes its send and edit buttons from the new state, so faxtxContext
        // must already be set when this is called.
        this.faxtxContext.updateSendButton();
        this.faxtxContext.updateEditButtons();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Edit mode reports true without looking at the color URI; SendFaxPreview reports true only
     * once a fax copy URI has been set.
     */
    public boolean hasPrintableBitmap() {
        if (outputMode == OutputMode.SendFaxPreview && bwPrintableBitmapUri != null) {
            return true;
        } else if (outputMode == OutputMode.Edit) {
            return true;
        } else {
            return false;
        }
    }

    public Uri getColorPrintableBitmapUri() {
        return colorPrintableBitmapUri;
    }

    public Uri getBwPrintableBitmapUri() {
        return bwPrintableBitmapUri;
    }

    public void setColorPrintableBitmapUri(Uri colorPrintableBitmapUri) {
        this.colorPrintableBitmapUri = colorPrintableBitmapUri;
    }

    public void setBwPrintableBitmapUri(Uri bwPrintableBitmapUri) {
        this.bwPrintableBitmapUri = bwPrintableBitmapUri;
    }

    public void setFaxtxContext(@lombok.NonNull FaxTxActivity faxtxContext) {
        this.faxtxContext = faxtxContext;
    }

    public static FaxTxSendPreviewItem createBwImageInstance(final FaxTxActivity activity,
                                                             final Uri sourceBitmapUri,
                                                             final Uri colorPrintableBitmapUri,
                                                             final Uri resultBitmapUri,
                                                             final PageRenderer pageRenderer,
                                                             boolean newCreated)
            throws IOException {

        // Resolution is read first because it fixes both the vertical dpi of the paper layout and
        // whether the result is halved in height during conversion.
        final FaxBmpMng.FaxResolution resolution =
                getFaxResolution(activity);

        File outputDir = pageRenderer.getOutputDir();

        PaperViewParam paperViewParam =
                createPaperViewParam(pageRenderer, resolution);

        BitmapFactory.Options bounds =
                BitmapUtils.readBounds(activity, sourceBitmapUri);

        // The layout is computed from the source's bounds only, without decoding its pixels.
        paperViewParam.setBitmapAutoLayout(bounds, PaperViewParam.FitInMode.FIT_TO_PAGE_WITH_AUTO_ROTATE);

        FaxTxSendPreviewItem item =
                new FaxTxSendPreviewItem(activity, sourceBitmapUri, colorPrintableBitmapUri, resultBitmapUri, paperViewParam);

        // A new page gets a grayscale copy of its result via createSentImage; an existing page
        // gets the full grayscale-then-black-and-white conversion.
        if (newCreated) {
            item.bwPrintableBitmapUri = Uri.fromFile(item.createSentImage(outputDir));
        } else {
            Bitmap result = BitmapUtils.loadBitmap(activity, resultBitmapUri);
            item.bwPrintableBitmapUri = Uri.fromFile(createBwImageFile(activity, result, outputDir, resolution));
            result.recycle();
        }

        // The mode is set last, after the fax copy URI exists, so hasPrintableBitmap reports true
        // from the moment the item is returned.
        item.outputMode = OutputMode.SendFaxPreview;
        return item;
    }

    /**
     * Makes the black-and-white image of item from its result bitmap, as createBwImageInstance
     * does: a new item gets the image to send, an existing one the converted result.
     */
    public void convertColorToBW(final FaxTxSendPreviewItem item, final PageRenderer pageRenderer,
                                 boolean newCreated) throws IOException {
        // Works on the fields of the item argument, using that item's activity both for loading
        // the result and for reading the resolution.
        File outputDir = pageRenderer.getOutputDir();
        if (newCreated) {
            item.bwPrintableBitmapUri = Uri.fromFile(item.createSentImage(outputDir));
        } else {
            Bitmap result = BitmapUtils.loadBitmap(item.faxtxContext, item.resultBitmapUri);
            item.bwPrintableBitmapUri = Uri.fromFile(createBwImageFile(item.faxtxContext, result, outputDir,
                    getFaxResolution(item.faxtxContext)));
            result.recycle();
        }
    }

    /**
     * Defaults to Fine; Standard is chosen only when the activity has a ticket whose print dpi
     * vendor id equals "STD".
     */
    private static FaxBmpMng.FaxResolution getFaxResolution(final FaxTxActivity activity) {
        CJT.CloudJobTicket ticket = activity.cloudJobTicket;
        FaxBmpMng.FaxResolution resolution = FaxBmpMng.FaxResolution.Fine;
        if (ticket != null) {
            if(ticket.getPrint().getDpi().getVendorId().equals("STD"))
                resolution = FaxBmpMng.FaxResolution.Standard;
        }

        return resolution;
    }
    /**
     * Writes two temporary files in outputDir: the grayscale intermediate, deleted before return,
     * and the black-and-white result, which is returned. When editedImage is null no conversion
     * runs and the returned file is the empty temporary file.
     */
    private static File createBwImageFile(final FaxTxActivity activity,
                                          Bitmap editedImage,
                                          final File outputDir,
                                          FaxBmpMng.FaxResolution resolution) throws IOException {
        File result_gd = File.createTempFile("makegrayscale", ".bmp.cache", outputDir);
        result_gd.deleteOnExit();
        File result_delete = File.createTempFile("makebwbmp", ".bmp.cache", outputDir);
        result_delete.deleteOnExit();

        final FaxBmpMng fbm = new FaxBmpMng(activity);
        if (editedImage != null) {

            if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
                // Standard resolution halves the height without filtering, matching the 200 × 100
                // dpi layout; e.g. a 1700 × 2200 bitmap becomes 1700 × 1100.
                editedImage = Bitmap.createScaledBitmap(editedImage, editedImage.getWidth(), editedImage.getHeight() / 2, false);

                if (editedImage == null) {
                    throw new IOException("Cannot scale the bitmap.");
                }
            }

            fbm.createGrayScaleBitmap(editedImage, result_gd.getAbsolutePath());
            // The bitmap is released right after the grayscale file is written, before the
            // black-and-white pass reads that file.
            editedImage.recycle();
            fbm.createBwBitmap(result_gd.getAbsolutePath(), result_delete.getAbsolutePath());
        }
        result_gd.delete();
        return result_delete;
    }

    /**
     * Copies the source pixels through a memory-mapped temporary file into a new ARGB_8888 bitmap,
     * which is mutable and can be drawn on. The source is recycled and must not be used
     * afterwards. The mapping holds four bytes per pixel, e.g. 1700 × 2200 pixels map 14,960,000
     * bytes.
     */
    private Bitmap getMutableBitmap(final Bitmap source) throws IOException {
        final File tempFile = File.createTempFile("bmpCopyRandomAccessFile", ".txt", TheDir.Cache.getDir());
        tempFile.deleteOnExit();
        RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");

        final int width = source.getWidth();
        final int height = source.getHeight();

        FileChannel channel = raf.getChannel();
        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);

        source.copyPixelsToBuffer(map);
        source.recycle();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Rewinds because copyPixelsToBuffer advanced the buffer position past the copied pixels;
        // without it the read would start at the end.
        map.position(0);
        output.copyPixelsFromBuffer(map);

        channel.close();
        raf.close();

        // The temporary file is removed as soon as the pixels are in the new bitmap; deleteOnExit
        // covers the case where this point is not reached.
        if (tempFile.exists()) {
            boolean result_delete = tempFile.delete();
            AppLog.log("findbugs", "result_delete is " + result_delete);
        }

        return output;
    }

    private static PaperViewParam createPaperViewParam(final PageRenderer pageRenderer,
                                                       final FaxBmpMng.FaxResolution resolution) {
        final PointFF dpi;
        // Standard fax uses half the vertical dpi of Fine, the same halving createBwImageFile
        // applies to the pixels.
        if (FaxBmpMng.FaxResolution.Standard.equals(resolution)) {
            dpi = new PointFF(200.0F, 100.0F);
        } else {
            dpi = new PointFF(200.0F, 200.0F);
        }
        return new PaperViewParam(
                getPaperSize(pageRenderer), dpi);
    }

    public static EdittorPaperSize getFaxPaperSize(PageRenderer pageRenderer) {
        return getPaperSize(pageRenderer);
    }

    /**
     * Picks the preset from the ticket's media height alone: at or above the legal threshold gives
     * legal, at or above the A4 threshold gives A4, anything lower gives letter; e.g. 320000
     * microns gives A4_FAX and 300000 gives LETTER_FAX.
     */
    private static EdittorPaperSize getPaperSize(final PageRenderer pageRenderer) {
        EdittorPaperSize paperSize;
        if(pageRenderer.getPrintTicket().getMediaSize().getHeightMicrons() >= FAX_LEGAL_HEIGHT_MICRONS) {
            paperSize = LEGAL_FAX;
        }else if(pageRenderer.getPrintTicket().getMediaSize().getHeightMicrons() >= FAX_A4_HEIGHT_MICRONS){
            paperSize = A4_FAX;
        }else{
            paperSize = LETTER_FAX;
        }

        return paperSize;
    }

    /**
     * Reads the fields in exactly the order writeObject writes them, so a change to one must be
     * matched in the other. Fields that are not written, such as the activity and the CD-label and
     * default-image flags, keep their Java defaults.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // The output mode is not stored, so a restored item always starts in Edit mode.
        outputMode = OutputMode.Edit;

        UUID readUuid = (UUID) in.readObject();
        if(readUuid != null){
            this.imageUuid = readUuid;
        }

        sourceBitmapUri = Uri.parse((String)in.readObject());
        colorPrintableBitmapUri = Uri.parse((String)in.readObject());
        resultBitmapUri = Uri.parse((String)in.readObject());
        // A fax copy URI that was null when written was stored as an empty string and is parsed
        // from that string here.
        bwPrintableBitmapUri = Uri.parse((String)in.readObject());

        PaperViewParam readObject = (PaperViewParam) in.readObject();
        // A stored null leaves the current layout in place, as the UUID check above does for the
        // identifier.
        if(readObject != null){
            paperViewParam = readObject;
        }

        this.checked = in.readBoolean();
    }

    /**
     * Calls toString on the source, color and result URIs, so all three must be non-null when the
     * item is serialized; a null fax copy URI is written as an empty string.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(imageUuid);
        out.writeObject(sourceBitmapUri.toString());
        out.writeObject(colorPrintableBitmapUri.toString());
        out.writeObject(resultBitmapUri.toString());
        if (bwPrintableBitmapUri != null) {
            out.writeObject(bwPrintableBitmapUri.toString());
        } else {
            out.writeObject("");
        }
        out.writeObject(paperViewParam);
        out.writeBoolean(this.checked);
    }


    /**
     * Returns true only when the color file was writable and got deleted and, if a fax copy exists
     * and is writable, that file was deleted too; a file that is not writable is left in place.
     */
    public boolean deletePrintableBitmapFile() {
        boolean rc = false;
        File colorBitmapFile = new File(colorPrintableBitmapUri.getPath());
        if (colorBitmapFile.canWrite()) {
            rc = colorBitmapFile.delete();
        }

        if (bwPrintableBitmapUri != null) {
            File bwBitmapFile = new File(bwPrintableBitmapUri.getPath());
            if (bwBitmapFile.canWrite()) {
                rc &= bwBitmapFile.delete();
            }
        }

        return rc;
    }

    /**
     * Recomputes the fit-to-page layout from the source bounds, then writes the source bitmap
     * unchanged to the color printable URI at quality 100; the layout itself is kept only in
     * paperViewParam.
     */
    public void autoLayout(Context context, Bitmap.CompressFormat outputFormat) throws IOException {

        BitmapFactory.Options bounds = BitmapUtils.readBounds(context, sourceBitmapUri);
        paperViewParam.setBitmapAutoLayout(bounds, PaperViewParam.FitInMode.FIT_TO_PAGE_WITH_AUTO_ROTATE);
        FileOperations.prepareOutput(colorPrintableBitmapUri);

        Bitmap bitmap = BitmapUtils.loadBitmap(context, sourceBitmapUri);

        OutputStream outputStream = context.getContentResolver().openOutputStream(colorPrintableBitmapUri);
        try {
            bitmap.compress(outputFormat, 100, outputStream);
            outputStream.close();
            bitmap.recycle();
        } finally {
            if (Collections.singletonList(outputStream).get(0) != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Produces a grayscale copy of the result bitmap for the activity's fax resolution, without
     * the black-and-white pass that createSentImageWithoutDate adds.
     */
    public File createSentImage(final File outputDir) throws IOException {
        final FaxTxActivity faxtxContext = this.faxtxContext;
        Bitmap resultBitmap = getMutableBitmap(BitmapUtils.loadBitmap(faxtxContext, resultBitmapUri));
        File result = createGrayImageFile(faxtxContext, resultBitmap, outputDir, getFaxResolution(faxtxContext));
        resultBitmap.recycle();

        return result;
    }

    /**
     * Runs the same scaling and grayscale step as createBwImageFile but stops there and returns
     * the grayscale file itself instead of deleting it. With a null bitmap the returned file is
     * empty.
     */
    private static File createGrayImageFile(final FaxTxActivity activity,
                                          Bitmap editedImage,
                                          final File outputDir,
                                          FaxBmpMng.FaxResolution resolution) throws IOException {
        File result_gd = File.createTempFile("makegrayscale", ".bmp.cache", outputDir);
        result_gd.deleteOnExit();

        final FaxBmpMng fbm = new FaxBmpMng(activity);
        if (editedImage != null) {

            if (resolution.equals(FaxBmpMng.FaxResolution.Standard)) {
                editedImage = Bitmap.createScaledBitmap(editedImage, editedImage.getWidth(), editedImage.getHeight() / 2, false);

                if (editedImage == null) {
                    throw new IOException("Cannot scale the bitmap.");
                }
            }

            fbm.createGrayScaleBitmap(editedImage, result_gd.getAbsolutePath());
            editedImage.recycle();
        }
        return result_gd;
    }

    /**
     * Runs the full grayscale and black-and-white conversion on a mutable copy of the result, with
     * no header stamped on it.
     */
    public File createSentImageWithoutDate(final File outputDir) throws IOException {
        final FaxTxActivity faxtxContext = this.faxtxContext;
        Bitmap resultBitmap = getMutableBitmap(BitmapUtils.loadBitmap(faxtxContext, resultBitmapUri));
        File result = createBwImageFile(faxtxContext, resultBitmap, outputDir, getFaxResolution(faxtxContext));
        resultBitmap.recycle();

        return result;
    }

    /**
     * Stamps a header line on a copy of the result before the black-and-white conversion: date,
     * time and station id at the left, the station name centered and the page count at the right.
     * Because the stamp is drawn at full height, Standard resolution later halves the text along
     * with the page.
     */
    public File createSentImageWithDate(Calendar cal, int pageNumber, int pageTotal, final File outputDir) throws IOException {
        final FaxTxActivity faxtxContext = this.faxtxContext;
        FaxTxFunc faxTxFunc = Checks.requireNonNull(faxtxContext.getFaxTxFunc());

        // Used when cal is null, so the header keeps the same layout without a real date and time.
        String date = " " + "00/00/00";
        String time = "00:00";

        if (cal != null) {
            date = " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
            time = DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
        }

        String dateTime = date + "    " + time;
        String org = dateTime + "        " + faxTxFunc.getStationId();
        String name = faxTxFunc.getStationName();
        // e.g. page 2 of 5 yields "PAGE  2 / 5 ".
        String page = "PAGE  " + String.valueOf(pageNumber) + " / " + String.valueOf(pageTotal) + " ";

        Paint p = new Paint();
        // With antialiasing off, glyph pixels are solid black, so no gray edge pixels enter the
        // grayscale and black-and-white passes.
        p.setAntiAlias(false);
        p.setColor(Color.BLACK);
        p.setTextSize(30);
        p.getTextBounds(org, 0, org.length(), new Rect());

        Bitmap baseImg = getMutableBitmap(BitmapUtils.loadBitmap(faxtxContext, resultBitmapUri));


        android.graphics.Canvas canvas = new android.graphics.Canvas(baseImg);

        Rect bounds = new Rect();
        p.getTextBounds(org, 0, org.length(), bounds);
        // all three texts share the baseline measured from the first line
        float y = bounds.height() + 10;
        // The left text starts 45 pixels from the edge, and the page count below ends 45 pixels
        // from the right edge.
        canvas.drawText(org, 45, y, p);

        p.getTextBounds(name, 0, name.length(), bounds);
        // Centers with integer halves, e.g. on a 1700-pixel-wide page a name 300 pixels wide
        // starts at x = 850 - 150 = 700.
        canvas.drawText(name, baseImg.getWidth() / 2 - bounds.width() / 2, y, p);

        p.getTextBounds(page, 0, page.length(), bounds);
        canvas.drawText(page, baseImg.getWidth() - (bounds.width() + 45), y, p);

        // The canvas drew directly into baseImg, so the converter receives the stamped pixels.
        File result = createBwImageFile(faxtxContext, baseImg, outputDir, getFaxResolution(faxtxContext));
        baseImg.recycle();

        return result;

    }

}
