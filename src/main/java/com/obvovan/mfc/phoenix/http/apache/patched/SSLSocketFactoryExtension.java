/*
 * Apache HttpClient socket factory whose two overrides take their sockets from the SSLContext
 * passed to the constructor. The superclass is built from a null key store and supplies the
 * hostname verifier.
 */
package com.obvovan.mfc.phoenix.http.apache.patched;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class SSLSocketFactoryExtension extends SSLSocketFactory {

  private final javax.net.ssl.SSLSocketFactory socketFactory;

  /**
   * @param context
   *          the known SSL context
   */
  SSLSocketFactoryExtension(final SSLContext context)
          throws KeyManagementException, UnrecoverableKeyException,
          NoSuchAlgorithmException, KeyStoreException {
    super((KeyStore) null);
    socketFactory = context.getSocketFactory();
  }

  @Override
  public Socket createSocket() throws IOException {
    return socketFactory.createSocket();
  }

  @Override
  public Socket createSocket(final Socket socket, final String host,
          final int port, final boolean autoClose) throws IOException,
          UnknownHostException {
    SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, host,
            port, autoClose);
    // The inherited hostname verifier checks the layered socket against the requested host; a
    // failed check is thrown from here, so the socket is not returned.
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }

}
