package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.ThreadPools;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.status.FirmwareUpdateActivity;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;

import registry.AppRegistry;
import R.LocaleUtil;
import R.UsbHostSupport;
import validation.Checks;

import java.util.ArrayList;
import java.util.List;

import lombok.Generated;

@AndroidLayout(R.layout.printer_list)
public class FinddeviceMainActivity extends ActivityBase implements
        RadioGroup.OnCheckedChangeListener, ProgressDialogFragment.CancelCallback,
        AlertDialogFragment.DismissListener,
        AlertDialogFragment.ItemClickListener {

    public final static String whitelistExtraKey = "finddevice.whitelist"
            + FinddeviceMainActivity.class.getSimpleName();

    public static final String selectDeviceExtraKey = "finddevice.selectdevice"
            + FinddeviceMainActivity.class.getSimpleName();

    public static final String selectDeviceTypeExtraKey =
            "finddevice.selectdevice.type"
            + FinddeviceMainActivity.class.getSimpleName();

    public static final String isFromShareExtraKey =
            "finddevice.is.from.share"
            + FinddeviceMainActivity.class.getSimpleName();

    public static final String selectDeviceIconExtraKey =
            "finddevice.selectdevice.icon"
            + FinddeviceMainActivity.class.getSimpleName();

    public static final String isFromScanExtraKey =
            "finddevice.is.from.scan"
            + FinddeviceMainActivity.class.getSimpleName();

    public static final String isFromCdLabelExtraKey =
            "finddevice.is.from.cdlabel"
            + FinddeviceMainActivity.class.getSimpleName();

    private static final String NO_PERMISSION_DIALOG_TAG = FinddeviceMainActivity.class.getSimpleName() + "no.permission.dialog";

    private ActionBar actionBar = null;

    @AndroidView(R.id.wifi_type_devlist)
    private RadioButton usbTabButton;
    @AndroidView(R.id.wifi_type_nfc)
    private RadioButton networkTabButton;
    @AndroidView(R.id.pager)
    private CustomViewPager pager;
    @AndroidView(R.id.wifi_type_group)
    private RadioGroup tabGroup;
    private FragmentManager fragmentManager = null;

    private AlertDialogFragment dialog = null;
    private UsbSearchFragment usbFragment = null;
    private WifiSearchFragment wifiSearchFragment = null;
    private FindDeviceFragment deviceSearchFragment = null;
    private WifiDirectSearchFragment wifiDirectSearchFragment = null;
    private FindDeviceHelpFragment helpFragment = null;
    private NfcConnectFragment nfcFragment = null;
    private DeviceBase selectedDevice = null;

    private ArrayList<String> ipAddresses = new ArrayList<String>();
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private int currentTab = 0;
    @SaveInstance
    private boolean isFromShare = false;
    @SaveInstance
    private boolean isFromScan = false;
    private boolean isPermissionPending = false;

    private PageAdapter pagerAdapter;
    private TheApp appInstance;

    private IConnector connector = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }

        // Screen orientation Portrait only
        if (!this.getResources().getBoolean(R.bool.isSw600)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        isFromShare = intent.getBooleanExtra(isFromShareExtraKey, false);
        isFromScan = intent.getBooleanExtra(isFromScanExtraKey, false);

        if (!IconImageLoader.getInstance().isInited()) {
            IconImageLoader.getInstance().initConfig(this);
        }
        /* get local ip address */
        ipAddresses.add(LocaleUtil.getIpAddress(this));
        ipAddresses.add(System.getProperty("device.address", "255.255.255.255"));

        this.fragmentManager = this.getSupportFragmentManager();

        appInstance = Checks.requireNonNull(this.getApplicationContext());
        appInstance.getWidiInfo().load(this);
        selectedDevice = appInstance.getDeviceList().getDefault();
        this.actionBar = this.getSupportActionBar();

        /* Set tab mode */
        if (selectedDevice instanceof NfcDevice) {
            currentTab = 2;
        } else if (selectedDevice instanceof EsDevice) {
            if (selectedDevice.getConnector() instanceof PJSeriesNetConnector) {
                currentTab = 0;
            }else if(selectedDevice.getConnector() instanceof PJSeriesConnector) {
                currentTab = 1;
            }else {
                currentTab = 3;
            }
        } else {
            currentTab = 0;
        }

        RadioGroup tabGroup = Checks.requireNonNull(this.tabGroup);
        RadioButton nwTab = Checks.requireNonNull(this.networkTabButton);
        tabGroup.setOnCheckedChangeListener(this);

        if (getNfcStatus(this) == NfcStatus.NotHaveNfc) {
            nwTab.setVisibility(View.GONE);
        }

        RadioButton usbTab = Checks.requireNonNull(this.usbTabButton);
        if (isFromScan) {
            usbTab.setVisibility(View.GONE);
            currentTab = 0;
        }

        this.setupPages();
    }

    public enum NfcStatus {
        NotHaveNfc, //Not have NFC hardware.
        HaveNfc, // Have NFC but not check opened or not
        HaveNfcButNotOpen, // Have NFC but it is not enabled.
        HaveNfcAndOpened,
        Unknown
    }

    public NfcStatus getNfcStatus(Context context) {
        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter mNfcAdapter = nfcManager.getDefaultAdapter();

        if (mNfcAdapter != null) {
            if (!mNfcAdapter.isEnabled()) {
                return NfcStatus.HaveNfcButNotOpen;
            } else {
                return NfcStatus.HaveNfcAndOpened;
            }
        } else {
            return NfcStatus.NotHaveNfc;
        }
    }

    public class PageAdapter extends android.support.v4.app.FragmentPagerAdapter {
        List<Object> weakList = new ArrayList<Object>();
        private List<BaseFragment> fragments;
        private FragmentManager fragmentManager;

        public PageAdapter(FragmentManager mgr, ArrayList<BaseFragment> fragments) {
            super(mgr);
            this.fragmentManager = mgr;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentManager transaction = Checks.requireNonNull(FinddeviceMainActivity.this.fragmentManager);
            Fragment f = this.fragments.get(position);
            if (f != null) {
                transaction.beginTransaction().detach(f).commitAllowingStateLoss();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FragmentManager transaction = this.fragmentManager;
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (f != null) {
                transaction.beginTransaction().attach(f).commit();
                return f;
            } else {
                return null;
            }
        }
    }

    private void showUsbHostUnsupported() {
        if (!UsbHostSupport.hasUsbHost(this)) {
            AlertDialogFragment usbHostUnsupportedDialog = DialogFactory.createUsbHostUnsupportedDialog(this);
            usbHostUnsupportedDialog.show(this.getSupportFragmentManager(), "dialog_usb_host_unsupoorted");
        }
    }

    public class PageChangeListener implements CustomViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            int currentTab = Checks.requireNonNull(FinddeviceMainActivity.this.pager).getCurrentItem();
            ActionBar actionBar = Checks.requireNonNull(FinddeviceMainActivity.this.actionBar);
            RadioGroup tabGroup = Checks.requireNonNull(FinddeviceMainActivity.this.tabGroup);
            switch (currentTab) {
                case 0:
                    actionBar.setTitle(FinddeviceMainActivity.this.getResources()
                            .getString(R.string.m39) + " - " + FinddeviceMainActivity.this.getResources().getString(R.string.s4));
                    tabGroup.check(R.id.wifi_type_setting);
                    break;

                case 1:
                    actionBar.setTitle(FinddeviceMainActivity.this.getResources()
                            .getString(R.string.s5) + " - " + FinddeviceMainActivity.this.getResources().getString(R.string.s3));
                    tabGroup.check(R.id.wifi_type_devlist);
                    break;

                case 2:
                    actionBar.setTitle(FinddeviceMainActivity.this.getResources()
                            .getString(R.string.ja) + " - " + FinddeviceMainActivity.this.getResources().getString(R.string.s2));
                    tabGroup.check(R.id.wifi_type_nfc);
                    break;
                case 3:
                    // usb icon
                    actionBar.setTitle(FinddeviceMainActivity.this.getResources()
                            .getString(R.string.f48) + " - " + FinddeviceMainActivity.this.getResources().getString(R.string.s6));
                    tabGroup.check(R.id.wifi_type_usb);
                    showUsbHostUnsupported();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        int currentTab = Checks.requireNonNull(pager).getCurrentItem();
        int position = 0;
        switch (i) {
            case R.id.wifi_type_setting:
                position = 0;
                break;
            case R.id.wifi_type_devlist:
                position = 1;
                break;
            case R.id.wifi_type_nfc:
                position = 2;
                break;
            case R.id.wifi_type_usb:
                position = 3;
                break;
        }

        if (currentTab != position) {
            this.currentTab = position;
            pager.setCurrentItem(this.currentTab);
        }
    }

    @Generated
    public AlertDialogFragment getDialog() {
        return dialog;
    }

    public void setupPages() {
        DeviceBase selectedDevice = Checks.requireNonNull(this.selectedDevice);
        CustomViewPager pager = Checks.requireNonNull(this.pager);
        fragmentManager = Checks.requireNonNull(this.fragmentManager);
        this.helpFragment = FindDeviceHelpFragment.newInstance();
        this.helpFragment.setCallback(new FindDeviceHelpFragment.Callback() {
            @Override
            public void onManualSetup() {
                currentTab = 5;
                isPermissionPending = false;
                Checks.requireNonNull(FinddeviceMainActivity.this.pager).setCurrentItem(currentTab);
            }

            @Override
            public void onRetry() {
                currentTab = 4;
                Checks.requireNonNull(FinddeviceMainActivity.this.pager).setCurrentItem(currentTab);
            }
        });

        this.wifiSearchFragment = WifiSearchFragment.newInstance(ipAddresses, selectedDevice);
        this.wifiSearchFragment.setListener(new WifiSearchFragment.ReturnListener() {
            @Override
            public void onReturned() {
                currentTab = 0;
                Checks.requireNonNull(FinddeviceMainActivity.this.pager).setCurrentItem(currentTab);
            }
        });
        this.wifiDirectSearchFragment = WifiDirectSearchFragment.newInstance(ipAddresses, selectedDevice);
        this.deviceSearchFragment = FindDeviceFragment.newInstance(selectedDevice);
        this.nfcFragment = NfcConnectFragment.newInstance(selectedDevice);
        this.usbFragment = UsbSearchFragment.newInstance(selectedDevice);

        this.fragments.add(helpFragment);
        this.fragments.add(deviceSearchFragment);
        this.fragments.add(this.nfcFragment);
        this.fragments.add(this.usbFragment);
        this.fragments.add(this.wifiSearchFragment);
        this.fragments.add(this.wifiDirectSearchFragment);
        AppRegistry.register(ThreadPools.getExecutor());

        pagerAdapter = new PageAdapter(fragmentManager, fragments);
        pager.setAdapter(this.pagerAdapter);
        pager.setCurrentItem(this.currentTab);
        PageChangeListener change = new PageChangeListener();
        change.onPageSelected(this.currentTab);
        pager.setOnPageChangeListener(change);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.startTopActivity(this, isFromShare || isFromScan);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (IconImageLoader.getInstance().isInited()) {
            IconImageLoader.getInstance().destroy();
        }
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
        super.onBackPressed();
    }

    @Override
    protected void onBackInvoked() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        super.onBackInvoked();
    }

    @Override
    public void onCancelled2(ProgressDialogFragment dialog) {
        String tag = dialog.getTag();
        FindDeviceFragment deviceSearch = Checks.requireNonNull(deviceSearchFragment);
        UsbSearchFragment usbSearchFrag = Checks.requireNonNull(this.usbFragment);
        if (FindDeviceFragment.SEARCHING_TAG.equals(tag)) {
            deviceSearch.onSearchDialogDismissed(dialog);
        }
        if ("finddevice.usbfragment.searching".equals(tag)) {
            usbSearchFrag.onCancelled2(dialog);
        }
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        WifiSearchFragment wifiSearch = Checks.requireNonNull(wifiSearchFragment);
        WifiDirectSearchFragment wifiDirectSearch = Checks.requireNonNull(wifiDirectSearchFragment);
        FindDeviceFragment deviceSearch = Checks.requireNonNull(deviceSearchFragment);
        NfcConnectFragment nfcFrag = Checks.requireNonNull(nfcFragment);
        if ("fmtag.device.locked".equals(tag) || WifiSearchFragment.NO_WIFI_DIALOG_TAG.equals(tag)) {
            wifiSearch.onDialogDismissed(dialog);
        }

        if (WifiDirectConnectTask.WIFI_DIRECT_CANNOT_CONNECT_TAG.equals(tag)) {
            wifiDirectSearch.onDialogDismissed(dialog);
        }
        if (WifiDirectSearchFragment.NO_WIFI_DIALOG_TAG.equals(tag)) {
            wifiDirectSearch.onDialogDismissed(dialog);
        }
        if (WifiDirectConnectTask.WIFI_DIRECT_CANNOT_CONNECT_TAG.equals(tag)) {
            wifiDirectSearch.onDialogDismissed(dialog);
        }
        if (FindDeviceFragment.OPEN_BLUETOOTH_TAG.equals(tag)) {
            deviceSearch.onEnableDialogDismissed(dialog);
        }
        if ("confirm.open.nfc.dialog.tag".equals(tag)) {
            nfcFrag.onDismissed(dialog);
        }

        if (DeviceConnectTask.CANNOT_CONNECT_TAG.equals(tag)) {
            this.dialog = null;
        }

        if ("validate.usb.device.task.cannot.connect.tag".equals(tag)) {
            this.dialog = null;
        }

        if (WifiDirectConnectTask.WIFI_DIRECT_CANNOT_CONNECT_TAG.equals(tag)) {
            this.dialog = null;
        }

        if (DeviceConnectTask.FIRMWARE_UPDATE_TAG.equals(tag)) {
            this.dialog = null;
            if(wifiSearchFragment != null){
                wifiSearchFragment.resetList();
            }
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int cursor) {
        String tag = dialog.getTag();
        WifiSearchFragment wifiSearch = Checks.requireNonNull(wifiSearchFragment);
        WifiDirectSearchFragment wifiDirectSearch = Checks.requireNonNull(wifiDirectSearchFragment);
        FindDeviceFragment deviceSearch = Checks.requireNonNull(deviceSearchFragment);
        NfcConnectFragment nfcFrag = Checks.requireNonNull(nfcFragment);
        if ("fmtag.device.locked".equals(tag)) {
            wifiSearch.onDialogButtonClick(dialog, cursor);
        }
        if (WifiSearchFragment.NO_WIFI_DIALOG_TAG.equals(tag) || WifiDirectSearchFragment.NO_WIFI_DIALOG_TAG.equals(tag)) {
            if (-1 == cursor) {
                LocaleUtil.openWifiSettings(this);
            } else {

                currentTab = 0;
                Checks.requireNonNull(pager).setCurrentItem(this.currentTab);
            }

        }
        if (FindDeviceFragment.OPEN_BLUETOOTH_TAG.equals(tag)) {
            deviceSearch.onEnableDialogResult(dialog, cursor);
        }

        if ("confirm.open.nfc.dialog.tag".equals(tag)) {
            nfcFrag.onItemClick2(dialog, cursor);
        }

        if (DeviceConnectTask.CANNOT_CONNECT_TAG.equals(tag) && currentTab == 4) {
            wifiSearch.onDialogButtonClick(dialog, cursor);
        }

        if (WifiDirectConnectTask.WIFI_DIRECT_CANNOT_CONNECT_TAG.equals(tag) && currentTab == 5) {
            wifiDirectSearch.onDialogButton(dialog, cursor);
        }

        if (DeviceConnectTask.FIRMWARE_UPDATE_TAG.equals(tag)) {
            if(DialogInterface.BUTTON_POSITIVE == cursor) {
                if (connector != null) {
                    Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                    intent.putExtra("status_device_name", connector.getDevice().modelName);
                    intent.putExtra("status_inetaddress", connector.getConnectorIdentifier().toString());
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2005) {
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // failured
                        onPermissionDenied(requestCode);
                        return;
                    }
                }
                onPermissionGranted(requestCode);
            } else {
                onPermissionDenied(requestCode);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        isPermissionPending = false;
        if (requestCode == 2004) {
            if (wifiDirectSearchFragment != null)
                wifiDirectSearchFragment.checkLocationAndSearch();
        } else if (requestCode == 2005) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!PermissionHelper.hasPermissions(this, PermissionHelper.nearbyAndLocationPermissions(), 26)) {
                    requestPermissions(
                            new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                            2005);
                } else if (nfcFragment != null) {
                    nfcFragment.onConnectClicked();
                }
            } else if (nfcFragment != null) {
                nfcFragment.onConnectClicked();
            }
        } else if (requestCode == 2009) {
            if (deviceSearchFragment != null) {
                deviceSearchFragment.permissionRequested = false;
                deviceSearchFragment.startSearch();
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        isPermissionPending = false;
        if (requestCode == 2005) {
            AlertDialogFragment noPermissionDialog = DialogFactory.createNoPermissionDialog(getApplicationContext());
            noPermissionDialog.show(this.getSupportFragmentManager(), NO_PERMISSION_DIALOG_TAG);
        } else if (requestCode == 2004) {
            if (wifiDirectSearchFragment != null)
                wifiDirectSearchFragment.showErrorState();
        } else if (requestCode == 2009) {
            if (deviceSearchFragment != null) deviceSearchFragment.permissionRequested = false;
        }
    }

    @Generated
    public boolean isPermissionPending() {
        return this.isPermissionPending;
    }

    @Generated
    public void setConnector(IConnector connector) {
        this.connector = connector;
    }

    @Generated
    public void setDialog(AlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Generated
    public void setPermissionPending(boolean permissionPending) {
        this.isPermissionPending = permissionPending;
    }
}
