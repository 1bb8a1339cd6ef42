/*
 * Wraps an SNMP client bound to UDP port 161 of one device, so a caller can read one OID or write
 * one integer to it. The caller builds it with the address and OID, plus a value for writes. It
 * then calls open to bind the socket, then query or adjustMib, then close. The timeout and retry
 * fields feed the socket and query. Read results pile up in the response list, and the write
 * outcome lands in the state field.
 */
package com.obvovan.mfc.brprint.v2.ui.mib;

import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;
import com.obvovan.sdk.network.BrDatagramSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class MibExecuteClient{
    static final int SNMP_TIMEOUT = 3000;
    static final int SNMP_RETRY_COUNT = 5;
    /**
     * Used both as the socket read timeout in open and as the per-request timeout in query.
     */
    private int snmpTimeout = SNMP_TIMEOUT;
    /**
     * Retry count passed to query; adjustMib ignores it and uses SNMP_RETRY_COUNT.
     */
    private int getSnmpRetryCount = SNMP_RETRY_COUNT;

    private String mIpAddress;
    private String mMibOID;
    private int mMibValue;
    private SnmpClient mClient;
    /**
     * Filled by query and never cleared, so repeated queries append to the same list.
     */
    List<String> mResponseList = new ArrayList<String>();
    /**
     * Starts as success and changes only in adjustMib; query leaves it untouched.
     */
    private SnmpResult.SnmpState mSnmpState = SnmpResult.SnmpState.SuccessRequest;

    public MibExecuteClient(String ipAddress, String oid){
        mIpAddress = ipAddress;
        mMibOID = oid;
    }
    public MibExecuteClient(String ipAddress, String oid, int value){
        mIpAddress = ipAddress;
        mMibOID = oid;
        mMibValue = value;
    }
    public void setSnmpTimeout(final int snmpTimeout) {
        this.snmpTimeout = snmpTimeout;
    }

    public int getSnmpTimeout() {
        return this.snmpTimeout;
    }

    /**
     * SNMP RETRY 回数設定
     *
     * @param retryCount リトライ回数
     */
    public void setGetSnmpRetryCount(final int retryCount) {
        getSnmpRetryCount = retryCount;
    }

    /**
     * SNMP RETRY 回数設定取得
     *
     * @return SNMP RETRY 回数
     */
    public int getGetSnmpRetryCount() {
        return getSnmpRetryCount;
    }

    public List<String> getResponseList(){
        return mResponseList;
    }
    public SnmpResult.SnmpState getSnmpState(){
        return mSnmpState;
    }

    public void open() throws MibCheckException {
        try {
            mClient = new SnmpClient();
            // A false bind and an IOException while resolving the host or creating the socket both
            // surface as EXP_OPEN.
            if(!mClient.bind(createConnectionSocket())){
                throw new MibCheckException(MibCheckException.ID.EXP_OPEN);
            }
        }
        catch (IOException e) {
            throw new MibCheckException(MibCheckException.ID.EXP_OPEN);
        }
    }

    private ISocket createConnectionSocket() throws IOException {

        final int timeout = snmpTimeout;
        final BrDatagramSocket socket = new BrDatagramSocket(InetAddress.getByName(mIpAddress), 161);
        // The timeout is read when open runs, so setSnmpTimeout must be called before open to
        // affect the socket.
        socket.setSoTimeout(timeout);

        return socket;
    }

    public void close() throws MibCheckException {
        try {
            if(mClient != null) {
                mClient.close();
                // Nulling the client lets close be called again without effect; queries then fail
                // until open is called again.
                mClient = null;
            }
        } catch (IOException e) {
            throw new MibCheckException(MibCheckException.ID.EXP_IO);
        }
    }

    public void query() throws MibCheckException {
        SnmpRequest req = new SnmpRequest();
        req.addVarbind(mMibOID);

        SnmpResult result;
        try {
            // mClient must have been set by open; before open or after close it is null.
            result = mClient.requestGet(req, snmpTimeout, getSnmpRetryCount);
        } catch (IOException e) {
            throw new MibCheckException(MibCheckException.ID.EXP_IO);
        }
        // On any other state nothing is added and no exception is thrown, so an empty list can
        // also mean failure.
        if (result.state == SnmpResult.SnmpState.SuccessRequest) {
            for(Varbind vb: result.results) {
                // A value whose text is a single form-feed character stops the scan; values
                // already added stay and later varbinds are dropped.
                if (vb.getValue().toString().equals("\f")) {
                    return;
                } else {
                    mResponseList.add(vb.getValue().toString());
                }
            }
        }
    }

    public void adjustMib() throws MibCheckException {
        // 0xA3: SNMP SetRequest PDU type
        SnmpRequest req = new SnmpRequest((byte) -93, "internal");
        req.addVarbind(mMibOID, mMibValue);

        SnmpResult result;
        try {
            // Uses the class defaults, so the instance timeout and retry setters have no effect
            // here.
            result = mClient.requestGet(req, MibExecuteClient.SNMP_TIMEOUT, MibExecuteClient.SNMP_RETRY_COUNT);
        } catch (IOException e) {
            throw new MibCheckException(MibCheckException.ID.EXP_IO);
        }
        // A failed set does not throw; callers read the outcome through getSnmpState.
        mSnmpState = result.state;
    }
}
