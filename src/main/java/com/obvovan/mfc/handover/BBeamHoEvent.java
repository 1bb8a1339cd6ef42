/*
 * Carries a BBeam NFC response and turns it into a reachable network address. execute reads the
 * response's service command. OK_NOHANDOVER probes each network entry as the device already is,
 * while OK_HANDOVER first joins the access point an entry names, through the controller's local
 * Wi-Fi control, and then waits for the address. Both walks go through the entry list in order and
 * stop at the first entry whose address answers. They share resolveAddress for turning an entry
 * into an address and throw once the list is used up. rethrowIfError is separate from execute and
 * only delegates validation to the response.
 */
package com.obvovan.mfc.handover;

import com.obvovan.mfc.bbeam.nfc.MacAddress;
import com.obvovan.mfc.bbeam.nfc.NdefBBeam;
import com.obvovan.mfc.bbeam.nfc.NwInfo;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamErrorException;
import com.obvovan.mfc.bbeam.nfc.exception.BBeamWrongResponseException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.ToString;

@ToString
public class BBeamHoEvent extends HandOverEvent {

    private static final Logger logger = Logger.getLogger(BBeamHoEvent.class.getName());

    @Getter
    private final NdefBBeam bbeam;

    public BBeamHoEvent(NdefBBeam bbeam) {
        this.bbeam = bbeam;
    }

    /**
     * Result of a successful walk: the entry that worked and the address it answered on; being an
     * inner class, each result also holds a reference to its event.
     */
    public class BBeamHoResult extends HandOverTarget {
        private final NwInfo nwInfo;
        @Getter
        private final InetAddress address;

        public BBeamHoResult(NwInfo nwInfo, InetAddress address) {
            this.nwInfo = nwInfo;
            this.address = address;
        }
    }

    @Override
    public void rethrowIfError() throws BBeamErrorException, BBeamWrongResponseException {
        // Validation is left entirely to NdefBBeam; this event adds no checks of its own.
        this.bbeam.validate();
    }

    @Override
    public HandOverTarget execute(HandOverController controller) throws HandOverIOException, InterruptedException {
        NdefBBeam.ResponseSvcCmd cmd = this.bbeam.getResponseSvcCmd();
        // Any command other than the two handled ones fails at once, without looking at the
        // entries.
        switch (cmd) {
            case OK_NOHANDOVER:
                return tryWithoutHandover(controller);
            case OK_HANDOVER:
                return handleHandover(controller);
            default:
                throw new HandOverIOException("not support ResponseSvcCmd type=" + cmd);
        }
    }

    /**
     * Walks the entries without touching Wi-Fi. Null entries and entries whose address cannot be
     * resolved are skipped, and the first whose address passes the controller's retrying
     * reachability check wins; e.g. entries [null, unresolvable, reachable] return the third.
     */
    private HandOverTarget tryWithoutHandover(HandOverController controller) throws HandOverIOException, InterruptedException {
        for (NwInfo nwInfo : bbeam.getNwInfoList()) {
            // Thread.interrupted clears the flag while checking it, so from here the interruption
            // is carried only by the thrown exception.
            if (Thread.interrupted()) {
                throw new InterruptedException("BBeamHoEvent#handover interrupt found break");
            }

            if (nwInfo == null) {
                continue;
            }

            InetAddress address = resolveAddress(nwInfo, controller);
            if (address == null) {
                continue;
            }

            if (controller.isReachableWithRetries(address)) {
                return new BBeamHoResult(nwInfo, address);
            }
        }
        // Unlike the handover walk, running out of entries here throws a plain
        // HandOverIOException, not FailedHandOverIOException.
        throw new HandOverIOException("try H/O all failure BBeam");
    }

    /**
     * Only Wi-Fi Direct and infrastructure entries are tried. Each needs a local Wi-Fi control, a
     * non-empty SSID, a successful connect, a resolvable address and a host that answers; any
     * failed step moves on to the next entry.
     */
    private HandOverTarget handleHandover(HandOverController controller) throws HandOverIOException, InterruptedException {
        for (NwInfo nwInfo : bbeam.getNwInfoList()) {
            if (Thread.interrupted()) {
                throw new InterruptedException("BBeamHoEvent#handover interrupt found break");
            }

            if (nwInfo == null) {
                continue;
            }

            NdefBBeam.NwType type = nwInfo.getSvcNwType();
            switch (type) {
                case WIFIDIRECT:
                case INFRASTRUCTURE:
                    WifiLocalForegroundControl wifiLocalControl = controller.getWifiLocalControl();
                    // Without a local Wi-Fi control these entries are skipped, but the loop goes
                    // on, so a later unknown type can still hit the strict check.
                    if (wifiLocalControl == null) {
                        continue;
                    }

                    String ssid = nwInfo.getApSSID();
                    MacAddress bssid = nwInfo.getApBSSID();
                    String password = nwInfo.getApPass();
                    if (ssid == null || ssid.length() < 1) {
                        continue;
                    }
                    try {
                        // The password is masked before it reaches the listener; a null password
                        // stays null, so the message still shows whether one was given.
                        controller.notifyListener(String.format("trying BBeam H/O svcNwType=INFRASTRUCTURE, ssid=%s, bssid=%s, password=%s, timeout=%d", ssid,
                                bssid, password != null ? "********" : null, controller.getHandOverTimeout()));
                        // A failed connect counts as this entry failing; the exception is dropped
                        // and the next entry is tried.
                        wifiLocalControl.connectToNetwork(ssid, bssid, password, controller.getHandOverTimeout());
                    } catch (HandOverIOException e) {
                        continue;
                    }
                    InetAddress address = resolveAddress(nwInfo, controller);
                    if (address == null) {
                        continue;
                    }

                    // Here the controller's waitUntilReachable decides, rather than
                    // isReachableWithRetries as in the no-handover walk.
                    if (controller.waitUntilReachable(address)) {
                        return new BBeamHoResult(nwInfo, address);
                    }
                    continue;

                default:
                    /* -------------------------------- */
                    /* UNKNOWN default */
                    /* -------------------------------- */
                    if (controller.isStrict()) {
                        // In strict mode one unknown network type aborts the whole walk, even if
                        // later entries could have worked; otherwise that entry is skipped.
                        throw new HandOverIOException("unsupported Svc BBeam NwType=" + type);
                    } else {
                        logger.getClass();
                        continue;
                    }
            }
        }
        throw new FailedHandOverIOException("try H/O all failure BBeam");
    }

    /**
     * Prefers the IPv4 address carried in the entry and falls back to resolving its node name
     * through the controller. A name that cannot be resolved yields null, which both walks treat
     * as "skip this entry".
     */
    private InetAddress resolveAddress(NwInfo nwInfo, HandOverController controller) {
        Inet4Address address = nwInfo.getIpAddr();
        if (address == null) {
            try {
                return controller.resolveAddress(nwInfo.getNodeName());
            } catch (UnknownHostException e) {
                return null;
            }
        }
        return address;
    }
}
