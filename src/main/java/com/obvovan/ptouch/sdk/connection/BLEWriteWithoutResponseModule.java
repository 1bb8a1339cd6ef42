package com.obvovan.ptouch.sdk.connection;

import java.nio.ByteBuffer;
import java.util.function.Function;

/**
 * Sends data over a Bluetooth Low Energy characteristic written without response. The data goes
 * in packets of at most the packet size; a packet the link refuses is tried again until the
 * retry window ends. The printer's flow-control answers arrive through {@link #notifyResponse}.
 */
class BLEWriteWithoutResponseModule {

    enum Result {
        success,
        failure,
        timeout
    }

    private final int retryAvailableTimeoutMs;
    private final int creditBits;
    private final int packetSize;
    private final Function<ByteBuffer, Boolean> writer;
    private volatile byte[] lastResponse;

    BLEWriteWithoutResponseModule(int retryAvailableTimeoutMs, int creditBits, int packetSize, Function<ByteBuffer, Boolean> writer) {
        this.retryAvailableTimeoutMs = retryAvailableTimeoutMs;
        this.creditBits = creditBits;
        // At least 1, so each pass moves forward and the loop ends.
        this.packetSize = Math.max(1, packetSize);
        this.writer = writer;
    }

    Result writeWithoutResponse(byte[] data) {
        int offset = 0;
        while (offset < data.length) {
            // Example: 500 bytes with packet size 182 go as 182, 182 and 136.
            int size = Math.min(packetSize, data.length - offset);
            ByteBuffer packet = ByteBuffer.allocate(size);
            packet.put(data, offset, size);
            // The retry window is per packet, not for the whole transfer.
            long deadline = System.currentTimeMillis() + retryAvailableTimeoutMs;
            // A null or false answer counts as refused; one try always happens, even with a window
            // of 0.
            while (!Boolean.TRUE.equals(writer.apply(packet))) {
                if (System.currentTimeMillis() >= deadline) {
                    return Result.timeout;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return Result.failure;
                }
            }
            offset += size;
        }
        return Result.success;
    }

    /** Keeps the printer's latest flow-control answer. */
    void notifyResponse(byte[] response) {
        lastResponse = response;
    }
}
