/*
 * Resolves a Wi-Fi Direct peer to a device descriptor once a group exists, builds a connector from
 * it, and reports the outcome on the handler's thread. run() takes one of two paths. As group
 * owner, it looks up the peer's IP in the kernel ARP table and falls back to broadcast discovery
 * matched by MAC. As a client, it uses the group owner's address directly. An optional function
 * narrows the lookup to devices that offer it.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCAddressListDiscovery;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCSpecificFunctionDeviceDiscovery;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Setter;

public class WifiDirectConnectTask implements Runnable
{
	private static final String TAG = "Tag." + WifiDirectConnectTask.class.getSimpleName();
	
	private Context context = null;
	private Handler handler = null;
	
	@Setter
	private WifiDirectPeer peer = null;
	@Setter
	private WifiP2pInfo groupInfo = null;
	private int timeoutMs = 31;
	private WifiDirectCallbacks.ConnectionCallback callback = null;
	
	@Setter
	private ConnectorDescriptor.Function function = null;
	
	public WifiDirectConnectTask(Context context, Handler handler, WifiDirectPeer peer, WifiP2pInfo groupInfo, int timeoutMs, WifiDirectCallbacks.ConnectionCallback callback) {
		this.context = context;
		this.handler = handler;
		this.peer = peer;
		this.groupInfo = groupInfo;
		this.timeoutMs = timeoutMs;
		this.callback = callback;
	}
	
	// Flips bit 0x80 of the fifth octet to get the group interface MAC address
	private String toGroupMacAddress(String mac)
	{
		// Example: "aa:bb:cc:dd:12:ff" becomes "aa:bb:cc:dd:92:ff", since 0x12 ^ 0x80 = 0x92; the
		// new octet is written as two lowercase hex digits. A null MAC yields an empty string.
		// Input needs at least six colon-separated octets.
		if(mac != null) {
			String fifthOctet = mac.split(":")[4];
			byte b = (byte)(0x80 ^ (0xff & (byte)Integer.parseInt(fifthOctet, 16)));
			String flippedOctet = String.format("%02x", 0xff & b);
			mac = mac.split(":")[0] + ":" + mac.split(":")[1] + ":" + mac.split(":")[2] + ":" + mac.split(":")[3] + ":" + flippedOctet + ":" + mac.split(":")[5];
		} else {
			mac = "";
		}
		return mac;
	}
	
	final private void closeQuietly(Closeable closeable)
	{
		if(closeable == null) {
			return;
		}
		
		try {
			closeable.close();
		} catch (IOException e) {}
	}
	
	/**
	 * If opening or reading fails, this returns the lines read so far, possibly none, instead of
	 * throwing.
	 */
	final private List<String> readLines(String file)
	{
		List<String> result = new ArrayList<String>();
		FileInputStream fis = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(new File(file));
			ir = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(ir);
			String line;
	        while ((line = br.readLine()) != null){
	        	result.add(line);
	        }
		} catch (IOException e) {
		} finally {
			closeQuietly(fis);
			closeQuietly(ir);
			closeQuietly(br);
		}
		return result;
	}
	
	/**
	 * Returns null when no MAC is given, an empty string when no ARP row matches, and otherwise
	 * the matching row's IP. Rows are compared, ignoring case, against the address after
	 * toGroupMacAddress.
	 */
	final private String findIpByMac(String mac)
	{
		if(mac != null && mac.length() > 0)
    	{
    		mac = toGroupMacAddress(mac);
    		List<String> out = readLines("/proc/net/arp");
    		if(out != null && out.size() > 1){
    			// Row 0 of /proc/net/arp is the header, so scanning starts at 1. Runs of spaces
    			// produce empty tokens, which are dropped; column 0 is then the IP and column 3
    			// the hardware address.
    			for (int i = 1; i < out.size(); i++) {
        			String row = out.get(i);
					String[] vals = row.split(" ");
					List<String> columns = new ArrayList<String>();
					int j = 0;
					for (j = 0; j < vals.length; j++) {
						if (vals[j] != null && vals[j].length() > 0) {
							columns.add(vals[j]);
						}
					}
					if (columns.size() > 4 && columns.get(3).equalsIgnoreCase(mac)) {
						return columns.get(0);
					}
				}
    		}
    		return "";
    	}
		
		return null;
	}
	
	/**
	 * A true result with a null connector is still delivered as onFailed. The callback is cleared
	 * once delivered, so a later call posts nothing.
	 */
	final private void notifyResult(final boolean connected, final IConnector connector)
	{
		if(callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(connected && connector != null) {
						callback.onConnected(connector);
					} else {
						callback.onFailed();
					}
					callback = null;
				}
			});
		}
	}
	
	/**
	 * Uses the broadcast address of the first IPv4 address on the interface holding
	 * groupOwnerAddr. A null address, no such interface, or any exception falls back to
	 * defaultAddr.
	 */
	private InetAddress findBroadcastAddress(InetAddress groupOwnerAddr, InetAddress defaultAddr)
	{
		try {
			if(groupOwnerAddr != null) {
				NetworkInterface ni = NetworkInterface.getByInetAddress(groupOwnerAddr);
				if(ni != null) {
					List<InterfaceAddress> lst = ni.getInterfaceAddresses();
					for(InterfaceAddress addr : lst) {
						if(addr.getAddress() instanceof Inet4Address) {
							return addr.getBroadcast();
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		return defaultAddr;
	}
	
	@Override
	public void run()
	{
		boolean connected = false;
		try {
			ConnectorDescriptor desc = null;
			
			if(groupInfo.groupFormed && groupInfo.isGroupOwner) {
				String mac = peer.getDeviceAddress();
				long t0 = System.currentTimeMillis();
				String ip;
				// Keeps re-reading the ARP table until an IP appears or 10 seconds have passed.
				// Time is checked only after a lookup, so at least one lookup runs.
				do {
					long t1 = System.currentTimeMillis();
					ip = findIpByMac(mac);
					if((ip == null || "".equals(ip)) && (t1 - t0 >= 10000)) {
						break;
					}
				} while(ip == null || "".equals(ip));
				
				final int RETRY = 5;
				int i = 0;
				
				if(ip != null && !"".equals(ip)) {
					ConnectorDescriptor.Function fn = function;
					// The counter is raised before the check, so with RETRY = 5 at most four
					// attempts run (i = 1 to 4). The loop repeats while desc is null, has no model
					// name, or reports "Default Device". When attempts run out, desc keeps its
					// last value.
					do {
						if((++i) >= RETRY) break;
						
						if(fn == null) {
							desc = new BrotherMFCNetworkConnectorDescriptor(ip);
						} else {
							BrotherMFCSpecificFunctionDeviceDiscovery discovery = new BrotherMFCSpecificFunctionDeviceDiscovery(ip, fn);
							List<ConnectorDescriptor> ds = discovery.discover();
							if(ds != null && ds.size() > 0) {
								desc = ds.get(0);
							}
						}
					} while(desc == null || desc.getModelName() == null || "Default Device".equals(desc.getModelName()));
				} else {
					// The target is the interface broadcast address, else the device.address
					// system property, else 255.255.255.255. A failed host lookup here ends in a
					// failure report.
					String broadcastIp = findBroadcastAddress(groupInfo.groupOwnerAddress, InetAddress.getByName(System.getProperty("device.address", "255.255.255.255"))).getHostAddress();
					String groupMac = toGroupMacAddress(peer.getDeviceAddress());
					
					ConnectorDescriptor.Function fn = function;
					long t2 = System.currentTimeMillis();
					// Repeats discovery until a reply's MAC, with any "0x" removed, matches the
					// group MAC, or until 15 seconds pass.
					while(true) {
						long t3 = System.currentTimeMillis();
						String host = broadcastIp;
						List<ConnectorDescriptor> ds = (fn == null
								? new BrotherMFCAddressListDiscovery(Arrays.asList(host))
								: new BrotherMFCSpecificFunctionDeviceDiscovery(host, fn)).discover();
						for(ConnectorDescriptor d : ds) {
							String deviceMac = d.getProperty(ConnectorDescriptor.DescriptorKey.MAC_ADDRESS).replace("0x", "");
							if(groupMac.equalsIgnoreCase(deviceMac)) {
								desc = d;
								break;
							}
						}
						
						if(desc != null || (t3 - t2) >= 15000) {
							break;
						}
					}
				}
			} else if(groupInfo.groupFormed) {
				String ip = groupInfo.groupOwnerAddress.getHostAddress();
				ConnectorDescriptor.Function fn = function;
				if(fn == null) {
					desc = new BrotherMFCNetworkConnectorDescriptor(ip);
				} else {
					BrotherMFCSpecificFunctionDeviceDiscovery discovery = new BrotherMFCSpecificFunctionDeviceDiscovery(ip, fn);
					List<ConnectorDescriptor> ds = discovery.discover();
					if(ds != null && ds.size() > 0) {
						desc = ds.get(0);
					}
				}
			}
			
			if(desc != null) {
				IConnector connector = desc.createConnector(CountrySpec.fromISO_3166_1_Alpha2(context.getResources().getConfiguration().locale.getCountry()));
				if(connector != null && connector.getDevice() != null) {
					connector.getDevice().macaddress = peer.getDeviceAddress();
				}
				
				// Success is marked even when createConnector returned null. notifyResult then
				// turns that into onFailed, and the finally block skips a second report.
				connected = true;
				notifyResult(true, connector);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			
		} finally {
			if(!connected) {
				notifyResult(connected, null);
			}
		}
	}
}
