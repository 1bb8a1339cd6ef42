/*
 * Wraps a StreamingContent as an HttpClient entity that is written directly to the connection
 * output. It cannot be read back as a stream or sent a second time.
 */
package apache.transport;

import com.google.api.client.util.Preconditions;
import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Streaming {@link org.apache.http.HttpEntity} implementation.
 */
final class StreamingContentEntity extends AbstractHttpEntity {

  private final long length;
  private final StreamingContent content;

  /**
   * @param length the length of the expected content
   * @param content the content to be streamed
   */
  StreamingContentEntity(long length, StreamingContent content) {
    this.length = length;
    this.content = Preconditions.checkNotNull(content);
  }

  @Override
  public InputStream getContent() {
    // Only writeTo produces the body; asking for an InputStream throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  public long getContentLength() {
    return length;
  }

  public boolean isRepeatable() {
    return false;
  }

  public boolean isStreaming() {
    return true;
  }

  public void writeTo(OutputStream out) throws IOException {
    // A length of 0 writes nothing, while a negative length, which marks an unknown size, still
    // streams the content.
    if (length != 0) {
      content.writeTo(out);
    }
  }

}
