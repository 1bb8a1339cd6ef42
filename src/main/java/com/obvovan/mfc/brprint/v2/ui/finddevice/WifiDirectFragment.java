/*
 * Lists nearby Wi-Fi Direct devices for a find-device screen and starts validation of the device
 * the user taps. onStart clears the list and works through the location permission and location
 * service prompts, then calls startDiscovery. startDiscovery asks WifiDirectControl to prepare the
 * P2P manager, and its onWifiP2pManagerReady callback builds a WifiDirectManager whose listener
 * reports each device found. Each device is deduplicated by address, posted to the Handler, added
 * to mDescriptors, sorted and pushed to WifiDirectAdapter, and the list is resized to 87 dp per
 * row. A tap hands the descriptor to WDValidateDeviceTask, a menu button opens manual entry, and
 * onDestroy cancels the task, stops discovery and may disconnect Wi-Fi Direct.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionUtil;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.generic.BrLocationUtil;
import com.obvovan.mfc.brprint.v2.ui.generic.InetUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DontAskAgainDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.top.NetworkSwitchActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.network.wifidirect.WifiDirectControl;
import com.obvovan.sdk.network.wifidirect.WifiDirectDeviceInfo;
import com.obvovan.sdk.network.wifidirect.WifiDirectInterface;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@AndroidLayout(R.layout.v2_finddevice_wifi_direct)
public class WifiDirectFragment extends FragmentBase implements WifiDirectInterface.OnWifiP2pReadyListener {

    public static final String TAG = "tag" + WifiDirectFragment.class.getSimpleName();
    public static final String EXTRA_KEY_BROADCAST_ADDRESS = "KEY_BROADCASTADDRESS" + WifiDirectFragment.class.getSimpleName();
    /**
     * Fragment manager tag used both to show the location permission prompt and, through
     * isAnyDialogShowing, to avoid stacking a second copy when onStart runs again.
     */
    public static final String FMTAG_LOCATION_PERMISSION_PROMPT_NO_CHECKBOX_DIALOG = "finddevice.location.permission.prompt.no.checkbox.dialog" + WifiDirectFragment.class.getSimpleName();

    /**
     * Tag for the location service prompt, checked the same way as the permission prompt tag so a
     * repeated onStart does not show it twice.
     */
    public static final String FMTAG_LOCATION_FUCTION_PROMPT_NO_CHECKBOX_DIALOG= "finddevice.location.function.prompt.no.checkbox.dialog" + WifiDirectFragment.class.getSimpleName();
    /**
     * Same value as Activity.RESULT_OK; onActivityResult compares the manual-entry result code
     * against it.
     */
    public static final int RESULT_OK = -1;

    /**
     * Tag of the no-Wi-Fi dialog; onDismiss matches it to clear mNoWifiConnectionDialog, which
     * otherwise keeps isDialogShowing returning true.
     */
    public static final String FMTAG_NO_WIFI_CONNECTION_DIALOG = "finddevice.wifiDirectFragment.no.wifi.connection.dialog" + WifiDirectFragment.class.getSimpleName();
    public static final int WIFI_MANUALLY_REQUESTCODE = 2000;

    /**
     * Bound to the looper of the thread that constructs the fragment; discovery callbacks post
     * list changes to it, and the same Handler is passed to WifiDirectManager.
     */
    private final Handler mHandler = new Handler();
    /**
     * Sorted descriptors shown in the list; a row position in onItemClick is used directly as an
     * index into this list.
     */
    private final List<ConnectorDescriptor> mDescriptors = new ArrayList<>();
    /**
     * Identifiers already reported in this discovery round. It is checked and filled in
     * onDeviceFound before the post, so a device reported twice is queued only once; clearOldData
     * empties it together with mDescriptors.
     */
    private final List<String> mDeviceIdentifers = new ArrayList<>();
    private WifiDirectAdapter mAdapter = null;
    private AlertDialogFragment mNoWifiConnectionDialog = null;
    @AndroidView(R.id.finddevice_wifi_direct_listview)
    private ListView mDeviceList;
    @AndroidView(R.id.v2_finddevice_wifi_direct_progress_layout)
    private LinearLayout mProgressLayout;
    private WifiDirectManager mManager;
    /**
     * Set only by newInstance; when it is null, no current connector is given to the adapter.
     */
    private DeviceBase mCurrentDevice = null;
    private FragmentActivity mActvity = null;
    private FragmentManager mFragmentManager = null;
    /**
     * Kept so onDestroy and onCancel can cancel the validation and isDialogShowing can tell
     * whether it is still active.
     */
    private WDValidateDeviceTask mValidateWDTask = null;
    /**
     * Created here, set to null by stopWiFiDirectDiscovery and recreated by startDiscovery when it
     * is found null.
     */
    private WifiDirectControl mControl = new WifiDirectControl();
    /**
     * Minimum gap in milliseconds between two list taps for the second one to be handled.
     */
    public static final int DOUBLE_CLICK_TIME = 500;
    /**
     * Passed to WifiDirectManager.startDiscovery; onWifiP2pManagerReady copies it from
     * mIsFromShare.
     */
    private boolean mIsPrinter = false;
    /**
     * Starts at 0, so the first tap always yields a gap far above DOUBLE_CLICK_TIME.
     */
    private long mTime = 0; // double click related

    @AndroidView(R.id.finddevice_wifi_direct_no_permission_message)
    private TextView noPermissionMessage;
    @AndroidView(R.id.finddevice_wifi_direct_setting_layout)
    private LinearLayout settingLayout;

    @AndroidView(R.id.finddevice_wifi_direct_top_message_text_view)
    private TextView topMessageTextView;
    @AndroidView(R.id.wifi_direct_settings)
    private Button settingButton;


    private boolean mIsFromShare = false;

    //The status before the WiFi Direct search
    private boolean mPreIsWiFiDirect = false;
    private boolean mIsFromScan = false;
    private boolean mIsFromCDPlugin = false;
    /**
     * Model names that may be selected; an empty array means no filtering. Read from the launch
     * intent when present and forwarded to the adapter and the manual-entry screen.
     */
    private String[] mWhiteList = {};

    public boolean isMIsFromShare() {
        return mIsFromShare;
    }

    public void setMIsFromShare(boolean mIsFromShare) {
        this.mIsFromShare = mIsFromShare;
    }

    /**
     * Makes the ListView exactly tall enough for every row at 87 dp each. For example, three
     * descriptors give 261 dp, which dipConversionToPx turns into pixels. Does nothing before the
     * view is bound.
     */
    private void setDeviceListHeight() {
        if(mDeviceList!=null) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BrStorageServiceGeneric.dipConversionToPx(getActivity(), mDescriptors.size() * 87));
            mDeviceList.setLayoutParams(p);
        }
    }


    /**
     * Wraps a WifiDirectDeviceInfo as a ConnectorDescriptor so the adapter, comparator and
     * validation task can handle it; the Wi-Fi Direct address serves as the identifier used for
     * deduplication.
     */
    public class WiFiDirectConnectorDescriptor extends ConnectorDescriptor {

        private WifiDirectDeviceInfo info;

        public WiFiDirectConnectorDescriptor(
                final WifiDirectDeviceInfo info) {
            this.info = info;
        }

        @Override
        public String getModelName() {
            return info.getModelName();
        }

        @Override
        public String getDescriptorIdentifier() {
            return info.getWifiDirectAddress();
        }

        public String getWifiDirectDeviceName() {
            return info.getWifiDirectName();
        }

        /**
         * Returns null for every country spec, so this descriptor carries device info but no
         * IConnector.
         */
        @Override
        public IConnector createConnector(CountrySpec countrySpec) {
            return null;
        }

        /**
         * Answers only the WidiMac key, with the address derived by
         * calculateBrotherWFDInterfaceAddress; any other key yields an empty string, and a null
         * key throws because equals is called on it.
         */
        @Override
        public String getStringValue(String key) {
            if (key.equals(DeviceQueryKey.WidiMac)) {
                return calculateBrotherWFDInterfaceAddress(info.getWifiDirectAddress());
            }
            return "";
        }

        /**
         * Reports every Function as supported, so these entries are never filtered out by
         * capability.
         */
        @Override
        public boolean support(Function function) {
            return true;
        }

        public WifiDirectDeviceInfo getWifiDirectDeviceInfo() {
            return info;
        }
    }

    /**
     * Derives an interface address from a Wi-Fi Direct address by toggling the top bit of the
     * fifth octet and keeping the other five. It expects six colon-separated hex octets, and null
     * or empty input returns an empty string. For example, aa:bb:cc:dd:12:ff becomes
     * aa:bb:cc:dd:92:ff because 0x12 ^ 0x80 = 0x92.
     */
    private String calculateBrotherWFDInterfaceAddress(final String wifiDirectAddress) {
        String brotherWFDInterfaceAddress = "";
        if (null != wifiDirectAddress && wifiDirectAddress.length() > 0) {
            // Wifi Direct Address.
            // AA:AA:AA:AA:AA:AA
            String[] address = wifiDirectAddress.split(":");
            // Parses the fifth octet as hex; the mask keeps only the low 8 bits before the
            // narrowing cast.
            byte secondByte = (byte)(Integer.parseInt(address[4], 16) & 0xff);
            // ?? ^ 10000000b
            secondByte = (byte)(secondByte ^ 0x80);
            secondByte = (byte)(secondByte & 0xff);
            // With a Byte argument, %02x prints the unsigned value as two lower-case digits, so
            // 0x92 (negative as a byte) prints 92 and 0x05 prints 05.
            address[4] = String.format("%02x", secondByte);
            // Brother WFD Interface Address.
            brotherWFDInterfaceAddress =
                    address[0] + ":" + address[1] + ":" + address[2] + ":" + address[3] + ":" + address[4] + ":" + address[5];
        }

        return brotherWFDInterfaceAddress;
    }

    /**
     * The arguments Bundle holds the broadcast addresses, but currentDevice is kept only in a
     * field of this instance.
     */
    public static final WifiDirectFragment newInstance(ArrayList<String> broadcastAddresses, DeviceBase currentDevice) {

        final WifiDirectFragment f = new WifiDirectFragment();
        final Bundle args = new Bundle();
        args.putStringArrayList(WifiDirectFragment.EXTRA_KEY_BROADCAST_ADDRESS, broadcastAddresses);
        f.setArguments(args);
        f.mCurrentDevice = currentDevice;
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCurrentDevice, the discovery objects and the lists across
        // configuration changes, since only the arguments would otherwise carry over.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Leaves the screen at once if the application object reports it is not ready.
        if (!TheApp.getInstance().isReady()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a validation that is still running so it does not carry on after the fragment is
        // gone.
        if (mValidateWDTask != null) {
            if (mValidateWDTask.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
                mValidateWDTask.cancel(true);
            }
        }
        // Runs before stopWiFiDirectDiscovery because that call sets mManager to null, which would
        // skip the disconnect.
        cutWidiWhenCurrentNotWidi();

        stopWiFiDirectDiscovery();

        super.onDestroy();
    }

    /**
     * Reloads WidiInfo, using the cached activity when getActivity() may already be null during
     * teardown. Disconnects only when a Wi-Fi Direct MAC was stored at view creation but WidiInfo
     * now reports "NONE".
     */
    private void cutWidiWhenCurrentNotWidi() {
        WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
        widiInfo.load(mActvity == null ? getActivity() : mActvity);
        if (mPreIsWiFiDirect && "NONE".equals(widiInfo.getMacAddress())) {

            if (mManager != null) {
                mManager.disconnect(null);
            }
        }
    }

    @Override
    protected void onCreateViewAfterAutowire(final Bundle savedInstanceState) {
        // Caches the activity for later calls that run when getActivity() can return null.
        mActvity = Preconditions.checkNotNull(getActivity());
        if (!TheApp.getInstance().isReady()) {
            mActvity.finish();
            return;
        }
        final WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
        widiInfo.load(mActvity);
        // Records whether a Wi-Fi Direct MAC was stored before this screen opened;
        // cutWidiWhenCurrentNotWidi reads it on destroy.
        if (!"NONE".equals(widiInfo.getMacAddress())) {
            mPreIsWiFiDirect = true;
        }
        mFragmentManager = Preconditions.checkNotNull(mActvity.getSupportFragmentManager());
        // Copies the launch flags and the optional whitelist from the host intent; they decide the
        // validation mode and are forwarded to manual entry.
        if (mActvity.getIntent() != null) {
            Intent intent = mActvity.getIntent();
            mIsFromShare = intent.getBooleanExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SHARE, false);
            mIsFromScan = intent.getBooleanExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SCAN, false);
            mIsFromCDPlugin = intent.getBooleanExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_CDLABEL, false);
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                mWhiteList = intent.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }
        final Bundle b = getArguments();
        // Arguments come from newInstance; without a list, a single limited-broadcast address is
        // used.
        List<String> broadcastAddresses = b.getStringArrayList(EXTRA_KEY_BROADCAST_ADDRESS);
        if (broadcastAddresses == null) {
            broadcastAddresses = new ArrayList<>();
            broadcastAddresses.add("255.255.255.255");
        }
        mAdapter = new WifiDirectAdapter(mActvity);
        mAdapter.setmDeviceWhiteList(mWhiteList);
        // A current connector is given to the adapter only for a WifiDevice that is not an
        // NfcDevice, or for an EsDevice whose connector is a PJSeriesNetConnector.
        if (!(mCurrentDevice instanceof NfcDevice) && mCurrentDevice instanceof WifiDevice) {
            mAdapter.setmCurrentConnector(mCurrentDevice.getConnector());
        } else if (mCurrentDevice instanceof EsDevice) {
            if(mCurrentDevice.getConnector() instanceof PJSeriesNetConnector) {
                mAdapter.setmCurrentConnector(mCurrentDevice.getConnector());
            }
        }
        initView();
    }

    private void initView() {

        final ListView list = Preconditions.checkNotNull(mDeviceList);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // Debounce: taps at 1000 ms and 1300 ms give 300 ms, which is under 500, so the
                // second is dropped. mTime is updated even for dropped taps, so a burst of quick
                // taps keeps being ignored.
                long touchTime = System.currentTimeMillis() - mTime;
                mTime = System.currentTimeMillis();
                if (touchTime > 0 && touchTime < DOUBLE_CLICK_TIME) {
                    return;
                }
                if (mDescriptors.size() > 0 && mAdapter != null) {
                    final ConnectorDescriptor cd = mDescriptors.get(position);
                    final String modelName = cd.getModelName();
                    // Removes the literal prefix from the model name and requires an exact match
                    // with a whitelist entry; a tap on an unlisted model does nothing. A null
                    // model name or an empty whitelist skips the check.
                    if (modelName != null && mWhiteList != null && mWhiteList.length > 0) {
                        final String temp = modelName.replace("Brother ", "");
                        boolean isContain = false;
                        for (String whiteItem: mWhiteList) {
                            if (temp.equals(whiteItem))
                                isContain = true;
                        }
                        if (!isContain)
                            return;
                    }
                    // The cast holds because onDeviceFound adds only WiFiDirectConnectorDescriptor
                    // objects to mDescriptors.
                    WifiDirectDeviceInfo wfd_info = ((WiFiDirectConnectorDescriptor) cd).getWifiDirectDeviceInfo();
                    // The last argument is true only when the screen was opened from the CD plugin
                    // and not from scan.
                    mValidateWDTask = new WDValidateDeviceTask(getActivity(), getSupportFragmentManager(),
                            mAdapter, "WiFiDirectDevice", mManager,
                            mIsPrinter, false, wfd_info, mIsFromCDPlugin && !mIsFromScan);

                    mValidateWDTask.execute(cd);
                }
            }
        });
    }
    /**
     * Resets for a new round. Emptying both lists lets every device be found again, the permission
     * views are hidden, and the list collapses to zero height until results arrive.
     */
    private void clearOldData() {
        mDescriptors.clear();
        mDeviceIdentifers.clear();
        Preconditions.checkNotNull(noPermissionMessage).setVisibility(View.GONE);
        Preconditions.checkNotNull(settingLayout).setVisibility(View.GONE);
        Preconditions.checkNotNull(topMessageTextView).setVisibility(View.VISIBLE);
        if (mAdapter != null) {
            setDeviceListHeight();
            mAdapter.setResults(mDescriptors);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Receives discovery results from WifiDirectManager; the list bookkeeping is done on the
     * Handler, while only the identifier check runs in the callback itself.
     */
    private class WiFiDirectDiscoveryConnectorListener implements WifiDirectInterface.OnDeviceQueryListener {
        /**
         * Listener of WiFiDirectManager.startDiscovery call back.
         *
         * @param info the discovered Wi-Fi Direct device information.
         */
        @Override
        public void onDeviceFound(WifiDirectDeviceInfo info) {
            if(info == null)
                return;
            final ConnectorDescriptor cd = new WiFiDirectConnectorDescriptor(info);
            final String cdId = cd.getDescriptorIdentifier();
            // The identifier is reserved here, before the post, so duplicate reports arriving
            // before the Runnable runs are also ignored.
            if (!mDeviceIdentifers.contains(cdId)) {
                mDeviceIdentifers.add(cdId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The post may run after the host activity has gone; the result is dropped
                        // then, and its identifier stays reserved until clearOldData.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The first device found hides the progress indicator.
                        dismissProgressDialogIfShowing();
                        mDescriptors.add(cd);
                        // Re-sorts after each insert so the adapter always receives the ordered
                        // list.
                        Collections.sort(mDescriptors, comparator);
                        if (mAdapter != null) {
                            setDeviceListHeight();
                            mAdapter.setResults(mDescriptors);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Log.w(TAG, "mAdapter=null");
                        }
                    }
                });
            }
        }
        /**
         * ignore implementation
         */
        public void onQueryStopped() {
        }
    }

    /**
     * Identifiers accepted by InetUtil.isVaildIp sort ahead of those it rejects, and two accepted
     * identifiers compare equal.
     */
    private final Comparator<ConnectorDescriptor> comparator = new Comparator<ConnectorDescriptor>() {
        @Override
        public int compare(final ConnectorDescriptor left, final ConnectorDescriptor right) {
            final String leftAddress = left.getDescriptorIdentifier();
            final String rightAddress = right.getDescriptorIdentifier();
            if (InetUtil.isVaildIp(leftAddress) && InetUtil.isVaildIp(rightAddress)) {
                return 0;
            } else if (!InetUtil.isVaildIp(leftAddress)) {
                return 1;
            } else if (!InetUtil.isVaildIp(rightAddress)) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * If Wi-Fi is off, shows the no-Wi-Fi dialog and stops; the stored dialog keeps
     * isDialogShowing true until onDismiss clears it. Otherwise the list is shown, and the
     * progress indicator appears only while no device is listed. Discovery itself starts later in
     * onWifiP2pManagerReady, after WifiDirectControl reports that the P2P manager is ready.
     */
    public void startDiscovery() {
        /* check wifi on/off status */
        if (!InetUtil.checkWiFiIsOnOrOff(getActivity())) {

            mNoWifiConnectionDialog = DialogFactory.createNoWifiConnectionDialog(getActivity());
            mNoWifiConnectionDialog.show(mFragmentManager, FMTAG_NO_WIFI_CONNECTION_DIALOG);
            return;
        }
        toggleDevicesListView(true);
        if (mDescriptors.size() == 0) {
            createProgressDialogAndShow();
        }

        // Rebuilds the control after stopWiFiDirectDiscovery has set it to null.
        if (mControl == null) {
            mControl = new WifiDirectControl();
        }
        mControl.startWiFiP2pManager(getActivity(), this);
    }

    /**
     * Unregisters the control's receiver and stops discovery, then sets both to null so the next
     * startDiscovery builds a fresh control; a second call finds both null and does nothing.
     */
    public void stopWiFiDirectDiscovery() {
        if (mControl != null) {
            mControl.unregisterReceiver();
            mControl = null;
        }
        if (mManager != null) {
            mManager.stopDiscovery();
            mManager = null;
        }
    }


    /**
     * When hiding, wires the settings button to this app's details page in system settings and
     * hides the progress indicator. When showing, sizes the list from the adapter's current
     * results at 87 dp per row.
     */
    private void toggleDevicesListView(final boolean visible) {
        final ListView list = Preconditions.checkNotNull(mDeviceList);
        final LinearLayout progress = Preconditions.checkNotNull(mProgressLayout);
        if (!visible) {
            Preconditions.checkNotNull(settingButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }catch (ActivityNotFoundException ex){
                    }
                }
            });
        }
        final int visibility = (visible) ? View.VISIBLE : View.GONE;
        if(visible) {// refresh ListView height
            float itemHeight = 0;
            if(mAdapter != null) {
                itemHeight = mAdapter.mResults.size() * 87;
            }
            list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BrStorageServiceGeneric.dipConversionToPx(getActivity(), itemHeight)));
        }

        list.setVisibility(visibility);
        if (!visible) {
            progress.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true when any DialogFragment in the fragment manager carries one of the given tags,
     * skipping null tags. Uses the support fragment manager if mFragmentManager is not set yet.
     */
    private boolean isAnyDialogShowing(@NonNull final String... tags) {
        FragmentManager fragmentManager = mFragmentManager;
        if (fragmentManager == null) {
            fragmentManager = Preconditions.checkNotNull(getSupportFragmentManager());
        }
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return false;
        }
        for (final Fragment f : fragments) {
            if (f instanceof DialogFragment) {
                for (final String t : tags) {
                    if (t !=null && t.equals(f.getTag())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the inline progress layout; no dialog is involved despite the name.
     */
    private void createProgressDialogAndShow() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses discovery nearby devices progress dialog if it is showing.
     */
    private void dismissProgressDialogIfShowing() {
        // Hides the inline progress layout.
        mProgressLayout.setVisibility(View.GONE);
    }


    /**
     * Adds an always-visible action whose custom view opens WifiManuallyActivity. That activity
     * gets the same launch flags and whitelist, and its result comes back to onActivityResult
     * under WIFI_MANUALLY_REQUESTCODE.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The title is empty because the inflated action view supplies the visible label.
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        LayoutInflater li = LayoutInflater.from(activity);
        View v = li.inflate(R.layout.v2_common_actionbar_button, null);

        v.findViewById(R.id.verLine).setVisibility(View.INVISIBLE);

        TextView textView = (TextView) v.findViewById(R.id.button_text);
        textView.setTextColor(getResources().getColor(R.color.actionbarText));
        textView.setText(getResources().getString(R.string.finddevice_wifi_fragment_manually_button));
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.click_layout);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WifiManuallyActivity.class);
                intent.putExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SHARE, mIsFromShare);
                intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, mWhiteList);
                intent.putExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_CDLABEL, mIsFromCDPlugin);
                intent.putExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SCAN, mIsFromScan);
                startActivityForResult(intent, WIFI_MANUALLY_REQUESTCODE);
            }
        });
        MenuItemCompat.setActionView(item, v);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // While an error dialog or an unfinished validation is present, the current list is kept
        // and nothing restarts; the NFC listen mode below is then also skipped.
        if (isDialogShowing()) {
            return;
        }
        clearOldData();

        // When the host activity reports the OS permission dialog is up, the whole prompt and
        // discovery flow is skipped for this start.
        if ((getActivity() instanceof FinddeviceMainActivity)
                ? (!((FinddeviceMainActivity)getActivity()).isOSPermissionDialogShowing()) : true) {
            // Location permission missing: the prompt appears only if the user has not chosen
            // don't-ask, the location service is on or its prompt is still allowed, and no
            // rationale is due. Otherwise discovery starts with the no-permission message.
            if (PermissionUtil.isNeedCheckPermission &&
                    !PermissionUtil.checkPermissionNoDialog(getApplicationContext(),
                            PermissionUtil.getLocationPermissions(), Build.VERSION_CODES.O)) {
                if (!BrLocationUtil.isDontAskLocationPermissionAgain(getApplicationContext()) &&
                        (BrLocationUtil.isLocationServiceEnabled(getApplicationContext()) || !BrLocationUtil.isDontAskLocationServiceAgain(getApplicationContext())) &&
                        !shouldShowRequestPermissionsRationale(PermissionUtil.getLocationPermissions())) {
                    if (!isAnyDialogShowing(FMTAG_LOCATION_PERMISSION_PROMPT_NO_CHECKBOX_DIALOG)) {
                        final DontAskAgainDialogFragment dialog = DialogFactory.createLocationPermissionPromptBoxDialog(new DontAskAgainDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(final DialogFragment fragment, final int which, final boolean isChecked) {
                                // Positive requests the permission with code 2004 and flags the OS
                                // dialog as showing so the next onStart skips the flow. Any other
                                // button discovers with the no-permission message, and a ticked
                                // box stores don't-ask whichever button was pressed.
                                if (which == AlertDialog.BUTTON_POSITIVE) {
                                    PermissionUtil.checkPermissionWithDialog(getActivity(), PermissionUtil.getLocationPermissions(), Build.VERSION_CODES.O, 2004);
                                    BrLocationUtil.saveOSLocationPermissionShown(getApplicationContext(), true);
                                    if (getActivity() instanceof FinddeviceMainActivity) {
                                        ((FinddeviceMainActivity)getActivity()).setOSPermissionDialogShowing(true);
                                    }
                                } else {
                                    startDiscovery();
                                    showNoPermissionMessage();
                                }
                                if (isChecked) {
                                    BrLocationUtil.saveDontAskLocationPermissionAgain(getApplicationContext(), true);
                                }
                            }
                        }, BrLocationUtil.isAskLocationPermissionShown(getApplicationContext()));
                        dialog.show(getSupportFragmentManager(), FMTAG_LOCATION_PERMISSION_PROMPT_NO_CHECKBOX_DIALOG);
                        // Records that the prompt appeared; the next prompt is created with that
                        // flag set.
                        BrLocationUtil.saveAskLocationPermissionShown(getApplicationContext(), true);
                    }
                }
                else {
                    startDiscovery();
                    showNoPermissionMessage();
                }
            } else {
                // Permission present or not required: on Android O and later a disabled location
                // service leads to its prompt, or to discovery with the message once don't-ask is
                // stored. Otherwise discovery starts normally.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !BrLocationUtil.isLocationServiceEnabled(getApplicationContext())) {
                    if (!BrLocationUtil.isDontAskLocationServiceAgain(getApplicationContext())) {
                        if (!isAnyDialogShowing(FMTAG_LOCATION_FUCTION_PROMPT_NO_CHECKBOX_DIALOG)) {
                            showLocationFunctionPromptNoCheckBoxDialog();
                        }
                    } else {
                        startDiscovery();
                        showNoPermissionMessage();
                    }
                } else {
                    startDiscovery();
                }
            }
        }

        // Puts NFC listening into easy-setup-ready mode through the shared BBeam control fragment.
        BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.EasySetupReady);
    }

    /**
     * Returns true if the system says a rationale is due for any of the given permissions.
     */
    private boolean shouldShowRequestPermissionsRationale(final String... permissions) {
        for (final String p : permissions) {
            if (shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the list and progress and shows the message and settings link. Callers start discovery
     * first, so found devices still fill mDescriptors while the list stays hidden.
     */
    public void showNoPermissionMessage(){
        Preconditions.checkNotNull(noPermissionMessage).setVisibility(View.VISIBLE);
        Preconditions.checkNotNull(noPermissionMessage).setText(R.string.error_no_access_coarse_location_permission);
        Preconditions.checkNotNull(settingLayout).setVisibility(View.VISIBLE);
        Preconditions.checkNotNull(topMessageTextView).setVisibility(View.GONE);
        toggleDevicesListView(false);
    }

    /**
     * Re-checks the service, which may have been enabled meanwhile. Positive opens the system
     * location settings without starting discovery, and a ticked box stores don't-ask.
     */
    public void showLocationFunctionPromptNoCheckBoxDialog() {
        if (!BrLocationUtil.isLocationServiceEnabled(getApplicationContext())) {
            final DontAskAgainDialogFragment dialog = DialogFactory.createLocationFunctionPromptNoCheckBoxDialog(new DontAskAgainDialogFragment.OnClickListener() {
                @Override
                public void onClick(final DialogFragment fragment, final int which, final boolean isChecked) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } else {
                        startDiscovery();
                        showNoPermissionMessage();
                    }
                    if (isChecked) {
                        BrLocationUtil.saveDontAskLocationServiceAgain(getApplicationContext(), true);
                    }
                }
            }, BrLocationUtil.isAskLocationServiceShown(getApplicationContext()));
            dialog.show(getSupportFragmentManager(), FMTAG_LOCATION_FUCTION_PROMPT_NO_CHECKBOX_DIALOG);
            BrLocationUtil.saveAskLocationServiceShown(getApplicationContext(), true);
        }
        else {
            startDiscovery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns whether an error dialog is shown or a validating device task is still active.
     */
    private boolean isDialogShowing() {
        if (mActvity == null) {
            mActvity = getActivity();
        }
        if (mActvity != null) {
            if (((FinddeviceMainActivity)mActvity).getDialog() != null || mNoWifiConnectionDialog != null) {
                return true;
            }
        }
        return mValidateWDTask != null && mValidateWDTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed manual entry is passed straight through as this activity's result, and the
        // screen closes.
        if (requestCode == WIFI_MANUALLY_REQUESTCODE && resultCode == RESULT_OK){
            getActivity().setResult(RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * For the cannot-connect dialog, any button but neutral restarts a clean discovery, and
     * neutral opens NetworkSwitchActivity; other tags are only logged.
     */
    public void onClick(final AlertDialogFragment fragment, final int which) {
        final String tag = fragment.getTag();
        if (WDValidateDeviceTask.FMTAG_CANNOTE_CONNECT_TAG.equals(tag)) {
            if (which != AlertDialog.BUTTON_NEUTRAL) {
                clearOldData();
                startDiscovery();
            } else {
                startActivity(new Intent(getActivity(), NetworkSwitchActivity.class));
            }
        }else {
            Log.w("TAG", tag);
        }
    }


    public void onDismiss(final AlertDialogFragment fragment) {

        final String tag = fragment.getTag();
        if (FMTAG_NO_WIFI_CONNECTION_DIALOG.equals(tag)) {
            // Clearing the reference lets isDialogShowing return false so the next onStart can run
            // discovery again.
            mNoWifiConnectionDialog = null;
        }
    }

    public void onCancel(final ProgressDialogFragment fragment) {
        final String tag = fragment.getTag();
        // Cancelling the validation progress dialog cancels the task if it is still running.
        if (WDValidateDeviceTask.FMTAG_VALIDATE_WIFI_DIRECT.equals(tag)) {
            if (mValidateWDTask != null && mValidateWDTask.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
                mValidateWDTask.cancel(true);
            }
        }
    }

    @Override
    public void onWifiP2pManagerReady() {
        mManager = new WifiDirectManager(getActivity(), mHandler, mControl);
        mIsPrinter = mIsFromShare;
        mManager.startDiscovery(new WiFiDirectDiscoveryConnectorListener(), mIsPrinter);
    }
}
