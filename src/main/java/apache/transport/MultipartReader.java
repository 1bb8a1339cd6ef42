/*
 * Iterates over the parts of a multipart/mixed body read from one shared input stream. The
 * constructor takes the boundary from the content type and discards everything up to the first
 * delimiter. Each part is read by layering a BoundaryInputStream that stops at the next delimiter,
 * which starts with CRLF, over the input, and a second one inside it that stops at the blank line
 * ending the headers. Once a body is drained to its delimiter, the next two bytes decide whether
 * another part follows. hasNext reads one part ahead, and next hands it out after closing the
 * previous part's stream.
 */
package apache.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;

public class MultipartReader implements Iterator<MultipartPart>
{
  private boolean finished = false;

  private MultipartPart nextPart = null;

  private MultipartPart currentPart = null;

  private final InputStream input;

  private final String boundary;

  public MultipartReader (InputStream input, String contentType)
    throws IOException
  {
    this.input = input;
    // The leading CRLF belongs to the delimiter, so it is kept out of every body. The first
    // delimiter may open the stream with no CRLF before it, so the preamble is skipped with the
    // "--" form alone. For example, boundary="abc" gives CRLF--abc here and --abc for the
    // preamble.
    this.boundary = "\r\n--" + this.parseBoundary(contentType);
    this.skipPreamble(this.boundary.substring(2));
  }

  /**
   * Consumes the two bytes after a delimiter. "--" marks the closing delimiter, and the end of
   * the stream before two bytes is also taken as the end.
   */
  private boolean atEnd ()
    throws IOException
  {
    byte[] marker = new byte[2];
    int read = this.input.read(marker);
    // One read may return a single byte, so a second read is tried before treating the stream as
    // ended.
    if (read == 1 && this.input.read(marker, 1, 1) == 1)
      read = 2;
    if (read < 2)
      return true;

    if (Arrays.equals(marker, "--".getBytes("US-ASCII")))
      return true;

    return false;
  }

  /**
   * Returns null unless the type is multipart/mixed. The boundary is the text after the first '='
   * of the boundary field, without surrounding quotes.
   */
  private String parseBoundary (String contentType)
  {
    if (null == contentType || contentType.length() < 1)
      return null;

    boolean multipart = false;
    String boundary = null;
    String[] fields = contentType.split(";");
    for (String field : fields)
    {
      field = field.trim();
      if (field.equalsIgnoreCase("multipart/mixed"))
      {
        multipart = true;
      } else if (field.contains("boundary="))
      {
        String[] pair = field.split("=", 2);
        if (pair.length >= 2)
          boundary = pair[1].trim().replaceAll("^\"(.*)\"$", "$1");
      }
    }

    if (!multipart)
      return null;

    return boundary;
  }

  private boolean checkFinished ()
    throws IOException
  {
    if (!this.finished)
      this.finished = this.atEnd();
    return this.finished;
  }

  private String readLine (InputStreamReader in)
    throws IOException
  {
    StringBuffer sb = new StringBuffer();

    int c1 = in.read();
    while (true)
    {
      int c2 = in.read();
      if (c2 < 0)
      {
        if (c1 >= 0)
          sb.append((char) c1);
        break;
      }

      // Stops on CR or when the next char is LF. For a CRLF line end both are consumed, so the
      // reader sits at the start of the next line.
      if (c1 == '\r' || c2 == '\n')
        break;

      sb.append((char) c1);
      c1 = c2;
    }

    return sb.toString();
  }

  private MultipartPart readPart ()
    throws IOException
  {
    BoundaryInputStream in =
      new BoundaryInputStream(this.input, this.boundary);
    // Headers are read through a stream bounded at the blank line, so the InputStreamReader, which
    // may read ahead, cannot take any body bytes.
    BoundaryInputStream pstream = new BoundaryInputStream(in, "\r\n\r\n");

    InputStreamReader reader =
      new InputStreamReader(pstream, Charset.defaultCharset());

    int i = 0;
    String disposition = null;
    String contentType = null;
    // Reads at most 10 lines, stopping early once both headers are known or at an empty line. A
    // line without ':' returns null, which hasNext treats as the end of the parts.
    while (i++ < 10 && (null == disposition || null == contentType))
    {
      String line = this.readLine(reader);
      if (null == line || line.length() < 1)
        break;

      String[] parts = line.split(":");
      if (parts.length < 2)
        return null;

      if (parts[0].equalsIgnoreCase("Content-Disposition"))
        disposition = parts[1].trim();
      else if (parts[0].equalsIgnoreCase("Content-Type"))
        contentType = parts[1].trim();
    }

    // Draining the header stream leaves in at the first body byte.
    pstream.close();

    // The part's stream is the outer one, so its body ends at the next delimiter.
    return new MultipartPart (contentType, disposition, in);
  }

  private void skipPreamble (String boundary)
    throws IOException
  {
    BoundaryInputStream in = new BoundaryInputStream(this.input, boundary);
    while (in.read() >= 0) {}
    in.close();
  }

  public MultipartPart next ()
  {
    if (null != this.currentPart)
    {
      try {
        // Closing drains the previous body to its delimiter, so the shared input sits at the two
        // marker bytes that hasNext checks.
        this.currentPart.getInputStream().close();
      } catch (IOException e) {}
      this.currentPart = null;
    }

    // Returns null rather than throwing once no part remains.
    if (!this.hasNext())
      return null;

    this.currentPart = this.nextPart;
    this.nextPart = null;

    return this.currentPart;
  }

  public boolean hasNext ()
  {
    try
    {
      if (null != this.nextPart)
        return true;

      // readPart works on the shared input directly, so the current part's stream must already be
      // read to its end or closed; otherwise the marker check reads body bytes.
      if (this.checkFinished())
        return false;

      MultipartPart part = this.readPart();
      this.nextPart = part;
      if (null == this.nextPart)
        this.finished = true;

      if (null != part)
        return true;
    } catch (IOException e) {}

    // An IOException from reading also ends the iteration with false instead of propagating.
    return false;
  }

  public void remove () {}
}
