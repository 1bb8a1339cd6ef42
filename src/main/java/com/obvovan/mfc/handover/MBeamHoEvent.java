/*
 * Turns a handover message received over NFC into a reachable device address by one of two paths,
 * chosen in execute from the controller's HoConfig mode. Easy setup probes the listed LAN, WLAN
 * and Wi-Fi Direct addresses in that order. If none answers, it tries a Wi-Fi Direct connection to
 * the MAC taken from a WSC record. The other path walks the connection records: carrier records
 * only need their address to answer, while WSC records are joined by Wi-Fi Direct or by
 * credentials. rethrowIfError checks the device's disable reasons, and its capabilities against
 * the listen mode recorded at receipt.
 */
package com.obvovan.mfc.handover;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase.NfcListenMode;
import com.obvovan.mfc.mbeam.exception.MBeamMachineDisableException;
import com.obvovan.mfc.mbeam.exception.MBeamNotCapableException;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.mfc.mbeam.nfc.NdefCDR;
import com.obvovan.mfc.mbeam.nfc.NdefCcRecord;
import com.obvovan.mfc.mbeam.nfc.NdefHsRecord;
import com.obvovan.mfc.mbeam.nfc.NdefList;
import com.obvovan.mfc.mbeam.nfc.NdefNiRecord;
import com.obvovan.mfc.mbeam.nfc.NdefPullPrint;
import com.obvovan.mfc.mbeam.nfc.NdefWscRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.ToString;

@ToString
public class MBeamHoEvent extends HandOverEvent {

    private static final Logger logger = Logger.getLogger(MBeamHoEvent.class.getName());

    @Getter
    private final NdefBrother ndefBrother;
    @Getter
    private final NdefHsRecord ndefHs;
    @Getter
    private final NdefPullPrint ndefPullPrint;
    /**
     * Listen mode in force when the message arrived; rethrowIfError checks capabilities against
     * this, not against whatever mode is current later.
     */
    private final NfcListenMode nfcListenModeWhenReceived;

    /**
     * Set just before a Wi-Fi Direct attempt in handoverNdefCdr and never reset, so it stays true
     * even when that attempt failed.
     */
    @Getter
    private boolean didP2pSetup = false;

    public MBeamHoEvent(NdefBrother ndefBrother, NdefHsRecord ndefHs, NfcListenMode nfcListenModeWhenReceived) {
        // Pull-print data is optional, and this constructor leaves it null.
        this(ndefBrother, ndefHs, null, nfcListenModeWhenReceived);
    }

    public MBeamHoEvent(NdefBrother ndefBrother, NdefHsRecord ndefHs, NdefPullPrint ndefPullPrint, NfcListenMode nfcListenModeWhenReceived) {
        this.ndefBrother = ndefBrother;
        this.ndefHs = ndefHs;
        this.ndefPullPrint = ndefPullPrint;
        this.nfcListenModeWhenReceived = nfcListenModeWhenReceived;
    }

    public enum EasySetupInterface {Lan, Wlan, WiFi_Direct,}

    /**
     * Address found by easy setup, together with the interface that produced it.
     */
    public class EasySetupResult extends HandOverTarget {
        private final InetAddress address;
        private final EasySetupInterface easySetupInterface;

        public EasySetupResult(InetAddress address, EasySetupInterface easySetupInterface) {
            this.address = address;
            this.easySetupInterface = easySetupInterface;
        }

        @Override
        public InetAddress getAddress() {
            return this.address;
        }

        public EasySetupInterface getEasySetupInterface() {
            return this.easySetupInterface;
        }
    }

    /* mopria */

    @ToString
    public class MopriaHoResult extends HandOverTarget {
        private final NdefCDR ndefCdr;

        public MopriaHoResult(NdefCDR ndefCdr) {
            this.ndefCdr = ndefCdr;
        }

        /**
         * Reads the NI record attached to the winning record on each call; this gives null when
         * the record carries none, even though the handover itself succeeded.
         */
        @Override
        public InetAddress getAddress() {
            NdefNiRecord ip = ndefCdr.getAuxiliaryDataReferenceList().get(NdefNiRecord.class);
            if (ip != null) {
                return ip.getInetAddress();
            } else {
                return null;
            }
        }
    }

    /* easy setup */

    public boolean isEasySetupSupported() {
        // Easy setup counts as supported only when the device lists both NfcConnect and NfcSelect
        // among its capable functions.
        return isModeCapable(NfcListenMode.EasySetupReady, getNdefBrother().getCapableFuncs());
    }

