/*
 * Adapts an Apache HTTP response to the Google HTTP client's low-level response, so the client
 * reads the status, body and headers through one interface. The status and entity values are read
 * from the Apache response on each call, and a missing status line or entity gives 0, null or -1.
 * The headers are fixed once, at construction. disconnect aborts the request that produced the
 * response.
 */
package apache.transport;

import com.google.api.client.http.LowLevelHttpResponse;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * {@link LowLevelHttpResponse} over an Apache HTTP response; disconnect aborts the request that
 * produced it.
 */
final class ApacheHttpResponse extends LowLevelHttpResponse {

  private final HttpRequestBase request;
  private final HttpResponse response;
  /**
   * Snapshot taken in the constructor, so the header count and the index lookups agree with each
   * other on every call.
   */
  private final Header[] allHeaders;

  ApacheHttpResponse(HttpRequestBase request, HttpResponse response) {
    this.request = request;
    this.response = response;
    this.allHeaders = response.getAllHeaders();
  }

  @Override
  public int getStatusCode() {
    StatusLine statusLine = response.getStatusLine();
    // 0 stands for a response with no status line.
    return statusLine == null ? 0 : statusLine.getStatusCode();
  }

  @Override
  public InputStream getContent() throws IOException {
    HttpEntity entity = response.getEntity();
    return entity == null ? null : entity.getContent();
  }

  @Override
  public String getContentEncoding() {
    HttpEntity entity = response.getEntity();
    Header header = entity == null ? null : entity.getContentEncoding();
    return header == null ? null : header.getValue();
  }

  @Override
  public long getContentLength() {
    HttpEntity entity = response.getEntity();
    // -1 when there is no body; an Apache entity may also report a negative length when it does
    // not know it.
    return entity == null ? -1 : entity.getContentLength();
  }

  @Override
  public String getContentType() {
    HttpEntity entity = response.getEntity();
    Header header = entity == null ? null : entity.getContentType();
    return header == null ? null : header.getValue();
  }

  @Override
  public String getReasonPhrase() {
    StatusLine statusLine = response.getStatusLine();
    return statusLine == null ? null : statusLine.getReasonPhrase();
  }

  @Override
  public String getStatusLine() {
    StatusLine statusLine = response.getStatusLine();
    return statusLine == null ? null : statusLine.toString();
  }

  @Override
  public int getHeaderCount() {
    return allHeaders.length;
  }

  @Override
  public String getHeaderName(int index) {
    // The index must run from 0 to getHeaderCount() - 1; any other index throws
    // ArrayIndexOutOfBoundsException, as does getHeaderValue.
    return allHeaders[index].getName();
  }

  @Override
  public String getHeaderValue(int index) {
    return allHeaders[index].getValue();
  }

  @Override
  public void disconnect() {
    request.abort();
  }
}
