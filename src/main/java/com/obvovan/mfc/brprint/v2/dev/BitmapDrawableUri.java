package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap drawable that remembers the Uri it was loaded from, so that it can be saved as that
 * Uri (a device's icon file) instead of as pixels.
 */
public class BitmapDrawableUri extends BitmapDrawable {

    private final Uri uri;

    public BitmapDrawableUri(Context context, Uri uri) throws IOException {
        // load runs before the superclass constructor, so it must be static and can't use this.
        super(context.getResources(), load(context, uri));
        this.uri = uri;
    }

    private static Bitmap load(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null for some providers; that counts as a failure to open.
        if (in == null) {
            throw new IOException("can't open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null instead of throwing on data it can't decode.
            if (bitmap == null) {
                throw new IOException("can't decode " + uri);
            }
            return bitmap;
        } finally {
            // Runs on every path, including a failed decode.
            in.close();
        }
    }

    public Uri getUri() {
        return uri;
    }
}
