package com.obvovan.sdk.common.socket;

import java.io.IOException;

/**
 * A connection to a device that bytes are written to and read from.
 */
public interface ISocket {

    void open() throws IOException;

    void close() throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    /** Reads up to length bytes; returns the number read, or -1 at the end of the stream. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * The timeout bounds each read; SnmpClient treats a SocketTimeoutException from read as no
     * answer and sends again.
     */
    void setSoTimeout(int timeoutMs) throws IOException;
}
