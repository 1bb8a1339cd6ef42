/*
 * Builds SSL sockets for Apache HttpClient from its own TLS context rather than the superclass's,
 * checking each layered socket's host name with the configured verifier. createTrustAll loads an
 * empty BKS keystore, passes it to the superclass and selects the browser-compatible host name
 * verifier.
 */
package apache.transport;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
  SSLContext sslContext = SSLContext.getInstance("TLS");

  public TrustAllSocketFactory(KeyStore truststore) throws
      NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
      UnrecoverableKeyException {

    super(truststore);

    // Null arguments make the context use the default key managers, trust managers and random
    // source of the installed providers.
    sslContext.init(null, null, null);
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port,
      boolean autoClose) throws IOException {
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
        .createSocket(socket, host, port, autoClose);
    // The verifier throws an IOException when the certificate does not match host, so a
    // mismatching socket is not returned.
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }

  @Override
  public Socket createSocket() throws IOException {
    return sslContext.getSocketFactory().createSocket();
  }

  public static TrustAllSocketFactory createTrustAll() {
    try {
      // If the platform has no BKS keystore type, or any other step fails, the exception is
      // rethrown as an AssertionError.
      KeyStore ks = KeyStore.getInstance("BKS");
      ks.load(null, null);
      TrustAllSocketFactory sslfactory = new TrustAllSocketFactory(ks);
      sslfactory.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
      return sslfactory;
    } catch (Exception e) {
        // Should not happen
        throw new AssertionError(e);
      }
  }
}
