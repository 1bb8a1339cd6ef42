/*
 * Builds a PDF at a given path from a list of image files. createPdfFile decodes each source
 * image, re-encodes it as JPEG into a temp file in the cache directory, passes that file to
 * BrImgPDFCreate at mPdfDpi, then deletes the temp file. cancel() sets a flag that is checked
 * before each image. On cancellation, a decode or file failure, or running out of memory, the
 * partly written PDF file is deleted.
 */
package com.obvovan.sdk.gcpprint.pdfmake;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Utility class for making pdf from images
 */
public class MakePdfUtility {
    private static final String TAG = "makePdfTask" + MakePdfUtility.class.getSimpleName();

    /**
     * JPEG quality from 0 to 100, passed to Bitmap.compress for every temp file.
     */
    public int mQuality = 100;

    public int mPdfDpi = 300;

    private List<File> mSrcFiles;

    private String mPdfFilePath;

    private File mCacheDir;

    /**
     * Set by cancel() and reset at the start of each createPdfFile call.
     */
    private boolean mIsCancelled = false;

    public MakePdfUtility(List<File> srcFiles, String pdfFilePath, File cacheDir) {
        mSrcFiles = srcFiles;
        mPdfFilePath = pdfFilePath;
        mCacheDir = cacheDir;
    }

    public void createPdfFile() {
        mIsCancelled = false;
        File pdfFile = new File(mPdfFilePath);

        BrImgPDFCreate brImgPdfCreate = null;
        FileOutputStream fos = null;
        try {

            brImgPdfCreate = new BrImgPDFCreate();
            brImgPdfCreate.BrImgPdfOpen(mPdfFilePath);

            // An empty or null list returns right after opening the output, and the finally block
            // still closes it.
            if (null == mSrcFiles || 0 == mSrcFiles.size()) {
                return;
            }

            for (File ff : mSrcFiles) {
                if (mIsCancelled) {
                    throw new IOException("task has been cancelled");
                }

                Bitmap bitmap = BitmapFactory.decodeFile(ff.getAbsolutePath());
                if (bitmap == null) {
                    throw new IOException("can not decode source image");
                }
                File imageFile = File
                        .createTempFile("ImageTempFile", ".jpg.cache.jpq", mCacheDir);
                // Held outside the loop so the finally block can close it if compress throws.
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, fos);
                fos.flush();
                fos.close();

                // Frees the pixel memory before the next image is decoded.
                bitmap.recycle();
                brImgPdfCreate.BrImgPdfFileWrite
                        (imageFile.getAbsolutePath(), mPdfDpi);

                // The exists check keeps an already missing temp file from counting as a failure.
                if ((imageFile.exists()) && !imageFile.delete()) {
                    throw new IOException("can not delete temp file");
                }
            }
        } catch (IOException e) {
            brImgPdfCreate.BrImgPdfClose();
            pdfFile.delete();
            return;
        } catch (OutOfMemoryError e) {
            if (brImgPdfCreate != null) {
                brImgPdfCreate.BrImgPdfClose();
            }
            pdfFile.delete();
            return;
        } finally {
            if (brImgPdfCreate != null) {
                brImgPdfCreate.BrImgPdfClose();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public void cancel() {
        mIsCancelled = true;
    }
}
