/*
 * A DefaultHttpClient subclass built from a connection manager and parameters that the caller
 * supplies, both passed unchanged to the superclass.
 */
package apache.transport;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class ConfigurableHttpClient extends DefaultHttpClient {
  private HttpRequestBase lastRequest = null;
  private boolean initialized = false;

  public ConfigurableHttpClient(
      ClientConnectionManager conman, HttpParams p) {
    super(conman, p);
  }

}
