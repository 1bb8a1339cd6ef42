/*
 * Holds one image to print: its source image Uri, optional layout parameters from the editor, and
 * the Uri of the printable bitmap rendered from it. A print pipeline asks it whether the source
 * exists, how large the printable page is and for the bitmap to render, then reports the rendered
 * file back through onPrintableBitmapCreated. Unset Uris and parameters are represented by the
 * NULL_URI and NULL_PAPER_VIEW_PARAM markers instead of null. Custom serialization turns those
 * markers into empty strings or null and back. The delete methods remove backing files and reset
 * the fields to the markers.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.print.paper.PrintableUriReceiver;
import app.print.source.PageRenderer;
import app.print.source.PrintableJob;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.edit.paper.BitmapRenderer;
import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.edittor.util.PrintableImage;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import validation.Checks;

public class ImagePrintPreviewItem implements PrintableJob, PrintItem, PrintableUriReceiver, PrintableImage, Serializable {

    protected static final long serialVersionUID = -1L;

    @NonNull
    private static final String TAG = "" + ImagePrintPreviewItem.class.getSimpleName();

    /**
     * An empty Uri used as the "not set" marker. It is compared with equals throughout, so any Uri
     * equal to an empty Uri counts as unset.
     */
    @NonNull
    private static final Uri NULL_URI = Checks.requireNonNull(new Uri.Builder().build());

    /**
     * The "no layout" marker. The two source-bitmap methods test it by identity (==), while
     * serialization tests it with equals.
     */
    @NonNull
    private static final PaperViewParam NULL_PAPER_VIEW_PARAM = new NullPaperViewParam();

    @Getter(onMethod = @__(@Override))
    @Setter
    @NonNull
    private boolean cdLabelImage = false;

    @Getter
    @Setter
    private transient Uri tempCdPrintUri;

    @Getter(onMethod = @__(@Override))
    @Setter
    @NonNull
    private transient Uri sourceBitmapUri = NULL_URI;
    @Setter
    @Getter
    private transient Uri editBitmapUri = NULL_URI;
    @Getter
    @NonNull
    private transient List<Uri> sourceBitmapUriList = new ArrayList<Uri>();

    @Setter(onMethod = @__(@Override))
    @Getter(onMethod = @__(@Override))
    @NonNull
    private transient PaperViewParam paperViewParam = NULL_PAPER_VIEW_PARAM;

    @Setter(onMethod = @__(@Override))
    @Getter(onMethod = @__(@Override))
    @NonNull
    private transient Uri printableBitmapUri = NULL_URI;

    @Setter(onMethod = @__(@Override))
    @Getter(onMethod = @__(@Override))
    @NonNull
    private boolean checked = true;

    /**
     * Must read in exactly the order writeObject writes: the default fields (cdLabelImage,
     * checked), then the source Uri, the printable Uri and the paper view parameters.
     */
    private void readObject(@NonNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // Field initializers do not run on deserialization, so without this line the list would be
        // null.
        sourceBitmapUriList = new ArrayList<Uri>();

        sourceBitmapUri = readObjectUri(in);

        printableBitmapUri = readObjectUri(in);

        paperViewParam = readObjectPaperViewParam(in);
    }

    @NonNull
    private static PaperViewParam readObjectPaperViewParam(@NonNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        final Object obj = in.readObject();
        // The null written for the marker fails instanceof here, which restores the shared marker
        // instance.
        return obj instanceof PaperViewParam ? (PaperViewParam) obj : NULL_PAPER_VIEW_PARAM;
    }

    @NonNull
    private static Uri readObjectUri(@NonNull ObjectInputStream in) throws IOException {
        final String str = in.readUTF();
        // The empty string written for NULL_URI restores the marker, and any non-empty string is
        // parsed back into a Uri.
        return 0 < str.length() ? Uri.parse(str) : NULL_URI;
    }

    /**
     * The three writes below must stay in step with the three reads in readObject.
     */
    private void writeObject(@NonNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        writeObject(out, sourceBitmapUri);

        writeObject(out, printableBitmapUri);

        writeObject(out, paperViewParam);
    }

    private static void writeObject(@NonNull ObjectOutputStream out, @NonNull Uri uri) throws IOException {
        out.writeUTF(NULL_URI.equals(uri) ? "" : uri.toString());
    }

    private static void writeObject(@NonNull ObjectOutputStream out, @NonNull PaperViewParam pvp) throws IOException {
        // The marker is written as null, and readObjectPaperViewParam maps null back to the
        // marker.
        out.writeObject(NULL_PAPER_VIEW_PARAM.equals(pvp) ? null : pvp);
    }

    @NonNull
    private static <V> V nonNullValue(@NonNull V a, @NonNull V b) {
        return null != a ? a : b;
    }

    //
    //  Methods
    //

    @Override
    public boolean hasPrintableSource(@NonNull PageRenderer renderer, int srcPageno0) {
        // An unset source has nothing to print.
        if (NULL_URI.equals(sourceBitmapUri)) {
            return false;
        }

        // Only file Uris are checked on disk. Any other scheme falls through to true.
        if ("file".equalsIgnoreCase(sourceBitmapUri.getScheme())) {
            final String path = sourceBitmapUri.getPath();
            final File file = new File(path);
            return file.exists();
        }

        return true; // 未チェック
    }

    @NonNull
    @Override
    @SneakyThrows
    public Point getPrintableSourceBitmapSize(@NonNull PageRenderer renderer, int srcPageno0) {
        // Without a layout, the size is the decoded bounds of the source image. With a layout, it
        // is the paper size truncated to int, e.g. 2480.7 x 3508.2 becomes 2480 x 3508.
        if (paperViewParam == NULL_PAPER_VIEW_PARAM) {
            try {
                // 加工されていない場合、画質劣化を避けるため原画像へ配置
                BitmapFactory.Options options = BitmapUtil.getBitmapFactoryOptions(renderer.getContext(), getSourceBitmapUri());
                return new Point(options.outWidth, options.outHeight);
            } catch (IOException e) {
                // The IOException is wrapped with the page index, and @SneakyThrows lets it
                // propagate although the method declares no throws clause.
                throw new VirtualPrinterException("can't get bitmap size srcPageno0=" + srcPageno0, e);
            }
        } else {
            return new Point((int) paperViewParam.getPaperWidth(), (int) paperViewParam.getPaperHeight());
        }
    }

    @Nullable
    @Override
    @SneakyThrows
    public Bitmap getPrintableSourceBitmap(@NonNull PageRenderer renderer, int srcPageno0, CJT.FitToPageTicketItem fitToPage, Point dpi, int printerColorType) {
        try {
            // 加工されていない場合、画質劣化を避けるため原画像へ配置
            if (paperViewParam == NULL_PAPER_VIEW_PARAM) {
                BitmapFactory.Options options = BitmapUtils.readBounds(renderer.getContext(), getSourceBitmapUri());
                // The source is read at its full bounds, and printerColorType is passed through to
                // the loader.
                return BitmapUtils.loadRotatedScaled(renderer.getContext(), getSourceBitmapUri(), options.outWidth, options.outHeight, printerColorType);
            }

            Context context = renderer.getContext();
            // With a layout, the source is placed on the paper and rendered as one merged bitmap.
            // pv is recycled as soon as the merged bitmap exists.
            PaperViewInfo pv = new PaperViewInfo(paperViewParam).setBitmap(context, getSourceBitmapUri());
            Bitmap merged = BitmapRenderer.renderPaperBitmap(context, pv);
            pv.recycle();

            return BitmapUtils.rotateBitmap(merged, printerColorType, true);
        } catch (IOException e) {
            throw new VirtualPrinterException("can't rotate(" + printerColorType + ") bitmap srcPageno0=" + srcPageno0, e);
        } catch (OutOfMemoryError e) {
            throw e;
        }
    }

    @Override
    public void recyclePrintableSource(@NonNull PageRenderer renderer, @Nullable Bitmap bitmap) {
        // Accepts null and already-recycled bitmaps, so callers may call it without checking.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onPrintableBitmapCreated(@NonNull PageRenderer renderer, @NonNull Uri uri, int srcPageno0, int dstPageno0) {
        AppLog.debug(TAG, "onPrintableBitmapCreated(" + uri);
        // srcPageno0 and dstPageno0 are not used, and each call overwrites the previous Uri.
        this.printableBitmapUri = uri;
    }

    public boolean hasPrintableBitmap() {
        return !NULL_URI.equals(getPrintableBitmapUri());
    }

    @NonNull
    @Override
    public Bitmap getPrintableBitmap(@NonNull Context context) throws IOException {
        // Without a printable bitmap, this returns the shared EMPTY_BITMAP instead of loading.
        return hasPrintableBitmap() ? BitmapUtils.loadBitmap(context, getPrintableBitmapUri()) : BitmapUtils.EMPTY_BITMAP;
    }

    @NonNull
    @Override
    public Bitmap getPrintableBitmap(@NonNull Context context, int width, int height) throws IOException {
        return hasPrintableBitmap() ? BitmapUtils.loadScaledBitmap(context, getPrintableBitmapUri(), width, height) : BitmapUtils.EMPTY_BITMAP;
    }

    @Nullable
    @Override
    public Uri getPrintableBitmapUri(PageRenderer renderer, int srcPageno0, int dstPageno0) {
        // Gives the pipeline null for the marker, whereas the Lombok getter returns the marker
        // itself.
        return (NULL_URI.equals(printableBitmapUri)) ? null : printableBitmapUri;
    }

    public void addSourceBitmapUriList(Uri uri){
        sourceBitmapUriList.add(uri);
    }

    public void clearSourceBitmapUriList(){
        sourceBitmapUriList.clear();
    }

    public void deleteFile() {
        // Deletes the printable file first, then the source file, and each field is reset to
        // NULL_URI.
        deletePrintableBitmapFile();
        deleteSourceBitmapFile();
    }

    public void deletePrintableBitmapFile() {
        deleteFile(printableBitmapUri);
        printableBitmapUri = NULL_URI;
    }

    public void deleteSourceBitmapFile() {
        deleteFile(sourceBitmapUri);
        // The field is reset even when deleteFile skipped or failed to remove the file.
        sourceBitmapUri = NULL_URI;
    }

    //
    // Detail method
    //

    private void deleteFile(@NonNull Uri file) {
        // Only file Uris are considered, and the MIME type is looked up from the file name's
        // extension. The file is deleted only when a MIME type is found and it is not an image
        // type. A name whose extension has no mapping is kept, and a failed delete is only logged.
        if (!NULL_URI.equals(file) && "file".equalsIgnoreCase(file.getScheme())) {
            final File target = new File(file.getPath());
            String mimeExtension = MimeTypes.getMimeTypeFromName(target.getName());
            String mimetype = null;
            if (mimeExtension != null) {
                mimetype = MimeTypes.EXTENSION_TO_MIME.get(mimeExtension);
            }
            // 画像ファイルは対象外
            if (mimetype != null && !mimetype.contains("image/")) {
                if (target.exists()) {
                    if (!target.delete()) {
                        AppLog.warn(TAG, String.format("File ( %s ) delete failed", target.getPath()));
                    }
                }
            }
        }
    }
}
