/*
 * Print job source that renders each paper item, a source image placed on a paper layout, into a
 * page bitmap and collects one result object per reported output file. Callers step through
 * positions with hasPrintableSource, read sizes from getPrintableSourceBitmapSize and take
 * rendered bitmaps from getPrintableSourceBitmap. Each written file is reported through
 * onPrintableBitmapCreated, which hands the matching run of items to the subclass's
 * createDestination and appends the result to destinations. getPrintableBitmapUri returns null, so
 * this class supplies no output location of its own.
 */
package app.print.paper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;

import app.print.source.PageRenderer;
import app.print.source.PrintableJob;

import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.edit.paper.BitmapRenderer;
import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PaperItem;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.gcp.descriptor.CJT;

import validation.Checks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.SneakyThrows;

public abstract class PaperPrintableSource<DEST_V extends PrintItem> implements PrintableJob {

    /**
     * Positions from the renderer index this list directly; the list is held by reference.
     */
    private final List<? extends PaperItem> sources;
    /**
     * The empty initial list is replaced in the constructor, so results are appended into the
     * caller's own list.
     */
    @Getter
    private List<DEST_V> destinations = new ArrayList<>();

    public PaperPrintableSource(List<DEST_V> destinations, List<? extends PaperItem> paperItems) {
        this.destinations = destinations;
        this.sources = paperItems;
    }

    @Override
    public Uri getPrintableBitmapUri(PageRenderer pageRenderer, int pageIndex, int pageCount) {
        return null;
    }

    @Override
    public void recyclePrintableSource(PageRenderer pageRenderer, Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Loads the source image scaled to the item's bitmap rectangle, rounded to whole pixels, then
     * renders it onto the paper; the fitToPage, dp and rotateDegree arguments are not read.
     */
    @Override
    @SneakyThrows
    public Bitmap getPrintableSourceBitmap(PageRenderer pageRenderer, int position,
                                           CJT.FitToPageTicketItem fitToPage, Point dp, int rotateDegree) {
        final Context context = pageRenderer.getContext();
        final PaperItem srcItem = sources.get(position);
        final PaperViewParam srcParam = srcItem.getPaperViewParam();

        final Uri srcUri = srcItem.getSourceBitmapUri();
        final RectF srcBitmapRect = srcParam.getBitmapRect();

        // The loaded source bitmap is recycled in finally on success and failure alike; only the
        // rendered bitmap reaches the caller, who releases it through recyclePrintableSource.
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapUtils.loadScaledBitmap(context, srcUri,
                    Math.round(srcBitmapRect.width()), Math.round(srcBitmapRect.height()));

            return BitmapRenderer.renderPaperBitmap(context,
                    new PaperViewInfo(
                            srcItem.getPaperViewParam(),
                            srcBitmap
                    )
            );

        } catch (IOException ex) {
            // Rethrown through @SneakyThrows even though the method declares no exceptions.
            throw new VirtualPrinterException("can't load src bitmap uri=" + srcUri, ex);
        } finally {
            if (srcBitmap != null) {
                srcBitmap.recycle();
            }
        }
    }

    /**
     * Reports the paper's size rather than the image's, rounded to ints: 595.5 by 841.9 gives 596
     * by 842.
     */
    @Override
    public Point getPrintableSourceBitmapSize(PageRenderer pageRenderer, int position) {
        final PaperItem srcItem = sources.get(position);
        final PaperViewParam srcParam = srcItem.getPaperViewParam();
        return new Point(
                Math.round(srcParam.getPaperWidth()),
                Math.round(srcParam.getPaperHeight())
        );
    }

    @Override
    public boolean hasPrintableSource(PageRenderer pageRenderer, int position) {
        // True while position is below the item count, so three items allow positions 0 to 2.
        return position < sources.size();
    }

    @Override
    public void onPrintableBitmapCreated(PageRenderer pageRenderer, Uri uri,
                                         int position, int count) throws VirtualPrinterException {
        // Takes up to count items from position, clamped at the list end: with 5 items, position 3
        // and count 4 give items 3 and 4.
        final List<? extends PaperItem> paperItems = Checks.requireNonNull(
                sources.subList(position, Math.min(position + count, sources.size()))
        );
        destinations.add(createDestination(uri, paperItems));
    }

    /**
     * Turns one output file and the items it covers into the result object appended to
     * destinations.
     */
    protected abstract DEST_V createDestination(Uri uri, List<? extends PaperItem> paperItems) throws VirtualPrinterException;
}