    public enum EasySetupError {
        GoMax,
        CltMode,
        Popup,
        ApFailed,
        P2pFailed,
        AllFailed,
        Others,
    }

    /**
     * Probes by TCP; a record without an address counts as unreachable and makes no network call.
     */
    public boolean isReachable(NdefNiRecord ip, HandOverController controller) {
        InetAddress address = ip.getInetAddress();
        if (address == null) {
            return false;
        }
        return controller.isTcpReachable(address);
    }

    /**
     * Probes the known interfaces first and returns the first reachable one with its interface
     * type. Only when none answers does it fall back to Wi-Fi Direct, which needs easy-setup
     * capability and a P2P control. Every failure is thrown as FailedEasySetupIOException carrying
     * an EasySetupError code.
     */
    private EasySetupResult doEasySetup(HandOverController controller) throws HandOverIOException, InterruptedException {
        HoConfig.HoTimeouts timeouts = controller.getHoConfig().getTimeouts();
        WifiP2PForegroundControl wifiP2pControl = controller.getWifiP2pControl();
        NdefList<NdefCDR> cdrList = ndefHs.getNdefCDRList();
        Map<String, NdefNiRecord> ndefCdrIps = collectInterfaces(cdrList);
        // Fixed priority: if both W and X answer, the W address is returned as Wlan.
        for (String i : Arrays.asList("N", "W", "X")) {
            if (Thread.interrupted()) {
                throw new InterruptedException("MBeamHoEvent#doEasySetup interrupt found break");
            }

            NdefNiRecord ip = ndefCdrIps.get(i);
            if (ip == null) {
                continue;
            }

            if (isReachable(ip, controller)) {
                if ("N".equals(i)) {
                    return new EasySetupResult(ip.getInetAddress(), EasySetupInterface.Lan);
                } else if ("W".equals(i)) {
                    return new EasySetupResult(ip.getInetAddress(), EasySetupInterface.Wlan);
                } else if ("X".equals(i)) {
                    return new EasySetupResult(ip.getInetAddress(), EasySetupInterface.WiFi_Direct);
                } else {
                    throw new FailedEasySetupIOException("Unexpected interface").setError(EasySetupError.Others);
                }
            }
        }
        if (isEasySetupSupported()) {
            // A missing P2P control, or a WSC record without a MAC to connect to, leaves null here
            // and ends as AllFailed.
            EasySetupResult con = wifiP2pControl != null ? tryWifiDirectConnect(wifiP2pControl, cdrList.get(NdefWscRecord.class), timeouts) : null;
            if (con == null) {
                throw new FailedEasySetupIOException("trying connect to device using easy nfc setup, but all failure").setError(EasySetupError.AllFailed);
            }
            return con;
        } else {
            // Lacking the capability is reported as ApFailed, which keeps it distinct from the
            // AllFailed case above.
            throw new FailedEasySetupIOException("easy setup not supported").setError(EasySetupError.ApFailed);
        }
    }

    /**
     * Tries each connection record in list order and returns the first one that led to a working
     * link. Every record failing ends in a FailedHandOverIOException that describes the attempt.
     */
    private NdefCDR handoverNdefCdr(HandOverController controller) throws HandOverIOException, InterruptedException {
        WifiP2PForegroundControl wifiP2pControl = controller.getWifiP2pControl();
        NdefList<NdefCDR> cdrList = ndefHs.getNdefCDRList();
        boolean causeSkippedP2p = false;
        for (NdefCDR ndefCdr : cdrList) {
            if (Thread.interrupted()) {
                throw new InterruptedException("MopriaHoEvent#handover interrupt found break");
            }

            if (ndefCdr instanceof NdefCcRecord) {
                if (tryCarrierConfig((NdefCcRecord) ndefCdr, controller)) {
                    return ndefCdr;
                }
            } else if (ndefCdr instanceof NdefWscRecord) {
                // With easy setup available, a WSC record is tried only by Wi-Fi Direct; on
                // failure the loop moves on to the next record and never falls back to its
                // credentials.
                if (isEasySetupSupported() && wifiP2pControl != null) {
                    try {
                        didP2pSetup = true;
                        EasySetupResult result = tryWifiDirectConnect(wifiP2pControl, (NdefWscRecord) ndefCdr, controller.getHoConfig().getTimeouts());
                        // A result without an address counts as a failure, and the loop goes on.
                        if (result != null && result.getAddress() != null) {
                            return ndefCdr;
                        }
                        continue;
                    } catch (HandOverIOException e) {
                        try {
                            // disconnect wifi p2p after the failed attempt; errors here are ignored
                            wifiP2pControl.disconnect(null);
                        } catch (IOException ignored) {
                        }
                        continue;
                    }
                }

                // check p2p connected
                WifiP2pDeviceList p2pList = null;
                if (wifiP2pControl != null) {
                    try {
                        // A failed peer query aborts the whole walk rather than skipping this
                        // record.
                        p2pList = wifiP2pControl.requestPeers(3000
                        );
                    } catch (IOException e) {
                        throw new HandOverIOException("requestPeers error", e);
                    }
                }
                if (HandOverController.hasConnectedOrInvitedDevice(p2pList)) {
                    // a p2p device is already connected or invited, skip this record
                    controller.notifyListener("WSC P2P USING skip");
                    // Remembered so the final exception can report that a record was skipped, not
                    // only that it failed.
                    causeSkippedP2p = true;
                    continue;
                }

                if (tryWscCredentials((NdefWscRecord) ndefCdr, controller)) {
                    return ndefCdr;
                }
            }
        }
        // The thrown exception carries the records tried, the skip flag and easy-setup support, so
        // the caller can see why nothing worked.
        throw new FailedHandOverIOException("trying handover to NdefCDR, but all failure")
                .setNdefCDRList(cdrList).setCauseSkippedP2p(causeSkippedP2p).setEasySetupSupported(isEasySetupSupported());
    }

