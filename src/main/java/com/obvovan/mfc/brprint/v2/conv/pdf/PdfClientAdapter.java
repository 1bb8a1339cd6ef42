/*
 * Talks to a remote conversion service over HTTP for the print pipeline. Each cmd method posts a
 * multipart form to a path under the node URI through the shared CloudHttpClient, then checks the
 * JSON reply. The expected order is: capability, file id, upload, page count, start convert, then
 * one converted-data download per page, with cancel as a best-effort side call. The capability
 * fetched first is kept in a field; it gates the local size check on upload and is attached to
 * every PdfClientException this class throws. A reply whose errorCode is missing, not an integer
 * or non-zero becomes a PdfClientException.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import android.content.Context;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.OutputAdapter;
import com.obvovan.mfc.brprint.v2.conv.WrongJobTicketException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfClientAdapter implements ClientAdapter<PdfCapability> {

    private static final String TAG = "" + PdfClientAdapter.class.getSimpleName();

    private final Context context;
    private final CloudHttpClient adapter;
    
    /**
     * Picked from the default locale when the object is built; nodeUri() can replace it for the
     * commands that build their URL on each call.
     */
    private Uri nodeUri = getNodeUri();
    /**
     * Null until cmdGetCapability succeeds; while null, assertFileSize skips its check and thrown
     * exceptions carry a null capability.
     */
    private PdfCapability capability = null;
    
    public PdfClientAdapter(Context context, CloudHttpClient adapter) {
        this.context = context;
        this.adapter = adapter;
        // The shared client's UA and AL strings are filled in only when still null, so values set
        // by the caller are kept.
        if (adapter.getUaString() == null) adapter.setUaString(CloudHttpClient.formatUaString(context));
        if (adapter.getAlString() == null) adapter.setAlString(CloudHttpClient.formatAlString());
    }
 
    public void onStart() {}
    public void onDone() {}
    
    /**
     * Compares the default locale's country code with Locale.CHINA's: zh_CN gives NODE_URI_CHINA,
     * while en_US or zh_TW gives NODE_URI.
     */
    private Uri getNodeUri() {
        String country = Locale.getDefault().getCountry();
        if (Locale.CHINA.getCountry().equals(country)) {
            return DefLocal.NODE_URI_CHINA;
        } else {
            return DefLocal.NODE_URI;
        }
    }
    public PdfClientAdapter nodeUri(Uri nodeUri) {
        // Rejects null at once so later Uri.withAppendedPath calls always have a base.
        if (nodeUri == null) throw new NullPointerException("nodeUri");
        this.nodeUri = nodeUri;
        return this;
    }
    
    /**
     * Built once during construction from the node URI chosen by getNodeUri, before nodeUri() can
     * run; the other commands build their request from the current nodeUri on each call.
     */
    private final HttpPost HTTP_GET_CAPABILITY = new HttpPost(Uri.withAppendedPath(nodeUri, "getCapability/").toString());
    
    /**
     * Attaches the latest capability, possibly null, and returns the same exception so callers can
     * write throw setToExceptionParams(...).
     */
    private PdfClientException setToExceptionParams(PdfClientException e) {
        e.setCapability(capability);
        return e;
    }
    
    @Override
    public PdfCapability cmdGetCapability() throws IOException, HttpException, JSONException {
        // Kept in the field for assertFileSize and for the exceptions thrown by later commands.
        capability = new PdfCapability(adapter.executeGetJson(HTTP_GET_CAPABILITY, "cmdGetCapability"));
        return capability;
    }
    
    @Override
    public String cmdGetFileId() throws IOException, HttpException, JSONException {
        final HttpPost req = new HttpPost(Uri.withAppendedPath(nodeUri, "getFileId/").toString());
        final JSONObject json = adapter.executeGetJson(req, "cmdGetFileId");
        // getString throws JSONException when fileId is absent; the length check turns an empty
        // string into a PdfClientException carrying the reply.
        final String fileId = json.getString("fileId");
        if (fileId == null || fileId.length() < 1) throw setToExceptionParams(new PdfClientException("not get/found file id").setServerResult(json));
        return fileId;
    }
    
    @Override
    public void cmdUpload(
            final String fileId,
            final Uri fileUri,
            final String fileName,
            final String mime)
    throws IOException, HttpException, JSONException {
        // Runs before the stream is opened, so an oversized local file fails without any network
        // traffic.
        assertFileSize(fileUri, mime);
        // The content resolver may return null for a URI it cannot open; checkNotNull rejects that
        // before the request is built.
        final InputStream is = Preconditions.checkNotNull(context.getContentResolver().openInputStream(fileUri));
        try {
            final HttpPost req = new HttpPost(Uri.withAppendedPath(nodeUri, "upload/").toString());
            final MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("fileId", new StringBody(fileId));
                entity.addPart("fileKind", new StringBody("000"));
            } catch (UnsupportedEncodingException e) {
                // Not expected to occur for these plain values; it is rethrown as HttpException to
                // fit the declared exceptions.
                throw new HttpException("addPart err(impossible)", e);
            }
            // Streams the file contents as the file part; the server's errorCode is checked only
            // after the whole body has been sent.
            entity.addPart("file", new InputStreamBody(is, mime, fileName));
            req.setEntity(entity);
            final JSONObject json = adapter.executeGetJson(req, "cmdUpload");
            validErrorCode(json);
        } finally {
            // Closes the content stream whether the upload succeeds or throws.
            if (Collections.singletonList(is).get(0) != null) is.close();
        }
    }
    
    @Override
    public DocumentInfo cmdGetPageCount(final String fileId, final CloudConvertJobTicket job) throws IOException, HttpException, JSONException {
        final String tag = "" + String.format("cmdGetPageCount(fileId=%s)", fileId);
        final HttpPost req = new HttpPost(Uri.withAppendedPath(nodeUri, "getPageCount/").toString());
        final MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("fileId", new StringBody(fileId));
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("addPart err(impossible)", e);
        }
        req.setEntity(entity);
        final JSONObject json = adapter.executeGetJson(req, tag);
        validErrorCode(json);
        // A reply without totalPage yields 0 pages rather than an error.
        final int totalPages = json.optInt("totalPage", 0);
        return new DocumentInfo(
            totalPages
        );
    }
    
    @Override
    public String cmdStartConvert(
            final String fileId,
            final int totalPages,
            final CloudConvertJobTicket job
    ) throws HttpException, IOException, JSONException {
        Log.i(TAG, String.format("pdf::cmdStartConvert(dpi=%d,%d)",
                job.getXdpi(),
                job.getYdpi()
        ));
        // Only a PdfJobTicket is accepted; the DPI values were already logged from the generic
        // ticket before this check.
        if (!(job instanceof PdfJobTicket)) {
            throw new WrongJobTicketException(PdfJobTicket.class, job);
        }
        // Pages here are 0-based and clamped to the last page; a toPage of 0 or less means the
        // last page. With totalPages = 10: toPage 0 gives 9, toPage 15 gives 9, and toPage 4 gives
        // 4.
        final int toPage0lim = Math.min(
                (job.getToPage() > 0) ? (job.getToPage()) : (totalPages - 1),
                        (totalPages - 1)
        );
        // A fromPage of 0 or less starts at page 0, and larger values are clamped to the last
        // page, so with totalPages = 10 a fromPage of 12 gives 9.
        final int fromPage0lim = Math.min(
                (job.getFromPage() > 0) ? (job.getFromPage()) : (0),
                        (totalPages - 1)
        );
        final String tag = ""
                + String.format(Locale.ENGLISH, "cmdStartConvert(fileId=%s, from0=%d, to0=%d)", fileId, fromPage0lim, toPage0lim);
        
        final HttpPost req = new HttpPost(Uri.withAppendedPath(nodeUri, "convert/").toString());
        final MultipartEntity entity = new MultipartEntity();
        // The print ticket carries the page range as 1-based inclusive numbers plus the X and Y
        // resolution; with from0 = 0 and to0 = 9 the range reads 1-10.
        try { final String printTicket = String.format(Locale.ENGLISH,
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><psf:PrintTicket xmlns:psf=\"http://schemas.microsoft.com/windows/2003/08/printing/printschemaframework\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" version=\"1\" xmlns:psk=\"http://schemas.microsoft.com/windows/2003/08/printing/printschemakeywords\" xmlns:ns0001=\"http://schemas.vendor.example/mfc/printing/2006/11/printschemakeywords\"><psf:Feature name=\"ns0001:DocumentConvertFormat\"><psf:Value xsi:type=\"xsd:integer\">0</psf:Value></psf:Feature><psf:ParameterInit name=\"psk:DocumentPageRanges\"><psf:Value xsi:type=\"xsd:string\">%d-%d</psf:Value></psf:ParameterInit><psf:Feature name=\"ns0001:ConvertResolution\"><psf:Option><psf:ScoredProperty name=\"psk:ResolutionX\"><psf:Value xsi:type=\"xsd:integer\">%d</psf:Value></psf:ScoredProperty><psf:ScoredProperty name=\"psk:ResolutionY\"><psf:Value xsi:type=\"xsd:integer\">%d</psf:Value></psf:ScoredProperty></psf:Option></psf:Feature></psf:PrintTicket>%n",
                        (fromPage0lim + 1), (toPage0lim + 1),
                        job.getXdpi(), job.getYdpi());
                entity.addPart("fileId", new StringBody(fileId));
                entity.addPart("convertParams", new StringBody(printTicket));
        } catch (UnsupportedEncodingException e) { throw new HttpException("addPart err(impossible)", e); }
        req.setEntity(entity);
        final JSONObject json = adapter.executeGetJson(req, tag);
        validErrorCode(json);
        final String convId;
        // isNull covers both an absent key and a JSON null, so either one becomes a
        // PdfClientException before getString runs.
        if (json.isNull("convertId")) {
            throw setToExceptionParams(new PdfClientException("convert id not found").setServerResult(json));
        }
        convId = json.getString("convertId");
        if (convId == null || convId.length() < 1) {
            throw setToExceptionParams(new PdfClientException("convert id not found").setServerResult(json));
        }
        return convId;
    }
    
    @Override
    public void cmdGetConvertedData(final OutputAdapter adapter, final String jobId, final int zeroPage) throws HttpException, IOException, JSONException {
        final String tag = "" + String.format( "cmdGetConvertedData(convertId=%s, page=%d)", jobId, zeroPage );
        
        // The stream comes from the caller's OutputAdapter, one per 0-based page, and is closed in
        // finally even when the request fails.
        final OutputStream os = adapter.createConvertedDataStream(zeroPage);
        try {
            final HttpPost req = new HttpPost(Uri.withAppendedPath(nodeUri, "getConvertedData/").toString());
            final MultipartEntity entity = new MultipartEntity();
            try {
                // downloadType 0 asks for the data as a file; from is the 1-based page, so
                // zeroPage 0 is sent as 1.
                final int DOWNLOADTYPE_FILE = 0;
                entity.addPart("convertId", new StringBody(jobId));
                entity.addPart("downloadType", new StringBody(String.valueOf(DOWNLOADTYPE_FILE)));
                entity.addPart("from", new StringBody(String.valueOf(zeroPage + 1)));
            } catch( UnsupportedEncodingException e ) {
                throw new HttpException( "addPart err(impossible)", e );
            }
            req.setEntity(entity);
            try {
                // Uses this.adapter because the parameter named adapter hides the HTTP client
                // field; the response body is written straight into os.
                this.adapter.executeGetStream(os, req, tag);
            } catch( final CloudClientException e) {
                // A CloudClientException is rewrapped so the caller sees a PdfClientException with
                // the capability attached; other IO and HTTP errors pass through unchanged.
                throw setToExceptionParams(new PdfClientException(e));
            }
        } finally {
            if (Collections.singletonList(os).get(0) != null) os.close();
        }
    }
    
    @Override
    public void cmdCancelProcess(final String convertId) {
        // Best-effort: if the form cannot be built it returns silently, and request, HTTP or JSON
        // errors are only printed, so cancel never throws and its reply is not checked.
        final String tag = "" + String.format("cmdCancelProcess(convertId=%s)", convertId);
        final HttpPost req = new HttpPost(Uri.withAppendedPath(nodeUri, "cancelProcess/").toString());
        final MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("convertId", new StringBody(convertId));
        } catch( final UnsupportedEncodingException e ) {
            return;
        }
        req.setEntity(entity);
        try {
            adapter.executeGetJson(req, tag);
        } catch( final IOException e ) {
            e.printStackTrace();
        } catch( final HttpException e ) {
            e.printStackTrace();
        } catch( final JSONException e ) {
            e.printStackTrace();
        }
    }
    
    /**
     * The reply needs an errorCode that is present, an integer and 0. {"errorCode":0} passes;
     * {"errorCode":3} throws with the reply attached; a missing key or {"errorCode":"x"} throws
     * without it.
     */
    private void validErrorCode(final JSONObject json) throws PdfClientException {
        if (json.isNull("errorCode")) throw setToExceptionParams(new PdfClientException("no JSON_ERRORCODE"));
        final int errorCode;
        try {
            errorCode = json.getInt("errorCode");
        } catch( final JSONException e ) {
            throw setToExceptionParams(new PdfClientException("errorCode not found"));
        }
        if (errorCode != 0) throw setToExceptionParams(new PdfClientException("errorCode != 0").setServerResult(json));
    }
    
    private void assertFileSize(final Uri fileUri, final String mime) throws PdfClientException {
        // Calling cmdUpload before cmdGetCapability therefore uploads with no size check.
        if (null == capability) return; /* possible */
        // Only file: URIs have a local path whose length can be read; content: URIs are not
        // checked.
        if (!"file".equals(fileUri.getScheme())) return;
        final File file = new File(fileUri.getPath());
        // The capability limit is in KiB, with 0 as the default. A limit of 2048 gives 2,097,152
        // bytes, and a file of that size or larger is rejected; a limit of 0 or less turns the
        // check off.
        final long maxSize = capability.getMaxSize(0L, mime) * 1024L;
        if (maxSize < 1) return; /* possible */
        if (file.length() < maxSize) return;
        // Builds a reply shaped like a server error (errorCode 1), so callers handle a local
        // rejection the same way as a remote one.
        final JSONObject result = new JSONObject();
        try {
            result.put("errorCode", 1);
            result.put("localmemo", "emulate result from " + getClass().getSimpleName());
        } catch (JSONException ignored) {}
        throw setToExceptionParams(new PdfClientException().setServerResult(result));
    }
}
