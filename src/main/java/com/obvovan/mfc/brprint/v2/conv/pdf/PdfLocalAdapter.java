/*
 * Renders PDF pages on the device behind the same command interface as the remote converter, so
 * the pipeline can call it in the same order. The file id and convert id are placeholders.
 * cmdUpload opens a PdfLocalConverter that both cmdGetPageCount and cmdGetConvertedData use, and
 * onDone releases it. On Android Q and later the content is first copied into a temp file in the
 * print directory and the renderer opens that file; earlier versions open the URI directly. Each
 * page is written to the caller's stream as PNG.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.OutputAdapter;
import com.obvovan.sdk.pdflocal.PdfLocalConverter;
import com.obvovan.sdk.pdflocal.PdfLocalConverterException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpException;
import org.json.JSONException;

public class PdfLocalAdapter implements ClientAdapter<PdfLocalCapability> {

    /**
     * Returned as the file id; cmdStartConvert appends ":CID_DUMMY" to the id it is given, which
     * yields "#FID_DUMMY:CID_DUMMY".
     */
    private static final String FID_DUMMY = "#FID_DUMMY";
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value.
     */
    private static final int COMPRESSQUALITY = 100;

    private PdfLocalCapability capability = null;

    private Context context;

    /**
     * Set by cmdUpload and shared with the page-count and render commands; null until an upload
     * succeeds.
     */
    private PdfLocalConverter pdfLocalConverter;

    /**
     * Only set on Q and later; deleteTmpFile clears it after deleting the file.
     */
    private File tmpFile;

    public PdfLocalAdapter(final Context context) {
        this.context = context;
    }

    public void onStart() {
    }

    /**
     * Releases the renderer and temp file from cmdUpload. This is a no-op if upload never ran.
     */
    public void onDone() {
        if (pdfLocalConverter != null) {
            pdfLocalConverter.closePdfRenderer();
        }
        deleteTmpFile();
    }

    @Override
    public PdfLocalCapability cmdGetCapability() throws IOException, HttpException, JSONException {
        // Returns a fresh capability on each call and stores it; nothing else in this class reads
        // the field.
        capability = new PdfLocalCapability();
        return capability;
    }

    @Override
    public String cmdGetFileId() {
        return FID_DUMMY;
    }

    @Override
    public void cmdUpload(String lfileId, Uri mLoadedFileUri, String lstrFile, String mime) throws IOException, HttpException, JSONException {
        // Below Q the converter reads the URI directly; from Q on it works on a private copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            createPdfLocalConverter(mLoadedFileUri);
        } else {
            try {
                /* copy the content into a temporary file so the renderer can open it */
                tmpFile = File.createTempFile("temp", ".pdf", TheDir.PrintFunc.getDir());
                InputStream inputStream = context.getContentResolver().openInputStream(mLoadedFileUri);
                if (inputStream == null) {
                    // Thrown inside the try, so the matching catch below still deletes the temp
                    // file before rethrowing.
                    throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);
                }
                FileUtils.copyInputStreamToFile(inputStream, tmpFile);

                pdfLocalConverter = new PdfLocalConverter(tmpFile);
                pdfLocalConverter.openRenderer();
            } catch (final PdfLocalConverterException e) {
                deleteTmpFile();
                throw e;
            } catch (final FileNotFoundException e) {
                deleteTmpFile();
                throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);
            } catch (final IOException e) {
                deleteTmpFile();
                throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);
            }
        }
    }

    private void deleteTmpFile() {
        if (tmpFile != null) {
            tmpFile.delete();
            tmpFile = null;
        }
    }

    private void createPdfLocalConverter(Uri lFileId) throws IOException {
        pdfLocalConverter = new PdfLocalConverter(lFileId);
        pdfLocalConverter.openRenderer();
    }

    @Override
    public DocumentInfo cmdGetPageCount(String convId, CloudConvertJobTicket job) throws IOException, HttpException, JSONException {
        // checkNotNull requires that cmdUpload ran first; the convId and job arguments are not
        // used.
        int pageCount = Preconditions.checkNotNull(pdfLocalConverter).getPdfPageCount();

        return new DocumentInfo(
                pageCount
        );
    }

    @Override
    public String cmdStartConvert(String lfileId, int totalPages, CloudConvertJobTicket job) throws HttpException, IOException, JSONException {
        /* local conversion has no server-side job, so a dummy convert id is returned */
        return (lfileId + ":" + "CID_DUMMY");
    }

    @Override
    public void cmdGetConvertedData(OutputAdapter adapter, String convertId, int page) throws HttpException, IOException, JSONException {
        // Cast to int when passed, so pages render at scale 1.
        float scale = 1f;
        PdfLocalConverter pdfLocalConverter = this.pdfLocalConverter;
        // The stream is requested even when no converter exists, and in that case it is closed
        // empty.
        OutputStream stream = adapter.createConvertedDataStream(page);

        try {
            if (pdfLocalConverter != null) {
                Bitmap clippedBitmap = pdfLocalConverter.getConvertedData(page, (int) scale);

                clippedBitmap.compress(Bitmap.CompressFormat.PNG, COMPRESSQUALITY, stream);
                // Recycled right after compressing, which frees the bitmap's pixel memory before
                // the next page.
                clippedBitmap.recycle();
            }
        } finally {
            if (Collections.singletonList(stream).get(0) != null) stream.close();
        }
    }

    /**
     * Nothing to cancel, because rendering happens synchronously inside cmdGetConvertedData.
     */
    @Override
    public void cmdCancelProcess(String convertId) {
    }
}
