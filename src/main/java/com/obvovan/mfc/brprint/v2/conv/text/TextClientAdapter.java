/*
 * Renders plain text into page bitmaps for the conversion pipeline without any remote service.
 * uploadFile opens the content Uri as a stream and drops any cached pages. getPageInfo and
 * startPageJob both call loadPrinters, which reads that stream once through a line reader and
 * caches one TextPrinter per page; only startPageJob stores the ticket that downloadPage needs.
 * downloadPage then draws the cached page for an index and compresses it into the listener's
 * stream, and deleteJob closes the stream and clears the cache.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import lombok.val;
import validation.Checks;

public class TextClientAdapter implements CloudConvertApi<LimitlessProvider> {

    private static final String TAG = TextClientAdapter.class.getSimpleName();

    /**
     * Capability object returned by getCapability; createPrinters also asks it for the page cap
     * under the text/plain type.
     */
    private final  LimitlessProvider info = new LimitlessProvider();

    private final Context context;

    private InputStream inputStream;
    private TextJobTicket jobTicket;
    /**
     * Pages built from the current upload. Null means not yet built; uploadFile and reset set it
     * back to null so the next loadPrinters builds them again.
     */
    private List<TextPrinter> printers;

    public TextClientAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds pages in order from one shared reader. Each TextPrinter's printFirstPage consumes
     * lines from it, so a page continues where the previous one stopped. A page for which
     * hasPendingText reports false ends the loop and is not kept.
     */
    private List<TextPrinter> createPrinters(PushbackLineReader source, TextJobTicket jobTicket) throws IOException {
        val papers = new ArrayList<TextPrinter>();

        // Upper bound on pages; the loop stops earlier once the text runs out.
        final int maxPageCount = info.intLimitFor(Integer.MAX_VALUE, "text/plain");
        try {
            M:
            for (int pageNo = 0; pageNo < maxPageCount; ++pageNo) {
                AppLog.debug(TAG, "try create page=" + pageNo);

                TextPrinter newPaper = new TextPrinter(context, jobTicket.getTextPrinterParams());
                // Page numbers shown on paper are 1-based while pageNo counts from 0.
                newPaper.setPageNumber(pageNo + 1);

                val header = jobTicket.getEmailHeader();
                // The email header is applied to the first page only.
                if (pageNo == 0 && null != header) {
                    newPaper.applyEmailHeader(header);
                }

                newPaper.printFirstPage(source);
                if (!newPaper.hasPendingText()) {
                    break M;
                }
                papers.add(newPaper);
            }
        } catch (InterruptedException e) {
            throw new CloudClientException("break found", e);
        } catch (IOException e) {
            AppLog.error(TAG, "TextPrinter#appendText error");
            throw e;
        }
        return papers;
    }

    private List<TextPrinter> loadPrinters(final InputStream inStream, CloudConvertJobTicket cjt) throws IOException {
        // Returns the cached list without checking the stream or ticket again, so repeated
        // getPageInfo and startPageJob calls for one upload share the same pages.
        if (null != printers) return printers;

        if (null == inStream) throw new IOException("maybe cmdUpload(in)=null");
        if (!(cjt instanceof TextJobTicket)) throw new IOException("wrong jobTicket type(i needs TextJobTicket)");

        TextJobTicket jobTicket = (TextJobTicket) cjt;
        Charset charset = jobTicket.getCharset();

        // Decodes with the ticket's charset; the finally block closes the reader whether or not
        // building succeeds.
        val t = new PushbackLineReader(new InputStreamReader(inStream, charset));

        try {
            return printers = createPrinters(t, jobTicket);
        } finally {
            t.close();
        }
    }

    @Override
    public String startPageJob(String jobId, int convertCount, CloudConvertJobTicket convertTicket) throws IOException {
        final InputStream in = this.inputStream;
        // Pages are built or reused before the ticket is stored; loadPrinters rejects a
        // non-TextJobTicket itself when it has to build.
        loadPrinters(in, convertTicket);

        if (!(convertTicket instanceof TextJobTicket)) throw new IOException("wrong jobTicket type(i needs TextJobTicket)");
        jobTicket = (TextJobTicket) convertTicket;
        // The returned convert id is the job id with a fixed suffix; deleteJob does not read it.
        return jobId + ":CID_DUMMY";
    }

    @Override
    public void uploadFile(String jobId, Uri input, String fileName, String fileId) throws FileNotFoundException {
        final ContentResolver resolver = context.getContentResolver();
        this.inputStream = Checks.requireNonNull(resolver.openInputStream(input));
        // A new upload invalidates pages built from the previous stream.
        this.printers = null;
    }

    @Override
    public void deleteJob(String convertId) {
        reset();
    }

    @Override
    public void downloadPage(ConversionListener listener, String jobId, int pageIndex) throws IOException {
        final TextJobTicket jobTicket = this.jobTicket;
        final List<TextPrinter> papers = printers;

        // Both must exist: printers come from getPageInfo or startPageJob, the ticket only from
        // startPageJob.
        if (null == papers || null == jobTicket)
            throw new CloudClientException("please before call cmdStartConvert()");

        // An index past the last page raises EOFException to mark the end of the text.
        if (pageIndex >= papers.size())
            throw new EOFException("TextClientAdapter source text ETX.");

        final TextPrinter paper = papers.get(pageIndex);
        final OutputStream pageOut = listener.openPageStream(pageIndex);

        try {
            final Bitmap bitmap = paper.drawBitmap();

            bitmap.compress(jobTicket.getCompressFormat(), jobTicket.getCompressQuality(), pageOut);
            // Only the compressed bytes are kept, so the bitmap is recycled right after
            // compression.
            bitmap.recycle();

            paper.resetPager();
        } finally {
            // The page stream is closed even when drawing or compression throws.
            if (null != pageOut) {
                pageOut.close();
            }
        }
    }

    @Override
    public PrinterSettingsInfo getPageInfo(String jobId, CloudConvertJobTicket jobTicket) throws IOException {
        // The page count is the number of cached printers, built on the first call.
        int pageCount = loadPrinters(inputStream, jobTicket).size();
        return new PrinterSettingsInfo(pageCount);
    }

    @Override
    public String createFileId() {
        return "#FID_DUMMY";
    }

    @Override
    public LimitlessProvider getCapability() {
        return info;
    }

    /**
     * Closes the upload stream and drops the pages so the adapter can take a new upload.
     */
    public void reset() {
        closeQuietly(inputStream);
        inputStream = null;
        printers = null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (Throwable t) {
            // ignore
        }
    }
}
