/*
 * Lists USB-attached printers of a fixed set of models and lets the user pick one. onStart starts
 * a UsbDeviceScanner whose callbacks post each found descriptor through the handler. There
 * duplicates are dropped and the adapter's list grows, and a five-second timeout shows the empty
 * view if nothing arrives. Tapping a row asks the system for USB permission, and a grant reported
 * to the registered permission listener starts a UsbConnectTask for the row kept in selectedIndex.
 * The connectors list, searchingDialog and the searchScheduled flag are shared by the scanner
 * callback, the timeout runnable and the lifecycle methods.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbConnector;
import com.obvovan.sdk.usb.UsbDeviceManager;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scan.ScanCallbacks;
import R.UsbHostSupport;
import printer.discovery.UsbConnectorDescriptor;
import printer.discovery.UsbDeviceScanner;
import validation.Checks;

@AndroidLayout(2131361937)
public class UsbSearchFragment extends BaseFragment {

    public static final String TAG_CANNOT_CONNECT = "tag.dialog.cannot.connect." + UsbSearchFragment.class.getSimpleName();

    /**
     * Matched exactly and case-sensitively against the descriptor's model name in onDeviceFound.
     * Any other model is ignored before anything is posted.
     */
    private static final List<String> SUPPORTED_MODELS = Arrays.asList("PJ-822", "PJ-823", "PJ-862", "PJ-863", "PJ-883");

    @AndroidView(R.id.deviceList)
    private ListView deviceList;

    /**
     * The same list instance is handed to the adapter through setDevices, so it and the displayed
     * rows stay in step after notifyDataSetChanged.
     */
    private List<ConnectorDescriptor> connectors = new ArrayList<>();

    @AndroidView(R.id.empty_view)
    private View emptyView;

    private UsbDeviceScanner searcher = null;
    private ConnectorArrayAdapter adapter = null;

    private DeviceBase device = null;
    private IConnector connector = null;

    /**
     * Carries both timeoutTask and the posts of found devices, so both run on the looper of the
     * thread that constructed the fragment.
     */
    private final Handler handler = new Handler();

    private FragmentActivity hostActivity = null;
    private FragmentManager fragmentManager = null;
    private UsbConnectTask usbTask = null;

    private ProgressDialogFragment searchingDialog = null;

    /**
     * True while timeoutTask is pending. It keeps scheduleTimeout from posting a second copy and
     * lets cancelTimeout skip needless removals.
     */
    private boolean searchScheduled = false;
    /**
     * Position of the last tapped row. The permission listener reads it later, when the grant
     * arrives.
     */
    private int selectedIndex = 0;

    /**
     * A denial does nothing. A grant wraps the selected descriptor in a one-element array and runs
     * a fresh UsbConnectTask with the type string "USBDevice".
     */
    private final UsbDeviceManager.PermissionReceiver.PermissionListener permissionListener =
            new UsbDeviceManager.PermissionReceiver.PermissionListener() {
        @Override
        public void onResult(boolean granted) {
            if (!granted) {
                return;
            }
            ConnectorDescriptor[] ds = {connectors.get(selectedIndex)};
            new UsbConnectTask(getActivity(), getSupportFragmentManager(), adapter, "USBDevice").executeTask(ds);
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            // A connector is created with CountrySpec.Others only to get its BrUsbDevice
            // identifier. That identifier is then mapped to the system UsbDevice that the
            // permission request needs. If no device matches, for example because it was
            // unplugged, a cannot-connect dialog is shown instead.
            UsbConnector con = (UsbConnector)connectors.get(selectedIndex).createConnector(CountrySpec.Others);
            BrUsbDevice ud = (BrUsbDevice)con.getConnectorIdentifier();
            UsbDevice d = UsbDeviceManager.getInstance().findUsbDevice(ud);

            if (d != null) {
                int flags;
                // From API 34, an implicit broadcast with FLAG_MUTABLE also needs
                // FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT. From API 31, a mutability flag is required,
                // and mutable lets the system add the device and grant extras. Older versions take
                // no flags.
                if (Build.VERSION.SDK_INT >= 34) {
                    flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_MUTABLE;
                } else {
                    flags = 0;
                }
                UsbManager manager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
                manager.requestPermission(d, PendingIntent.getBroadcast(getActivity(), 0,
                        new Intent("com.android.example.USB_PERMISSION"), flags));
            } else {
                showCannotConnectDialog();
            }
        }
    };

    private void cancelTimeout() {
        if (searchScheduled) {
            handler.removeCallbacks(timeoutTask);
            searchScheduled = false;
        }
    }

    /**
     * The emptied list is passed to the adapter again and then notified, so the old rows disappear
     * before a new search.
     */
    private void clearConnectors() {
        connectors.clear();
        if (adapter != null) {
            adapter.setDevices(connectors);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * hostActivity and fragmentManager are filled in lazily if still null. The tag must match the
     * one checked in onCancelled2.
     */
    private void showSearchingDialog() {
        if (searchingDialog == null) {
            if (hostActivity == null) {
                hostActivity = getActivity();
            }
            searchingDialog = DialogFactory.createProgressDialog(hostActivity);
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            searchingDialog.show(
                    fragmentManager, "finddevice.usbfragment.searching");
        }
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only if nothing was found. The first found device normally cancels this task
            // before it runs.
            if (connectors.size() < 1) {
                stopSearch();
                dismissSearchingDialog();
                updateEmptyView();
                if (searcher != null) searcher.stop();
                searchScheduled = false;
            }
        }
    };

    private void dismissSearchingDialog() {
        if (searchingDialog != null) {
            searchingDialog.dismiss(); searchingDialog = null;
        }
    }

    /**
     * Anything that is not a UsbConnectorDescriptor counts as a duplicate, so it is never
     * added; otherwise a matching serial means a duplicate.
     */
    private boolean isDuplicate(ConnectorDescriptor desc) {
        // Serials are compared with TextUtils.equals, so a descriptor with serial "X" is a
        // duplicate when the list already holds "X", and two null serials also match.
        if (!(desc instanceof UsbConnectorDescriptor)) {
            return true;
        }

        if (connectors.size() == 0) {
            return false;
        }
        for (ConnectorDescriptor d : connectors) {
            if (TextUtils.equals(desc.getSerialNumber(), d.getSerialNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Busy means the host activity is showing a dialog, the searching dialog is up, or a connect
     * task has not finished. The cast requires the host to be a FinddeviceMainActivity.
     */
    private boolean isBusy() {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        if (hostActivity != null) {
            FinddeviceMainActivity m = (FinddeviceMainActivity)hostActivity;
            if (m.getDialog() != null) return true;
        }
        if (searchingDialog != null) return true;

        return usbTask != null && usbTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED;
    }

    public static UsbSearchFragment newInstance(DeviceBase device) {
        UsbSearchFragment f = new UsbSearchFragment();
        f.device = device;
        return f;
    }

    private void scheduleTimeout() {
        if (!searchScheduled) {
            // 5000 ms after the search starts, timeoutTask shows the empty view if the list is
            // still empty.
            handler.postDelayed(timeoutTask, 5000L);
            searchScheduled = true;
        }
    }

    public void onCancelled2(ProgressDialogFragment f) {
        // When the user cancels the searching dialog, the timeout is dropped, the dialog reference
        // is forgotten, and the empty view appears if nothing was found.
        if ("finddevice.usbfragment.searching".equals(f.getTag())) {
            cancelTimeout();
            searchingDialog = null;
            updateEmptyView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scanner is stopped and discarded here, so the search, its dialog and its timeout all
        // end whenever the screen pauses. onStart begins a fresh search.
        stopSearch();
        dismissSearchingDialog();
        cancelTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no timeout pending, nothing else would switch to the empty state, so it is shown
        // here when the list is empty.
        if (!searchScheduled) {
            if (connectors.size() < 1) {
                updateEmptyView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without USB host support, only the empty view is shown. No listener is registered and no
        // search starts.
        boolean has = UsbHostSupport.hasUsbHost(getActivity());
        if (!has) {
            updateEmptyView();
            return;
        }

        // Registered before the busy check, so a permission grant arriving while a dialog is up
        // still reaches the listener.
        UsbDeviceManager.getInstance().registerPermissionListener(permissionListener);

        if (isBusy()) {
            return;
        }

        // The list is cleared before every search so rows from an earlier visit do not linger.
        clearConnectors();
        startSearch();

        BBeamControlFragmentBase.setNfcListenMode(
                fragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Uses the same host-support check as onStart, so unregistering happens only where
        // registering did.
        boolean has = UsbHostSupport.hasUsbHost(getActivity());
        if (!has) return;
        UsbDeviceManager.getInstance().unregisterPermissionListener();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hostActivity = Checks.requireNonNull(getActivity());

        final boolean good = TheApp.getInstance().isReady();
        if (!good) {
            hostActivity.finish();
            return;
        }
        fragmentManager = Checks.requireNonNull(hostActivity.getSupportFragmentManager());

        adapter = new ConnectorArrayAdapter(getActivity());
        // Only an EsDevice passes its connector to the adapter, which uses it to mark the matching
        // row as selected.
        if (device instanceof EsDevice) {
            connector = device.getConnector();
            adapter.setConnector(connector);
        }
        deviceList.setAdapter(adapter);

        deviceList.setOnItemClickListener(itemClickListener);
    }

    private void showCannotConnectDialog() {
        // Built from the application context and shown under TAG_CANNOT_CONNECT.
        DialogFactory.createAlertDialog(getActivity().getApplicationContext(),
                getResources().getString(2131624108), false)
                .show(getSupportFragmentManager(), TAG_CANNOT_CONNECT);
    }

    /**
     * Only switches to the empty state. startSearch makes the list visible again.
     */
    private void updateEmptyView() {
        if (connectors == null || connectors.size() < 1) {
            Checks.requireNonNull(deviceList).setVisibility(View.GONE);
            Checks.requireNonNull(emptyView).setVisibility(View.VISIBLE);
        }
    }

    private void startSearch() {
        // The searching dialog is shown and the list made visible before the scan begins. An
        // existing scanner is reused, and a new one is created otherwise.
        showSearchingDialog();
        Checks.requireNonNull(deviceList).setVisibility(View.VISIBLE);
        Checks.requireNonNull(emptyView).setVisibility(View.GONE);
        if (searcher == null) {
            searcher = new UsbDeviceScanner();
        }
        searcher.start(new ScanCallbacks.Listener() {
            @Override
            public void onDeviceFound(final ConnectorDescriptor desc) {
                if (desc == null || adapter == null) {
                    return;
                }
                // The model filter runs on the scanner's calling thread, before anything is
                // posted.
                if (!SUPPORTED_MODELS.contains(desc.getModelName())) {
                    return;
                }
                // The searcher calls from its own thread; the list backing the adapter is changed
                // only on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDuplicate(desc)) {
                            return;
                        }
                        // The first new device cancels the timeout and closes the searching
                        // dialog. Later devices are only appended.
                        cancelTimeout();
                        connectors.add(desc);
                        adapter.setDevices(connectors);
                        dismissSearchingDialog();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        scheduleTimeout();
    }

    private void stopSearch() {
        // Setting searcher to null makes startSearch create a new scanner next time.
        if (searcher != null) {
            searcher.stop();
            searcher = null;
        }
    }
}
