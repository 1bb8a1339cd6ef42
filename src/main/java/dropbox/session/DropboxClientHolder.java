/*
 * Keeps one process-wide Dropbox client. init builds it from an access token, get returns it or
 * throws IllegalStateException, and clear drops it so that the next init builds a fresh one.
 */
package dropbox.session;

import com.dropbox.core.DbxRequestConfig;

import com.dropbox.core.v2.DbxClientV2;

import com.dropbox.core.http.OkHttp3Requestor;

public class DropboxClientHolder {
    private static DbxClientV2 sDbxClient;

    public static void clear() {
        sDbxClient = null;
    }

    public static DbxClientV2 get() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client is null");
        }
        return sDbxClient;
    }

    /**
     * Does nothing once a client exists, so a different token has no effect until clear has been
     * called.
     */
    public static void init(String accessToken) {
        if (sDbxClient == null) {
            // The request config routes every call through OkHttp3Requestor with its default
            // HTTP client.
            DbxRequestConfig clientConfig = DbxRequestConfig.newBuilder("com.example.printapp").withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            sDbxClient = new DbxClientV2(clientConfig, accessToken);
        }
    }
}
