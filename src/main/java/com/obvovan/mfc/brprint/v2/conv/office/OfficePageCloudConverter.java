/*
 * Drives a remote office-document conversion service through multipart HTTP POSTs, each sent to an
 * endpoint path under a base Uri picked from the default locale's country. A caller gets a file
 * id, uploads the document under it, then either analyzes it (getPageInfo) or starts a page
 * conversion (startPageJob), downloads pages by convert id, and may cancel a job. Most JSON
 * replies pass through checkErrorCode, which throws OfficeClientException on a nonzero code. Three
 * fields carry state between calls: capability (set by getCapability and used by the upload size
 * check), uploadMime (set on upload), and analyzeConvertId (held across one analysis), so
 * getCapability should run before uploadFile for the size check to apply.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

import android.content.Context;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConversionListener;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.WrongJobTicketException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import validation.Checks;

import lombok.SneakyThrows;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficePageCloudConverter implements CloudConvertApi<OfficeCapability> {

    private final static String TAG = "" + OfficePageCloudConverter.class.getSimpleName();

    public final CloudHttpClient config;

    private final Context context;

    /**
     * Stays null until getCapability succeeds; while null, uploadFile skips the size check and
     * exceptions carry a null capability.
     */
    private OfficeCapability capability = null;
    /**
     * Recorded by uploadFile so that later exceptions from any command report the MIME type of the
     * last upload.
     */
    private String uploadMime = null;

    /**
     * Set during field initialization, before the constructor body runs, so the endpoint follows
     * the default locale at construction time and does not change afterwards.
     */
    private Uri baseUri = createHttpClient();
    /**
     * Holds the convert id of a started analysis until requestAnalysis returns; getPageInfo clears
     * it on success.
     */
    private String analyzeConvertId = null;

    /**
     * Fills the user agent and accept-language on the passed config only when they are unset, so
     * values already on a shared config are kept.
     */
    public OfficePageCloudConverter(Context context, CloudHttpClient config) {
        this.context = context;
        this.config = config;

        if (config.getUserAgent() == null) {
            config.setUserAgent(CloudHttpClient.buildUserAgent(context));
        }

        if (config.getAcceptLanguage() == null) {
            config.setAcceptLanguage(CloudHttpClient.buildAcceptLanguage());
        }
    }

    private void checkFileSizeLimit(Uri uri, String mime) throws OfficeClientException {
        if (capability != null && "file".equals(uri.getScheme())) {
            // The file is rejected only when capability has been fetched by getCapability and the
            // Uri is a file: Uri. The size limit is in kilobytes and is multiplied by 1024, so 500
            // gives a limit of 512000 bytes. A product below 1 means no limit.
            long limit = capability.getCapsSize(0L, mime) * 1024L;
            long file = new File(uri.getPath()).length();

            // The comparison is inclusive, so with a 500 KB limit a file of exactly 512000 bytes
            // is rejected too.
            if (limit >= 1 && file >= limit) {
                // Builds a reply shaped like a server error so callers see the same result fields
                // as a server rejection; checkErrorCode's formula would read it as 2004.
                JSONObject r = new JSONObject();
                try {
                    r.put("errorCode", 2);
                    r.put("errorDetail", 4);
                    r.put("localmemo", "emulate result from " + this.getClass().getSimpleName());
                } catch (JSONException ignored) {}
                throw withClientInfo(new OfficeClientException().setServerResult(r));
            }
        }
    }

    @Override
    public String startPageJob(String fileId, int totalPages, CloudConvertJobTicket jobTicket) {
        return startConvert(Checks.requireNonNull(Uri.withAppendedPath(baseUri, "convert/")), fileId, totalPages, jobTicket);
    }

    /**
     * SneakyThrows lets the IOException, HttpException and JSONException from these calls escape
     * without being declared.
     */
    @SneakyThrows
    @Override
    public void uploadFile(final String fileId, final Uri localfile, final String fname, final String mime) {
        final String mlog = String.format(Locale.ENGLISH, "cmdUpload(fileId=%s, fname=%s)", fileId, fname);

        // Stored before the size check so that the exception thrown by that check already carries
        // the MIME type.
        uploadMime = mime;
        checkFileSizeLimit(localfile, mime);

        // The stream is closed in the finally block whether the upload succeeds or throws.
        InputStream in = Checks.requireNonNull(context.getContentResolver().openInputStream(localfile));
        try {
            HttpPost post = new HttpPost(Uri.withAppendedPath(baseUri, "upload/").toString());
            MultipartEntity mpe = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, null, DefLocal.UTF8_CHARSET
            );
            try {
                // Unknown MIME types are sent as the kind "auto".
                String kind = DefLocal.MIME_TO_APP_NAME.get(mime);
                addStringPart(mpe, "fileId", fileId);
                addStringPart(mpe, "fileKind", kind != null ? kind : "auto");
            } catch (UnsupportedEncodingException e) {
                throw new HttpException("addPart err(impossible)", e);
            }
            // The body reads from the open stream while postJson sends the request, which is why
            // the stream is closed only after the post.
            mpe.addPart("file", new InputStreamBody(in, mime, fname));
            post.setEntity(mpe);
            JSONObject result = config.postJson(post, mlog);
            checkErrorCode(result); // throws
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Cancels a convert job without reporting failure: an encoding error or any IO, HTTP or JSON
     * error just returns, and the reply is not checked for an error code.
     */
    @Override
    public void deleteJob(String jobId) {
        final String mlog = String.format("cmdCancelProcess(convertId=%s)", jobId);

        HttpPost post = new HttpPost(Uri.withAppendedPath(baseUri, "cancelProcess/").toString());
        MultipartEntity mpe = new MultipartEntity();
        try {
            addStringPart(mpe, "convertId", jobId);
        } catch (UnsupportedEncodingException e) {
            return;
        }

        post.setEntity(mpe);

        try {
            config.postJson(post, mlog);
        } catch (IOException | HttpException | JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Streams one converted page into the listener's output stream; the stream is closed in the
     * finally block even when the download fails.
     */
    @SneakyThrows
    @Override
    public void downloadPage(ConversionListener listener, String jobId, int page) {
        final String mlog = String.format("cmdGetConvertedData(convertId=%s, page0=%d)", jobId, page);

        AppLog.log(TAG, mlog);

        OutputStream out = listener.openPageStream(page);
        try {
            HttpPost post = new HttpPost(Uri.withAppendedPath(baseUri, "getConvertedData/").toString());
            MultipartEntity mpe = new MultipartEntity();
            try {
                addStringPart(mpe, "convertId", jobId);
                addStringPart(mpe, "downloadType", String.valueOf(0));
                addStringPart(mpe, "transferType", String.valueOf(0));
                // The page argument is zero-based while the server expects one-based numbers, so
                // page 0 is requested as "1".
                addStringPart(mpe, "from", String.valueOf(page + 1));
            } catch (UnsupportedEncodingException e1) {
                throw new HttpException("addPart err(impossible)", e1);
            }
            post.setEntity(mpe);
            try {
                config.downloadToStream(out, post, mlog);
            } catch (CloudClientException e) {
                // Client errors are rewrapped so the caller also gets the capability and upload
                // MIME.
                throw withClientInfo(new OfficeClientException(e));
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Starts an analysis run with zero pages, which makes startConvert send the form without a
     * page range, and then asks for its result.
     */
    @Override
    public PrinterSettingsInfo getPageInfo(String fileId, CloudConvertJobTicket jobTicket) {
        final String convertId;

        // A stored id is reused only if an earlier call failed inside requestAnalysis, because a
        // successful call clears it below.
        if (analyzeConvertId == null || analyzeConvertId.length() < 1) {
            Uri ep = Checks.requireNonNull(Uri.withAppendedPath(baseUri, "analyze/"));
            analyzeConvertId = startConvert(ep, fileId, 0, jobTicket);
            convertId = analyzeConvertId;
        } else {
            convertId = analyzeConvertId;
        }

        PrinterSettingsInfo result = requestAnalysis(convertId);
        // Only the OfficeCloudConverter subtype stores the convert id as the result's name.
        if (this instanceof OfficeCloudConverter) {
            result.setName(convertId);
        }
        // Cleared so the next call starts a new analysis.
        analyzeConvertId = null;
        return result;
    }

    /**
     * Returns the same exception after attaching the current capability and upload MIME, either of
     * which may be null.
     */
    private OfficeClientException withClientInfo(OfficeClientException th) {
        th.setCapability(capability);
        th.setUploadMime(uploadMime);
        return th;
    }

    @SneakyThrows
    private void checkErrorCode(JSONObject root) {
        // isNull is true both when the key is missing and when it holds JSON null.
        if (root.isNull("errorCode")) {
            throw withClientInfo(new OfficeClientException("no JSON_ERRORCODE"));
        }
        final int code;
        try {
            // Folds both fields into one number, for example errorCode 2 and errorDetail 4 give
            // 2004; a missing errorDetail also lands in the catch.
            code = root.getInt("errorCode") * 1000 + root.getInt("errorDetail");
        } catch (JSONException e) {
            throw withClientInfo(new OfficeClientException("errorCode not found"));
        }
        if (code != 0) {
            throw withClientInfo(new OfficeClientException("errorCode != 0")
                .setServerResult(root)
            );
        }
    }

    /**
     * Unlike convertBasicParam, these parts are built without an explicit charset.
     */
    private static void addStringPart(MultipartEntity mpe, String k, String v) throws UnsupportedEncodingException {
        mpe.addPart(k, new StringBody(v));
    }

    /**
     * Posts the convert id to the analyze endpoint; a missing TotalPageCount gives 0 pages and a
     * missing settings array gives an empty ExcelPrinterSettingList.
     */
    @SneakyThrows
    protected PrinterSettingsInfo requestAnalysis(String convertId) {
        final String mlog = String.format(Locale.ENGLISH, "cmdAnalyze(fileId=%s)", convertId);

        HttpPost post = new HttpPost(Uri.withAppendedPath(baseUri, "analyze/").toString());
        MultipartEntity mpe = new MultipartEntity();
        try {
            addStringPart(mpe, "convertId", convertId);
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("addPart err(impossible)", e);
        }
        post.setEntity(mpe);

        JSONObject result = config.postJson(post, mlog);
        checkErrorCode(result);

        int totalPages = result.optInt("TotalPageCount", 0);
        final JSONArray excelPrinterSettingList = result.optJSONArray("ExcelPrinterSettingList");
        ExcelPrinterSettingList printerSettings = excelPrinterSettingList != null ? ExcelPrinterSettingList.parse(excelPrinterSettingList) : new ExcelPrinterSettingList();

        return new PrinterSettingsInfo(totalPages, printerSettings);
    }

    /**
     * startConvert command.
     * @return convert id
     */
    @SneakyThrows
    private String startConvert(Uri ep, String fileId, int ptotals, CloudConvertJobTicket jobTicket) {

        // Logs before the ticket type is checked, so any ticket type is logged.
        AppLog.LOGD(TAG, String.format("office::cmdStartConvert(dpi=%d,%d)", jobTicket.getXdpi(), jobTicket.getYdpi()));

        // Only OfficeJobTicket carries the option XML and page bounds used below.
        if (!(jobTicket instanceof OfficeJobTicket)) {
            throw new WrongJobTicketException(OfficeJobTicket.class, jobTicket);
        }

        OfficeJobTicket tk = (OfficeJobTicket) jobTicket;
        String extInfo = tk.getOptionXmlString();
        if (extInfo != null) {
            AppLog.LOGD(TAG, extInfo);
        }

        // Sent both as the outputFormat part and as DocumentConvertFormat in the XML.
        int format = 0;
        int dpiX = tk.getXdpi();
        int dpiY = tk.getYdpi();
        int pages = ptotals;
        int fromPage;
        int toPage;
        // pages may be 0 (analyze); then both bounds end up negative and the full-page form is used
        toPage = pages - 1;
        // Non-positive page numbers fall back to the first page (0) and to the last page (toPage).
        // Both bounds are clamped to toPage, so a request past the end is cut back to the last page.
        fromPage = Math.min((tk.getFromPage() > 0 ? tk.getFromPage() : 0), toPage);
        // With 10 pages, ticket from 3 and to 0: toPage is 9, fromPage is min(3, 9) = 3, toPage is
        // min(9, 9) = 9, and the XML range is "4-10".
        toPage = Math.min((tk.getToPage() > 0 ? tk.getToPage() : toPage), toPage);

        final String mlog = String.format(Locale.ENGLISH, "cmdStartConvert(fileId=%s, from=%d, to=%d)", fileId, fromPage, toPage);

        HttpPost post = new HttpPost(ep.toString());
        MultipartEntity mpe = new MultipartEntity(
            HttpMultipartMode.BROWSER_COMPATIBLE, null, DefLocal.UTF8_CHARSET);

        try {
            String outputFormat = String.valueOf(format);
            addStringPart(mpe, "fileId", fileId);
            addStringPart(mpe, "outputFormat", outputFormat);

            String CONVERT_BASIC_PARAM;
            boolean isExcelSetting = this instanceof OfficeCloudConverter;
            // The range form is used only for a valid ordered range; with 10 pages, ticket from 8
            // and to 5 give from 8, to 5, so the form without DocumentPageRanges is sent instead.
            if (fromPage >= 0 && toPage >= 0 && toPage >= fromPage) {
                // The zero-based bounds are written one-based, and ExcelPrintMode becomes the
                // quoted text "true" or "false" depending on whether this is an
                // OfficeCloudConverter.
                CONVERT_BASIC_PARAM = String.format(
                    Locale.ENGLISH,
                    "<?xml version  =\"1.0\" encoding =\"UTF-8\"?><Parameter><SeqName id  =\"officeToJpeg\"><FileIdList><fileId>%s</fileId></FileIdList><PropertySetting Name =\"DocumentConvertFormat\">%d</PropertySetting><PropertySetting Name =\"DocumentPageRanges\">%d-%d</PropertySetting><PropertySetting Name =\"ConvertResolutionResolutionX\">%d</PropertySetting><PropertySetting Name =\"ConvertResolutionResolutionY\">%d</PropertySetting><PropertySetting Name =\"ExcelPrintMode\">\"%s\"</PropertySetting>%s</SeqName></Parameter>%n",
                    fileId,
                    format,
                    fromPage + 1,
                    toPage + 1,
                    dpiX,
                    dpiY,
                    isExcelSetting,
                    extInfo != null ? extInfo : ""
                );
            } else {
                CONVERT_BASIC_PARAM = String.format(
                    Locale.ENGLISH,
                    "<?xml version  =\"1.0\" encoding =\"UTF-8\"?><Parameter><SeqName id  =\"officeToJpeg\"><FileIdList><fileId>%s</fileId></FileIdList><PropertySetting Name =\"DocumentConvertFormat\">%d</PropertySetting><PropertySetting Name =\"ConvertResolutionResolutionX\">%d</PropertySetting><PropertySetting Name =\"ConvertResolutionResolutionY\">%d</PropertySetting><PropertySetting Name =\"ExcelPrintMode\">\"%s\"</PropertySetting>%s</SeqName></Parameter>",
                    fileId,
                    format,
                    dpiX,
                    dpiY,
                    isExcelSetting,
                    extInfo != null ? extInfo : ""
                );
            }
            // The parameter XML is sent with an explicit UTF-8 charset, so non-ASCII text in the
            // file id or option XML is encoded as UTF-8.
            mpe.addPart("convertBasicParam", new StringBody(CONVERT_BASIC_PARAM, DefLocal.UTF8_CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("addPart err(impossible)", e);
        }

        post.setEntity(mpe);

        JSONObject result = config.postJson(post, mlog);
        checkErrorCode(result); // throws
        // A missing or null convertId is rejected before getString, and an empty string is
        // rejected after it.
        if (result.isNull("convertId")) {
            throw withClientInfo(new OfficeClientException("convert id not found")
                .setServerResult(result));
        }
        String convertId = result.getString("convertId");
        if (convertId == null || convertId.length() < 1) {
            throw withClientInfo(new OfficeClientException("convert id not found")
                .setServerResult(result));
        }

        AppLog.LOGD(TAG, "_convertId=" + convertId);

        return convertId;
    }

    /**
     * Posts an empty multipart body and stores the parsed capability in the field, which turns on
     * the size check in later uploads.
     */
    @SneakyThrows
    @Override
    public OfficeCapability getCapability() {
        HttpPost post = new HttpPost(Uri.withAppendedPath(baseUri, "getCapability/").toString());
        post.setEntity(new MultipartEntity());

        JSONObject result = config.postJson(post, "cmdGetCapability");
        checkErrorCode(result); // throws

        return capability = new OfficeCapability(result);
    }

    @SneakyThrows
    @Override
    public String createFileId() {
        final HttpPost post = new HttpPost(Uri.withAppendedPath(baseUri, "getFileId/").toString());
        post.setEntity(new MultipartEntity());

        final JSONObject resp = config.postJson(post, "cmdGetFileId");
        checkErrorCode(resp);

        // A missing key makes getString throw JSONException, which escapes through SneakyThrows;
        // only an empty value reaches the check below.
        String value = resp.getString("fileId");
        if (value == null || value.length() < 1) {
            throw withClientInfo(new OfficeClientException("not get/found file id")
                .setServerResult(resp));
        }
        return value;
    }

    /**
     * Returns the service base Uri rather than a client: the China endpoint when the default
     * locale's country matches Locale.CHINA, otherwise the global endpoint.
     */
    private Uri createHttpClient() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (Locale.CHINA.getCountry().equals(country)) {
            return CloudProcessorEndpoints.at(CloudProcessorEndpoints.CHINA_ENDPOINT);
        }
        return CloudProcessorEndpoints.at(CloudProcessorEndpoints.GLOBAL_ENDPOINT);
    }
}