    /**
     * Only the reachability of the record's NI address decides; no network is joined for a carrier
     * record.
     */
    private boolean tryCarrierConfig(NdefCcRecord carrier, HandOverController controller) {
        controller.notifyListener("trying CC id=" + carrier.getId());
        NdefNiRecord ip = carrier.getAuxiliaryDataReferenceList().get(NdefNiRecord.class);
        if (ip == null) {
            return false;
        }
        return isReachable(ip, controller);
    }

    private EasySetupResult tryWifiDirectConnect(WifiP2PForegroundControl wifiP2pControl, NdefWscRecord ndefCdr, HoConfig.HoTimeouts timeouts)
            throws FailedEasySetupIOException, InterruptedException {
        // Blocks reported by the device are checked before any radio work, in the order CltMode,
        // GoMax, Popup; when several are set, the first in that order is reported.
        if (getNdefBrother().getCantConnectBy().contains(NdefBrother.CantConnectBy.CltMode)) {
            throw new FailedEasySetupIOException("Device is in client mode").setError(EasySetupError.CltMode);
        }
        if (getNdefBrother().getCantConnectBy().contains(NdefBrother.CantConnectBy.GoMax)) {
            throw new FailedEasySetupIOException("Device can not connect to another one").setError(EasySetupError.GoMax);
        }
        if (getNdefBrother().getCantConnectBy().contains(NdefBrother.CantConnectBy.Popup)) {
            throw new FailedEasySetupIOException("Device is showing a popup dialog").setError(EasySetupError.Popup);
        }
        // The MAC from the WSC credentials is the peer to look for; without one nothing is
        // attempted and null is returned.
        if (ndefCdr != null && !isBlank(getNetworkKey(ndefCdr))) {
            // acquire is paired with the release in the finally block, so the control is released
            // whether connect succeeds or throws.
            wifiP2pControl.acquire();
            String macAddress = getNetworkKey(ndefCdr);
            try {
                wifiP2pControl.prepareConnection();
                // Discovery turns the credential MAC into a device address that connect accepts,
                // using the configured Wi-Fi timeout and retry count; the group owner's address
                // becomes the result.
                String devAddress = wifiP2pControl.discoverPeer(macAddress, timeouts.getWifiTimeoutMs(), timeouts.getRetryCount(), true);
                WifiP2pInfo p2pInfo = wifiP2pControl.connect(devAddress, timeouts.getHandOverTimeoutMs(), timeouts.getAttempts());
                return new EasySetupResult(p2pInfo.groupOwnerAddress, EasySetupInterface.WiFi_Direct);
            } catch (IOException e) {
                // An I/O failure in prepare, discover or connect becomes P2pFailed, keeping its
                // cause.
                throw new FailedEasySetupIOException("connect failed", e).setError(EasySetupError.P2pFailed);
            } finally {
                wifiP2pControl.release();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the MAC string of the first non-null credential that has one; e.g. credentials
     * [null, one without a MAC, one with a MAC] give the third one's MAC. Having no credentials,
     * or no MAC at all, gives an empty string, which isBlank treats as no key.
     */
    private String getNetworkKey(NdefWscRecord record) {
        List<NdefWscRecord.Credential> credentials = record.getCredentials();
        if (credentials == null || credentials.size() == 0) {
            return "";
        }
        for (NdefWscRecord.Credential credential : credentials) {
            if (credential == null) {
                continue;
            }
            if (credential.getMacAddressString() == null) {
                continue;
            }
            return credential.getMacAddressString();
        }
        return "";
    }

    /**
     * Indexes the NI records of carrier records by their id, N, W or X; other ids are ignored, and
     * when two records share an id the later one wins.
     */
    private Map<String, NdefNiRecord> collectInterfaces(NdefList<NdefCDR> ndefCdrs) {
        Map<String, NdefNiRecord> ndefIps = new HashMap<>();
        for (NdefCDR ndefCdr : ndefCdrs) {
            if (ndefCdr instanceof NdefCcRecord) {
                NdefNiRecord ip = ndefCdr.getAuxiliaryDataReferenceList().get(NdefNiRecord.class);
                if (ip == null) {
                    continue;
                }
                String interfaceName = ip.getId();
                if ("N".equals(interfaceName)) {
                    ndefIps.put("N", ip);
                }
                if ("W".equals(interfaceName)) {
                    ndefIps.put("W", ip);
                }
                if ("X".equals(interfaceName)) {
                    ndefIps.put("X", ip);
                }
            }
        }
        return ndefIps;
    }

    /**
     * Modes not listed here, null included, pass the check.
     */
    private static boolean isModeCapable(NfcListenMode mode, Set<NdefBrother.CapableFunc> capableFuncs) {
        if (NfcListenMode.PrintReady.equals(mode)) {
            return capableFuncs.contains(NdefBrother.CapableFunc.Print);
        } else if (NfcListenMode.ScanReady.equals(mode)) {
            return capableFuncs.contains(NdefBrother.CapableFunc.Scan);
        } else if (NfcListenMode.PullPrintReady.equals(mode)) {
            return capableFuncs.contains(NdefBrother.CapableFunc.Gcp);
        } else if (NfcListenMode.EasySetupReady.equals(mode)) {
            return capableFuncs.contains(NdefBrother.CapableFunc.NfcConnect) && capableFuncs.contains(NdefBrother.CapableFunc.NfcSelect);
        } else {
            return true;
        }
    }

    private boolean isBlank(String text) {
        return text == null || "".equals(text);
    }

    @Override
    public void rethrowIfError() throws MBeamMachineDisableException, MBeamNotCapableException {
        // Any disable reason at all fails the event, before capabilities are looked at.
        if (!getNdefBrother().getDisableBy().isEmpty()) {
            throw new MBeamMachineDisableException(this);
        }
        if (!isModeCapable(this.nfcListenModeWhenReceived, getNdefBrother().getCapableFuncs())) {
            throw new MBeamNotCapableException(this);
        }
    }

    @Override
    public HandOverTarget execute(HandOverController controller) throws HandOverIOException, InterruptedException {
        logger.getClass();
        // EasySetup mode returns an EasySetupResult. Every other mode goes through the record walk
        // and wraps the winning record, whose address is read from its NI record only when asked.
        if (controller.getHoConfig().getMode() == HoConfig.HoMode.EasySetup) {
            return doEasySetup(controller);
        } else {
            return new MopriaHoResult(handoverNdefCdr(controller));
        }
    }

    /**
     * Tries each credential in turn with the local Wi-Fi control, and after each successful join
     * requires the record's single NI address to answer. A later credential is used only when an
     * earlier one fails to connect or the address stays unreachable. Returns false without a local
     * control, or when all credentials fail.
     */
    protected boolean tryWscCredentials(NdefWscRecord ndefCdr, HandOverController controller) throws HandOverIOException, InterruptedException {
        WifiLocalForegroundControl wifiLocalControl = controller.getWifiLocalControl();
        if (wifiLocalControl == null) {
            return false;
        }

        for (NdefWscRecord.Credential credential : ndefCdr.getCredentials()) {
            // The listener is told about every credential, null ones included, before the null
            // check skips them.
            controller.notifyListener("trying WSC ssid=" + (credential != null ? credential.getSsid() : "(null)"));
            if (credential == null) {
                continue;
            }
            try {
                wifiLocalControl.connectWithCredential(credential, controller.getHandOverTimeout());
            } catch (HandOverIOException e) {
                continue;
            }

            NdefNiRecord ip = ndefCdr.getAuxiliaryDataReferenceList().get(NdefNiRecord.class);
            if (ip == null) {
                continue;
            }
            if (!isReachable(ip, controller)) {
                continue;
            }
            return true;
        }

        return false;
    }

}
