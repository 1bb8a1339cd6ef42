/*
 * Lists devices found by Wi-Fi Direct peer discovery and hands a tapped one to a connect task.
 * onStart checks permissions and location state, sometimes through dialogs, and then calls
 * startSearch. startSearch starts the P2P wrapper with this fragment as its stop listener, and
 * onStopped then creates a WifiDirectManager whose DeviceFoundListener adds peers to foundDevices
 * on the handler thread and refreshes the adapter. Intent extras read in initViews (showAll,
 * filterNames and two mode flags) shape discovery, click filtering and the manual-entry screen.
 * onDestroy cancels a running task and releases the scanner and manager.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.MessageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.top.NetworkSwitchActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.network.wifidirect.WifiDirectCallbacks;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.obvovan.sdk.network.wifidirect.WifiDirectP2pWrapper;
import com.obvovan.sdk.network.wifidirect.WifiDirectPeer;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import validation.Checks;
import R.DeviceTypeUtil;
import R.LocaleUtil;
import R.LocationUtil;

/**
 * Holds its discovery state across configuration changes because onCreate calls
 * setRetainInstance(true), and refreshes the list only on the handler thread.
 */
@AndroidLayout(R.layout.finddevice_main_fragment)
public class WifiDirectSearchFragment extends BaseFragment implements WifiDirectCallbacks.StopListener {
    public static final String LOG_TAG = "tag" + WifiDirectSearchFragment.class.getSimpleName();
    /**
     * Key of the address list that newInstance stores in the arguments bundle.
     */
    public static final String BROADCAST_ADDRESS_KEY = "KEY_BROADCASTADDRESS" + WifiDirectSearchFragment.class.getSimpleName();
    /**
     * These dialog tags let hasFragmentWithTag skip showing a dialog that is already shown, and
     * let onDialogDismissed tell which dialog closed.
     */
    public static final String LOCATION_PERMISSION_DIALOG_TAG = "finddevice.location.permission.prompt.no.checkbox.dialog" + WifiDirectSearchFragment.class.getSimpleName();
    public static final String LOCATION_FUNCTION_DIALOG_TAG = "finddevice.location.function.prompt.no.checkbox.dialog" + WifiDirectSearchFragment.class.getSimpleName();
    public static final String NO_WIFI_DIALOG_TAG = "finddevice.wifiDirectFragment.no.wifi.connection.dialog" + WifiDirectSearchFragment.class.getSimpleName();

    @AndroidView(R.id.fd_fragment_main_listview)
    private ListView deviceListView;
    @AndroidView(R.id.scan_header_text)
    private TextView statusText;
    @AndroidView(R.id.discover_error_msg_txt)
    private TextView errorText;
    @AndroidView(R.id.error_msg_container)
    private LinearLayout errorLayout;
    @AndroidView(R.id.discover_error_settings_btn)
    private Button settingsButton;
    @AndroidView(R.id.discover_page_no_list_txts_layout)
    private LinearLayout emptyLayout;

    private WifiDirectManager wifiDirectManager;
    private final Handler handler = new Handler();
    /**
     * Backs the adapter and is changed only inside handler-posted runnables and resetList, so list
     * changes run on the handler's thread.
     */
    private final List<ConnectorDescriptor> foundDevices = new ArrayList<>();
    /**
     * Device addresses already reported in this search, checked in the discovery callback so a
     * peer found twice is added once.
     */
    private final List<String> foundNames = new ArrayList<>();
    private SimpleDeviceListAdapter adapter = null;
    private AlertDialogFragment dialog = null;
    /**
     * Set only through newInstance and kept in a field, not in the arguments bundle.
     */
    private DeviceBase deviceBase = null;
    private FragmentActivity hostActivity = null;
    private FragmentManager fragmentManager = null;
    /**
     * Non-null and not FINISHED means a connection attempt is running, which makes isSearchRunning
     * true and keeps onStart from restarting the search.
     */
    private WifiDirectConnectTask searchTask = null;
    private WifiDirectP2pWrapper wifiDirectScanner = new WifiDirectP2pWrapper();
    /**
     * Copied from showAll in onStopped and passed both to discoverPeers and to each connect task.
     */
    private boolean isWifiDirectReady = false;
    private long lastClickTime = 0;
    /**
     * From the share extra; also forwarded to the manual-entry activity.
     */
    private boolean showAll = false;
    /**
     * True when the Wi-Fi Direct info loaded in initViews had a MAC address other than "NONE";
     * loadWidiInfoAndCancel compares against this.
     */
    private boolean hasWidiInfo = false;
    private boolean isFromSetup = false;
    private boolean isManualMode = false;
    /**
     * Empty means no model filtering on click; initViews replaces it with the whitelist extra when
     * the intent has one.
     */
    private String[] filterNames = new String[0];

