/*
 * Implements Runnable: run builds a connector descriptor for a Wi-Fi Direct peer, creates a
 * connector from it, and posts a success or failure callback to the listener through the Handler.
 * When this device is group owner, it first looks up the peer's IP in the ARP table, using a MAC
 * derived from the peer's Wi-Fi Direct address. If no IP turns up, it falls back to broadcast
 * discovery matched on that same derived MAC. As a client it uses the group owner address
 * directly. A non-null mFunction switches every lookup from the generic descriptor to
 * function-specific discovery.
 */
package com.obvovan.sdk.network.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Build;
import android.os.Handler;

import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorDescriptor.Function;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDiscovery;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiDirectCreateConnectorTask implements Runnable {
    /**
     * Bounds how long run keeps rereading the ARP table for the peer before it switches to
     * broadcast discovery.
     */
    private static final int GET_IP_VIA_MAC_TIME_OUT_MS = 10 * 1000;
    /**
     * Bounds the broadcast discovery loop that is used when the ARP lookup gives no address.
     */
    private static final int CREATE_CONNECTOR_TIME_OUT_MS = 15 * 1000;
    /**
     * The loop pre-increments from zero and stops at this value, so at most four attempts are
     * made: count becomes 1, 2, 3 and 4, and the fifth increment ends the loop.
     */
    private static final int RETRY_TIMES_CREATE_DESCRIPTOR = 5;
    private static final String COLON = ":";
    private static final String DEFAULT_BROADCAST_ADDRESS = "255.255.255.255";
    /**
     * A descriptor reporting this model name makes the retry loop try again instead of accepting
     * it.
     */
    private static final String DEFAULT_DEVICE = "Default Device";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final String ARP_FILE_PATH = "/proc/net/arp";

    private Context mContext = null;
    private Handler mHandler = null;
    private WifiDirectDeviceInfo mWifiDirectInfo;
    private WifiP2pInfo mP2pInfo;
    private Function mFunction = null;
    /**
     * Bit mask read by parseMibToGet. The default 31 sets all five bits, and only the six-argument
     * constructor replaces it.
     */
    private int mMibToGet = 31;
    private WifiDirectInterface.OnDeviceConnectionListener mListener;

    private static final String TAG = "Tag." + WifiDirectCreateConnectorTask.class.getSimpleName();

    public WifiDirectDeviceInfo getWifiDirectInfo() {
        return mWifiDirectInfo;
    }

    public void setWifiDirectInfo(WifiDirectDeviceInfo wifiDirectInfo) {
        this.mWifiDirectInfo = wifiDirectInfo;
    }

    public WifiP2pInfo getP2pInfo() {
        return mP2pInfo;
    }

    public void setP2pInfo(WifiP2pInfo p2pInfo) {
        this.mP2pInfo = p2pInfo;
    }

    public WifiDirectCreateConnectorTask(Context context, Handler handler, WifiDirectDeviceInfo wifiDirectInfo, WifiP2pInfo p2pInfo, int mibtoGet, WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mWifiDirectInfo = wifiDirectInfo;
        mP2pInfo = p2pInfo;
        mMibToGet = mibtoGet;
        mListener = listener;
    }

    public WifiDirectCreateConnectorTask(Context context, Handler handler, WifiDirectDeviceInfo wifiDirectInfo, WifiP2pInfo p2pInfo, WifiDirectInterface.OnDeviceConnectionListener listener) {
        mContext = context;
        mHandler = handler;
        mWifiDirectInfo = wifiDirectInfo;
        mP2pInfo = p2pInfo;
        mListener = listener;
    }

    /**
     * Null selects the generic descriptor built from a host. A non-null value makes every lookup
     * use function-specific discovery for that function. It must be set before run to take effect.
     */
    public void setFunction(Function function) {
        mFunction = function;
    }

    @Override
    public void run() {
        // Below API 17 run does nothing, so no callback is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean isConnected = false;
            IConnector connector = null;
            try {
                List<ConnectorDescriptor> discoveredDevices;
                ConnectorDescriptor descriptor = null;
                // Group owner path: the peer's IP is not known yet, so it is looked up in the ARP
                // table.
                if (mP2pInfo.groupFormed && mP2pInfo.isGroupOwner) {
                    String mac = mWifiDirectInfo.getWifiDirectAddress();
                    long startTime = System.currentTimeMillis();
                    long currentTime;
                    String host;
                    // Rereads the ARP table without pause until an address appears or ten seconds
                    // pass. currentTime is taken before each read, so the last read can start just
                    // under the limit.
                    do {
                        currentTime = System.currentTimeMillis();
                        host = getIPViaMacFromARPFile(mac);
                    } while ((host == null || "".equals(host)) && (currentTime - startTime < GET_IP_VIA_MAC_TIME_OUT_MS));

                    if (host != null && !"".equals(host)) {
                        int count = 0;
                        Function f = mFunction;
                        // Stops early on the first descriptor with a real model name. Otherwise
                        // the last descriptor obtained is kept and used below, even one named
                        // Default Device.
                        while (++count < RETRY_TIMES_CREATE_DESCRIPTOR) {
                            if (f == null) {
                                descriptor = new BrotherMFCNetworkConnectorDescriptor(host);
                            } else {
                                discoveredDevices = new BrotherMFCSpecificFunctionDeviceDiscovery(host, f).discover();
                                if (discoveredDevices != null && discoveredDevices.size() > 0) {
                                    descriptor = discoveredDevices.get(0);
                                }
                            }
                            if (descriptor != null && descriptor.getModelName() != null && !DEFAULT_DEVICE.equals(descriptor.getModelName())) {
                                break;
                            }
                        }
                    } else {
                        // With no ARP entry, discovery is sent to the broadcast address of the
                        // interface that holds the group owner address. If that cannot be found,
                        // the global broadcast address is used.
                        String broadcastAddress = getBroadcastAddress(mP2pInfo.groupOwnerAddress, Inet4Address.getByName(DEFAULT_BROADCAST_ADDRESS)).getHostAddress();
                        // Each discovered device's WidiMac value is compared with this derived
                        // MAC, after any 0x prefix is stripped and ignoring case.
                        String match = calculateBrotherWFDInterfaceAddress(mWifiDirectInfo.getWifiDirectAddress());
                        Function f = mFunction;
                        long startTime2 = System.currentTimeMillis();
                        long currentTime2;
                        // Repeats whole discovery rounds until a match is found or 15 seconds
                        // pass.
                        do {
                            currentTime2 = System.currentTimeMillis();
                            List<ConnectorDescriptor> list;
                            if (f == null) {
                                list = new BrotherMFCNetworkConnectorDiscovery(Arrays.asList(broadcastAddress)).discover();
                            } else {
                                list = new BrotherMFCSpecificFunctionDeviceDiscovery(broadcastAddress, f).discover();
                            }
                            for (ConnectorDescriptor dis : list) {
                                String m = dis.getStringValue(ConnectorDescriptor.DeviceQueryKey.WidiMac);
                                if (match.equalsIgnoreCase(m.replace("0x", ""))) {
                                    descriptor = dis;
                                    break;
                                }
                            }
                        } while (descriptor == null && (currentTime2 - startTime2 < CREATE_CONNECTOR_TIME_OUT_MS));
                    }
                } else if (mP2pInfo.groupFormed) {
                    // Client path: the group owner's IP comes from the connection info and is
                    // tried once, with no retry.
                    String host = mP2pInfo.groupOwnerAddress.getHostAddress();
                    if (mFunction == null) {
                        descriptor = new BrotherMFCNetworkConnectorDescriptor(host);
                    } else {
                        discoveredDevices = new BrotherMFCSpecificFunctionDeviceDiscovery(host, mFunction).discover();
                        if (discoveredDevices != null && discoveredDevices.size() > 0) {
                            descriptor = discoveredDevices.get(0);
                        }
                    }
                }

                // A null descriptor skips this block and leaves the failure callback to the
                // finally clause.
                if (descriptor != null) {
                    // The country comes from the locale of the context's current resource
                    // configuration.
                    connector = descriptor.createConnector(CountrySpec.fromISO_3166_1_Alpha2(mContext.getResources().getConfiguration().locale.getCountry()));
                    if (connector != null && connector.getDevice() != null) {
                        // Sets the device's MAC to the peer's Wi-Fi Direct address, overwriting
                        // the value the connector carried.
                        connector.getDevice().macaddress = mWifiDirectInfo.getWifiDirectAddress();
                    }
                    // isConnected is set even when createConnector returns null. In that case
                    // runListenerOnce reports failure, and finally does not post a second
                    // callback.
                    isConnected = true;
                    runListenerOnce(isConnected, connector);
                }
            } catch (RuntimeException e) {
                // Runtime exceptions propagate to the caller, but the finally clause still posts a
                // failure callback first.
                throw e;
            } catch (Exception ignored) {
            } finally {
                // Checked exceptions are swallowed above, so this is what tells the listener about
                // any run that never reached a connector.
                if (!isConnected) {
                    runListenerOnce(isConnected, connector);
                }
            }
        }
    }

    /**
     * Callbacks run on the Handler's thread, not the calling one. A success callback needs both
     * the flag and a non-null connector.
     */
    private void runListenerOnce(final boolean isConnected, final IConnector connector) {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isConnected && connector != null) {
                        mListener.onDeviceConnected(connector);
                    } else {
                        mListener.onConnectionFailure();
                    }
                    // Clearing the listener once the callback has run means later calls from this
                    // task post nothing.
                    mListener = null; // detach listener
                }
            });
        }
    }

    /**
     * Returns the broadcast address of the first IPv4 address on the interface that owns
     * peerAddress. A null peer, an unknown interface, no IPv4 address, an exception, or an API
     * level below 17 all yield defaultAddr.
     */
    private InetAddress getBroadcastAddress(InetAddress peerAddress, InetAddress defaultAddr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (peerAddress == null) {
                    return defaultAddr;
                }
                // Prefer a broadcast address on the p2p interface.
                NetworkInterface netif = NetworkInterface.getByInetAddress(peerAddress);
                if (netif == null) {
                    return defaultAddr;
                }
                for (InterfaceAddress addr : netif.getInterfaceAddresses()) {
                    if (addr.getAddress() instanceof Inet4Address) {
                        return addr.getBroadcast();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return defaultAddr;
    }

    /**
     * Derives the peer's interface MAC by flipping the top bit of the fifth octet. For example, in
     * aa:bb:cc:dd:ee:ff, 0xee ^ 0x80 = 0x6e, giving aa:bb:cc:dd:6e:ff. It expects six
     * colon-separated hex octets, and null gives an empty string.
     */
    private String calculateBrotherWFDInterfaceAddress(String mac) {
        if (mac != null) {
            String[] splitStr = mac.split(COLON);
            byte lastByte = (byte) Integer.parseInt(splitStr[4], 16);
            lastByte = (byte) (lastByte & 0xFF);
            lastByte = (byte) (lastByte ^ 0x80);
            // Masking with 0xFF before formatting turns a negative byte into two lower-case hex
            // digits instead of a sign-extended value.
            String hexString = String.format("%02x", lastByte & 0xFF);
            splitStr[4] = hexString;
            return splitStr[0] + COLON + splitStr[1] + COLON + splitStr[2] + COLON + splitStr[3] + COLON + splitStr[4] + COLON + splitStr[5];
        }
        return "";
    }

    /**
     * Returns null for a null or empty mac, an empty string when no ARP row matches, and otherwise
     * the IP of the first matching row.
     */
    private String getIPViaMacFromARPFile(String mac) {
        if (mac == null || mac.length() <= 0) {
            return null;
        }

        String result = "";
        String interfaceAddress = calculateBrotherWFDInterfaceAddress(mac);

        List<String> list = readFileLines(ARP_FILE_PATH);
        if (list != null && list.size() > 1) {
            // Starts at 1 to skip the header line of /proc/net/arp.
            for (int i = 1; i < list.size(); i++) {
                List<String> resultList = new ArrayList<>();
                // Columns are padded with runs of spaces, so empty tokens are dropped. In this
                // file's layout the first column is the IP and the fourth is the hardware address.
                String strArray[] = list.get(i).split(" ");
                for (int j = 0; j < strArray.length; j++) {
                    if (strArray[j] != null && strArray[j].length() > 0) {
                        resultList.add(strArray[j]);
                    }
                }
                // A row needs more than four columns before its hardware address is compared,
                // ignoring case.
                if (resultList.size() > 4 && resultList.get(3).equalsIgnoreCase(interfaceAddress)) {
                    result = resultList.get(0);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns every line read so far. An open or read error yields an empty or partial list rather
     * than an exception.
     */
    private List<String> readFileLines(String filePath) {
        File file = new File(filePath);
        List<String> list = new ArrayList<>();
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bf = null;
        try {
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, UTF8_ENCODING);
            bf = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bf.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException ignored) {
        } finally {
            // Closes all three layers. Each close ignores nulls and IOExceptions, so a failure in
            // one does not stop the others.
            close(inputStream);
            close(inputStreamReader);
            close(bf);
        }
        return list;
    }

    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Maps the low five bits of mMibToGet to functions, one bit each. For example, 5 (binary 101)
     * gives Print and Fax, and higher bits are ignored.
     */
    private Set<Function> parseMibToGet() {
        Set<Function> functions = new HashSet<>();
        if ((mMibToGet & 1) != 0) {
            functions.add(Function.Print);
        }
        if ((mMibToGet & 2) != 0) {
            functions.add(Function.Scan);
        }
        if ((mMibToGet & 4) != 0) {
            functions.add(Function.Fax);
        }
        if ((mMibToGet & 8) != 0) {
            functions.add(Function.Phoenix);
        }
        if ((mMibToGet & 0x10) != 0) {
            functions.add(Function.DeviceStatus);
        }
        return functions;
    }
}
