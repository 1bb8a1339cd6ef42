/*
 * Drives an office conversion server through multipart HTTP POSTs to endpoints under nodeUri and
 * checks each JSON reply with validErrorCode. The usual sequence is capability, file id, upload,
 * then page count. The page-count step starts an analyze conversion and reads its totals; after it
 * come starting a conversion and downloading each converted page by convert id. Instance state
 * links these calls: capability from cmdGetCapability enables the upload size check. The last
 * upload's mime and that capability are copied into every thrown OfficeClientException. An analyze
 * convert id survives a failed page-count call so the next call reuses it.
 */
package com.obvovan.mfc.brprint.v2.conv.office;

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
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * office変換サーバを通して操作を実行するクライアントアダプタ.<br>
 * {@link android.os.AsyncTask AsyncTask} のバックグランド中から呼び出してください.<br>
 *
 */
public class OfficeClientAdapter implements ClientAdapter<OfficeCapability> {

    private static final String TAG = OfficeClientAdapter.class.getSimpleName();
    /**
     * Shared HTTP client; the constructor fills in its user-agent and accept-language strings only
     * when they are still null, so values already set on it are kept.
     */
    public final CloudHttpClient adapter;
    private final Context context;
    /**
     * Null until cmdGetCapability succeeds; while null, uploads skip the file size check.
     */
    private OfficeCapability capability = null;
    /**
     * Set by each cmdUpload before the size check, so even a size rejection carries the mime.
     */
    private String uploadMime = null;
    /**
     * Base for every endpoint path; chosen from the default locale at construction and replaceable
     * through nodeUri(Uri).
     */
    private Uri nodeUri =  null;
    /**
     * Holds the analyze convert id between starting and analyzing; cleared only after cmdAnalyze
     * succeeds, so a failed analysis leaves it for the next cmdGetPageCount to reuse.
     */
    private String refAnalyzeConvertId = null;

    public OfficeClientAdapter(Context context, CloudHttpClient adapter) {
        this.context = context;
        this.adapter = adapter;
        if (adapter.getUaString() == null) {
            adapter.setUaString(CloudHttpClient.formatUaString(context));
        }
        if (adapter.getAlString() == null) {
            adapter.setAlString(CloudHttpClient.formatAlString());
        }
        nodeUri = getNodeUri();
    }

    /**
     * Fluent setter for the server base; a null argument throws instead of leaving endpoints
     * unbuildable.
     */
    public OfficeClientAdapter nodeUri(Uri nodeUri) {
        if (nodeUri == null) throw new NullPointerException("nodeUri");
        this.nodeUri = nodeUri;
        return this;
    }

    /**
     * Compares only the country of the default locale. For example, zh_CN gives CN and selects the
     * China node, while zh_TW gives TW and selects the worldwide node.
     */
    private Uri getNodeUri(){
        final Locale getLocale = Locale.getDefault();
        final String locale =  getLocale.getCountry();
        Uri returnUri = null;

        if(Locale.CHINA.getCountry().equals(locale)) {
            returnUri = Def.NODE_URI_CN;
        } else {
            returnUri = Def.NODE_URI_WW;
        }
        return returnUri;
    }

    /** このインスタンスに設定されている capability と uploadMime を例外に設定します. */
    private OfficeClientException setToExceptionParams(OfficeClientException e) {
        e.setCapability(capability);
        e.setUploadMime(uploadMime);
        return e;
    }

