/*
 * Static helpers over lists of preview and editor items that each carry a source image URI and a
 * printable image URI. setToPrintableBitmapFileUri copies each still-uncopied source image into a
 * temp file, sizes a paper layout from the image's pixel dimensions and points the printable URI
 * at the copy. setToCheckAndRestorePrintableBitmapFileUri and removePrintableBitmapFiles point
 * printable URIs back at a source, so a later copy pass picks those items up again. The other
 * helpers filter, convert or delete items by check state or URI scheme.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.ConnectionMonitor;
import com.obvovan.mfc.brprint.v2.dev.vp.edittor.PreviewStoreInterface;
import com.obvovan.mfc.brprint.v2.ui.copy.EdittorItem;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class EdittorItemUtil {

    private static final String TAG = "" + EdittorItemUtil.class.getSimpleName();

    /**
     * Deletes only the local files behind "file" scheme URIs and skips content or other URIs. It
     * returns the same list, unchanged, so the call can be chained.
     */
    public static List<Uri> deleteFiles(@NonNull List<Uri> uris) {
        for (Uri uri : uris) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                FileUtility.deleteFileOrFailThrowable(new File(uri.getPath()));
            }
        }

        return uris;
    }

    /**
     * Builds a new list of the checked items in their original order; an empty or all-unchecked
     * input gives an empty list.
     */
    public static <T extends PreviewItemInterface> List<T> sublistChecked(@NonNull
            List<T> items) {

        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (item.isChecked()) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns the same instance when it already is an ArrayList, so changes to the result show up
     * in the caller's list; any other List is copied into a new ArrayList.
     */
    @NonNull
    public static <T> ArrayList<T> castArrayList(@NonNull List<T> list) {
        return list instanceof ArrayList
                ? ((ArrayList<T>) list)
                : new ArrayList<>(list);
    }

    /**
     * Scans for the first non-null item whose UUID equals the search value. The result starts at 0
     * and changes only on a match, so an empty list or a list with no match also yields 0.
     */
    public static int indexOfUUID(
            @NonNull List<? extends ConnectionMonitor> list,
            @NonNull UUID searchUUID
    ) {
        int size = list.size();
        int index = 0;

        for (int i = 0; i < size; i++) {
            ConnectionMonitor item = list.get(i);
            if (item != null && item.getUuid().equals(searchUUID)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @NonNull
    public static <T extends EdittorItem> List<T> setToPrintableBitmapFileUri(
            Context context,
            PointFF pageSize,
            @NonNull
            List<T> items,
            @NonNull File dir,
            @NonNull String prefix,
            @NonNull String ext
    ) throws IOException {
        ContentResolver cr = context.getContentResolver();

        // An item is copied only while its printable URI still equals its source URI. Items that
        // already point at a separate copy are left alone, so repeated calls skip finished work.
        for (T item : items) {
            Uri uri = item.getSourceBitmapUri();
            if (!item.getPrintableBitmapUri().equals(uri)) {
                continue;
            }

            // The outWidth and outHeight of these options set the paper size and its name; for
            // example, a 1200 by 1600 image gives generic#1200,1600.
            BitmapFactory.Options options = BitmapUtil.getBitmapFactoryOptions(
                    context,
                    uri);
            EdittorPaperSize newPaperSize = EdittorPaperSize.fromPixel(
                    options.outWidth,
                    options.outHeight,
                    pageSize,
                    String.format("generic#%d,%d", options.outWidth, options.outHeight));
            PaperViewParam param = new PaperViewParam(Preconditions.checkNotNull(newPaperSize), pageSize);
            param.setBitmapAutoLayout(options, PaperViewParam.FitInMode.FIT_TO_PAGE);
            item.setPaperViewParam(param);

            // The temp file is created in dir with ext as its suffix. File.createTempFile throws
            // IllegalArgumentException when prefix is shorter than three characters. Any
            // IOException ends the loop, and earlier items keep their new URIs.
            File file = File.createTempFile(prefix, ext, dir);
            OutputStream os = new FileOutputStream(file);
            try {
                InputStream is = cr.openInputStream(uri);
                try {
                    // A null stream leaves the temp file empty, but the item is still repointed at
                    // it.
                    if (is != null) {
                        IOUtils.copy(is, os);
                    }

                    item.setPrintableBitmapUri(
                            Preconditions.checkNotNull(Uri.fromFile(file)));
                } finally {
                    // The input stream closes in the inner finally before the output stream closes
                    // in the outer one, so both close even when the copy throws.
                    for (Closeable c : Arrays.asList(is)) {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            } finally {
                for (Closeable c : Arrays.asList(os)) {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

        return items;
    }

    /**
     * Points an item back at its source URI when its printable URI names a local file that no
     * longer exists. The list is changed in place and returned.
     */
    public static <T extends EdittorItem> List<T> setToCheckAndRestorePrintableBitmapFileUri(@NonNull
            ArrayList<T> items) {

        List<T> result = items;
        for (T item : result) {
            Uri uri = item.getPrintableBitmapUri();

            if ("file".equalsIgnoreCase(uri.getScheme()) && !new File(uri.getPath()).exists()) {
                item.setPrintableBitmapUri(item.getSourceBitmapUri());
            }
        }

        return result;
    }

    public static ArrayList<Uri> toArrayPrintableBitmapUri(List<? extends PreviewItemInterface> items) {
        ArrayList<Uri> result = new ArrayList<>();

        for (PreviewItemInterface item : items) {
            result.add(item.getPrintableBitmapUri());
        }

        return result;
    }

    public static void setChecked(List<? extends PreviewItemInterface> editItems, boolean newChecked) {
        for (PreviewItemInterface item : editItems) {
            item.setChecked(newChecked);
        }
    }

    /**
     * Each item whose printable URI differs from the given URI is repointed at that same
     * sourceBitmapUri, not at its own source. The pointer changes before its old file is deleted,
     * so the item stops referring to the file whatever the delete does.
     */
    public static <T extends PreviewItemInterface & PreviewStoreInterface>
    void removePrintableBitmapFiles(List<T> previewItems, Uri sourceBitmapUri) {

        for (T item : previewItems) {
            Uri printableBitmapUri = item.getPrintableBitmapUri();
            if (sourceBitmapUri.equals(printableBitmapUri)) {
                continue;
            }

            ((PreviewStoreInterface) item).setPrintableBitmapUri(sourceBitmapUri);
            if (printableBitmapUri != null && "file".equalsIgnoreCase(printableBitmapUri.getScheme())) {
                FileUtility.deleteFileOrFailThrowable(new File(printableBitmapUri.getPath()));
            }
        }
    }

    /**
     * Keeps only printable URIs with the file scheme, skipping null and content URIs, and makes a
     * File from each path.
     */
    @NonNull
    public static List<File> toPrintableBitmapList(List<? extends PreviewItemInterface> items) {
        List<File> result = new ArrayList<>();

        for (PreviewItemInterface item : items) {
            Uri uri = item.getPrintableBitmapUri();
            if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
                continue;
            }

            result.add(new File(uri.getPath()));
        }

        return result;
    }
}
