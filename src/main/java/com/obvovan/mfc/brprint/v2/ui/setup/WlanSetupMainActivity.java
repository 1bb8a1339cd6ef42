/*
 * Lets the user pick the Wi-Fi network and passphrase the device should join, once the phone is on
 * the device's setup access point. onCreate runs readIntent, which uses the launching screen and
 * mode to connect to the soft AP at once (mode 1), defer the check to onResume (mode 2), or take
 * an SSID from the hidden-network screen. onResume starts a SoftApConnectTask when the current
 * SSID begins with "SETUP-" plus the device name, and shows the connect dialog otherwise. The
 * task's list goes to handleSsidList, which preselects a network or opens SelectWiFiActivity
 * (request 1001), and Next opens WlanSetupRunningActivity (request 1002). The flags and the
 * ssidsShown cache are shared by all these steps and decide whether onResume scans again.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.setup.WlanSetupUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lombok.Setter;
import validation.Checks;
import R.LocaleUtil;

@AndroidLayout(R.layout.settings_service_initial_setup_main_activity)
public class WlanSetupMainActivity extends ActivityBase implements AlertDialogFragment.ItemClickListener {
    private static final String TAG = WlanSetupMainActivity.class.getSimpleName();

    /**
     * Dialog tags are the class name plus a suffix; onItemClick2 compares the tag of the clicked
     * dialog against them to route each button press.
     */
    private static final String TAG_CONNECT_DEVICE_DIALOG = WlanSetupMainActivity.class.getSimpleName() + "connect.device.dialog";

    private static final String TAG_STOP_SETUP_DIALOG = WlanSetupMainActivity.class.getSimpleName() + "stop.setup.dialog";

    private static final String TAG_INTERNAL_ERROR_DIALOG = WlanSetupMainActivity.class.getSimpleName() + "internal.error.dialog";

    /**
     * Used as the LengthFilter for AES and TKIPAES networks, so typing stops at 63 characters.
     */
    private static final int WLAN_PASSPHRASE_MAX_LENGTH = 63;

    /**
     * For any non-WEP network, Next stays disabled while the passphrase is shorter than this, so 7
     * characters keeps it off and 8 turns it on.
     */
    private static final int WLAN_PASSPHRASE_MIN_LENGTH = 8;

    /**
     * WEP keys are accepted only at exactly this length or WEP_KEY_OR_PASSPHRASE_MAX_LENGTH; 6 to
     * 12 characters keeps Next disabled.
     */
    private static final int WEP_KEY_OR_PASSPHRASE_MIN_LENGTH = 5;

    private static final int WEP_KEY_OR_PASSPHRASE_MAX_LENGTH = 13;

    // [UI]
    @AndroidView(R.id.selected_network)
    private TextView selectedNetworkText;

    @AndroidView(R.id.select_wifi)
    private Button selectWifiButton;

    @AndroidView(R.id.password_text)
    private TextView passwordLabel;

    @AndroidView(R.id.password_layout)
    private LinearLayout passwordLayout;

    @AndroidView(R.id.password)
    private ProhibitCopyAndPasteEditText passwordEdit;

    @AndroidView(R.id.toggle_password)
    private CheckBox showPasswordCheck;

    @AndroidView(R.id.next)
    private Button nextButton;

    /**
     * Bound to main_layout and used as the loading overlay: shown in onPreExecute, hidden in
     * onPostExecute, and its visibility tells onItemClick2 that a scan was cut short by a back
     * press.
     */
    @AndroidView(R.id.main_layout)
    private ConstraintLayout progressLayout;

    // [Intent data]
    private int connectSoftApMode = 2;

    /**
     * Forwarded to the following screens and used to build the "SETUP-" prefix that onResume
     * matches against the current SSID.
     */
    private String deviceName = "";

    /**
     * Chooses between the LED and plain connect dialogs; it becomes null if the launching intent
     * lacks the extra.
     */
    private SetupDeviceSearchUtil.SetupDeviceType deviceType = SetupDeviceSearchUtil.SetupDeviceType.UNVAILABLE;

    /**
     * Simple class name of the launching activity, compared in readIntent and onItemClick2 to
     * choose how the soft AP is reached.
     */
    private String jumpedFrom = "";

    /**
     * SSID of the setup access point joined when the mode is 1; it is also forwarded to the
     * running-setup screen.
     */
    private String softAp = "";

    /**
     * Taken from the intent; handleSsidList preselects the scanned entry whose SSID equals this
     * value.
     */
    private String currentSsid = "";

    /**
     * authMode and encMode describe the chosen network; encMode drives the password rules in
     * setEncryptionMode and the text watcher.
     */
    private String authMode = "";

    private String encMode = "";

    // [Cache]
    private ArrayList<SsidInfoShown> ssidsShown = new ArrayList<>();

    // [Flags]
    private boolean connectSoftApFailed = false;

    /**
     * True when the network came from the hidden-network screen; it stops onResume from scanning
     * and makes openRunningSetup pass the auth and encryption modes.
     */
    private boolean fromStealthSsid = false;

    /**
     * Set for mode 2 so that the first onResume checks the connection; any returning result clears
     * it.
     */
    private boolean needsSoftApConnect = false;

    // [Others]
    SoftApConnectTask softApConnectTask;

    /**
     * Missing string extras come back as null, and a missing mode falls back to 2. The flags are
     * reset before the jumpedFrom check, so an empty jumpedFrom only logs and returns, leaving
     * both flags false.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        jumpedFrom = intent.getStringExtra("intent_key_jumped_from");
        softAp = intent.getStringExtra("intent_key_soft_ap");
        currentSsid = intent.getStringExtra("intent_key_current_ssid");
        // Set device name
        deviceName = intent.getStringExtra("intent_key_device_name");
        // Set device type
        deviceType = (SetupDeviceSearchUtil.SetupDeviceType) intent.getSerializableExtra("intent_key_device_type");
        // Get connect-soft-ap-mode from intent
        connectSoftApMode = intent.getIntExtra("intent_key_connect_soft_ap_mode", 2);
        // Reset flags
        fromStealthSsid = false;
        needsSoftApConnect = false;
        if (TextUtils.isEmpty(jumpedFrom)) {
            TheApp.logThrowable(TAG, new Exception("Intent jumpedFrom is empty"));
            return;
        }
        // Mode 2 only marks the check for onResume. Mode 1 starts the task here with skipConnect
        // false, so it first joins softAp and then scans.
        if (WlanSetupModeStartActivity.class.getSimpleName().equals(jumpedFrom) && connectSoftApMode == 2) {
            needsSoftApConnect = true;
        } else if (WlanSetupModeStartActivity.class.getSimpleName().equals(jumpedFrom) && connectSoftApMode == 1) {
            softApConnectTask = new SoftApConnectTask(this, getSupportFragmentManager());
            softApConnectTask.setSkipConnect(false);
            softApConnectTask.setSoftApSsid(softAp);
            softApConnectTask.execute();
        } else if (StealthSsidActivity.class.getSimpleName().equals(jumpedFrom)) {
            fromStealthSsid = true;
            // A hidden network is shown as typed, and setEncryptionMode applies its password rules
            // straight away.
            Checks.requireNonNull(selectedNetworkText).setText(intent.getStringExtra("key_ssid"));
            authMode = intent.getStringExtra("key_auth_mode");
            encMode = intent.getStringExtra("key_enc_mode");
            setEncryptionMode(encMode);
        }
    }

    /**
     * Called from onCreate and again after onConfigurationChanged inflates a new layout, because
     * the fresh views carry no listeners.
     */
    private void setupListeners() {
        Checks.requireNonNull(selectWifiButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectWiFi();
            }
        });
        Checks.requireNonNull(passwordEdit).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null encMode falls to the else branch. For WEP, 5 or 13 characters enable Next
                // and 10 does not; for other modes any length of 8 or more enables it.
                if (encMode != null && encMode.equals("WEP")) {
                    Checks.requireNonNull(nextButton).setEnabled(!(s.toString().length() != WEP_KEY_OR_PASSPHRASE_MIN_LENGTH && s.toString().length() != WEP_KEY_OR_PASSPHRASE_MAX_LENGTH));
                } else {
                    Checks.requireNonNull(nextButton).setEnabled(!(s.toString().length() < WLAN_PASSPHRASE_MIN_LENGTH));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Checks.requireNonNull(showPasswordCheck).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches move the cursor back to the end of the text after the display mode
                // changes, so the user keeps typing where they left off.
                if (isChecked) {
                    Checks.requireNonNull(passwordEdit).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Checks.requireNonNull(passwordEdit).setSelection(passwordEdit.getText().length());
                } else {
                    Checks.requireNonNull(passwordEdit).setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Checks.requireNonNull(passwordEdit).setSelection(passwordEdit.getText().length());
                }
            }
        });
        Checks.requireNonNull(nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRunningSetup();
            }
        });
    }

    /**
     * Returns true if any attached fragment is a DialogFragment, so onResume neither starts a scan
     * nor stacks a second dialog while one is showing.
     */
    private boolean hasDialogFragment() {
        FragmentManager fm = Checks.requireNonNull(getSupportFragmentManager());
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null list clears the password section, disables Next and sends the user to the
     * picker. Otherwise the list is cached and the first selectable entry matching currentSsid is
     * shown. For example, if currentSsid is "Home" and that entry exists but is not selectable,
     * the picker opens.
     */
    private void handleSsidList(ArrayList<SsidInfoShown> ssids) {
        if (ssids == null || ssids.size() <= 0) {
            // It will enter this scope when the count of wifi ssid data from the connected printer is equal 0.
            setEncryptionMode(null);
            Checks.requireNonNull(nextButton).setEnabled(false);
            openSelectWiFi();
            return;
        }
        ssidsShown = ssids;
        for (SsidInfoShown item : ssids) {
            if (item != null && !TextUtils.isEmpty(item.ssid) && item.ssid.equals(currentSsid) && item.isSelectable) {
                Checks.requireNonNull(selectedNetworkText).setText(item.ssid);
                authMode = item.authMode;
                encMode = item.encMode;
                setEncryptionMode(encMode);
                return;
            }
        }
        openSelectWiFi();
    }

    /**
     * Reapplies, onto the freshly inflated views, the values onConfigurationChanged captured
     * before the layout was replaced.
     */
    private void restoreFields(int visibilityOfLoader, String ssid, int visibilityOfPwLabel, int visibilityOfPwLayout, String password, boolean pwStatus) {
        Checks.requireNonNull(progressLayout).setVisibility(visibilityOfLoader);
        Checks.requireNonNull(selectedNetworkText).setText(ssid);
        Checks.requireNonNull(passwordLabel).setVisibility(visibilityOfPwLabel);
        Checks.requireNonNull(passwordLayout).setVisibility(visibilityOfPwLayout);
        Checks.requireNonNull(passwordEdit).setText(password);
        Checks.requireNonNull(passwordEdit).requestFocus();
        Checks.requireNonNull(showPasswordCheck).setChecked(pwStatus);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing device-search instance and removes the
     * activities above it; finish() closes this screen too.
     */
    private void openFinddeviceMain() {
        Intent intent = new Intent();
        intent.setClass(this, FinddeviceMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showConnectDialog() {
        if (deviceType == SetupDeviceSearchUtil.SetupDeviceType.PHYSICAL_BUTTON_WITH_LED) {
            DialogFactory.createConnectDeviceWithLedDialog(this).show(getSupportFragmentManager(), TAG_CONNECT_DEVICE_DIALOG);
        } else {
            DialogFactory.createConnectDeviceDialog(this).show(getSupportFragmentManager(), TAG_CONNECT_DEVICE_DIALOG);
        }
    }

    /**
     * Sends the current selection and the cached list; the result, with a possibly updated list,
     * comes back in onActivityResult under 1001.
     */
    private void openSelectWiFi() {
        Intent intent = new Intent();
        intent.setClass(this, SelectWiFiActivity.class);
        intent.putExtra("key_selected_network", Checks.requireNonNull(selectedNetworkText).getText());
        // Pass cached ssids-shown list to next activity
        intent.putExtra("intent_key_ssids_shown", ssidsShown);
        intent.putExtra("intent_key_device_name", deviceName);
        intent.putExtra("intent_key_device_type", deviceType);
        startActivityForResult(intent, 1001);
    }

    /**
     * The password is only added while the field is visible, and the auth and encryption modes
     * only for a hidden network; the result returns under 1002.
     */
    private void openRunningSetup() {
        Intent intent = new Intent();
        intent.setClass(this, WlanSetupRunningActivity.class);
        intent.putExtra("key_ssid", Checks.requireNonNull(selectedNetworkText).getText().toString());
        if (Checks.requireNonNull(passwordEdit).getVisibility() == View.VISIBLE) {
            intent.putExtra("key_password", passwordEdit.getText().toString());
        }
        if (fromStealthSsid) {
            intent.putExtra("key_auth_mode", authMode);
            intent.putExtra("key_enc_mode", encMode);
        }
        intent.putExtra("intent_key_device_name", deviceName);
        intent.putExtra("intent_key_device_type", deviceType);
        intent.putExtra("intent_key_soft_ap", softAp);
        startActivityForResult(intent, 1002);
    }

    /**
     * TKIPAES and AES get a 63-character limit, and WEP gets no filter because the text watcher
     * checks its lengths. A null or any other mode hides the password rows and enables Next. When
     * the rows are shown, the field is cleared and focused and Next waits for the watcher.
     */
    private void setEncryptionMode(String encryptionMode) {
        boolean enableNextBtn = true;
        int visibility = View.GONE;
        if (encryptionMode != null) {
            switch (encryptionMode) {
                case "TKIPAES":
                case "AES":
                    Checks.requireNonNull(passwordEdit).setFilters(new InputFilter[]{new InputFilter.LengthFilter(WLAN_PASSPHRASE_MAX_LENGTH)});
                    visibility = View.VISIBLE;
                    enableNextBtn = false;
                    break;
                case "WEP":
                    // An empty filter array removes any 63-character limit left over from an
                    // earlier AES selection.
                    Checks.requireNonNull(passwordEdit).setFilters(new InputFilter[0]);
                    visibility = View.VISIBLE;
                    enableNextBtn = false;
                    break;
            }
        }
        Checks.requireNonNull(passwordLabel).setVisibility(visibility);
        Checks.requireNonNull(passwordLayout).setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            Checks.requireNonNull(passwordEdit).requestFocus();
            Checks.requireNonNull(passwordEdit).setText("");
            // The keyboard is requested 200 ms later on a Timer thread, after focus has moved to
            // the field.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(passwordEdit, 0);
                }
            };
            timer.schedule(task, 200);
        }
        Checks.requireNonNull(nextButton).setEnabled(enableNextBtn);
    }

    /**
     * Cancels a running scan or connect before asking whether to stop setup; onItemClick2 may
     * restart the scan if the user declines.
     */
    @Override
    protected void onBackInvoked() {
        if (softApConnectTask != null) {
            softApConnectTask.cancel(true);
        }
        DialogFactory.createStopSetupDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_STOP_SETUP_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result replaces the selection, the modes and the cached list, and it clears the
        // hidden-network flag, because the network now comes from the list.
        if (requestCode == 1001) {
            needsSoftApConnect = false;
            if (resultCode == Activity.RESULT_OK && data != null) {
                fromStealthSsid = false;
                Checks.requireNonNull(selectedNetworkText).setText(data.getStringExtra("key_ssid"));
                authMode = data.getStringExtra("key_auth_mode");
                encMode = data.getStringExtra("key_enc_mode");
                ssidsShown = (ArrayList<SsidInfoShown>) data.getSerializableExtra("intent_key_ssids_shown");
                setEncryptionMode(encMode);
            }
        }
        // Returning from the running-setup screen clears any typed password and reopens the
        // keyboard, so a failed attempt starts with an empty field.
        if (requestCode == 1002) {
            needsSoftApConnect = false;
            if (Checks.requireNonNull(passwordEdit).getVisibility() == View.VISIBLE) {
                Checks.requireNonNull(passwordEdit).requestFocus();
                Checks.requireNonNull(passwordEdit).setText("");
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(passwordEdit, 0);
                    }
                };
                timer.schedule(task, 200);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
    }

    /**
     * The values are read before setContentView replaces the view tree. Listeners are then
     * reattached and the values restored, so a rotation keeps the SSID, the password, the overlay
     * and the show-password state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int visibilityOfLoader = Checks.requireNonNull(progressLayout).getVisibility();
        String ssid = Checks.requireNonNull(selectedNetworkText).getText().toString();
        int visibilityOfPwLabel = Checks.requireNonNull(passwordLabel).getVisibility();
        int visibilityOfPwLayout = Checks.requireNonNull(passwordLayout).getVisibility();
        String password = Checks.requireNonNull(passwordEdit).getText().toString();
        boolean pwStatus = Checks.requireNonNull(showPasswordCheck).isChecked();
        setContentView(R.layout.settings_service_initial_setup_main_activity);
        setupListeners();
        restoreFields(visibilityOfLoader, ssid, visibilityOfPwLabel, visibilityOfPwLayout, password, pwStatus);
    }

    /**
     * The orientation is locked to portrait unless the resource flag allows sensor rotation.
     * readIntent runs first and may already start the mode-1 connect task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Making this activity is "Portrait-only"
        if (!getResources().getBoolean(R.bool.orientation_auto_sensor)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        readIntent();
        setupListeners();
    }

    /**
     * Hides the soft keyboard using the password field's window token; it returns early if the
     * service or the field is missing, and only prints any exception.
     */
    public void onLayoutClick(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null || passwordEdit == null) {
                return;
            }
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped for a hidden network. Otherwise it runs when the first check is pending, the last
     * connect failed or no list is cached, and it also waits while a task runs or a dialog shows.
     * With deviceName "ABC" and a current SSID of "SETUP-ABC12", it scans without joining; any
     * other SSID brings up the connect dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!fromStealthSsid && (needsSoftApConnect || connectSoftApFailed || ssidsShown.size() <= 0)) {
            if (softApConnectTask != null && softApConnectTask.getStatus() == AsyncTaskWithTPE.Status.RUNNING) {
                return;
            }
            if (hasDialogFragment()) {
                return;
            }
            String currentSsid = LocaleUtil.getCurrentSsid(this);
            if (!TextUtils.isEmpty(currentSsid) && currentSsid.startsWith("SETUP-" + deviceName)) {
                softApConnectTask = new SoftApConnectTask(this, getSupportFragmentManager());
                softApConnectTask.setSkipConnect(true);
                softApConnectTask.setSoftApSsid(currentSsid);
                softApConnectTask.execute();
                connectSoftApFailed = false;
            } else {
                showConnectDialog();
            }
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment fragment, int which) {
        String tag = fragment.getTag();

        if (TAG_CONNECT_DEVICE_DIALOG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Opens the system Wi-Fi settings; when the user comes back, onResume runs the
                // SSID check again.
                LocaleUtil.openWifiSettings(this);
            } else {
                DialogFactory.createStopSetupDialog(this).show(getSupportFragmentManager(), TAG_STOP_SETUP_DIALOG);
            }
        }

        // Confirming a stop runs completeSetup on a separate thread, ignoring its exception, and
        // goes to device search without waiting for it. Declining redoes the mode-1 connect, or
        // rescans when the overlay shows that a scan was interrupted.
        if (TAG_STOP_SETUP_DIALOG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WlanSetupUtil.completeSetup();
                        } catch (WlanSetupException ignored) {
                        }
                    }
                }).start();

                openFinddeviceMain();
            } else if (which == DialogInterface.BUTTON_NEGATIVE && WlanSetupModeStartActivity.class.getSimpleName().equals(jumpedFrom) && connectSoftApMode == 1) {
                softApConnectTask = new SoftApConnectTask(this, getSupportFragmentManager());
                softApConnectTask.setSkipConnect(false);
                softApConnectTask.setSoftApSsid(softAp);
                softApConnectTask.execute();
            } else if (which == DialogInterface.BUTTON_NEGATIVE && Checks.requireNonNull(progressLayout).getVisibility() == View.VISIBLE) {
                // A scan stopped by the back press left the overlay shown, so it is run again.
                softApConnectTask = new SoftApConnectTask(this, getSupportFragmentManager());
                softApConnectTask.setSkipConnect(true);
                softApConnectTask.setSoftApSsid(LocaleUtil.getCurrentSsid(this));
                softApConnectTask.execute();
            }
        }

        // For either error dialog, the negative button leaves setup for device search; the second
        // tag is a fixed string rather than one built from the class name.
        if (TAG_INTERNAL_ERROR_DIALOG.equals(tag) || "get.ssid.from.device.failed.dialog".equals(tag)) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                openFinddeviceMain();
            }
        }
    }

    /**
     * Extends SsidScanTask: when skipConnect is false it first joins softApSsid, then it falls
     * through to the inherited scan. Failures are reported through lastError.
     */
    private class SoftApConnectTask extends SsidScanTask {
        @Setter
        private boolean skipConnect = true;

        @Setter
        private String softApSsid;

        private FragmentManager fragmentManager;

        SoftApConnectTask(Context context, FragmentManager fragmentManager) {
            super(context);
            this.fragmentManager = fragmentManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Checks.requireNonNull(progressLayout).setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<SsidInfoShown> doInBackground(Void... params) {
            // Returned on any setup failure, so onPostExecute sees lastError and shows an error
            // dialog instead of handling the list.
            ArrayList<SsidInfoShown> dummy = new ArrayList<>();
            try {
                if (!skipConnect) {
                    if (TextUtils.isEmpty(softApSsid)) {
                        throw new WlanSetupException("The SSID you want to connect is empty", WlanSetupError.InvalidSsid);
                    }
                    // A false result from restoreWifi is treated the same as a timed-out join, as
                    // ConnectToSoftApFailed.
                    if (LocaleUtil.restoreWifi(context, softApSsid)) {
                        boolean isConnected = false;
                        // Poll up to 10 times, 2 seconds apart, for the soft AP connection
                        for (int i = 0; i < 10; i++) {
                            SystemClock.sleep(2000);
                            if (softApSsid.equals(LocaleUtil.getCurrentSsid(context))) {
                                isConnected = true;
                                break;
                            }
                        }
                        // After the last poll, about 20 seconds after restoreWifi, a mismatched
                        // SSID counts as a failed join.
                        if (!isConnected) {
                            throw new WlanSetupException("Cannot connect to ssid: " + softApSsid + ".", WlanSetupError.ConnectToSoftApFailed);
                        }
                    } else {
                        throw new WlanSetupException("connectWiFiBySsid failed.", WlanSetupError.ConnectToSoftApFailed);
                    }
                }
            } catch (WlanSetupException e) {
                // The error is recorded, resetWlanSettings is called and the empty list is
                // returned without scanning.
                lastError = e;
                resetWlanSettings();
                return dummy;
            }
            // Reached after a successful join, or right away when skipConnect is true, so the
            // inherited scan builds the SSID list.
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<SsidInfoShown> ssids) {
            // ConnectToSoftApFailed sets the flag that makes the next onResume retry and shows the
            // connect dialog. Other WlanSetupException errors show the internal-error dialog. Any
            // other error type only hides the overlay.
            super.onPostExecute(ssids);
            Checks.requireNonNull(progressLayout).setVisibility(View.GONE);
            if (lastError != null) {
                if (lastError instanceof WlanSetupException) {
                    WlanSetupException wlanSetupException = (WlanSetupException) lastError;
                    switch (wlanSetupException.getError()) {
                        case ConnectToSoftApFailed:
                            connectSoftApFailed = true;
                            showConnectDialog();
                            break;
                        case GetSsidsFromOSFailed:
                            DialogFactory.createInternalErrorDialog(context).show(fragmentManager, TAG_INTERNAL_ERROR_DIALOG);
                            break;
                        default:
                            DialogFactory.createInternalErrorDialog(context).show(fragmentManager, TAG_INTERNAL_ERROR_DIALOG);
                            break;
                    }
                }
            } else {
                handleSsidList(ssids);
            }
        }
    }
}
