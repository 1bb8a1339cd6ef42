/*
 * Runs the conversion API entirely in-process. uploadFile opens a reader on the given Uri, and
 * getPageInfo or startPageJob splits the image into a cached list of page printers. downloadPage
 * then draws one page to a bitmap and compresses it into the listener's stream. The reader, ticket
 * and page list are shared fields, so calls must come in that order, and deleteJob or
 * releaseReader resets all three. File and conversion ids are fixed strings built locally.
 */
package com.obvovan.mfc.brprint.v2.conv.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import validation.Checks;

public class ImageDivideConverter implements CloudConvertApi<MaxSizeProvider> {

    private static final String TAG = "" + ImageDivideConverter.class.getSimpleName();

    private final Context context;
    /**
     * Also returned as the capability; its getMaxCount for image types bounds how many pages
     * createPrinters will try to build.
     */
    private final MaxSizeProvider imageReader = new MaxSizeProvider();
    private List<ImageDividePrinter> printers = null;
    private ImageDivideJobTicket jobTicket = null;
    private ImageDividePrinter.ImageDivideReader imageDividerReader = null;

    public ImageDivideConverter(Context context) {
        this.context = context;
    }

    /**
     * Builds pages one at a time from the same reader and stops at the first page whose addImage
     * returns false. Only page 0 gets a header: the email header if the ticket has one, otherwise
     * the subject as a title, otherwise nothing. Page numbers are one-based, so the iteration with
     * i = 2 produces page 3.
     */
    private List<ImageDividePrinter> createPrinters(
            ImageDividePrinter.ImageDivideReader reader,
            ImageDivideJobTicket jobTicket)
    {
        List<ImageDividePrinter> fileList = new ArrayList<>();
        // If cnt is 0 or less, no page is built and the list comes back empty, so getPageInfo
        // reports zero pages.
        int cnt = imageReader.getMaxCount(Integer.MAX_VALUE, "image/*");
        for (int i = 0; i < cnt; i++) {
            AppLog.info(TAG, "try create page=" + i);
            ImageDividePrinter file;
            // The printer is added before addImage runs, so a page whose addImage returns false
            // is still kept in the list and counted.
            fileList.add(file = new ImageDividePrinter(context, jobTicket.getImageDividePrinterParams()));
            TextPrinterBase.EmailHeaderParams headerParam = jobTicket.getEmailHeader();
            String subject = jobTicket.getSubject();
            if (i == 0) {
                if (headerParam != null) {
                    file.applyEmailHeader(headerParam);
                } else if (subject != null) {
                    file.showTitle(subject);
                }
            }

            file.setPageNo(i + 1);
            boolean ret = file.addImage(reader);
            if (!ret) {
                break;
            }
        }
        AppLog.info(TAG, "createTextPrinterList() created=" + fileList.size());
        return fileList;
    }

    @SuppressWarnings({"unchecked"})
    private List<ImageDividePrinter> getPrinters(
            ImageDividePrinter.ImageDivideReader reader,
            CloudConvertJobTicket jobTicket)
            throws IOException
    {
        // Pages are built once and cached; later calls return the same list even if a different
        // reader or ticket is passed. releaseReader clears this cache.
        if (printers != null) {
            return printers;
        }

        // This type check only runs when the list is first built.
        if (!(jobTicket instanceof ImageDivideJobTicket)) {
            throw new IOException("wrong jobTicket type(i needs " + ImageDivideJobTicket.class.getSimpleName() + ")");
        }

        printers = createPrinters(reader, (ImageDivideJobTicket) jobTicket);

        return printers;
    }

    @Override
    public String startPageJob(String fileId, int pages, CloudConvertJobTicket jobTicket) throws IOException {
        AppLog.info(TAG, "cmdStartConvert");

        if (imageDividerReader == null) {
            throw new IOException("imageDividerReader=null please before call cmdUpload");
        }
        // Runs before the type check below, so when no pages are cached a ticket of the wrong type
        // fails inside getPrinters with its message.
        getPrinters(imageDividerReader, jobTicket);

        if (!(jobTicket instanceof ImageDivideJobTicket)) {
            throw new IOException("jobTicket is not instance of ImageDivideJobTicket, please check it");
        }
        this.jobTicket = (ImageDivideJobTicket) jobTicket;

        String cid = fileId + ":CID_DUMMY";
        return cid;
    }

    @Override
    public void uploadFile(String jobId, Uri uri, String fileId, String fileType) throws IOException {
        AppLog.info(TAG, "cmdUpload");

        // Only opens the reader; nothing is read into pages until getPageInfo or startPageJob.
        imageDividerReader = new ImageDividePrinter.FileImageDivideReader(context, uri);

    }

    @Override
    public void deleteJob(String jobId) {

        releaseReader();
    }

    @Override
    public void downloadPage(ConversionListener listener, String cid, int page) throws IOException {

        AppLog.info(TAG, "cmdGetConvertedData page0=" + page);

        // Reads the fields into locals so the null checks and the later use see the same values.
        ImageDivideJobTicket convInfo = jobTicket;
        List<ImageDividePrinter> bufs = printers;
        if (bufs == null || convInfo == null) {
            throw new CloudClientException("please before call cmdStartConvert()");
        }
        // page is zero-based: with 3 pages, 0 to 2 are valid and 3 throws.
        if (page < 0 || page >= bufs.size()) {
            throw new IOException("out of range page number page0=" + page + " size=" + bufs.size());
        }


        ImageDividePrinter imagePage = Checks.requireNonNull(bufs.get(page));
        OutputStream os = listener.openPageStream(page);

        try {
            // Recycling the bitmap and clearing the page's image right after compressing releases
            // its pixel data once it has been written.
            Bitmap bitmap = imagePage.drawBitmap();
            bitmap.compress(convInfo.getCompressFormat(), convInfo.getCompressQuality(), os);
            bitmap.recycle();
            imagePage.clearImage();
        } finally {
            // Closes the stream whether or not drawing or compressing threw; a null stream from
            // the listener is skipped.
            for (OutputStream safeOs : Collections.singletonList(os)) {
                if (safeOs != null) {
                    safeOs.close();
                }
            }
        }
    }

    @Override
    public PrinterSettingsInfo getPageInfo(String fileId, CloudConvertJobTicket jobTicket) throws IOException {

        AppLog.info(TAG, "cmdGetPageCount");

        if (imageDividerReader == null) {
            throw new IOException("imageDividerReader=null please before call cmdUpload");
        }

        List<ImageDividePrinter> printerList = getPrinters(imageDividerReader, jobTicket);

        return new PrinterSettingsInfo(printerList.size());
    }

    @Override
    public String createFileId() {
        // dummy fileId
        return "#FID_DUMMY";
    }

    @Override
    public MaxSizeProvider getCapability() {
        return imageReader;
    }

    /**
     * Clears the reader, ticket and cached page list, so downloadPage fails until startPageJob
     * runs again.
     */
    public void releaseReader() {
        if (imageDividerReader != null) {
            imageDividerReader.close();
        }
        imageDividerReader = null;
        jobTicket = null;
        printers = null;
    }
}
