package com.obvovan.sdk.print.pdl;

import com.obvovan.sdk.common.socket.ISocket;

import java.io.IOException;
import java.io.InputStream;

/**
 * Internal API.
 * One piece of a print job's data stream: a header, then the streams nextStream gives until it
 * gives null.
 */
public abstract class PrintDataBlock {

    /** The number of bytes the block sends. */
    public abstract int length();

    protected abstract InputStream openHeader();

    protected abstract InputStream nextStream() throws IOException;

    /** Whether the block's extra bytes replace its footer. */
    protected boolean useExtraFooter() {
        return false;
    }

    /** Sends the whole block through the socket. */
    public void writeTo(ISocket socket) throws IOException {
        byte[] buffer = new byte[4096];
        InputStream stream = openHeader();
        boolean header = true;
        while (stream != null || header) {
            if (stream != null) {
                try {
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        socket.write(buffer, 0, n);
                    }
                } finally {
                    stream.close();
                }
            }
            header = false;
            stream = nextStream();
        }
    }
}
