/*
 * Drives a remote conversion service through multipart HTTP POSTs, each built on a base address
 * picked once from the device country. A conversion is a chain in which each step takes the id the
 * previous one returned: createFileId gets a file id, uploadFile sends the content under it,
 * getPageInfo asks for its page count, startPageJob sends a print ticket and returns a convert id,
 * downloadPage fetches pages by that id, and deleteJob cancels it. Every request goes through the
 * shared CloudHttpClient, and JSON replies are checked by checkErrorCode. The capability stored by
 * getCapability turns on the local size check in uploadFile and is attached to thrown
 * PdfClientExceptions.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import android.content.Context;
import android.net.Uri;

import com.obvovan.mfc.brprint.v2.conv.office.CloudProcessorEndpoints;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.WrongJobTicketException;
import validation.Checks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPdfClient implements CloudConvertApi<CloudCapability> {
    private static final String TAG = "" + CloudPdfClient.class.getSimpleName();

    private final Context context;
    private final CloudHttpClient session;

    /**
     * Chosen once while the object is built, so a later change of default locale does not affect
     * this instance; it must stay declared above capabilityPost, whose initializer reads it and
     * would otherwise see null.
     */
    private Uri baseUri = selectBaseUri();

    /**
     * Null until getCapability runs; while null, uploadFile skips the local size check and thrown
     * exceptions carry no capability.
     */
    private CloudCapability capability = null;

    public CloudPdfClient(final Context context, final CloudHttpClient session) {
        this.context = context;
        this.session = session;
        {
            // Only fills headers the shared session lacks, so values a caller already set are
            // kept.
            if (session.getUserAgent() == null) {
                session.setUserAgent(CloudHttpClient.buildUserAgent(context));
            }
            if (session.getAcceptLanguage() == null) {
                session.setAcceptLanguage(CloudHttpClient.buildAcceptLanguage());
            }
        }
    }

    // Fails locally with a server-like error result when the file exceeds the known maximum size.
    private void emulateIfTooLarge(
            final Uri uri,
            final String mimeType
    ) throws PdfClientException {
        // Only file URIs can be measured here; content and other URIs go to the server unchecked.
        if (capability != null && "file".equals(uri.getScheme())) {
            final File file = new File(uri.getPath());
            final long defaultMaxSize = 0;
            // maxSize is read as kilobytes: 2048 gives 2,097,152 bytes. A missing value yields the
            // default 0, which the 1 <= test below treats as no limit.
            final long availableMaxSize = capability.getCapsSize(defaultMaxSize, mimeType) * 1024;
            // A file exactly at the limit is rejected as well.
            if (1 <= availableMaxSize && availableMaxSize <= file.length()) {
                final JSONObject result = new JSONObject();
                try {
                    // Shaped like a server rejection so callers handle it the same way; put cannot
                    // fail for these fixed keys and values, so the catch is empty.
                    result.put("errorCode", 1);
                    result.put("localmemo", "emulate result from " + getClass().getSimpleName());
                } catch (final JSONException ignored) {
                }
                throw attachCapability(new PdfClientException().setServerResult(result));
            }
        }
    }

    private Uri selectBaseUri() {
        final String country = Locale.getDefault().getCountry();
        // Locale.CHINA has country CN, so only a CN default locale selects the China endpoint;
        // every other country, including an empty one, gets the global endpoint.
        if (Locale.CHINA.getCountry().equals(country)) {
            return CloudProcessorEndpoints.at(CloudUrls.chinaUrl);
        } else {
            return CloudProcessorEndpoints.at(CloudUrls.globalUrl);
        }
    }

    /**
     * Returns the same exception so callers can write throw attachCapability(...) in one
     * expression.
     */
    private PdfClientException attachCapability(final PdfClientException e) {
        e.setCapability(capability);
        return e;
    }

    /**
     * Rejects a reply unless errorCode is present and equal to 0.
     */
    private void checkErrorCode(final JSONObject result) throws PdfClientException {
        // isNull is true both for a missing key and for a JSON null value.
        if (result.isNull("errorCode")) {
            throw attachCapability(new PdfClientException("no JSON_ERRORCODE"));
        }
        final int errorCode;
        try {
            // getInt fails when the value cannot be read as a number, such as a non-numeric
            // string.
            errorCode = result.getInt("errorCode");
        } catch (JSONException e) {
            throw attachCapability(new PdfClientException("errorCode not found"));
        }
        if (errorCode != 0) {
            // The whole reply is attached so callers can read the server's error code.
            throw attachCapability(new PdfClientException("errorCode != 0").setServerResult(result));
        }
    }

    /**
     * Lombok's SneakyThrows lets HttpException, IOException and JSONException escape without being
     * declared; the method sends the page range and resolution for fileId and returns the convert
     * id later taken by downloadPage and deleteJob.
     */
    @SneakyThrows
    @Override
    public String startPageJob(
            final String fileId,
            final int pageCount,
            final CloudConvertJobTicket jobTicket
    ) {
        AppLog.d(TAG, String.format("pdf::cmdStartConvert(dpi=%d,%d)", jobTicket.getXdpi(), jobTicket.getYdpi()));

        if (jobTicket instanceof PdfJobTicket) {
            final PdfJobTicket pdfJobTicket = (PdfJobTicket) jobTicket;
            final int lastPageIndex = pageCount - 1;

            // Page fields of 0 or less mean unset: to defaults to the last page and from to the
            // first, then both are clamped to the last index. Example: pageCount 10, from 3, to 0
            // gives indices 3 and 9.
            int toPageIndex = pdfJobTicket.getToPage() > 0 ? pdfJobTicket.getToPage() : lastPageIndex;
            toPageIndex = Math.min(toPageIndex, lastPageIndex);
            int fromPageIndex = pdfJobTicket.getFromPage() > 0 ? pdfJobTicket.getFromPage() : 0;
            fromPageIndex = Math.min(fromPageIndex, lastPageIndex);

            final String logText = String.format(Locale.ENGLISH, "cmdStartConvert(fileId=%s, from0=%d, to0=%d)", fileId, fromPageIndex, toPageIndex);
            final HttpPost request = new HttpPost(Uri.withAppendedPath(baseUri, "convert/").toString());
            {
                final MultipartEntity entity = new MultipartEntity();

                // The ticket's page range is 1-based, hence the +1 on both indices, so indices 3
                // and 9 are sent as 4-10.
                final String jobtickettext =
                        String.format(
                                Locale.ENGLISH,
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                                        + "<psf:PrintTicket xmlns:psf=\"http://schemas.microsoft.com/windows/2003/08/printing/printschemaframework\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" version=\"1\" xmlns:psk=\"http://schemas.microsoft.com/windows/2003/08/printing/printschemakeywords\" xmlns:ns0001=\"http://schemas.vendor.example/mfc/printing/2006/11/printschemakeywords\">"
                                        + "<psf:Feature name=\"ns0001:DocumentConvertFormat\"><psf:Value xsi:type=\"xsd:integer\">0</psf:Value></psf:Feature>"
                                        + "<psf:ParameterInit name=\"psk:DocumentPageRanges\"><psf:Value xsi:type=\"xsd:string\">%d-%d</psf:Value></psf:ParameterInit>"
                                        + "<psf:Feature name=\"ns0001:ConvertResolution\"><psf:Option><psf:ScoredProperty name=\"psk:ResolutionX\"><psf:Value xsi:type=\"xsd:integer\">%d</psf:Value></psf:ScoredProperty><psf:ScoredProperty name=\"psk:ResolutionY\"><psf:Value xsi:type=\"xsd:integer\">%d</psf:Value></psf:ScoredProperty></psf:Option></psf:Feature>"
                                        + "</psf:PrintTicket>%n"
                                , (fromPageIndex + 1), (toPageIndex + 1), jobTicket.getXdpi(), jobTicket.getYdpi()
                        );

                try {
                    entity.addPart("fileId", new StringBody(fileId));
                    entity.addPart("convertParams", new StringBody(jobtickettext));
                } catch (UnsupportedEncodingException e) {
                    // StringBody only fails on an unsupported charset; that failure leaves as an
                    // HttpException.
                    throw new HttpException("addPart err(impossible)", e);
                }
                request.setEntity(entity);
            }
            final JSONObject result = session.postJson(request, logText);
            checkErrorCode(result);
            // Catches a missing key or JSON null before getString; an empty string is rejected
            // just below.
            if (result.isNull("convertId")) {
                throw attachCapability(new PdfClientException("convert id not found").setServerResult(result));
            }
            final String convertId = result.getString("convertId");
            if (convertId == null || convertId.length() < 1) {
                throw attachCapability(new PdfClientException("convert id not found").setServerResult(result));
            }
            return convertId;
        } else {
            // Any ticket that is not a PdfJobTicket is refused before a request is made.
            throw new WrongJobTicketException(PdfJobTicket.class, jobTicket);
        }
    }

    @SneakyThrows
    @Override
    public void uploadFile(
            final String fileId,
            final Uri uri,
            final String fileName,
            final String mimeType
    ) {
        // Runs before the stream is opened, so an oversized local file fails without any network
        // traffic.
        emulateIfTooLarge(uri, mimeType);

        final InputStream is = Checks.requireNonNull(context.getContentResolver().openInputStream(uri));
        try {
            final String logText = "cmdUpload";
            final HttpPost request = new HttpPost(Uri.withAppendedPath(baseUri, "upload/").toString());
            {
                final MultipartEntity entity = new MultipartEntity();
                try {
                    entity.addPart("fileId", new StringBody(fileId));
                    entity.addPart("fileKind", new StringBody("000"));
                } catch (UnsupportedEncodingException e) {
                    throw new HttpException("addPart err(impossible)", e);
                }
                // The stream is read while the request is sent, so it stays open until postJson
                // returns; the finally block closes it on success or failure.
                entity.addPart("file", new InputStreamBody(is, mimeType, fileName));
                request.setEntity(entity);
            }
            final JSONObject result = session.postJson(request, logText);
            checkErrorCode(result);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Cancels a conversion as best effort: an encoding failure returns without sending, and
     * request or parse failures are printed and dropped, so this never throws.
     */
    @Override
    public void deleteJob(final String convertId) {
        final String logText = String.format("cmdCancelProcess(convertId=%s)", convertId);
        final HttpPost request = new HttpPost(Uri.withAppendedPath(baseUri, "cancelProcess/").toString());
        {
            final MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("convertId", new StringBody(convertId));
            } catch (UnsupportedEncodingException ignored) {
                return;
            }
            request.setEntity(entity);
        }
        try {
            session.postJson(request, logText);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SneakyThrows
    @Override
    public void downloadPage(
            final ConversionListener listener,
            final String convertId,
            final int pageIndex
    ) {
        final String logText = String.format("cmdGetConvertedData(convertId=%s, page=%d)", convertId, pageIndex);
        // The listener supplies the destination stream; the finally block closes it even when the
        // download fails.
        final OutputStream os = listener.openPageStream(pageIndex);
        try {
            final HttpPost request = new HttpPost(Uri.withAppendedPath(baseUri, "getConvertedData/").toString());
            {
                final MultipartEntity entity = new MultipartEntity();
                try {
                    entity.addPart("convertId", new StringBody(convertId));
                    entity.addPart("downloadType", new StringBody("0"));
                    // pageIndex is 0-based while the service counts from 1, so index 0 is sent as
                    // 1.
                    entity.addPart("from", new StringBody(String.valueOf(pageIndex + 1)));
                } catch (UnsupportedEncodingException e) {
                    throw new HttpException("addPart err(impossible)", e);
                }
                request.setEntity(entity);
            }
            try {
                session.downloadToStream(os, request, logText);
            } catch (CloudClientException e) {
                // Download failures are rewrapped as PdfClientException carrying the current
                // capability.
                throw attachCapability(new PdfClientException(e));
            }
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    @SneakyThrows
    @Override
    public PrinterSettingsInfo getPageInfo(
            final String fileId,
            final CloudConvertJobTicket jobTicket
    ) {
        final String logText = String.format("cmdGetPageCount(fileId=%s)", fileId);
        final HttpPost request = new HttpPost(Uri.withAppendedPath(baseUri, "getPageCount/").toString());
        {
            final MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("fileId", new StringBody(fileId));
            } catch (UnsupportedEncodingException e) {
                throw new HttpException("addPart err(impossible)", e);
            }
            request.setEntity(entity);
        }
        final JSONObject result = session.postJson(request, logText);
        checkErrorCode(result);
        // A missing or non-numeric totalPage is reported as 0 pages.
        int totalPage = result.optInt("totalPage", 0);
        return new PrinterSettingsInfo(totalPage);
    }

    /**
     * Requests a new file id with an empty POST; no errorCode check is made here, and a missing
     * fileId key fails inside getString.
     */
    @SneakyThrows
    @Override
    public String createFileId() {
        final HttpPost request = new HttpPost(Uri.withAppendedPath(baseUri, "getFileId/").toString());
        final JSONObject result = session.postJson(request, "cmdGetFileId");
        final String fileId = result.getString("fileId");
        // An empty id is rejected as well.
        if (fileId == null || fileId.length() < 1) {
            throw attachCapability(new PdfClientException("not get/found file id").setServerResult(result));
        }
        return fileId;
    }

    /**
     * Built once and reused by every getCapability call.
     */
    private final HttpPost capabilityPost = new HttpPost(Uri.withAppendedPath(baseUri, "getCapability/").toString());

    @SneakyThrows
    @Override
    public CloudCapability getCapability() {
        // Each call replaces the stored capability, so later size checks and exceptions use the
        // newest reply.
        final JSONObject result = session.postJson(capabilityPost, "cmdGetCapability");
        this.capability = new CloudCapability(result);
        return capability;
    }
}
