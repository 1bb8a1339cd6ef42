package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.net.Uri;

import java.util.List;

/**
 * One source image of a fax to send, before it is laid out on a fax page.
 */
public class FaxTxEntryPreviewItem {

    private final Uri printableBitmapUri;

    public FaxTxEntryPreviewItem(Uri printableBitmapUri) {
        this.printableBitmapUri = printableBitmapUri;
    }

    public Uri getPrintableBitmapUri() {
        return printableBitmapUri;
    }

    /**
     * One item per Uri, in the same order; an empty list gives an empty array.
     */
    public static FaxTxEntryPreviewItem[] createItemArray(List<Uri> uris) {
        FaxTxEntryPreviewItem[] items = new FaxTxEntryPreviewItem[uris.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new FaxTxEntryPreviewItem(uris.get(i));
        }
        return items;
    }
}
