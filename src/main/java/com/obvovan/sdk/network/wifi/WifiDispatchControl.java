/*
 * Moves the device's Wi-Fi onto a target network and can later put the earlier Wi-Fi state back.
 * The constructor enables Wi-Fi and reports NO_ERROR at once if the device is already on the
 * target SSID. Otherwise it saves the current state in a WifiRestoreInfo, registers a broadcast
 * receiver and starts a scan loop that repeats every 500 ms. Each broadcast looks for the target
 * in the scan results, and a worker thread connects and polls until the SSID and subnet match. The
 * listener is cleared before it is called, so this path reports at most one result.
 */
package com.obvovan.sdk.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.EventListener;
import java.util.List;

/**
 * Its fields are read and written both by main-thread handler and receiver callbacks and by the
 * connect worker thread.
 */
public class WifiDispatchControl {

    /**
     * Stripped from both sides when comparing SSIDs, because the platform usually returns an SSID
     * wrapped in double quotes.
     */
    private static final String STR_DQ = "\"";
    /**
     * The shift counts and the byte mask below pull the octets out of the int IP address.
     */
    private static final int mn_MASK_BIT_16 = 16;
    private static final int mn_MASK_BIT_8 = 8;
    private static final int mn_MASK_VALUE_FF = 255;
    /**
     * Delay in milliseconds before the next scan request.
     */
    private static final int WIFI_SCANSTART_INTERVAL = 500;
    /**
     * Pause between connection-info polls, so 40 polls give the connection about 40 seconds to
     * settle.
     */
    private static final int WIFI_INFO_GET_INTERVAL = 1000;
    private static final int mnLOOPMAX_COU_WIFI_INFO_GET = 40;
    /**
     * A broadcast with no matching scan result that pushes the counter past this value ends the
     * search with SSID_NOT_FOUND.
     */
    private static final int mnLOOPMAX_COU_WIFI_SETTING = 20;
    /**
     * All three actions reach WifiReceiver.onReceive, so nLoopCountWiFiSetting counts state and
     * RSSI broadcasts as well as scan results.
     */
    private static final IntentFilter WIFIMANAGER_INTENT_FILTERS = new IntentFilter();
    static {
        WIFIMANAGER_INTENT_FILTERS.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        WIFIMANAGER_INTENT_FILTERS.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        WIFIMANAGER_INTENT_FILTERS.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }
    private final WifiReceiver mWifiReceiver = new WifiReceiver();

    private final WifiManager mWifiManager;
    private final Handler mHandler = new Handler();
    private final Context mContext;
    private final String mTargetSsid;
    private final String mTargetPass;
    private final String mTargetIpAddress;

    /**
     * Set by tryConnectSSID once connectSSID enables a network; when non-null it stops the scan
     * loop and makes the receiver ignore broadcasts.
     */
    private WifiConfiguration mConnectedWifiConfigration = null;
    /**
     * Stays null when the device was already on the target, so restoreAndShutdown then has nothing
     * to put back.
     */
    private WifiRestoreInfo mRestoreInfo = null;

    public WifiDispatchControl(
            final Context context,
            final String targetSsid,
            final String targetPass,
            final String targetIpAddress,
            final WifiDispatchControlListener listener) {
        this.mContext = context;
        this.mTargetSsid = targetSsid;
        this.mTargetPass = targetPass;
        this.mTargetIpAddress = targetIpAddress;
        this.mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        this.mConnectedWifiConfigration = null;

        this.mWifiManager.setWifiEnabled(true);

        // Quotes are ignored, so a current SSID of "\"Cam\"" matches a target of "Cam".
        if (isSameSSIDWithDoubleQuotationCheck(
                safeGetSSID(this.mWifiManager),
                this.mTargetSsid)) {
            this.mRestoreInfo = null;
            // mListener stays null on this path, so neither finishCheckWiFi nor tryConnectSSID can
            // report a second time.
            listener.onWifiDispatched(this, WifiDispatchControlListener.NO_ERROR);
        } else {
            nLoopCountWiFiSetting = 0;
            this.mListener = listener;
            // The state is saved before the receiver or scans can change it.
            this.mRestoreInfo = new WifiRestoreInfo().saveInfo(this.mWifiManager);
            try{
                // Unregistering first prevents a double registration; the IllegalArgumentException
                // thrown when the receiver is not registered is ignored.
                this.mContext.unregisterReceiver(this.mWifiReceiver);
            } catch (IllegalArgumentException e) {
            }
            this.mContext.registerReceiver(this.mWifiReceiver, WIFIMANAGER_INTENT_FILTERS);
            this.mHandler.post(mStartScanRunnable);
        }
    }

