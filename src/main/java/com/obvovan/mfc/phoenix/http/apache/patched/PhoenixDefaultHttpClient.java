package com.obvovan.mfc.phoenix.http.apache.patched;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Apache HTTP client for the Phoenix service of a device: HTTPS accepts the device's self-signed
 * certificate, reached by its IP address, and the request in progress can be aborted from another
 * thread.
 */
public class PhoenixDefaultHttpClient extends DefaultHttpClient {

    /**
     * Guarded by this; set only while execute runs, so abort can reach the request from another
     * thread.
     */
    private HttpUriRequest currentRequest = null;
    /**
     * Guarded by this; stays true until aborted() is called, so one abort blocks every later
     * request.
     */
    private boolean abortRequested = false;

    public PhoenixDefaultHttpClient() {
        // The manager comes from a static method, since no instance code can run before super.
        super(newConnectionManager());
    }

    private static ClientConnectionManager newConnectionManager() {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new SelfSignedTrustManager() }, null);
            final SSLSocketFactoryExtension https = new SSLSocketFactoryExtension(context);
            https.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", https, 443));
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked: this runs during construction, and the client cannot be built
            // without https.
            throw new IllegalStateException("can't set up https", e);
        }
        // A pooling manager lets connections be reused and shared between threads.
        return new PoolingClientConnectionManager(registry);
    }

    /**
     * Trusts a certificate that stands alone, as a device's self-signed one does; a chain is
     * checked by the platform's trust store.
     */
    private static final class SelfSignedTrustManager implements X509TrustManager {
        private final X509TrustManager platform;

        SelfSignedTrustManager() throws GeneralSecurityException {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The default factory's first manager is taken as the X509 one; the cast fails if it
            // is another kind.
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain != null && chain.length == 1) {
                chain[0].checkValidity();
                return;
            }
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }

    /**
     * After {@link #abort()} every request fails with HttpRequestAbortException until
     * {@link #aborted()} is called.
     */
    @Override
    public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
        synchronized (this) {
            // Checked under the same lock as the setting of currentRequest, so abort either
            // reaches this request or refuses it before it starts.
            if (abortRequested) {
                throw new HttpRequestAbortException("request aborted before execute");
            }
            currentRequest = request;
        }
        try {
            // Runs outside the lock, so abort can take the lock while this call waits on the
            // network.
            return super.execute(request);
        } catch (IOException e) {
            synchronized (this) {
                // Aborting the request makes the blocked call fail with an IOException, which is
                // reported here as an abort.
                if (abortRequested) {
                    throw new HttpRequestAbortException("request aborted", e);
                }
            }
            // Without an abort, the original IOException passes unchanged.
            throw e;
        } finally {
            synchronized (this) {
                // Cleared on every path, so abort never touches a finished request.
                currentRequest = null;
            }
        }
    }

    /**
     * Aborts the request in progress, if any, and refuses new ones.
     */
    public synchronized void abort() {
        // Set before aborting, so execute's catch sees the flag when the aborted call fails.
        abortRequested = true;
        if (currentRequest != null) {
            currentRequest.abort();
        }
    }

    /**
     * Acknowledges an abort, so requests can be made again.
     */
    public synchronized void aborted() {
        // Only clears the flag; a request that was aborted is not resumed.
        abortRequested = false;
    }
}
