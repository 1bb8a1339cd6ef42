/*
 * Finds network devices over Wi‑Fi, lists them, and validates the one the user taps. onStart
 * clears the previous results and starts the MFC discovery, plus PJ discovery on Lollipop and
 * later, unless a dialog or validation is still pending. Both discoveries report to one shared
 * listener, which filters each descriptor, records its lock state, and posts to mHandler to add
 * it, re-sort the list and refresh the adapter. A two-minute timer then either swaps in the
 * no-device view or reveals the setup guide. A tap stops discovery, runs several checks and starts
 * a ValidateDeviceTask; onPause and onDestroy stop discovery and cancel the timer.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.generic.NetworkSwitch;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.generic.InetUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.setup.WlanSetupPrepareActivity;
import com.obvovan.mfc.brprint.v2.ui.top.NetworkSwitchActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDescriptor;
import com.obvovan.sdk.network.discovery.PJSeriesNetConnectorDiscovery;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDiscovery;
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

@AndroidLayout(R.layout.v2_finddevice_wifi)
public class WifiFragment extends FragmentBase {

    public static final String TAG = "tag" + WifiFragment.class.getSimpleName();
    /**
     * Model names handed to PJSeriesNetConnectorDiscovery, which startDiscovery only creates when
     * isSupportPJNetDevice is true.
     */
    private static final String[] PJ_MODEL_NAMES = new String[] {
            "PJ-773", "PJ-883"
    };
    /**
     * Key under which newInstance stores the broadcast address list; the class-name suffix keeps
     * it distinct from other extras in the same bundle.
     */
    public static final String EXTRA_KEY_BROADCAST_ADDRESS = "KEY_BROADCASTADDRESS"
            + WifiFragment.class.getSimpleName();

    /**
     * Fragment tag of the no-Wi‑Fi dialog; onDismiss matches it to null mNoWifiConnectionDialog,
     * which isDialogShowing reads to hold back a discovery restart.
     */
    public static final String FMTAG_NO_WIFI_CONNECTION_DIALOG = "finddevice.wifiFramgent.no.wifi.connection.dialog"
            + WifiFragment.class.getSimpleName();

    public static final String FMTAG_DEVICE_LOCKED_TAG = "fmtag.device.locked";

    /**
     * Same value as Activity.RESULT_OK; onActivityResult compares against it and passes it on to
     * the host activity.
     */
    public final static int RESULT_OK = -1;
    /**
     * Request codes that onActivityResult uses to tell the manual-entry result from the WLAN setup
     * result.
     */
    public final static int WIFI_MANUALLY_REQUESTCODE = 2000;
    public final static int RQCODE_WIFI_SETUP = 102;
    /**
     * Milliseconds: 120*1000 gives two minutes between startDiscovery and the timer task that
     * judges the search result.
     */
    public static final int CHECK_SEARCH_RESULT_DELAY = 120*1000;
    /**
     * Optional listener notified whenever the WLAN setup activity returns, whatever its result
     * code.
     */
    public WifiFragmentLCallBack wifiFragmentLCallBack;

    /**
     * Debounce window in milliseconds for taps on the device list.
     */
    public final static int DOUBLE_CLICK_TIME = 500;

    /**
     * Time of the previous list tap; starting at 0 makes the first delta far larger than
     * DOUBLE_CLICK_TIME, so the first tap is never ignored.
     */
    private long mTime = 0;

    @AndroidView(R.id.finddevice_wifi_nodevice_msg)
    private TextView mNoDeviceMsg;

    /**
     * Bound to the looper of the thread that constructs the fragment; the discovery listener posts
     * list updates through it rather than touching the views where it is called.
     */
    private final Handler mHandler = new Handler();

    /**
     * Addresses given to BrotherMFCNetworkConnectorDiscovery; replaced in
     * onCreateViewAfterAutowire, which falls back to the limited broadcast address.
     */
    private ArrayList<String> mBroadcastAddress = new ArrayList<String>();

    @AndroidView(R.id.finddevice_wifi_listview)
    private ListView mDeviceList;

    @AndroidView(R.id.finddevice_wifi_setup_layout)
    private LinearLayout mSetupLayout;// wifi连接引导

    /**  no device start */
    @AndroidView(R.id.finddevice_wifi_nodevice_view)
    private LinearLayout mNoDeviceView;// nodevice布局

    @AndroidView(R.id.v2_finddevice_progress_layout)
    private LinearLayout mProgressLayout;
    /**  no device end */

    /**  top connect info start */
    @AndroidView(R.id.finddevice_top_wifi_setup_layout)
    private LinearLayout mTopSetupLayout;// 连接引导

    @AndroidView(R.id.finddevice_wifi_nodevice_support)
    private LinearLayout mNoDeviceSupportLayout;// Support Website链接

    @AndroidView(R.id.finddevice_wifi_top_message_text_view)
    private TextView topMessageTextView;
    /**  top connect info end */

    AlertDialog mobile_connect;

    /**
     * Descriptors in display order; the adapter receives this same list, so a click position
     * indexes directly into it.
     */
    private final List<ConnectorDescriptor> mDescriptors = new ArrayList<ConnectorDescriptor>();

    /**
     * Identifiers already accepted in this round; entries are added in the listener before the
     * post, so a repeated report is rejected even before its descriptor reaches the list.
     */
    private final List<String> mDeviceIdentifers = new ArrayList<String>();

    /**
     * Identifier to locked flag; clearOldData leaves it alone, and the next discovery of the same
     * identifier overwrites its entry.
     */
    private final HashMap<String, Boolean> mDeviceLockedInfo = new HashMap<String, Boolean>();

    /**
     * Created lazily in startDiscovery and reused on each later start; onDestroy stops it and
     * calls clearDiscover.
     */
    private BrotherMFCNetworkConnectorDiscovery mDiscovery = null;

    private PJSeriesNetConnectorDiscovery mPJNetDiscovery = null;

    private WifiAdapter mAdapter = null;

    /**
     * Non-null while the locked dialog is up, which stops a second one being created and makes
     * isDialogShowing true; onDismiss resets it.
     */
    private AlertDialogFragment mDeviceLockedDialog = null;

    private AlertDialogFragment mNoWifiConnectionDialog = null;

    @AndroidView(R.id.networkSwitchButton)
    private Button mNetworkSwitchButton;

    /**
     * Set only by newInstance; onCreateViewAfterAutowire hands its connector to the adapter when
     * the type checks there pass.
     */
    private DeviceBase mCurrentDevice = null;

    private FragmentActivity mActvity = null;

    private FragmentManager mFragmentManager = null;

    /**
     * Latest validation task; while it has not finished, isDialogShowing returns true and onStart
     * skips restarting discovery.
     */
    private ValidateDeviceTask mValidateWiFiTask = null;

    /**
     * Entry-point flags read from the host intent; they steer filtering in the listener and are
     * forwarded to the manual-entry activity.
     */
    private boolean mIsFromShare = false;
    /**
     * True while a check task is scheduled; it stops repeated startDiscovery calls from stacking
     * timer tasks.
     */
    private boolean mTimerRunning = false;
    private boolean mIsFromScan = false;
    private boolean mIsFromCDPlugin = false;
    /**
     * Created lazily; cancelSearchResultCheckTimer sets it to null because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer mTimer;

    public boolean isMIsFromShare() {
        return mIsFromShare;
    }

    public void setMIsFromShare(boolean mIsFromShare) {
        this.mIsFromShare = mIsFromShare;
    }

    /**
     * scan设备过滤列表
     */
    private String[] mWhiteList = new String[]{};

    /**
     * The callback fires only for RQCODE_WIFI_SETUP results, so it must be set before the setup
     * activity returns.
     */
    public void setWifiFragmentLCallBack(WifiFragmentLCallBack wifiFragmentLCallBack) {
        this.wifiFragmentLCallBack = wifiFragmentLCallBack;
    }

    public interface WifiFragmentLCallBack {
        void OnActivityResult();
    }

    /**
     * One listener shared by both discoveries. It filters a descriptor where it is called and
     * posts only the list change through mHandler.
     */
    private final ConnectorManager.OnDiscoverConnectorListener mDiscoverConnectorListener = new ConnectorManager.OnDiscoverConnectorListener() {
        @Override
        public void onDiscover(final ConnectorDescriptor descriptor) {

            // scan-only devices are skipped when coming from share
            boolean isScanOnlyInShare =
                    mIsFromShare
                            && !descriptor.support(ConnectorDescriptor.Function.Print)
                            && descriptor.support(ConnectorDescriptor.Function.Scan);

            // When the fragment came from scan, isScanSetting replaces this, so a print-only
            // device is rejected in that mode.
            boolean isNecessary = descriptor.support(ConnectorDescriptor.Function.Print)
                    || descriptor.support(ConnectorDescriptor.Function.Scan);

            boolean isScanSetting = descriptor.support(ConnectorDescriptor.Function.Scan);

            String identifier = descriptor.getDescriptorIdentifier();
            // Accepted only when the model is not excluded, the vendor passes isOemName, the
            // identifier is non-null, non-empty and unseen, and the device offers the function
            // this entry point needs.
            if (!WifiFragment.isUnavaliableDevice(descriptor.getModelName())
                    && !isOemName(descriptor.getVendorName())
                    && !isScanOnlyInShare
                    && identifier != null
                    && !identifier.equals("")
                            && (mIsFromScan ? isScanSetting : isNecessary)
                    && !mDeviceIdentifers.contains(identifier)) {

                // Returns before the identifier is recorded, so the same device can still be
                // accepted by a later callback.
                if (getActivity() == null) {
                    return;
                }

                if (getActivity().isFinishing()) {
                    return;
                }

                // Locked means both FuncLock and PrintFuncLock equal 1; FuncLock 1 with
                // PrintFuncLock 0, or a null FuncLock, records false. Outside share, devices are
                // always recorded as unlocked.
                if (mIsFromShare) {
                    Integer scanLock = descriptor.getIntegerValue(ConnectorDescriptor.DeviceQueryKey.FuncLock);
                    Integer printLock = descriptor.getIntegerValue(ConnectorDescriptor.DeviceQueryKey.Print.PrintFuncLock);
                    if (scanLock != null && scanLock == 1 &&
                            printLock != null) {
                        boolean isLockDevice = printLock == 1;
                        mDeviceLockedInfo.put(identifier, isLockDevice);
                    } else {
                        mDeviceLockedInfo.put(identifier, false);
                    }
                } else {
                    mDeviceLockedInfo.put(identifier, false);
                }

                // Recorded before posting, so a second report arriving before the runnable runs
                // fails the contains check.
                mDeviceIdentifers.add(identifier);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable runs later, when the activity may
                        // already be finishing.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // The first accepted device hides the inline progress layout.
                        dismissProgressDialogIfShowing();
                        mDescriptors.add(descriptor);
                        // The comparator puts identifiers that are valid IPs ahead of those that
                        // are not; setDeviceListHeight then grows the list by 87dp per entry.
                        Collections.sort(mDescriptors, comparator);
                        if (mAdapter != null) {
                            setDeviceListHeight();
                            mAdapter.setResults(mDescriptors);
                            mAdapter.setDeviceLockedInfo(mDeviceLockedInfo);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Log.w(TAG, "mAdapter=null");
                        }
                    }
                });
            }
        }
    };

    /**
     * currentDevice is held in a field rather than the arguments bundle; setRetainInstance in
     * onCreate keeps the instance across configuration changes.
     */
    public static WifiFragment newInstance(ArrayList<String> broadcastAddress, DeviceBase currentDevice) {
        WifiFragment retFragment = new WifiFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_KEY_BROADCAST_ADDRESS, broadcastAddress);
        retFragment.setArguments(bundle);
        retFragment.mCurrentDevice = currentDevice;
        return retFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "create");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Ends the host activity when the application is not ready; onCreateViewAfterAutowire
        // repeats this check and also returns early there.
        if(!TheApp.getInstance().isReady()){
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Only a running task is cancelled; a pending or finished one is left as is.
        if (mValidateWiFiTask != null && mValidateWiFiTask.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
            mValidateWiFiTask.cancel(true);
        }

        stopDiscovery();
        cancelSearchResultCheckTimer();

        if (mDiscovery != null) {
            mDiscovery.clearDiscover();
        }

        // mPJNetDiscovery only exists when this check passes, because startDiscovery creates it
        // under the same condition.
        if (isSupportPJNetDevice()) {
            if (mPJNetDiscovery != null) {
                mPJNetDiscovery.clearDiscover();
            }
        }

        super.onDestroy();
    }

    /**
     * Returns true for any non-blank vendor except the single accepted name, compared
     * case-insensitively after trimming. A null vendor becomes "null" through concatenation, which
     * counts as another vendor and is filtered; an empty or blank vendor returns false.
     */
    public static boolean isOemName(String vendorName) {
        String sVendorName = vendorName + "";
        sVendorName = sVendorName.trim();
        return !"Brother".equalsIgnoreCase(sVendorName)
                && !sVendorName.isEmpty();
    }


    /**
     * Substring checks anywhere in the model name, so any model containing one of the four codes
     * is excluded; a null model name is excluded too.
     */
    public static boolean isUnavaliableDevice(String modelName) {
        if (modelName == null ||
                modelName.contains("QL") ||
                modelName.contains("RJ") ||
                modelName.contains("TD") ||
                modelName.contains("PT")) {

            return true;
        }
        return false;
    }

    /**
     * True on API 21 (Lollipop) and later; it gates creating, stopping and clearing the PJ
     * discovery.
     */
    private boolean isSupportPJNetDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fixes the list height at 87dp per descriptor, so three devices give 261dp converted to
     * pixels, and an empty list gets height 0.
     */
    private void setDeviceListHeight() {
        if (mDeviceList != null) {
            // 每个listViewItem的高度为87dp
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, BrStorageServiceGeneric.dipConversionToPx(getActivity(), 87 * mDescriptors.size()));
            mDeviceList.setLayoutParams(linearParams);
        }
    }

    @Override
    protected void onCreateViewAfterAutowire(final Bundle savedInstanceState) {
        // The activity is required here; the ready check finishes it and returns before any view
        // is touched.
        mActvity = Preconditions.checkNotNull(getActivity());
        if(!TheApp.getInstance().isReady()){
            mActvity.finish();
            return;
        }

        mFragmentManager = Preconditions.checkNotNull(mActvity.getSupportFragmentManager());
        // Entry-point flags and the optional model whitelist come from the host activity's intent,
        // not from the fragment arguments.
        if (mActvity.getIntent() != null) {
            Intent intent = mActvity.getIntent();
            mIsFromShare = intent.getBooleanExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SHARE, false);
            mIsFromScan = intent.getBooleanExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SCAN, false);
            mIsFromCDPlugin = intent.getBooleanExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_CDLABEL, false);
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                mWhiteList = intent.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }

        // Without the argument, discovery uses only the limited broadcast address.
        ArrayList<String> tmpBroadcastAddress = getArguments().getStringArrayList(EXTRA_KEY_BROADCAST_ADDRESS);
        if (tmpBroadcastAddress == null) {
            // 默认固定为"255.255.255.255"
            tmpBroadcastAddress = new ArrayList<String>();
            tmpBroadcastAddress.add("255.255.255.255");
        }

        mBroadcastAddress = tmpBroadcastAddress;

        mAdapter = new WifiAdapter(mActvity);
        // 设置过滤白名单信息
        mAdapter.setmDeviceWhiteList(mWhiteList);

        // The adapter receives the current connector when the current device is a WifiDevice that
        // is not an NfcDevice, or an EsDevice whose connector is a PJSeriesNetConnector.
        if ((!(mCurrentDevice instanceof NfcDevice) && (mCurrentDevice instanceof WifiDevice)) ||
                ((mCurrentDevice instanceof EsDevice) && (mCurrentDevice.getConnector() instanceof PJSeriesNetConnector))) {
            mAdapter.setmCurrentConnector(mCurrentDevice.getConnector());
        }

        initView();
    }

    /**
     * Undoes the setEnabled(false) applied when a tapped device starts validation.
     */
    public void enableDeviceList() {
        Preconditions.checkNotNull(mDeviceList).setEnabled(true);
    }

    private void initView() {
        final ListView deviceList = Preconditions.checkNotNull(mDeviceList);
        final LinearLayout noDeviceView = Preconditions.checkNotNull(mNoDeviceView);
        final TextView supportButton = Preconditions.checkNotNull(mSupportButton);
        final LinearLayout setupLayout = Preconditions.checkNotNull(mSetupLayout);
        final LinearLayout topSetupLayout = Preconditions.checkNotNull(mTopSetupLayout);

        deviceList.setVisibility(View.VISIBLE);
        deviceList.setAdapter(mAdapter);
        noDeviceView.setVisibility(View.GONE);
        // Opens the support page returned by InetUtil in an external viewer through ACTION_VIEW.
        supportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent supportIntent = new Intent();
                supportIntent.setAction(Intent.ACTION_VIEW);
                supportIntent.setData(Uri.parse(InetUtil.getSupportUrl(getActivity())));
                startActivity(supportIntent);
            }
        });

        // The bottom and top setup layouts both open the same setup activity with
        // RQCODE_WIFI_SETUP, so onActivityResult can notify the callback.
        setupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toWlanSetupPrepareActivity();
            }
        });

        topSetupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toWlanSetupPrepareActivity();
            }
        });

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
                // Discovery stops on every tap, including taps the checks below then ignore; the
                // search timer keeps running.
                stopWiFiDiscovery();

                // 防止出现两次连续点击
                long nowTime = System.currentTimeMillis();
                // Example: taps at 1000 ms and 1300 ms give a delta of 300, under 500, so the
                // second tap is ignored. mTime is updated even for ignored taps, so a burst of
                // fast taps keeps being ignored.
                long delta = nowTime - mTime;
                mTime = nowTime;
                if (delta > 0 && delta < DOUBLE_CLICK_TIME) {
                    return;
                }
                if (mDescriptors.size() > 0 && mAdapter != null) {
                    ConnectorDescriptor descriptor = mDescriptors.get(pos);

                    // A non-null firmware value of 1 or more shows a dialog pointing to a
                    // different app, and no validation starts for that device.
                    Integer integerValue = descriptor.getIntegerValue(ConnectorDescriptor.DeviceQueryKey.ShenLongFirmVersion);
                    if (integerValue != null && integerValue >= 1) {
                        AlertDialog.Builder mobile = new AlertDialog.Builder(getContext());
                        mobile.setTitle(R.string.mc_use_mobile_connect);
                        mobile.setMessage(R.string.mc_not_compatible);
                        mobile.setPositiveButton(R.string.mc_open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The default locale's country decides which URL opens; outside
                                // that country the store app package is set on the intent.
                                String country = Locale.getDefault().getCountry();
                                if (Locale.CHINA.getCountry().equals(country)) {
                                    intent.setData(Uri.parse("https://www.printer-vendor.example/minisite/software/mobile_connect/index.html"));
                                } else {
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvovan.mfc.mobileconnect"));
                                    intent.setPackage("com.android.vending");
                                }
                                startActivity(intent);

                            }
                        });
                        mobile.setNegativeButton(R.string.v1_generic_btn_Cansel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mobile_connect.cancel();
                                    }
                                });
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        mobile.setCancelable(false);
                        mobile_connect = mobile.create();
                        mobile_connect.show();
                        return;
                    }

                    // Check Device Lock in Share
                    String identifier = descriptor.getDescriptorIdentifier();
                    String modelName = descriptor.getModelName();
                    // A missing entry counts as unlocked.
                    boolean isLock = mDeviceLockedInfo.get(identifier) == null ? false : mDeviceLockedInfo.get(identifier);
                    if (isLock && mIsFromShare) {
                        createDeviceLockedDialogAndShow();
                        return;
                    }

                    // 白名单过滤
                    if (modelName != null && mWhiteList != null && mWhiteList.length > 0) {
                        modelName = modelName.replace("Brother ", "");
                        boolean isWhite = false;
                        for (String whiteTMP : mWhiteList) {
                            if (modelName.equals(whiteTMP)) {
                                isWhite = true;
                            }
                        }

                        if (!isWhite) {
                            return;
                        }
                    }
                    // A PJ descriptor gets its own type string and reads Location as a plain
                    // string instead of a multibyte string.
                    boolean isPJ = descriptor instanceof PJSeriesNetConnectorDescriptor;
                    String type = isPJ ? "WiFiDevicePJ" : "WiFiDevice";

                    String location;
                    if (isPJ) {
                        location = ((PJSeriesNetConnectorDescriptor) descriptor).getStringValue(ConnectorDescriptor.DeviceQueryKey.Location);
                    } else {
                        location = descriptor.getMultiByteStringValue(ConnectorDescriptor.DeviceQueryKey.Location);
                    }
                    // 根据location内容选择设备图标
                    String url = (location == null || location.equals("")) ? mAdapter.mImageUrlMap.get(identifier) : mAdapter.mImageUrlMap.get(location);
                    // The icon URL is looked up by location, or by identifier when location is
                    // empty. The task gets the CD-label flag only when the fragment did not come
                    // from scan.
                    mValidateWiFiTask = new ValidateDeviceTask(getActivity(), getSupportFragmentManager(),
                                    mAdapter, type, mIsFromCDPlugin && !mIsFromScan);
                    // The cached icon file name is the URL's hash code, placed in the icon cache
                    // directory.
                    String cachePathName = String.valueOf(url.hashCode());
                    mValidateWiFiTask.setIconPath(TheDir.IconCache.getDir().getAbsolutePath() + File.separator + cachePathName);
                    mValidateWiFiTask.execute(descriptor);

                    // The list stays disabled until enableDeviceList is called, which blocks a
                    // second validation.
                    deviceList.setEnabled(false);
                }
            }
        });
    }

    private void toWlanSetupPrepareActivity(){
        Intent intent = new Intent();
        intent.setClass(getActivity(),WlanSetupPrepareActivity.class);
        startActivityForResult(intent, RQCODE_WIFI_SETUP);
    }

    /**
     * Empties the list and the seen identifiers so the next round can list the same devices again;
     * lock info is kept, and the list height drops to 0.
     */
    private void clearOldData() {
        mDescriptors.clear();
        mDeviceIdentifers.clear();
        if (mAdapter != null) {
            setDeviceListHeight();
            mAdapter.setResults(mDescriptors);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With Wi‑Fi off, it shows the no-Wi‑Fi dialog and returns before the spinner or timer. With
     * Wi‑Fi on but not connected, the timer still runs but no discovery starts, so the no-device
     * view appears after two minutes.
     */
    public void startDiscovery() {
        if (!InetUtil.checkWiFiIsOnOrOff(getActivity())) {
            mNoWifiConnectionDialog = DialogFactory.createNoWifiConnectionDialog(getActivity());
            mNoWifiConnectionDialog.show(mFragmentManager, FMTAG_NO_WIFI_CONNECTION_DIALOG);
            return;
        }

        toggleDevicesListView(true, false);

        // The spinner shows only for an empty list, so a restart with results still listed does
        // not hide them behind it.
        if (mDescriptors.size() == 0) {
            createProgressDialogAndShow();
        }
        scheduleSearchResultCheckTimer();

        if (InetUtil.checkWiFiIsConnected(getActivity())) {
            // Both discoveries are reused across restarts and report to the same listener.
            if (mDiscovery == null) {
                mDiscovery = new BrotherMFCNetworkConnectorDiscovery(mBroadcastAddress);
            }
            mDiscovery.startDiscover(mDiscoverConnectorListener);

            if (isSupportPJNetDevice()) {
                if (mPJNetDiscovery == null) {
                    mPJNetDiscovery = new PJSeriesNetConnectorDiscovery(PJ_MODEL_NAMES);
                }
                mPJNetDiscovery.startDiscovery(mDiscoverConnectorListener);
            }
        }
    }

    /**
     * Guarded by mTimerRunning, so a second startDiscovery before the task fires does not schedule
     * another one.
     */
    private void scheduleSearchResultCheckTimer(){
        if(!mTimerRunning) {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(createTimerTask(), CHECK_SEARCH_RESULT_DELAY);
            mTimerRunning = true;
        }
    }

    /**
     * Runs on the Timer thread and switches to the UI thread before touching views. With no
     * results it stops discovery, shows the no-device view and clears mTimerRunning. Otherwise it
     * reveals the setup layout and leaves mTimerRunning set until cancelSearchResultCheckTimer.
     */
    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mDescriptors.size() == 0) {
                                dismissProgressDialogIfShowing();
                                WifiFragment.this.stopDiscovery();
                                boolean isNetworkConnected = InetUtil.checkWiFiIsOnOrOff(getActivity());
                                toggleDevicesListView(false, isNetworkConnected);
                                mTimerRunning = false;
                            }else{
                                showSetupLayout();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Acts only while a task is scheduled; dropping the Timer lets the next schedule call create a
     * fresh one.
     */
    private void cancelSearchResultCheckTimer(){
        if(mTimerRunning && mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerRunning = false;
        }
    }

    public void stopDiscovery() {
        stopWiFiDiscovery();
    }

    /**
     * Stops the MFC discovery and, on Lollipop and later, the PJ discovery; both objects are kept
     * for reuse.
     */
    public void stopWiFiDiscovery() {
        if (mDiscovery != null) {
            mDiscovery.stopDiscover();
        }

        if (isSupportPJNetDevice()) {
            if (mPJNetDiscovery != null) {
                mPJNetDiscovery.stopDiscovery();
            }
        }
    }

    /**
     * The support text view; initView attaches the handler that opens the support page.
     */
    @AndroidView(R.id.finddevice_wifi_nodevice_support_text)
    private TextView mSupportButton;

    /**
     * Checks that every view is non-null before handing them to innerToggleDevicesListView.
     */
    private void toggleDevicesListView(final boolean isShowDeviceList, boolean isNetworkConnected) {
        final ListView deviceList = Preconditions.checkNotNull(mDeviceList);
        final LinearLayout noDeviceView = Preconditions.checkNotNull(mNoDeviceView);
        final LinearLayout noDeviceSupport = Preconditions.checkNotNull(mNoDeviceSupportLayout);
        final TextView noDeviceMsgView = Preconditions.checkNotNull(mNoDeviceMsg);
        final LinearLayout topSetupLayout = Preconditions.checkNotNull(mTopSetupLayout);

        final LinearLayout progressLayout = Preconditions.checkNotNull(mProgressLayout);
        final TextView topMessage = Preconditions.checkNotNull(topMessageTextView);
        innerToggleDevicesListView(isShowDeviceList, deviceList, noDeviceView,
                noDeviceSupport, noDeviceMsgView, topSetupLayout, progressLayout, topMessage, isNetworkConnected);
    }

    private void innerToggleDevicesListView(final boolean isShowDeviceList,
            final ListView deviceList,
            final LinearLayout noDeviceView,
            final LinearLayout noDeviceSupport,
            final TextView noDeviceMsgView,
            final LinearLayout topSetupLayout,
            final LinearLayout progressLayout,
            final TextView topMessage,
            boolean isNetworkConnected) {
        // The list and the no-device group always take opposite visibilities; the top setup layout
        // and the support layout follow the no-device group.
        final int deviceListVisibility = isShowDeviceList ? View.VISIBLE : View.GONE;

        final int noDeviceViewVisibility = isShowDeviceList ? View.GONE : View.VISIBLE;

        if (!isShowDeviceList) {
            // The error text is only rebuilt when the no-device view is about to show.
            noDeviceMsgView.setText(getNoDeviceErrorMsg(isNetworkConnected));
        }
            // When network switching is supported, the button is made visible and gets a handler
            // on every call; this method never hides it.
            Button networkSwitchButton = Preconditions.checkNotNull(this.mNetworkSwitchButton);
            if(NetworkSwitch.isNetworkSwitchSupported()){
                networkSwitchButton.setVisibility(View.VISIBLE);
                networkSwitchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent networkSwitchIntent = new Intent(getActivity(), NetworkSwitchActivity.class);
                        startActivity(networkSwitchIntent);
                    }
                });
            }

        // Height is 87dp per adapter result, or 0 when there is no adapter, matching
        // setDeviceListHeight.
        if (isShowDeviceList) {
            // 根据结果数设置ListView的高
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, BrStorageServiceGeneric.dipConversionToPx(getActivity(), mAdapter !=null?mAdapter.mResults.size()*87:0));
            deviceList.setLayoutParams(linearParams);

        }

        deviceList.setVisibility(deviceListVisibility);
        // The progress layout is only hidden here; showing it is left to
        // createProgressDialogAndShow.
        if (!isShowDeviceList) {
            progressLayout.setVisibility(View.GONE);
        }

        noDeviceView.setVisibility(noDeviceViewVisibility);
        topSetupLayout.setVisibility(noDeviceViewVisibility);

        if(isShowDeviceList) {
            topMessage.setText(R.string.finddevice_wifi_top_message);
        } else {
            topMessage.setText(R.string.finddevice_wifi_bottom_message);
        }
        noDeviceSupport.setVisibility(noDeviceViewVisibility);
    }

    /**
     * At most one locked dialog exists at a time; onDismiss clears the field so the next locked
     * tap can show it again.
     */
    private void createDeviceLockedDialogAndShow() {

        if (mDeviceLockedDialog == null) {
            Activity activity = Preconditions.checkNotNull(getActivity());
            String message = activity.getString(R.string.error_secure_func_locked_msg);
            String title = activity.getString(R.string.error_secure_func_locked_title);
            mDeviceLockedDialog = DialogFactory.createDeviceFuncLockedDialog(getActivity(), message, title);
            FragmentManager fg = Preconditions.checkNotNull(getSupportFragmentManager());
            mDeviceLockedDialog.show(fg, FMTAG_DEVICE_LOCKED_TAG);
        }
    }

    /**
     * The "dialog" is the inline progress layout, which the first listed device or the
     * empty-result timer hides.
     */
    private void createProgressDialogAndShow() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialogIfShowing() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread, so it works from any thread.
     */
    private void showSetupLayout() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSetupLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // actionBar上的手动添加按钮
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds an always-shown action item whose custom view opens manual entry. The activity is
        // required because it inflates the button and builds the intent.
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View prepareBtn = LayoutInflater.from(activity).inflate(R.layout.v2_common_actionbar_button, null);
        View verLine = prepareBtn.findViewById(R.id.verLine);
        verLine.setVisibility(View.INVISIBLE);
        TextView btnText = (TextView) prepareBtn.findViewById(R.id.button_text);
        btnText.setTextColor(getResources().getColor(R.color.actionbarText));
        btnText.setText(getResources().getString(R.string.finddevice_wifi_fragment_manually_button));

        LinearLayout layout = (LinearLayout) prepareBtn
                .findViewById(R.id.click_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Manual entry receives the same flags and whitelist, so it filters devices the
                // same way; a successful result ends the host in onActivityResult.
                Intent intent = new Intent(activity, WifiManuallyActivity.class);
                intent.putExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SHARE, mIsFromShare);
                intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, mWhiteList);
                intent.putExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_CDLABEL, mIsFromCDPlugin);
                intent.putExtra(FinddeviceMainActivity.EXTRA_O_IS_FROM_SCAN, mIsFromScan);
                startActivityForResult(intent, WIFI_MANUALLY_REQUESTCODE);
            }
        });

        MenuItemCompat.setActionView(menuItem, prepareBtn);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onStart() {

        // While a dialog or validation is pending, results and discovery are left alone so
        // returning to the screen does not disturb them.
        super.onStart();
        if (isDialogShowing()) {
            return;
        }
        clearOldData();
        startDiscovery();
        // Sets NFC listening to EasySetupReady each time the fragment starts.
        BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.EasySetupReady);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops discovery, cancels the timer, and hides the setup layout the timer may have
        // revealed, so the next round starts from a clean view.
        super.onPause();
        stopDiscovery();
        stopWiFiDiscovery();
        cancelSearchResultCheckTimer();
        if(mSetupLayout!=null) {
            mSetupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the host to FinddeviceMainActivity, so the fragment must live in that activity. It
     * returns true for an open locked, host or no-Wi‑Fi dialog, or for an unfinished validation
     * task; the task check applies even with no activity.
     */
    private boolean isDialogShowing() {
        if (mActvity == null) {
            mActvity = getActivity();
        }

        return (mActvity != null
                && (mDeviceLockedDialog != null
                || ((FinddeviceMainActivity) mActvity).getDialog() != null
                // 如果mNoWifiConnectionDialog不为null 说明正处于No WIFI Connetion的提示
                // 此时，应该屏蔽掉网络连接相关的操作
                || mNoWifiConnectionDialog != null) ||
                (mValidateWiFiTask != null
                        &&
                        mValidateWiFiTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED));
    }

    /**
     * Three cases: Wi‑Fi off gives only the Wi‑Fi-off message; Wi‑Fi on but not connected gives
     * header plus footer; connected gives header, the SSID line and footer, plus light-mode and
     * pre-Lollipop PJ notes when they apply.
     */
    public String getNoDeviceErrorMsg(boolean isNetworkConnected) {

        String ssid = InetUtil.getSSIDOfAP(getActivity());

        String first = getString(R.string.finddevice_wifi_fragment_nodevice_msg_header);
        String second = String.format(getString(R.string.finddevice_wifi_fragment_nodevice_msg_ssid), ssid);
        String third = getString(R.string.finddevice_wifi_fragment_nodevice_msg_footer);

        ConnectivityManager cm;
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = Preconditions.checkNotNull(cm).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        String msg;
        if(!isNetworkConnected) {
            msg = getString(R.string.error_connect_wifi_off_msg);
        } else if (info != null && !info.isConnected()) {
            msg = first + third;
        } else {
            msg = first + second + third;

            // 区分双模式
            if (NetworkSwitch.isNetworkSwitchSupported()) {
                msg = msg + "\n" + getString(R.string.error_connect_footer_msg_light_mode);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // android version that is less than 5.0 can not find PJ device
                msg = msg + "\n"
                        + getString(R.string.finddevice_wifi_fragment_pj_device_not_support_msg);
            }
        }

        return msg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful manual entry is forwarded unchanged to the host activity, which then
        // finishes.
        if (requestCode == WIFI_MANUALLY_REQUESTCODE && resultCode == RESULT_OK) {
            getActivity().setResult(RESULT_OK, data);
            getActivity().finish();
        }
        if (requestCode == RQCODE_WIFI_SETUP && wifiFragmentLCallBack != null) {
            wifiFragmentLCallBack.OnActivityResult();
        }
    }

    /**
     * Routes dialog buttons by fragment tag. On the cannot-connect dialog the neutral button opens
     * network switching, and any other button clears results and searches again.
     */
    public void onClick(AlertDialogFragment fragment, int which) {
        String tag = fragment.getTag();
        if (FMTAG_DEVICE_LOCKED_TAG.equals(tag)) {
            Log.w("FMTAG_DEVICE_LOCKED_TAG", tag);
        } else if (ValidateDeviceTask.FMTAG_CANNOTE_CONNECT_TAG.equals(tag)) {
            if (which != DialogInterface.BUTTON_NEUTRAL) {
                clearOldData();
                startDiscovery();
            } else {
                Intent networkSwitchIntent = new Intent(getActivity(), NetworkSwitchActivity.class);
                startActivity(networkSwitchIntent);
            }
        } else {
            Log.w("TAG", tag);
        }
    }

    /**
     * Nulls the dialog fields so isDialogShowing can turn false and the dialogs can be shown
     * again.
     */
    public void onDismiss(AlertDialogFragment fragment) {
        String tag = fragment.getTag();

        if (FMTAG_DEVICE_LOCKED_TAG.equals(tag)) {
            mDeviceLockedDialog = null;
        }

        if (FMTAG_NO_WIFI_CONNECTION_DIALOG.equals(tag)) {
            mNoWifiConnectionDialog = null;
        }
    }

    /**
     * Orders descriptors whose identifiers are valid IPs before those whose identifiers are not.
     * Two valid IPs compare equal, and because Collections.sort is stable they keep their arrival
     * order.
     */
    private final Comparator<ConnectorDescriptor> comparator = new Comparator<ConnectorDescriptor>() {

        @Override
        public int compare(ConnectorDescriptor descriptor, ConnectorDescriptor descriptor2) {

            String ip1 =  descriptor.getDescriptorIdentifier();
            String ip2 = descriptor2.getDescriptorIdentifier();

            if (InetUtil.isVaildIp(ip1) && InetUtil.isVaildIp(ip2)) {
                return 0;
            } else if (!InetUtil.isVaildIp(ip1)) {
                return 1;
            } else if (!InetUtil.isVaildIp(ip2)) {
                return -1;
            }

            return 0;
        }
    };


}
