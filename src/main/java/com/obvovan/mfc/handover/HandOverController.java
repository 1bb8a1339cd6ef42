/*
 * Runs a hand-over. Callers inject the Wi-Fi local and P2P controls, an address resolver, the
 * event and optionally a config through chainable setters, then call startHandOver. That call
 * passes this controller to the event's execute method and stores the returned target as the
 * result. While execute runs, the event receives this controller and can use its reachability
 * probes (SNMP GET, InetAddress.isReachable, TCP connect) and notifyListener, which reaches the
 * listener given for that run. cleanup afterwards restores the local Wi-Fi state, disconnects a
 * P2P link the event set up, and clears the result.
 */
package com.obvovan.mfc.handover;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.SystemClock;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.NonNull;
import lombok.SneakyThrows;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 *
 * H/Oを実行するヘルパークラスです
 *
 */
public class HandOverController {

	@Getter
	private HoConfig hoConfig = new HoConfig();

	/**
	 * Maps a node string to an address; resolveAddress delegates to it.
	 */
	public interface NodeAddressResolver {
		InetAddress getInetAddressByNode(String node);
	}

	private static final Logger logger = Logger.getLogger(HandOverController.class.getName());
	private static final String tag   = "" + HandOverController.class.getSimpleName();

	private WifiP2PForegroundControl wifiP2pControl = null;
	private WifiLocalForegroundControl wifiLocalControl = null;
	private NodeAddressResolver   hoCheckAdapter = null;
	private HandOverEvent               hoEvent         = null;

	/**
	 * When true, the Wi-Fi control getters throw on a missing control; when false they hand back
	 * null.
	 */
	@Getter
	private boolean     strict          = true;
	/**
	 * Retry count and per-try timeout in milliseconds used by the three public reachability
	 * methods.
	 */
	private int         retryCount      = 3;
	private int         timeoutMs       = 1000;
	private int         handOverTimeout = 30000;

	/**
	 * Target returned by the last successful execute. A failing run leaves the previous value, and
	 * cleanup sets it to null.
	 */
	private HandOverEvent.HandOverTarget result       = null;
	/**
	 * Non-null only while startHandOverWithListener is running execute.
	 */
	private HandOverStatusListener listener = null;

