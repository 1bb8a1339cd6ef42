package com.obvovan.mfc.brprint.v2.conv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import validation.Checks;

/**
 * Sends POST requests to a cloud server and reads the responses.
 */
public class CloudHttpClient {

    private DefaultHttpClient httpClient;
    private int maxRetries = 3;

    /**
     * This has all active requests.
     */
    private final Set<HttpPost> activeRequests = new HashSet<>();

    /**
     * This specifies the User-Agent header value in HTTP request.
     */
    private @Getter @Setter String userAgent = null;

    /**
     * This specifies the Accept-Language header value in HTTP request.
     */
    private @Getter @Setter String acceptLanguage = null;

    public CloudHttpClient(HttpClient httpClient) {
        this.setHttpClient(createHttpClient());
    }

    /**
     * Copies input to output in 4 KB chunks and returns the same output. Each chunk first checks
     * the thread's interrupt flag, so an interrupted download stops between reads with an
     * IOException instead of running to end of stream.
     */
    private OutputStream copyStream(OutputStream output, InputStream input) throws IOException {
        byte[] b = new byte[4 * 1024];

        while (!Thread.currentThread().isInterrupted()) {
            int r = input.read(b);
            if (r < 0) {
                return output;
            }
            output.write(b, 0, r);
        }

        throw new IOException(CloudHttpClient.class.getSimpleName() + ": isInterrupted=true detected1.");
    }

    /**
     * Same interrupt-checked loop as copyStream, but for characters. It appends to and returns the
     * given buffer, so a partial body stays in it when the loop throws.
     */
    private StringBuffer readFully(StringBuffer output, Reader input) throws IOException {
        char[] c = new char[4 * 1024];

        while (!Thread.currentThread().isInterrupted()) {
            int r = input.read(c);
            if (r < 0) {
                return output;
            }
            output.append(c, 0, r);
        }

        throw new IOException(CloudHttpClient.class.getSimpleName() + ": isInterrupted=true detected2.");
    }

    private HttpEntity executeRequest(HttpPost request, final String uriForDebug) throws IOException, HttpException {

        // createHttpClient returns the existing client once one is set, so this call builds a
        // client only on first use and otherwise keeps the same connection manager.
        setHttpClient(createHttpClient());

        if (null != userAgent && !userAgent.isEmpty()) {
            request.addHeader("User-Agent", userAgent);
        }
        if (null != acceptLanguage && !acceptLanguage.isEmpty()) {
            request.addHeader("Accept-Language", acceptLanguage);
        }

        HttpResponse response = getHttpClient().execute(request);

        final int statusCode = response.getStatusLine().getStatusCode();

        // Any status other than 200 fails here, and its body is discarded unread. A retrying
        // caller sends the same request again on each attempt.
        if (statusCode != HttpStatus.SC_OK) {
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            throw new HttpStatusException(uriForDebug).setStatusCode(statusCode);
        }

        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new HttpException("no entity");
        }