    /**
     * Orders by whether the device address (descriptor identifier) is empty, not by its text: when
     * the left identifier is non-empty the result is 1 whatever the right is, and two empty
     * identifiers compare as 0.
     */
    private final Comparator<ConnectorDescriptor> deviceComparator = new Comparator<ConnectorDescriptor>() {
        @Override
        public int compare(ConnectorDescriptor left, ConnectorDescriptor right) {
            String leftName = left.getDescriptorIdentifier();
            String rightName = right.getDescriptorIdentifier();

            if (LocaleUtil.isEmpty(leftName) && LocaleUtil.isEmpty(rightName)) {
                return 0;
            }
            if (!LocaleUtil.isEmpty(leftName)) {
                return 1;
            }
            if (!LocaleUtil.isEmpty(rightName)) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Runs on the discovery callback's thread: it drops SP models and repeated addresses there,
     * then posts the list update to the handler.
     */
    private class DeviceFoundListener implements WifiDirectCallbacks.PeerFoundCallback {
        @Override
        public void onPeerFound(WifiDirectPeer wifiDirectPeer) {
            if (wifiDirectPeer != null) {
                final ConnectorDescriptor descriptor = new WifiDirectDescriptor(wifiDirectPeer);
                if (DeviceTypeUtil.isSpModel(descriptor.getModelName())) {
                    return;
                }

                final String name = descriptor.getDescriptorIdentifier();
                // foundNames is updated before the post so that a second report of the same
                // address, arriving before the runnable runs, is still rejected.
                if (foundNames.contains(name)) {
                    return;
                }
                foundNames.add(name);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable may run after the activity has gone, so the list and views
                        // are left untouched in that case.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            WifiDirectSearchFragment.this.hideEmptyView();
                            foundDevices.add(descriptor);
                            // Sorted on each insert so the adapter always gets the list in
                            // comparator order.
                            Collections.sort(foundDevices, deviceComparator);
                            if (adapter != null) {
                                WifiDirectSearchFragment.this.updateListHeight();
                                adapter.setDevices(foundDevices);
                                adapter.notifyDataSetChanged();
                            } else {
                                AppLog.warn(LOG_TAG, "mAdapter=null");
                            }
                        }
                    }
                });
            }
        }
    }

    // Function to adjust MAC address
    private String adjustMacAddress(String address) {
        if (address == null || address.length() <= 0) return "";
        String[] MAC = address.split(":");
        MAC[4] = String.format("%02x", (byte) ((byte) (Integer.parseInt(MAC[4], 16) & 0xff) ^ 0x80) & 0xff);
        return MAC[0] + ":" + MAC[1] + ":" + MAC[2] + ":" + MAC[3] + ":" + MAC[4] + ":" + MAC[5];
    }

    /**
     * Clears both the found list and the name set, so a new search can report devices seen before,
     * then restores the status header and hides the error views.
     */
    private void resetList() {
        foundDevices.clear();
        foundNames.clear();

        Checks.requireNonNull(errorText).setVisibility(View.GONE);
        Checks.requireNonNull(errorLayout).setVisibility(View.GONE);
        Checks.requireNonNull(statusText).setVisibility(View.VISIBLE);

        if (adapter != null) {
            WifiDirectSearchFragment.this.updateListHeight();
            adapter.setDevices(foundDevices);
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void loadWidiInfoAndCancel() {
        final WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
        widiInfo.load(hostActivity == null ? getActivity() : hostActivity);
        if (hasWidiInfo && "NONE".equals(widiInfo.getMacAddress()) && null != wifiDirectManager) {
            wifiDirectManager.stopPeerDiscoveryWith(null);
        }
    }

    private void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Rows map straight to foundDevices by position, which holds because the adapter is always
     * given this same list.
     */
    private void setupListView() {
        ListView listView = Checks.requireNonNull(deviceListView);
        listView.setVisibility(View.VISIBLE);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps less than 500 ms apart are ignored; lastClickTime is updated even for an
                // ignored tap. Example: taps at 1000 and 1300 ms give duration 300, so the second
                // is dropped, while the first tap ever sees a duration of the whole clock value
                // and passes.
                long duration = System.currentTimeMillis() - lastClickTime;
                lastClickTime = System.currentTimeMillis();
                if (duration > 0 && duration < 500) {
                    return;
                }
                if (foundDevices.size() <= 0 || adapter == null) {
                    return;
                }
                ConnectorDescriptor descriptor = foundDevices.get(position);

                // Filter device name to remove the vendor prefix and check the list of known names
                String deviceName = descriptor.getModelName();
                // A null model name or an empty whitelist skips the check, so every device can be
                // tapped; otherwise the name without the prefix must equal one whitelist entry
                // exactly.
                if (deviceName != null && filterNames != null && filterNames.length > 0) {
                    deviceName = deviceName.replace("Brother ", ""); // Remove the vendor prefix
                    boolean isKnownDevice = false;
                    for (String name : filterNames) {
                        if (deviceName.equals(name)) {
                            isKnownDevice = true;
                            break;
                        }
                    }
                    if (!isKnownDevice) {
                        return; // If the device name is not in the list, do not proceed
                    }
                }

                // The cast holds because foundDevices is filled only by DeviceFoundListener, which
                // adds only WifiDirectDescriptor objects.
                final WifiDirectDescriptor wifiDirectDescriptor = (WifiDirectDescriptor) descriptor;
                WifiDirectPeer wifiDirectPeer = wifiDirectDescriptor.getWifiDirectDevice();
                // The last argument is true only in manual mode not started from setup.
                searchTask = new WifiDirectConnectTask(getActivity(), WifiDirectSearchFragment.this.getSupportFragmentManager(), adapter, "WiFiDirectDevice", wifiDirectManager, isWifiDirectReady, false, wifiDirectPeer, isManualMode && !isFromSetup);
                searchTask.execute(new ConnectorDescriptor[]{descriptor});
            }
        });
    }

    private boolean hasFragmentWithTag(String tag) {
        // Uses the host activity's manager stored by initViews, or getSupportFragmentManager
        // before that has run.
        FragmentManager manager = fragmentManager == null ? Checks.requireNonNull(getSupportFragmentManager()) : fragmentManager;
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }
        for (Fragment f : fragments) {
            // Matches only dialog fragments, so another fragment type with the same tag does not
            // count.
            if (f instanceof DialogFragment && tag != null && tag.equals(f.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a search as busy when a dialog is open on the host (which must be a
     * FinddeviceMainActivity), when the no-Wi-Fi dialog from startSearch is still set, or when the
     * connect task has not finished.
     */
    private boolean isSearchRunning() {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        if (hostActivity != null && (((FinddeviceMainActivity) hostActivity).getDialog() != null || dialog != null)) {
            return true;
        }

        if (searchTask != null) {
            if (searchTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the address list in the arguments and keeps deviceBase in a field for initViews to
     * read.
     */
    public static final WifiDirectSearchFragment newInstance(ArrayList<String> addresses, DeviceBase deviceBase) {
        WifiDirectSearchFragment f = new WifiDirectSearchFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(BROADCAST_ADDRESS_KEY, addresses);
        f.setArguments(args);

        f.deviceBase = deviceBase;
        return f;
    }

    /**
     * Sizes the list to 87 dp per device, converted to pixels. Example: 3 devices give 261 dp; an
     * empty list gets height 0.
     */
    private void updateListHeight() {
        if (deviceListView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BrStorageServiceGeneric.dpToPx(getActivity(), foundDevices.size() * 87));
            deviceListView.setLayoutParams(layoutParams);
        }
    }

    /**
     * True as soon as any one of the given permissions should show a rationale.
     */
    private boolean shouldShowAnyRationale(String[] str) {
        boolean bool = false;
        for (String string : str) {
            if (shouldShowRequestPermissionRationale(string)) {
                return true;
            }
        }
        return bool;
    }

    /**
     * With location off, the list and the empty layout are hidden and the settings button opens
     * this app's details screen. With location on, the list is shown at 87 dp per adapter device,
     * and the empty layout is left as it was.
     */
    private void updateViewsVisibility(boolean isLocEnabled) {
        final ListView listView = Checks.requireNonNull(deviceListView);
        final LinearLayout layout = Checks.requireNonNull(emptyLayout);
        int listVisibility = View.GONE;

        if (!isLocEnabled) {
            Checks.requireNonNull(settingsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }

        int emptyViewVisibility;
        if (!isLocEnabled) {
            emptyViewVisibility = View.GONE;
        } else {
            listVisibility = View.VISIBLE;
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BrStorageServiceGeneric.dpToPx(
                getActivity(), (adapter != null) ? (adapter.devices.size() * 87) : 0));
            listView.setLayoutParams(layoutParams);
            emptyViewVisibility = View.VISIBLE;
        }

        listView.setVisibility(listVisibility);
        if (!isLocEnabled) {
            layout.setVisibility(emptyViewVisibility);
        }
    }

    /**
     * On API 33 and higher the search starts even with location off; below that, a disabled
     * location service brings up a dialog first.
     */
    public void checkLocationAndSearch() {
        boolean isLocEnabled = LocationUtil.isLocationEnabled(getTheApp());
        if (isLocEnabled || VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
            startSearch();
            return;
        }

        DialogFactory.showLocationFunctionDialog(new MessageDialogFragment.ButtonListener() {
            @Override
            public void onButtonClicked(DialogFragment dialog, int whichButton, boolean checkboxChecked) {
                // Positive opens the system location settings without starting a search; any other
                // button searches anyway and shows the error state.
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else {
                    startSearch();
                    showErrorState();
                }
                if (checkboxChecked) {
                    LocationUtil.setLocationServiceDontAskAgain(getTheApp(), true);
                }
            }
        }, LocationUtil.isLocationServiceShown(getTheApp())).show(getSupportFragmentManager(), LOCATION_FUNCTION_DIALOG_TAG);

        LocationUtil.setLocationServiceShown(getTheApp(), true);
    }

    public void showErrorState() {
        Checks.requireNonNull(errorText).setVisibility(View.VISIBLE);

        // Chooses the message by API level: 33 and higher get the Android 13 text, 31 and 32 the
        // Android 12 text, and anything lower the Android 10 text.
        int messageId = VERSION.SDK_INT >= VERSION_CODES.TIRAMISU ? R.string.finddevice_android_13_location_error_message
                : (VERSION.SDK_INT >= VERSION_CODES.S ? R.string.finddevice_search_discover_error_message_android_12
                : R.string.finddevice_search_discover_error_message_android_10);

        Checks.requireNonNull(errorText).setText(messageId);
        Checks.requireNonNull(errorLayout).setVisibility(View.VISIBLE);
        Checks.requireNonNull(statusText).setVisibility(View.GONE);
        updateViewsVisibility(false);
    }

    /**
     * Without Wi-Fi, only the no-Wi-Fi dialog is shown. It is kept in the dialog field, which
     * makes isSearchRunning true until onDialogDismissed clears it.
     */
    public void startSearch() {
        boolean isWifi = LocaleUtil.isWifiAvailable(getActivity());
        if (!isWifi) {
            dialog = DialogFactory.createNoWifiDialog(getActivity());
            dialog.show(fragmentManager, NO_WIFI_DIALOG_TAG);
            return;
        }

        updateViewsVisibility(true);
        if (foundDevices.size() == 0) {
            showEmptyView();
        }

        // releaseResources sets the scanner to null, so it is recreated here before a new start.
        if (wifiDirectScanner == null) {
            wifiDirectScanner = new WifiDirectP2pWrapper();
        }
        // Passes this fragment as the StopListener, so discovery itself begins in onStopped.
        wifiDirectScanner.start(getActivity(), this);
    }

    /**
     * After this call both references are null; startSearch rebuilds the scanner and onStopped
     * rebuilds the manager.
     */
    public void releaseResources() {
        if (wifiDirectScanner != null) {
            wifiDirectScanner.stop();
            wifiDirectScanner = null;
        }
        if (wifiDirectManager != null) {
            wifiDirectManager.release();
            wifiDirectManager = null;
        }
    }

    @Override
    public void onStopped() {
        // A new manager is built on every stop callback, using the same handler and scanner, and
        // DeviceFoundListener fills the list.
        wifiDirectManager = new WifiDirectManager(getActivity(), handler, wifiDirectScanner);
        isWifiDirectReady = showAll;
        wifiDirectManager.discoverPeers(new DeviceFoundListener(), isWifiDirectReady);
    }

    public void onDialogDismissed(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Clears the field only for the no-Wi-Fi dialog, which is the dialog startSearch stores.
        if (NO_WIFI_DIALOG_TAG.equals(tag)) {
            this.dialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2000 is the manual-entry screen opened from the options menu; a successful
        // result is passed on as the host's result and the host closes.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, "create");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        setHasOptionsMenu(true);

        final TheApp app = TheApp.getInstance();
        // Finishes the host when the app is not ready; initViews makes the same check.
        if (!app.isReady()) {
            getActivity().finish();
            return;
        }
    }

    @Override
    @SuppressLint({"NewApi", "InflateParams"})
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        // Adds one always-shown item whose custom view acts as the title; tapping it opens manual
        // entry.
        MenuItem menuItem = menu.add(0, 0, 0, "");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View mCustomView = LayoutInflater.from(activity).inflate(
                R.layout.toolbar_listtitle_only, null);
        mCustomView.findViewById(R.id.custom_ab_header_logo_layout)
                .setVisibility(View.INVISIBLE);
        TextView listTitle = (TextView) mCustomView
                .findViewById(R.id.custom_ab_header_title);
        listTitle
                .setTextColor(getResources().getColor(R.color.common_headerText));
        listTitle.setText(getResources().getString(
                R.string.finddevice_manual_title));

        LinearLayout actionLayout = (LinearLayout) mCustomView
                .findViewById(R.id.custom_ab_header_title_cl);
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags and whitelist passed on mirror the extras read in initViews, so manual
                // entry gets the same options as this search.
                Intent intent = new Intent(activity,
                        WifiManuallyActivity.class);
                intent.putExtra(FinddeviceMainActivity.isFromShareExtraKey,
                        showAll);
                intent.putExtra(FinddeviceMainActivity.whitelistExtraKey,
                        filterNames);
                intent.putExtra(FinddeviceMainActivity.isFromCdLabelExtraKey,
                        isManualMode);
                intent.putExtra(FinddeviceMainActivity.isFromScanExtraKey,
                        isFromSetup);

                startActivityForResult(intent, 2000);
            }
        });

        MenuItemCompat.setActionView(menuItem, mCustomView);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        // Only a RUNNING task is cancelled; a pending or finished task is left as it is.
        if (searchTask != null) {
            if (searchTask.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
                searchTask.cancel(true);
            }
        }
        // Must run before releaseResources, because that call sets the manager to null and the
        // discovery stop would then be skipped.
        loadWidiInfoAndCancel();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Leaves the list and search alone while a dialog or connect task is active, so returning
        // from them does not reset the results.
        if (isSearchRunning()) {
            return;
        }
        resetList();

        // Wait for onRequestPermissionsResult to finish.
        boolean permissionPending = getActivity() instanceof FinddeviceMainActivity
                && ((FinddeviceMainActivity) getActivity()).isPermissionPending();

        // While the host is waiting on a permission result, no search is started here.
        if (!permissionPending) {
            if (PermissionHelper.permissionsEnabled && !PermissionHelper.hasPermissions(getTheApp(), PermissionHelper.nearbyAndLocationPermissions(), 26)) {
                // && binds tighter than ||, so the permission dialog shows when don't-ask is off
                // and either the API is 33 or higher, or location is on (or its dialog may still
                // be asked) and no rationale is due. Otherwise the search runs and the error state
                // is shown.
                if (Build.VERSION.SDK_INT >= 33 && !LocationUtil.isLocationPermissionDontAskAgain(getTheApp())
                        || !LocationUtil.isLocationPermissionDontAskAgain(getTheApp())
                        && (LocationUtil.isLocationEnabled(getTheApp()) || !LocationUtil.isLocationServiceDontAskAgain(getTheApp()))
                        && !shouldShowAnyRationale(PermissionHelper.nearbyAndLocationPermissions())) {
                    if (!hasFragmentWithTag(LOCATION_PERMISSION_DIALOG_TAG)) {
                        DialogFactory.showLocationPermissionDialog(new MessageDialogFragment.ButtonListener() {
                            @Override
                            public void onButtonClicked(DialogFragment dialog, int whichButton, boolean checkboxChecked) {
                                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                                    // After requesting permissions, the host is marked as pending
                                    // so the next onStart does not start a search before the
                                    // result arrives.
                                    PermissionHelper.checkAndRequestPermissions(getActivity(), PermissionHelper.nearbyAndLocationPermissions(), 26, 2004);
                                    LocationUtil.setLocationPermissionShownForOs(getTheApp(), true);
                                    if (getActivity() instanceof FinddeviceMainActivity) {
                                        ((FinddeviceMainActivity) getActivity()).setPermissionPending(true);
                                    }
                                } else {
                                    startSearch();
                                    showErrorState();
                                }
                                if (checkboxChecked) {
                                    LocationUtil.setLocationPermissionDontAskAgain(getTheApp(), true);
                                }
                            }
                        }, LocationUtil.isLocationPermissionShown(getTheApp())).show(getSupportFragmentManager(), LOCATION_PERMISSION_DIALOG_TAG);

                        LocationUtil.setLocationPermissionShown(getTheApp(), true);
                    }
                } else {
                    startSearch();
                    showErrorState();
                }
            } else if (Build.VERSION.SDK_INT >= 26 && !LocationUtil.isLocationEnabled(getTheApp()) && Build.VERSION.SDK_INT < 33) {
                if (!LocationUtil.isLocationServiceDontAskAgain(getTheApp())) {
                    if (!hasFragmentWithTag(LOCATION_FUNCTION_DIALOG_TAG)) {
                        checkLocationAndSearch();
                    }
                } else {
                    startSearch();
                    showErrorState();
                }
            } else {
                startSearch();
            }
        }

        // Runs on every onStart, including when a search is already running.
        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.EasySetupReady);
    }

    @Override
    protected void initViews(Bundle bundle) {
        // The host is assumed to be non-null here; isSearchRunning later casts it to
        // FinddeviceMainActivity.
        hostActivity = Checks.requireNonNull(getActivity());
        TheApp app = TheApp.getInstance();
        if (!app.isReady()) {
            hostActivity.finish();
            return;
        }

        final WidiInfo widiInfo = app.getWidiInfo();
        widiInfo.load(hostActivity);
        // Compared again in loadWidiInfoAndCancel on destroy.
        if (!"NONE".equals(widiInfo.getMacAddress())) {
            this.hasWidiInfo = true;
        }
        fragmentManager = Checks.requireNonNull(hostActivity.getSupportFragmentManager());
        if (hostActivity.getIntent() != null) {
            Intent intent = hostActivity.getIntent();
            showAll = intent.getBooleanExtra(FinddeviceMainActivity.isFromShareExtraKey, false);
            isFromSetup = intent.getBooleanExtra(FinddeviceMainActivity.isFromScanExtraKey, false);
            isManualMode = intent.getBooleanExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, false);
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                filterNames = intent.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }

        List<String> broadcastAddresses = getArguments().getStringArrayList(BROADCAST_ADDRESS_KEY);
        if (broadcastAddresses == null) {
            broadcastAddresses = new ArrayList<>();
            broadcastAddresses.add(System.getProperty("device.address", "255.255.255.255"));
        }
        adapter = new SimpleDeviceListAdapter(hostActivity);
        adapter.setSupportedModels(filterNames);

        // && binds first: a WifiDevice that is not an NfcDevice, or an EsDevice whose connector is
        // a PJSeriesNetConnector, gives its connector to the adapter.
        if (!(deviceBase instanceof NfcDevice) && deviceBase instanceof WifiDevice
                || deviceBase instanceof EsDevice && deviceBase.getConnector() instanceof PJSeriesNetConnector) {
            adapter.setConnector(deviceBase.getConnector());
        }

        setupListView();
    }

    /**
     * For the cannot-connect dialog, the neutral button opens the network switch screen and any
     * other button clears the list and searches again. Other tags are only logged.
     */
    public void onDialogButton(AlertDialogFragment dialog, int which) {
        String tag = dialog.getTag();
        if (WifiDirectConnectTask.WIFI_DIRECT_CANNOT_CONNECT_TAG.equals(tag)) {
            if (which != DialogInterface.BUTTON_NEUTRAL) {
                resetList();
                startSearch();
                return;
            }
            Intent intent = new Intent(getActivity(), NetworkSwitchActivity.class);
            startActivity(intent);
            return;
        }
        AppLog.warn("TAG", tag);
    }

    /**
     * Wraps one discovered peer. The peer's device address is both the dedupe key and the
     * identifier the comparator looks at.
     */
    public class WifiDirectDescriptor extends ConnectorDescriptor {
        private WifiDirectPeer device;

        public WifiDirectDescriptor(WifiDirectPeer device) {
            this.device = device;
        }

        @Override
        public IConnector createConnector(CountrySpec spec) {
            return null;
        }

        @Override
        public String getDescriptorIdentifier() {
            return device.getDeviceAddress();
        }

        @Override
        public String getModelName() {
            return device.getDisplayName();
        }

        @Override
        public String getValue(String key) {
            // Only the MAC address key has a value, built from the peer address through
            // adjustMacAddress; any other key gives "".
            if (key.equals(ConnectorDescriptor.Keys.MAC_ADDRESS)) {
                return adjustMacAddress(device.getDeviceAddress());
            }
            return "";
        }

        @Override
        public boolean support(ConnectorDescriptor.Function function) {
            // Reports every function as supported, so no device is excluded by function.
            return true;
        }

        public WifiDirectPeer getWifiDirectDevice() {
            return device;
        }

        public String getDeviceName() {
            return device.getDeviceName();
        }
    }
}
