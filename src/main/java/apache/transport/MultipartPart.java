/*
 * Holds one part of a multipart body: its raw Content-Type and Content-Disposition header values
 * and a stream over its body. It derives the part's name and text charset from those headers.
 */
package apache.transport;

import com.google.api.client.http.HttpMediaType;

import java.io.InputStream;
import java.nio.charset.Charset;

public class MultipartPart
{
  private final String contentType;
  private final HttpMediaType mediaType;
  private final String contentDisposition;
  private final InputStream stream;

  public MultipartPart (String contentType, String contentDisposition,
    InputStream stream)
  {
    this.contentType = contentType;
    this.mediaType =
      contentType != null ? new HttpMediaType(contentType) : null;
    this.contentDisposition = contentDisposition;
    this.stream = stream;
  }

  public String getName ()
  {
    if (null == this.contentDisposition)
      return null;

    // The value of the "name=" parameter runs to its closing quote or the next ";", with all
    // double quotes removed.
    int index = this.contentDisposition.indexOf("name=");
    // Accepts "name=" only at the start or after ';' or whitespace, so the one inside filename= is
    // skipped. In form-data; filename="a.txt"; name="f" the first hit follows 'e', and the search
    // moves on to name="f", which yields f.
    while (index > 0 && this.contentDisposition.charAt(index - 1) != ';'
      && !Character.isWhitespace(this.contentDisposition.charAt(index - 1)))
      index = this.contentDisposition.indexOf("name=", index + 1);
    if (index < 0)
      return null;

    String raw = this.contentDisposition.substring(index + 5).trim();
    // With an opening quote but no closing one, end is 0 and the whole rest is kept; an unquoted
    // value with no following ';' also keeps the rest.
    int end = raw.startsWith("\"") ? raw.indexOf('"', 1) + 1 : raw.indexOf(';');
    if (end > 0)
      raw = raw.substring(0, end);
    return raw.trim().replace("\"", "");
  }

  public InputStream getInputStream ()
  {
    return this.stream;
  }

  public Charset getCharset ()
  {
    if (this.mediaType != null && this.mediaType.getCharsetParameter() != null)
      return this.mediaType.getCharsetParameter();

    // ISO-8859-1 is used when there is no charset parameter or no Content-Type at all.
    return Charset.forName("ISO-8859-1");
  }
}
