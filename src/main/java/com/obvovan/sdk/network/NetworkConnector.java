package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.print.PrintJob;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connector to a device on the network, identified by its address. Print jobs are sent to the
 * raw print port, everything else (scan sessions) to the scan port.
 */
public class NetworkConnector implements IConnector, ISocketConnector {
    private static final long serialVersionUID = 1L;

    /** The raw print port. */
    public static final int PRINT_PORT = 9100;
    /** The network scan port. */
    public static final int SCAN_PORT = 54921;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private String address;
    private Device device;

    public NetworkConnector(String address, Device device) {
        this.address = address;
        this.device = device;
    }

    @Override
    public IUnknown queryInterface(String interfaceName) {
        // Any other interface name gives null.
        if ("IUnknown".equals(interfaceName) || "IConnector".equals(interfaceName)
                || ISocketConnector.ID.equals(interfaceName)) {
            return this;
        }
        return null;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    /** The device answers when a connection to one of its ports can be made. */
    @Override
    public boolean validate() {
        // Ports are tried in order and the first successful connect wins. Each try waits up to 5
        // s, so an absent device takes about 15 s. The probe socket is closed at once.
        for (int port : new int[]{PRINT_PORT, SCAN_PORT, 80}) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                return true;
            } catch (IOException e) {
                // try the next port
            }
        }
        return false;
    }

    @Override
    public Job.JobState submit(Job job) {
        // A job that cannot bind is reported as a connection failure and is never committed.
        if (!job.bind(this)) {
            return Job.JobState.ErrorJobConnectionFailure;
        }
        return job.commit();
    }

    @Override
    public Object getConnectorIdentifier() {
        return address;
    }

    @Override
    public ISocket createConnectionSocket(Object client) throws IOException {
        // Only a PrintJob gets the print port; any other client, null included, gets the scan
        // port. The socket is returned unopened.
        return new BrSocket(address, client instanceof PrintJob ? PRINT_PORT : SCAN_PORT);
    }
}
