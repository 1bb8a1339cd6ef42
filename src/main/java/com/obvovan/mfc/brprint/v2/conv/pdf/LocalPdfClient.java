/*
 * Performs the same conversion steps on the device without a server. uploadFile copies the content
 * into a temporary PDF in the print directory, getPageInfo opens a rasterizer over that copy and
 * returns its page count, downloadPage renders one page to a file handed to the listener, and
 * deleteJob removes the copy. These methods share the temp file and rasterizer fields, so they
 * must be called in that order. The ids are fixed strings, and startPageJob makes no request.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import android.content.Context;
import android.net.Uri;

import com.galbeza.bloomsdk.rasterizer.RasterizeException;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.ConversionJob;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.sdk.pdflocal.PdfLocalConverterException;
import rasterizer.RasterizeOptions;
import rasterizer.PdfPageRasterizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public class LocalPdfClient implements CloudConvertApi<LocalCapability> {

    private Context context;
    /**
     * Set by uploadFile, read by getPageInfo and cleared by deleteJob.
     */
    private File tempFile;
    /**
     * Null until getPageInfo builds it from a PdfLocalJobTicket; downloadPage needs it set.
     */
    private PdfPageRasterizer rasterizer = null;

    public LocalPdfClient(Context context){
        this.context = context;
    }

    @Override
    public String startPageJob(String fileId, int pageCount, CloudConvertJobTicket jobTicket) {
        // No job is created; the convert id is the file id with a fixed suffix.
        return fileId+":CID_DUMMY";
    }

    @SneakyThrows
    @Override
    public void uploadFile(String fileId, Uri uri, String fileName, String mimeType) {
        try{
            // Each call creates a fresh temp file and, once copied, replaces the stored one.
            File tempFile = File.createTempFile("temp", ".pdf", TheDir.PrintFunc.getDir());
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);
            }
            FileUtils.copyInputStreamToFile(is, tempFile);
            // Stored only after the copy succeeds, so a failed upload leaves the previous field
            // value.
            this.tempFile = tempFile;
        } catch (PdfLocalConverterException e) {
            throw (e);
        } catch (FileNotFoundException e) {
            // Every open or copy failure maps to UNOPEN_ERROR.
            throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);
        } catch (IOException e) {
            throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNOPEN_ERROR);
        }
    }

    @Override
    public void deleteJob(final String convertId) {
        // The copy made by uploadFile is no longer needed once the job is done.
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    @Override
    public void downloadPage(ConversionListener listener, String convertId, int pageIndex) {
        // pageIndex is passed through unchanged; the listener must be a ConversionJob, which
        // receives the rendered file.
        File outputfile = this.rasterizer.rasterize(pageIndex);
        ((ConversionJob)listener).setOutputFile(outputfile);
    }

    @Override
    public PrinterSettingsInfo getPageInfo(String fileId, CloudConvertJobTicket jobTicket) throws PdfLocalConverterException {
        // Any other ticket type skips rendering, reports 0 pages and leaves the rasterizer as it
        // was.
        if(jobTicket instanceof PdfLocalJobTicket){
            try {
                PdfLocalJobTicket localJobTicket = (PdfLocalJobTicket)jobTicket;
                RasterizeOptions args = new RasterizeOptions(this.tempFile, TheDir.PrintFunc.getDir(), localJobTicket.getWidth(), localJobTicket.getHeight(),localJobTicket.isAntialias(), localJobTicket.getPassword());
                // Kept in the field so downloadPage renders from the same document.
                PdfPageRasterizer rasterizer = this.rasterizer = new PdfPageRasterizer(args);
                return new PrinterSettingsInfo(rasterizer.getDocumentInfo().getTotalPageCount());
            }catch (Exception e){
                // Anything other than a rasterizer error is reported as an unprintable PDF.
                if(!(e instanceof RasterizeException)){
                    throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNPRINTPDF_ERROR);
                }
                RasterizeException rasterizeException = (RasterizeException)e;
                // values 4 and 5 indicate a password-protected document
                if(rasterizeException.getValue() != 4 && rasterizeException.getValue() != 5) {
                    throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.UNPRINTPDF_ERROR);
                }
                throw new PdfLocalConverterException(PdfLocalConverterException.PdfLocalExceptionError.PASSWORDPDF_ERROR);
            }
        }
        return new PrinterSettingsInfo(0);
    }

    @Override
    public String createFileId() {
        return "#FID_DUMMY";
    }

    @Override
    public LocalCapability getCapability() {
        // A new instance on each call; it imposes no size limit.
        return new LocalCapability();
    }
}
