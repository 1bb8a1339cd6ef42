/*
 * Downloads a received fax as a TIFF into a cache directory and converts each page into a bitmap
 * cache file with a preview item, as a background task with a progress dialog. doInBackground
 * fetches the TIFF through func, then tiff2images reads the page infos and decodes one page per
 * loop step. Any failure clears the caller's list, stores the error for getThrowable and returns
 * null. The TIFF cache file is deleted in every case.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.rx;

import android.content.Context;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.g3tiff.FaxPageInfo;
import com.obvovan.mfc.g3tiff.G3BitmapException;
import com.obvovan.mfc.g3tiff.G3BitmapFactory;
import com.obvovan.mfc.phoenix.fax.FaxEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public abstract class GetFaxImagesTaskBase extends ProgressDialogTaskBase<Void, List<FaxPreviewItem>> {

    private static final String TAG = "" + GetFaxImagesTaskBase.class.getSimpleName();

    private final List<FaxPreviewItem> createdFaxItemList;
    private final File chacheDir;
    private final FaxRxFunc func;
    private final FaxEntry faxEntry;

    private Throwable throwable = null;

    public GetFaxImagesTaskBase(List<FaxPreviewItem> createdFaxItemList, File chacheDir, FaxRxFunc func, FaxEntry faxEntry) {
        this.createdFaxItemList = createdFaxItemList;
        this.chacheDir = chacheDir;
        this.func = func;
        this.faxEntry = faxEntry;
    }

    public GetFaxImagesTaskBase(Context context, List<FaxPreviewItem> createdFaxItemList, FaxRxFunc func, FaxEntry faxEntry) {
        // The external cache directory is used when the context has one; otherwise the internal
        // cache directory is used.
        this(createdFaxItemList, Preconditions.checkNotNull(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir()), func, faxEntry);
    }

    @Override
    protected List<FaxPreviewItem> doInBackground(final Void... params) {
        // The name is fixed, so each run writes to the same file.
        final File tiffCache = new File(chacheDir + File.separator + "faxrx.tiff.cache");
        try {
            func.getFaxTiff(tiffCache, faxEntry);
            return tiff2images(chacheDir, createdFaxItemList, tiffCache);

        } catch (final G3BitmapException e) {
            // The list belongs to the caller and is filled in place, so it is cleared to drop
            // pages added before the failure.
            createdFaxItemList.clear();
            throwable = e;
        } catch (final FileNotFoundException e) {
            createdFaxItemList.clear();
            throwable = e;
        } catch (final IOException e) {
            // also thrown when the task was cancelled
            createdFaxItemList.clear();
            throwable = e;
        } catch (final Throwable e) {
            TheApp.failThrowable(TAG, e);
            createdFaxItemList.clear();
            throwable = e;
        } finally {
            FileUtility.deleteFileOrFailThrowable(tiffCache);
        }
        // Reached only after a caught failure; a null result means callers should check
        // getThrowable.
        return null;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    private List<FaxPreviewItem> tiff2images(final File chacheDir, final List<FaxPreviewItem> createdFaxItemList, final File tiffCache) throws IOException {

        final List<FaxPageInfo> faxList = G3BitmapFactory.readFaxPageInfos(tiffCache);
        // The progress maximum is the page count; publishCount starts at 1, so a 3-page fax
        // publishes 1, 2, 3.
        super.setProgressMax(faxList.size());

        int publishCount = 1;

        for (final FaxPageInfo info : faxList) {
            publishProgress(publishCount++);
            // Cancellation is turned into an IOException, which doInBackground catches like any
            // other read error.
            if (super.isCancelled()) {
                throw new IOException("task canceled");
            }

            final File bmpCache = new File(chacheDir + File.separator + "faxrx." + info.getPageNumber() + ".bmp.cache");
            FaxPreviewItem create = new FaxPreviewItem(bmpCache);
            create.setPrintableBitmapUri(create.getPrintableSourceBitmapUri());

            // The item is added before its bitmap is decoded; if decoding throws, the clear in
            // doInBackground removes it.
            createdFaxItemList.add(create);

            G3BitmapFactory.decodeToBitmap(bmpCache, tiffCache, info);
        }

        return createdFaxItemList;
    }
}
