package com.obvovan.mfc.brprint.v2.dev.fax.rx;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.edittor.util.PrintItem;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import lombok.Generated;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import pdf.ImagePdfWriter;
import pdf.PdfWriter;

public class ImagesToPdfTask<ITEM extends PrintItem> extends DialogAsyncTask<ITEM, File> {

    private static final String TAG = "" + ImagesToPdfTask.class.getName();
    private int jpegQuality = 50;// 0 ~ 100
    @Setter @Accessors(chain = true)
    private int targetWidth = 300;
    private boolean enabled = true;
    @Getter
    private Throwable lastError = null;
    private final Context context;
    private File file;
    private Uri uri;
    private boolean toPdf;
    private int itemCount = 0;

    //////////////////////////////////////////////////////////////////////////

    public ImagesToPdfTask(final Context context, final File file, final boolean fToPdf) {
        this.context = context;
        this.file = file;
        this.toPdf = fToPdf;
    }

    public ImagesToPdfTask(final Context context, final Uri uri, final boolean fToPdf) {
        this.context = context;
        this.uri = uri;
        this.toPdf = fToPdf;
    }

    //////////////////////////////////////////////////////////////////////////

    @SuppressFBWarnings(value="RV_RETURN_VALUE_IGNORED_BAD_PRACTICE", justification="In Exception case, Throw Exception regardless of PDF File Deletion Result.")
    private File createPdf(final ITEM... items) throws IOException {
        if (toPdf) {
            if (items == null) {
                return null;
            }

            ImagePdfWriter imagePdfWriter = null;
            try {
                if (uri == null) {
                    // nop
                } else if ((imagePdfWriter = new ImagePdfWriter()).open(context, uri)) {
                    this.itemCount = items.length;

                    if (getProgressStyle() != 0) {
                        showProgressWhenReady();
                    }
                    int i = -1;
                    for (final ITEM item : items) {
                        ++i;

                        if (super.isCancelled()) {
                            throw new IOException("task canceled");
                        }

                        final Bitmap printableBitmap = item.getPrintableBitmap(context);
                        final File tmpFile = File.createTempFile("faxtemp", ".jpg.cache.jpq");
                        final FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                        try {
                            printableBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fileOutputStream);
                            fileOutputStream.close();
                            printableBitmap.recycle();
                            imagePdfWriter.addImage(tmpFile.getAbsolutePath(), targetWidth);

                            FileOperations.delete(tmpFile);
                            publishProgress(i + 1);
                        } finally {
                            // ストリームの後始末
                            if (Collections.singletonList(fileOutputStream).get(0) != null) {
                                fileOutputStream.close();
                            }
                        }
                    }

                    if (uri.getPath() == null) {
                        // nop
                    } else {
                        final File pdf = new File(uri.getPath());
                        return pdf;
                    }
                }
            } catch (final IOException e) {
                imagePdfWriter.finish();
                AppLog.error(TAG, "save scan images to pdf failed!");
                // ContentProvider へ書き込みに失敗した場合、PDF ファイルは削除不要
                throw e;
            } finally {
                if (imagePdfWriter != null) {
                    imagePdfWriter.finish();
                }
            }
            return null;
        } else {
            PdfWriter pdfWriter = null;
            try {
                (pdfWriter = new PdfWriter()).open(file.getAbsolutePath());
                if (items == null) {
                    return file;
                }

                this.itemCount = items.length;

                if (getProgressStyle() != 0) {
                    showProgressWhenReady();
                }
                int i = -1;
                for (final ITEM item : items) {
                    ++i;

                    if (super.isCancelled()) {
                        throw new IOException("task canceled");
                    }

                    final Bitmap printableBitmap = item.getPrintableBitmap(context);
                    final File tmpFile = File.createTempFile("faxtemp", ".jpg.cache.jpq");
                    final FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                    try {
                        printableBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fileOutputStream);
                        fileOutputStream.close();
                        printableBitmap.recycle();
                        pdfWriter.addImage(tmpFile.getAbsolutePath(), targetWidth);

                        FileOperations.delete(tmpFile);
                        publishProgress(i + 1);
                    } finally {
                        // ストリームの後始末
                        if (Collections.singletonList(fileOutputStream).get(0) != null) {
                            fileOutputStream.close();
                        }
                    }
                }

                return file;
            } catch (final IOException e) {
                pdfWriter.finish();
                if( !file.delete() ){
                    AppLog.warn(TAG, String.format("%s delete failde", file.getPath()));
                }
                // Temp PDFファイルの作成に失敗した場合のみ、PDF ファイルを削除する
                throw e;
            } finally {
                if (pdfWriter != null) {
                    pdfWriter.finish();
                }
            }
        }
    }

    @Override
    @Generated
    public int getProgressStyle() {
        return itemCount;
    }

    @Override
    protected File doInBackground(ITEM... items) {
        File pdf = null;
        try {
            pdf = createPdf(items);
        } catch (final IOException e) {
            lastError = e;
        } catch (final Throwable e) {
            TheApp.logThrowable(TAG, e);
            lastError = e;
        }
        return pdf;
    }
}
