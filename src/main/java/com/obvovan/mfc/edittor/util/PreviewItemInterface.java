package com.obvovan.mfc.edittor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * One page shown in a preview: its printable bitmap and its check mark.
 */
public interface PreviewItemInterface {

    boolean isChecked();

    void setChecked(boolean checked);

    boolean isCdLabelImage();

    Uri getPrintableBitmapUri();

    /**
     * Reading the image may fail with IOException.
     */
    Bitmap getPrintableBitmap(Context context) throws IOException;

    /**
     * reqWidth and reqHeight give the size the caller wants.
     */
    Bitmap getPrintableBitmap(Context context, int reqWidth, int reqHeight) throws IOException;
}
