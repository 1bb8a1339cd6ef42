package pdf;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Writes the same PDF as PdfWriter to a content or file Uri. The pages go to a cache file first;
 * finish copies a completed document to the Uri and deletes the cache file.
 */
public class ImagePdfWriter extends PdfWriter {
    private Context context;
    private Uri uri;
    private File cache;

    public boolean open(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        try {
            // If the temp file can't be created, the method returns false without opening
            // anything.
            cache = File.createTempFile("imagepdf", ".pdf.cache", context.getCacheDir());
        } catch (IOException e) {
            return false;
        }
        return open(cache.getAbsolutePath());
    }

    @Override
    public boolean finish() {
        // The parent finishes first, so the cache file is complete before it is copied.
        boolean success = super.finish();
        // Without a cache file (no open(Context, Uri), or already finished), only the parent's
        // result counts.
        if (cache == null) {
            return success;
        }
        try {
            if (success) {
                try (InputStream in = new FileInputStream(cache);
                     OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // A null stream counts as a failure. The finally block still deletes the cache
                    // file.
                    if (out == null) {
                        return false;
                    }
                    IOUtils.copy(in, out);
                }
            }
        } catch (IOException e) {
            success = false;
        } finally {
            // The cache file is deleted on every path. The Uri is written only on success.
            cache.delete();
            cache = null;
        }
        return success;
    }
}
