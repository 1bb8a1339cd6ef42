/*
 * Finds network devices by sending an SNMP get request for the OIDs a subclass supplies to each
 * configured address, and collecting the source addresses of valid replies. discover() runs one
 * pass over all targets on the calling thread and returns descriptors built by the subclass's
 * createDescriptor. startDiscovery() instead runs DiscoveryTask on the app executor, which repeats
 * passes until stopDiscovery() or dispose() cancels it, and reports each new host to a listener.
 * Both paths go through searchHosts, which opens a fresh UDP socket per target, sends through
 * sendPacket and reads replies through receiveAddress and isValidResponse.
 */
package brother.discovery;

import android.content.Context;
import android.util.Pair;

import com.obvovan.sdk.common.ConnectorDescriptor;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpDecoder;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpResponse;
import registry.AppRegistry;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.SnmpRequest;
import scan.ScanCallbacks;

abstract public class BroadcastDiscovery extends ScanCallbacks {

	// search target list
	private List<Pair<String, Boolean>> targets = new ArrayList<Pair<String, Boolean>>();

	// 共通
	private List<String> oidList = null;

	private int requestId = 0;
	private Context context = null;
	private DiscoveryTask task = null;

	/**
	 * constructor
	 */
	public BroadcastDiscovery(List<String> addrList) {
		super();
		
		for(String s : addrList)
		{
			targets.add(new Pair<String, Boolean>(s, false));
		}

		// loadAddresses is abstract and runs from this constructor, before the subclass's own
		// field initializers; its result is the OID list sent in every request.
		oidList = loadAddresses();
	}

	/**
	 * プリンタ検索
	 * 
	 * @param target
	 *            検索対象地址
	 * @return プリンタアドレス一覧
	 */
	private List<String> searchHosts(final String target,boolean checkbroadcast,List<String> oidList) {
		List<String> hosts = new ArrayList<>();
		DatagramSocket socket = null;

		try {
			// The request is encoded once, and the same bytes go into every datagram sent from
			// this socket.
			SnmpRequest request = new SnmpRequest((byte) 0xa0, requestId,
					0, "public");
			request.addOids(oidList);
			byte[] sendData = request.encode();

			socket = new DatagramSocket();
			socket.setBroadcast(checkbroadcast);
			socket.setSoTimeout(getTimeout());
			sendPacket(socket, target, sendData);
			// A broadcast target gets three identical datagrams, sent back to back; a unicast
			// target gets one.
			if(checkbroadcast) {
				sendPacket(socket, target, sendData);
				sendPacket(socket, target, sendData);
			}
			// Reads up to 16 replies, each waiting up to getTimeout() ms, so a silent target costs
			// 16 × 1000 ms = 16 s by default; invalid or repeated replies also use a slot, and
			// unicast stops at the first new address.
			for (int count = 0; count < 16; count++) {
				InetAddress addr = receiveAddress(socket);
				if(addr != null) {
					String value = addr.getHostAddress();
					if (!hosts.contains(value)) {
						hosts.add(value);
						if(!checkbroadcast) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// 検索中エラーは無視する
		} finally {
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		}
		return hosts;
	}

	/**
	 * 有効な応答か判定
	 * 
	 * @param dataStream
	 *            応答データ
	 * @return true:有効的 / false:無効的
	 */
	private boolean isValidResponse(final ByteArrayInputStream dataStream) {
		try {
			SnmpResponse responsePdu = new SnmpDecoder().decode(dataStream,
					"public");
			// A reply counts only when it decodes with community "public", has error status and
			// index 0 and carries at least one binding; any decode failure yields false.
			if (responsePdu.getErrorStatus() == 0
					&& responsePdu.getErrorIndex() == 0
					&& responsePdu.getVariableBindings().size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * SNMP応答受信
	 * 
	 * @param socket
	 *            UDP接続
	 * @return SNMP応答情報
	 */
	synchronized private InetAddress receiveAddress(
			final DatagramSocket socket) {
		byte[] buf = new byte[1024];
		InetAddress address = null;
		try {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			// getData() returns the whole 1024-byte buffer, so the decoder also sees the unused
			// bytes after the datagram's end.
			if (isValidResponse(new ByteArrayInputStream(
					packet.getData()))) {
				address = packet.getAddress();
			}
		} catch (SocketTimeoutException e) {
			// 受信タイムアウトエラーは無視する
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	synchronized private void sendPacket(final DatagramSocket socket, final String address, final byte[] sendData) {
		try {
			// The name is resolved on every send; a resolution or send failure is printed and
			// swallowed, leaving the caller to time out on its receives.
			InetAddress target = InetAddress.getByName(address);
			// Send SNMP request packet.
			socket.send(new DatagramPacket(sendData, sendData.length, target, 161));
		} catch (Exception e) {
			// 検索中エラーは無視する
			e.printStackTrace();
		}

	}

	/**
	 * 検索タスク
	 */
	private class DiscoveryTask implements Runnable {
		private ScanCallbacks.Listener listener = null;
		private volatile boolean isCanceled = false;
		private List<String> foundHosts = new ArrayList<>();
		/**
		 * constructor
		 * 
		 * @param listener
		 *            プリンタ検索通知リスナー
		 */
		public DiscoveryTask(final ScanCallbacks.Listener listener) {
			super();
			this.listener = listener;
		}

		/**
		 * タスクキャンセル
		 */
		public void cancel() {
			isCanceled = true;
		}

		@Override
		public void run() {

			foundHosts = new ArrayList<>();
			// 処理を無限ループ
			while (!isCanceled) {
				for (Pair<String, Boolean> t : targets) {
					// Hosts already reported in this run are skipped, so the listener hears each
					// address at most once per task, and a host whose descriptor came back null is
					// never retried.
					List<String> hosts = searchHosts(t.first, (t.first.endsWith(".255") || t.second),oidList);
					for (String host : hosts) {
						if (foundHosts.contains(host)) {
							continue;
						}

						foundHosts.add(host);
						NetworkConnectorDescriptor desc = createDescriptor(host);
						if (desc != null && listener != null) {
							listener.onDeviceFound(desc);
						}
					}
				}
			}
		}

	}

	protected int getTimeout() {
		return 1000;
	}

	public void startDiscovery(final ScanCallbacks.Listener listener) {
		// Only one task runs at a time; stopDiscovery clears the reference so a later start
		// creates a new task, but dispose keeps it, so starting after dispose does nothing.
		if (task == null) {
			task = new DiscoveryTask(listener);
			AppRegistry.getExecutor().execute(task);
		}
	}

	/**
	 * プリンタ検索停止
	 */
	public void stopDiscovery() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 終了処理
	 */
	public void dispose() {
		context = null;
		if (task != null) {
			task.cancel();
		}
	}

	public List<ConnectorDescriptor> discover() {
		List<ConnectorDescriptor> listdevice = new ArrayList<>();
		List<String> hosts = new ArrayList<>();

		for (Pair<String, Boolean> t : targets) {
			List<String> lhosts = searchHosts(t.first, (t.first.endsWith(".255") || t.second),oidList);
			for (String host : lhosts) {
				if (hosts.contains(host)) {
					continue;
				}
				hosts.add(host);
				NetworkConnectorDescriptor desc = createDescriptor(host);
				// Duplicates are dropped both by host string and by descriptor equals.
				if (desc != null 
						&& !listdevice.contains(desc)) {
					listdevice.add(desc);
				}
			}
		}

		return listdevice;
	}


	protected abstract NetworkConnectorDescriptor createDescriptor(String ipAddress);

	protected abstract List<String> loadAddresses();
}
