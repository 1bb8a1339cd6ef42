/*
 * Reads firmware lines from a device over SNMP. connect must run first; it binds an SnmpClient to
 * a UDP socket for port 161 of the address and maps a failed bind to EXP_OPEN. walkMib then issues
 * GET requests for up to MAX_NUM numbered OIDs, appending each value as a string to lines, and
 * close releases the client.
 */
package com.obvovan.mfc.firmupdate;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;

public class MibReader {
    String address;
    com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient snmpClient;
    /**
     * Lombok returns this list itself; it is never cleared, so repeated walks on one reader append
     * to earlier lines.
     */
    @Getter List<String> lines = new ArrayList<String>();
    private static final int MAX_NUM = 32;

    //C'tor
    public MibReader(String address) {
        this.address = address;
    }

    // utility method
    private com.obvovan.sdk.common.socket.ISocket openSocket() throws IOException {
        com.obvovan.sdk.network.BrDatagramSocket udpSocket = null;
        udpSocket = new com.obvovan.sdk.network.BrDatagramSocket(InetAddress.getByName(address), 161);
        udpSocket.setSoTimeout(10 * 1000);
        return udpSocket;
    }

    // connect to MFC, print machine through network
    public void connect() throws MibCheckException {
        try {
            boolean ret;
            snmpClient = new com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient();
            ret = snmpClient.bind(openSocket());
            if (!ret) {
                throw new MibCheckException(MibCheckException.ID.EXP_OPEN);
            }
        } catch (IOException e) {
            throw new MibCheckException(MibCheckException.ID.EXP_OPEN);
        }
    }

    public void walkMib() throws MibCheckException {
        String oid = null;
        // Indexes run from 1 to MAX_NUM inclusive, 32 requests at most, and the first request not
        // in SuccessRequest state ends the walk.
        for(int i=1;i<=MAX_NUM;i++){
            oid = "1.3.6.1.4.1.2435.2.4.3.99.3.1.6.1.2." + i;
            com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest mib;
            mib = new com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest();
            mib.addVarbind(oid);
            SnmpResult snmpResult;
            try {
                // snmpClient is null until connect has run, so calling walkMib first fails here
                // with a NullPointerException.
                snmpResult = snmpClient.requestGet(mib, 3000, 5);
            } catch (IOException e) {
                throw new MibCheckException(MibCheckException.ID.EXP_IO);
            }
            if (snmpResult.state != SnmpResult.SnmpState.SuccessRequest) {
                break;
            }
            for (Varbind snmp : snmpResult.results) {
                // A form-feed value is not stored; this break leaves only the varbind loop, and
                // the outer loop goes on to the next index.
                if (snmp.getValue().toString().equals("\f")) {
                    break;
                }
                lines.add(snmp.getValue().toString());
            }
        }
    }

    public void close() throws MibCheckException {
        try {
            // keeps the IOException handler below legal for the compiler
            if (false) {
                throw (IOException) null;
            }
            if (snmpClient != null) {
                snmpClient.close();
                // Clearing the reference makes a second close do nothing.
                snmpClient = null;
            }
        } catch (IOException e) {
            throw new MibCheckException(MibCheckException.ID.EXP_IO);
        }
    }
}
