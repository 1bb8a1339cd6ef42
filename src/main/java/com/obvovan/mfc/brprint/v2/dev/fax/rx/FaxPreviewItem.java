/*
 * Holds one received fax page for preview and printing as two URIs: the source bitmap that the
 * page renderer loads, and the printable bitmap. During rendering, getPrintableSourceBitmapSize
 * reads the source's bounds, getPrintableSourceBitmap loads it scaled and rotated, and
 * onPrintableBitmapCreated records the URI of the rendered result, which hasPrintableBitmap then
 * reports. Java serialization writes the two URIs as UTF strings after the default fields, and
 * readObject reads them back in the same order.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.rx;

import app.print.paper.PrintableUriReceiver;
import app.print.source.PageRenderer;
import app.print.source.PrintableJob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.gcp.descriptor.CJT;

import validation.Checks;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.SneakyThrows;

public class FaxPreviewItem implements PrintableJob, PrintItem, PrintableUriReceiver, Serializable {

    static final long serialVersionUID = -1L;

    public static final Uri NULL_URI = Checks.requireNonNull(new Uri.Builder().build());

    /**
     * Transient, so it is stored by writeObject/readObject as a string rather than by default
     * serialization.
     */
    @Getter
    @Setter
    @NonNull
    private transient Uri printableSourceBitmapUri = NULL_URI;

    @Getter
    @Setter
    @NonNull
    private transient Uri printableBitmapUri = NULL_URI;

    /**
     * Transient and not written by writeObject, so readObject makes it anew, empty.
     */
    @Getter
    private transient List<Uri> sourceBitmapUriList = new ArrayList<>();

    @Getter
    @Setter
    private boolean checked = true;

    @Getter
    @Setter
    private boolean cdLabelImage = false;

    /**
     * Wraps the file as a file URI, so the source bitmap is always read through a URI.
     */
    public FaxPreviewItem(File printableSourceBitmap) {
        this(Checks.requireNonNull(Uri.fromFile(printableSourceBitmap)));
    }

    public FaxPreviewItem(Uri printableSourceBitmapUri) {
        this.printableSourceBitmapUri = printableSourceBitmapUri;
    }


    /**
     * Must read in the same order writeObject writes: default fields, then source URI, then
     * printable URI. The transient list would come back null, so it is rebuilt empty here.
     */
    private void readObject(ObjectInputStream inStream) throws IOException, ClassNotFoundException {
        inStream.defaultReadObject();
        sourceBitmapUriList = new ArrayList<>();
        printableSourceBitmapUri = readObjectUri(inStream);
        printableBitmapUri = readObjectUri(inStream);
    }

    private static Uri readObjectUri(ObjectInputStream inStream) throws IOException {
        String s = inStream.readUTF();
        // An empty string is the encoding of NULL_URI, so it maps back to the sentinel instead of
        // parsing to a new empty URI.
        return s.length() > 0 ? Uri.parse(s) : NULL_URI;
    }

    private void writeObject(ObjectOutputStream outStream) throws IOException {
        outStream.defaultWriteObject();
        // Source URI first, then printable URI; readObject depends on this order.
        writeObject(outStream, printableSourceBitmapUri);
        writeObject(outStream, printableBitmapUri);
    }

    private static void writeObject(ObjectOutputStream outStream, Uri uri) throws IOException {
        // NULL_URI is written as "" so that readObjectUri can restore the same sentinel instance.
        outStream.writeUTF(NULL_URI.equals(uri) ? "" : uri.toString());
    }


    public void addSourceBitmapUriList(Uri srcUri) {
        sourceBitmapUriList.add(srcUri);
    }

    public void clearSourceBitmapUriList() {
        sourceBitmapUriList.clear();
    }

    public boolean hasPrintableBitmap() {
        // False until a printable URI has been set, either by the setter or by
        // onPrintableBitmapCreated.
        return !NULL_URI.equals(printableBitmapUri);
    }

    @Override
    public Bitmap getPrintableBitmap(Context context) throws IOException {
        return BitmapUtils.loadBitmap(context, printableBitmapUri);
    }

    @Override
    public Bitmap getPrintableBitmap(Context context, int maxWidth, int maxHeight) throws IOException {
        return BitmapUtils.loadScaledBitmap(context, printableBitmapUri, maxWidth, maxHeight);
    }

    @Override
    public boolean hasPrintableSource(PageRenderer pageRenderer, int pageId) {
        return true;
    }

    @Override
    @SneakyThrows
    public Point getPrintableSourceBitmapSize(PageRenderer pageRenderer, int pageIndex) {
        try {
            // Reads only the image bounds rather than decoding pixels, so the size is available
            // without loading the whole bitmap.
            BitmapFactory.Options options = BitmapUtils.readBounds(pageRenderer.getContext(), printableSourceBitmapUri);
            return new Point(options.outWidth, options.outHeight);
        } catch (Exception e) {
            // readBounds rethrows its IOException unchecked
            throw new VirtualPrinterException("BitmapUtil#getBitmapFactoryOptions", e);
        }
    }

    @Override
    @SneakyThrows
    public Bitmap getPrintableSourceBitmap(PageRenderer pageRenderer, int pageIndex, CJT.FitToPageTicketItem fitToPageTicketItem, Point pageSize, int degrees) {
        try {
            // Scales to the page size and rotates by the given degrees; the fit-to-page ticket
            // item plays no part in this. OutOfMemoryError is rethrown as is rather than wrapped.
            return BitmapUtils.loadRotatedScaled(pageRenderer.getContext(), printableSourceBitmapUri, pageSize.x, pageSize.y, degrees);
        } catch (IOException e) {
            throw new VirtualPrinterException("FaxPreviewItem#getPrintableSourceBitmap", e);
        } catch (OutOfMemoryError e) {
            throw e;
        }
    }

    @Override
    public void recyclePrintableSource(PageRenderer pageRenderer, Bitmap source) {
    }

    @Override
    public Uri getPrintableBitmapUri(PageRenderer pageRenderer, int pageId, int degrees) {
        return null;
    }

    @Override
    public void onPrintableBitmapCreated(PageRenderer pageRenderer, Uri uri, int pageId, int degrees) {
        // After this call, hasPrintableBitmap returns true unless the given uri equals NULL_URI.
        printableBitmapUri = uri;
    }

    private static <V> V nonNullValue(V value, V defaultValue) {
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

}
