package com.obvovan.mfc.brprint.v2.dev.vp.edittor;

import android.net.Uri;

/**
 * A preview item whose printable image can be replaced by another file.
 */
public interface PreviewStoreInterface {
    void setPrintableBitmapUri(Uri uri);
}
