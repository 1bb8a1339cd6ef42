/*
 * Lets a page renderer ask for a URI per page and report each created bitmap file, which may throw
 * VirtualPrinterException.
 */
package app.print.source;

import android.net.Uri;

import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;

public interface PrintableBitmapCallback {

    Uri getPrintableBitmapUri(PageRenderer pageRenderer, int pageIndex, int pageCount);

    void onPrintableBitmapCreated(PageRenderer pageRenderer, Uri uri, int pageIndex, int pageCount) throws VirtualPrinterException;
}
