/*
 * Wraps a TCP socket behind ISocket. open connects within a fixed limit, applies the read timeout
 * and takes both streams. write flushes each buffer at once, and read returns whatever the stream
 * yields. A timeout set before open is kept and used there.
 */
package com.obvovan.sdk.network;

import com.obvovan.sdk.common.socket.ISocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to a device port.
 */
public class BrSocket implements ISocket {
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final String host;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private int timeoutMs = 30000;

    public BrSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void open() throws IOException {
        socket = new Socket();
        // The connect gives up after 10000 ms. The separate timeoutMs, 30000 by default, governs
        // only reads.
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        socket.setSoTimeout(timeoutMs);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            // Only the socket field is cleared; in and out still refer to the closed socket's
            // streams. A later read or write therefore throws from the stream rather than at the
            // "not open" check.
            socket = null;
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (out == null) throw new IOException("not open");
        out.write(data, offset, length);
        // flush pushes each buffer to the device now instead of leaving it buffered in the stream.
        out.flush();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (in == null) throw new IOException("not open");
        // The read may return fewer than length bytes. It returns -1 once the device closes the
        // connection.
        return in.read(buffer, offset, length);
    }

    @Override
    public void setSoTimeout(int timeoutMs) throws IOException {
        this.timeoutMs = timeoutMs;
        if (socket != null) socket.setSoTimeout(timeoutMs);
    }
}
