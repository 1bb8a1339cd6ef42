/*
 * Sends Wi-Fi credentials to a device in setup mode and follows the result. onCreate reads the
 * credentials and device details from the intent and starts ConnectSetupTask at once. The task
 * asks the device to join the network, polls its association result and then its IPv4 address, and
 * finally ends setup mode and waits for the phone to leave the device's network. A returned
 * address goes to LocaleUtil.checkSetupResult, which leads to the succeed or failed screen.
 * Failures become dialogs whose callbacks in onItemClick2 retry, finish, or return to
 * WlanSetupModeStartActivity. Back cancels the task and asks whether to stop; the volatile stopped
 * flag lets a replaced task skip its cleanup.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import R.LocaleUtil;
import app.firmwareupdate.FirmwareUpdateListener;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.setup.ConnectApResponse;
import com.obvovan.mfc.brprint.v2.dev.setup.WlanSetupUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.firmupdate.MibCheckException;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

@AndroidLayout(R.layout.ps_act_wlan_setup_running)
public class WlanSetupRunningActivity
        extends ActivityBase
        implements AlertDialogFragment.ItemClickListener {

    private static final String TAG = "WlanSetupRunningActivity";

    /**
     * Compared in onItemClick2; only the stop dialog's handler looks at which button was pressed,
     * the others react to any button.
     */
    private static final String NETWORK_NOT_FOUND_DIALOG_TAG =
            WlanSetupRunningActivity.class.getSimpleName() + ".network.not.found.dialog";

    private static final String PASSWORD_ERROR_DIALOG_TAG =
            WlanSetupRunningActivity.class.getSimpleName() + ".password.error.dialog";

    private static final String CONNECT_FAILED_DIALOG_TAG =
            WlanSetupRunningActivity.class.getSimpleName() + ".setup.connect.failed.dialog";

    private static final String STOP_DIALOG_TAG =
            WlanSetupRunningActivity.class.getSimpleName() + ".setup.stop.dialog";

    private String ssid;

    private String password;

    private String authMode;

    private String encryptionMode;

    /**
     * deviceName and deviceType are not normalised; they are only passed back to
     * WlanSetupModeStartActivity after a connection failure.
     */
    private String deviceName = "";

    /**
     * The device's setup network SSID from the "intent_key_soft_ap" extra; it is used only to
     * recognise that the phone has moved to another network.
     */
    private String softApName = "";

    private SetupDeviceSearchUtil.SetupDeviceType deviceType = SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE;

    /**
     * Points at the latest task; back cancels it, and the stop dialog's negative button marks it
     * stopped before replacing it.
     */
    private ConnectSetupTask connectTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.ps_main_page_horizontal_flag)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Extras must be read before startConnectTask, because the task copies the values when it
        // is constructed.
        Intent intent = getIntent();

        if (intent != null) {
            ssid = intent.getStringExtra("key_ssid");

            if (ssid == null) {
                ssid = "";
            }

            password = intent.getStringExtra("key_password");

            if (password == null) {
                password = "";
            }

            authMode = intent.getStringExtra("key_auth_mode");

            if (authMode == null) {
                authMode = "";
            }

            encryptionMode = intent.getStringExtra("key_enc_mode");

            if (encryptionMode == null) {
                encryptionMode = "";
            }

            softApName = intent.getStringExtra("intent_key_soft_ap");

            if (softApName == null) {
                softApName = "";
            }

            deviceName = intent.getStringExtra("intent_key_device_name");
            deviceType = (SetupDeviceSearchUtil.SetupDeviceType) intent.getSerializableExtra("intent_key_device_type");
        }

        startConnectTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The succeed screen's returned intent is reused and retargeted to TopActivity. CLEAR_TOP
        // removes the screens above an existing TopActivity, the completed flag is added, and this
        // screen finishes. The result code is not checked, and a null data leaves this screen
        // open.
        if (requestCode == 1001 && data != null) {
            data.setClass(this, TopActivity.class);

            data.putExtra("key_from_setting_completed", true);

            data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(data);

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both back paths go through onBackInvoked, so a key press and a back gesture behave the
        // same.
        onBackInvoked();
    }

    @Override
    protected void onBackInvoked() {
        // Cancellation is requested before the user answers. The stop dialog then decides between
        // leaving for device search and starting a new task.
        if (connectTask != null) {
            connectTask.cancel(true);
        }

        DialogFactory.createStopDialog(getBaseContext()).show(getSupportFragmentManager(), STOP_DIALOG_TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the layout is re-inflated; this screen has no views to refresh.
        setContentView(R.layout.ps_act_wlan_setup_running);
    }

    @Override
    public void onItemClick2(AlertDialogFragment fragment, int which) {
        String tag = fragment.getTag();

        // Retries with the same credentials.
        if (NETWORK_NOT_FOUND_DIALOG_TAG.equals(tag)) {
            startConnectTask();
        }

        // Closes this screen and returns to whichever screen started it.
        if (PASSWORD_ERROR_DIALOG_TAG.equals(tag)) {
            finish();
        }

        // Returns to the setup-mode start screen with the device details. CLEAR_TOP removes
        // everything above an existing instance of that screen in the task.
        if (CONNECT_FAILED_DIALOG_TAG.equals(tag)) {
            Intent intent = new Intent();

            intent.setClass(this, WlanSetupModeStartActivity.class);

            intent.putExtra("intent_key_device_name", deviceName);
            intent.putExtra("intent_key_device_type", deviceType);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            finish();
        }

        if (STOP_DIALOG_TAG.equals(tag)) {
            // The positive button abandons setup and goes to device search.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openFinddevice();
            } else {
                // The old task stops short of ending setup mode, so it cannot race the new one.
                if (connectTask != null) {
                    connectTask.stopped = true;
                }
                startConnectTask();
            }
        }
    }

    /**
     * Always builds a fresh task from the activity's current fields; the previous reference is
     * dropped.
     */
    private void startConnectTask() {
        connectTask = new ConnectSetupTask(
                this,
                getSupportFragmentManager(),
                ssid,
                password,
                authMode,
                encryptionMode);

        connectTask.execute();
    }

    /**
     * Success of the check opens the succeed screen and an error opens the failed screen, both
     * with the same IP address.
     */
    private void waitForIpAddress(final String ipAddress) {
        LocaleUtil.checkSetupResult(
                ipAddress, 20, 1000,
                new FirmwareUpdateListener() {
                    @Override
                    public void onSuccess(String o) {
                        openSetupSucceed(ipAddress);
                    }

                    @Override
                    public void onError(MibCheckException e) {
                        openSetupFailed(ipAddress);
                    }
                });
    }

    /**
     * CLEAR_TOP removes screens above an existing device search screen, and this one finishes as
     * well.
     */
    private void openFinddevice() {
        Intent intent = new Intent();

        intent.setClass(this, FinddeviceMainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        finish();
    }

    /**
     * Started without a result, so this screen stays below the failed screen.
     */
    private void openSetupFailed(String ipAddress) {
        Intent intent = new Intent();

        intent.setClass(this, WlanSetupFailedActivity.class);

        intent.putExtra("key_ssid", ssid);
        intent.putExtra("key_ip_address", ipAddress);

        startActivity(intent);
    }

    /**
     * Request code 1001 ties the result to onActivityResult, which forwards it to TopActivity.
     */
    private void openSetupSucceed(String ipAddress) {
        Intent intent = new Intent();

        intent.setClass(this, WlanSetupSucceedActivity.class);

        intent.putExtra("key_ssid", ssid);
        intent.putExtra("key_ip_address", ipAddress);

        startActivityForResult(intent, 1001);
    }

    /**
     * Runs the device exchange off the UI thread. It returns the device's IPv4 address on success,
     * or "" with error set on failure.
     */
    private class ConnectSetupTask extends AsyncTaskWithTPE<Void, Void, String> {

        @Nonnull
        private FragmentManager fragmentManager;

        private Context context;

        private Throwable error;

        /**
         * volatile because onItemClick2 sets it on the UI thread while doInBackground reads it on
         * the worker thread.
         */
        private volatile boolean stopped;

        /**
         * These copies shadow the activity's fields of the same names, which is why onPostExecute
         * names WlanSetupRunningActivity.this.ssid explicitly.
         */
        private String ssid;

        private String password;

        private String authMode;

        private String encryptionMode;

        ConnectSetupTask(
                @Nonnull Context context,
                @Nonnull FragmentManager fragmentManager,
                @Nonnull String ssid,
                @Nonnull String password,
                @Nonnull String authMode,
                @Nonnull String encryptionMode) {

            this.context = context;
            this.fragmentManager = fragmentManager;

            this.ssid = ssid;
            this.password = password;
            this.authMode = authMode;
            this.encryptionMode = encryptionMode;
        }

        @Override
        protected String doInBackground(Void... params) {
            String setupIpAddress = "";

            try {
                ConnectApResponse connectApResponse = WlanSetupUtil.connectAp(
                        ssid,
                        password,
                        authMode,
                        encryptionMode).body();

                // Waits for the device-reported time, in milliseconds as SystemClock.sleep
                // expects, before polling.
                SystemClock.sleep(connectApResponse.waitTime);

                // Starting at Unknown means that if the task is stopped before the first poll, the
                // check below fails with AbnormalAssocResult carrying Unknown.
                int assocResult = WlanSetupUtil.AssocResult.Unknown.getCode();

                // While the device reports Clear, it is polled up to 16 times, 5 seconds apart
                // (about 80 seconds). Any other code ends the loop at once. If the result is still
                // Clear at the end, it falls into AbnormalAssocResult and then the connect failed
                // dialog.
                for (int i = 0; i < 16 && !stopped; i++) {
                    assocResult = WlanSetupUtil.getAssocResult().body().assocResult;

                    if (assocResult == WlanSetupUtil.AssocResult.Clear.getCode()) {
                        SystemClock.sleep(TimeUnit.SECONDS.toMillis(5));
                    } else {
                        break;
                    }
                }

                if (assocResult == WlanSetupUtil.AssocResult.LinkOk.getCode()) {
                    String ipAddress = "";

                    for (int i = 0; i < 10 && !stopped; i++) {
                        ipAddress = WlanSetupUtil.getNetworkInfo().body().ipAddrV4;

                        if (TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress)) {
                            SystemClock.sleep(TimeUnit.SECONDS.toMillis(3));
                        } else {
                            break;
                        }
                    }

                    // An address still unusable after the loop becomes InvalidIPAddress, which
                    // onPostExecute shows as the connect failed dialog.
                    if (TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress)) {
                        throw new WlanSetupException("IP address is empty or 0.0.0.0.",
                                WlanSetupError.InvalidIPAddress);
                    } else {
                        setupIpAddress = ipAddress;
                    }
                } else {
                    // The raw code is carried as the auxiliary code so that onPostExecute and
                    // isConnectionRejected can map it to NoSuch or PasswordError.
                    throw new WlanSetupException("AssocResult is not LinkOk",
                            WlanSetupError.AbnormalAssocResult, assocResult);
                }
            } catch (WlanSetupException e) {
                // Expected failures are only recorded; the cleanup after the try still runs unless
                // the connection was rejected or the task was stopped.
                error = e;
            } catch (Throwable t) {
                // For unexpected failures error is still null, so this cleanup runs unless the
                // task was stopped. It ends setup mode and tries to get the phone back off the
                // soft AP before rethrowing.
                if (!isConnectionRejected() && !stopped) {
                    try {
                        WlanSetupUtil.completeSetup();
                    } catch (WlanSetupException e) {
                        e.printStackTrace();
                    }

                    String connectedSsid = LocaleUtil.getSoftApSsid(context);

                    if (!TextUtils.isEmpty(connectedSsid)) {
                        LocaleUtil.restoreWifi(context, connectedSsid);
                    }

                    // Up to 15 checks, 2 seconds apart; the rethrow follows whether or not the
                    // phone left the device's network.
                    for (int i = 0; i < 15; i++) {
                        SystemClock.sleep(2000);

                        String ssid = LocaleUtil.getCurrentSsid(context);

                        String ip = LocaleUtil.getIpAddress(context);

                        if (!TextUtils.isEmpty(ssid)
                                && !"0.0.0.0".equals(ip)
                                && !ssid.equals(softApName)) {

                            break;
                        }
                    }
                }

                throw t;
            }

            // Unless the device rejected the network or the task was stopped, end setup mode and
            // wait until the phone is on a network other than the device's soft AP.
            if (!isConnectionRejected() && !stopped) {
                try {
                    // A failure to end setup mode is only printed, so the wait for the phone's
                    // network still happens.
                    WlanSetupUtil.completeSetup();
                } catch (WlanSetupException e) {
                    e.printStackTrace();
                }

                // Only a non-empty SSID reported by LocaleUtil is handed to restoreWifi.
                String connectedSsid = LocaleUtil.getSoftApSsid(context);

                if (!TextUtils.isEmpty(connectedSsid)) {
                    LocaleUtil.restoreWifi(context, connectedSsid);
                }

                for (int i = 0; i < 15; i++) {
                    SystemClock.sleep(2000);

                    String ssid = LocaleUtil.getCurrentSsid(context);

                    String ip = LocaleUtil.getIpAddress(context);

                    if (!TextUtils.isEmpty(ssid)
                            && !"0.0.0.0".equals(ip)
                            && !ssid.equals(softApName)) {

                        break;
                    }
                }
            }

            // "" whenever error is set; onPostExecute decides by error, not by this value.
            return setupIpAddress;
        }

        @Override
        protected void onPostExecute(String ipAddress) {
            super.onPostExecute(ipAddress);

            // Only WlanSetupException is stored in error. NoSuch shows the network-not-found
            // dialog with the SSID (retry), PasswordError shows the password dialog (finish), and
            // every other code shows the connect failed dialog (return to mode start).
            if (error != null) {
                if (error instanceof WlanSetupException) {
                    switch (((WlanSetupException) error).getError()) {
                        case AbnormalAssocResult:

                            int assocResult = ((WlanSetupException) error).getAuxilaryCode();

                            WlanSetupUtil.AssocResult result = WlanSetupUtil.AssocResult.getAssocResult(assocResult);

                            switch (result) {
                                case NoSuch:

                                    DialogFactory.createNoSuchDialog(context,
                                            String.format(getString(R.string.ps_no_such_message),
                                                    WlanSetupRunningActivity.this.ssid))
                                            .show(
                                                    getSupportFragmentManager(),
                                                    NETWORK_NOT_FOUND_DIALOG_TAG);

                                    break;

                                case PasswordError:

                                    DialogFactory.createPasswordErrorDialog(context)
                                            .show(
                                                    getSupportFragmentManager(),
                                                    PASSWORD_ERROR_DIALOG_TAG);

                                    break;

                                default:

                                    DialogFactory.createConnectFailedDialog(context)
                                            .show(fragmentManager, CONNECT_FAILED_DIALOG_TAG);

                                    break;
                            }

                            break;

                        default:

                            DialogFactory.createConnectFailedDialog(context)
                                    .show(fragmentManager, CONNECT_FAILED_DIALOG_TAG);

                            break;
                    }
                }
            } else {
                // No error means the IP loop found a usable address, which is now checked through
                // LocaleUtil.
                waitForIpAddress(ipAddress);
            }
        }

        /**
         * True only for AbnormalAssocResult carrying NoSuch or PasswordError. In that case
         * doInBackground skips completeSetup and the network wait, so a retry from the
         * network-not-found dialog calls connectAp again without setup mode having been ended.
         */
        private boolean isConnectionRejected() {
            if (error != null
                    && error instanceof WlanSetupException
                    && ((WlanSetupException) error).getError()
                    == WlanSetupError.AbnormalAssocResult) {

                int assocResult = ((WlanSetupException) error).getAuxilaryCode();

                WlanSetupUtil.AssocResult result = WlanSetupUtil.AssocResult.getAssocResult(assocResult);

                switch (result) {
                    case NoSuch:
                    case PasswordError:
                        return true;

                    default:

                        return false;
                }
            }

            return false;
        }
    }
}
