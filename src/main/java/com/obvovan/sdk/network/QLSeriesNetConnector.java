/*
 * Pairs a QLPrinter with a network address and submits jobs to it. queryInterface returns this
 * object for its own interface names, and getQLPrinter and getDevice both return the stored
 * printer. validate is a TCP connect to port 9100. submit binds the job to this connector and then
 * commits it. The IP address serves as identifier; the MAC address is only held and returned.
 */
package com.obvovan.sdk.network;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.esprint.IQLPrinter;
import com.obvovan.sdk.esprint.QLPrinter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connector to a QL-series printer on the network, identified by its IP address. Jobs
 * reach the printer through the printer SDK, which also needs its MAC address.
 */
public class QLSeriesNetConnector implements IConnector, IQLPrinter {
    private static final long serialVersionUID = 1L;
    private static final int PRINT_PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String ipAddress;
    private final String macAddress;
    private final QLPrinter printer;

    public QLSeriesNetConnector(String ipAddress, String macAddress, QLPrinter printer) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.printer = printer;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public IUnknown queryInterface(String interfaceName) {
        // The inherited ID constant is accepted along with the two base names, so a job asking for
        // it gets this object and can call getQLPrinter. Every other name gives null.
        if ("IUnknown".equals(interfaceName) || "IConnector".equals(interfaceName) || ID.equals(interfaceName)) {
            return this;
        }
        return null;
    }

    @Override
    public QLPrinter getQLPrinter() {
        return printer;
    }

    @Override
    public Device getDevice() {
        return printer;
    }

    /** The printer answers on its print port. */
    @Override
    public boolean validate() {
        // The probe socket is closed by try-with-resources in both outcomes. It is opened only to
        // see whether the port answers.
        try (Socket socket = new Socket()) {
            // A refused connect, or no connection within 5000 ms, throws IOException and leads to
            // false.
            socket.connect(new InetSocketAddress(ipAddress, PRINT_PORT), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Job.JobState submit(Job job) {
        // When bind fails, the job is never committed and the connection-failure state comes back
        // instead.
        if (!job.bind(this)) {
            return Job.JobState.ErrorJobConnectionFailure;
        }
        return job.commit();
    }

    @Override
    public Object getConnectorIdentifier() {
        return ipAddress;
    }
}