    /**
     * Posts an empty multipart body. The parsed result is kept, which turns on the upload size
     * check for later cmdUpload calls.
     */
    @Override
    public OfficeCapability cmdGetCapability() throws IOException, HttpException, JSONException {
        HttpPost post = new HttpPost(Uri.withAppendedPath(nodeUri, "getCapability/").toString());
        post.setEntity(new MultipartEntity());
        JSONObject json = adapter.executeGetJson(post, "cmdGetCapability" );
        validErrorCode(json);
        return capability = new OfficeCapability(json);
    }
    @Override
    public String cmdGetFileId() throws IOException, HttpException, JSONException {
        HttpPost post = new HttpPost(Uri.withAppendedPath(nodeUri, "getFileId/").toString());
        post.setEntity(new MultipartEntity());
        JSONObject json = adapter.executeGetJson(post, "cmdGetFileId" );
        validErrorCode(json);
        final String fileId = json.getString("fileId");
        // org.json getString throws on a missing key, so this mainly rejects an empty id returned
        // by the server.
        if (fileId == null || fileId.length() < 1) {
            throw
                    setToExceptionParams(
                            new OfficeClientException("not get/found file id")
                                    .setServerResult(json));
        }
        return fileId;
    }
    @Override
    public void cmdUpload(String fileId, Uri fileUri, String displayName, String mime) throws IOException, HttpException, JSONException {
        final String description = String.format(Locale.ENGLISH, "cmdUpload(fileId=%s, fname=%s)", fileId, displayName);
        uploadMime = mime;
        // Runs before the stream is opened, so an oversized local file is rejected without any
        // network request.
        assertFileSize(fileUri, mime);
        InputStream inputStream = Preconditions.checkNotNull(context.getContentResolver().openInputStream(fileUri));
        try {
            HttpPost post = new HttpPost(Uri.withAppendedPath(nodeUri, "upload/").toString());
            MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, DefLocal.CHARSET_UTF8);
            try {
                // MIME types not in the table are sent with fileKind "auto".
                String fileKind = DefLocal.MIME2FILE_KIND.get(mime);
                req.addPart("fileId", new StringBody(fileId));
                req.addPart("fileKind", new StringBody(fileKind == null ? "auto":fileKind));
            } catch (UnsupportedEncodingException e) {
                throw new HttpException("addPart err(impossible)", e);
            }
            // The stream is read while the request executes and is closed in the finally block
            // whether the upload succeeds or throws.
            req.addPart("file", new InputStreamBody(inputStream, mime, displayName));
            post.setEntity(req);
            final JSONObject js = adapter.executeGetJson(post, description);
            validErrorCode(js);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
    /**
     * 解析用の変換を開始し、cmdAnalyze() でページ数を取得します.
     */
    @Override
    public DocumentInfo cmdGetPageCount(String fileId, CloudConvertJobTicket jobTicket) throws IOException, HttpException, JSONException {
        // A non-empty stored id means an earlier analysis failed after its conversion started, so
        // that conversion is analyzed again instead of starting a new one. With a page count of 0,
        // both computed pages become -1 in cmdStartConvert, so the whole-document parameter is
        // sent.
        String convertId = refAnalyzeConvertId;
        if (convertId == null || convertId.length() < 1) {
            convertId = cmdStartConvert(Preconditions.checkNotNull(Uri.withAppendedPath(nodeUri, "analyze/")), fileId, 0, jobTicket);
            refAnalyzeConvertId = convertId;
        }
        final DocumentInfo doc = cmdAnalyze(convertId);
        // Only the spreadsheet subclass gets the convert id copied onto the result.
        if (this instanceof ExcelIndexClientAdapter) {
            doc.setConvertId(convertId);
        }
        refAnalyzeConvertId = null;
        return doc;
    }

    /**
     * 文書分析の実装です.
     */
    protected DocumentInfo cmdAnalyze(String convertId) throws HttpException, IOException, JSONException {
        final String description = String.format(Locale.ENGLISH, "cmdAnalyze(fileId=%s)", convertId);
        HttpPost p = new HttpPost(Uri.withAppendedPath(nodeUri, "analyze/").toString());
        MultipartEntity req = new MultipartEntity();
        try {
            req.addPart("convertId", new StringBody(convertId));
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("addPart err(impossible)", e);
        }
        p.setEntity(req);
        JSONObject json = adapter.executeGetJson(p, description);
        validErrorCode(json);
        // A reply without TotalPageCount reports zero pages, and a missing ExcelPrinterSettingList
        // gives an empty list rather than null.
        int pageCount = json.optInt("TotalPageCount", 0);
        JSONArray ps = json.optJSONArray("ExcelPrinterSettingList");
        ExcelPrinterSettingList printerSettings = new ExcelPrinterSettingList();
        if (ps != null) {
            printerSettings = ExcelPrinterSettingList.parse(ps);
        }
        return new DocumentInfo(pageCount, printerSettings);
    }
    @Override
    public String cmdStartConvert(String fileId, final int page, final CloudConvertJobTicket jobTicket) throws HttpException, IOException, JSONException {
        return cmdStartConvert(Preconditions.checkNotNull(Uri.withAppendedPath(nodeUri, "convert/")), fileId, page, jobTicket);
    }

    /**
     * Builds the XML conversion parameter for the given endpoint. Pages are zero-based here and
     * one-based in DocumentPageRanges. Ticket page values of 0 or less count as unset, and both
     * ends are capped at localPageCount - 1. For example, a count of 10 with ticket from 2 and to
     * 20 gives from 2, to 9, sent as range 3-10.
     */
    private String cmdStartConvert(Uri nodeUri, String fileId, final int localPageCount, final CloudConvertJobTicket jobTicket) throws HttpException, IOException, JSONException {
        Log.i(TAG, String.format("office::cmdStartConvert(dpi=%d,%d)",jobTicket.getXdpi(),jobTicket.getYdpi()));
        // The XML needs office-specific options, so any other ticket type is rejected. The dpi log
        // line above reads the ticket before this check.
        if (!(jobTicket instanceof OfficeJobTicket)) {
            throw new WrongJobTicketException(OfficeJobTicket.class, jobTicket);
        }
        OfficeJobTicket ticket = (OfficeJobTicket) jobTicket;
        // The option XML is inserted verbatim after ExcelPrintMode inside SeqName; null inserts
        // nothing.
        final String itemList = ticket.getOptionXmlString();
        if (itemList != null) {
            Log.i(TAG, itemList);
        }
        final int xdpi = ticket.getXdpi();
        final int ydpi = ticket.getYdpi();
        final int toPage = Math.min((0 < ticket.getToPage()) ? ticket.getToPage() : localPageCount - 1, localPageCount - 1);
        final int fromPage = Math.min((0 < ticket.getFromPage()) ? ticket.getFromPage() : 0, localPageCount - 1);
        final String description = String.format(Locale.ENGLISH, "cmdStartConvert(fileId=%s, from=%d, to=%d)", fileId, fromPage, toPage);
        final HttpPost p = new HttpPost(nodeUri.toString());
        final MultipartEntity req = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, DefLocal.CHARSET_UTF8);
        try {
            final String OUTPUT_FORMAT_JPEG = String.valueOf(0);
            req.addPart("fileId", new StringBody(fileId));
            req.addPart("outputFormat", new StringBody(OUTPUT_FORMAT_JPEG));
            // ExcelPrintMode is sent as the quoted string "true" for the spreadsheet subclass and
            // "false" otherwise.
            final boolean needCheckExcelModeOnSVGDomain = this instanceof ExcelIndexClientAdapter;
            String param;
            // A negative or inverted range, such as from 0 and to -1 when localPageCount is 0,
            // falls to the second form, which omits DocumentPageRanges and converts all pages.
            if (0 <= fromPage && 0 <= toPage && toPage >= fromPage) {
                param = String.format(Locale.ENGLISH,
                        "<?xml version  =\"1.0\" encoding =\"UTF-8\"?>" +
                                "<Parameter>" + "<SeqName id  =\"officeToJpeg\">" + "<FileIdList>" + "<fileId>%s</fileId>" + "</FileIdList>" + "<PropertySetting Name =\"DocumentConvertFormat\">%d</PropertySetting>" + "<PropertySetting Name =\"DocumentPageRanges\">%d-%d</PropertySetting>" + "<PropertySetting Name =\"ConvertResolutionResolutionX\">%d</PropertySetting>" + "<PropertySetting Name =\"ConvertResolutionResolutionY\">%d</PropertySetting>" + "<PropertySetting Name =\"ExcelPrintMode\">\"%s\"</PropertySetting>"
                                + "%s"
                                + "</SeqName>" + "</Parameter>%n",
                        fileId, 0, fromPage + 1, toPage + 1, xdpi, ydpi , needCheckExcelModeOnSVGDomain
                        , (itemList != null ? itemList : "")
                );
            } else {
            /* 以下文書変換条件(変換対象ページ全指定) */
                param = String.format(Locale.ENGLISH,
                        "<?xml version  =\"1.0\" encoding =\"UTF-8\"?>" +
                                "<Parameter>" + "<SeqName id  =\"officeToJpeg\">" + "<FileIdList>" + "<fileId>%s</fileId>" + "</FileIdList>" + "<PropertySetting Name =\"DocumentConvertFormat\">%d</PropertySetting>" + "<PropertySetting Name =\"ConvertResolutionResolutionX\">%d</PropertySetting>" + "<PropertySetting Name =\"ConvertResolutionResolutionY\">%d</PropertySetting>" + "<PropertySetting Name =\"ExcelPrintMode\">\"%s\"</PropertySetting>"
                                + "%s"
                                + "</SeqName>" + "</Parameter>",
                        fileId, 0, xdpi, ydpi,
                        needCheckExcelModeOnSVGDomain
                        , (itemList != null ? itemList : "")
                );
            }
            req.addPart("convertBasicParam", new StringBody(param, DefLocal.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("addPart err(impossible)", e);
        }
        p.setEntity(req);
        final JSONObject json = adapter.executeGetJson(p, description);
        validErrorCode(json);
        // isNull covers both an absent key and a JSON null, and the empty-string case is checked
        // after reading.
        if (json.isNull("convertId")) {
            throw setToExceptionParams(new OfficeClientException("convert id not found").setServerResult(json));
        }
        final String convertId = json.getString("convertId");
        if (convertId == null || convertId.length() < 1) {
            throw setToExceptionParams(new OfficeClientException("convert id not found").setServerResult(json));
        }
        Log.i(TAG, "_convertId=" + convertId);
        return convertId;
    }

    @Override
    public void cmdGetConvertedData(OutputAdapter adapter, String convertId, int pageIndex) throws HttpException, IOException, JSONException {
        final String description = String.format("cmdGetConvertedData(convertId=%s, page0=%d)", convertId, pageIndex);
        Log.d(TAG, description);
        OutputStream outputStream = adapter.createConvertedDataStream(pageIndex);
        try {
            HttpPost p = new HttpPost(Uri.withAppendedPath(nodeUri, "getConvertedData/").toString());
            MultipartEntity req = new MultipartEntity();
            try {
                final String DOWNLOAD_TYPE_0 = String.valueOf(0);
                final String TRANSFER_TYPE_0 = String.valueOf(0);
                req.addPart("convertId", new StringBody(convertId));
                req.addPart("downloadType", new StringBody(DOWNLOAD_TYPE_0));
                req.addPart("transferType", new StringBody(TRANSFER_TYPE_0));
                req.addPart("from", new StringBody(String.valueOf(pageIndex + 1)));
            } catch (UnsupportedEncodingException e) {
                throw new HttpException("addPart err(impossible)", e);
            }
            p.setEntity(req);
            try {
                this.adapter.executeGetStream(outputStream, p, description);
            } catch (CloudClientException e) {
                throw setToExceptionParams(new OfficeClientException(e));
            }
        } finally {
            // The page stream is closed even when the download fails, possibly after partial data
            // was written.
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public void cmdCancelProcess(String cid) {
        final String description = String.format("cmdCancelProcess(convertId=%s)", cid);
        HttpPost p = new HttpPost(Uri.withAppendedPath(nodeUri, "cancelProcess/").toString());
        MultipartEntity req = new MultipartEntity();
        try {
            req.addPart("convertId", new StringBody(cid));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        p.setEntity(req);

        try {
            adapter.executeGetJson(p, description);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success requires errorCode and errorDetail to combine to zero as errorCode * 1000 +
     * errorDetail. For example, 0 and 0 give 0 and pass, while 2 and 4 give 2004 and throw with
     * the reply attached. A missing or non-numeric errorDetail also throws.
     */
    private void validErrorCode(JSONObject json) throws OfficeClientException {
        if (json.isNull("errorCode")) {
            throw setToExceptionParams(new OfficeClientException("no JSON_ERRORCODE"));
        }
        int code, detail;
        try {
            code = json.getInt("errorCode") * 1000;
            detail = json.getInt("errorDetail");
        } catch (JSONException e) {
            throw setToExceptionParams(new OfficeClientException("errorCode not found"));
        }
        if (code + detail == 0) {
            return;
        }
        throw setToExceptionParams(new OfficeClientException("errorCode != 0").setServerResult(json));
    }

    /** 文書ファイルサイズが上限以内かアサートします. */
    private void assertFileSize(Uri fileUri, String mime) throws OfficeClientException {
        // Without a capability there is no limit to compare against.
        if (capability == null) {
            return;
        }
        // Only file-scheme URIs can be measured through File; other schemes are uploaded
        // unchecked.
        if (!"file".equals(fileUri.getScheme())) {
            return;
        }
        final long maxSizeKb = capability.getMaxSize(/*default*/0L, mime);
        final long fileSizeByte = (new File(fileUri.getPath())).length();
        // A capability limit of 0, which is also the default used here, disables the check.
        if (maxSizeKb * 1024 < 1) {
            return; // no file size limit
        }
        // The comparison is strict. With a limit of 1024 KB, a file of exactly 1048576 bytes is
        // rejected.
        if (/*to byte*/fileSizeByte < /*to byte*/maxSizeKb * 1024) {
            return; // within limit
        }
        // over max file size
        JSONObject emalate = new JSONObject();
        try {
            emalate.put("errorCode", 2);
            emalate.put("errorDetail", 4);
            emalate.put("localmemo", "emulate result from "+ getClass().getSimpleName());
        } catch (JSONException e) {
        }
        throw setToExceptionParams(new OfficeClientException().setServerResult(emalate));
    }

    /**
     * Empty hooks in this class.
     */
    public void onDone(){}

    public void onStart(){}
}
