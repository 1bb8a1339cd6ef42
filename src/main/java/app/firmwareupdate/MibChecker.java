/*
 * Talks to one host's MIB either over SNMP through a UDP socket on port 161 or through a
 * PhoenixClient. open() must run first: it creates and binds the SnmpClient that readStrings() and
 * the SNMP branch of check() use, and close() releases it. readStrings() appends string values to
 * results, while check() only updates state.
 */
package app.firmwareupdate;

import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.mfc.phoenix.vcards.MibResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResult;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;

import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.Varbind;
import com.obvovan.sdk.network.BrDatagramSocket;

/**
 * Access to Mib OBjects
 */
public class MibChecker {
	private String host;
	private String community;
	/**
	 * Serves as the socket read timeout and is used by readStrings(); the SNMP branch of check()
	 * passes its own fixed 3000 ms and 5 retries instead.
	 */
	private int timeoutMs = 3000;
	private int retryCount = 5;
	private int mibId;
	private SnmpClient snmpSession;
	@Getter
	List<String> results = new ArrayList<String>();
	@Getter
	private SnmpResult.SnmpState state = SnmpResult.SnmpState.SuccessRequest;
	/**
	 * When non-null, check() uses this client and never touches the SNMP session.
	 */
	private PhoenixClient phoenixClient;
	
	public MibChecker(String host, String community) {
		this.host = host;
		this.community = community;
	}
	
	public MibChecker(String host, String community, int mibId) {
		this.host = host;
		this.community = community;
		this.mibId = mibId;
	}
	
	public MibChecker(String host, String community, int mibId, PhoenixClient phoenixClient) {
		this.host = host;
		this.community = community;
		this.mibId = mibId;
		this.phoenixClient = phoenixClient;
	}
	
	private ISocket createTransport() throws IOException {
		int timeout = timeoutMs;
		// Port 161 is the standard SNMP agent port. The host is resolved here, so an unknown name
		// raises UnknownHostException, an IOException that open() turns into EXP_OPEN.
		BrDatagramSocket transport = new BrDatagramSocket(InetAddress.getByName(host), 161);
		transport.setSoTimeout(timeout);
		return transport;
	}

	/**
	 * Sends the MIB value to the device and records the resulting state
	 * @throws MibCheckException
	 */
	public void check() throws MibCheckException {
		if (null!=phoenixClient) {
				int status;
				try {
					status = phoenixClient.setMibValue(community, mibId);
				} catch (IOException e) {
					throw new MibCheckException(MibCheckException.ID.EXP_IO);
				}
				
				// Status codes map as follows: NOSUCHNAME to ErrorRequestNoSuchName, OK to
				// SuccessRequest, and any other value to ErrorRequestInvalid.
				if (MibResult.MibResultStatus.MIB_STSCODE_NOSUCHNAME.value() == status) {
					this.state = SnmpResult.SnmpState.ErrorRequestNoSuchName;
					return;
				} else {
					this.state =
						(MibResult.MibResultStatus.MIB_STSCODE_OK.value() == status) ? 
									SnmpResult.SnmpState.SuccessRequest
									: SnmpResult.SnmpState.ErrorRequestInvalid;
					return;
				}
		} else {
			SnmpResult result;
			// 0xA3 request sent with the "internal" community
			SnmpRequest pdu = new SnmpRequest((byte)-93, "internal");
			pdu.addVarbind(this.community, this.mibId);
			try {
				// Needs a prior open(), since snmpSession is only assigned there; an IOException
				// becomes EXP_IO and leaves state unchanged.
				result = this.snmpSession.requestGet(pdu, 3000, 5);
			} catch (IOException e) {
				throw new MibCheckException(MibCheckException.ID.EXP_IO);
			}
	
			this.state = result.state;
			return;
		}
	}

	/**
	 * Dispose opened sockets
	 * @throws MibCheckException
	 */
	public void close() throws MibCheckException {
		try {
			if (this.snmpSession != null) {
				this.snmpSession.close();
				// Nulling the session lets a second close() do nothing.
				this.snmpSession = null;
			}

		} catch (IOException exc) {
			throw new MibCheckException(MibCheckException.ID.EXP_IO);
		}
	}

	/**
	 * Opens the SNMP session to the host
	 * @throws MibCheckException
	 */
	public void open() throws MibCheckException {
		try {
			// The client is assigned before bind, so after a failed bind close() can still release
			// it.
			this.snmpSession = new SnmpClient();
			if (!this.snmpSession.bind(this.createTransport())) {
				throw new MibCheckException(MibCheckException.ID.EXP_OPEN);
			}
		} catch (IOException e) {
			throw new MibCheckException(MibCheckException.ID.EXP_OPEN);
		}
	}

	/**
	 * Reads string values from the device into the results, stopping at a form feed value
	 * @throws MibCheckException
	 */
	public void readStrings() throws MibCheckException {
		
		SnmpRequest command = new SnmpRequest();
		command.addVarbind(this.community);

		SnmpResult result;
		try {
			result = this.snmpSession.requestGet(command, this.timeoutMs,
					this.retryCount);
		} catch (IOException e) {
			throw new MibCheckException(MibCheckException.ID.EXP_IO);
		}

		// Any other state adds nothing and throws nothing, so callers see only an unchanged
		// results list.
		if (result.state == SnmpResult.SnmpState.SuccessRequest) {
			Iterator iter = result.results.iterator();

			while (iter.hasNext()) {
				Varbind val = (Varbind) iter.next();
				// A form-feed value marks the end; it and every later varbind are skipped, so
				// values "A", "\f", "B" yield just "A".
				if (val.getValue().toString().equals("\f")) {
					break;
				}

				this.results.add(val.getValue().toString());
			}
		}
	}

	/**
	 * @param retryCount The retryCount to set.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @param timeoutMs The timeoutMs to set.
	 */
	public void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
}
