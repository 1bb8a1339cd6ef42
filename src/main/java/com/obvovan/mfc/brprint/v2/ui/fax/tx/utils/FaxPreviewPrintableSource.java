/*
 * Supplies a single fax preview page to the print renderer. Only page 0 exists: its source bitmap
 * is loaded from the item's color printable URI, already scaled and rotated, and its size comes
 * from image bounds alone. When the renderer reports the URI of the bitmap it produced, the item
 * keeps it as its result and converts it to black and white. Later URI requests return that stored
 * result.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxSendPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.IOException;

import lombok.SneakyThrows;
import app.print.source.PageRenderer;
import app.print.source.PrintableJob;

public class FaxPreviewPrintableSource implements PrintableJob {

    private static final String logTag = "" + FaxPreviewPrintableSource.class.getSimpleName();
    private final FaxTxSendPreviewItem previewItem;

    FaxPreviewPrintableSource(FaxTxSendPreviewItem previewItem) {
        this.previewItem = previewItem;
    }

    @Override
    public void recyclePrintableSource(PageRenderer previewRenderer, Bitmap renderBitmap) {
        // Frees the rendered bitmap unless it is null or already recycled, so a second call does
        // nothing.
        if (renderBitmap != null && !renderBitmap.isRecycled()) {
            renderBitmap.recycle();
        }
    }

    @Override
    public Uri getPrintableBitmapUri(PageRenderer previewRenderer, int pageIndex, int addCopyNum) {
        // Ignores pageIndex and addCopyNum and returns whatever result URI
        // onPrintableBitmapCreated last stored.
        return previewItem.getResultBitmapUri();
    }

    @Override
    @SneakyThrows
    public Bitmap getPrintableSourceBitmap(PageRenderer previewRenderer,
                                           int pageIndex, CJT.FitToPageTicketItem fitToPageInfo, Point resized, int rotate) {
        try {
            // Decodes straight to the requested resized.x by resized.y with the rotation applied,
            // so no full-size copy is returned.
            return BitmapUtils.loadRotatedScaled(
                    previewRenderer.getContext(),
                    previewItem.getColorPrintableBitmapUri(),
                    resized.x, resized.y,
                    rotate);
        }
        catch (IOException e) {
            // SneakyThrows lets this checked VirtualPrinterException escape even though the
            // signature declares no throws clause.
            throw new VirtualPrinterException(logTag + "#getPrintableSourceBitmap() in loadBitmapWithRotate", e);
        }
        catch (OutOfMemoryError e) {
            throw e;
        }
    }

    @Override
    @SneakyThrows
    public Point getPrintableSourceBitmapSize(PageRenderer previewRenderer, int pageIndex) {
        try {
            // The returned options carry only outWidth and outHeight, so the size is known without
            // decoding pixels.
            final BitmapFactory.Options options = BitmapUtils.readBounds(
                    previewRenderer.getContext(),
                    previewItem.getColorPrintableBitmapUri());
            return new Point(options.outWidth, options.outHeight);
        }
        catch (Exception e) {
            // readBounds rethrows an IOException without declaring it.
            if (e instanceof IOException) {
                throw new VirtualPrinterException(e);
            }
            throw e;
        }
    }

    @Override
    public boolean hasPrintableSource(PageRenderer renderer, int pageIndex) {
        // Any index other than 0 reports no source, which keeps the job to one page.
        return pageIndex == 0;
    }

    @Override
    public void onPrintableBitmapCreated(PageRenderer renderer, Uri uri, int pageIndex, int addCopy)
            throws VirtualPrinterException {
        try {
            // The result URI is stored before conversion, so it stays set even if convertColorToBW
            // throws.
            previewItem.setResultBitmapUri(uri);
            previewItem.convertColorToBW(previewItem, renderer, true);
        } catch (IOException e) {
            throw new VirtualPrinterException(logTag + "#onPrintableBitmapCreated() in convertColorToBW", e);
        }
    }
}
