/*
 * Adapts one Apache HttpClient request to the LowLevelHttpRequest contract. Headers and timeouts
 * are written straight onto the wrapped request. execute attaches any streaming body as an entity,
 * sends the request through the shared client and wraps the result together with the request in an
 * ApacheHttpResponse.
 */
package apache.transport;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * {@link LowLevelHttpRequest} implementation for Apache HTTP Transport.
 */
final class ApacheHttpRequest extends LowLevelHttpRequest {

  private final HttpClient client;

  private final HttpRequestBase request;

  ApacheHttpRequest(HttpClient client, HttpRequestBase request) {
    this.client = client;
    this.request = request;
  }

  public void addHeader(String name, String value) {
    request.addHeader(name, value);
  }

  public LowLevelHttpResponse execute() throws IOException {
    // Set the content of the request if there is any.
    if (getStreamingContent() != null) {
      // Only entity-enclosing methods can carry a body. For any other request, such as a plain
      // GET, this throws IllegalArgumentException naming the method, before anything is sent.
      Preconditions.checkArgument(request instanceof HttpEntityEnclosingRequest,
          "Apache HTTP client does not support %s requests with content.",
          request.getRequestLine().getMethod());
      // The entity writes the content when the client sends the request, not now. Its length,
      // encoding and type come from the values set on this request.
      AbstractHttpEntity entity = new StreamingContentEntity(
          getContentLength(), getStreamingContent());
      entity.setContentEncoding(getContentEncoding());
      entity.setContentType(getContentType());
      ((HttpEntityEnclosingRequest) request).setEntity(entity);
    }
    return new ApacheHttpResponse(request, client.execute(request));
  }

  public void setTimeout(int connectTimeout, int readTimeout) {
    HttpParams params = request.getParams();
    // The connect timeout bounds both the wait for a connection from the connection manager and
    // the connection setup itself. The read timeout becomes the socket timeout. All values are in
    // milliseconds and go into this request's parameters, not the client's.
    ConnManagerParams.setTimeout(params, connectTimeout);
    HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
    HttpConnectionParams.setSoTimeout(params, readTimeout);
  }

}