	/**
	 * Returns obj unchanged unless it is null under strict mode.
	 */
	private <T> T requireOrThrow(T obj, String message) throws HandOverIOException {
		if(obj == null && strict) {
			throw new HandOverIOException(message);
		}
		return obj;
	}
	/**
	 * Any exception, not only IOException, counts as unreachable. The timeout is in milliseconds.
	 */
	private boolean isReachable(
			InetAddress address,
			int timeoutMills
	 ) {
		try {
			return address.isReachable(timeoutMills);
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	private boolean isReachableQuietly(
			InetAddress address,
			int timeoutMills
	) {
		try {
			return address.isReachable(timeoutMills);
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * Sends one SNMPv1 GET to UDP port 161 with community "public" and lets snmp4j handle the
	 * retries. Any reply PDU counts as reachable, whatever its error status. Null input, a timeout
	 * or any exception gives false.
	 */
	private boolean snmpReachable(
			InetAddress address,
			int timeout,
			int retry
	) {
		if(
				address != null &&
				address.getHostAddress() != null
		) {
			// Strips any "/" so the address fits the "udp:<ip>/161" form that GenericAddress.parse
			// reads.
			final String ip = address.getHostAddress().replace("/", "");
			Snmp snmp = null;
			try {
				final Address targetAddress = GenericAddress.parse(String.format("udp:%s/161", ip));
				final TransportMapping<UdpAddress> transport = new DefaultUdpTransportMapping();
				snmp = new Snmp(transport);
				// The transport must be listening before send so the reply can be received.
				transport.listen();

				final org.snmp4j.CommunityTarget target = new org.snmp4j.CommunityTarget();
				target.setCommunity(new OctetString("public"));
				target.setAddress(targetAddress);
				target.setRetries(retry);
				target.setTimeout(timeout);
				target.setVersion(org.snmp4j.mp.SnmpConstants.version1);
				final PDU pdu = new PDU();
				pdu.add(new VariableBinding(new OID(new int[]{1, 3, 6, 1, 4, 1, 2435, 2, 3, 9, 4, 2, 1, 5, 5, 1, 0})));
				pdu.setType(PDU.GET);
				// Blocks until a reply arrives or every retry times out; on timeout the event
				// carries a null response.
				final ResponseEvent response = snmp.send(pdu, target);
				if(response != null && response.getResponse() != null) {
					return true;
				}
			} catch (Exception e) {
			} finally {
				// Closes the session on every path so each probe releases its UDP transport.
				closeQuietly(snmp);
			}
		}
		return false;
	}
	/**
	 * Unlike snmpReachable, snmp4j retries are 0 here and this loop retries instead. A send that
	 * completes returns at once, and only an exception triggers a 1 s wait and another try. With
	 * retry=3 that means at most 3 sends; with retry<=0 nothing is sent and the result is false.
	 */
	private boolean snmpRetryReachable(
			InetAddress address,
			int timeout,
			int retry
			) throws InterruptedException {
		if(address != null && address.getHostAddress() != null) {
			final String ip = address.getHostAddress().replace("/", "");
			final int retryMax = retry;
			for (int i = 0; i < retryMax; i++) {
				Snmp snmp = null;
				try {
					final Address targetAddress = GenericAddress.parse(String.format("udp:%s/161", ip));
					final TransportMapping<UdpAddress> transport = new DefaultUdpTransportMapping();
					snmp = new Snmp(transport);
					transport.listen();

					final org.snmp4j.CommunityTarget target = new org.snmp4j.CommunityTarget();
					target.setCommunity(new OctetString("public"));
					target.setAddress(targetAddress);
					target.setRetries(0);
					target.setTimeout(timeout);
					target.setVersion(org.snmp4j.mp.SnmpConstants.version1);
					final PDU pdu = new PDU();
					pdu.add(new VariableBinding(new OID(new int[]{1, 3, 6, 1, 4, 1, 2435, 2, 3, 9, 4, 2, 1, 5, 5, 1, 0})));
					pdu.setType(PDU.GET);
					final ResponseEvent response = snmp.send(pdu, target);
					// 再試行は例外発生時のみ
					return response != null && response.getResponse() != null;
				}catch (Exception e) {
					// Waits up to 1 s on this controller's monitor. A notify on this object ends
					// the wait early, and an interrupt propagates as InterruptedException.
					synchronized (this) {
						wait(1000);
					}
				} finally {
					closeQuietly(snmp);
				}
			}
		}
		return false;
	}
	/**
	 * Closes the session and with it its UDP transport and listener thread.
	 */
	private static void closeQuietly(Snmp snmp) {
		if(snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * True only for an MBeam event that reports easy setup support.
	 */
	private boolean isMBeamHandOver() {
		return hoEvent != null && hoEvent instanceof MBeamHoEvent && ((MBeamHoEvent)hoEvent).isEasySetupSupported();
	}
	public static boolean isConnectedOrInvited(WifiP2pDevice dev) {
		if(dev == null) return false;
		return (dev.status == WifiP2pDevice.CONNECTED || dev.status == WifiP2pDevice.INVITED);
	}
	public static boolean hasConnectedOrInvitedDevice(WifiP2pDeviceList source) {
		final Collection<WifiP2pDevice> devices = (source != null)?source.getDeviceList():null;
		if(devices == null) return false;
		for(WifiP2pDevice device : devices) {
			if(isConnectedOrInvited(device)) return true;
		}
		return false;
	}

	/**
	 * 指定ipに対してsnmpとisReachableを利用して対象への疎通可否を確認します
	 */
	private boolean checkReachableAnyMethod(
			InetAddress address,
			int retry,
			int timeout
	) {
		// SNMP uses the timeouts from hoConfig. The retry and timeout parameters only drive the
		// isReachable loop, which has no pause between tries: retry=3 and timeout=1000 adds up to
		// about 3 s after SNMP fails.
		boolean    reachableWithSnmp = snmpReachableWithConfig(address);
		if(reachableWithSnmp) {
			return true;
		}

		for(int ii = 0; ii < retry; ii++) {
			boolean reachableWithIp = isReachable(address, timeout);
			if(reachableWithIp) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Picks the port from the configured function and falls back to 9100 for any other value. Each
	 * try sleeps 1 s, then connects with the given timeout. A ConnectException or other
	 * IOException adds another 1 s sleep unless it was the last try; a SocketTimeoutException does
	 * not. For example, retry=3 with all refused spends 3+2 = 5 s sleeping.
	 */
	private boolean tcpConnectRetry(InetAddress address, int retry, int timeout, HoConfig hoConfig) {
		int     defPort = 9100;
		final HoConfig.Function func = hoConfig.getFunction();
		switch (func) {
			case Snmp:  defPort = 161;   break;
			case Print: defPort = 9100;  break;
			case Scan:  defPort = 54921; break;
		}
		for (int i = retry; i > 0; i--) {
			final int remaining = i - 1;
			boolean reachable = false;
			Socket socket     = null;
			SystemClock.sleep(1000);
			try {
				socket = new Socket();
				if (socket.isConnected()) {
					return true;
				}
				socket.connect(new InetSocketAddress(address, defPort), timeout);
				reachable = socket.isConnected();
				if (reachable) {
					return true;
				}
			} catch (ConnectException e) {
				e.printStackTrace();
				if (remaining > 0) {
					SystemClock.sleep(1000);
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if (remaining > 0) {
					SystemClock.sleep(1000);
				}
			} finally {
				// Closes the socket after every try, whether or not it connected, so no connection
				// is kept.
				if (socket != null) {
					if(!socket.isInputShutdown()) {
						try {
							socket.shutdownInput();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(!socket.isOutputShutdown()) {
						try {
							socket.shutdownOutput();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(!socket.isClosed()) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
							SystemClock.sleep(1000);
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * SNMP first, retrying only on exceptions, then isReachableQuietly with a 1 s wait after each
	 * failed try, including the last. retry=3 and timeout=1000 can take about 6 s after SNMP.
	 */
	private boolean waitForReachable(InetAddress address, int retry, int timeout) throws InterruptedException {
		if(snmpRetryWithConfig(address)) {
			return true;
		}
		for (int i = 0; i < retry; i++) {
			final boolean reachable = isReachableQuietly(address, timeout);
			if(reachable) {
				return true;
			}
			synchronized (this) {
				wait(1000);
			}
		}
		return false;
	}
	private boolean snmpReachableWithConfig(InetAddress address) {
		return snmpReachable(address, hoConfig.getTimeouts().getSnmpTimeout(), hoConfig.getTimeouts().getSnmpRetry());
	}
	private boolean snmpRetryWithConfig(InetAddress address) throws InterruptedException {
		return snmpRetryReachable(address, hoConfig.getTimeouts().getSnmpTimeout(), hoConfig.getTimeouts().getSnmpRetry());
	}
	/**
	 * H/O前の確認に使われるアダプターを設定します
	 * @param adapter アダプタークラス
	 * @return this(チェーンメソッド用
	 */
	public HandOverController setHoCheckAdapter(NodeAddressResolver adapter) {
		this.hoCheckAdapter = adapter;
		return this;
	}
	public HandOverController setHoConfig(@NonNull HoConfig hoConfig) {
		this.hoConfig = hoConfig;
		return this;
	}
	/**
	 * H/Oのイベントを設定します
	 * @return this(チェーンメソッドをサポートするため
	 */
	public HandOverController setHoEvent(HandOverEvent hoEvent) {
		this.hoEvent = hoEvent;
		return this;
	}
	/**
	 * WifiLocalの制御クラスを設定します
	 * @return this(チェーンメソッドをサポートするため
	 */
	public HandOverController setWifiLocalControl(WifiLocalForegroundControl localControl) {
		this.wifiLocalControl = localControl;
		return this;
	}
	/**
	 * Wifi-Directの制御クラスを設定します
	 * @return this(チェーンメソッドをサポートするため
	 */
	public HandOverController setWifiP2pControl(WifiP2PForegroundControl p2pControl) {
		this.wifiP2pControl = p2pControl;
		return this;
	}

	/**
	 * H/Oの結果が格納されます
	 */
	public HandOverEvent.HandOverTarget getResult() {
		return result;
	}

	/**
	 * H/Oの前にIPを取得したい場合に使用します
	 * @return IP
	 * @throws UnknownHostException
	 */
	public InetAddress resolveAddress(String nodeWithPort) throws UnknownHostException {
		// Without an adapter no address can be resolved, so this throws instead of returning null.
		if(hoCheckAdapter == null) {
			throw new UnknownHostException("can't get because HandOverController#hoCheckAdapter=null.");
		}
		return hoCheckAdapter.getInetAddressByNode(nodeWithPort);
	}
	public int getHandOverTimeout() {
		return handOverTimeout;
	}
	/**
	 * Under strict mode this throws HandOverIOException when setWifiLocalControl was not called.
	 */
	public WifiLocalForegroundControl getWifiLocalControl() throws HandOverIOException {
		return requireOrThrow(wifiLocalControl, "wifiLocalControl=null please set HandOverController#setWifiLocalControl().");
	}
	public WifiP2PForegroundControl getWifiP2pControl() throws HandOverIOException {
		return requireOrThrow(wifiP2pControl, "wifiP2pControl=null please set HandOverController#setWifiP2pControl().");
	}

	/**
	 * H/Oを開始します
	 * @return H/O後のTarget
	 */
	public HandOverEvent.HandOverTarget     startHandOver() throws HandOverIOException, InterruptedException {
		return startHandOverWithListener(null);
	}
	/**
	 * H/Oを開始します
	 * @return H/O後のTarget
	 */
	@SneakyThrows
	public HandOverEvent.HandOverTarget     startHandOverWithListener(HandOverStatusListener listener) throws HandOverIOException, InterruptedException {

        // setHoEvent must be called before starting.
        if(hoEvent == null) {
            throw new HandOverIOException("hoEvent=null please set HandOverController#setHoEvent");
        }
        try {
			// The listener lives only for this run; the finally block clears it even on
			// exceptions, so notifyListener outside a run does nothing.
			this.listener = listener;
			// result is assigned only when execute returns normally.
			return result = hoEvent.execute(this);
        } finally {
			this.listener = null;
		}
	}

	/**
	 * 接続先を厳格に判断する
	 */
	public boolean isStrict() {
		return strict;
	}
	/**
	 * TCPの疎通確認を行います
	 * @param address 疎通先アドレス
	 * @return true=疎通あり
	 */
	public boolean                          isTcpReachable(InetAddress address)                                                 {
		// Uses the fixed retryCount of 3 and timeoutMs of 1000 along with the current hoConfig.
		return tcpConnectRetry(address, retryCount, timeoutMs, hoConfig);
	}
	public boolean                          waitUntilReachable(InetAddress address) throws InterruptedException {
		return waitForReachable(address, retryCount, timeoutMs);
	}
    public boolean                          isReachableWithRetries(InetAddress address)                                         {
        return checkReachableAnyMethod(address, retryCount, timeoutMs);
    }

	/**
	 * リスナーに状態を通知します
	 */
	public void                             notifyListener(String state)                                                        {
		if(listener != null) listener.onStatus(state);
	}

    public void cleanup() {
        if(wifiLocalControl != null) {
            wifiLocalControl.restoreState();
        }
        // Disconnects P2P only for an MBeam easy-setup event that reports it did the P2P setup. An
        // IOException is ignored so the result is still cleared.
        if(wifiP2pControl != null && isMBeamHandOver()) {
            if(hoEvent instanceof MBeamHoEvent && ((MBeamHoEvent)hoEvent).isDidP2pSetup()) {
                try {
                    wifiP2pControl.disconnect();
                } catch (IOException e) {

                }
            }
        }
        // リソースのクリーンアップ
        result = null;
    }


}
