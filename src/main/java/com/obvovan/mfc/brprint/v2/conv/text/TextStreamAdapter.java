/*
 * Converts uploaded plain text through a PageRenderer instead of per-page printers. uploadFile
 * opens the content stream. The first of startPageJob or getPageInfo stores the ticket and calls
 * loadText, which reads the whole stream into one string, hands it to the ticket's printer params
 * and configures the renderer. It then closes and nulls the stream, so later calls skip reloading.
 * downloadPage renders into the stream the listener opens for each index.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;

import app.render.PageRenderer;
import validation.Checks;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import lombok.val;

public class TextStreamAdapter implements CloudConvertApi<LimitlessProvider> {

    private static final String TAG = TextClientAdapter.class.getSimpleName();

    private final  LimitlessProvider info = new LimitlessProvider();

    private final Context context;

    private InputStream inputStream;
    private TextJobTicketV2 jobTicket;
    /**
     * Created once in the constructor and reconfigured by each loadText that finds a stream.
     */
    private PageRenderer converter;

    public TextStreamAdapter(Context context) {
        this.context = context;
        converter = new PageRenderer();
    }

    private static void closeQuietly(Closeable closeable) {
        if (null == closeable) return;
        try {
            closeable.close();
        } catch (Throwable t) {
            // ignore
        }
    }

    private void loadText() throws IOException {
        // Nothing is read until both an upload and a ticket exist; a later call, after the stream
        // has been consumed, returns here.
        if (null == jobTicket || null == inputStream) return;

        val source = new PushbackLineReader(new InputStreamReader(inputStream, jobTicket.getCharset()));

        StringBuilder b = new StringBuilder();
        String s;
        boolean first = true;
        // Lines are joined with single newlines and no trailing newline, so lines a and b become
        // a\nb.
        while (null != (s = source.readLine())) {
            if (first) {
                first = false;
            } else {
                b.append("\n");
            }
            b.append(s);
        }
        // The stream is fully consumed, so it is closed and cleared; reset then has nothing left
        // to close.
        inputStream.close();
        inputStream = null;

        jobTicket.getTextPrinterParams().setText(b.toString());
        converter.setConfig(jobTicket.getTextPrinterParams());
    }

    @Override
    public String startPageJob(String jobId, int convertCount, CloudConvertJobTicket convertTicket) throws IOException {
        if (!(convertTicket instanceof TextJobTicketV2)) throw new IOException("wrong jobTicket type(i needs TextJobTicketV2)");
        jobTicket = (TextJobTicketV2) convertTicket;
        loadText();
        return jobId + ":CID_DUMMY";
    }

    @Override
    public void uploadFile(String jobId, Uri input, String fileName, String fileId) throws FileNotFoundException {
        final ContentResolver resolver = context.getContentResolver();
        this.inputStream = Checks.requireNonNull(resolver.openInputStream(input));
    }

    @Override
    public void deleteJob(String convertId) {
        reset();
    }

    @Override
    public void downloadPage(ConversionListener listener, String jobId, int pageIndex) throws IOException {
        final OutputStream pageOut = listener.openPageStream(pageIndex);
        try {
            // The renderer writes the output; the page index only selects which listener stream is
            // opened.
            converter.render(pageOut);
        } finally {
            if (null != pageOut) {
                pageOut.close();
            }
        }
    }

    @Override
    public PrinterSettingsInfo getPageInfo(String jobId, CloudConvertJobTicket jobTicket) throws IOException {
        if (!(jobTicket instanceof TextJobTicketV2)) throw new IOException("wrong jobTicket type(i needs TextJobTicketV2)");
        this.jobTicket = (TextJobTicketV2) jobTicket;
        loadText();
        // Empty text reports zero pages; otherwise the count is whatever computeLinesPerPage
        // returns.
        int pageCount = this.jobTicket.getTextPrinterParams().getText().isEmpty() ? 0 : converter.computeLinesPerPage();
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
     * Closes any unread upload stream; the ticket and the renderer config are kept.
     */
    public void reset() {
        closeQuietly(inputStream);
        inputStream = null;
    }
}
