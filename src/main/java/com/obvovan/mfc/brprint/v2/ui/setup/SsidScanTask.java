/*
 * Builds the list of Wi-Fi networks a setup device can join by combining the device's own SSID
 * scan with the phone's Wi-Fi scan results. The device is first asked to start a search, the task
 * sleeps for the wait time it reports, then fetches the device's list. Each SSID the phone sees
 * appears once and is marked configurable only if the device also reported it. onPreExecute saves
 * the current locale, so that on a setup error resetWlanSettings can end the setup session and
 * restore that locale.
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
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

import R.LocaleUtil;
import retrofit2.Response;

public class SsidScanTask extends DialogAsyncTask<Void, ArrayList<SsidInfoShown>> {
    /**
     * Checked before each network step in doInBackground; once true, no further calls are made and
     * the list built so far is returned, which is empty at every check point.
     */
    private boolean cancelled = false;
    protected Context context;
    protected Throwable lastError;

    public SsidScanTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Saved here so resetWlanSettings can restore it after an error.
        LocaleUtil.saveCurrent(this.context);
        this.cancelled = false;
    }

    @Override
    @Nonnull
    protected ArrayList<SsidInfoShown> doInBackground(Void... voids) {
        ArrayList<SsidInfoShown> ssids = new ArrayList<>();
        List<SsidInfoFromDevice> ssidInfoFromDevice = null;
        try {
            if (!this.cancelled) {
                SearchSsidResponse searchSsid = WlanSetupUtil.searchSsid().body();
                int waitTime = searchSsid.waitTime;
                // The device reports its wait in seconds; for example a waitTime of 5 sleeps 5000
                // ms before results are requested.
                SystemClock.sleep(waitTime * 1000);
                if (!this.cancelled) {
                    Response<GetSsidResponse> call = WlanSetupUtil.getSsid();
                    if (!this.cancelled) {
                        GetSsidResponse getSsid = call.body();
                        ssidInfoFromDevice = getSsid.ssid;
                        // "wifi" is the platform's Wi-Fi service name; a null manager is turned
                        // into a setup error so the error path below runs.
                        WifiManager manager = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
                        if (manager == null) {
                            throw new WlanSetupException("", WlanSetupError.GetSsidsFromOSFailed);
                        }
                        List<ScanResult> scanResultsOfAPs = manager.getScanResults();
                        ssids = buildShownSsids(scanResultsOfAPs, ssidInfoFromDevice);
                    }
                }
            }
        } catch (WlanSetupException error) {
            // Only WlanSetupException is caught here; it is kept in lastError for callers and the
            // device setup is ended before the empty list is returned.
            this.lastError = error;
            resetWlanSettings();
        }
        return ssids;
    }

    /**
     * Linear search that skips entries with an empty SSID and stops at the first exact,
     * case-sensitive match.
     */
    private boolean containsSsid(ArrayList<SsidInfoShown> ssids, String ssid) {
        boolean ret = false;
        Iterator<SsidInfoShown> it = ssids.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SsidInfoShown info = it.next();
            if (TextUtils.isEmpty(info.ssid) || !info.ssid.equals(ssid)) {
                continue;
            }
            ret = true;
            break;
        }
        return ret;
    }

    /**
     * The phone's scan order decides the row order, and SSIDs reported only by the device are not
     * included. Example: the phone sees "A", "A", "B" and the device reports "B" with its auth and
     * encryption modes, giving "A" (not configurable, empty modes) followed by "B" (configurable,
     * with the device's modes).
     */
    private ArrayList<SsidInfoShown> buildShownSsids(List<ScanResult> scanResultsOfAPs, List<SsidInfoFromDevice> ssidInfoFromDevice) {
        ArrayList<SsidInfoShown> ssids = new ArrayList<>();
        if (scanResultsOfAPs != null && scanResultsOfAPs.size() != 0) {
            for (ScanResult scan : scanResultsOfAPs) {
                if (scan != null && !TextUtils.isEmpty(scan.SSID)) {
                    String ssid = scan.SSID;
                    boolean canBeConfigured = false;
                    String authMode = "";
                    String encMode = "";
                    if (ssidInfoFromDevice != null && ssidInfoFromDevice.size() != 0) {
                        Iterator<SsidInfoFromDevice> it = ssidInfoFromDevice.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            SsidInfoFromDevice ssidInfo = it.next();
                            // The first matching device entry wins; later duplicates of the same
                            // SSID from the device are ignored.
                            if (ssidInfo != null && ssid.equals(ssidInfo.ssid)) {
                                canBeConfigured = true;
                                authMode = ssidInfo.authMode;
                                encMode = ssidInfo.encMode;
                                break;
                            }
                        }
                        // Duplicate scan results for one SSID, such as several access points with
                        // the same name, collapse into the first one seen.
                        if (!containsSsid(ssids, ssid)) {
                            ssids.add(new SsidInfoShown(ssid, authMode, encMode, canBeConfigured));
                        }
                    } else if (!containsSsid(ssids, ssid)) {
                        // Without any device list, every network is shown but none is
                        // configurable.
                        ssids.add(new SsidInfoShown(ssid, "", "", false));
                    }
                }
            }
        }
        return ssids;
    }

    /**
     * Any Throwable is discarded, so a failure here cannot replace the error already recorded; the
     * locale is restored only if one was saved.
     */
    protected void resetWlanSettings() {
        try {
            WlanSetupUtil.completeSetup();
            String lang = LocaleUtil.getSaved(this.context);
            if (!TextUtils.isEmpty(lang)) {
                LocaleUtil.restore(this.context, lang);
            }
        } catch (Throwable th) {
        }
    }
}
