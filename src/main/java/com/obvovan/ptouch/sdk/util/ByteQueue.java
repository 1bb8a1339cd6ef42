package com.obvovan.ptouch.sdk.util;

/**
 * A growing first-in first-out queue of bytes, safe for one writer and one reader thread.
 */
public class ByteQueue {
    private byte[] buffer;
    private int head = 0;
    private int length = 0;

    public ByteQueue(int initialCapacity) {
        buffer = new byte[Math.max(1, initialCapacity)];
    }

    /** Appends the bytes. */
    public synchronized void enqueue(byte[] data) {
        if (data == null) return;
        ensureCapacity(length + data.length);
        for (byte b : data) {
            // Writes wrap to the array start: capacity 8, head 6, length 1 puts the next byte at
            // index 7, then 0.
            buffer[(head + length) % buffer.length] = b;
            length++;
        }
    }

    /** Removes and returns up to count bytes from the front. */
    public synchronized byte[] dequeue(int count) {
        // A negative count gives an empty array.
        int n = Math.max(0, Math.min(count, length));
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = buffer[(head + i) % buffer.length];
        }
        head = (head + n) % buffer.length;
        length -= n;
        return out;
    }

    /** The number of bytes queued. */
    public synchronized int getLength() {
        return length;
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= buffer.length) return;
        // At least doubles, e.g. 8 to 16 for 9 bytes; the copy unwraps the data to start at index
        // 0.
        byte[] bigger = new byte[Math.max(capacity, buffer.length * 2)];
        for (int i = 0; i < length; i++) {
            bigger[i] = buffer[(head + i) % buffer.length];
        }
        buffer = bigger;
        head = 0;
    }
}
