/*
 * Renders each item to a bitmap, compresses it into a temporary JPEG and adds that JPEG as one
 * page of a single PDF, running as a progress-dialog background task. On Android 10 (API 29) and
 * later with isSave set, pages go through the MediaStore-based writer into a Scan or Fax subfolder
 * under the Downloads directory name. Otherwise they go through the file-based writer into
 * pdfFile. Any failure, including cancellation, is stored for getThrowable and doInBackground
 * returns null. setQuality and setPdfDpi are read only inside createPdf, so they must be called
 * before the task executes.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.rx;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.conv.pdfmake.BrImgPDFCreate;
import com.obvovan.mfc.brprint.v2.conv.pdfmake.BrImgPDFCreateByMediaStore;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FAX/スキャンで作成したJPEGファイルを１つのPDFファイルに集約するTask
 *
 * @param <ITEM> the type parameter
 */
public class MakePdfTaskBase<ITEM extends PreviewItemInterface> extends ProgressDialogTaskBase<ITEM, File> {

    private static final String TAG = "" + MakePdfTaskBase.class.getName();
    /**
     * JPEG quality handed to Bitmap.compress for every page, which Android defines on a 0 to 100
     * scale; defaults to 50.
     */
    private int quality = 50;
    /**
     * Resolution passed to the PDF writer together with each page image.
     */
    private int pdfDpi = 300;
    private final Context context;
    /**
     * Set only by the file-based constructor; the name-based constructor leaves it null.
     */
    private File pdfFile;
    /**
     * Picks the Scan or Fax subfolder; read only on the MediaStore path.
     */
    private boolean isScan = true;
    /**
     * Selects the MediaStore writer, but only together with API level 29 or higher.
     */
    private boolean isSave = true;
    private String pdfName;
    /**
     * Failure recorded by doInBackground; stays null after a successful run.
     */
    private Throwable throwable = null;
    /**
     * Item count, set just before the horizontal progress dialog is shown; it is 0 until createPdf
     * reaches that point.
     */
    private int progressMax = 0;

    /**
     * Instantiates a new Main task.
     *
     * @param context context
     * @param pdfFile output pdf file
     * @param isSave use MediaStore
     */
    public MakePdfTaskBase(Context context, File pdfFile, boolean isSave) {
        // File-based form: pdfName stays null and isScan keeps its default of true.
        this.context = context;
        this.pdfFile = pdfFile;
        this.isSave = isSave;
    }

    /**
     * Instantiates a new Main task.
     *
     * @param context context
     * @param pdfName pdf file name
     * @param isSave use MediaStore
     * @param isScan change output dir (Download/BROTHER/Fax, Download/BROTHER/Scan)
     */
    public MakePdfTaskBase(Context context, String pdfName, boolean isSave, boolean isScan) {
        // Name-based form: pdfFile stays null, so the returned path is built from pdfName and
        // isScan.
        this.context = context;
        this.pdfName = pdfName;
        this.isScan = isScan;
        this.isSave = isSave;
    }

    /**
     * get quality item value
     *
     * @return int quality
     */
    public int getQuality() {
        return quality;
    }

    /**
     * set quality
     *
     * @param quality quality
     * @return MakePdfTaskBase
     */
    public MakePdfTaskBase<ITEM> setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * get pdf dpi
     *
     * @return int dpi
     */
    public int getPdfDpi() {
        return pdfDpi;
    }

    /**
     * set pdp dpi
     *
     * @param pdfDpi pdf dpi
     * @return MakePdfTaskBase
     */
    public MakePdfTaskBase<ITEM> setPdfDpi(int pdfDpi) {
        this.pdfDpi = pdfDpi;
        return this;
    }

    /**
     * IOException, which also covers cancellation, is only recorded; any other Throwable is
     * reported through TheApp.failThrowable and then recorded too. In both cases the result is
     * null.
     */
    @Override
    protected File doInBackground(ITEM... items) {
        try {
            return createPdf(items);
        } catch (IOException e) {
            throwable = e;
        } catch (Throwable e) {
            TheApp.failThrowable(TAG, e);
            throwable = e;
        }
        return null;
    }

    /**
     * Gets throwable at createPdf
     *
     * @return throwable
     */
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Gets progress max
     *
     * @return progress max
     */
    @Override
    public int getProgressMax() {
        return progressMax;
    }

