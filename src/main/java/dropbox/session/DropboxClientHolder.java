package dropbox.session;

import com.dropbox.core.DbxRequestConfig;

import dbx.DropboxClient;

import http.DropboxHttpRequestor;

/**
 * Process-wide holder for a single client. init only builds one when none exists, so a different
 * token takes effect only after clear.
 */
public class DropboxClientHolder {
    private static DropboxClient sDbxClient;

    public static void clear() {
        sDbxClient = null;
    }

    /**
     * Throws IllegalStateException rather than returning null, both before init and after clear.
     */
    public static DropboxClient get() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client is null");
        }
        return sDbxClient;
    }

    public static void init(String accessToken) {
        if (sDbxClient == null) {
            // The request config routes every call through DropboxHttpRequestor with its default
            // HTTP client.
            DbxRequestConfig clientConfig = DbxRequestConfig.newBuilder("com.example.printapp").withHttpRequestor(new DropboxHttpRequestor(DropboxHttpRequestor.defaultClient())).build();
            sDbxClient = new DropboxClient(clientConfig, accessToken);
        }
    }
}
