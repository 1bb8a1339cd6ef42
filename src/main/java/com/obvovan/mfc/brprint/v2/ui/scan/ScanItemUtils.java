/*
 * Static helpers for lists of page items and the image files behind them. Each item carries a
 * source image URI and a printable image URI. createPrintableFiles copies the source into a new
 * temp file and points the printable URI at it, and fixMissingPrintableUris points it back at the
 * source when that file has vanished. updatePrintableUri and deleteFileUris delete the files they
 * replace or are given. Only file-scheme URIs are ever deleted or turned into File objects; other
 * schemes are left alone.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.ConnectionMonitor;
import com.obvovan.mfc.brprint.v2.ui.copy.EdittorItem;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;
import app.print.paper.PrintableUriReceiver;
import validation.Checks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class ScanItemUtils {

    /**
     * TAG.
     */
    private static final String TAG = "" + ScanItemUtils.class.getSimpleName();

    /**
     * Returns the same list when it already is an ArrayList, so changes through the result reach
     * the caller's list; otherwise it returns a copy.
     */
    public static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list instanceof ArrayList) {
            return (ArrayList<T>) list;
        } else {
            return new ArrayList<T>(list);
        }
    }

    /**
     * Deletes the file behind each file-scheme URI and returns the same list so the call can be
     * chained.
     */
    public static List<Uri> deleteFileUris(final List<Uri> uriList) {
        for (Uri uri : uriList) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                final File file = new File(uri.getPath());
                FileOperations.delete(file);
            }
        }
        return uriList;
    }

    /**
     * Null entries are skipped, and when UUIDs repeat, the first match wins.
     */
    public static int indexOfUuid(final List<? extends ConnectionMonitor> list, final UUID uuid) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final ConnectionMonitor item = list.get(i);
            if (item != null && item.getUuid().equals(uuid)) {
                return i;
            }
        }
        // No match returns -1, so callers can tell a miss from the first position.
        return -1;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PrintItem & PrintableUriReceiver> void updatePrintableUri(final List<T> list, final Uri newUri) {
        for (T i : list) {
            final Uri oldUri = i.getPrintableBitmapUri();
            if (newUri.equals(oldUri)) {
                continue;
            }
            ((PrintableUriReceiver) i).setPrintableBitmapUri(newUri);
            if (oldUri != null && "file".equalsIgnoreCase(oldUri.getScheme())) {
                final File file = new File(oldUri.getPath());
                FileOperations.delete(file);
            }
        }
    }

    // fix broken item.
    public static <T extends EdittorItem> List<T> fixMissingPrintableUris(ArrayList<T> list) {
        for (T i : list) {
            final Uri oldUri = i.getPrintableBitmapUri();
            if (!"file".equalsIgnoreCase(oldUri.getScheme())) {
                continue;
            }
            final File file = new File(oldUri.getPath());
            if (!file.exists()) {
                final Uri newUri = i.getSourceBitmapUri();
                i.setPrintableBitmapUri(newUri);
                continue;
            }
        }
        return list;
    }

    /**
     * An item whose printable URI already differs from its source is taken to have its own file
     * and is skipped, so a second call makes no new temp files. For the rest, a PaperViewParam is
     * sized from the image's pixel bounds at baseDpi and fitted to the page, and then the source
     * bytes are copied into a new temp file in outDir.
     */
    public static <T extends EdittorItem> List<T> createPrintableFiles(final Context context, final PointFF baseDpi, final List<T> src, final File outDir, final String prefix, final String suffix) throws IOException {
        final ContentResolver cr = context.getContentResolver();
        for (T s : src) {
            final Uri uri = s.getSourceBitmapUri();
            if (!s.getPrintableBitmapUri().equals(uri)) {
                // already enable.
                continue;
            }
            // need create temp.
            final BitmapFactory.Options options = BitmapUtils.readBounds(context, uri);
            // The paper size is named from the pixels, e.g. a 2480 by 3508 image gives
            // "generic#2480,3508".
            final PaperViewParam paperViewParam = new PaperViewParam(
                    Checks.requireNonNull(EdittorPaperSize.fromPixel(options.outWidth, options.outHeight, baseDpi, String.format("generic#%d,%d", options.outWidth, options.outHeight))),
                    baseDpi);
            paperViewParam.setBitmapAutoLayout(options, PaperViewParam.FitInMode.FIT_TO_PAGE);
            s.setPaperViewParam(paperViewParam);
            // The item is repointed only after the copy, so if opening or copying throws, it keeps
            // its source URI while the created temp file stays in outDir.
            final File file = File.createTempFile(prefix, suffix, outDir);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                InputStream is = null;
                try {
                    is = cr.openInputStream(uri);
                    if (is != null) {
                        IOUtils.copy(is, fos);
                    }
                    s.setPrintableBitmapUri(Checks.requireNonNull(Uri.fromFile(file)));
                } finally {
                    // Same as is != null; the input stream is closed here before the outer finally
                    // closes the output stream.
                    if (Collections.singletonList(is).get(0) != null) {
                        is.close();
                    }
                }
            } finally {
                if (Collections.singletonList(fos).get(0) != null) {
                    fos.close();
                }
            }
        }
        return src;
    }

    /**
     * Returns a new list of checked items in their original order and leaves src unchanged.
     */
    public static <T extends PrintItem> List<T> filterChecked(List<T> src) {
        final List<T> targets = new ArrayList<>();
        for (T s : src) {
            if (s.isChecked()) {
                targets.add(s);
            }
        }
        return targets;
    }

    /**
     * Items whose printable URI is null or not a file URI are left out, so the result can be
     * shorter than src.
     */
    public static List<File> toFileList(List<? extends PrintItem> src) {
        final List<File> targets = new ArrayList<>();
        for (PrintItem s : src) {
            final Uri uri = s.getPrintableBitmapUri();
            if (uri != null && "file".equalsIgnoreCase(uri.getScheme())) {
                targets.add(new File(uri.getPath()));
            }
        }
        return targets;
    }

}