    private File createPdf(ITEM...items) throws IOException {
        // Both branches run the same per-page loop and differ only in the writer class, how it is
        // opened and which File is returned.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && isSave) {
            BrImgPDFCreateByMediaStore pdfCreator = null;
            try {
                pdfCreator = new BrImgPDFCreateByMediaStore();
                // The writer is opened before the null check, so null items still open the
                // document, return pdfFile with no pages written, and close the writer in finally.
                pdfCreator.brImgPdfOpen(context, pdfName, isScan);
                if (items == null) return pdfFile;

                progressMax = items.length;
                // The dialog appears only when there is at least one item.
                if (getProgressMax() != 0) showHorizontalProgressDialog();

                int counter = 0;
                for (ITEM item: items) {
                    // Cancellation is checked once per item, before rendering. It is raised as
                    // IOException so the catch below closes the writer and deletes the partial
                    // output.
                    if (super.isCancelled()) {
                        throw new IOException("task canceled");
                    }
                    Bitmap bitmap = item.getPrintableBitmap(context);
                    File tempFile = File.createTempFile("faxtemp", ".jpg.cache.jpq");
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        // The stream is closed before the writer reads the temp path, so every
                        // JPEG byte is on disk. The bitmap is recycled right away so only one page
                        // bitmap is held at a time.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        fos.close();
                        bitmap.recycle();
                        pdfCreator.brImgPdfFileWrite(tempFile.getAbsolutePath(), pdfDpi);
                        FileUtility.deleteFileOrFailThrowable(tempFile);
                        // The pre-increment makes progress run from 1 to n; three items publish 1,
                        // 2 and 3.
                        publishProgress(++counter);
                    } finally {
                        // Also closes the stream when compress or the writer threw; closing an
                        // already closed FileOutputStream has no effect.
                        Closeable closeable = fos;
                        closeable.close();
                    }
                }
                // output PDF file path
                if (isScan) return new File(Environment.DIRECTORY_DOWNLOADS + "/" + "BROTHER/Scan/" + pdfName);
                // Reached when isScan is false. The result is a relative path that starts with the
                // Downloads directory name, not an absolute file path.
                return new File(Environment.DIRECTORY_DOWNLOADS + "/" + "BROTHER/Fax/" + pdfName);
            } catch (IOException e){
                pdfCreator.brImgPdfClose();
                // pdfFile may be null with the name-based constructor, in which case the delete
                // is skipped.
                if (pdfFile != null && !pdfFile.delete()) {
                    Log.w(TAG, String.format("%s delete failde", pdfFile.getPath()));
                }
                // Rethrown so doInBackground records it as the task's throwable.
                throw e;
            } finally {
                if (pdfCreator != null) {
                    pdfCreator.brImgPdfClose();
                }
            }
        } else {
            BrImgPDFCreate pdfCreator = null;
            try {
                pdfCreator = new BrImgPDFCreate();
                // The document is created at pdfFile's absolute path, and the same File object is
                // returned at the end.
                pdfCreator.brImgPdfOpen(pdfFile.getAbsolutePath());
                if (items == null) return pdfFile;

                progressMax = items.length;
                if (getProgressMax() != 0) showHorizontalProgressDialog();

                int counter = 0;
                for (ITEM item: items) {
                    if (super.isCancelled()) {
                        throw new IOException("task canceled");
                    }
                    Bitmap bitmap = item.getPrintableBitmap(context);
                    File tempFile = File.createTempFile("faxtemp", ".jpg.cache.jpq");
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        fos.close();
                        bitmap.recycle();
                        pdfCreator.brImgPdfFileWrite(tempFile.getAbsolutePath(), pdfDpi);
                        FileUtility.deleteFileOrFailThrowable(tempFile);
                        publishProgress(++counter);
                    } finally {
                        Closeable closeable = fos;
                        closeable.close();
                    }
                }
                return pdfFile;
            } catch (IOException e){
                pdfCreator.brImgPdfClose();
                // Removes the partly written PDF so a failed or cancelled run leaves no output
                // file; a failed delete is only logged.
                if (!pdfFile.delete()) {
                    Log.w(TAG, String.format("%s delete failde", pdfFile.getPath()));
                }
                throw e;
            } finally {
                if (pdfCreator != null) {
                    pdfCreator.brImgPdfClose();
                }
            }
        }
    }
}
