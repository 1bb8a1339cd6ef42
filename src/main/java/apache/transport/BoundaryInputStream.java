/*
 * Exposes a source stream only up to the first occurrence of a boundary string, consuming the
 * boundary so the source is left just after it. A ring buffer holds a lookahead window as long as
 * the boundary. Each read pulls one byte from the source, checks whether the window now ends with
 * the boundary, and hands back the oldest byte. Once the boundary is seen, the window is cut to
 * the bytes before it and later reads return -1. close drains up to the boundary and leaves the
 * source open.
 */
package apache.transport;

import java.io.IOException;
import java.io.InputStream;

public class BoundaryInputStream extends InputStream
{
  private boolean atBoundary = false;

  private final InputStream source;

  private final byte[] boundaryBytes;

  private RingBuffer buffer;

  public BoundaryInputStream (InputStream source, String boundary)
    throws IOException
  {
    if (null == source)
      throw new IllegalArgumentException("InputStream may not be null.");

    if (null == boundary || boundary.length() < 1)
      throw new IllegalArgumentException("boundary may not be null.");

    this.source = source;
    this.boundaryBytes = boundary.getBytes("US-ASCII");

    // There are two spare slots. The ring keeps one slot empty to tell full from empty, and the
    // other lets a newly read byte sit beside a full boundary-length window.
    byte[] buff = new byte[this.boundaryBytes.length + 2];
    int read = 0;
    // Pre-fills the window with as many bytes as the boundary is long; a shorter stream just
    // leaves a partial window.
    while (read < this.boundaryBytes.length)
    {
      int n = source.read(buff, read, this.boundaryBytes.length - read);
      if (n < 0)
        break;
      read += n;
    }
    this.buffer = new RingBuffer(buff, read);
    // A stream that starts with the boundary yields no bytes at all.
    if (this.atBoundary = this.buffer.endsWith (this.boundaryBytes))
      this.buffer.truncate (0);
  }

  public void close ()
    throws IOException
  {
    while (this.read() >= 0) {}
  }

  public int read ()
    throws IOException
  {
    if (!this.atBoundary)
    {
      int read = this.source.read();
      if (read >= 0)
        this.buffer.write ((byte) read);

      // Example with boundary "AB" and source "xyABz": the window holds "xy", and reading 'A'
      // gives "xyA" and returns 'x'. Reading 'B' gives "yAB", which ends with the boundary, so
      // truncate(1) keeps only 'y', which is returned. The next read gives -1, and the source is
      // left at 'z'.
      if (this.atBoundary = this.buffer.endsWith(this.boundaryBytes))
        this.buffer.truncate (1);
    }

    return this.buffer.read();
  }

  @Override
  public long skip (long skip)
    throws IOException
  {
    long skipped = 0;
    while (skipped < skip && this.read() >= 0)
      skipped++;

    return skipped;
  }

  @Override
  public int read (byte[] buff, int off, int len)
    throws IOException
  {
    int bytesRead = 0;
    for (int i = 0; i < len; i++)
    {
      int b = this.read();
      if (b >= 0)
      {
        buff[off + i] = (byte) b;
        bytesRead++;
      } else
      {
        // Returns -1 only when no byte was read at all; a len of 0 returns 0.
        if (bytesRead == 0)
          return -1;
        break;
      }
    }

    return bytesRead;
  }

  @Override
  public int read (byte[] buff)
    throws IOException
  {
    return this.read(buff, 0, buff.length);
  }

  /**
   * Circular byte queue over an array the caller supplies. head is the next byte to read and tail
   * the next slot to write; head equal to tail means empty, so at most data.length - 1 bytes fit.
   */
  static class RingBuffer
  {
    private int head = 0;

    private int tail = 0;

    private final byte[] data;

    RingBuffer (byte[] data, int nbytes)
    {
      this.data = data;
      this.tail = nbytes;
    }

    private int advanceHead ()
    {
      if (this.tail == this.head)
        return this.head;

      this.head++;
      return this.head = this.head % this.data.length;
    }

    private int advanceTail ()
    {
      int newTail = (this.tail + 1) % this.data.length;
      // Filling the last free slot would make tail meet head and look empty, so that write throws
      // instead.
      if (newTail == this.head)
        throw new IndexOutOfBoundsException ("ring buffer full");

      this.tail = newTail;
      return newTail;
    }

    boolean endsWith (byte[] tail)
    {
      if (null == tail)
        return false;

      if (tail.length > this.available())
        return false;

      int j = tail.length - 1;
      // Starts at the last written byte, one before tail, wrapping to the array end when tail is
      // 0.
      int ti = (this.tail <= 0 ? this.data.length : this.tail) - 1;

      while (true)
      {
        // A mismatch returns false because j is still at least 0; a match on the first boundary
        // byte drops j below 0 and returns true.
        if (this.data[ti] != tail[j] || --j < 0)
          return j < 0;

        // step backwards, wrapping around to the end of the buffer
        ti = ti <= 0 ? this.data.length - 1 : ti - 1;
      }
    }

    int read ()
    {
      if (this.available() <= 0)
        return -1;

      int val = this.data[this.head] & 0xFF;
      this.advanceHead();
      return val;
    }

    public void truncate (int i)
    {
      if (i >= this.available())
        return;

      // Keeps only the i oldest unread bytes by moving tail back; asking to keep all of them or
      // more leaves the buffer unchanged.
      this.tail = (this.head + i) % this.data.length;
    }

    int available ()
    {
      if (this.tail == this.head)
        return 0;

      return this.tail > this.head ? this.tail - this.head
        : this.data.length - this.head + this.tail;
    }

    void write (byte b)
    {
      this.data[this.tail] = b;
      this.advanceTail();
    }
  }
}
