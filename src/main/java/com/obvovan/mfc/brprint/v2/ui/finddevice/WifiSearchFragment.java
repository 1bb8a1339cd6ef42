/*
 * Shows the printers and scanners found on the local Wi-Fi and starts a connection when the user
 * taps one. Two discoveries report to a shared listener: one searches a broadcast address list and
 * one searches a fixed pair of PJ models. The listener filters devices, drops duplicates by
 * address and posts each new one into the sorted list behind the adapter. onStart clears the
 * results and starts a search unless a dialog or a connect task is pending, and a two-minute timer
 * ends an empty search with a status message. Flags read from the activity intent in initViews
 * shape filtering, lock handling and the connect task, and onPause and onDestroy stop discovery
 * and cancel the timer.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.DeviceFeatures;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.setup.WlanSetupPrepareActivity;
import com.obvovan.mfc.brprint.v2.ui.top.NetworkSwitchActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCAddressListDiscovery;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import scan.ScanCallbacks;
import R.LocaleUtil;
import helper.ModelUtil;
import brother.discovery.PjSeriesConnectorDescriptor;
import brother.discovery.PrinterSearcher;
import validation.Checks;

import lombok.Setter;

@AndroidLayout(R.layout.find_device_fragment)
public class WifiSearchFragment extends BaseFragment {

    /**
     * Log tag, built from the class's simple name.
     */
    public static final String TAG = "tag" + WifiSearchFragment.class.getSimpleName();
    /**
     * キー: ブロードキャスト アドレス リスト
     */
    public static final String ARG_BROADCAST_ADDRESSES = "KEY_BROADCASTADDRESS" + WifiSearchFragment.class.getSimpleName();
    /**
     * Fragment tag of the no-Wi-Fi dialog; onDialogDismissed compares against it to clear
     * noWifiDialog.
     */
    public static final String NO_WIFI_DIALOG_TAG = "finddevice.wifiFramgent.no.wifi.connection.dialog" + WifiSearchFragment.class.getSimpleName();
    /**
     * Model names handed to PrinterSearcher in startSearch as the second discovery's targets.
     */
    private static final String[] PJ_MODELS = new String[]{"PJ-773", "PJ-883"};

    /**
     * The annotated view fields are looked up by id; setupViews and updateViews pass each through
     * Checks.requireNonNull before use.
     */
    @AndroidView(R.id.deviceList)
    private ListView deviceList;
    @AndroidView(R.id.progress_layout)
    private LinearLayout progressLayout;
    @AndroidView(R.id.status_text)
    private TextView statusText;
    @AndroidView(R.id.switchNetworkButton)
    private Button switchNetworkButton;
    @AndroidView(R.id.footer)
    private LinearLayout footerLayout;
    @AndroidView(R.id.help_link)
    private TextView helpLink;
    @AndroidView(R.id.manual_setup)
    private LinearLayout manualSetupLayout;
    @AndroidView(R.id.wlan_setup_layout)
    private LinearLayout wlanSetupLayout;
    @AndroidView(R.id.loadingLayout)
    private LinearLayout loadingLayout;
    @AndroidView(R.id.message_text)
    private TextView messageText;
    /**
     * Called from onActivityResult when the Wi-Fi setup screen, started with request code 102,
     * returns with any result code.
     */
    public interface ReturnListener {
        void onReturned();
    }

    /**
     * Timer for the two-minute search timeout; set to null after cancelling, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timeoutTimer;
    /**
     * Handler bound to the thread that creates the fragment; discovery callbacks post list updates
     * through it, so devices and the adapter change on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Dialog for models with a use limit; its cancel button closes it through this field.
     */
    AlertDialog alertDialog;

    /**
     * Broadcast addresses for the MFC discovery, replaced in initViews before the first search.
     */
    private ArrayList<String> searchAddresses = new ArrayList<>();
    /**
     * Devices shown in the list, kept in comparator order; changed only by the posted runnable in
     * the listener and by clearResults.
     */
    private final List<ConnectorDescriptor> devices = new ArrayList<>();
    /**
     * Addresses the listener has already accepted. It is filled on the callback thread before the
     * post, so a device reported twice, by both discoveries or by repeated replies, is added once.
     */
    private final List<String> foundAddresses = new ArrayList<>();
    /**
     * Lock state per device address, handed to the adapter; true only in easy-setup mode when the
     * device reports easy-setup support and a lock value of 1.
     */
    private final HashMap<String, Boolean> lockedDevices = new HashMap<>();
    /**
     * Both discoveries are created lazily on the first search and reused by later searches.
     */
    private BrotherMFCAddressListDiscovery mfcDiscovery = null;
    private PrinterSearcher pjDiscovery = null;
    /**
     * Created in initViews; code that can run before that checks it for null.
     */
    private IconDeviceListAdapter adapter = null;
    /**
     * Lombok generates setListener for this field.
     */
    @Setter
    public ReturnListener listener;
    /**
     * Non-null while the locked-device dialog is showing; onDialogDismissed resets it, so the
     * dialog can be shown again and isBusy stops treating the screen as busy.
     */
    private AlertDialogFragment lockedDialog = null;
    private AlertDialogFragment noWifiDialog = null;
    /**
     * Device passed to newInstance; initViews uses it to preselect a connector in the adapter.
     */
    private DeviceBase device = null;
    /**
     * Filled in initViews; isBusy also fills it if it is still null.
     */
    private FragmentActivity activity = null;
    private FragmentManager fragmentManager = null;
    /**
     * Latest connect task; isBusy and onDestroy check its status.
     */
    private DeviceConnectTask connectTask = null;

    /**
     * Epoch milliseconds of the previous list tap, used by the double-tap guard.
     */
    private long lastClickTime = 0;
    private boolean easySetupMode = false;
    /**
     * True from scheduling until cancelTimer runs or a timeout finds no devices; it guards both
     * scheduling and cancelling.
     */
    private boolean timerScheduled = false;
    private boolean wifiOnly = false;
    private boolean setupFlow = false;
    /**
     * Model filter from the intent; when it is non-empty, only models that match an entry can be
     * connected. It is empty by default, so any model passes.
     */
    private String[] excludedModels = new String[]{};

    /**
     * Stops the pending timeout and does nothing when none is scheduled. Dropping the Timer lets
     * startTimeoutTimer create a new one.
     */
    private void cancelTimer() {
        if (timerScheduled && timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            timerScheduled = false;
        }
    }

    /**
     * Empties the device list and the seen-address set together, because addresses left behind
     * would make the listener ignore those devices on the next search. lockedDevices is kept. The
     * list height then drops to zero and the adapter is refreshed.
     */
    private void clearResults() {
        devices.clear();
        foundAddresses.clear();
        if (adapter != null) {
            updateListHeight();
            adapter.setDevices(devices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the locked-device dialog at most once at a time; while it is open, another tap on a
     * locked device does nothing.
     */
    private void showLockedDialog() {
        if (lockedDialog == null) {
            final Activity activity = Checks.requireNonNull(getActivity());
            final String title = activity.getString(R.string.finddevice_locked_devices_title);
            final String message = activity.getString(R.string.finddevice_locked_devices_message);

            this.lockedDialog = DialogFactory.createLockedDialog(getActivity(), title, message);
            final FragmentManager fm = Checks.requireNonNull(getSupportFragmentManager());
            this.lockedDialog.show(fm, "fmtag.device.locked");
        }
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the task the timeout Timer runs. It fires on the timer's thread, so it moves to the
     * UI thread, and it does nothing if the fragment is no longer attached.
     */
    private TimerTask createTimeoutTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (WifiSearchFragment.this.getActivity() != null) {
                    WifiSearchFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If no device turned up after two minutes, discovery stops and the
                            // not-scanning status shows. Clearing the flag lets the next
                            // startSearch schedule a fresh timeout.
                            if (devices.size() == 0) {
                                hideLoadingLayout();
                                pauseSearch();
                                boolean wifiConnected = LocaleUtil.isWifiEnabled(WifiSearchFragment.this.getActivity());
                                updateViews(false, wifiConnected);
                                timerScheduled = false;
                            } else {
                                // 表示されているWi-Fi設定(Easy Setup)へ遷移する指定ボタンを表示する
                                showWlanSetupLayout();
                            }
                        }
                    });
                }
            }
        };
    }

    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Binds the list to the adapter and sets the click handlers; it runs from initViews after the
     * adapter is created, since setAdapter needs it.
     */
    private void setupViews() {
        final ListView dl = Checks.requireNonNull(deviceList);
        final LinearLayout pl = Checks.requireNonNull(progressLayout);
        final TextView hl = Checks.requireNonNull(helpLink);
        final LinearLayout wlanSetupLayout = Checks.requireNonNull(this.wlanSetupLayout);
        final LinearLayout manualSetupLayout = Checks.requireNonNull(this.manualSetupLayout);
        dl.setVisibility(View.VISIBLE);
        dl.setAdapter(adapter);
        pl.setVisibility(View.GONE);
        // The help link opens a URL chosen by LocaleUtil in an external viewer.
        hl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(LocaleUtil.getDownloadUrl(getActivity())));
                startActivity(intent);
            }
        });
        // The banner shown after a timeout with results and the manual setup block open the same
        // Wi-Fi setup screen.
        wlanSetupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openWlanSetup();
            }
        });
        manualSetupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openWlanSetup();
            }
        });
        dl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Discovery stops on every tap, even one rejected below as a double tap.
                stopDiscovery();
                // Taps less than 500 ms apart are dropped. The first tap compares against 0, so
                // its difference is the full epoch time and it passes; a tap 300 ms later returns
                // here. lastClickTime updates even for a dropped tap, so a run of rapid taps keeps
                // blocking.
                long timeDiff = System.currentTimeMillis() - lastClickTime;
                lastClickTime = System.currentTimeMillis();
                if (timeDiff > 0 && timeDiff < 500) // check click as 2 or more time in 500 msec to prevent double click
                {
                    return;
                }

                // position indexes devices directly, so devices and the adapter's list must stay
                // in the same order.
                if (devices.size() > 0 && adapter != null) {
                    final ConnectorDescriptor connector = devices.get(position);
                    // USE_LIMIT is optional; a null value skips the use-limit dialog.
                    final Integer useLimit = connector.getInteger(ConnectorDescriptor.Param.USE_LIMIT);
                    // A use limit of 1 or more blocks the connection and shows a dialog that
                    // points the user to another app.
                    if (useLimit != null && useLimit.intValue() >= 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WifiSearchFragment.this.getContext());
                        builder.setTitle(R.string.model_support_error_title);
                        builder.setMessage(R.string.model_support_error_desc);
                        builder.setPositiveButton(R.string.model_support_error_btn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String uri = "";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Only the country part of the default locale decides the target.
                                // A match with China's country code opens a web page; any other
                                // country opens the store listing, with the store package set on
                                // the intent.
                                String langUS = Locale.getDefault().getCountry();
                                if (Locale.CHINA.getCountry().equals(langUS)) {
                                    uri = "https://www.vendor.example/minisite/software/mobile_connect/index.html";
                                    intent.setData(Uri.parse(uri));
                                } else {
                                    uri = "https://play.google.com/store/apps/details?id=com.example.mobileconnect";
                                    intent.setData(Uri.parse(uri));
                                    intent.setPackage("com.android.vending");
                                }
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.cancel();
                            }
                        });
                        builder.setCancelable(false);
                        alertDialog = builder.create();
                        alertDialog.show();
                        return;
                    }

                    // The address is also the key of lockedDevices and of adapter.iconUrls.
                    final String address = connector.getDescriptorIdentifier();
                    final String name = connector.getModelName();

                    // A missing entry counts as unlocked.
                    final boolean lockedFlag = (lockedDevices.get(address) == null) ? false
                            : lockedDevices.get(address).booleanValue();

                    // A lock blocks connection only in easy-setup mode; outside it, the listener
                    // stores false for every device it finds.
                    if (lockedFlag && easySetupMode) {
                        showLockedDialog();

                    } else {

                        // With a non-empty list, the model name minus the fixed manufacturer
                        // prefix must equal an entry exactly, or the tap is silently ignored. For
                        // example, the list {"X-1"} accepts the prefix followed by "X-1" but not
                        // "X-1 series".
                        if (name != null) {
                            if (excludedModels != null) {
                                if (excludedModels.length > 0) {
                                    String modelName = name.replace("Brother ", "");
                                    boolean allowedModel = false;
                                    for (String excludedModel : excludedModels) {
                                        if (modelName.equals(excludedModel))
                                            allowedModel = true;
                                    }
                                    if (!allowedModel)
                                        return;
                                }
                            }
                        }
                        // PJ-series descriptors get their own device name and have their icon id
                        // read through getParam.
                        String deviceName = (connector instanceof PjSeriesConnectorDescriptor) ? "WiFiDevicePJ" : "WiFiDevice";
                        String connectorIcon = (connector instanceof PjSeriesConnectorDescriptor) ? ((PjSeriesConnectorDescriptor) connector).getParam(ConnectorDescriptor.Param.ICON_ID) : connector.getStringParam(ConnectorDescriptor.Param.ICON_ID);
                        // A null or empty icon id falls back to the icon URL stored under the
                        // device address.
                        String modelIcon = ((connectorIcon == null) || (connectorIcon.equals("")) ? adapter.iconUrls.get(address) : adapter.iconUrls.get(connectorIcon));
                        // The last argument is true only in the setup flow when wifiOnly is off.
                        connectTask = new DeviceConnectTask(getActivity(), getSupportFragmentManager(), adapter, deviceName, setupFlow && !wifiOnly);
                        // The cached icon file is named by the hash code of the icon URL and sits
                        // in the icon cache directory.
                        String fileName = String.valueOf(modelIcon.hashCode());
                        connectTask.setImagePath(TheDir.IconCache.getDir().getAbsolutePath() + File.separator + fileName);

                        connectTask.execute(connector);
                        // The list stays disabled until resetList enables it, which blocks further
                        // taps while the connection runs.
                        deviceList.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * The broadcast addresses go into the arguments bundle, while the device is set on the field
     * directly.
     */
    public static WifiSearchFragment newInstance(ArrayList<String> broadcastAddresses,
                                                  DeviceBase device) {
        WifiSearchFragment fragment = new WifiSearchFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(ARG_BROADCAST_ADDRESSES, broadcastAddresses);
        fragment.setArguments(args);
        fragment.device = device;
        return fragment;
    }

    /**
     * Schedules one timeout two minutes ahead (2 × 60 × 1000 = 120000 ms) unless one is already
     * pending, so repeated startSearch calls neither stack timeouts nor extend the first one.
     */
    private void startTimeoutTimer() {
        if (!timerScheduled) {
            if (timeoutTimer == null) {
                timeoutTimer = new Timer();
            }

            long timeoutMillis = 2 * 60 * 1000;
            timeoutTimer.schedule(createTimeoutTask(), timeoutMillis);
            timerScheduled = true;
        }
    }

    /**
     * Also caches the activity in the field if it is not yet set.
     */
    private boolean isBusy() {
        if (activity == null) {
            activity = getActivity();
        }

        // The screen counts as busy while a locked or no-Wi-Fi dialog is open, while the
        // activity's getDialog returns a dialog, or while a connect task has not finished.
        // onStart then leaves the current results and search state untouched.
        return (activity != null &&
                (lockedDialog != null || ((FinddeviceMainActivity) activity).getDialog() != null || noWifiDialog != null)) ||
                (connectTask != null && connectTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED);
    }

    /**
     * Rejects a blank value and the bare manufacturer word, ignoring case and surrounding spaces.
     * String concatenation turns null into the text "null", so a null input counts as valid.
     */
    public static boolean isValidModelName(String modelName) {
        modelName = ("" + modelName).trim();
        if ("Brother".equalsIgnoreCase(modelName) || modelName.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Gates the PJ discovery in the start, stop and destroy paths; it always returns true, so both
     * discoveries always run.
     */
    private boolean isDiscoveryEnabled() {
        return true;
    }

    /**
     * Null counts as unsupported. The checks are plain substring tests, so any name containing one
     * of the four letter pairs anywhere, such as "XQL-1", is unsupported, as is anything
     * ModelUtil.isLabelModel accepts.
     */
    public static boolean isUnsupportedModel(String modelName) {
        if (modelName == null) {
            return true;
        }
        return modelName.contains("QL")
                || modelName.contains("RJ") || modelName.contains("TD") || modelName.contains("PT")
                || ModelUtil.isLabelModel(modelName);
    }

    /**
     * Shared by both discoveries. On the callback's thread it filters each reported device and
     * records its address and lock state, then posts the list change to the handler.
     */
    private final ScanCallbacks.Listener discoveryListener = new ScanCallbacks.Listener() {
        @Override
        public void onDeviceFound(final ConnectorDescriptor connector) {
            // In easy-setup mode, scan-only devices are left out.
            boolean excludeNon2NetworkedPrinters = easySetupMode && !connector.support(ConnectorDescriptor.Function.Print)
                    && connector.support(ConnectorDescriptor.Function.Scan);
            boolean hasPrintOrScan = connector.support(ConnectorDescriptor.Function.Print) || connector.support(ConnectorDescriptor.Function.Scan);
            boolean hasScan = connector.support(ConnectorDescriptor.Function.Scan);
            String address = connector.getDescriptorIdentifier();
            // Among the checks, the model name must be supported, the address must be non-empty
            // and the device must not be excluded above.
            if (!isUnsupportedModel(connector.getModelName()) && !isValidModelName(connector.getManufacturer())
                    && !excludeNon2NetworkedPrinters && address != null && !address.equals("")) {
                // In wifiOnly mode only scan-capable devices pass; otherwise either print or scan
                // is enough.
                if (wifiOnly ? hasScan : hasPrintOrScan) {
                    if (!foundAddresses.contains(address)) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (easySetupMode) {
                                Integer supportCodeInteger = connector.getInteger(ConnectorDescriptor.Param.EASY_SETUP_SUPPORT);
                                Integer lockedInteger = connector.getInteger(ConnectorDescriptor.Param.EasySetup.LOCKED);

                                // Lock state is read only when the device reports easy-setup
                                // support code 1. With support but no lock value, the device is
                                // stored as unlocked.
                                final boolean isEasySetupSupport = ((supportCodeInteger != null) && (supportCodeInteger == 1));
                                boolean isLocked = false;
                                if (isEasySetupSupport && (lockedInteger != null)) {
                                    isLocked = (lockedInteger == 1) ? true : false;
                                    lockedDevices.put(address, isLocked);

                                } else {
                                    // API未対応のため、ロックなしとする
                                    lockedDevices.put(address, false);
                                }
                            } else {
                                lockedDevices.put(address, false);
                            }
                            // The address is marked seen before the post, so a duplicate that
                            // arrives before the runnable runs is rejected.
                            foundAddresses.add(address);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may be detached by the time this runs. The
                                    // device is then dropped, but its address stays in
                                    // foundAddresses until clearResults.
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }

                                    hideLoadingLayout();
                                    devices.add(connector);
                                    // The list is sorted again after each insertion.
                                    Collections.sort(devices, deviceComparator);
                                    if (adapter != null) {
                                        updateListHeight();
                                        adapter.setDevices(devices);
                                        adapter.setStatusMap(lockedDevices);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        AppLog.warn(TAG, "mAdapter=null");
                                    }

                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Sizes the list to fit every row at 87 dp per device, so three devices give 261 dp, converted
     * to pixels for the display. An empty list gets height 0.
     */
    private void updateListHeight() {
        if (deviceList != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    BrStorageServiceGeneric.dpToPx(getActivity(), devices.size() * 87));
            deviceList.setLayoutParams(layoutParams);
        }
    }

    // Devices whose name is present are ordered after those without one
    private final Comparator<ConnectorDescriptor> deviceComparator =
            new Comparator<ConnectorDescriptor>() {
                // The compared value is the descriptor identifier, not the model name, and
                // LocaleUtil.isNameMissing decides presence.
                @Override
                public int compare(ConnectorDescriptor first, ConnectorDescriptor second) {
                    final String firstName = first.getDescriptorIdentifier();
                    final String secondName = second.getDescriptorIdentifier();
                    if (LocaleUtil.isNameMissing(firstName) && LocaleUtil.isNameMissing(secondName)) {
                        return 0;
                    } else if (!LocaleUtil.isNameMissing(firstName)) {
                        return 1;
                    } else if (!LocaleUtil.isNameMissing(secondName)) {
                        return -1;
                    }
                    return 0;
                }
            };

    /**
     * Can be called from the timer thread, because the visibility change runs through
     * runOnUiThread.
     */
    private void showWlanSetupLayout() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wlanSetupLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Request code 102 routes the return to listener.onReturned in onActivityResult.
     */
    private void openWlanSetup() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WlanSetupPrepareActivity.class);
        startActivityForResult(intent, 102);
    }

    /**
     * While scanning, the list shows and the progress, manual setup and footer blocks hide.
     * Otherwise the reverse happens, the status text is rebuilt and the loading block hides.
     * wifiConnected matters only when not scanning.
     */
    private void updateViews(boolean isScanning, boolean wifiConnected) {
        final ListView dl = Checks.requireNonNull(deviceList);
        final LinearLayout pl = Checks.requireNonNull(progressLayout);
        final LinearLayout fl = Checks.requireNonNull(footerLayout);
        final TextView st = Checks.requireNonNull(statusText);
        final LinearLayout manualSetupLayout = Checks.requireNonNull(this.manualSetupLayout);
        final LinearLayout loadingLayout = Checks.requireNonNull(this.loadingLayout);
        final TextView messageText = Checks.requireNonNull(this.messageText);
        int deviceListVisibility = (isScanning ? View.VISIBLE : View.GONE);
        int progressVisibilityInt = (isScanning ? View.GONE : View.VISIBLE);
        if (!isScanning) {
            st.setText(buildStatusMessage(wifiConnected));
        }
        final Button switchNetworkButton = Checks.requireNonNull(this.switchNetworkButton);
        if (DeviceFeatures.hasNetworkSwitch()) {
            switchNetworkButton.setVisibility(View.VISIBLE);
            switchNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getActivity(), NetworkSwitchActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (isScanning) {
            // While scanning, the height uses the adapter's own device count at 87 dp per row.
            final float height = (adapter != null ? ((float) adapter.devices.size()) * 87.0f : 0.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    BrStorageServiceGeneric.dpToPx(getActivity(), height));
            dl.setLayoutParams(layoutParams);
        }
        dl.setVisibility(deviceListVisibility);
        if (!isScanning) {
            loadingLayout.setVisibility(View.GONE);
        }
        pl.setVisibility(progressVisibilityInt);
        manualSetupLayout.setVisibility(progressVisibilityInt);
        if (isScanning) {
            messageText.setText(R.string.finddevice_searching_network);
        } else {
            messageText.setText(R.string.finddevice_connect_your_device);
        }
        fl.setVisibility(progressVisibilityInt);
    }

    /**
     * Re-enables taps after a tap disabled the list to start a connection.
     */
    public void resetList() {
        Checks.requireNonNull(deviceList).setEnabled(true);
    }

    /**
     * Gives one of three messages. If the caller reports no Wi-Fi, only the connection error text
     * is returned. If a Wi-Fi NetworkInfo exists but is not connected, the first and third lines
     * are returned without the network name. Otherwise all three lines are returned with the
     * network name, plus a hint about other networks when a network switch exists.
     */
    public String buildStatusMessage(boolean wifiConnected) {
        final String netname = LocaleUtil.getWifiName(getActivity());
        final String line1 = getString(R.string.finddevice_connect_your_device_to);
        // The template takes the network name from LocaleUtil as its single format argument.
        final String line2 = String.format(getString(R.string.finddevice_connect_your_device_to_template), netname);
        final String line3 = getString(R.string.finddevice_connect_your_device_to_description);
        final ConnectivityManager manager = Checks.requireNonNull(((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)));
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (!wifiConnected) {
            return getString(R.string.finddevice_connection_error);

        } else if (wifiInfo != null && !wifiInfo.isConnected()) {
            return line1 + line3;

        }
        String finalLine = line1 + line2 +
                line3;
        if (DeviceFeatures.hasNetworkSwitch()) {
            finalLine += "\n" + getString(R.string.connect_other_wifi);
        }
        return finalLine;
    }

    /**
     * Without Wi-Fi, shows the no-Wi-Fi dialog and returns before any timer or discovery starts.
     * The dialog stays referenced until onDialogDismissed, so isBusy holds off onStart until then.
     */
    public void startSearch() {
        if (!LocaleUtil.isWifiEnabled(getActivity())) {
            noWifiDialog = DialogFactory.createNoWifiDialog(getActivity());
            noWifiDialog.show(fragmentManager, NO_WIFI_DIALOG_TAG);
            return;
        }

        // Puts the screen in the scanning state; the loading block shows only while the list is
        // empty.
        updateViews(true, false);
        if (devices.size() == 0) {
            showLoadingLayout();
        }

        startTimeoutTimer();

        // The timeout is already scheduled at this point, so a search that never starts because
        // the network is not ready still ends with the status message after two minutes.
        if (LocaleUtil.isNetworkReady(getActivity())) {

            if (mfcDiscovery == null) {
                // Created once with the broadcast addresses and restarted on each search.
                mfcDiscovery = new BrotherMFCAddressListDiscovery(searchAddresses);
            }
            mfcDiscovery.startDiscovery(discoveryListener);

            if (isDiscoveryEnabled()) {
                if (pjDiscovery == null) {
                    pjDiscovery = new PrinterSearcher(PJ_MODELS);
                }
                pjDiscovery.startSearch(discoveryListener);
            }
        }
    }

    /**
     * Clears the reference for whichever tracked dialog closed, so that dialog can be shown again
     * and no longer marks the screen busy.
     */
    public void onDialogDismissed(final AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        if ("fmtag.device.locked".equals(tag)) {
            lockedDialog = null;
        }
        if (NO_WIFI_DIALOG_TAG.equals(tag)) {
            noWifiDialog = null;
        }
    }

    public void pauseSearch() {
        stopDiscovery();
    }

    /**
     * Stops both discoveries without disposing them, so a later startSearch can reuse them.
     */
    public void stopDiscovery() {
        if (mfcDiscovery != null) {
            mfcDiscovery.stopDiscovery();
        }
        if (isDiscoveryEnabled()) {
            if (pjDiscovery != null) {
                pjDiscovery.stopSearch();
            }
        }
    }

    @Override
    public void  onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 2000 comes from the manual setup screen opened from the menu; on success
        // its result data is passed up and the activity closes.
        if (requestCode == 2000) {
            if(resultCode==Activity.RESULT_OK) {

                getActivity().setResult(Activity.RESULT_OK,data);
                getActivity().finish();

            }
        }

        // Request code 102 comes from the Wi-Fi setup screen; the listener hears of every return
        // from it.
        if(requestCode == 102) {
            if (listener != null) {
                listener.onReturned();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "create");
        super.onCreate(savedInstanceState);

        // The instance is retained, so fields such as the device list and the discoveries survive
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // If the application is not ready, the hosting activity is finished at once.
        if (!TheApp.getInstance().isReady()) {
            getActivity().finish();
        }
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final MenuItem menuItem = menu.add(Menu.NONE, 0, 0, "");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final View actionView = LayoutInflater.from(activity).inflate(R.layout.actionbar_title, null);
        actionView.findViewById(R.id.actionbar_infoicon).setVisibility(View.INVISIBLE);
        final TextView title = (TextView) actionView.findViewById(R.id.actionbar_title);
        title.setTextColor(getResources().getColor(R.color.theme_action_bar_text_color));
        title.setText(getResources().getString(R.string.finddevice_device_result_title_with_manual_setup));
        LinearLayout manualSetupButton = (LinearLayout) actionView.findViewById(R.id.manual_setup_button);
        manualSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the four flags this fragment read from its intent on to the manual entry
                // screen, under the same keys.
                Intent intent = new Intent(activity, WifiManuallyActivity.class);
                intent.putExtra(FinddeviceMainActivity.isFromShareExtraKey, easySetupMode);
                intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, excludedModels);
                intent.putExtra(FinddeviceMainActivity.isFromCdLabelExtraKey,setupFlow);
                intent.putExtra(FinddeviceMainActivity.isFromScanExtraKey,wifiOnly);
                startActivityForResult(intent,2000);
            }
        });
        MenuItemCompat.setActionView(menuItem, actionView);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        if (connectTask != null && connectTask.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
            connectTask.cancel(true);
        }

        pauseSearch();
        cancelTimer();

        if (mfcDiscovery != null) {
            mfcDiscovery.dispose();
        }

        if (isDiscoveryEnabled()) {
            if (pjDiscovery != null) {
                pjDiscovery.cancelSearch();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseSearch();
        stopDiscovery();
        cancelTimer();
        if (wlanSetupLayout != null) {
            wlanSetupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isBusy()) {
            return;
        }
        clearResults();
        startSearch();
        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.EasySetupReady);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.activity = Checks.requireNonNull(getActivity());

        // If the application is not ready, the activity finishes and no views are set up.
        if (!TheApp.getInstance().isReady()) {
            activity.finish();
            return;
        }

        fragmentManager = Checks.requireNonNull(activity.getSupportFragmentManager());

        final Intent intent = activity.getIntent();
        if (intent != null) {
            easySetupMode = intent.getBooleanExtra(FinddeviceMainActivity.isFromShareExtraKey, false);
            wifiOnly = intent.getBooleanExtra(FinddeviceMainActivity.isFromScanExtraKey, false);
            setupFlow = intent.getBooleanExtra(FinddeviceMainActivity.isFromCdLabelExtraKey,false);
            // The filter is replaced only when the extra is present; otherwise it stays empty and
            // no model is filtered.
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                excludedModels = intent.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }

        ArrayList<String> addresses = getArguments().getStringArrayList(ARG_BROADCAST_ADDRESSES);
        if (addresses == null) {
            addresses = new ArrayList<>();
            addresses.add(System.getProperty("device.address", "255.255.255.255"));
        }
        searchAddresses = addresses;

        adapter = new IconDeviceListAdapter(activity);
        adapter.setSupportedModels(excludedModels);
        // By operator precedence, this matches a Wi-Fi device that is not an NFC device, or an
        // EsDevice whose connector is a PJ network connector.
        if (!(device instanceof NfcDevice) && device instanceof WifiDevice ||
                device instanceof EsDevice && device.getConnector() instanceof PJSeriesNetConnector) {
            adapter.setConnector(device.getConnector());
        }
        setupViews();
    }

    /**
     * Only the cannot-connect dialog acts here: its neutral button opens network switching, and
     * any other button clears the list and searches again. Other tags are only logged.
     */
    public void onDialogButtonClick(final AlertDialogFragment dialog, final int which) {
        final String tag = dialog.getTag();

        if ("fmtag.device.locked".equals(tag)) {
            AppLog.warn("FMTAG_DEVICE_LOCKED_TAG", tag);

        } else if (DeviceConnectTask.CANNOT_CONNECT_TAG.equals(tag)) {
            if (which != AlertDialog.BUTTON_NEUTRAL) {
                clearResults();
                startSearch();
            } else {
                startActivity(new Intent(getActivity(), NetworkSwitchActivity.class));
            }

        } else {
            AppLog.warn("TAG", tag);
        }
    }

}
