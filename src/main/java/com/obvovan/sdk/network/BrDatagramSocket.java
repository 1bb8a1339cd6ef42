/*
 * Wraps a UDP socket behind ISocket. open creates a local socket, write sends each buffer as one
 * datagram to the fixed address and port, and read waits for one datagram. The timeout may be set
 * before or after open; it is stored and applied at the next open.
 */
package com.obvovan.sdk.network;

import com.obvovan.sdk.common.socket.ISocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A UDP "connection" to a device port (SNMP): each write sends one datagram to the device, each
 * read receives one.
 */
public class BrDatagramSocket implements ISocket {
    private final InetAddress address;
    private final int port;
    private DatagramSocket socket;
    private int timeoutMs = 3000;

    public BrDatagramSocket(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public void open() throws IOException {
        // No local port is given, so the system picks one. The socket is not connected, so receive
        // accepts a datagram from any sender.
        socket = new DatagramSocket();
        socket.setSoTimeout(timeoutMs);
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            // Setting the field to null makes later reads and writes fail with "not open", and it
            // lets close be called again without effect.
            socket = null;
        }
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (socket == null) throw new IOException("not open");
        socket.send(new DatagramPacket(data, offset, length, address, port));
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (socket == null) throw new IOException("not open");
        DatagramPacket packet = new DatagramPacket(buffer, offset, length);
        socket.receive(packet);
        // The result is the length of the datagram received. A datagram larger than the buffer is
        // cut to fit. If nothing arrives within the timeout, receive throws
        // SocketTimeoutException, which is an IOException.
        return packet.getLength();
    }

    @Override
    public void setSoTimeout(int timeoutMs) throws IOException {
        this.timeoutMs = timeoutMs;
        if (socket != null) socket.setSoTimeout(timeoutMs);
    }
}
