/*
 * Supplies pages to PageRenderer by zero-based position. It reports whether a page exists and its
 * pixel size, returns a bitmap for a given view size and rotation, and takes that bitmap back
 * afterwards.
 */
package app.print.source;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.obvovan.mfc.gcp.descriptor.CJT;

public interface PrintableSource {
    Bitmap getPrintableSourceBitmap(PageRenderer r, int pos, CJT.FitToPageTicketItem fitToPage, Point viewSize, int orientation);

    Point getPrintableSourceBitmapSize(PageRenderer r, int pos);

    boolean hasPrintableSource(PageRenderer r, int pos);

    void recyclePrintableSource(PageRenderer r, Bitmap bm);
}
