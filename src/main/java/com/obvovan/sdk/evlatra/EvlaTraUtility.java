/*
 * Client for a cloud printing web API over one Apache HttpClient. Each call builds a form or
 * multipart POST to GCP_BASE_URL plus a command path, adds the headers through addGcpHeaders,
 * sends it and binds the JSON reply with Gson. setOauthToken is expected before any request, since
 * the stored token is written into every Authorization header; unset, the header reads OAuth null.
 * Search results pass through setPrinters, which keeps only vendor model names that are not fax or
 * label types, and submitJob calls getPrinterState, which calls getPrinter, before uploading.
 * Failures go to the shared lastResponse, and currentPost holds the latest request for
 * cancelCurrentRequest.
 */
package com.obvovan.sdk.evlatra;

import com.obvovan.sdk.evlatra.response.DelectJobResponse;
import com.obvovan.sdk.evlatra.response.JobResponse;
import com.obvovan.sdk.evlatra.response.Response;
import com.obvovan.sdk.evlatra.response.SearchPrintersResponse;
import com.obvovan.sdk.evlatra.response.SubmitJobResponse;
import com.obvovan.sdk.gcpprint.GcpPrintCapabilities;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class EvlaTraUtility {
    /**
     * Replacement for both default and Default in getPrinter's rewrite of the reply body.
     */
    private static final String DEFAULTS = "defaults";
    /**
     * Underscore forms that getPrinter substitutes for the colon-prefixed keys, because a colon
     * cannot appear in a Java field name for Gson to bind to.
     */
    private static final String XPS_NS0000 = "ns0000_";
    private static final String XPS_PSF = "psf_";
    private static final String XPS_PSK = "psk_";
    private static final String XPS_BRPSK = "brpsk_";

    private static final String PPD_PPD = "ppd_";

    // google evlatra
    private static final String GCP_BASE_URL = "https://www.google.com/evlatra";
    /**
     * addGcpHeaders joins these into the value OAuth followed by the token; the trailing space in
     * the prefix separates scheme and token.
     */
    private static final String GOOGLE_AUTHORIZATION_PREFIX = "Authorization";
    private static final String GCP_SEARCH_PARAMETERS_EXTRA_FIELDS = "extra_fields";
    private static final String GOOGLE_OAUTH_TOKEN_PREFIX = "OAuth ";
    /**
     * Command names appended to GCP_BASE_URL after a slash, so a search posts to the base URL
     * followed by /search.
     */
    private static final String GCP_CMD_SEARCH = "search";
    private static final String GCP_CMD_PRINTER = "printer";
    private static final String GCP_CMD_JOBS = "jobs";
    private static final String GCP_CMD_SUBMIT = "submit";
    private static final String GCP_CMD_DELETE_JOB = "deletejob";
    private static final String GCP_SUBMITJOB_PARAMETERS_TAG = "tag";

    private static final String GCP_DELETEJOB_PARAMETERS_JOBID = "jobid";
    private static final String GCP_SUBMITJOB_PARAMETERS_PRINTERID = "printerid";
    private static final String GCP_SUBMITJOB_PARAMETERS_CONTENT = "content";
    private static final String GCP_SUBMITJOB_PARAMETERS_CONTENTTYPE = "contentType";
    private static final String GCP_SUBMITJOB_PARAMETERS_TITLE = "title";
    private static final String GCP_SUBMITJOB_PARAMETERS_TICKET = "ticket";
    private static final String GOOGLE_PROXY = "X-EvlaTra-Proxy";

    private static final String GCP_JOBS_PARAMETERS_PRINTERID = "printerid";

    private static final String GCP_PRINTER_PARAMETERS_PRINTERID = "printerid";
    private static final String GCP_PRINTER_PARAMETERS_EXTRA_FIELDS = "extra_fields";
    private static final String GCP_PRINTER_PARAMETERS_CLIENT = "client";


    private static final String HTTP_FILED_OUTPUT = "output";
    private static final String HTTP_VALUE_OUTPUT = "json";

    private static final String GCP_JOBS_PARAMETERA_STATUS = "status";
    /**
     * Latest POST prepared by addGcpHeaders; cancelCurrentRequest aborts it.
     */
    private HttpPost currentPost;
    private HttpGet currentGet;
    private HttpHead currentHead;
    /**
     * Passed by submitJob as the name argument of getPrinterState.
     */
    public static final String BROTHER_DEFAULT_MODEL_NAME = "Brother Default Model Name";
    private static final String GCP_EXTRA_FILEDS_TAG = "extra_fields";
    /**
     * Extra fields requested by submitJob's state check, which then reads connectionStatus from
     * the returned record.
     */
    private static final String GCP_EXTRA_FILEDS_CONNECTION_STATUS = "connectionStatus,uiState";
    private static final int UNKNOWN_PRINTER_ERROR_CODE = 111;
    /**
     * Codes returned by getPrinterState and used as submitJob messages. The class simple name is
     * appended, so PRINTER_NOT_EXIST equals printer.is.not.existEvlaTraUtility; compare with
     * equals.
     */
    public static final String PRINTER_NOT_EXIST = "printer.is.not.exist" + EvlaTraUtility.class.getSimpleName();
    public static final String PRINTER_IS_OFFLINE = "printer.is.offline" + EvlaTraUtility.class.getSimpleName();
    public static final String PRINTER_IS_DORMANT = "printer.is.dormant" + EvlaTraUtility.class.getSimpleName();
    public static final String PRINTER_IS_UNKNOWN = "printer.is.unknown" + EvlaTraUtility.class.getSimpleName();
    public static final String PRINTER_IS_ONLINE = "printer.is.online" + EvlaTraUtility.class.getSimpleName();

    // PRINTER STATE
    public static final String GCP_CONNECTION_STATUS_ONLINE = "ONLINE";
    public static final String GCP_CONNECTION_STATUS_OFFLINE = "OFFLINE";
    public static final String GCP_CONNECTION_STATUS_DORMANT = "DORMANT";
    public static final String GCP_CONNECTION_STATUS_UNKNOWN = "UNKNOWN";

    /**
     * Search form keys. Both the type and the query argument go under q, so passing both adds two
     * q pairs to the form.
     */
    private static final String GCP_SEARCH_PARAMETERS_Q = "q";
    private static final String GCP_SEARCH_PARAMETERS_TYPE = "type";
    private static final String GCP_SEARCH_PARAMETERS_CONNECTIONSTATUS = "connection_status";
    private static final String GCP_SEARCH_PARAMETERS_USECDD = "use_cdd";

    /**
     * Leading text setPrinters requires in a kept model name: the XPS flag is seven characters,
     * and the PPD flag is three backslashes followed by the same seven, ten in all.
     */
    private static final String BROTHER_XPS_FLAG = "Brother";
    private static final String BROTHER_PPD_FLAG = "\\\\\\Brother";

    // sent as the X-EvlaTra-Proxy header value
    private String mSource = "basewebtek-youreontime-v1";
    /**
     * Length bounds used by setPrinters, isNotSupportPrinter and isRJPrinter.
     */
    private static final int NUM_EGHIT = 8;
    private static final int NUM_ELEVN = 11;
    private static final int NUM_THREE = 3;
    private static final int NUM_TEN = 10;
    private static final int NUM_SEVEN = 7;
    private static final int NUM_SIX = 6;

    /**
     * One client shared by every request of this instance; disconnect shuts down its connection
     * manager.
     */
    private HttpClient httpclient;
    private String mOAuthToken;

    /**
     * Only failures are written here, each overwriting the previous one, so it reports the most
     * recent failure.
     */
    private Response lastResponse = new Response();

    private Gson gson;

    /**
     * Capability converter used by both get*PrintCapabilities methods; package-visible and
     * replaceable through setGroup.
     */
    CapsGroup group = new CapsGroup();

    /**
     * Creates the HttpClient and Gson instance that every request method of this object reuses.
     */
    public EvlaTraUtility() {
        httpclient = new DefaultHttpClient();
        gson = new Gson();
    }

    /**
     * Shuts down the connection manager and so closes the client's connections; every request
     * method goes through this same client.
     */
    public void disconnect() {
        httpclient.getConnectionManager().shutdown();
    }

    public Response getLastResponse() {
        return lastResponse;
    }

    /**
     * Stored as given and read on each request, so a changed token takes effect from the next call
     * on.
     */
    public void setOauthToken(String token) {
        mOAuthToken = token;
    }

    public String getOauthToken() {
        return mOAuthToken;
    }

    public CapsGroup getGroup() {
        return group;
    }

    public void setGroup(CapsGroup group) {
        this.group = group;
    }

    /**
     * Every request method calls this before execute. Recording the post as currentPost is what
     * lets cancelCurrentRequest reach a call that is still running.
     */
    public void addGcpHeaders(HttpPost post) throws ClientProtocolException,
            IOException {
        post.addHeader(GOOGLE_AUTHORIZATION_PREFIX, GOOGLE_OAUTH_TOKEN_PREFIX
                + mOAuthToken);
        post.addHeader(GOOGLE_PROXY, mSource);
        currentPost = post;
    }

    /**
     * Aborts the latest prepared request, even one that has already finished, and returns what
     * isAborted reports afterwards; returns false when no request has been prepared yet.
     */
    public boolean cancelCurrentRequest() {
        boolean result = false; // not yet canceled
        if (currentPost != null) {
            currentPost.abort();
            result = currentPost.isAborted();
        }
        return result;
    }

    /**
     * Posts a search form, binds a 200 reply through SearchPrintersResponse and filters the list
     * with setPrinters. Null arguments are left out of the form.
     */
    public List<CloudPrinter> searchPrinters(String type, String query,
                                             String connectionStatus, String useCdd, String extraFields)
            throws ClientProtocolException, IOException, JSONException {
        List<CloudPrinter> result = new ArrayList<CloudPrinter>();

        HttpPost post = new HttpPost(GCP_BASE_URL + "/" + GCP_CMD_SEARCH);
        addGcpHeaders(post);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        // output=json is always sent, so the reply can be parsed with Gson.
        postParams.add(new BasicNameValuePair(HTTP_FILED_OUTPUT, HTTP_VALUE_OUTPUT));
        if (type != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_SEARCH_PARAMETERS_Q, type));
        }
        if (query != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_SEARCH_PARAMETERS_Q, query));
        }
        if (connectionStatus != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_SEARCH_PARAMETERS_CONNECTIONSTATUS, connectionStatus));
        }
        if (useCdd != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_SEARCH_PARAMETERS_USECDD, useCdd));
        }

        if (extraFields != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_SEARCH_PARAMETERS_EXTRA_FIELDS, extraFields));
        }

        // The form is UTF-8 encoded, so non-ASCII query text is sent intact.
        post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));

        HttpResponse resp = httpclient.execute(post);
        String responseStr = null;
        // The body is read before the status check, which consumes the entity on both branches.
        responseStr = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
        int statusCode = resp.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            result = gson
                    .fromJson(new StringReader(responseStr),
                            SearchPrintersResponse.class).getPrinters();
        } else {
            // On any other status the list stays empty and the failure is recorded; status 403,
            // for example, gives the message HTTP result code + 403.
            lastResponse.setSuccess(false);
            lastResponse.setMessage("HTTP result code + " + statusCode);
        }
        // Filtering runs on both paths; after a failure it receives the empty list and returns a
        // new empty one.
        result = setPrinters(result);
        return result;
    }

    /**
     * Builds a new list and leaves the input unchanged, keeping input order. A printer is kept
     * only if its getBrotherModelName result is non-null, it is not isChromeConnected,
     * isNotSupportPrinter rejects nothing in the name, and the name begins with one of the two
     * flags.
     */
    public List<CloudPrinter> setPrinters(List<CloudPrinter> printers) {
        List<CloudPrinter> listPrinter = new ArrayList<CloudPrinter>();
        int length = printers.size();
        for (int i = 0; i < length; i++) {
            CloudPrinter printer = printers.get(i);
            String name = printer.getBrotherModelName();

            if (name == null || printer.isChromeConnected()) {
                continue;
            }
            if (isNotSupportPrinter(name)) {
                continue;
            }
            // PPD form: at least eleven characters, with the first ten equal to BROTHER_PPD_FLAG,
            // so a name consisting of the flag alone is dropped.
            if (name.length() >= NUM_ELEVN
                    && name.substring(0, NUM_TEN).equals(
                    BROTHER_PPD_FLAG)) {
                listPrinter.add(printer);
            } else if (name.length() >= NUM_EGHIT
                    && name.substring(0, NUM_SEVEN).equals(
                    BROTHER_XPS_FLAG)) {
                // XPS form: at least eight characters, with the first seven equal to
                // BROTHER_XPS_FLAG; a seven-character name equal to the flag fails the length
                // check and is dropped.
                listPrinter.add(printer);
            }
        }
        return listPrinter;
    }

    /**
     * True for fax ports and label-type models: names containing PC-FAX or Fax, names containing
     * one of the QL, TD or PT model strings, and any name isRJPrinter accepts. Matching is
     * case-sensitive substring search, so a name containing only lowercase fax passes these
     * checks.
     */
    private Boolean isNotSupportPrinter(String printerName) {
        Boolean result = false;
        // Fax-Port, PC-FAX
        if (printerName.length() >= NUM_SIX && printerName.contains("PC-FAX")) {
            result = true;
        } else if (printerName.length() >= NUM_THREE
                && printerName.contains("Fax")) {
            result = true;
        } else if (printerName.length() >= NUM_TEN
                && (printerName.contains("Brother QL")
                || printerName.contains("Brother TD") || printerName
                .contains("Brother PT"))) {
            result = true;
        }
        // The RJ check is applied last and overrides result, though every branch above can only
        // set it to true.
        return isRJPrinter(printerName) ? true : result;

    }

    /**
     * The bound of ten equals the length of the searched model string.
     */
    private Boolean isRJPrinter(String printerName) {
        return printerName.length() >= NUM_TEN
                && printerName.contains("Brother RJ");
    }

    /**
     * Looks up one printer by id. Returns the first entry of the printers list, or null when the
     * status is not 200, the list is null or empty, or the JSON fails to parse.
     */
    public BasePrinterInfo.BasePrinters getPrinter(String printerId, String client, String name, String extraFields) throws
            ClientProtocolException, IOException, JSONException {
        HttpPost post = new HttpPost(GCP_BASE_URL + "/" + GCP_CMD_PRINTER);
        addGcpHeaders(post);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair(HTTP_FILED_OUTPUT, HTTP_VALUE_OUTPUT));
        if (null != printerId) {
            postParams.add(new BasicNameValuePair(GCP_PRINTER_PARAMETERS_PRINTERID, printerId));
        }
        if (null != client) {
            postParams.add(new BasicNameValuePair(GCP_PRINTER_PARAMETERS_CLIENT, client));
        }
        if (null != extraFields) {
            postParams.add(new BasicNameValuePair(GCP_PRINTER_PARAMETERS_EXTRA_FIELDS, extraFields));

        }
        post.setEntity(new UrlEncodedFormEntity(postParams));
        HttpResponse resp = httpclient.execute(post);
        if (resp.getStatusLine().getStatusCode() == 200) {
            String body = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
            // Rewrites the raw text before parsing: a key such as psf:Foo becomes psf_Foo, which a
            // Java field name can match, and both default and Default become defaults. The
            // replacements act on the whole body, values included.
            body = body.replaceAll("psf:", XPS_PSF).replaceAll("psk:", XPS_PSK).replaceAll("default", DEFAULTS)
                    .replaceAll("Default", DEFAULTS).replaceAll("ns0000:", XPS_NS0000).replaceAll("brpsk:", XPS_BRPSK);
            try {
                BasePrinterInfo printerInfo = gson.fromJson(body, BasePrinterInfo.class);
                // Only the first printer is returned, even when the reply lists several.
                if (printerInfo.printers != null && printerInfo.printers.size() > 0) {
                    return printerInfo.printers.get(0);
                }
            } catch (JsonSyntaxException e) {
                // A malformed body is logged and falls through to the null return, which
                // getPrinterState reports as PRINTER_NOT_EXIST.
                e.printStackTrace();
            }
        } else {
            // The body is read and dropped so the connection is released for the next request.
            EntityUtils.consume(resp.getEntity());
        }
        return null;
    }


    /**
     * Both capability methods only delegate to the current group, so setGroup changes what they
     * return.
     */
    public GcpPrintCapabilities getXpsPrintCapabilities(XpsPrinterInfo.XpsPrinters xpsPrinters) {
        return group.getXpsGcpPrintCapabilities(xpsPrinters);
    }

    public GcpPrintCapabilities getPpdPrintCapabilities(PpdPrinterInfo.PpdPrinters ppdPrinters) {
        return group.getPpdGcpPrintCapabilities(ppdPrinters);

    }

    /**
     * Fetches jobs, optionally filtered by printer id and status, and binds a 200 reply through
     * JobResponse; any other status returns an empty list and records the failure in lastResponse.
     */
    public List<Job> getJobs(String printerId, String status)
            throws ClientProtocolException, IOException, JSONException {
        //result is a list of jobs in a printer
        List<Job> result = new ArrayList<Job>();

        HttpPost post = new HttpPost(GCP_BASE_URL + "/" + GCP_CMD_JOBS);
        // add base url and command
        addGcpHeaders(post);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // use json format as output
        postParams.add(new BasicNameValuePair("output", "json"));
        if (printerId != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_JOBS_PARAMETERS_PRINTERID, printerId));
        }
        if (status != null) {
            postParams.add(
                    new BasicNameValuePair(GCP_JOBS_PARAMETERA_STATUS, status));
        }
        post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
        HttpResponse resp = httpclient.execute(post);
        String responseStr = EntityUtils.toString(resp.getEntity(),
                HTTP.UTF_8);
        int statusCode = resp.getStatusLine().getStatusCode();
        // if http status 200 , response is json and convert to a list of jobs
        if (statusCode == 200) {
            result = gson.fromJson(new StringReader(responseStr),
                    JobResponse.class).getJobs();
        } else {
            lastResponse.setSuccess(false);
            lastResponse.setMessage("HTTP result code + " + statusCode);
        }
        return result;
    }

    /**
     * Deletes a job by id. A 200 reply replaces the fresh DelectJobResponse with the parsed one;
     * otherwise the fresh object is returned and lastResponse holds the status.
     */
    public DelectJobResponse delectJob(String jobid) throws ClientProtocolException, IOException, JSONException {
        DelectJobResponse result = new DelectJobResponse();
        HttpPost httpRequest = new HttpPost(GCP_BASE_URL + "/" + GCP_CMD_DELETE_JOB);
        addGcpHeaders(httpRequest);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(HTTP_FILED_OUTPUT, HTTP_VALUE_OUTPUT));
        if (jobid != null) {
            params.add(new BasicNameValuePair(GCP_DELETEJOB_PARAMETERS_JOBID, jobid));
        }
        httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        HttpResponse httpResponse = httpclient.execute(httpRequest);
        String content = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            result = gson.fromJson(new StringReader(content),
                    DelectJobResponse.class);
        } else {
            lastResponse.setSuccess(false);
            lastResponse.setMessage("HTTP result code + " + statusCode);
        }
        return result;
    }

    /**
     * Checks the file, then the printer state, then uploads the job as multipart form data. With
     * isCheckState true, offline and dormant printers still receive the job, while missing or
     * unknown ones are refused either way. Each early return leaves the upload unsent.
     */
    public SubmitJobResponse submitJob(SubmitJob job, UploadListener listener, boolean isCheckState) throws ClientProtocolException, IOException, JSONException {
        SubmitJobResponse submitJobResponse = new SubmitJobResponse();

        // A missing file fails before any network call, and this is the only failure in submitJob
        // that writes lastResponse.
        if (!job.content.exists()) {
            lastResponse.setSuccess(false);
            lastResponse.setMessage("Document does not exist.");
            submitJobResponse.setSuccess(false);
            submitJobResponse.setMessage("Print data is not exist");
            return submitJobResponse;
        }

        // This lookup is a separate request through getPrinter, so it replaces currentPost and can
        // throw before the upload starts.
        String state = getPrinterState(job.printerid, "", EvlaTraUtility.BROTHER_DEFAULT_MODEL_NAME
                , EvlaTraUtility.GCP_EXTRA_FILEDS_CONNECTION_STATUS);
        if (EvlaTraUtility.PRINTER_NOT_EXIST.equals(state)) {
            submitJobResponse.setSuccess(false);
            submitJobResponse.setMessage(EvlaTraUtility.PRINTER_NOT_EXIST);
            return submitJobResponse;

        } else if (EvlaTraUtility.PRINTER_IS_OFFLINE.equals(state) && !isCheckState) {
            submitJobResponse.setSuccess(false);
            submitJobResponse.setMessage(EvlaTraUtility.PRINTER_IS_OFFLINE);
            return submitJobResponse;

        } else if (EvlaTraUtility.PRINTER_IS_DORMANT.equals(state) && !isCheckState) {
            submitJobResponse.setSuccess(false);
            // A dormant printer is reported with the offline message, so callers see the same text
            // for both states.
            submitJobResponse.setMessage(EvlaTraUtility.PRINTER_IS_OFFLINE);
            return submitJobResponse;

        } else if (EvlaTraUtility.PRINTER_IS_UNKNOWN.equals(state)) {
            submitJobResponse.setSuccess(false);
            submitJobResponse.setMessage(EvlaTraUtility.PRINTER_IS_UNKNOWN);
            return submitJobResponse;
        }

        CountingFileBody file = new CountingFileBody(job.content, listener);
        HttpPost post = new HttpPost(GCP_BASE_URL + "/" + GCP_CMD_SUBMIT);
        addGcpHeaders(post);
        // Parts are added in this order: output, printerid, content, contentType, title, ticket,
        // then one part per tag.
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart(HTTP_FILED_OUTPUT,
                new StringBody(HTTP_VALUE_OUTPUT, Charset.forName(
                        "UTF-8")));
        reqEntity.addPart(
                GCP_SUBMITJOB_PARAMETERS_PRINTERID,
                new StringBody(job.printerid, Charset.forName(HTTP.UTF_8)));
        reqEntity.addPart(GCP_SUBMITJOB_PARAMETERS_CONTENT, file);
        reqEntity.addPart(
                GCP_SUBMITJOB_PARAMETERS_CONTENTTYPE,
                new StringBody(job.contentType, Charset.forName(HTTP.UTF_8)));
        reqEntity.addPart(GCP_SUBMITJOB_PARAMETERS_TITLE,
                new StringBody(job.title, Charset.forName(HTTP.UTF_8)));
        // With no ticket an empty ticket part is still sent.
        String ticketStr = (job.ticket != null) ? job.getTicketJson() : "";
        reqEntity.addPart(GCP_SUBMITJOB_PARAMETERS_TICKET,
                new StringBody(ticketStr, Charset.forName(HTTP.UTF_8)));
        // Each tag becomes its own part under the same key, so two tags give two tag parts.
        if (job.tags != null) {
            for (String tag : job.tags) {
                reqEntity.addPart(GCP_SUBMITJOB_PARAMETERS_TAG,
                        new StringBody(tag));
            }
        }
        post.setEntity(reqEntity);
        HttpResponse resp = httpclient.execute(post);
        String responseStr = EntityUtils.toString(resp.getEntity(),
                HTTP.UTF_8);
        int statusCode = resp.getStatusLine().getStatusCode();
        // Any other status returns the SubmitJobResponse created at the start unchanged, and
        // lastResponse is not touched.
        if (statusCode == 200) {
            submitJobResponse = gson.fromJson(
                    new StringReader(responseStr),
                    SubmitJobResponse.class);
        }
        return submitJobResponse;
    }

    /**
     * Builds a SubmitJob from the arguments without any network call. Returns null when
     * fileToPrint is null; a null contentType, printerId, tags or title leaves that field at its
     * default.
     */
    public SubmitJob createJob(Ticket ticket, String contentType, String printerId, List<String> tags, String title, File fileToPrint) {
        SubmitJob submitJob = new SubmitJob();

        if (null == fileToPrint) {
            return null;
        }
        try {
            submitJob.content = fileToPrint;
            if (null != contentType) {
                submitJob.contentType = contentType;
            }
            if (null != printerId) {
                submitJob.printerid = printerId;
            }
            if (null != tags) {
                submitJob.tags = tags;
            }
            if (null != title) {
                submitJob.title = title;
            }
            // ticket is set on both branches, so it is null when none is given, and submitJob then
            // sends an empty ticket part.
            if (null != ticket) {
                submitJob.ticket = ticket;
            } else {
                submitJob.ticket = null;
            }
            return submitJob;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Maps the printer's connectionStatus to a PRINTER_* code. A null printer gives
     * PRINTER_NOT_EXIST; OFFLINE, DORMANT and UNKNOWN give their own codes. Any other value, null
     * included, gives PRINTER_IS_ONLINE, so ONLINE and a missing field both read as online.
     */
    public String getPrinterState(String printerId, String client, String name, String extraFields)
            throws ClientProtocolException, IOException, JSONException {
        String state = null;
        BasePrinterInfo.BasePrinters printer = getPrinter(printerId, client, name, extraFields);

        if (printer == null) {
            return PRINTER_NOT_EXIST;
        }

        if (EvlaTraUtility.GCP_CONNECTION_STATUS_OFFLINE.equals(printer.connectionStatus)) {
            state = PRINTER_IS_OFFLINE;
        } else if (EvlaTraUtility.GCP_CONNECTION_STATUS_DORMANT.equals(printer.connectionStatus)) {
            state = PRINTER_IS_DORMANT;
        } else if (EvlaTraUtility.GCP_CONNECTION_STATUS_UNKNOWN.equals(printer.connectionStatus)) {
            state = PRINTER_IS_UNKNOWN;
        } else {
            state = PRINTER_IS_ONLINE;
        }

        return state;
    }

}
