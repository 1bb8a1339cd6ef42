/*
 * Base print job source that loads each page's image from a URI the subclass supplies by position,
 * optionally downscales and rotates it, and reports its stored pixel size. Both the bitmap and
 * size methods first check the current thread's interrupt flag and throw VirtualPrinterException,
 * so an interrupted render stops before decoding anything. Load errors are wrapped in the same
 * exception and thrown through @SneakyThrows.
 */
package app.print.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.FileNotFoundException;
import java.io.IOException;

import lombok.SneakyThrows;

public abstract class BasePrintableSource implements PrintableJob {

    /**
     * Maps a page position to its image URI; called once per bitmap or size request.
     */
    protected abstract Uri getSourceUri(int position);

    @Override
    @SneakyThrows
    public Bitmap getPrintableSourceBitmap(PageRenderer pageRenderer,
                                           int position, CJT.FitToPageTicketItem fitToPage, Point dp, int rotateDegree) {
        if (Thread.currentThread().isInterrupted()) {
            throw new VirtualPrinterException("isInterrupted=true break.");
        }

        final Context context = pageRenderer.getContext();
        final Uri uri = getSourceUri(position);
        try {
            Bitmap bm = null;
            // NO_FITTING loads at full size; every other fit type caps both sides at 1.5 times the
            // larger target dimension, so dp of 800 by 600 gives a 1200 pixel limit.
            switch (fitToPage.getType()) {
                case NO_FITTING:{
                    bm = BitmapUtils.loadBitmap(context, uri);
                    break;
                }

                default: {
                    int max = (int) (Math.max(dp.x, dp.y) * 1.5);
                    bm = BitmapUtils.loadScaledBitmap(context, uri, max, max);
                    break;
                }
            }

            // Zero rotation returns the loaded bitmap as is, avoiding a second allocation.
            if (0 == rotateDegree) {
                return bm;
            }

            final Matrix mat = new Matrix();
            mat.setRotate(rotateDegree);
            // A filtered copy turned by the matrix; for 90 or 270 degrees its width and height are
            // swapped.
            final Bitmap rotated
                    = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
            if (rotated == null) {
                throw new VirtualPrinterException(
                        "bm rotate failed " + uri
                );
            }
            // The unrotated bitmap is recycled only after the copy exists, so the caller gets one
            // bitmap to release.
            bm.recycle();
            return rotated;

        } catch (FileNotFoundException ex) {
            throw new VirtualPrinterException("load err " + uri, ex);
        } catch (IOException ex) {
            throw new VirtualPrinterException("load err " + uri, ex);
        }
    }

    @Override
    @SneakyThrows
    public Point getPrintableSourceBitmapSize(PageRenderer pageRenderer, int position) {
        if (Thread.currentThread().isInterrupted()) {
            throw new VirtualPrinterException("isInterrupted=true break.");
        }
        final Context context = pageRenderer.getContext();
        final Uri uri = getSourceUri(position);
        try {
            // readBounds declares no IOException; this keeps the handler below valid
            if (false) {
                throw (IOException) null;
            }
            // Reads only the image bounds, giving the stored size before any scaling or rotation.
            BitmapFactory.Options opts = BitmapUtils.readBounds(context, uri);
            return new Point(opts.outWidth, opts.outHeight);
        } catch (IOException ex) {
            throw new VirtualPrinterException(
                    "can't get image size=" + uri, ex);
        }
    }

    @Override
    public void recyclePrintableSource(PageRenderer pageRenderer, Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
