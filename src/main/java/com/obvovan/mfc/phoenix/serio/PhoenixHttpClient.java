/*
 * Wraps request-factory calls for GET, POST and PUT, sending PUT as a POST with a method-override
 * header. Each call turns a non-success status into an HttpIOException, disconnects the response
 * when an IOException escapes, and records the successful response as the last one. The execute
 * methods are synchronized, so a client runs one of them at a time and the last-response field
 * follows that order.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.http.apache.patched.HttpRequestAbortException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;

import support.ErrorDialogTags;
import support.Loggers;

import java.io.IOException;
import java.io.Reader;

public class PhoenixHttpClient {
    private HttpResponse lastResponse = null;
    private final String userAgent;
    private final ErrorDialogTags logger = Loggers.getLogger();

    public PhoenixHttpClient(String userAgent) {
        // A null agent gives " Phoenix-HTTP-Java-Client/0.1-beta", with a leading space.
        this.userAgent = (null == userAgent? "": userAgent) + " Phoenix-HTTP-Java-Client/0.1-beta";
    }

    private void checkStatus(final String routineName, GenericUrl url, final HttpResponse response) throws HttpIOException {
        // isSuccessStatusCode accepts only 2xx codes; anything else becomes an exception carrying
        // the response.
        if (!response.isSuccessStatusCode()) {
            final String msg = String.format("%s(%s) = %d ",
                (routineName == null)? "(null)": routineName,
                (url == null)? "(null)": url.toString(),
                response.getStatusCode()
            );

            throw new HttpIOException (msg, response);
        }
    }

    /**
     * Null is ignored and a failure to close is swallowed.
     */
    public static void closeQuietly(Reader obj) {
        if(obj == null) {
            return;
        }
        try{
            obj.close();
        }catch(IOException e){
        }
    }

    private HttpRequest setMethodOverride(final HttpRequest request, final String method){
        request.getHeaders().set("X-HTTP-Method-Override", method);
        return request;
    }

    public synchronized HttpResponse executeGet(HttpRequestFactory factory, GenericUrl url) throws IOException {
        HttpResponse result = null;
        try {
            result = factory.buildGetRequest(url).execute();
            // If execute or checkStatus throws an IOException, the catch disconnects the response
            // (null when execute itself failed) and clears the last response before rethrowing.
            checkStatus("exeucteGet", url, result);
            setLastResponse(result);
            return result;
        } catch (IOException e) {
            release(result);
            throw e;
        } catch (HttpRequestAbortException e) {
            // An abort is rethrown as HttpIOException with no response; this GET path does not
            // attach the cause.
            throw new HttpIOException("HTTP request aborted.", null);
        }
    }

    public synchronized HttpResponse executePost(HttpRequestFactory factory, GenericUrl url, HttpContent content) throws IOException {
        HttpResponse result = null;
        try {
            result = factory.buildPostRequest(url, content).execute();
            checkStatus("exeuctePost", url, result);
            setLastResponse(result);
            return result;
        } catch (IOException e) {
            release(result);
            throw e;
        } catch (HttpRequestAbortException e) {
            throw new HttpIOException("HTTP request aborted.", e, null);
        }
    }

    public synchronized HttpResponse executePut(HttpRequestFactory factory, GenericUrl url, HttpContent content) throws IOException {
        HttpResponse result = null;
        try {
            // sent as POST, with the method override header naming PUT
            final HttpRequest request = factory.buildPostRequest(url, content);
            // Must be set before execute so that the header goes out with the POST.
            setMethodOverride(request, "PUT");
            result = request.execute();
            checkStatus("exeuctePut", url, result);
            setLastResponse(result);
            return result;
        } catch (IOException e) {
            release(result);
            throw e;
        } catch (HttpRequestAbortException e) {
            throw new HttpIOException("HTTP request aborted.", e, null);
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Disconnect failures are ignored, and the last response is cleared even when the response is
     * null.
     */
    public void release(HttpResponse response) {
        if (null != response) {
            try {
                response.disconnect();
            } catch (IOException ignored) {
            }
        }

        setLastResponse(null);
    }

    protected void setLastResponse(HttpResponse response) {
        lastResponse = response;
    }
}
