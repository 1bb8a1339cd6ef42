/*
 * Turns a stream of printable images into rendered page bitmaps, putting one, two or four images
 * on each sheet. Callers call startPrinter to reset the counters, then addImage for each image,
 * then endPrinter to flush a partly filled sheet. addImage queues images in pendingImages and
 * calls printBatch whenever the count reaches a multiple of pagesPerSheet. printBatch lays the
 * batch out, writes the bitmap to a page URI and tells the first queued item about the page. It
 * then advances pageIndex and notifies observers with that item.
 */
package app.print.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import lombok.ToString;
import validation.Checks;
import validation.ObjectUtils;

public class PipedVirtualPrinter extends PageRenderer {
    private static final String tag = PipedVirtualPrinter.class.getSimpleName() + "";


    /////////////////////////////////////////////////////////////////////////
    // Options
    /////////////////////////////////////////////////////////////////////////

    @ToString(callSuper = true)
    public static class Params extends PageRenderer.PrintOptions{
        public Params(CJT.CloudJobTicket ticket) {
            super(ticket);
        }

        public Params(Params src) {
            super(src);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Variables
    /////////////////////////////////////////////////////////////////////////

    private int imageCount = 0;
    /**
     * Zero-based index of the next sheet, used both by the layouts and to pick the page URI.
     */
    private int pageIndex = 0;
    /**
     * Images waiting for the current sheet; printBatch reads this same list and the caller clears
     * it only after printBatch returns.
     */
    private List<PrintableJob> pendingImages = new ArrayList<>();


    /////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////////

    public PipedVirtualPrinter(Context context, Params options) {
        super(context, options);
    }


    /////////////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////////////

    private void printBatch(List<PrintableJob> images) throws VirtualPrinterException, FileNotFoundException {
        // An empty queue writes nothing and leaves pageIndex unchanged, so endPrinter after an
        // exact number of full sheets is harmless.
        if (images.isEmpty()) {
            return;
        }
        int pagesPerSheet = options.pagesPerSheet;
        // Captured before the increment at the end, so the layout, URI and callbacks all see the
        // index of the sheet being written.
        int pageIndex = this.pageIndex;

        // Lay out the queued images on one sheet according to the pages per sheet
        final PageLayout layout;
        switch (pagesPerSheet) {
            case 4: {
                layout = new QuadPageLayout(context, paperRect, marginRect, pageIndex, images);
            }
            break;

            case 2: {
                layout = new DualPageLayout(context, paperRect, marginRect, pageIndex, images);
            }
            break;

            default: {
                // Any value other than 4 or 2, including 1, lays out only the first queued image.
                layout = new SinglePageLayout(context, paperRect, marginRect, pageIndex, Checks.requireNonNull(images.get(0)));
            }
        }

        Bitmap bitmap = layout.render(options.bitmapConfig);

        PrintableJob singlePagePreviewItem = images.get(0);

        // The item may supply its own destination; if it returns null the renderer's default URI
        // for this index is used.
        Uri pageUri = ObjectUtils.firstNonNull(
                singlePagePreviewItem.getPrintableBitmapUri(this, pageIndex, pagesPerSheet),
                pageUri(pageIndex));
        writeBitmap(pageUri, bitmap);

        singlePagePreviewItem.onPrintableBitmapCreated(this, pageUri, pageIndex, pagesPerSheet);

        // The first item of the sheet collects the source URIs of every image on it, without
        // duplicates, replacing any earlier list.
        if (singlePagePreviewItem instanceof FaxPreviewItem) {
            FaxPreviewItem multiPage = (FaxPreviewItem) singlePagePreviewItem;

            multiPage.clearSourceBitmapUriList();
            for (PrintableJob item : images) {
                // The cast assumes every item in the batch is the same type as the first one.
                FaxPreviewItem item2 = (FaxPreviewItem) item;
                if (!multiPage.getSourceBitmapUriList().contains(item2.getPrintableSourceBitmapUri())) {
                    multiPage.addSourceBitmapUriList(item2.getPrintableSourceBitmapUri());
                }
            }
        } else if (singlePagePreviewItem instanceof ImagePrintPreviewItem) {
            ImagePrintPreviewItem multiPage = (ImagePrintPreviewItem) singlePagePreviewItem;

            multiPage.clearSourceBitmapUriList();
            for (PrintableJob item : images) {
                ImagePrintPreviewItem item2 = (ImagePrintPreviewItem) item;
                if (!multiPage.getSourceBitmapUriList().contains(item2.getSourceBitmapUri())) {
                    multiPage.addSourceBitmapUriList(item2.getSourceBitmapUri());
                }
            }
        }

        // Incremented only after the bitmap is written, so a thrown write leaves the index
        // pointing at the same sheet.
        this.pageIndex ++;

        super.setChanged();
        // Observers receive the item that represents the whole sheet, not each image on it.
        super.notifyObservers(singlePagePreviewItem);
    }

    public void addImage(PrintableJob item) throws VirtualPrinterException, FileNotFoundException {
        AppLog.log(tag, "addImage("+item);

        pendingImages.add(item);

        // Print as soon as a full sheet of images is queued
        imageCount ++;
        // With pagesPerSheet 4 and six images, the fourth call prints sheet 0; images five and six
        // wait for endPrinter, which prints them as sheet 1.
        if (imageCount % options.pagesPerSheet != 0) {
            return;
        }

        printBatch(pendingImages);
        pendingImages.clear();
    }

    // Prints the images still queued for an incomplete sheet
    public void endPrinter() throws VirtualPrinterException, FileNotFoundException {
        AppLog.log(tag, "endPrinter");

        // The queue is cleared once the leftover images have printed; startPrinter does not
        // clear it.
        printBatch(pendingImages);
        pendingImages.clear();
    }

    public void startPrinter() throws VirtualPrinterException, FileNotFoundException {
        AppLog.log(tag, "startPrinter");

        // Resetting imageCount restarts the modulo count, so the next full sheet is again printed
        // after pagesPerSheet calls.
        imageCount = 0;
        pageIndex = 0;
    }
}
