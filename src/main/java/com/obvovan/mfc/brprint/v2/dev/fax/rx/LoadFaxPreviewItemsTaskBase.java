/*
 * Background task that downloads the fax TIFF for one entry into the cache directory, decodes each
 * page into its own bitmap cache file, and appends one FaxPreviewItem per page to the caller's
 * list. Progress advances once per page, and cancellation is checked per page. On any failure the
 * list is cleared, the cause is stored in error, and null is returned. The TIFF is deleted in
 * every outcome, while the page bitmaps stay for the previews.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.rx;

import android.content.Context;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.g3tiff.FaxPageInfo;
import com.obvovan.mfc.g3tiff.G3BitmapException;
import com.obvovan.mfc.g3tiff.G3BitmapFactory;
import com.obvovan.mfc.phoenix.fax.FaxEntry;

import validation.Checks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import lombok.Getter;

abstract public class LoadFaxPreviewItemsTaskBase extends DialogAsyncTask<Void, List<FaxPreviewItem>> {

    private final static String tag = "" + LoadFaxPreviewItemsTaskBase.class.getSimpleName();

    /**
     * FAXデータ読み取り失敗理由の例外
     */
    @Getter
    private Throwable error = null;

    private final List<FaxPreviewItem> previewItems;
    private final File cacheDir;
    private final FaxRxFunc func;
    private final FaxEntry entry;

    public LoadFaxPreviewItemsTaskBase(List<FaxPreviewItem> previewItems, File cacheDir, FaxRxFunc func, FaxEntry entry) {
        this.previewItems = previewItems;
        this.cacheDir = cacheDir;
        this.func = func;
        this.entry = entry;
    }

    public LoadFaxPreviewItemsTaskBase(Context context, List<FaxPreviewItem> previewItems, FaxRxFunc func, FaxEntry entry) {
        this(previewItems, Checks.requireNonNull(TheDir.Cache.getDir()), func, entry);
    }

    private List<FaxPreviewItem> convertTiffPages(File cacheDir, List<FaxPreviewItem> previewItems, File tiff) throws IOException {
        List<FaxPageInfo> pageInfoList = G3BitmapFactory.readFaxPageInfos(tiff);
        // The progress range is the page count, and steps are 1-based, so a 3-page fax reports 1,
        // 2, 3.
        super.setProgressStyle2(pageInfoList.size());
        int progress = 1;
        for (FaxPageInfo pageInfo : pageInfoList) {
            updateProgress(new Integer[]{progress++});
            if (super.isCancelRequested()) {
                throw new IOException("task canceled");
            }
            // Named by page number, so page 3 becomes "faxrx.3.bmp.cache" and a later load
            // overwrites the same files.
            File bmp = new File(cacheDir + File.separator + "faxrx." + pageInfo.getPageNumber() + ".bmp.cache");
            FaxPreviewItem item = new FaxPreviewItem(bmp);
            // The decoded page serves as both source and printable bitmap, so hasPrintableBitmap
            // is true from the start.
            item.setPrintableBitmapUri(item.getPrintableSourceBitmapUri());
            // The item is added before decoding; if decoding throws, doInBackground clears the
            // list, so no partial set remains.
            previewItems.add(item);
            G3BitmapFactory.decodeToBitmap(bmp, tiff, pageInfo);
        }
        return previewItems;
    }

    @Override
    protected List<FaxPreviewItem> doInBackground(Void... v) {
        // Fixed file name, so each run reuses the same TIFF path.
        File tiff = new File(cacheDir + File.separator + "faxrx.tiff.cache");
        try {
            func.getFaxTiff(tiff, entry);
            return convertTiffPages(cacheDir, previewItems, tiff);
        } catch (final G3BitmapException e) {
            previewItems.clear();
            error = e;
            return null;
        } catch (final FileNotFoundException e) {
            previewItems.clear();
            error = e;
            return null;
        } catch (final IOException e) {
            previewItems.clear();
            error = e;
            return null;
        } catch (final Throwable e) {
            TheApp.logThrowable(tag, e);
            previewItems.clear();
            error = e;
            return null;
        } finally {
            // The downloaded TIFF is removed whether decoding succeeded, failed or was cancelled.
            FileOperations.deleteFile(tiff);
        }
    }

}
