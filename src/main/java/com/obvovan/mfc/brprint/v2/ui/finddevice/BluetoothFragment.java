/*
 * Lists the Bluetooth printers found by a discovery run and lets the user pick one to validate.
 * onStart clears old results and calls startDiscovery. That shows a searching dialog, starts
 * discovery with mDiscoverConnectorListener and posts a 5000 ms empty-result check. Each new
 * printable descriptor cancels that check, is de-duplicated by identifier and is added to the list
 * 500 ms later, which also closes the dialog. When nothing arrives in time, or discovery cannot
 * run, the empty view and a message are shown. A row tap runs a ValidateDeviceTask, except for one
 * model name, where the user first picks a concrete model in PJModelDialogFragment.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.bluetooth.discovery.PJSeriesConnectorDiscovery;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.socket.devicemanagement.snmp.westhawk.AsnOctets;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@AndroidLayout(R.layout.v2_finddevice_bluetooth)
public class BluetoothFragment extends FragmentBase {
    /**
     * Request code used when the system Bluetooth settings screen is opened from the add-device
     * button; onActivityResult only passes results on to super.
     */
    public final static int RQCODE_BT_ADD_DEVICE = 100;

    /**
     * Fragment tag of the searching dialog; onCancel compares it to tell that dialog from others
     * it is called for.
     */
    public final static String FMTAG_BLUET_SEARCH_TAG = "finddevice.bluet.searching " + BluetoothFragment.class.getSimpleName();

    /**
     * Fragment tag of the ask-to-enable-Bluetooth dialog; onClick and onDismiss match dialogs
     * against it.
     */
    public final static String FMTAG_BLUET_OPENBLUET_DIALOG_TAG = "finddevice.bluet.openbluet" + BluetoothFragment.class.getSimpleName();

    /**
     * Milliseconds between a descriptor being reported and it being added to the list along with
     * closing the searching dialog.
     */
    private static final long DELAY_CLOSE_SEARCHPRINTER_DIALOG_TIME = 500L;
    /**
     * Milliseconds after starting discovery before checkSearchResult runs; if the list is still
     * empty then, discovery stops and the empty view shows.
     */
    private static final int SEARCH_RESULT_CHECK_TIME = 5000;
    /**
     * Milliseconds enableBtAndSearch waits after asking the adapter to turn on before it starts
     * discovery, because enabling completes asynchronously.
     */
    private static final int WAIT_BT_AVAILABLE_TIME = 3000;

    /**
     * Set only through newInstance; only an EsDevice has its connector handed to the list adapter.
     */
    private DeviceBase mCurrentDevice;

    @AndroidView(R.id.v2_finddevice_bluetooth_devicelist)
    private ListView mBluetDeviceList;

    @AndroidView(R.id.v2_finddevice_bluetooth_deviceview)
    private View mBluetDeviceListView;

    @AndroidView(R.id.v2_finddevice_bluetooth_addprintview_button)
    private View mAddDeviceButton;

    @AndroidView(R.id.finddevice_bluetooth_nodevice_view)
    private View mNoBluetoothDeviceView;

    @AndroidView(R.id.finddevice_bluetooth_nodevice_msg)
    private TextView mNoBluetoothDeviceMsg;

    /**
     * Created on the thread that builds the fragment; timer and discovery callbacks post to it so
     * list and view changes run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Descriptors shown in the list, in arrival order; the row position in the click listener
     * indexes straight into this list.
     */
    private List<ConnectorDescriptor> mDescriptors = new ArrayList<>();

    /**
     * Identifiers seen in this run. It is filled at once in onDiscover, while mDescriptors fills
     * only after the delay, so a repeat report that arrives during the delay is still dropped.
     */
    private List<String> mDeviceAddress = new ArrayList<>();

    private PJSeriesConnectorDiscovery mDiscovery = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Non-null only while this fragment holds a shown searching dialog; isDialogShowing counts a
     * non-null value as an open dialog.
     */
    private ProgressDialogFragment mProgressDialog = null;

    /**
     * Latest validation started by a row tap; isDialogShowing treats it as busy until it finishes.
     */
    private ValidateDeviceTask mValidateDeviceTask = null;

    private BluetAdapter mAdapter = null;

    private AlertDialogFragment mOpenBluetOrNot = null;

    private IConnector mConnector = null;

    private FragmentActivity mActivity = null;

    private FragmentManager mFragmentManager = null;

    /**
     * True while checkSearchResult is posted on mHandler, so scheduling never posts it twice.
     */
    private boolean mTimerRunning = false;

    /**
     * Model names allowed in the list, taken from the activity intent; an empty array leaves every
     * row enabled.
     */
    private String[] mWhiteList = new String[0];

    /**
     * The descriptor the open model dialog asks about. This fragment is retained, so it outlives a
     * rotation.
     */
    private ConnectorDescriptor mPJModelDescriptor = null;

    /**
     * The device goes into a field, not into arguments; because the fragment is retained, the
     * field stays set across configuration changes.
     */
    public static BluetoothFragment newInstance(DeviceBase deviceBase) {
        BluetoothFragment fragment = new BluetoothFragment();
        fragment.mCurrentDevice = deviceBase;
        return fragment;
    }

    /**
     * Discovery is used only on API level 21 or newer; below that, startDiscovery shows the
     * not-supported message instead.
     */
    private boolean isSupportPJDevice() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the application is not ready, the activity is finished and the fragment is not set to
        // be retained.
        if (!(TheApp.getInstance()).isReady()) {
            getActivity().finish();
            return;
        }
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    protected void onCreateViewAfterAutowire(Bundle savedInstanceState) {
        mActivity = Preconditions.checkNotNull(getActivity());

        // The readiness check is repeated so that no view setup runs while the activity is being
        // finished.
        if (!(TheApp.getInstance()).isReady()) {
            mActivity.finish();
            return;
        }

        mFragmentManager = Preconditions.checkNotNull(mActivity.getSupportFragmentManager());

        // Null on hardware without Bluetooth; checkBluetoothStatus then returns false and no
        // dialog appears.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //add white list for displaying specify devices
        if (mActivity.getIntent() != null) {
            Intent intent = mActivity.getIntent();
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
               mWhiteList = intent.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }

        // Called only after the whitelist has been read, because initFirst passes mWhiteList to
        // the adapter.
        initFirst();

    }

    private void initFirst() {
        if (mActivity == null) {
            mActivity = getActivity();
        }

        ListView devicelist = Preconditions.checkNotNull(mBluetDeviceList);
        this.mAdapter = new BluetAdapter(this.mActivity);

        // Only an EsDevice gives the adapter a current connector, so the adapter can show which
        // device is in use.
        if (mCurrentDevice instanceof EsDevice) {
            mConnector = mCurrentDevice.getConnector();
            mAdapter.setmCurrentConnector(mConnector);
        }

        //For displaying specify white list devices.
        mAdapter.setmDeviceWhiteList(mWhiteList);

        devicelist.setAdapter(this.mAdapter);

        devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (!checkBluetoothStatus()) {
                    return;
                }
                // Guards against a tap while the list is empty; the adapter holds copies of
                // mDescriptors, so positions match.
                if (mDescriptors.size() > 0) {
                    final ConnectorDescriptor _fDescriptor = mDescriptors.get(position);
                    // For this model name, the user first chooses a concrete model, which the
                    // dialog writes into the descriptor before validating. The dialog is shown
                    // from a posted runnable, after the click callback has returned.
                    if ("PocketJet".equals(_fDescriptor.getModelName())) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                selectPJModel(_fDescriptor);
                            }
                        });

                    } else {
                        if (mActivity == null) {
                            mActivity = getActivity();
                        }
                        if (mFragmentManager == null) {
                            mFragmentManager = getSupportFragmentManager();
                        }
                        // Other descriptors are validated at once; keeping the task lets onStart
                        // skip restarting discovery while it runs.
                        mValidateDeviceTask = new ValidateDeviceTask(mActivity, mFragmentManager, mAdapter, "BluetoothDevice", false);
                        mValidateDeviceTask.execute(_fDescriptor);
                    }

                }
            }
        });

        View _btAddPrinter = Preconditions.checkNotNull(mAddDeviceButton);
        _btAddPrinter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Bluetooth設定画面を開く
                Intent _intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                // Opens the system Bluetooth screen so the user can pair a printer; the list
                // refreshes when onStart runs on return.
                startActivityForResult(_intent, RQCODE_BT_ADD_DEVICE);
            }

        });

    }

    /**
     * Empties both the shown list and the seen identifiers, so a new run can report printers found
     * in an earlier run again.
     */
    private void clearOldData() {
        mDescriptors.clear();
        mDeviceAddress.clear();
        if (mAdapter != null) {
            mAdapter.setResults(mDescriptors);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The descriptor is kept in this retained fragment, not in the dialog; the dialog reads it
     * back through its target fragment, so a dialog rebuilt after rotation still finds it.
     */
    public void selectPJModel(ConnectorDescriptor desc) {
        FragmentManager manager = Preconditions.checkNotNull(mFragmentManager);
        mPJModelDescriptor = desc;
        PJModelDialogFragment dialogFragment = new PJModelDialogFragment();
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(manager, "SelectPJModel");
    }

    /**
     * Public and static with an empty constructor, so the framework can recreate it. Its owner is
     * its target fragment, which holds the descriptor asked about.
     */
    public static class PJModelDialogFragment extends DialogFragment {
        private ConnectorDescriptor mDesc;

        public PJModelDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Fails fast if the dialog has no target, which happens only if it was not shown
            // through selectPJModel.
            final BluetoothFragment _owner = (BluetoothFragment) Preconditions.checkNotNull(getTargetFragment());
            mDesc = _owner.mPJModelDescriptor;
            // Item order must match the switch cases 0 to 3 below; each case writes its item's
            // text as the model name.
            CharSequence[] list = {"PJ-562", "PJ-563", "PocketJet 3", "PocketJet 3 Plus"};
            Activity _activity = Preconditions.checkNotNull(getActivity());
            FragmentManager _fFm = Preconditions.checkNotNull(_owner.getSupportFragmentManager());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An index outside 0 to 3 leaves this false, so no validation starts.
                    boolean _validate = true;
                    switch (which) {
                        case 0:
                            // Writes into the same descriptor object that the list holds, so the
                            // list entry also carries the chosen model.
                            mDesc.setConnectorValue(ConnectorDescriptor.DeviceQueryKey.ModelName, new AsnOctets("PJ-562"));
                            break;
                        case 1:
                            mDesc.setConnectorValue(ConnectorDescriptor.DeviceQueryKey.ModelName, new AsnOctets("PJ-563"));
                            break;
                        case 2:
                            mDesc.setConnectorValue(ConnectorDescriptor.DeviceQueryKey.ModelName, new AsnOctets("PocketJet 3"));
                            break;
                        case 3:
                            mDesc.setConnectorValue(ConnectorDescriptor.DeviceQueryKey.ModelName, new AsnOctets("PocketJet 3 Plus"));
                            break;
                        default:
                            _validate = false;
                            break;
                    }
                    if (_validate) {
                        // Unlike the task from a row tap, this task is not kept in
                        // mValidateDeviceTask, so isDialogShowing does not see it.
                        ValidateDeviceTask _validateDeviceTask = new ValidateDeviceTask(_activity, _fFm, _owner.mAdapter, "BluetoothDevice", false);
                        _validateDeviceTask.execute(mDesc);
                    }
                }
            });
            //設定キャンセルボタンをダイアログに表示する
            builder.setNegativeButton(
                    _activity.getString(R.string.common_dlg_btn_printing_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel if setting configure not finished
                            dialog.dismiss();
                        }
                    });

            return builder.create();
        }
    }

    public void startDiscovery() {
        // When Bluetooth is off, checkBluetoothStatus has already raised the enable dialog, so the
        // else branch hides the add button and shows the empty view behind it.
        if (isSupportPJDevice() && checkBluetoothStatus()) {
            createProgressDialogAndShow();
            Preconditions.checkNotNull(mBluetDeviceListView).setVisibility(View.VISIBLE);
            Preconditions.checkNotNull(mNoBluetoothDeviceView).setVisibility(View.GONE);
            // One discovery object is reused for every run and is created on the first run.
            if (mDiscovery == null) {
                mDiscovery = new PJSeriesConnectorDiscovery(mBluetoothAdapter);
            }
            mDiscovery.startDiscover(mDiscoverConnectorListener);
            scheduleSearchResultCheckTimer();
        } else {
            Preconditions.checkNotNull(mAddDeviceButton).setVisibility(View.GONE);
            showNoDeviceView();
        }

    }

    public void stopDiscovery() {
        if (mDiscovery != null) {
            mDiscovery.stopDiscover();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the restart while any dialog or validation is active, so the list the user is
        // choosing from is not wiped, for example when returning during a validation.
        if (isDialogShowing()) {
            return;
        }
        clearOldData();
        startDiscovery();
        BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops discovery and the empty-result check together; onStart restarts both.
        stopDiscovery();
        cancelSearchResultCheckTimer();
    }

    private boolean isDialogShowing() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // Assumes the host is FinddeviceMainActivity; any dialog it reports counts as showing.
        if (mActivity != null && ((FinddeviceMainActivity) mActivity).getDialog() != null) {
            return true;
        }
        if (mProgressDialog != null) {
            return true;
        }
        // A task that was never created or has finished does not block; a pending or running one
        // does.
        if (mValidateDeviceTask == null || mValidateDeviceTask.getStatus() == AsyncTaskWithTPE.Status.FINISHED) {
            return false;
        } else {
            return true;
        }
    }


    private ConnectorManager.OnDiscoverConnectorListener mDiscoverConnectorListener =
            new ConnectorManager.OnDiscoverConnectorListener() {

                @Override
                public void onDiscover(final ConnectorDescriptor _fDescriptor) {
                    // Ignores null descriptors and devices that cannot print.
                    if (_fDescriptor == null || !(_fDescriptor.support(ConnectorDescriptor.Function.Print))) {
                        return;
                    }
                    // Any printable report, even a repeat, cancels the empty-result check, so the
                    // empty view will not show once a printer has answered.
                    cancelSearchResultCheckTimer();
                    final String _fIdentifier = _fDescriptor.getDescriptorIdentifier();
                    if (mDeviceAddress.contains(_fIdentifier)) {
                        return;
                    }
                    mDeviceAddress.add(_fIdentifier);
                    // Delayed add: a printer reported at 1.2 s appears in the list at 1.7 s, and
                    // the searching dialog closes then.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialogWhenShowing();
                            mDescriptors.add(_fDescriptor);
                            if (mAdapter != null) {
                                mAdapter.setResults(mDescriptors);
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    }, DELAY_CLOSE_SEARCHPRINTER_DIALOG_TIME);
                }
            };

    private Runnable checkSearchResult = new Runnable() {

        @Override
        public void run() {
            // Acts only while the list is still empty; it then closes the dialog, shows the empty
            // message and stops discovery.
            if (mDescriptors.size() < 1) {
                dismissProgressDialogWhenShowing();
                showNoDeviceView();
                if (mDiscovery != null) {
                    mDiscovery.stopDiscover();
                }

                mTimerRunning = false;
            }
        }
    };

    private void createProgressDialogAndShow() {
        // At most one searching dialog is held; a call while one exists does nothing, which lets
        // enableBtAndSearch and startDiscovery share it.
        if (mProgressDialog == null) {
            if (mActivity == null) {
                mActivity = getActivity();
            }
            mProgressDialog = DialogFactory.createSearching(mActivity);
            if (mFragmentManager == null) {
                mFragmentManager = getSupportFragmentManager();
            }
            mProgressDialog.show(mFragmentManager, FMTAG_BLUET_SEARCH_TAG);
        }
    }

    private void dismissProgressDialogWhenShowing() {
        if (mProgressDialog != null) {
            // Clearing the field lets isDialogShowing and the next createProgressDialogAndShow see
            // that no dialog is held.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void scheduleSearchResultCheckTimer() {
        // Does nothing while a check is pending, so only one check is ever queued.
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
     * Three outcomes: no adapter returns false silently, a disabled adapter raises the enable
     * dialog and returns false, and an enabled one returns true; callers drop their action on
     * false.
     */
    public boolean checkBluetoothStatus() {
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                createAskForOpenBtDialogAndShow();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Reached from the positive button of the enable dialog. The Timer fires on its own thread
     * after 3000 ms and posts startDiscovery to mHandler, so views change on the handler's thread.
     * The searching dialog shown here is reused by startDiscovery.
     */
    public void enableBtAndSearch() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        mBluetoothAdapter.enable();
        createProgressDialogAndShow();
        Timer _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        startDiscovery();

                    }
                });
            }
        }, WAIT_BT_AVAILABLE_TIME);
    }

    private void createAskForOpenBtDialogAndShow() {
        if (mActivity == null) {
            mActivity = getActivity();
        }

        // Any earlier enable dialog is dismissed first, so repeated checks leave only one on
        // screen; the null test below then always passes.
        if (mOpenBluetOrNot != null) {
            mOpenBluetOrNot.dismissAllowingStateLoss();
            mOpenBluetOrNot = null;
        }
        if (mOpenBluetOrNot == null) {
            mOpenBluetOrNot = DialogFactory.createBlueTConfirmOpenDialog(mActivity);
            FragmentManager manager = Preconditions.checkNotNull(getSupportFragmentManager());
            Preconditions.checkNotNull(mOpenBluetOrNot).show(manager, FMTAG_BLUET_OPENBLUET_DIALOG_TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * With the instance retained, this runs only at final destruction, not on rotation, so
     * discovery state survives configuration changes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDiscovery != null) {
            mDiscovery.clearDiscover();
        }
    }

    /**
     * Reacts only to the positive button of the enable dialog; other dialogs and buttons are
     * ignored.
     */
    public void onClick(AlertDialogFragment dialog, int which) {
        if (FMTAG_BLUET_OPENBLUET_DIALOG_TAG.equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                enableBtAndSearch();
            }
        }
    }

    /**
     * When the user cancels the search dialog, the pending check is dropped and the empty view
     * shows if nothing is listed yet.
     */
    public void onCancel(ProgressDialogFragment dialog) {
        if (FMTAG_BLUET_SEARCH_TAG.equals(dialog.getTag())) {
            cancelSearchResultCheckTimer();
            mProgressDialog = null;
            showNoDeviceView();
        }
    }

    /**
     * Forgets the enable dialog once it is gone, so the next check creates a fresh one.
     */
    public void onDismiss(AlertDialogFragment dialog) {
        if (FMTAG_BLUET_OPENBLUET_DIALOG_TAG.equals(dialog.getTag())) {
            mOpenBluetOrNot = null;
        }
    }

    private void showNoDeviceView() {
        // Does nothing when printers are listed, so a late call never hides a filled list.
        if (mDescriptors.size() < 1) {
            Preconditions.checkNotNull(mBluetDeviceListView).setVisibility(View.GONE);
            Preconditions.checkNotNull(mNoBluetoothDeviceView).setVisibility(View.VISIBLE);
            Preconditions.checkNotNull(mNoBluetoothDeviceMsg).setText(getNoDeviceErrorMsg());
        }
    }

    public String getNoDeviceErrorMsg() {
        // The same empty view carries either the nothing-found text or, below API level 21, the
        // not-supported text.
        return isSupportPJDevice() ? getString(R.string.findevice_Bluetooth_fragment_nodevice_msg) : getString(R.string.findevice_Bluetooth_fragment_pj_device_not_support_msg);
    }
}
