/*
 * Holds the scanned page items of a preview and makes files from them. It saves pages to the scan
 * folder or gallery, makes editable copies and takes edits back, and builds names for JPEG and PDF
 * output. Every name starts with Scan plus createBaseFileString(now), so the pages of one call
 * share a stamp and differ by a 1-based page number. Only baseDpi is written to a Parcel, so an
 * instance rebuilt from one has no item list until setScanImageItemList is called.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.ui.copy.EdittorItem;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.google.api.client.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import com.obvovan.mfc.brprint.generic.AppLog;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import R.GalleryInserter;
import validation.Checks;

public class ScanPrevewActivityControl implements Parcelable {

    private static final String TAG = "Tag_ScanPreviewActivityControl";

    /**
     * Keeps the given list itself, not a copy, so later changes by either side are shared.
     */
    public ScanPrevewActivityControl(ArrayList<EdittorItem> scanImageItemList) {
        this.scanImageItemList = scanImageItemList;
    }

    /**
     * Scan image items.
     */
    @Getter @Setter
    @NonNull
    private List<EdittorItem> scanImageItemList;

    // parcel. CREATOR
    public static final Parcelable.Creator<ScanPrevewActivityControl> CREATOR = new Parcelable.Creator<ScanPrevewActivityControl>() {
        public ScanPrevewActivityControl createFromParcel(Parcel in) {
            return new ScanPrevewActivityControl(in);
        }

        public ScanPrevewActivityControl[] newArray(int size) {
            return new ScanPrevewActivityControl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads back exactly this one value.
        dest.writeParcelable(baseDpi, flags);
    }


    /**
     * For Parcelable object to return in your
     * createFromParcel(Parcel) implementation.
     *
     * @param in source parcel
     */
    protected ScanPrevewActivityControl(Parcel in) {
        baseDpi = in.readParcelable(PointFF.class.getClassLoader());
    }

    /**
     * Folder for the temporary editable copies made by getScanImageItemListForEdit.
     */
    private TheDir theDir = TheDir.ScanFunc;

    /**
     * default dpi.
     */

    public PointFF getDefaultDpi(){
        // Returns a new object on each call, with the same 300 by 300 value that baseDpi starts
        // with.
        return new PointFF(300.0F, 300.0F);
    }
    @Getter @Setter @NonNull
    private PointFF baseDpi = new PointFF(300.0F, 300.0F);

    /**
     * From API 29 each page's printable bitmap goes through FileOperations.saveBitmap under
     * /BROTHER/Scan; before that, each item's file is copied into TheDir.ScanSave by the per-item
     * save. An IOException stops the loop and later pages are not saved.
     */
    public void save(final Context context, Date now) throws IOException {
        final List<EdittorItem> src = scanImageItemList;

        // Android 10 and later
        if(Build.VERSION.SDK_INT>=29)
        {
            Bitmap bitmap;
            String name;
            for(EdittorItem i:src)
            {
                int index = scanImageItemList.indexOf(i);
                if (index < 0) {
                    return;
                }
                String format = "_%03d.jpg";
                // From the 1000th page the underscore is dropped: index 998 gives "_999.jpg" and
                // index 999 gives "1000.jpg".
                if (999 <= index) {
                    format = "%03d.jpg";
                }
                bitmap = i.getPrintableBitmap(context);
                name = "Scan" + String.format(createBaseFileString(now) + format, (index + 1));
                FileOperations.saveBitmap(context, bitmap, name, "/BROTHER/Scan");
            }
        }
        else{
            for (EdittorItem item : src) {
                save(context,Checks.requireNonNull(item),now);
            }
        }


    }

    /**
     * save non null item.
     *
     * @param item null ignored.
     */
        public void save(final Context context, final EdittorItem item, Date now) throws IOException {
            {
                // Items not in the held list are ignored; otherwise the printable file is copied
                // to the save folder and its path is then passed to GalleryInserter.scanPath.
                int index = scanImageItemList.indexOf(item);
                if (index >= 0) {
                    File toFile = createSaveFileName(now,index);
                    final ContentResolver cr = context.getContentResolver();
                    InputStream is = null;
                    try {
                        is = cr.openInputStream(item.getPrintableBitmapUri());
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(toFile);
                            IOUtils.copy(is, fos);

                            GalleryInserter gi = new GalleryInserter(context);
                            gi.scanPath(toFile.getPath());
                        } finally {
                            if (Collections.singletonList(fos).get(0) != null) {
                                fos.close();
                            }
                        }
                    } finally {
                        if (Collections.singletonList(is).get(0) != null) {
                            is.close();
                        }
                    }
                }
            }
        }

    /**
     * A failed mkdirs is only logged and the File is still returned; page numbering matches the
     * API 29 branch of save.
     */
    private File createSaveFileName(Date now, int index) {

            String format = "_%03d.jpg";
            if (999 <= index) {
                format = "%03d.jpg";
            }
            File saveDir = TheDir.ScanSave.getDir();
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                AppLog.e(TAG, String.format("Folder( %s ) :mkdirs on failure ", saveDir.getPath()));
            }
            final String baseFileString = createBaseFileString(now);
            return new File(TheDir.ScanSave.getDir(), "Scan" + String.format(baseFileString + format, (index + 1)));
    }

    /**
     * Points every still-unedited item at a temp copy in theDir, turns crop mode on for all items,
     * and returns the held list itself when it is an ArrayList.
     */
    @NonNull
    public ArrayList<EdittorItem> getScanImageItemListForEdit(Context context) throws IOException {
        final List<EdittorItem> src = getScanImageItemList();

        ScanItemUtils.createPrintableFiles(context,baseDpi,src,theDir.getDir(),"scanimage","editted");
        for (EdittorItem i : src) {
            i.getPaperViewParam().setCropMode(true);
        }
        return ScanItemUtils.toArrayList(src);
    }

    /**
     * Each edited item must carry a UUID matching a held item and replaces it at the same
     * position, so the list keeps its order and size.
     */
    public void setScanImageItemListFromEdit(final ArrayList<EdittorItem> itemlist) {

        // Fall back to the source uri where the printable file is gone.

        ScanItemUtils.fixMissingPrintableUris(itemlist);

        for (EdittorItem i : itemlist) {
            final UUID uuid = Checks.checkNotNull(i.getUuid(), "updateScanImageItemList() args list item uuid not found =" + i);
            final List<EdittorItem> src = scanImageItemList;
            final int index = ScanItemUtils.indexOfUuid(src, uuid);
            Checks.checkIndex(index, src.size(), "updateScanImageItemList() unknown src item");
            src.set(index, i);
        }
    }

    public File createPdfFileName(Date now) {
        final File saveDir = TheDir.ScanSave.getDir();
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            AppLog.e(TAG, String.format("Folder( %s ) :mkdirs on failure ", saveDir.getPath()));
        }
        final String baseFileString = createBaseFileString(now);
        return new File(TheDir.ScanSave.getDir(), "Scan" + String.format(baseFileString + ".pdf"));
    }

    /**
     * Copies each item's printable file into the cache folder and returns file URIs of the copies;
     * a page whose copy throws IOException is skipped, so the result can be shorter than the item
     * list and positions may not line up.
     */
    public ArrayList<Uri> createShareJpegFile(Context context, Date now) {
        ArrayList<Uri> uriList = new ArrayList<>();
        List<EdittorItem> src = scanImageItemList;
        for (int i = 0; i < src.size(); i++) {
            EdittorItem item = src.get(i);
            String format = "_%03d.jpg";
            // Unlike save, the underscore is kept here: index 999 gives "_1000.jpg".
            if (999 <= i) {
                format = "_%04d.jpg";
            }
            File outputFile;
            File saveDir;

            saveDir = TheDir.Cache.getDir();
            if (!saveDir.exists() && !saveDir.mkdirs()) {
                AppLog.e(TAG, String.format("Folder( %s ) :mkdirs on failure ", saveDir.getPath()));
            }

            final String baseFileString = createBaseFileString(now);
            outputFile = new File(saveDir, "Scan" + String.format(baseFileString + format, (i + 1)));

            final ContentResolver cr = context.getContentResolver();
            InputStream is = null;
            try {
                is = cr.openInputStream(item.getPrintableBitmapUri());
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    IOUtils.copy(is, fos);
                    uriList.add(Uri.fromFile(outputFile));
                } finally {
                    if (Collections.singletonList(fos).get(0) != null) {
                        fos.close();
                    }
                }
            } catch (IOException e) {
                // the page is skipped
            } finally {
                try {
                    if (Collections.singletonList(is).get(0) != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return uriList;
    }

    /**
     * Same name as createPdfFileName, but in TheDir.Cache instead of TheDir.ScanSave.
     */
    public File createSharePdfFileName(Date now) {
        final File saveDir = TheDir.Cache.getDir();
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            AppLog.e(TAG, String.format("Folder( %s ) :on failure or if the directory already existed.", saveDir.getPath()));
        }
        final String baseFileString = createBaseFileString(now);
        return new File(TheDir.Cache.getDir(), "Scan" + String.format(baseFileString + ".pdf"));
    }

    /**
     * Null URIs are skipped; each item gets a random UUID, uses the URI as both source and
     * printable image, and so is copied later by createPrintableFiles.
     */
    public static ScanPrevewActivityControl createFromUriList(Context context, ArrayList<Uri> uriList) {
        ArrayList<EdittorItem> items = new ArrayList<>();
        for (Uri uri : uriList) {
            if (uri == null) {
                continue;
            }
            // Every item gets its own PaperViewParam, so settings of one page stay with that page.
            EdittorItem item = new EdittorItem(UUID.randomUUID(), uri, uri, new PaperViewParam());
            item.getPaperViewParam().setCropMode(true);
            items.add(item);
        }
        return new ScanPrevewActivityControl(items);
    }


    /**
     * Builds a compact stamp from the locale's short date and medium time pattern by widening
     * fields, forcing 24-hour hours and stripping separators.
     */
    public static String createBaseFileString(Date now) {
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
        String pattern = sdf.toPattern();

        // Trace for "M/d/yy h:mm:ss a": it becomes "MM/dd/yy…", then "yyyy", then "HH", and after
        // the marker is removed the result is "MM/dd/yyyy HH:mm:ss ", which formats to a string of
        // digits only.
        if (!pattern.contains("MM")) {
            // MM is not found. maybe M.
            pattern = pattern.replace("M", "MM");
        }
        if (!pattern.contains("dd")) {
            // dd is not found. maybe d.
            pattern = pattern.replace("d", "dd");
        }
        if (!pattern.contains("yyyy")) {
            pattern = pattern.replace("yy", "yyyy");
        }

        // A 12-hour h or hh becomes HH, so afternoon hours print as 13 to 23 and the removed
        // marker is not needed.
        if (!pattern.contains("hh")) {
            pattern = pattern.replace("h", "HH");
        }
        if (pattern.contains("hh")) {
            pattern = pattern.replace("hh", "HH");
        }
        if (!pattern.contains("HH")) {
            pattern = pattern.replace("H", "HH");
        }
        if (!pattern.contains("kk")) {
            pattern = pattern.replace("k", "kk");
        }
        if (!pattern.contains("KK")) {
            pattern = pattern.replace("K", "KK");
        }
        pattern = pattern.replace("a", ""); // drop the AM/PM marker; hours are written as HH
        sdf.applyPattern(pattern);

        final String stringDate = sdf.format(now);
        // Only slashes, dashes, colons and spaces are removed; other separators in a locale's
        // pattern, such as dots, stay in the name.
        return Checks.requireNonNull(stringDate.replace("/", "").replace("-", "").replace(":", "").replace(" ", ""));
    }
}
