/*
 * Runs a print preview on a piped virtual printer and, for CD labels, builds a copy of the single
 * source image with rings drawn over it. onPreExecute turns off NFC listening and clears old
 * printable files. When the preview params hold their own item list, it also attaches an observer
 * that copies items the printer publishes into that list. doInBackground starts the printer,
 * writes the label image, lets the base task render, ends the printer, then puts the label image
 * into the result. onPostExecute and onCancelled detach the observer and restore the NFC mode;
 * onPostExecute also shows the error or empty dialog or fills the preview view.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewTask;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.print.pdl.BitmapPrintUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.print.source.PipedVirtualPrinter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

class CdLabelPreviewTask extends ImagePrintPreviewTask<ImagePrintPreviewItem> {

    private static final String LOG_TAG = "" + CdLabelPreviewTask.class.getSimpleName();

    /**
     * Light grey used for the one-stroke-wide border of each ring.
     */
    private static final int GRAY = Color.rgb(178, 178, 178);

    private final Context context;

    private final FragmentActivity activity;

    private final ImagePrintPreviewItemList itemList;

    private final PipedVirtualPrinter printer;

    private FragmentManager fragmentManager;

    /**
     * Lombok strips the "post" prefix, so the chained setter is setCallback; the other "post"
     * fields likewise get setNfcListenMode, setPreviewView and setPreviewParams.
     */
    @Accessors(prefix = "post", chain = true)
    @Setter
    private ImagePrintPreviewTask.ResultCallback postCallback;

    @Accessors(prefix = "post", chain = true)
    @Setter
    @NonNull
    private BBeamControlFragmentBase.NfcListenMode postNfcListenMode = BBeamControlFragmentBase.NfcListenMode.Ignored;

    /**
     * Not changed anywhere in this class, so the callback receives false.
     */
    private boolean selectionEnabled = false;

    /**
     * Set only in onPreExecute and cleared in whichever of onPostExecute or onCancelled runs, so
     * the printer drops it once the task ends.
     */
    private Observer itemObserver = null;

    /**
     * Resolution used by mmToPixels for every ring size and for the stroke width; a value of 0
     * makes all of them 0.
     */
    @Accessors(chain = true)
    @Setter
    private int printDpi;

    @Accessors(chain = true)
    @Setter
    private boolean cdLabel = false;

    @Accessors(prefix = "post", chain = true)
    @Setter
    private TouchPreviewView postPreviewView = null;

    @Accessors(prefix = "post", chain = true)
    @Setter
    private CdLabelPreviewParams postPreviewParams = null;

    CdLabelPreviewTask(Fragment fragment, PipedVirtualPrinter printer,
                       ImagePrintPreviewItemList itemList) {
        // Fails fast when the fragment is not attached to an activity, since the activity supplies
        // both the context and the fragment manager.
        this(validation.Checks.checkNotNull(fragment.getActivity(), "activity"), printer, itemList);
    }

    private CdLabelPreviewTask(FragmentActivity activity, PipedVirtualPrinter printer,
                               ImagePrintPreviewItemList itemList) {
        super(printer, itemList);

        this.activity = activity;
        this.context = activity;
        this.itemList = itemList;
        this.printer = printer;

        this.fragmentManager = validation.Checks.checkNotNull(activity.getSupportFragmentManager(), "FragmentManager");
    }

    private int mmToPixels(float mm, int dpi) {
        // Uses 0.0393701 inches per millimetre; e.g. 15 mm at 300 dpi is 15 * 0.0393701 * 300 =
        // 177.2, truncated to 177 pixels.
        return (int) (mm * 0.0393701 * dpi);
    }

    /**
     * Reads the number after "id" in the first "_" separated part that starts with "id"; e.g.
     * "img_id43_a.png" gives 43. Returns -1 when no such part exists or its rest is not a plain
     * number.
     */
    private int parseIdFromFileName(File file) {
        int id = -1;
        String idText = null;
        String[] items = file.getName().split("_");
        for (String s : items) {
            if (s.startsWith("id")) {
                idText = s.replace("id", "");
                break;
            }
        }
        if (idText != null) {
            try {
                id = Integer.parseInt(idText);
            } catch (NumberFormatException e) {
                id = -1;
            }
        }

        return id;
    }

    /**
     * Writes only when there is exactly one item, its source file exists and its name carries an
     * id. On any miss, or on an IOException, the cache file stays absent and doInBackground keeps
     * the plain preview.
     */
    private void writeCdLabelImage(File cacheFile) {
        if (itemList.size() == 1) {
            Uri uri = itemList.get(0).getSourceBitmapUri();
            File imgFile = new File(uri.getPath());
            if (imgFile.exists()) {
                int id = parseIdFromFileName(imgFile);
                if (id != -1) {
                    try (FileInputStream is = new FileInputStream(imgFile);) {
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        if (bmp != null) {
                            Bitmap newBmp = drawCdLabelRings(bmp, id);
                            if (newBmp != null) {
                                try (FileOutputStream os = new FileOutputStream(cacheFile)) {
                                    // PNG keeps the transparent hole cut by drawCdLabelRings; the
                                    // quality value has no effect for PNG.
                                    newBmp.compress(Bitmap.CompressFormat.PNG, 100, os);

                                    newBmp.recycle();
                                    bmp.recycle();
                                }
                            }
                        }
                    } catch (IOException e) {
                        // no label image is written; the plain preview is used
                    }
                }
            }
        }
    }

    /**
     * The millimetre values pass through mmToPixels and are then halved, so they act as diameters:
     * at 300 dpi the 118 mm outer value gives 1393 px and a radius of 696.5. Rings are centred at
     * (width/2, width/2). Each ring is a grey disk one stroke wider than the white disk drawn over
     * it; strokeWidth is half a point, 300 * 0.5 / 72 = 2 px. Returns null when the output bitmap
     * cannot be allocated.
     */
    @Nullable
    private Bitmap drawCdLabelRings(Bitmap bmp, int id) {
        Bitmap newBmp = null;
        try {
            newBmp = BitmapPrintUtils.createBitmap(bmp.getWidth(), bmp.getHeight());
            Canvas cv = new Canvas(newBmp);
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            cv.setDrawFilter(pfd);

            int outeRadius = mmToPixels(118, printDpi);
            int idRadius = mmToPixels(id, printDpi);
            int innerRadius = mmToPixels(15, printDpi);
            float centerX = bmp.getWidth() * 0.5f;
            float centerY = centerX;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            int strokeWidth = (int) (printDpi * 0.5f / 72);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(GRAY);
            cv.drawCircle(centerX, centerY, outeRadius * 0.5f + strokeWidth, paint);
            paint.setColor(Color.WHITE);
            cv.drawCircle(centerX, centerY, outeRadius * 0.5f, paint);

            // The outer disk is drawn before the image, so it shows only through the image's
            // transparent areas; the id and inner rings are drawn on top of the image.
            cv.drawBitmap(bmp, 0, 0, null);

            paint.setColor(GRAY);
            cv.drawCircle(centerX, centerY, idRadius * 0.5f + strokeWidth, paint);
            paint.setColor(Color.WHITE);
            cv.drawCircle(centerX, centerY, idRadius * 0.5f, paint);

            paint.setColor(GRAY);
            cv.drawCircle(centerX, centerY, innerRadius * 0.5f + strokeWidth, paint);
            paint.setColor(Color.WHITE);
            cv.drawCircle(centerX, centerY, innerRadius * 0.5f, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // DST_OUT erases the canvas wherever the source paints, so this disk leaves a
            // transparent centre hole; the paint colour only needs to be opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            cv.drawCircle(centerX, centerY, innerRadius * 0.5f, paint);
        } catch (OutOfMemoryException e) {
            newBmp = null;
        }

        return newBmp;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.Ignored);

        // Deletes printable files left from an earlier run before rendering starts.
        itemList.removePrintableBitmapFiles();

        TouchPreviewParams commonParams = postPreviewParams;
        ImagePrintPreviewItemList observerItemList = null;
        if (commonParams != null) {
            observerItemList = (ImagePrintPreviewItemList) commonParams.getItemInfoList();
        }
        // The observer is needed only when the params hold a separate list; when they share
        // itemList, no observer is added.
        if (observerItemList != null && observerItemList != itemList) {
            itemObserver = new PreviewItemObserver(observerItemList);
            this.printer.addObserver(itemObserver);
        }
    }

    @Override
    protected List<ImagePrintPreviewItem> doInBackground(Void... params) {
        // If the printer cannot start, the error is recorded and null is returned, and
        // onPostExecute then shows the error dialog.
        if (!prepareDevice()) {
            return null;
        }

        // Any leftover file is deleted first, so the exists check after rendering reflects only
        // this run.
        File recreateFile = new File(printer.getOutputDir(), "cd_preview.png.cache");
        if (recreateFile.exists()) {
            recreateFile.delete();
        }

        if (cdLabel) {
            writeCdLabelImage(recreateFile);
        }

        List<ImagePrintPreviewItem> result = null;
        try {
            result = super.doInBackground(params);
        } finally {
            // endPrinter runs even when the base rendering throws, so a printer that started is
            // always ended.
            runPrintStep();
        }

        // Swaps in the label image only for a single-item result and keeps the rendered printable
        // URI as the temp CD print URI.
        if(cdLabel && (recreateFile.exists() && result != null && result.size() == 1)) {
            result.get(0).setTempCdPrintUri(result.get(0).getPrintableBitmapUri());
            result.get(0).setPrintableBitmapUri(Uri.fromFile(recreateFile));
            result.get(0).setCdLabelImage(true);
        }

        return result;
    }

    private List<ImagePrintPreviewItem> filterPrintable(List<ImagePrintPreviewItem> result) {
        List<ImagePrintPreviewItem> printableItemList = new ImagePrintPreviewItemList();
        for (ImagePrintPreviewItem item : result) {
            if (item.hasPrintableBitmap()) {
                printableItemList.add(item);
            }
        }
        // Returns the original list when every item is printable, otherwise a new list of only the
        // printable ones; e.g. 3 items with 1 unprintable gives a new 2-item list.
        return printableItemList.size() == result.size() ? result : printableItemList;
    }

    @Override
    protected void onPostExecute(List<ImagePrintPreviewItem> result) {
        super.onPostExecute(result);

        // The observer is removed before the finishing check, so the printer drops it even when
        // the activity is going away.
        if (itemObserver != null) {
            printer.deleteObserver(itemObserver);
            itemObserver = null;
        }

        if (activity.isFinishing()) {
            // Already activity may be destroyed.
            return;
        }

        Throwable throwable = getError();

        // An error takes precedence over the result. Either dialog ends the method before the
        // preview, the callback and the NFC mode restore run.
        if (throwable != null) {
            DialogFactory.newErrorDialog(context, throwable).show(fragmentManager, getDialogTag());
            return;
        }
        if (result == null || result.isEmpty()) {
            DialogFactory.newNoPreviewDialog(context).show(fragmentManager, getDialogTag());
            return;
        }

        TouchPreviewView previewView = postPreviewView;
        TouchPreviewParams previewParams = postPreviewParams;

        if (previewView != null && previewParams != null) {

            List<ImagePrintPreviewItem> printableItemList = filterPrintable(result);


            previewParams.setItemInfoList(printableItemList);
            previewView.setParams(previewParams);
            previewView.selectViewMode(ScaleMode.UNKNOWN);
            previewView.invalidate();
        }

        ResultCallback callback = postCallback;
        if (callback != null) {
            callback.onFinished(selectionEnabled);
        }

        // Reached only after a non-empty result without error; onCancelled restores the mode on
        // the cancel path.
        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, postNfcListenMode);
    }

    @Override
    protected void onCancelled(List<ImagePrintPreviewItem> result) {
        super.onCancelled(result);

        if (itemObserver != null) {
            printer.deleteObserver(itemObserver);
            itemObserver = null;
        }

        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, postNfcListenMode);
    }

    private boolean prepareDevice() {
        boolean result = true;

        try {
            // Both kinds of startPrinter failure become the task error and make this return false.
            printer.startPrinter();
        } catch (VirtualPrinterException e) {
            result = false;
            reportError(e);
        } catch (FileNotFoundException e) {
            result = false;
            reportError(e);
        }

        return result;
    }

    /**
     * Also catches OutOfMemoryError from ending the job, so it is recorded as the task error
     * rather than propagating.
     */
    private boolean runPrintStep() {
        boolean result = true;
        try {
            printer.endPrinter();
        } catch (VirtualPrinterException e) {
            result = false;
            reportError(e);
        } catch (FileNotFoundException e) {
            result = false;
            reportError(e);
        } catch (OutOfMemoryError e) {
            result = false;
            reportError(e);
        }
        return result;
    }

    /**
     * Keeps only the first error, so a failure when starting or rendering is not replaced by a
     * later one from endPrinter.
     */
    private void reportError(Throwable e) {
        if (getError() == null) {
            setError(e);
        }
    }

    /**
     * Called by the printer as an Observer. Each non-null notification must be an
     * ImagePrintPreviewItem, and an item already in the list is not added again.
     */
    static class PreviewItemObserver implements Observer {

        private final ImagePrintPreviewItemList items;

        PreviewItemObserver(
                ImagePrintPreviewItemList items) {
            this.items = items;
        }

        @Override
        public void update(Observable observable, Object data) {
            if (data != null) {
                ImagePrintPreviewItem item = (ImagePrintPreviewItem) data;
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        }
    }
}
