/*
 * Joins an Android device to a given Wi-Fi network and can undo every change it made. connect()
 * records the Wi-Fi enabled state and the currently active network, waits until a scan shows the
 * target SSID, then either enables a matching saved network or adds a new one, and polls until the
 * device reports that network with an IP address. Each failure path calls restoreState(), which
 * removes the added network, re-adds any network removed to make room, re-enables the previous
 * network and puts the Wi-Fi radio back as it was. Both wait loops share one broadcast receiver
 * whose Wi-Fi broadcasts wake the polling thread early.
 */
package com.obvovan.mfc.handover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.obvovan.mfc.bbeam.nfc.MacAddress;
import com.obvovan.mfc.bbeam.nfc.utility.LogLevels;
import com.obvovan.mfc.mbeam.nfc.NdefWscRecord;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Setter;
import lombok.extern.java.Log;

import static validation.Checks.checkNotNull;

@Log
public class WifiLocalForegroundControl
{
    /**
     * One static filter is shared by every instance: network state, scan results, Wi-Fi state and
     * signal strength changes all wake the wait loops.
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    /**
     * Empty fallback for when getConfiguredNetworks() returns null, so the lookups in connect()
     * never see null.
     */
    private static final List<WifiConfiguration> noNetworks = new ArrayList<>();

    static
    {
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    private final WifiManager wifiManager;

    private final Context context;

    /**
     * The network that connect() added, if any; restoreState() removes it and clears this field.
     */
    private WifiConfiguration addedConfig = null;

    /**
     * The network that was current or enabled before connect(); restoreState() re-enables it.
     */
    private WifiConfiguration previousConfig = null;

    /**
     * Networks deleted to make room for a failed addNetwork() call; restoreState() adds them back
     * and empties the list.
     */
    private final List<WifiConfiguration> removedConfigs = new ArrayList<>();

    @Setter
    private boolean connected = false;

    /**
     * UNKNOWN means connect() has not yet recorded the state, so restoreState() leaves the radio
     * alone.
     */
    private WifiEnabled wifiEnabledState = WifiEnabled.UNKNOWN;

    public WifiLocalForegroundControl(Context context)
    {
        // Fails fast with the given message if the system returns no WifiManager.
        this(context, checkNotNull(
                (WifiManager)context.getSystemService(Context.WIFI_SERVICE),
                "getSystemService(Context.WIFI_SERVICE)=null"));
    }

    public WifiLocalForegroundControl(Context context, WifiManager wifiManager)
    {
        this.context = context;
        this.wifiManager = wifiManager;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            log.log(LogLevels.warningLevel, String.format("onReceive: %s", intent.getAction()));
            // Inside the anonymous class, this is the receiver itself, the same monitor the wait
            // loops lock, so notifyAll() ends their 1.5 s waits early.
            synchronized (this)
            {
                log.info(String.format("onReceive: %s", intent.getAction()));
                notifyAll();
            }
        }
    };

    /**
     * List.indexOf(o) tests o.equals(element), so passing a matcher object runs the matcher's
     * custom equals against each configuration and returns the first hit, or null.
     */
    private WifiConfiguration findMatching(List<WifiConfiguration> configurations,
                                           Object matcher)
    {
        int index = configurations.indexOf(matcher);
        if (index >= 0)
            return configurations.get(index);
        return null;
    }


    /**
     * Returns the first configuration with the given WifiConfiguration.Status value, or null if
     * none has it.
     */
    private WifiConfiguration findByStatus(List<WifiConfiguration> configurations,
                                           int status)
    {
        for (WifiConfiguration config : configurations)
            if (config.status == status)
                return config;
        return null;
    }


    /**
     * Quotes and surrounding spaces are ignored, so "\"ANY\"" and " any " both count as the
     * wildcard SSID.
     */
    private static boolean isAnySsid(String ssid)
    {
        return ssid != null && "any".equalsIgnoreCase(ssid.replace("\"", "").trim());
    }


    private static boolean isAnyOrNull(String s)
    {
        return s == null || isAnySsid(s);
    }


