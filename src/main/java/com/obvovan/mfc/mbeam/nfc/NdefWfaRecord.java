package com.obvovan.mfc.mbeam.nfc;

/**
 * Wi-Fi Alliance vendor record of a carrier, naming the network the device is on.
 */
public class NdefWfaRecord extends NdefADR {
    private String ssid;

    /**
     * The network name of the carrier's record.
     */
    public String getSsid() {
        return ssid;
    }
}
