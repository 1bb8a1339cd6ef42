// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). A GET request. The Graph service is not rebuilt and nothing goes over the network: the client config's
// authentication provider is asked to authenticate the request (it throws when nobody is signed in), and
// the callback then gets, on the main thread, that failure or a GeneralException for the missing service.
package com.microsoft.graph.extensions;

import android.os.Handler;
import android.os.Looper;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.http.IHttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest<T> implements IHttpRequest {
    private final String url;
    private final IClientConfig config;
    private final Map<String, String> headers = new LinkedHashMap<>();

    GraphRequest(String url, IClientConfig config) {
        this.url = url;
        this.config = config;
    }

    @Override
    public URL getRequestUrl() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    public void get(final ICallback<T> callback) {
        ClientException error;
        try {
            config.getAuthenticationProvider().authenticateRequest(this);
            error = new ClientException("The Graph service is not available: " + url, null,
                    GraphErrorCodes.GeneralException);
        } catch (ClientException e) {
            error = e;
        }
        final ClientException failure = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.failure(failure));
    }
}
