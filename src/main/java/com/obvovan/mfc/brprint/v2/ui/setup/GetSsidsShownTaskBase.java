/*
 * Builds the list of Wi-Fi networks to offer during device setup, as a background task behind a
 * progress dialog. onPreExecute calls LocaleUtil.startWifiScan and clears the cancel flag.
 * doInBackground then asks the device to search for SSIDs, sleeps for the wait time the device
 * returns, fetches the device's SSID list and reads the OS scan results. It merges the two lists
 * so that the OS scan decides which networks appear, and the device list adds auth and encryption
 * modes. If a WlanSetupException occurs, the task stores it in throwable, runs resetAtFailed and
 * returns an empty list.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.v2.dev.setup.GetSsidResponse;
import com.obvovan.mfc.brprint.v2.dev.setup.SearchSsidResponse;
import com.obvovan.mfc.brprint.v2.dev.setup.SsidInfoFromDevice;
import com.obvovan.mfc.brprint.v2.dev.setup.WlanSetupUtil;
import R.LocaleUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

import retrofit2.Response;

public class GetSsidsShownTaskBase extends ProgressDialogTaskBase<Void, ArrayList<SsidInfoShown>> {
    /**
     * Converts the device's waitTime, given in seconds, to the milliseconds that SystemClock.sleep
     * expects.
     */
    private static final int MILLSECOND_PRE_SECOND = 1000;
    protected Context cx;
    protected Throwable throwable;
    /**
     * Checked between the slow steps so a cancelled run returns the empty list early. onPreExecute
     * resets it on every run.
     */
    private boolean isCancelled = false;

    public GetSsidsShownTaskBase(Context cx) {
        this.cx = cx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LocaleUtil.startWifiScan(cx);
        isCancelled = false;
    }

    @Nonnull
    @Override
    protected ArrayList<SsidInfoShown> doInBackground(Void... params) {
        ArrayList<SsidInfoShown> list = new ArrayList<>();
        try {
            if (isCancelled) {
                return list;
            }

            // waitTime is in seconds, so a value of 3 sleeps 3 * 1000 = 3000 ms before getSsid is
            // called.
            Response<SearchSsidResponse> response = WlanSetupUtil.searchSsid();
            // wait as long as the device asks before fetching the SSID list
            SystemClock.sleep(response.body().waitTime * MILLSECOND_PRE_SECOND);

            if (isCancelled) {
                return list;
            }

            Response<GetSsidResponse> getSsidFromDevice = WlanSetupUtil.getSsid();
            if (isCancelled) {
                return list;
            }
            ArrayList<SsidInfoFromDevice> ssidResponseArrayList = getSsidFromDevice.body().ssid;
            WifiManager wifiManager = (WifiManager) cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                // A missing WifiManager is treated as a setup failure, so it goes through the same
                // catch and reset path as a device error.
                throw new WlanSetupException("", WlanSetupError.GetSsidsFromOSFailed);
            }
            List<ScanResult> scanResultArrayList = wifiManager.getScanResults();
            list = combineSsidFromDeviceAndOs(scanResultArrayList, ssidResponseArrayList);

        } catch (WlanSetupException ex) {
            // The merge is the last step, so list is still empty here. Callers detect the failure
            // through throwable, not through the list.
            throwable = ex;
            resetAtFailed();
        }
        return list;
    }

    /**
     * Ends the device setup session and reconnects to the SSID that LocaleUtil has stored. Every
     * Throwable is swallowed so that this cleanup cannot replace the error already kept in
     * throwable.
     */
    protected void resetAtFailed() {
        try {
            WlanSetupUtil.completeSetup();

            // reconnect to the Wi-Fi network that was saved before setup
            String storedSsid = LocaleUtil.getSoftApSsid(cx);
            if (!TextUtils.isEmpty(storedSsid)) {
                LocaleUtil.restoreWifi(cx, storedSsid);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The OS scan decides which networks appear: an SSID reported only by the device is dropped.
     * With no OS results the list is empty, and entries whose SSID is null or empty are skipped.
     */
    private ArrayList<SsidInfoShown> combineSsidFromDeviceAndOs(List<ScanResult> scanResultArrayList, List<SsidInfoFromDevice> ssidResponseArrayList) {
        ArrayList<SsidInfoShown> ssidInfoShownArrayList = new ArrayList<>();
        if (scanResultArrayList == null || scanResultArrayList.size() == 0) {
            return ssidInfoShownArrayList;
        }

        for (ScanResult scanResult : scanResultArrayList) {
            if (scanResult == null || TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            String ssid = scanResult.SSID;
            boolean wlanStatus = false;
            String authMode = "";
            String encMode = "";
            // When the device gave no list, every scanned SSID is shown with empty modes and
            // wlanStatus false.
            if (ssidResponseArrayList == null || ssidResponseArrayList.size() == 0) {
                if (!ssidIsExist(ssidInfoShownArrayList, ssid)) {
                    ssidInfoShownArrayList.add(new SsidInfoShown(ssid, "", "", false));
                }
                continue;
            } else {
                for (SsidInfoFromDevice ssidInfoFromDevice : ssidResponseArrayList) {
                    if (ssidInfoFromDevice == null) {
                        continue;
                    }
                    // The first device entry with the same SSID supplies the modes and sets
                    // wlanStatus to true. With no match, the SSID is still added with empty modes
                    // and false.
                    if (ssid.equals(ssidInfoFromDevice.ssid)) {
                        authMode = ssidInfoFromDevice.authMode;
                        encMode = ssidInfoFromDevice.encMode;
                        wlanStatus = true;
                        break;
                    }
                }
                // A scan can report the same SSID more than once, for example on several access
                // points. Only the first one is kept, so for scan SSIDs "A","B","A" the list holds
                // A and B.
                if (!ssidIsExist(ssidInfoShownArrayList, ssid)) {
                    ssidInfoShownArrayList.add(new SsidInfoShown(ssid, authMode, encMode, wlanStatus));
                }
            }
        }
        return ssidInfoShownArrayList;
    }

    /**
     * A linear scan over the entries already shown, so merging n scan results costs about n²
     * comparisons.
     */
    private boolean ssidIsExist(ArrayList<SsidInfoShown> shownArrayList, String ssid) {
        for (SsidInfoShown ssidInfoShown : shownArrayList) {
            if (!TextUtils.isEmpty(ssidInfoShown.ssid) && ssidInfoShown.ssid.equals(ssid)) {
                return true;
            }
        }

        return false;
    }
}
