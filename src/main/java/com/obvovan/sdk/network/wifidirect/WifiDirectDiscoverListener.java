/*
 * Filters Wi-Fi Direct peer lists into WifiDirectDeviceInfo reports. A PEERS_CHANGED event makes
 * it request the current peer list. onPeersAvailable then keeps peers that are available or
 * connected, whose primary device type splits into three parts with the expected OID and category
 * 3, whose subcategory maps to a known category, and whose name yields a model name. Each new
 * address is reported once to the query listener. With mForPrinter set, the category and model
 * must also pass printer checks.
 */
package com.obvovan.sdk.network.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

public class WifiDirectDiscoverListener implements WifiP2pManager.PeerListListener, WifiDirectInterface.IPeerEventListener {
    private WifiDirectInterface.OnDeviceQueryListener mListener;
    private boolean mForPrinter = false;

    /**
     * Peers already reported. Nothing in this class removes entries, so each address is reported
     * at most once per listener.
     */
    final private ArrayList<WifiP2pDevice> mStoredDevices = new ArrayList<>();
    private static final int BUILD_VERSION_CODE_OREO = 26;
    private static final String WIFI_ALLIANCE_DEFINE_OID_STRING = "0050F204";
    private static final String HYPHEN = "-";
    private static final String BROTHER_COMPANY_NAME = "Brother ";

    private WifiDirectP2pWrapper mControl = null;

    public WifiDirectDiscoverListener(WifiDirectP2pWrapper control, WifiDirectInterface.OnDeviceQueryListener listener, boolean forPrinter) {
        mControl = control;
        mListener = listener;
        mForPrinter = forPrinter;
    }

    @Override
    public void onPeerEventNotified(WifiDirectPeerEvent event) {
        if (event == WifiDirectPeerEvent.PEERS_CHANGED) {
            mControl.requestPeers(this);
        }
    }

    /**
     * Splits a primary device type into category, OID and subcategory. On API 26 it expects 16
     * characters without separators: AAAABBBBBBBBCCCC gives AAAA, BBBBBBBB and CCCC. Other levels
     * split on hyphens. Anything unexpected yields an empty array.
     */
    private String[] parsePrimaryDeviceType(String primaryDeviceType) {
        String[] splitResult;
        if (Build.VERSION.SDK_INT == BUILD_VERSION_CODE_OREO) {
            try {
                if (primaryDeviceType != null && (primaryDeviceType.length() == 16)) {
                    // The size of result array can be 3. Don't change it.
                    splitResult = new String[]{
                            primaryDeviceType.substring(0, 4),
                            primaryDeviceType.substring(4, 12),
                            primaryDeviceType.substring(12, 16)};
                } else {
                    splitResult = new String[0];
                }
            } catch (Exception ex) {
                splitResult = new String[0];
            }
        } else {
            // The size of result array can be 3. Don't change it.
            splitResult = primaryDeviceType != null ? primaryDeviceType.split(HYPHEN) : new String[0];
        }
        return splitResult;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        if (peers != null) {
            for (WifiP2pDevice device : peers.getDeviceList()) {
                // Peers in any other status are skipped.
                if ((device.status == WifiP2pDevice.AVAILABLE)
                        || (device.status == WifiP2pDevice.CONNECTED)) {

                    String[] parse = parsePrimaryDeviceType(device.primaryDeviceType);
                    // The size of parse array must be 3.
                    if (parse.length != 3) {
                        continue;
                    }
                    // Category and subcategory are read as hexadecimal.
                    int categoryID = Integer.parseInt(parse[0], 16);
                    int subCategoryID = Integer.parseInt(parse[2], 16);

                    if ((parse[1].equals(WIFI_ALLIANCE_DEFINE_OID_STRING))
                            && (categoryID == 3)) {

                        boolean existInOldList = false;
                        for (WifiP2pDevice oldPeer : mStoredDevices) {
                            // MAC addresses are compared ignoring case, since the stored copy
                            // keeps the platform's casing.
                            if (oldPeer.deviceAddress.equalsIgnoreCase(device.deviceAddress)) { // Ignore case, it's a MAC address.
                                existInOldList = true;
                                break;
                            }
                        }

                        if (existInOldList) {
                            continue;
                        }

                        WifiP2pDeviceCategory category = WifiP2pDeviceCategory.fromValue(subCategoryID);
                        if (category == null) {
                            continue;
                        }
                        // The printer check is applied only when mForPrinter is set. Otherwise any
                        // known category passes.
                        if (mForPrinter && !category.support(mForPrinter)){
                            continue;
                        }

                        String deviceName = device.deviceName;
                        // The lower-case form is used both for the model lookup and for the
                        // reported address.
                        String deviceStrAddr = device.deviceAddress.toLowerCase(Locale.ENGLISH);// turn to lower-case.
                        String modelName = WifiDirectDeviceNames.findModelName(deviceName, deviceStrAddr);
                        if (modelName == null) {
                            continue;
                        }
                        if (mForPrinter && !MFCDeviceType.isKindsOfMFC(modelName)) {
                            continue;
                        }

                        // The reported model name always carries this prefix, while the lookup
                        // above uses the bare name.
                        modelName = BROTHER_COMPANY_NAME + modelName;
                        WifiDirectDeviceInfo info = new WifiDirectDeviceInfo();
                        // The device is remembered only after every check passes, so a rejected
                        // peer is evaluated again on later lists.
                        mStoredDevices.add(device);
                        info.setModelName(modelName);
                        info.setWifiDirectName(deviceName);
                        info.setWifiDirectAddress(deviceStrAddr);
                        info.setStatus(device.status);
                        info.setGroupOwner(device.isGroupOwner());
                        mListener.onDeviceFound(info);
                    }
                }
            }
        }
    }
}
