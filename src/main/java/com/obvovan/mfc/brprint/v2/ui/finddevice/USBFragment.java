/*
 * Lists supported USB printers on this find-device screen and starts validation of the one the
 * user picks. onStart starts USB control with a permission callback and, unless a dialog or
 * validation is already in progress, clears the list and starts discovery behind a searching
 * dialog. Discovered descriptors are filtered by model and identifier, added to mDescriptors and
 * pushed to the adapter, and a 5-second timer shows the no-device view if nothing arrives. A tap
 * looks up the Android UsbDevice and requests permission; a granted permission runs
 * ValidateUSBDeviceTask on the descriptor at selectPosition. onPause stops discovery, the dialog
 * and the timer.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.generic.UsbUtility;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.usb.BrUsbDevice;
import com.obvovan.sdk.usb.UsbConnector;
import com.obvovan.sdk.usb.UsbControllerManager;
import com.obvovan.sdk.usb.discovery.UsbConnectorDescriptor;
import com.obvovan.sdk.usb.discovery.UsbConnectorDiscovery;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class of USB Find device fragment.
 *
 */
@AndroidLayout(R.layout.v2_finddevice_usb)
public class USBFragment extends FragmentBase {
    /**
     * Fragment tag of the failure dialog shown when a tapped descriptor has no matching attached
     * UsbDevice.
     */
    public static final String FMTAG_DIALOG_CANNOT_CONNECT_TAG = "tag.dialog.cannot.connect." + USBFragment.class.getSimpleName();
    /**
     * Delay in milliseconds before checkSearchResult runs; if no supported device has been
     * accepted by then, the search ends with the no-device view.
     */
    private static final int SEARCH_RESULT_CHECK_TIME = 5000;

    @AndroidView(R.id.finddevice_usb_listview)
    private ListView mDeviceList;

    @AndroidView(R.id.finddevice_usb_nodevice_view)
    private View mNoDeviceView;
    /**
     * Accepted descriptors in display order; the adapter is given this same list, and list
     * positions from clicks index into it.
     */
    private List<ConnectorDescriptor> mDescriptors = new ArrayList<>();
    private UsbConnectorDiscovery mDiscovery = null;

    private USBAdapter mAdapter = null;
    private DeviceBase mCurrentDevice = null;
    private IConnector mConnector = null;

    private final Handler mHandler = new Handler();
    private FragmentActivity mActivity = null;
    private FragmentManager mFragmentManager = null;
    private ValidateUSBDeviceTask mValidateUSBDeviceTask = null;

    /**
     * Only descriptors whose model name is exactly one of these strings are shown; any other USB
     * device is ignored by the discovery listener.
     */
    private static final List<String> SUPPORT_MODELS = Arrays.asList(
            "PJ-822", "PJ-823",
            "PJ-862", "PJ-863",
            "PJ-883"
    );

    private ProgressDialogFragment mProgressDialog = null;

    private boolean mTimerRunning = false;
    /**
     * Row last tapped; the permission callback reads it to decide which descriptor to validate.
     */
    private int selectPosition = 0;

    public static final String TAG = "USBFragment";
    public static final String FMTAG_SEARCHING_TAG = "finddevice.usbfragment.searching";

    /**
     * The device is stored on the instance and read in onCreateViewAfterAutowire; if it is an
     * EsDevice, its connector is marked as current in the adapter.
     */
    public static USBFragment newInstance(DeviceBase currentDevice) {
        USBFragment fragment = new USBFragment();
        fragment.mCurrentDevice = currentDevice;
        return fragment;
    }