    /**
     * Connected means SSID and BSSID both match (or are wildcards) and the link has a nonzero IP
     * address; a null info means there is no link yet.
     */
    private boolean isConnectedTo(
            WifiConfiguration configuration,
            WifiInfo info)
    {
        boolean result;

        if (info == null)
        {
            log.log(LogLevels.warningLevel, "isConnectedTo=false #没有连接信息");
            return false; // not connected yet
        }

        // Both SSIDs are normalized by quote(), so a configured "\"Office\"" equals a reported
        // "Office"; a null falls back to "#1" or "#2", and two nulls therefore never match.
        result = isAnyOrNull(configuration.SSID) ||
                 isAnySsid(configuration.SSID) ||
                 orElse(quote(configuration.SSID), "#1").equals(
                         orElse(quote(info.getSSID()), "#2"));
        if (!result) return false;

        // A null or "any" BSSID on either side accepts any access point; otherwise the match
        // ignores case, so "aa:bb:..." equals "AA:BB:...".
        result = isAnyOrNull(configuration.BSSID) ||
                 isAnySsid(info.getBSSID()) ||
                 orElse(configuration.BSSID, "#1").toUpperCase().equals(
                         orElse(info.getBSSID(), "#2").toUpperCase());
        if (!result) return false;

        WifiInfo.getDetailedStateOf(info.getSupplicantState());
        // An IP address of 0 means the link is associated but has no address yet, so the poll
        // keeps going.
        result = info.getIpAddress() != 0;

        return result;
    }


    /**
     * like {@link java.util.Optional#orElse(Object)}
     */
    private static <T> T orElse(T target, T fallback)
    {
        return target != null ? target : fallback;
    }


    /**
     * Returns the first non-null argument, or null for a null array or when all are null.
     */
    private static <T> T firstNonNull(T... values)
    {
        if (values == null)
            return null;
        for (T value : values)
            if (value != null)
                return value;
        return null;
    }


    private static String describeConfig(WifiConfiguration configuration)
    {
        return configuration == null ? "(null)" :
               String.format("[SSID=%s, BSSID=%s, networkId=%d]",
                             configuration.SSID, configuration.BSSID, configuration.networkId);
    }


