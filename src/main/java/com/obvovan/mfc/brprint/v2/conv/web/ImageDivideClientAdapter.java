/*
 * Turns an image from a URI into a list of printable pages on the device and returns each page as
 * a compressed bitmap. cmdUpload creates a reader for the URI. cmdGetPageCount or cmdStartConvert
 * then builds the page list once from that reader and the image-divide job ticket, adding a mail
 * or subject header to the first page and a page number to each. cmdStartConvert also keeps the
 * ticket, whose compress format and quality cmdGetConvertedData uses to write one page per call.
 * The reader, page list and ticket are shared across calls, and onDone or cmdCancelProcess closes
 * the reader and clears all three.
 */
package com.obvovan.mfc.brprint.v2.conv.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.OutputAdapter;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ImageDivideClientAdapter implements ClientAdapter<ImageDivideCapability> {

    private static final String TAG = "" + ImageDivideClientAdapter.class.getSimpleName();

    /**
     * Returned by cmdGetFileId; the other commands never compare a fid against it.
     */
    private static final String FID_DUMMY = "#FID_DUMMY";

    private final ImageDivideCapability capability = new ImageDivideCapability();

    private final Context context;

    /**
     * Page cache; built once per job and cleared by onDone.
     */
    private List<ImageDividePrinter> imageDividePrinterList = null;

    private ImageDivideJobTicket refJobTicket = null;

    /**
     * Set by cmdUpload and required by both cmdGetPageCount and cmdStartConvert, which throw
     * IOException while it is null.
     */
    private ImageDividePrinter.ImageDividerReader imageDividerReader = null;

    public ImageDivideClientAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ImageDivideCapability cmdGetCapability() throws IOException, HttpException, JSONException {
        return capability;
    }

    @Override
    public void cmdUpload(String source_param, Uri uri, String charset, String encoding) throws IOException, HttpException, JSONException {
        Log.d(TAG, "cmdUpload");

        // Replaces any earlier reader without closing it or clearing a page list already built.
        imageDividerReader = new ImageDividePrinter.ImageDividerReaderFromDeserializeBitmap(context, uri);
    }

    @Override
    public DocumentInfo cmdGetPageCount(String fid, CloudConvertJobTicket jobTicket) throws IOException, HttpException, JSONException {
        Log.d(TAG, "cmdGetPageCount");

        if (imageDividerReader == null) {
            throw new IOException("imageDividerReader=null please before call cmdUpload");
        }
        List<ImageDividePrinter> imageDividePrinterList = getOrCreateTextPrinterList(imageDividerReader, jobTicket);

        return new DocumentInfo(imageDividePrinterList.size());
    }

    @Override
    public String cmdStartConvert(String fid, int capabilityId, CloudConvertJobTicket jobTicket) throws HttpException, IOException, JSONException {
        Log.d(TAG, "cmdStartConvert");

        if (imageDividerReader == null) {
            throw new IOException("imageDividerReader=null please before call cmdUpload");
        }
        // Builds the page list here if cmdGetPageCount has not already done so; with a cached
        // list, the ticket's type is checked only below.
        List<ImageDividePrinter> imageDividePrinterList = getOrCreateTextPrinterList(imageDividerReader, jobTicket);

        // The ticket is stored only here, so cmdGetConvertedData needs this call even when
        // cmdGetPageCount already built the pages.
        if( jobTicket instanceof ImageDivideJobTicket ) {
            refJobTicket = (ImageDivideJobTicket) jobTicket;
        } else {
            throw new IOException("jobTicket is not instance of ImageDivideJobTicket, please check it");
        }

        return fid + ":CID_DUMMY";
    }

    /**
     * Returns the cached list whatever ticket is passed, so a different ticket on a later call has
     * no effect until onDone clears the cache.
     */
    private List<ImageDividePrinter> getOrCreateTextPrinterList(ImageDividePrinter.ImageDividerReader reader, CloudConvertJobTicket jobTicket) throws IOException {
        if (imageDividePrinterList != null) {
            return imageDividePrinterList;
        }
        if (!(jobTicket instanceof ImageDivideJobTicket)) {
            throw new IOException("wrong jobTicket type(i needs " + ImageDivideJobTicket.class.getSimpleName() + ")");
        }
        imageDividePrinterList = createTextPrinterList(reader, (ImageDivideJobTicket) jobTicket);

        return imageDividePrinterList;
    }

    private List<ImageDividePrinter> createTextPrinterList(ImageDividePrinter.ImageDividerReader reader, ImageDivideJobTicket imageDivideJobTicket) throws IOException {
        List<ImageDividePrinter> printerList = new ArrayList<ImageDividePrinter>();

        // Upper bound on pages, taken from the capability for any image type; the loop can stop
        // earlier.
        final int pageMax = capability.getPageCount(Integer.MAX_VALUE, "image/*");

        for (int i = 0; i < pageMax; i++) {
            Log.d(TAG, "try create page="+i);

            final ImageDividePrinter imageDividePrinter = new ImageDividePrinter(context, imageDivideJobTicket.getImageDividePrinterParams());
            final TextPrinterBase.EmailHeaderParams emailHeader = imageDivideJobTicket.getEmailHeader();
            final String subject = imageDivideJobTicket.getSubject();
            // Only the first page gets a header: the e-mail header wins over the subject, and with
            // neither the page gets none.
            if (0 == i) {
                if( emailHeader != null) { // email print
                    imageDividePrinter.printMailHeader(emailHeader);
                } else if( subject != null) {

                    imageDividePrinter.printHeader(subject);
                }
            }

            // Printed page numbers are one-based, while list indexes stay zero-based.
            imageDividePrinter.printPageNo(i + 1);
            final boolean existData;

            existData = imageDividePrinter.addImage(reader);

            printerList.add(imageDividePrinter);
            // A page whose addImage returns false is still kept and ends the loop, so if the calls
            // for pages 0 and 1 return true and the call for page 2 returns false, the list holds
            // three pages.
            if (!existData) {
                break;
            }
        }

        Log.d(TAG, "createTextPrinterList() created="+printerList.size());
        return printerList;
    }

    @Override
    public void cmdGetConvertedData(OutputAdapter out, String fid, int capabilityId) throws HttpException, IOException, JSONException {
        Log.d(TAG, "cmdGetConvertedData page0="+capabilityId);

        final ImageDivideJobTicket jobTicket = refJobTicket;
        final List<ImageDividePrinter> printerList = imageDividePrinterList;
        // The list may already exist after cmdGetPageCount alone, but the ticket comes only from
        // cmdStartConvert, so both are checked.
        if ((printerList == null) || (jobTicket == null) ) {
            throw new CloudClientException("please before call cmdStartConvert()");
        }

        // capabilityId is a zero-based page index; with three pages only 0, 1 and 2 pass.
        if ((0 > capabilityId) || (capabilityId >= printerList.size())) {
            throw new IOException("out of range page number page0=" + capabilityId + " size=" + printerList.size());
        }

        final ImageDividePrinter imageDividePrinter = Preconditions.checkNotNull(printerList.get(capabilityId));

        OutputStream out2 = out.createConvertedDataStream(capabilityId);
        try {
            Bitmap bmp = imageDividePrinter.draw();
            // Format and quality come from the ticket; the bitmap is recycled after writing, so
            // each call draws the page again.
            bmp.compress(jobTicket.getCompressFormat(), jobTicket.getCompressQuality(), out2);
            bmp.recycle();
            imageDividePrinter.recycle();
        } finally {
            // The stream is closed even if drawing or compressing throws, in which case the
            // recycle calls are skipped.
            if (out2 != null) {
                out2.close();
            }
        }
    }

    /**
     * Cancelling does the same cleanup as onDone; the fid is not used.
     */
    @Override
    public void cmdCancelProcess(String fid) {
        // 途中キャンセル
        onDone();
    }

    public void onStart() {
        // nop
    }

    public void onDone() {
        // Ticket and page list are cleared so cmdGetConvertedData fails until cmdStartConvert
        // runs again.
        if (imageDividerReader != null) {
            // After this, cmdGetPageCount and cmdStartConvert throw until cmdUpload creates a new
            // reader.
            imageDividerReader.close();
        }
        imageDividerReader = null;
        refJobTicket = null;
        imageDividePrinterList = null;
    }

    /**
     * 固定のダミーfidを返す
     */
    @Override
    public String cmdGetFileId() throws IOException, HttpException, JSONException {
        return FID_DUMMY;
    }
}