    /**
     * Passed to startControl in onStart; when permission is granted it validates the descriptor at
     * selectPosition.
     */
    private final UsbControllerManager.UsbController.UsbRequestPermissionCallback callback =
            new UsbControllerManager.UsbController.UsbRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(boolean bIsGrantedPermission) {
                    // A refused permission ends the flow silently, and the list stays as it is.
                    if(!bIsGrantedPermission){
                        return;
                    }
                    // Relies on selectPosition set by the last click and on mDescriptors not
                    // having been cleared since then.
                    ConnectorDescriptor desc = mDescriptors.get(selectPosition);
                    ValidateUSBDeviceTask validateUSBDeviceTask = new ValidateUSBDeviceTask(getActivity(), getSupportFragmentManager(), mAdapter, "USBDevice");
                    validateUSBDeviceTask.execute(desc);
                }
            };

    /**
     * Turns a tap into a USB permission request; validation only starts later, from the permission
     * callback.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectPosition = position;
            ConnectorDescriptor desc = mDescriptors.get(selectPosition);
            // The connector is built with CountrySpec.Others only to read its identifier; the real
            // connector is created with the locale's country during validation.
            UsbConnector connector = (UsbConnector) desc.createConnector(CountrySpec.Others);
            BrUsbDevice usbDevice = (BrUsbDevice) connector.getConnectorIdentifier();
            // A null result means the controller has no attached device matching this descriptor,
            // for example after unplugging, so the failure dialog is shown instead of requesting
            // permission.
            UsbDevice device = UsbControllerManager.getUsbController().getDevice(usbDevice);
            if(device == null){
                showConnectDeviceFailedDialog();
                return;
            }
            UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
            // The broadcast PendingIntent is passed to requestPermission with request code 0 and
            // no flags.
            PendingIntent intent = PendingIntent.getBroadcast(getActivity(), 0, new Intent("com.android.example.USB_PERMISSION"), 0);
            usbManager.requestPermission(device, intent);
        }
    };

    /**
     * If the app is not ready the activity finishes before the adapter exists, so mAdapter stays
     * null and the discovery listener ignores every result.
     */
    @Override
    protected void onCreateViewAfterAutowire(Bundle savedInstanceState) {
        mActivity = Preconditions.checkNotNull(getActivity());
        if (!(TheApp.getInstance().isReady())) {
            mActivity.finish();
            return;
        }

        mFragmentManager = Preconditions.checkNotNull(mActivity.getSupportFragmentManager());
        mAdapter = new USBAdapter(getActivity());

        if (mCurrentDevice instanceof EsDevice) {
            mConnector = mCurrentDevice.getConnector();
            mAdapter.setmCurrentConnector(mConnector);
        }

        mDeviceList.setAdapter(mAdapter);
        mDeviceList.setOnItemClickListener(onItemClickListener);
    }

    public void onStart() {
        super.onStart();

        // Without USB host support, no USB control or discovery is started; only the no-device
        // view is shown.
        if(!UsbUtility.isUsbHostSupported(getActivity())){
            showNoDeviceView();
            return;
        }

        // Starting control registers the permission callback; onStop stops it under the same
        // host-support check.
        UsbControllerManager.getUsbController().startControl(callback);

        // A dialog from the activity, a searching dialog or an unfinished validation task means a
        // flow is still in progress, so the list is not cleared and discovery is not restarted.
        if (isDialogShowing()) {
            return;
        }

        // Clearing first makes each start list only devices found during this session.
        clearOldData();
        startDiscovery();
        BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the timer is pending the search is still in progress; otherwise an empty list
        // switches to the no-device view.
        if (!mTimerRunning) {
            if (mDescriptors.size() < 1) {
                showNoDeviceView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onStart: discovery, the searching dialog and the timer all stop while the
        // fragment is paused.
        stopDiscovery();
        dismissProgressDialogWhenShowing();
        cancelSearchResultCheckTimer();
    }

    private void startDiscovery() {
        createProgressDialogAndShow();
        Preconditions.checkNotNull(mDeviceList).setVisibility(View.VISIBLE);
        Preconditions.checkNotNull(mNoDeviceView).setVisibility(View.GONE);

        if (mDiscovery == null) {
            mDiscovery = new UsbConnectorDiscovery();
        }

        // Each reported descriptor passes four checks in order: non-null with an adapter present,
        // a supported model, a USB descriptor, and an identifier not already listed.
        mDiscovery.startDiscover(new ConnectorManager.OnDiscoverConnectorListener() {
            @Override
            public void onDiscover(ConnectorDescriptor descriptor) {
                if (descriptor == null || mAdapter == null) {
                    return;
                }

                if (!SUPPORT_MODELS.contains(descriptor.getModelName())) {
                    return;
                }

                if(isAlreadyAdded(descriptor)){
                    return;
                }

                // Once a device is accepted the timeout is cancelled, so the no-device view cannot
                // replace a non-empty list.
                cancelSearchResultCheckTimer();
                mDescriptors.add(descriptor);
                mAdapter.setResults(mDescriptors);

                // The dialog dismissal and list refresh are posted through mHandler instead of
                // being run inside the listener.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialogWhenShowing();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // Scheduled after starting discovery; scheduleSearchResultCheckTimer does nothing if a
        // timer is already pending.
        scheduleSearchResultCheckTimer();
    }

    /**
     * Returns true for any descriptor that is not a UsbConnectorDescriptor, so such descriptors
     * are rejected as if they were duplicates.
     */
    private boolean isAlreadyAdded(ConnectorDescriptor descriptor){
        if(!(descriptor instanceof UsbConnectorDescriptor)){
            return true;
        }

        if(mDescriptors.size() == 0){
            return false;
        }

        for(ConnectorDescriptor aDescriptor : mDescriptors){
            // Identifiers are compared with TextUtils.equals, so two null identifiers count as the
            // same device.
            if(TextUtils.equals(descriptor.getDescriptorIdentifier(), aDescriptor.getDescriptorIdentifier())){
                return true;
            }
        }

        return false;
    }

    /**
     * Setting mDiscovery to null makes the next startDiscovery create a new UsbConnectorDiscovery.
     */
    private void stopDiscovery() {
        if (mDiscovery != null) {
            mDiscovery.stopDiscover();
            mDiscovery = null;
        }
    }

    public void onStop() {
        super.onStop();
        // Uses the same host-support check as onStart, so stopControl only runs when startControl
        // could have run.
        if(UsbUtility.isUsbHostSupported(getActivity())){
            UsbControllerManager.getUsbController().stopControl();
        }
    }

    private void showConnectDeviceFailedDialog(){
        AlertDialogFragment fragment = DialogFactory.createValidateDeviceFailedDialog(getActivity().getApplicationContext(),
                getResources().getString(R.string.connect_to_usb_device_failed_msg), false);
        fragment.show(getSupportFragmentManager(), FMTAG_DIALOG_CANNOT_CONNECT_TAG);
    }

    /**
     * At most one searching dialog exists; mActivity and mFragmentManager are filled in here if
     * they are still unset.
     */
    private void createProgressDialogAndShow() {
        if (mProgressDialog == null) {
            if (mActivity == null) {
                mActivity = getActivity();
            }
            mProgressDialog = DialogFactory.createSearching(mActivity);
            if (mFragmentManager == null) {
                mFragmentManager = getSupportFragmentManager();
            }
            mProgressDialog.show(mFragmentManager, FMTAG_SEARCHING_TAG);
        }
    }

    private void dismissProgressDialogWhenShowing() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Runs 5000 ms after scheduling; with at least one descriptor it does nothing and leaves
     * mTimerRunning true.
     */
    private final Runnable checkSearchResult = new Runnable() {
        @Override
        public void run() {
            if (mDescriptors.size() < 1) {
                stopDiscovery();
                dismissProgressDialogWhenShowing();
                showNoDeviceView();
                if (mDiscovery != null) {
                    mDiscovery.stopDiscover();
                }
                mTimerRunning = false;
            }
        }
    };

    /**
     * mTimerRunning keeps at most one pending checkSearchResult, and onResume reads it to tell
     * whether a search is in progress.
     */
    private void scheduleSearchResultCheckTimer() {
        if (!mTimerRunning) {
            mHandler.postDelayed(checkSearchResult, SEARCH_RESULT_CHECK_TIME);
            mTimerRunning = true;
        }
    }

    private void cancelSearchResultCheckTimer() {
        if (mTimerRunning) {
            mHandler.removeCallbacks(checkSearchResult);
            mTimerRunning = false;
        }
    }

    /**
     * Passing the emptied list to the adapter and notifying removes stale rows right away.
     */
    private void clearOldData() {
        mDescriptors.clear();
        if (mAdapter != null) {
            mAdapter.setResults(mDescriptors);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The cast requires the host activity to be a FinddeviceMainActivity; any other activity type
     * would throw here.
     */
    private boolean isDialogShowing() {
        if (mActivity == null) {
            mActivity = getActivity();
        }

        if (mActivity != null) {
            if (((FinddeviceMainActivity) mActivity).getDialog() != null) {
                return true;
            }
        }

        if (mProgressDialog != null) {
            return true;
        }

        boolean bIsTaskExist = false;

        if (mValidateUSBDeviceTask == null || mValidateUSBDeviceTask.getStatus() == AsyncTaskWithTPE.Status.FINISHED) {
            bIsTaskExist = false;
        } else {
            bIsTaskExist = true;
        }

        return bIsTaskExist;
    }

    /**
     * Does nothing when descriptors are listed, so it cannot hide a list that has results.
     */
    private void showNoDeviceView() {
        if (mDescriptors == null || mDescriptors.size() < 1) {
            Preconditions.checkNotNull(mDeviceList).setVisibility(View.GONE);
            Preconditions.checkNotNull(mNoDeviceView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the user cancels the searching dialog, the timeout is dropped and the no-device view is
     * shown if nothing was found; discovery itself keeps running until onPause.
     */
    public void onCancel(ProgressDialogFragment fragment) {
        if (FMTAG_SEARCHING_TAG.equals(fragment.getTag())) {
            cancelSearchResultCheckTimer();
            mProgressDialog = null;
            showNoDeviceView();
        }
    }
}
