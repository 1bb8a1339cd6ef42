/*
 * Shows setup instructions for the chosen kind of device, then searches nearby Wi-Fi for the
 * device's setup network, whose SSID starts with "SETUP-" plus the device name. The search button
 * calls checkPermissionAndSearch, which needs both the permissions and the location service before
 * it starts SsidScanTask; otherwise it shows a dialog that leads to system settings or to setup
 * without a scan. The task polls scan results in the background and routes the outcome in
 * onPostExecute. One match leads to WlanSetupMainActivity in mode 1 with that SSID, no match leads
 * to SetupDeviceNotFoundActivity, and several matches lead to a retry dialog. The searchTask field
 * always points at the latest task, so cancelling the progress dialog can stop it.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import R.LocaleUtil;
import R.LocationUtil;
import validation.Checks;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.MessageDialog;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

@AndroidLayout(R.layout.ps_act_wlan_setup_mode_start)
public class WlanSetupModeStartActivity
        extends ActivityBase
        implements AlertDialogFragment.ItemClickListener, ProgressDialogFragment.CancelCallback {

    /**
     * Sent as the "intent_key_jumped_from" extra in openWlanSetupMain to identify this screen to
     * the next one.
     */
    private static final String TAG = "WlanSetupModeStartActivity";

    /**
     * Dialog tags are compared in onItemClick2 and onCancelled2 to tell which dialog a callback
     * came from; the class-name prefix keeps them apart from tags used by other screens.
     */
    private static final String LOCATION_SERVICE_DIALOG_TAG =
            WlanSetupModeStartActivity.class.getSimpleName() + "no.location.service.dialog";

    private static final String LOCATION_PERMISSION_DIALOG_TAG =
            WlanSetupModeStartActivity.class.getSimpleName() + "no.location.permission.dialog";

    private static final String SEARCH_PROGRESS_DIALOG_TAG =
            WlanSetupModeStartActivity.class.getSimpleName() + "search.setup.progress.dialog";

    /**
     * The search result dialog is only shown under this tag; its clicks go to the listener passed
     * to createSearchResultDialog, not to onItemClick2.
     */
    @Nonnull
    private static final String SEARCH_RESULT_DIALOG_TAG =
            WlanSetupModeStartActivity.class.getSimpleName() + "search.result.dialog";

    private static final String SEARCH_MULTIPLE_RESULT_DIALOG_TAG =
            WlanSetupModeStartActivity.class.getSimpleName() + "search.multiple.result.dialog";

    @AndroidView(R.id.device_image_view)
    private ImageView deviceImageView;

    @AndroidView(R.id.title_text_view)
    private TextView titleTextView;

    @AndroidView(R.id.description_text_view)
    private TextView descriptionTextView;

    @AndroidView(R.id.search_button)
    private Button searchButton;

    /**
     * Replaced by a new task at every place a search starts, so onCancelled2 only ever cancels the
     * most recent one.
     */
    private SsidScanTask searchTask;

    /**
     * Overwritten in readIntentExtras with the extra's value, which is null when the extra is
     * missing; used in the SSID prefix filter and forwarded to the next screens.
     */
    private String deviceName = "";

    /**
     * Chooses the image and texts in updateViews; UNVAILABLE, or any type not listed there, leaves
     * the layout's own content.
     */
    private SetupDeviceSearchUtil.SetupDeviceType deviceType = SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the resource flag is false the screen is locked to portrait.
        if (!getResources().getBoolean(R.bool.ps_main_page_horizontal_flag)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before updateViews, whose switch depends on deviceType.
        readIntentExtras();

        updateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code openDeviceNotFound uses; when that screen finishes with result
        // code 100, a fresh scan starts, including the initial 15 second wait.
        if (requestCode == 1001 && resultCode == 100) {
            searchTask = new SsidScanTask(this, getSupportFragmentManager());

            searchTask.execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflating the layout replaces the views, so updateViews has to run again to restore
        // the device-specific image and texts and to re-attach the search button's listener.
        setContentView(R.layout.ps_act_wlan_setup_mode_start);

        updateViews();
    }

    @Override
    public void onCancelled2(ProgressDialogFragment dialog) {
        String tag = dialog.getTag();

        // cancel(true) requests cancellation; the task's onCancelled4 then sets its own flag,
        // which doInBackground and onPostExecute check.
        if (SEARCH_PROGRESS_DIALOG_TAG.equals(tag)) {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment fragment, int which) {
        String tag = fragment.getTag();

        if (LOCATION_SERVICE_DIALOG_TAG.equals(tag)) {
            // The positive button opens the system location settings, and if no activity handles
            // that intent the user just stays here. Any other button skips the scan and opens
            // WlanSetupMainActivity in mode 2 with an empty SSID.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException ignore) {
                }
            } else {
                openWlanSetupMain(2, "");
            }
        }

        if (LOCATION_PERMISSION_DIALOG_TAG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    // Opens this app's details page in system settings, addressed by a "package:"
                    // URI built from the package name, where the permission can be granted.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    intent.setData(Uri.fromParts("package", getPackageName(), null));

                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                }
            } else {
                openWlanSetupMain(2, "");
            }
        }

        // Only the positive button retries; the scan restarts from the beginning with a new task.
        if (SEARCH_MULTIPLE_RESULT_DIALOG_TAG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                searchTask = new SsidScanTask(this, getSupportFragmentManager());

                searchTask.execute();
            }
        }
    }

    /**
     * Searches for the setup network while DialogAsyncTask shows a progress dialog under
     * SEARCH_PROGRESS_DIALOG_TAG, which is how onCancelled2 finds it. It returns the matched SSID
     * on success, and "" otherwise, with error set on failure.
     */
    private class SsidScanTask extends DialogAsyncTask<Void, String> {

        /**
         * Set only in doInBackground and read in onPostExecute; a WlanSetupException is routed by
         * its error code, and any other exception leads to the internal error dialog.
         */
        private Throwable error;

        /**
         * Reset in onPreExecute and set in onCancelled4; checked after each poll's sleep and at
         * the start of onPostExecute.
         */
        private boolean cancelled = false;

        private Context context;

        private FragmentManager fragmentManager;

        public SsidScanTask(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;

            // Each task gets its own progress dialog, created here before execute() is called.
            super.setProgressDialog(DialogFactory.createProgressDialog(context));
            super.setFragmentManager2(fragmentManager);
            super.setDialogTag(SEARCH_PROGRESS_DIALOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cancelled = false;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Cancellation is not checked during this first wait, so a cancel only takes
                // effect at the first poll; the longest total search is 15 + 3 × 5 = 30 seconds.
                SystemClock.sleep(TimeUnit.SECONDS.toMillis(15));

                LocaleUtil.startWifiScan(WlanSetupModeStartActivity.this);

                // Three polls 5 seconds apart. An empty scan or no match goes on to the next poll,
                // exactly one match returns its SSID at once, and two or more matches end the
                // search at once with MultiWlanSetupDevices.
                for (int i = 0; i < 3; i++) {
                    SystemClock.sleep(TimeUnit.SECONDS.toMillis(5));

                    if (cancelled) {
                        // Returns without setting error; onPostExecute then returns early on the
                        // cancelled flag.
                        return "";
                    }

                    List<ScanResult> results = LocaleUtil.getScanResults(WlanSetupModeStartActivity.this);

                    if (results == null || results.size() == 0) {
                        if (i >= 3) {
                            throw new WlanSetupException("", WlanSetupError.GetSsidsFromOSFailed);
                        }
                    } else {
                        List<ScanResult> filtered = filterMatchingSsids(results);

                        if (filtered.size() != 0) {
                            if (filtered.size() > 1) {
                                throw new WlanSetupException("", WlanSetupError.MultiWlanSetupDevices);
                            } else {
                                if (filtered.get(0) == null) {
                                    throw new WlanSetupException("", WlanSetupError.NoWlanSetupDevice);
                                } else {
                                    if (TextUtils.isEmpty(filtered.get(0).SSID)) {
                                        throw new WlanSetupException("", WlanSetupError.NoWlanSetupDevice);
                                    } else {
                                        return filtered.get(0).SSID;
                                    }
                                }
                            }
                        } else {
                            if (i >= 3) {
                                throw new WlanSetupException("", WlanSetupError.NoWlanSetupDevice);
                            }
                        }
                    }
                }

                // Reached only when all three polls found no matching network.
                throw new WlanSetupException("", WlanSetupError.NoWlanSetupDevice);
            } catch (WlanSetupException e) {
                error = e;
            } catch (Exception e) {
                error = e;
            }

            // Every failure path ends here; onPostExecute tells the outcomes apart by error, not
            // by this value.
            return "";
        }

        @Override
        protected void onCancelled4() {
            super.onCancelled4();

            cancelled = true;
        }

        @Override
        protected void onPostExecute(final String ssid) {
            super.onPostExecute(ssid);

            if (cancelled) {
                return;
            }

            // GetSsidsFromOSFailed and NoWlanSetupDevice open the not-found screen, which may send
            // back result 100 to retry. MultiWlanSetupDevices shows a dialog whose positive button
            // rescans. Every other code or exception type shows the internal error dialog.
            if (error != null || TextUtils.isEmpty(ssid)) {
                if (error instanceof WlanSetupException) {
                    switch (((WlanSetupException) error).getError()) {
                        case GetSsidsFromOSFailed:
                        case NoWlanSetupDevice:
                            openDeviceNotFound();

                            break;

                        case MultiWlanSetupDevices:
                            DialogFactory.createMultipleResultDialog(context)
                                    .show(fragmentManager, SEARCH_MULTIPLE_RESULT_DIALOG_TAG);

                            break;

                        default:

                            DialogFactory.createInternalErrorDialog(context)
                                    .show(fragmentManager, "internal.error.dialog");

                            break;
                    }
                } else {
                    DialogFactory.createInternalErrorDialog(context)
                            .show(fragmentManager, "internal.error.dialog");
                }
            } else {
                // The confirmation dialog names the device; its positive button continues setup in
                // mode 1 with the found SSID, and any other button leaves the user on this screen.
                DialogFactory.createSearchResultDialog(
                        deviceName,
                        new MessageDialog.MessageDialogListener() {

                            @Override
                            public void onButtonClicked(DialogFragment dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    openWlanSetupMain(1, ssid);
                                }
                            }
                        }).show(fragmentManager, SEARCH_RESULT_DIALOG_TAG);
            }
        }

        /**
         * Case-sensitive prefix match. For example, with deviceName "AB-12", both "SETUP-AB-12"
         * and "SETUP-AB-123" match, so the search reports multiple devices. Null entries and empty
         * SSIDs are dropped.
         */
        private List<ScanResult> filterMatchingSsids(List<ScanResult> scanResults) {
            List<ScanResult> result = new ArrayList<>();

            if (scanResults == null || scanResults.size() == 0) {
                return result;
            }

            for (ScanResult scanResult : scanResults) {
                if (scanResult != null
                        && !TextUtils.isEmpty(scanResult.SSID)
                        && scanResult.SSID.startsWith("SETUP-" + deviceName)) {

                    result.add(scanResult);
                }
            }

            return result;
        }
    }

    /**
     * Both fields are replaced only when an intent exists, and each becomes null when its extra is
     * missing.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent != null) {
            deviceType = (SetupDeviceSearchUtil.SetupDeviceType) intent.getSerializableExtra("intent_key_device_type");
            deviceName = intent.getStringExtra("intent_key_device_name");
        }
    }

    /**
     * The LCD and LED physical-button types share one image but use different texts; the
     * virtual-button type uses the simple image. The click listener is attached on every call
     * because the button may be a newly inflated view.
     */
    private void updateViews() {
        switch (deviceType) {
            case PHYSICAL_BUTTON_WITH_LCD: {
                Checks.requireNonNull(deviceImageView).setImageResource(R.drawable.ps_01e_setup_normal_img);
                Checks.requireNonNull(titleTextView).setText(R.string.ps_normal_lcd_setup_title);
                Checks.requireNonNull(descriptionTextView).setText(R.string.ps_normal_lcd_setup_message);

                break;
            }

            case PHYSICAL_BUTTON_WITH_LED: {
                Checks.requireNonNull(deviceImageView).setImageResource(R.drawable.ps_01e_setup_normal_img);
                Checks.requireNonNull(titleTextView).setText(R.string.ps_normal_setup_title);
                Checks.requireNonNull(descriptionTextView).setText(R.string.ps_normal_setup_message);

                break;
            }
            case VIRTUAL_BUTTON_ON_LCD: {
                Checks.requireNonNull(deviceImageView).setImageResource(R.drawable.ps_01d_setup_simple_img);
                Checks.requireNonNull(titleTextView).setText(R.string.ps_simple_setup_title);
                Checks.requireNonNull(descriptionTextView).setText(R.string.ps_simple_setup_message);

                break;
            }
        }

        Checks.requireNonNull(searchButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkPermissionAndSearch();
            }
        });
    }

    /**
     * Permissions are checked first and the location service second. Android returns Wi-Fi scan
     * results only when both are in place, so the scan starts only in that case.
     */
    private void checkPermissionAndSearch() {
        boolean granted = PermissionHelper.hasPermissions(
                this, PermissionHelper.nearbyAndLocationPermissions(),
                23);

        if (granted) {
            boolean enabled = LocationUtil.isLocationEnabled(this);

            if (enabled) {
                searchTask = new SsidScanTask(this, getSupportFragmentManager());

                searchTask.execute();
            } else {
                DialogFactory.createLocationServiceDialog(this)
                        .show(getSupportFragmentManager(), LOCATION_SERVICE_DIALOG_TAG);
            }
        } else {
            DialogFactory.createLocationPermissionDialog(this)
                    .show(getSupportFragmentManager(), LOCATION_PERMISSION_DIALOG_TAG);
        }
    }

    /**
     * Started for result with request code 1001 so that onActivityResult can restart the scan.
     */
    private void openDeviceNotFound() {
        Intent intent = new Intent();

        intent.setClass(this, SetupDeviceNotFoundActivity.class);

        intent.putExtra("intent_key_device_name", deviceName);
        intent.putExtra("intent_key_device_type", deviceType);

        startActivityForResult(intent, 1001);
    }

    /**
     * Before leaving, the phone's current SSID is saved through LocaleUtil and also sent as an
     * extra, along with the setup network SSID ("" in mode 2) and the mode. Mode 1 comes from the
     * search result dialog and mode 2 from declining a location dialog.
     */
    private void openWlanSetupMain(int mode, String ssid) {
        String currentSsid = LocaleUtil.getCurrentSsid(this);

        LocaleUtil.saveCurrentSsid(this, currentSsid);

        Intent intent = new Intent();

        intent.setClass(this, WlanSetupMainActivity.class);

        intent.putExtra("intent_key_jumped_from", TAG);
        intent.putExtra("intent_key_device_name", deviceName);
        intent.putExtra("intent_key_device_type", deviceType);
        intent.putExtra("intent_key_soft_ap", ssid);
        intent.putExtra("intent_key_current_ssid", currentSsid);
        intent.putExtra("intent_key_connect_soft_ap_mode", mode);

        startActivity(intent);
    }
}
