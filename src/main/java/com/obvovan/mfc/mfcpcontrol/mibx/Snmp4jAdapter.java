/*
 * Reads single SNMP values from a device over UDP with SNMPv1 GET requests. getValue validates its
 * arguments, checks a cached reachability flag, builds a GET PDU for one OID, sends it to a target
 * cached per address, then checks the response and the SNMP type before converting to the
 * requested Java class. One Snmp session is opened in the constructor and shared by all calls. The
 * reachability flag, the last address and the time of the last check are shared across calls and
 * across addresses.
 */
package com.obvovan.mfc.mfcpcontrol.mibx;

import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlUnsupportedOperationException;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

import lombok.SneakyThrows;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class Snmp4jAdapter implements MibPortAdapter {
	/**
	 * Builds a PDU with one binding for the given OID and GET as the type; setTypeEx changes the
	 * type and returns the same object for chaining.
	 */
	static class PDUex extends PDU {
		PDUex(final OID oid) {
			super.add(new VariableBinding(oid));
			super.setType(PDU.GET);
		}

		public PDUex setTypeEx(final int type) {
			super.setType(type);
			return this;
		}
	}

	/**
	 * Targets are created lazily: get builds and stores a target on a miss, so every lookup
	 * returns a non-null target. Keys are weakly held, so an entry can vanish once the InetAddress
	 * is no longer strongly referenced, and the next get recreates it. Only get is overridden.
	 */
	private Map<InetAddress, CommunityTarget> addressTargets = new WeakHashMap<InetAddress, CommunityTarget>() {
		@Override
		public CommunityTarget get(final Object o) {
			final InetAddress address = (InetAddress) o;
			CommunityTarget communityTarget = super.get(address);
			if (null == communityTarget) {
				communityTarget = createTarget(address);
				super.put(address, communityTarget);
			}
			return communityTarget;
		}
	};
	/**
	 * Read only when a target is created, so changing these later does not affect targets already
	 * cached.
	 */
	private int retries = 6;
	/**
	 * SNMP4J timeouts are in milliseconds, so each try waits 100 ms.
	 */
	private int timeout = 100;
	private final Snmp snmp;
	/**
	 * Shared by every address: lastAddress is the address of the previous call, and reachable is
	 * cleared only by a failed ping or an IOException in sendRequest.
	 */
	private long lastReachableCheck = 0;
	private boolean reachable = false;
	private InetAddress lastAddress = null;

	public Snmp4jAdapter() throws SocketException {
		final TransportMapping<UdpAddress> transport;
		try {
			transport = new DefaultUdpTransportMapping();
			// listen starts receiving responses on the transport; without it sent requests would
			// get no replies.
			transport.listen();
		} catch (final IOException e) {
			// The IOException is rethrown as the SocketException the constructor declares, keeping
			// the original as its cause.
			throw (SocketException) new SocketException(e.getMessage()).initCause(e);
		}
		snmp = new Snmp(transport);
	}

	private void checkType(final MibPortAdapter.MibType type, final Variable var, final String oidString)
			throws MibControlUnsupportedOperationException {
		// Each enabled check compares the declared MibType with the SNMP4J class of the variable
		// actually returned; types not listed here pass without a check.
		if (MibType.OID.equals(type) && !(var instanceof OID)) {
			throw new MibControlUnsupportedOperationException(
					"Snmp4jAdapter(" + oidString + "):not found OID this is " + var.getClass().getSimpleName());
		}
		if (MibType.OctetString.equals(type) && !(var instanceof OctetString)) {
			throw new MibControlUnsupportedOperationException(
					"Snmp4jAdapter(" + oidString + "):not found OctetString this is " + var.getClass().getSimpleName());
		}
		if (MibType.Counter32.equals(type) && !(var instanceof Counter32)) {
			throw new MibControlUnsupportedOperationException(
					"Snmp4jAdapter(" + oidString + "):not found Counter32 this is " + var.getClass().getSimpleName());
		}
		if (MibType.Gauge32.equals(type) && !(var instanceof Gauge32)) {
			throw new MibControlUnsupportedOperationException(
					"Snmp4jAdapter(" + oidString + "):not found Gauge32 this is " + var.getClass().getSimpleName());
		}
		if (MibType.TimeTicks.equals(type) && !(var instanceof TimeTicks)) {
			throw new MibControlUnsupportedOperationException(
					"Snmp4jAdapter(" + oidString + "):not found TimeTicks this is " + var.getClass().getSimpleName());
		}
	}

	private CommunityTarget createTarget(final InetAddress inetAddress) {
		// Port 161 is the standard SNMP agent port; the community string, version, retries and
		// timeout are fixed when the target is made.
		final UdpAddress address = new UdpAddress(inetAddress, 161);
		final CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString("public"));
		target.setAddress(address);
		target.setVersion(0); // SNMPv1
		target.setRetries(retries);
		target.setTimeout(timeout);
		return target;
	}

	private Variable extractVariable(final ResponseEvent response, final OID oid) throws MibControlException {
		// Each check below raises a MibControlException tagged with the dotted OID, so callers can
		// tell which request failed.
		if (null == response) {
			throw new MibControlException("no response event.").setOidString(oid.toDottedString());
		}

		final PDU responsePdu = response.getResponse();
		// SNMP4J leaves the response PDU null when no reply arrives within the retries and
		// timeout.
		if (null == responsePdu) {
			throw new MibControlException("no response value, maybe timeout.").setOidString(oid.toDottedString());
		}

		// A non-zero error status from the agent is reported with SNMP4J's text for that status.
		if (responsePdu.getErrorStatus() != PDU.noError) {
			throw new MibControlException(responsePdu.getErrorStatusText()).setOidString(oid.toDottedString());
		}

		// The variable is looked up by the same OID that was requested.
		final Variable variable = responsePdu.getVariable(oid);
		if (null == variable) {
			throw new MibControlException("response null").setOidString(oid.toDottedString());
		}

		// isException is true for SNMP exception values such as noSuchObject, noSuchInstance and
		// endOfMibView.
		if (variable.isException()) {
			throw new MibControlException("mib exception").setOidString(oid.toDottedString());
		}
		return variable;
	}

	private boolean isReachable(final InetAddress inetAddress) {
		final long now = System.currentTimeMillis();
		// A ping is tried only when the same address is asked again after it was marked
		// unreachable; any other case is reported reachable without a network check.
		if ((null == lastAddress) || !lastAddress.equals(inetAddress) || reachable) {
			// printer address changed, first call, or still reachable.
			reachable = true;
		} else {
			// Pings are spaced at least 2 seconds apart; between them the last result stands. For
			// example, a call 1.5 s after a failed ping returns false without pinging again.
			if (now - lastReachableCheck >= 2 * 1000) {
				try {
					// If a response is given by a ping, do not hesitate to
					// communicate SNMP
					reachable = inetAddress.isReachable(500);
				} catch (final IOException e) {
					// Hope valid
					reachable = true;
				}
				// The time is stamped only when a ping runs, so the 2-second window counts from
				// the last actual check.
				lastReachableCheck = now;
			}
		}
		// Stored on every call, so switching to another address and back resets the check to
		// reachable.
		lastAddress = inetAddress;
		return reachable;
	}

	private ResponseEvent sendRequest(final PDU pdu, final InetAddress inetAddress) throws MibControlException {
		try {
			CommunityTarget target = null;
			// The overridden get creates and caches the target on first use for this address.
			target = addressTargets.get(inetAddress);
			return snmp.send(pdu, target);
		} catch (final IOException e) {
			// Clearing the flag makes the next call to the same address ping before sending.
			reachable = false;
			throw new MibControlException("SNMP4J ERROR", e);
		}
	}

	@Override
	@SneakyThrows
	public <T> T getValue(final InetAddress inetAddress, final String oidString, final MibType type, final Class<T> returnClazz) {
		// The address is checked first and reachability second, both before the other arguments
		// are validated.
		if (null == inetAddress) {
			throw new MibControlException(Snmp4jAdapter.class.getSimpleName() + ": inetAddress=null");
		}
		if (!isReachable(inetAddress)) {
			throw new MibControlException(Snmp4jAdapter.class.getSimpleName() + ": maybe unreachable").setInetAddress(
					inetAddress);
		}
		// Argument errors are IllegalArgumentException, unlike the MibControlException raised for
		// address and network problems.
		if ((null == type) || (null == returnClazz)) {
			throw new IllegalArgumentException(Snmp4jAdapter.class.getSimpleName() + ": mibType or returnClazz=null");
		}
		if (null == oidString) {
			throw new IllegalArgumentException("Snmp4jAdapter((null))params maybe null");
		}
		// The return class must be exactly the class the MibType declares; a subclass or supertype
		// is rejected.
		if (!type.getValueClass().equals(returnClazz)) {
			throw new IllegalArgumentException("not support returnClazz");
		}

		OID oid = null;
		try {
			// A malformed OID string surfaces as a RuntimeException from the OID constructor and
			// is rewrapped with the string for context.
			oid = new OID(oidString);
		} catch (final RuntimeException e) {
			throw new MibControlUnsupportedOperationException("Snmp4jAdapter(" + oidString + "): maybe wrong OID", e);
		}

		final PDU pdu = new PDU();
		pdu.add(new VariableBinding(oid));
		pdu.setType(PDU.GET);

		final ResponseEvent response = sendRequest(pdu, inetAddress);
		final Variable var = extractVariable(response, oid);
		// Checked before conversion so a declared type that does not match what came back fails
		// with a clear message instead of a bad conversion.
		checkType(type, var, oidString);
		try {
			// from here, unexpected data maybe hit.
			if (Integer.class.equals(returnClazz)) {
				// The unchecked casts match because returnClazz was compared to this same class
				// just above.
				return (T) Integer.valueOf(var.toInt());
			} else if (Long.class.equals(returnClazz)) {
				return (T) Long.valueOf(var.toLong());
			} else if (String.class.equals(returnClazz)) {
				return (T) var.toString();
			} else if (ByteBuffer.class.equals(returnClazz)) {
				// Only octet strings can become a ByteBuffer; the buffer wraps the array from
				// toByteArray.
				if (var instanceof OctetString) {
					return (T) ByteBuffer.wrap(((OctetString) var).toByteArray());
				} else {
					throw new MibControlUnsupportedOperationException("can't convert this is "
							+ var.getClass().getSimpleName());
				}
			} else {
				// Any other return class gives null rather than an exception.
				return null;
			}
		} catch (final MibControlUnsupportedOperationException e) {
			// Rethrown as is so the wrapper below does not wrap it a second time.
			throw e;
		} catch (final RuntimeException e) {
			throw new MibControlUnsupportedOperationException("Snmp4jAdapter(" + oidString
					+ "): error when value convert", e);
		}
	}

}