    /**
     * Removes quotes anywhere in either string; a null on either side gives false, even when both
     * are null.
     */
    private boolean isSameSSIDWithDoubleQuotationCheck(
            final String ssid1,
            final String ssid2
        ) {
        if (ssid1 == null)
            return false;
        String sSSID = ssid1.replace(STR_DQ, "");
        if (ssid2 == null)
            return false;
        String sSSIDCheck = ssid2.replace(STR_DQ, "");
        return sSSID.equals(sSSIDCheck);
    }

    private String safeGetSSID(final WifiManager manager) {
        final WifiInfo info = manager.getConnectionInfo();
        if (info == null)
            return null;
        return info.getSSID();
    }

    /**
     * Reschedules itself every 500 ms until a configuration has been enabled or the object has
     * been shut down.
     */
    private final Runnable mStartScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (trueIfShutdown)
                return;
            if (mConnectedWifiConfigration == null) {
            mWifiManager.startScan();
            mHandler.postDelayed(mStartScanRunnable, WIFI_SCANSTART_INTERVAL);
        }
        }
    };

    /**
     * Starts a thread that calls tryConnectSSID with the target values every 100 ms until it
     * returns true, which happens only when a listener result was delivered.
     */
    private void tryBurstConnect() {

        Runnable loop = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            theloop();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    private void theloop() throws InterruptedException {
                        while (true) {
                            // interrupted() clears the flag, and the thrown exception is what ends
                            // the loop.
                            if (Thread.interrupted())
                                throw (new InterruptedException());

                            if (tryConnectSSID(mTargetSsid, mTargetPass, mTargetIpAddress))
                                break;
                            // A timed wait on the runnable's own monitor works as a 100 ms sleep
                            // that an interrupt can cut short.
                            synchronized(this) {
                                this.wait(100);
                            }
                        }
                    }
                };
        new Thread(loop).start();
    }

    /**
     * Set by the receiver when it starts a connect worker and cleared by that worker when it
     * finishes; while it is non-null, no second worker starts.
     */
    private Thread tryConnectSSIDThread = null;
    /**
     * Returns at once after the first call. The receiver is unregistered first so no new worker
     * can start. The running worker is then interrupted so its poll returns without reporting.
     * Restore receives the enabled configuration so that a network added here can be removed.
     */
    public void restoreAndShutdown() {
        if (this.trueIfShutdown == true)
            return;

        try {
            this.mContext.unregisterReceiver(this.mWifiReceiver);
        } catch (IllegalArgumentException e) {
        }
        if (this.tryConnectSSIDThread != null) {
            if (this.tryConnectSSIDThread.isAlive())
                this.tryConnectSSIDThread.interrupt();
        }
        if (this.mRestoreInfo != null)
            this.mRestoreInfo.restore(this.mWifiManager, this.mConnectedWifiConfigration);
        // Set last; the scan runnable sees it on its next run and stops.
        trueIfShutdown = true;
    }

    /**
     * Without saved state, a fresh WifiRestoreInfo is used, since the deletion reads only shared
     * preferences and the manager.
     */
    public void deleteUndeleteAP() {
        (mRestoreInfo != null ? mRestoreInfo : new WifiRestoreInfo())
                .deleteNetworkConfigIfStoredinWiFi(mWifiManager);
    }

    /**
     * Result codes passed to onWifiDispatched.
     */
    public interface WifiDispatchControlListener extends EventListener {
        public static final int NO_ERROR = 0x00;

        public static final int SSID_NOT_FOUND = 0x12c;

        public static final int IP_NOT_FOUND = 0x190;

        public void onWifiDispatched(WifiDispatchControl control, int resultCode);
    }

    /**
     * Set only on the scan path and cleared just before the single report.
     */
    private WifiDispatchControlListener mListener = null;
    private int nLoopCountWiFiSetting = 0;

    private class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (mConnectedWifiConfigration != null)
                return;
            final ScanResult result = findSSID(mTargetSsid);
            // For example, the 21st broadcast without a match reports SSID_NOT_FOUND. Scanning
            // goes on afterwards, but any later report is skipped because mListener is null.
            nLoopCountWiFiSetting++;
            if (result == null) {
                if (nLoopCountWiFiSetting > mnLOOPMAX_COU_WIFI_SETTING) {
                    finishCheckWiFi(WifiDispatchControlListener.SSID_NOT_FOUND);
                }
                return;
            }

            if (tryConnectSSIDThread != null)
                return;
            tryConnectSSIDThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // result.SSID equals mTargetSsid here because findSSID matches exactly.
                    tryConnectSSID(result.SSID, mTargetPass, mTargetIpAddress);
                    tryConnectSSIDThread = null;
                }
            });
            tryConnectSSIDThread.start();
        }

    }

    /**
     * Hands the listener off exactly once; returns false if a result was already delivered.
     */
    private boolean finishCheckWiFi(final int resultCode) {
        if (mListener != null) {
            WifiDispatchControlListener wwListener = mListener;
            mListener = null;
            wwListener.onWifiDispatched(WifiDispatchControl.this, resultCode);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Strips the first and last characters when the SSID starts with a quote, so "\"Cam\"" becomes
     * "Cam" before the exact comparison; an empty SSID gives false.
     */
    private boolean checkIfWifiConnectionHasSameSSID(
            final WifiInfo info,
            final String ssid) {
        if (info == null)
            return false;
        if (ssid == null)
            return false;
        String wifiInfoSSID = info.getSSID();
        if (wifiInfoSSID == null)
            return false;
        if (wifiInfoSSID.length() <= 0)
            return false;
        if (wifiInfoSSID.charAt(0) == '\"') {
            wifiInfoSSID = wifiInfoSSID.substring(1, wifiInfoSSID.length() - 1);
        }
        if (wifiInfoSSID.equals(ssid))
            return true;
        return false;
    }

    private boolean checkIfWifiConnectionIsInSameSubnet(final WifiInfo info, final String sTargetIpAddress) {
        if (info == null)
            return false;
        if(sTargetIpAddress == null)
            return false;
        // The address is stored with its lowest byte first; take the first three octets.
        final int nIPaddress = info.getIpAddress();
        String sSubNet = String.valueOf(nIPaddress >> 0 & mn_MASK_VALUE_FF) + "."
                + String.valueOf(nIPaddress >> mn_MASK_BIT_8 & mn_MASK_VALUE_FF) + "."
                + String.valueOf(nIPaddress >> mn_MASK_BIT_16 & mn_MASK_VALUE_FF);
        if (sTargetIpAddress.substring(1, sTargetIpAddress.lastIndexOf(".")).equals(sSubNet))
            return true;
        return false;
    }

    private boolean trueIfShutdown = false;
    /**
     * Returns true only when it delivered a result to the listener. A failed connect leaves
     * mConnectedWifiConfigration null, so scanning goes on and a later matching broadcast starts a
     * new worker.
     */
    private boolean tryConnectSSID(
            final String targetSsid,
            final String targetPass,
            final String sTargetIpAddress) {

        mConnectedWifiConfigration = connectSSID(targetSsid, targetPass, true);
        if (mConnectedWifiConfigration != null && targetSsid != null) {
            boolean trueWifiExtend = false;
            final WifiManager manager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            int i = 0;
            // Up to 40 polls, 1 s apart; the loop leaves early only when both the SSID and the
            // subnet match.
            for (i = 0; i < mnLOOPMAX_COU_WIFI_INFO_GET; i++){
                final WifiInfo info = manager.getConnectionInfo();
                if (checkIfWifiConnectionHasSameSSID(
                            info,
                            targetSsid)) {
                    if (checkIfWifiConnectionIsInSameSubnet(
                            info, sTargetIpAddress)) {
                        trueWifiExtend = true;
                        break;
                    }
                }

                try{
                    Thread.sleep(WIFI_INFO_GET_INTERVAL);
                }catch(InterruptedException e){
                    // The interrupt flag is restored for the caller, and returning without
                    // reporting leaves the listener in place.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // If the subnet never matched within the polls, the listener gets IP_NOT_FOUND even
            // though the network was enabled.
            if (mListener != null) {
                WifiDispatchControlListener wwListener = mListener;
                mListener = null;
                if (trueWifiExtend)
                    wwListener.onWifiDispatched(WifiDispatchControl.this,
                            WifiDispatchControlListener.NO_ERROR);
                else
                    wwListener.onWifiDispatched(WifiDispatchControl.this,
                            WifiDispatchControlListener.IP_NOT_FOUND);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first exact SSID match, or null when the list is null, nothing matches, or a
     * NullPointerException occurs during the lookup.
     */
    private ScanResult findSSID(final String targetSsid) {
                try {
            final List<ScanResult> list = mWifiManager.getScanResults();
            if (list != null) {
                for (ScanResult result : list) {
                    if (result.SSID.equals(targetSsid))
                        return result;
                }
                return null;
            }
        }
        catch (NullPointerException  e) {
        }
        return null;
    }

    private static final String STRING_QUOTE = "\"";

    /**
     * Reuses a saved configuration whose SSID equals the raw or the quoted name. A null password
     * accepts any such entry; otherwise preSharedKey must be exactly equal, quotes included.
     * Passing true to enableNetwork disables the other networks, and a refused enable gives null.
     * A new configuration is added only when trueIfCreateNewSSID is set.
     */
    private WifiConfiguration connectSSID(
            final String ssid,
            final String keyModuleExponent,
            final boolean trueIfCreateNewSSID) {
        final WifiManager manager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        final String networkSSID1 = ssid;
        final String networkSSID2 = STRING_QUOTE + ssid + STRING_QUOTE;
        String networkPass = keyModuleExponent;

        final List<WifiConfiguration> list = manager.getConfiguredNetworks();
        for (WifiConfiguration config : list) {
            if (config == null)
                continue;
            if (config.SSID == null)
                continue;
            if (config.SSID.equals(networkSSID1)) {
                if (networkPass == null)
                    return manager.enableNetwork(config.networkId, true) ? config : null;
                if (config.preSharedKey != null) {
                    if (config.preSharedKey.equals(networkPass))
                        return manager.enableNetwork(config.networkId, true) ? config : null;
                }
            }
            if (config.SSID.equals(networkSSID2)) {
                if (networkPass == null)
                    return manager.enableNetwork(config.networkId, true) ? config : null;
                if (config.preSharedKey != null) {
                    if (config.preSharedKey.equals(networkPass))
                        return manager.enableNetwork(config.networkId, true) ? config : null;
                }
            }
        }
        // restore passes false here, so restoring never creates a network.
        if (!trueIfCreateNewSSID)
            return null;
        return insertSSID(networkSSID1, networkPass);
    }

    /**
     * Both SSID and password are wrapped in quotes, the form WifiConfiguration uses for text
     * values. The configuration is added, saved, updated and then enabled. Only on success is it
     * marked for removal on restore; on failure it is removed at once.
     */
    private WifiConfiguration insertSSID(final String ssid, final String keyModuleExponent) {
        final WifiManager manager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        final WifiConfiguration config = new WifiConfiguration();

        final String networkSSID = ssid;
        final String networkPass = keyModuleExponent;

        config.SSID = STRING_QUOTE + networkSSID + STRING_QUOTE;
        config.preSharedKey = STRING_QUOTE + networkPass + STRING_QUOTE;

        config.networkId = manager.addNetwork(config);
        manager.saveConfiguration();
        manager.updateNetwork(config);
        final boolean result = manager.enableNetwork(config.networkId, true);
        if (result) {
            if (mRestoreInfo != null)
                mRestoreInfo.trueIfAddNetwork = true;
            return config;
        } else {
            manager.removeNetwork(config.networkId);
            return null;
        }
    }

    /**
     * Holds the Wi-Fi state from before the switch, and can also delete networks whose SSIDs are
     * listed in shared preferences.
     */
    public class WifiRestoreInfo {

        String ssid;
        WifiConfiguration config;
        /**
         * Records whether Wi-Fi was enabled before the switch; restore sets the radio back to this
         * value.
         */
        boolean trueIfWifiEnabled = false;
        /**
         * Set by insertSSID so that restore removes only a network this object added.
         */
        boolean trueIfAddNetwork = false;
        /**
         * Preference file name; MS_UNDELETE_AP_CNT holds a count, and the keys "0" to count-1 hold
         * SSIDs.
         */
        public static final String MS_APINFO = "APInformation";
        public static final String MS_UNDELETE_AP_CNT = "undeleteAPCnt";

        public WifiRestoreInfo() {
        }

        /**
         * Returns this so the constructor can chain it. When Wi-Fi is not in the enabled state,
         * ssid and config stay null and restore only sets the radio state.
         */
        public WifiRestoreInfo saveInfo(final WifiManager manager) {
            this.trueIfWifiEnabled = isConnectedWifi(manager);
            if (!this.trueIfWifiEnabled)
                return this;
            this.ssid = safeGetSSID(manager);
            if (this.ssid != null) {
                List<WifiConfiguration> configuredNetworks = manager
                        .getConfiguredNetworks();
                // Prefers the configuration marked CURRENT and falls back to an SSID match.
                this.config = getCurrentWifiConfiguration(configuredNetworks);
                if (this.config == null)
                    this.config = getCurrentWifiConfigurationBySSID(
                            configuredNetworks, ssid);
            }
            return this;
        }

        public boolean isConnectedWifi(final WifiManager manager) {
            int state = manager.getWifiState();
            return state == WifiManager.WIFI_STATE_ENABLED;
        }

        /**
         * Removes a network this object added, reconnects to the saved SSID through existing
         * configurations only, then sets the radio back to its earlier enabled state.
         */
        public void restore(final WifiManager manager,
                final WifiConfiguration configurationAdded) {
            if (manager == null)
                return;
            if (this.trueIfAddNetwork) {
                if (configurationAdded != null) {
                    manager.removeNetwork(configurationAdded.networkId);
                }
            }
            if (this.ssid != null) {
                String currentSSID = safeGetSSID(manager);
                // A null current SSID counts as different, so a reconnect is attempted.
                if (!this.ssid.equals(currentSSID)) {
                    if (this.config != null)
                        connectSSID(
                                this.config.SSID,
                                this.config.preSharedKey,
                                false);
                    else
                        connectSSID(this.ssid, null, false);
                }
            }

            if (this.trueIfWifiEnabled != manager.isWifiEnabled())
                manager.setWifiEnabled(this.trueIfWifiEnabled);
        }

        private WifiConfiguration getCurrentWifiConfiguration(
                List<WifiConfiguration> configuredNetworks) {
            for (WifiConfiguration configuration : configuredNetworks) {
                if (configuration.status == WifiConfiguration.Status.CURRENT)
                    return configuration;
            }
            return null;
        }

        private WifiConfiguration getCurrentWifiConfigurationBySSID(
                List<WifiConfiguration> configuredNetworks, String ssid) {
            for (WifiConfiguration configuration : configuredNetworks) {
                // getSSID usually returns the quoted form, which is also the form stored in
                // configuration.SSID.
                if (ssid.equals(configuration.SSID))
                    return configuration;
            }
            return null;
        }

        /**
         * For each stored index, the first configured network with that SSID is removed. The count
         * left behind is the number not found; for example, 3 stored and 2 removed leaves 1.
         */
        public void deleteNetworkConfigIfStoredinWiFi(final WifiManager manager) {
            SharedPreferences pref = mContext.getSharedPreferences(MS_APINFO, Context.MODE_PRIVATE);
            int nAPCount = pref.getInt(MS_UNDELETE_AP_CNT, 0);
            int nDelCount = 0;

            List<WifiConfiguration> confList = manager.getConfiguredNetworks();

            for(int i=0; i<nAPCount ; i++) {
                String sSSID = pref.getString(String.valueOf(i), "");

                // Remove the first configured network that has the stored SSID.
                for (WifiConfiguration conf : confList) {
                    if(sSSID.equals(conf.SSID)) {
                        manager.removeNetwork(conf.networkId);
                        nDelCount++;
                        break;
                    }
                }
            }

            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(MS_UNDELETE_AP_CNT, (nAPCount-nDelCount));
            // commit writes synchronously, so the new count is stored before the method returns.
            edit.commit();
        }
    }
}
