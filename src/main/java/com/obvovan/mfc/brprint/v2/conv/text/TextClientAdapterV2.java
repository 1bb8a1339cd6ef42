/*
 * Wraps a text renderer as a conversion client that runs entirely on the device. cmdUpload opens
 * the content stream for a URI. cmdGetPageCount or cmdStartConvert then stores the text job
 * ticket, reads the whole stream into one string in the ticket's charset and hands the ticket's
 * print parameters to the renderer. cmdGetConvertedData writes one rendered page per call to the
 * stream the output adapter supplies. The open stream and the current ticket are shared state
 * between these calls, and onDone or cmdCancelProcess closes the stream.
 */
package com.obvovan.mfc.brprint.v2.conv.text;

import android.content.Context;
import android.net.Uri;

import com.obvovan.brtextrenderer.TextRenderer;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.OutputAdapter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * [P]TextClientAdapter-V2(テキストレンダラーライブラリーのラッピング)
 */
public class TextClientAdapterV2 implements ClientAdapter<TextCapability> {

    private static final String TAG = "" + TextClientAdapter.class.getSimpleName();

    /**
     * Returned as the file id by cmdGetFileId; the other commands never compare a fid against it,
     * and cmdStartConvert only appends a suffix to whatever fid it receives.
     */
    private static final String FID_DUMMY = "#FID_DUMMY";

    private final TextCapability CAPABILITY = new TextCapability();

    private final Context context;
    private TextRenderer renderer;

    /**
     * Opened by cmdUpload; loadContent closes it and sets it to null after reading, so the text is
     * read at most once per upload.
     */
    private InputStream refIn;

    private TextJobTicketV2 refJobTicket;

    public TextClientAdapterV2(Context context) {
        this.context = context;
        renderer = new TextRenderer();
    }

    // ================================================================
    // ClientAdapter
    // ================================================================

    @Override
    public TextCapability cmdGetCapability() throws IOException, HttpException, JSONException {
        return CAPABILITY;
    }

    /**
     * Joins the lines with a newline between them and none at the end, so lines "a" and "b" give
     * "a", newline, "b". It does nothing unless both a ticket and an unread stream are present, so
     * when cmdStartConvert follows cmdGetPageCount on the same upload, the content and renderer
     * parameters from the first call stay in place.
     */
    private void loadContent() throws IOException {
        if (refJobTicket == null || refIn == null)
            return;
        BufferedReaderEx textFile = new BufferedReaderEx(new InputStreamReader(refIn, refJobTicket.getCharset()));
        String line;
        StringBuilder text = new StringBuilder();
        // Stays true until the first line is appended, so the separator goes only between lines.
        boolean noEol = true;

        while ((line = textFile.readLine()) != null) {
            if (!noEol) {
                text.append("\n");
            } else {
                noEol = false;
            }
            text.append(line);
        }

        refIn.close();
        refIn = null;
        refJobTicket.getTextPrinterParams().setContent(text.toString());
        renderer.setParameter(refJobTicket.getTextPrinterParams());
    }

    @Override
    public void cmdUpload(String source_param, Uri uri, String charset, String encoding) throws IOException, HttpException, JSONException {
        refIn = Preconditions.checkNotNull(context.getContentResolver().openInputStream(uri));
    }

    @Override
    public DocumentInfo cmdGetPageCount(String fid, CloudConvertJobTicket jobTicket) throws IOException, HttpException, JSONException {
        if (!(jobTicket instanceof  TextJobTicketV2)) {
            throw new IOException("wrong jobTicket type(i needs "+ TextJobTicketV2.class.getSimpleName()+")");
        }
        refJobTicket = (TextJobTicketV2)jobTicket;
        loadContent();
        // Empty text reports zero pages without asking the renderer.
        return new DocumentInfo(refJobTicket.getTextPrinterParams().getContent().isEmpty() ? 0 : renderer.pageCount());
    }

    @Override
    public String cmdStartConvert(String fid, int capabilityId, CloudConvertJobTicket jobTicket) throws HttpException, IOException, JSONException, ClassCastException {
        if( !(jobTicket instanceof TextJobTicketV2) ) {
            // wrong JobTicket type
            throw new IOException("wrong jobTicket type(i needs "+ TextJobTicketV2.class.getSimpleName()+")");
        }
        refJobTicket = (TextJobTicketV2)jobTicket;
        loadContent();
        return fid + ":CID_DUMMY";
    }

    @Override
    public void cmdGetConvertedData(OutputAdapter out, String fid, int capabilityId) throws HttpException, IOException, JSONException {
        // capabilityId only selects the output stream; the page written is whatever renderNextPage
        // produces next, not a page chosen by capabilityId.
        OutputStream out2 = out.createConvertedDataStream(capabilityId);
        try {
            renderer.renderNextPage(out2);
        } finally {
            if( out2!=null ) {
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

    /**
     * Closes the upload stream quietly; the ticket and renderer keep their state.
     */
    public void onDone() {
        ignoreClose(refIn);
        refIn = null;
    }

    /**
     * 固定のダミーfidを返す
     */
    @Override
    public String cmdGetFileId() throws IOException, HttpException, JSONException {
        return FID_DUMMY;
    }

    /**
     * Closes without reporting anything: a null argument is skipped, and any Throwable from close
     * is swallowed.
     */
    private static void ignoreClose(Closeable c) {
        if( c==null )
                return;
        try {
            c.close();
        } catch (Throwable e) {
        }
    }
}