    /**
     * removes the first configured network whose id differs from the given one
     *
     * @param networkId network to keep, or -1
     */
    private void removeOtherNetworks(int networkId)
    {
        // A null or empty list means there is nothing to remove.
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null || networks.isEmpty())
        {
            return;
        }
        // Only the first network whose id differs from networkId is removed per call. It is
        // recorded only if removal succeeded, so restoreState() re-adds exactly what was deleted.
        for (WifiConfiguration n : networks)
            if (networkId != n.networkId)
            {
                if (wifiManager.removeNetwork(n.networkId))
                    removedConfigs.add(n);
                wifiManager.saveConfiguration();
                return;
            }
    }


    private void applyCredential(WifiConfiguration configuration,
                                 NdefWscRecord.Credential credential)
    {
        // An id of -1 marks the configuration as not yet saved, so ConfigMatcher matches it on
        // SSID and BSSID alone.
        configuration.networkId = -1;

        configuration.BSSID = credential.getMacAddressString();
        configuration.SSID = quote(credential.getSsid());
        configuration.preSharedKey = quote(credential.getNetworkKey());

        // An empty MAC string is turned into null, which isConnectedTo treats as accepting any
        // access point.
        if ("".equals(configuration.BSSID))
            configuration.BSSID = null; // any BSSID
    }


    /**
     * thread blocking
     */
    private boolean waitForConnection(WifiConfiguration configuration, long timeoutMS)
            throws InterruptedException
    {
        log.info(String.format("waitForConnection(timeoutMS=%d)", timeoutMS));

        final long t0 = new Date().getTime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // From API 33 (Tiramisu) on, registerReceiver takes an explicit export flag; older
            // releases use the two-argument form.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, intentFilter);
        }
        // The finally block unregisters the receiver on every exit: success, timeout or interrupt.
        try
        {
            while (true)
            {
                final long t = new Date().getTime();
                // The deadline is checked before each scan. With no broadcasts each pass waits
                // about 1.5 s, so a 15000 ms timeout allows roughly ten connection checks.
                if (t - t0 > timeoutMS)
                {
                    log.warning(String.format(
                            "the connection process is aborted by %d mSec timeout",
                            timeoutMS));
                    return false;
                }

                wifiManager.startScan();

                synchronized (receiver)
                {
                    // Waits up to 1.5 s or until onReceive() calls notifyAll(), whichever comes
                    // first.
                    receiver.wait(1500);
                }

                if (isConnectedTo(configuration, wifiManager.getConnectionInfo()))
                    return true;
            }
        }
        finally
        {
            context.unregisterReceiver(receiver);
        }
    }


    /**
     * thread blocking
     */
    private void waitForScanResult(WifiConfiguration configuration, long timeoutMS)
            throws HandOverTimeOutException, InterruptedException
    {
        log.info(String.format("waitForScanResult(timeoutMS=%d)", timeoutMS));

        final long t0 = new Date().getTime();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            context.registerReceiver(receiver, intentFilter);
        }
        // The caller's networkId is saved, set to -1 during the scan, and restored in finally,
        // even when the method throws.
        final int savedNetworkId = configuration.networkId;
        try
        {
            configuration.networkId = -1;
            final ScanResultMatcher matcher = new ScanResultMatcher(configuration.SSID);
            while (true)
            {
                wifiManager.startScan();

                // Unlike waitForConnection(), this reports a timeout by throwing, which connect()
                // turns into a restoreState() call.
                if ((new Date().getTime() - t0) > timeoutMS)
                {
                    log.warning(String.format(
                            "the scan is aborted by %d mSec timeout",
                            timeoutMS));
                    throw new HandOverTimeOutException(
                            "waitingForFoundSSID timeout=" + timeoutMS);
                }

                synchronized (receiver)
                {
                    receiver.wait(1500);
                }

                List<ScanResult> scanResults = wifiManager.getScanResults();
                // indexOf runs ScanResultMatcher.equals against each result, so the loop ends once
                // any result's quoted SSID equals the target's.
                if (scanResults != null && scanResults.indexOf(matcher) >= 0)
                    break; // SSID found
            }
        }
        finally
        {
            configuration.networkId = savedNetworkId;
            context.unregisterReceiver(receiver);
        }
    }


    /**
     * A matcher used with List.indexOf to find a scan result by quoted SSID. The constant hash
     * keeps equals and hashCode consistent.
     */
    private static class ScanResultMatcher
    {
        @SuppressFBWarnings(
                value = "EQ_CHECK_FOR_OPERAND_NOT_COMPATIBLE_WITH_THIS",
                justification = "this is a compatator"
        )
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ScanResult)) return false;
            // A null target SSID becomes "#1" and a null scan SSID becomes "#2", so missing SSIDs
            // never match each other.
            return ssid.equals(orElse(quote(((ScanResult)obj).SSID), "#2"));
        }


        private final String ssid;

        private ScanResultMatcher(String SSID)
        {
            this.ssid = orElse(quote(SSID), "#1");
        }


        @Override public int hashCode() { return 42; }
    }


    /**
     * matches configured networks against a requested configuration
     * by networkId, SSID and BSSID
     */
    private static class ConfigMatcher
    {
        @Override
        @SuppressFBWarnings(
                value = "EQ_CHECK_FOR_OPERAND_NOT_COMPATIBLE_WITH_THIS",
                justification = "this is a compatator"
        )
        public boolean equals(Object obj)
        {
            if (!(obj instanceof WifiConfiguration)) return false;
            final WifiConfiguration other = (WifiConfiguration)obj;

            if (config.networkId != -1 && config.networkId != other.networkId)
                return false;

            final String ssid = config.SSID;
            // The target SSID is compared as stored, against a re-quoted candidate, so it must
            // already be quoted, as applyCredential() and connectToNetwork() ensure.
            if (ssid != null && ssid.length() > 0 &&
                !ssid.equalsIgnoreCase(quote(other.SSID)))
                return false;

            if (!bssid.equals(MacAddress.parse(other.BSSID)))
                return false;

            return true;
        }


        @Override public String toString() { return describeConfig(config); }

        private final WifiConfiguration config;

        private final MacAddress bssid;

        ConfigMatcher(WifiConfiguration config)
        {
            this.config = config;
            bssid = MacAddress.parse(config.BSSID);
        }

        @Override public int hashCode() { return 42; }
    }

    public void setPreviousConfig(WifiConfiguration previousConfig)
    {
        this.previousConfig = previousConfig;
    }

    /**
     * connects to the given network, blocking until connected or timed out
     */
    public void connect(final WifiConfiguration config, final long timeoutMS)
            throws HandOverIOException, InterruptedException
    {
        // Checked first, before any Wi-Fi state is changed, so this failure needs no
        // restoreState().
        if (config.SSID == null)
        {
            String message = "WifiConfiguration#SSID=null";
            throw new HandOverIOException(message);
        }

        // Records whether the radio was on, so restoreState() can switch it back off if connect()
        // turned it on.
        if (wifiManager.isWifiEnabled())
        {
            wifiEnabledState = WifiEnabled.Enabled;
        }
        else
        {
            wifiEnabledState = WifiEnabled.Disabled;
            wifiManager.setWifiEnabled(true);
            // Waits up to 2 seconds, or until something notifies this object, before reading the
            // configured networks.
            synchronized (this) { this.wait(2000L); }
        }

        WifiConfiguration nonAuthenticatedConfig;

        // current or enabled network, restored by restoreState()
        final List<WifiConfiguration> configurations =
                orElse(wifiManager.getConfiguredNetworks(), noNetworks);
        // The current network is preferred, then any enabled one. It becomes previousConfig, so a
        // later restoreState() re-enables it.
        nonAuthenticatedConfig = firstNonNull(
                findByStatus(configurations, WifiConfiguration.Status.CURRENT),
                findByStatus(
                        configurations,
                        WifiConfiguration.Status.ENABLED
                )
        );

        WifiConfiguration selectedConfig = findMatching(
                configurations,
                new ConfigMatcher(config)
        );

        setPreviousConfig(nonAuthenticatedConfig);

        // If the matching network is already current, connect() returns without changing anything;
        // addedConfig and removedConfigs stay empty.
        if (selectedConfig != null &&
                selectedConfig.status == WifiConfiguration.Status.CURRENT)
        {
            log.log(LogLevels.warningLevel, "wifiManager.isConnected(ConfigMatcher)");
            return;
        }

        // If the SSID never shows up in a scan, or the thread is interrupted, the recorded state
        // is rolled back before the exception is rethrown.
        try
        {
            waitForScanResult(config, timeoutMS);
        }
        catch (InterruptedException e)
        {
            restoreState();
            this.setConnected(false);
            throw e;
        }
        catch (HandOverTimeOutException e)
        {
            restoreState();
            this.setConnected(false);
            throw e;
        }

        // The old network is disabled only after the target is confirmed visible, so a failed scan
        // leaves it untouched.
        if (nonAuthenticatedConfig != null)
        {
            wifiManager.disableNetwork(nonAuthenticatedConfig.networkId);
        }

        if (selectedConfig == null) // unknown config
        {
            // Up to three addNetwork() attempts are made. After each failure one other saved
            // network is removed, keeping the previous one, which frees a slot for the next try.
            config:
            while (true)
            {
                for (int i = 0; i < 3; ++i)
                {
                    config.networkId = wifiManager.addNetwork(config);
                    if (config.networkId != -1)
                    {
                        addedConfig = config;
                        break config;
                    }

                    removeOtherNetworks(nonAuthenticatedConfig != null ?
                                        nonAuthenticatedConfig.networkId : -1);
                }

                // This point is reached only when all three attempts returned -1.
                if (config.networkId == -1)
                {
                    String message = "failure WifiManager#addNetwork() networkId=-1";
                    throw new HandOverIOException(message);
                }
            }

            // The new network is saved and then enabled; restoreState() removes it again through
            // addedConfig.
            wifiManager.saveConfiguration();
            wifiManager.updateNetwork(config);
            wifiManager.enableNetwork(config.networkId, true);
        }
        else // known config
        {
            wifiManager.enableNetwork(selectedConfig.networkId, true);
        }

        // reassociate() and reconnect() make the driver start joining the enabled network before
        // the connection poll begins.
        wifiManager.reassociate();
        wifiManager.reconnect(); // start connecting

        // wait for the connection
        try
        {
            // A false result means the deadline passed without a verified connection, so the
            // changes are rolled back and a timeout is thrown. Success is the only path that sets
            // connected to true.
            if (!waitForConnection(config, timeoutMS))
            {
                restoreState();
                this.setConnected(false);
                throw new HandOverTimeOutException("timeout=" + timeoutMS);
            }
            else
            {
                this.setConnected(true);
            }
        }
        catch (InterruptedException e)
        {
            restoreState();
            this.setConnected(false);
            throw e;
        }
    }


    /**
     * Builds an unsaved configuration from the credential's SSID, key and MAC (quoted where
     * needed) and runs the full connect() flow.
     */
    public void connectWithCredential(NdefWscRecord.Credential credential, int timeoutMS)
            throws HandOverIOException, InterruptedException
    {
        final WifiConfiguration configuration = new WifiConfiguration();

        applyCredential(configuration, credential);
        connect(configuration, timeoutMS);
    }


    public void connectToNetwork(String ssid,
                                 MacAddress bssid,
                                 String networkKey,
                                 long timeoutMS)
            throws HandOverIOException, InterruptedException
    {
        final WifiConfiguration configuration = new WifiConfiguration();

        // A null bssid leaves BSSID null, so any access point with the SSID is accepted.
        configuration.networkId = -1;
        configuration.BSSID = (bssid != null) ? bssid.toString() : null;
        configuration.SSID = quote(ssid);
        configuration.preSharedKey = quote(networkKey);

        connect(configuration, timeoutMS);
    }


    /**
     * undoes the network changes made by connect()
     */
    public void restoreState()
    {
        // Each step clears its own record after use, so a second call only logs and resets the
        // connected flag.
        log.log(LogLevels.warningLevel, "restoreState");

        if (addedConfig != null)
        {
            wifiManager.removeNetwork(addedConfig.networkId);
            wifiManager.saveConfiguration();

            addedConfig = null;
        }

        // Networks deleted during connect() are re-added through addNetwork(), so they may receive
        // new ids.
        if (!removedConfigs.isEmpty())
        {
            for (WifiConfiguration removed : removedConfigs)
                wifiManager.addNetwork(removed);
            wifiManager.saveConfiguration();
            removedConfigs.clear();
        }

        // Re-enables the network that was active before connect() and saves that choice.
        if (this.previousConfig != null)
        {
            wifiManager.enableNetwork(previousConfig.networkId, true);
            wifiManager.saveConfiguration();
            wifiManager.updateNetwork(previousConfig);
            this.previousConfig = null;
        }


        // The radio is switched only when its current state differs from the recorded one; the
        // record is then reset to UNKNOWN.
        if (!WifiEnabled.UNKNOWN.equals(wifiEnabledState))
        {
            final boolean enabled = WifiEnabled.Enabled.equals(wifiEnabledState);
            if (wifiManager.isWifiEnabled() != enabled)
                wifiManager.setWifiEnabled(enabled);
            wifiEnabledState = WifiEnabled.UNKNOWN;
        }
        this.setConnected(false);
    }

    /**
     * Strips all existing double quotes and outer spaces, then adds one pair: "\" My Net \""
     * becomes "\"My Net\"". A null input stays null.
     */
    private static String quote(String s)
    {
        if (s == null)
            return null;
        return "\"" + s.replace("\"", "").trim() + "\"";
    }

    /**
     * Tri-state record of the radio state before connect(); UNKNOWN means nothing was recorded.
     */
    private enum WifiEnabled
    {
        UNKNOWN, Disabled, Enabled,
    }
}
