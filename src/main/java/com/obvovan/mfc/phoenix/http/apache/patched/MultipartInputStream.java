/*
 * Passes through the bytes of an underlying stream up to a given boundary byte sequence, consumes
 * that sequence and then reports end of stream. A ring buffer holds as many bytes of lookahead as
 * the boundary is long. Each read pulls in one byte, checks whether the buffered tail equals the
 * boundary, and returns the oldest buffered byte. Bulk reads, skip and close all go through
 * single-byte read.
 */
package com.obvovan.mfc.phoenix.http.apache.patched;

import java.io.IOException;
import java.io.InputStream;

public class MultipartInputStream extends InputStream {
    private RingBuffer cache;
    private final InputStream is;
    private final byte[] boundary;
    private boolean trueIfBoundaryFound = false;

    public MultipartInputStream(InputStream contentStream, String boundary)
            throws IOException {
        if(contentStream == null) {
            throw new IllegalArgumentException("InputStream may not be null.");
        }

        if(boundary == null || boundary.length() < 1) {
            throw new IllegalArgumentException("boundary may not be null.");
        }

        this.is = contentStream;
        this.boundary = boundary.getBytes("US-ASCII");

        // Capacity is the boundary length plus two: the lookahead, one newly written byte, and one
        // slot kept empty so a full buffer can be told apart from an empty one.
        byte[] b = new byte[this.boundary.length + 2];
        int bc = 0;
        while(bc < this.boundary.length) {
            int n = contentStream.read(b, bc, this.boundary.length - bc);
            if(n < 0) {
                break;
            }
            bc += n;
        }
        // Reaching end of stream early leaves a smaller or empty cache.
        cache = new RingBuffer(b, bc);

        // If the stream starts with the boundary, the part is empty and nothing is returned.
        trueIfBoundaryFound = cache.endWith(this.boundary);
        if(trueIfBoundaryFound) {
            cache.setSize(0);
        }
    }

    @Override
    public int read() throws IOException {

        if(!trueIfBoundaryFound) {
            int bi = is.read();
            if(bi >= 0) {
                cache.write((byte)bi);
            }

            // With boundary "--b" and input "xy--bz", the lookahead starts as "xy-". The first
            // read adds "-" and returns "x". The second adds "b", finds that "y--b" ends with the
            // boundary, trims the cache to "y" and returns it. The next read gives -1, and "z"
            // stays in the underlying stream.
            trueIfBoundaryFound = cache.endWith(this.boundary);
            if(trueIfBoundaryFound) {
                cache.setSize(1);
            }
        }
        return cache.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int i = 0;
        for(i = 0; i < length; i++) {
            int p = read();
            if(p < 0) {
                return (i == 0) ? -1 : i;
            }

            buffer[offset + i] = (byte)p;
        }

        return i;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long l = 0;
        for(; l < byteCount; l++) {
            int b = read();
            if(b < 0) {
                break;
            }
        }

        return l;
    }

    /**
     * Drains to the boundary instead of closing the wrapped stream, so that stream stays open and
     * positioned just after the boundary.
     */
    @Override
    public void close() throws IOException {
        while(read() >= 0) ;
    }

    /**
     * Fixed-size byte ring with write index wp and read index rp; equal indexes mean empty.
     */
    static class RingBuffer {
        private final byte[] buffer;
        private int wp = 0;
        private int rp = 0;

        RingBuffer(byte[] buffer, int validDataSize) {
            this.buffer = buffer;
            wp = validDataSize;
        }

        public void setSize(int newSize) {
            // Only shrinks, keeping the oldest newSize bytes by moving wp back.
            if(newSize >= size()) {
                return;
            }

            wp = ((rp + newSize) % buffer.length);
        }

        void write(byte data) {
            buffer[wp] = data;
            incwp();
        }

        void put(byte[] src, int offset, int size) {
            for(int i = 0; i < size; i++) {
                write(src[offset + i]);
            }
        }

        int read() {
            if(this.size() <= 0) {
                return -1;
            }

            int p = this.buffer[rp] & 0xFF;
            incrp();

            return p;
        }

        int read(byte[] dest, int offset, int size) {
            int c = 0;

            for(c = 0; c < size; c++) {
                int p = read();
                if(p < 0) {
                    break;
                }
                dest[offset + c] = (byte)p;
            }

            return c;
        }

        int size() {
            if(wp == rp) {
                return 0;
            }

            if(wp > rp) {
                return wp - rp;
            }

            return buffer.length - rp + wp;
        }

        private int incwp() {
            int next = (wp + 1) % buffer.length;
            // Writing into the last free slot would make wp equal rp, which reads as empty, so it
            // throws instead.
            if(next == rp) {
                throw new IndexOutOfBoundsException("ring buffer full");
            }

            wp = next;
            return wp;
        }

        private int incrp() {
            if(wp == rp) {
                return rp;
            }

            rp = ++rp % buffer.length;
            return rp;
        }

        boolean endWith(byte[] suffix) {
            if(suffix == null) {
                return false;
            }

            if(suffix.length > this.size()) {
                return false;
            }

            int k = suffix.length - 1;

            // Walks back from the byte before wp, wrapping from index 0 to the end of the array,
            // and succeeds once every suffix byte has matched; the size check above keeps the walk
            // within buffered data.
            int i = wp;
            if(i <= 0) {
                i = buffer.length;
            }

            for(; i-- > 0; ) {
                if(buffer[i] != suffix[k]) {
                    break;
                }

                if(--k < 0) {
                    break;
                }

                if(i <= 0) {
                    i = buffer.length;
                }
            }

            return (k < 0);
        }
    }
}
