/*
 * Runs GET, POST, PUT and DELETE requests through a Google HTTP client request factory. A non-2xx
 * status or an abort is turned into an HttpIOException. PUT and DELETE go out as POST requests
 * with an X-HTTP-Method-Override header. The request methods are synchronized, so one instance
 * runs one request at a time. Each method records its response for abortHttpRequest, which isn't
 * synchronized and can run from another thread; safeDisconnect clears the record.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.http.apache.patched.HttpRequestAbortException;
import com.obvovan.mfc.phoenix.http.apache.patched.PhoenixDefaultHttpClient;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class HttpControl {
    private static final String XHTTP_PUT = "PUT";
    private static final String XHTTP_DELETE = "DELETE";
    private static final String PHOENIX_UA = " Phoenix-HTTP-Java-Client/0.1-beta";

    private final PhoenixDefaultHttpClient httpClient;
    /**
     * appName followed by " Phoenix-HTTP-Java-Client/0.1-beta": "Demo" gives "Demo
     * Phoenix-HTTP-Java-Client/0.1-beta", and a null appName gives the suffix alone, leading space
     * included.
     */
    private final String APP_UA;

    public PhoenixDefaultHttpClient getHttpClient() {
        return httpClient;
    }

    public String getUA() {
        return APP_UA;
    }

    public HttpControl(String appName) {
        this.httpClient = new PhoenixDefaultHttpClient();
        APP_UA = (appName == null) ? PHOENIX_UA : (appName + PHOENIX_UA);
    }

    public HttpControl(String appName, PhoenixDefaultHttpClient httpClient) {
        if(httpClient == null) {
            throw new IllegalArgumentException("args null");
        }
        this.httpClient = httpClient;
        APP_UA = (appName == null) ? PHOENIX_UA : (appName + PHOENIX_UA);
    }

    public void safeDisconnect(HttpResponse response) {
        if(response != null) {
            try {
                response.disconnect();
            } catch (IOException e) {
            }
        }
        // Clearing the record keeps a later abort from disconnecting a response that is already
        // finished.
        setResponseForAbort(null);
    }

    public static void safeClose(OutputStream target) {
        if (target != null) {
            try {
                target.close();
            } catch (IOException e) {
            }
        }
    }

    public static void safeClose(InputStream target) {
        if (target != null) {
            try {
                target.close();
            } catch (IOException e) {
            }
        }
    }

    public static void safeClose(Reader target) {
        if (target != null) {
            try {
                target.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Response of the last completed request; abortHttpRequest reads it without locking.
     */
    private HttpResponse responseForAbort = null;
    private HttpResponse getResponseForAbort() {
        return responseForAbort;
    }
    protected void setResponseForAbort(HttpResponse response) {
        responseForAbort = response;
    }

    public void abortHttpRequest() {
        HttpResponse response = getResponseForAbort();

        // The client is aborted before the response is disconnected; while a request is still
        // executing, no response has been recorded yet, so only the client abort applies.
        httpClient.abort();

        if(response != null) {
            // disconnect on a separate thread
            new Thread (){
                @Override
                public void run() {
                    safeDisconnect(response);
                }
            }.start();
        }
    }

    /**
     * Being synchronized, this waits for any running request method to return before notifying the
     * client.
     */
    public synchronized void abortedHttpRequest() {
        httpClient.aborted();
    }

    public synchronized HttpResponse exeucteGet(HttpRequestFactory factory, GenericUrl url)
            throws IOException {
        HttpResponse response = null;
        try {
            HttpRequest httpRequest = factory.buildGetRequest(url);
            // If execute throws, response stays null and the catch only clears the abort record.
            response = httpRequest.execute();

            // A non-2xx status throws before the response is recorded for abort.
            AssertHttpIOException("exeucteGet", url, response);

            setResponseForAbort(response);

        } catch(IOException exception) {
            safeDisconnect(response);
            throw exception;
        } catch(HttpRequestAbortException except) {
            // An abort surfaces as an HttpIOException with no response attached.
            throw new HttpIOException("HTTP request aborted.", null);
        }

        return response;
    }

    public synchronized HttpResponse exeuctePost(HttpRequestFactory factory, GenericUrl url, HttpContent content)
            throws IOException {
        HttpResponse response = null;
        try {
            HttpRequest httpRequest = factory.buildPostRequest(url, content);
            response = httpRequest.execute();

            AssertHttpIOException("exeuctePost", url, response);

            setResponseForAbort(response);

        } catch(IOException exception) {
            safeDisconnect(response);
            throw exception;
        } catch(HttpRequestAbortException except) {
            throw new HttpIOException("HTTP request aborted.", except, null);
        }

        return response;
    }

    public synchronized HttpResponse exeuctePut(HttpRequestFactory factory, GenericUrl url, HttpContent content)
            throws IOException {
        HttpResponse response = null;
        try {
            // Sent as POST; the override header carries the real method.
            HttpRequest httpRequest = factory.buildPostRequest(url, content);
            setMethodOverride(httpRequest, XHTTP_PUT);
            response = httpRequest.execute();

            AssertHttpIOException("exeuctePut", url, response);

            setResponseForAbort(response);

        } catch(IOException exception) {
            safeDisconnect(response);
            throw exception;
        } catch(HttpRequestAbortException except) {
            throw new HttpIOException("HTTP request aborted.", except, null);
        }

        return response;
    }

    public synchronized HttpResponse exeucteDelete(HttpRequestFactory factory, GenericUrl url, HttpContent content)
            throws IOException {
        HttpResponse response = null;
        try {
            HttpRequest httpRequest = factory.buildPostRequest(url, content);
            setMethodOverride(httpRequest, XHTTP_DELETE);
            response = httpRequest.execute();

            // Unlike the other request methods, this one records the response before checking its
            // status.
            setResponseForAbort(response);

            AssertHttpIOException("exeucteDelete", url, response);

        } catch(IOException exception) {
            safeDisconnect(response);
            throw exception;
        } catch(HttpRequestAbortException except) {
            throw new HttpIOException("HTTP request aborted.", except, null);
        }

        return response;
    }

    private void AssertHttpIOException(String methodName, GenericUrl url, HttpResponse response) throws HttpIOException {
        if(!response.isSuccessStatusCode()) {
            // For a 404 on GET, the message reads exeucteGet, then the URL in parentheses, then "=
            // 404" with a trailing space.
            String message = String.format("%s(%s) = %d ",
                    (methodName == null) ? "(null)" : methodName,
                    (url != null) ? url.toString() : "(null)",
                    response.getStatusCode()
            );
            throw new HttpIOException(message, response);
        }
    }

    private HttpRequest setMethodOverride(HttpRequest request, String method) {

        // The header value replaces any earlier override on this request.
        request.getHeaders().set("X-HTTP-Method-Override", method);

        return request;
    }


}