        return entity;
    }

    /**
     * Tries executeRequest up to maxRetries times, 3 by default, with no delay. The last
     * IOException or HttpException is rethrown. Other exceptions, such as runtime errors, leave on
     * the first attempt. With maxRetries of 0 or less, the first failure is thrown at once.
     */
    private HttpEntity executeWithRetry(HttpPost request, final String uriForDebug) throws IOException, HttpException  {
        for (int retryCount = 1; ; retryCount++) {
            try {
                return executeRequest(request, uriForDebug);
            } catch (IOException e) {
                if (retryCount >= maxRetries) {
                    throw e; // Abort
                }
            } catch (HttpException e) {
                if (retryCount >= maxRetries) {
                    throw e; // Abort
                }
            }
        }
    }

    /**
     * Get a language tag based on the current locale.
     * @return the locale string with '-' as separator, e.g. "ja-JP"
     */
    public static String buildAcceptLanguage() {
        // Turns the default locale's "_" separators into "-", so the locale for Japan, "ja_JP",
        // gives "ja-JP".
        return Locale.getDefault().toString().replace('_', '-');
    }

    /**
     * Build a user agent string which uses in an HTTP request header.
     * @param context a context used to look up the application version
     * @return a user agent string
     */
    public static String buildUserAgent(final Context context) {
        final PackageInfo pi = CloudHttpClient.getPackageInfo(context);
        final String osVersion = Build.VERSION.RELEASE;
        // Falls back to "N/A" when package info cannot be found, so building the agent string
        // never fails on a missing version.
        final String appVersion = pi != null ? pi.versionName : "N/A";
        return String.format("Protocol/1.0 Vendor/XYZ Device/android(%s) Application/iPS(%s)", osVersion, appVersion);
    }

    private synchronized DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Unlike headerOr, this treats an empty value the same as a missing header and returns the
     * default.
     */
    private String nonEmptyHeaderOr(final Header header, final String defaultValue) {
        if (header != null) {
            final String headerValue = header.getValue();
            if (headerValue != null && 1 <= headerValue.length()) {
                return headerValue;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the existing client if there is one. Otherwise it builds a new one and does not
     * store it; callers hand it to setHttpClient.
     */
    private synchronized DefaultHttpClient createHttpClient() {
        if (null != httpClient) {
            return httpClient;
        }

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will be using the HttpClient.
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(),  80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Connections time out after 8000 ms, and a read with no data after 30000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, supportedSchemes);
        return new DefaultHttpClient(cm, params);
    }

    private JSONObject parseJson(final HttpEntity entity) throws IOException, JSONException {
        // The charset comes from the Content-Encoding header and defaults to "utf-8" when that
        // header is missing or empty.
        final String charsetName = nonEmptyHeaderOr(entity.getContentEncoding(), "utf-8");
        InputStream input =  Checks.requireNonNull(entity.getContent());
        // Both the content stream and the reader are closed when parsing ends or fails.
        try (InputStream in = input;
             Reader reader = new InputStreamReader(in, charsetName)) {
            return new JSONObject(readFully(new StringBuffer(), reader).toString());
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        @SuppressWarnings("ConstantConditions")
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        if(pm == null || packageName == null) {
            return null;
        }

        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the header value as it is, an empty string included, and the default only when the
     * header or its value is null.
     */
    private String headerOr(final Header header, final String defaultValue) {
        if (header != null) {
            final String headerValue = header.getValue();
            if (headerValue != null) {
                return headerValue;
            }
        }
        return defaultValue;
    }

    private synchronized void setHttpClient(DefaultHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Make a POST request to a cloud server, and return a {@link JSONObject}.
     *
     * @param request An HTTP post-request for a cloud server
     * @param uriForDebug An URI (for debug)
     */
    @SneakyThrows
    public JSONObject postJson(HttpPost request, final String uriForDebug) throws IOException, HttpException, JSONException {
        // The request is in activeRequests only while this call runs, and finally removes it again
        // on success or failure. The set is a plain HashSet, so calls made at the same time from
        // different threads are not synchronized here.
        try {
            activeRequests.add(request);
            HttpEntity entity = executeWithRetry(request, uriForDebug);

            // The content type is lower-cased with a fixed locale and matched by substring, so a
            // value like "Application/JSON; charset=utf-8" is accepted.
            final String contentType = headerOr(entity.getContentType(), "").toLowerCase(Locale.ENGLISH);
            if (!contentType.contains("application/json")) {
                entity.consumeContent();
                throw new HttpException("wrong content type " + contentType);
            }
            return parseJson(entity);
        } finally {
            activeRequests.remove(request);
        }
    }

    /**
     * <p>Make a POST-request to a cloud server, and put the received content into an {@link OutputStream}.</p>
     *
     * <p>Note: There are two cases of this request happens.</p>
     *
     * <ol>
     *   <li>
     *     The server answers with JSON.<br/>
     *     In this case, an error-object is parsed from the received content,
     *     and then a {@link CloudClientException} is thrown.
     *   </li>
     *   <li>
     *     Otherwise, the received content is an octet stream.<br/>
     *     In this case, write the received content into <b>output</b>.
     *   </li>
     * </ol>
     *
     * @param output An output stream which put a post-request result
     * @param request An HTTP post-request for a cloud server
     * @param uriForDebug An URI (for debug)
     *
     * @return given {@code output}
     */
    public OutputStream downloadToStream(OutputStream output, HttpPost request, final String uriForDebug) throws IOException, HttpException, JSONException {
        try {
            activeRequests.add(request);
            HttpEntity entity = executeWithRetry(request, uriForDebug);

            final String contentType = headerOr(entity.getContentType(), "").toLowerCase(Locale.ENGLISH);
            // A JSON reply on a download is always a server error. Its parsed body goes into a
            // CloudClientException, and nothing is written to output.
            if (contentType.contains("application/json")) {
                JSONObject result = parseJson(entity);
                throw new CloudClientException("get stream error").setServerResult(result);
            }

            // Only octet-stream content is copied. A missing Content-Type becomes "", which
            // matches neither check and ends up here.
            if (!contentType.contains("application/octet-stream")) {
                entity.consumeContent();
                throw new HttpException("unknown content type " + contentType);
            }

            InputStream input = Checks.requireNonNull(entity.getContent());
            // The entity stream is closed after the copy. The caller's output stream is left open
            // and returned.
            try (InputStream in = input) {
                return copyStream(output, in);
            }
        } finally {
            activeRequests.remove(request);
        }
    }
}
