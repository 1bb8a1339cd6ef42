/*
 * Drives the home screen: it shows the selected device, the print and scan buttons and a pager of
 * launch shortcuts, and reacts when the user picks a new device. A device pick arrives through
 * onActivityResult, initOnCreate or setDeviceConnection, which fill connector, deviceType and
 * bitmap and then post a DeviceChangeTask. That task stores the device in the shared TheApp
 * settings on a background thread and waits for a supply CheckerTask; back on the main thread it
 * redraws the buttons and banner and may open a support page. On resume, handleResume either runs
 * onDeviceReady, which shows teaser dialogs before the firmware check, or shows a share dialog
 * when TheApp reports a changed device. The shareRequested, paused and refreshPending flags carry
 * state between these callbacks and the activity lifecycle.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import app.print.companion.AppInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.BarracudaPrefs;
import com.obvovan.mfc.brprint.generic.BrotherAppEntry;
import com.obvovan.mfc.brprint.generic.DeviceOtherAppInfo;
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.brprint.generic.FirmwareChecker;
import com.obvovan.mfc.brprint.generic.OtherAppGenericInfo;
import com.obvovan.mfc.brprint.generic.PrintServiceAppInfo;
import com.obvovan.mfc.brprint.generic.ScannerAppEntry;
import com.obvovan.mfc.brprint.generic.SflFeatureDetector;
import com.obvovan.mfc.brprint.generic.SflFeatures;
import com.obvovan.mfc.brprint.v2.dev.ArrayUuidList;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.obvovan.mfc.brprint.v2.dev.func.PluginGenericFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunc;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.supply.CheckerCallback;
import com.obvovan.mfc.brprint.v2.supply.CheckerTask;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.supply.SupplyUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ServiceUiConfig;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.AuthPasswordStore;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.BocTopBanner;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.TopDeviceButton;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ImageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ManagedDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.TeaserPageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.brprint.v2.ui.status.FirmwareUpdateActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.firmupdate.CheckException;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.mfc.firmupdate.MibCheckListener;
import com.obvovan.mfc.firmupdate.NewVersionInfo;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.usb.UsbConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;
import com.google.common.base.Predicate;

import app.copy.CopyOptions;
import app.filer.FileExtensions;
import app.firmwareupdate.FirmwareUpdateThread;
import R.LocaleUtil;
import R.DeviceTypeUtil;
import R.NetworkUtils;
import topscreen.ShareLogTask;
import topscreen.ShareRecordStore;
import topscreen.TopPagerAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

/**
 * Besides its lifecycle methods, the activity is the listener for alert dialogs (onItemClick2,
 * onDismissed), for the image dialog that offers a firmware update (onDialogResult) and for the
 * supply CheckerTask (onCheckResult), so each dialog result is routed here by its fragment tag.
 */
@AndroidLayout(R.layout.main)
public class TopActivity extends ActivityBase implements AlertDialogFragment.ItemClickListener, AlertDialogFragment.DismissListener, CheckerCallback, ImageDialogFragment.ResultListener {
    /**
     * Static, so one time stamp is shared by every instance of the screen; it starts at 0, which
     * makes the first tap look far from any earlier one.
     */
    private static long lastClickTime = 0;
    /**
     * The activity itself, kept as a Context for building dialogs and adapters from inner classes
     * and listeners.
     */
    private Context appContext = this;
    @AndroidView(R.id.button_row)
    private View buttonRow;
    @AndroidView(R.id.deviceButton)
    private TopDeviceButton deviceButton = null;
    @AndroidView(R.id.pager)
    private ViewPager pager = null;
    @AndroidView(R.id.pagerIndicator)
    private TopPagerIndicator pagerIndicator = null;
    @AndroidView(R.id.info_button)
    private ImageButton infoButton;
    @AndroidView(R.id.print_func_button)
    private TopFuncButton printFuncButton;
    @AndroidView(R.id.top_bock_banner)
    private BocTopBanner banner;
    @AndroidView(R.id.scan_func_button)
    private TopFuncButton scanFuncButton;
    /**
     * Filled by applyDeviceResult or setDeviceConnection before a DeviceChangeTask is created; the
     * task's constructor and sendPrintTicket both read it and expect it to be non-null.
     */
    private IConnector connector;
    /**
     * Icon of the newly chosen device, handed to TheApp.setCurrentDevice together with connector
     * and deviceType.
     */
    private Bitmap bitmap;
    /**
     * Filled by buildPluginList and read by hasUninstalledPlugins and updatePluginStates; it stays
     * empty until buildPluginList has run.
     */
    private List<OtherAppGenericInfo> pluginList = new ArrayList();
    /**
     * Holds the running DeviceChangeTask, so handleResume can skip redrawing while it works and
     * cancelDeviceTask can stop it.
     */
    public AsyncTaskWithTPE<?, ?, ?> currentTask = null;
    /**
     * The fragment manager that manages dialogs vended by this class.
     */
    private final FragmentManager fragmentManager = checkNotNull(getSupportFragmentManager(), "getSupportFragmentManager()");
    /**
     * Starts as "UnknownDevice"; a picker result with that type does not start a device change.
     */
    private String deviceType = requireNonNull("UnknownDevice");
    /**
     * The Bundle passed to onCreate; it is null only on a fresh start, which is how the
     * select-device prompt avoids reappearing after a recreation.
     */
    private Bundle savedState;
    /**
     * Device that was the default when the picker was opened; DeviceChangeTask applies default
     * cloud tickets only when this was a NoDevice.
     */
    DeviceBase previousDevice = null;
    /**
     * The share dialog shown after a device change; onPause dismisses it and sets the field back
     * to null.
     */
    private AlertDialogFragment shareDialog = null;
    /**
     * Tells handleResume to build a fresh pager adapter instead of reusing the current one; it is
     * reset after every resume.
     */
    private boolean refreshPending = false;
    /**
     * True until the first resume, so the first resume always builds a new adapter.
     */
    private boolean firstResume = true;
    /**
     * Set in onPause and cleared in handleResume; the firmware callbacks show no dialog while it
     * is true.
     */
    private boolean paused = false;
    /**
     * Set when this screen itself opened the support page or the supply notice page, so the next
     * resume skips onDeviceReady once instead of stacking teaser and firmware dialogs on top of
     * that flow.
     */
    private boolean shareRequested = false;
    /**
     * Status passed to the teaser dialogs; DeviceChangeTask resets it to Unregistered and then
     * reads the new device's value in the background.
     */
    private OidFactory.BrMySoraClientStatus brMySoraStatus = OidFactory.BrMySoraClientStatus.Unregistered;

    /**
     * Opens the share record store, asks whether this model and serial pair is already recorded
     * and closes the store again before returning the answer.
     */
    private boolean isDeviceRegistered(String modelName, String serialNo) {
        final ShareRecordStore shareRecordStore = ShareRecordStore.open(getBaseContext());
        boolean registered = shareRecordStore.contains(modelName, serialNo);
        ShareRecordStore.close();

        return registered;
    }

    /**
     * Updates the shared time stamp on every call and reports a double tap when two taps are
     * between 1 and 499 ms apart. Example: taps at 1000 ms and 1300 ms give an interval of 300, so
     * true; an interval of 0 or of 500 or more gives false.
     */
    private boolean isDoubleTap() {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastClickTime;
        lastClickTime = currentTime;
        return intervalTime > 0 && intervalTime < 500; //500ms
    }

    /**
     * Reports whether at least one plugin in pluginList should be flagged on the info button: in
     * its notice period, not installed, not dismissed for the current year and in region.
     */
    private boolean hasUninstalledPlugins() {
        PackageManager pm = getPackageManager();
        List<OtherAppGenericInfo> apps = requireNonNull(pluginList);
        boolean result = false;

        List<OtherAppGenericInfo> notInstalledApps = new ArrayList<>();

        for (OtherAppGenericInfo app : apps) {
            // In the United States one teaser app is skipped, elsewhere (where the teaser country
            // is supported) the other one is, so the app already promoted by the teaser never also
            // turns the info icon into a warning.
            if (TeaserPageHelper.isUnitedStates()) {
                if ("com.obvovan.printerproplus".equalsIgnoreCase(requireNonNull(app).packageName)) {
                    continue;
                }
            } else if (TeaserPageHelper.isTeaserCountrySupported() && "com.obvovan.mysupplies".equalsIgnoreCase(requireNonNull(app).packageName)) {
                continue;
            }

            OtherAppGenericInfo info = requireNonNull(app);
            boolean isInNoticePeriod = info.isInNoticePeriod(); // 通知期間内
            boolean isInstalled = info.isInstalled(pm);  //インストールされていません場所の通知
            // The current calendar year is the key under which each plugin's dismissed flag is
            // stored, so a dismissal applies only to that year.
            int noticeYear = Calendar.getInstance().get(Calendar.YEAR);
            boolean isDismissed = info.isNoticeDismissed(this, noticeYear);  //フラグ
            // As a side effect, a plugin whose notice is not dismissed for this year has its
            // stored notice preferences cleared.
            if (!isDismissed) {
                info.clearNoticePrefs(this);  //フラグを消す
            }
            boolean isInRegion = info.isInRegion();  //国判断

            // All four conditions must hold; for example, an app that is installed is never
            // flagged, even inside its notice period.
            if (isInNoticePeriod && !isInstalled && !isDismissed && isInRegion) {
                notInstalledApps.add(app);  // コレクションにプラグインを追加する
            }
        }
        if (!notInstalledApps.isEmpty()) {
            result = true;
        }
        return result;
    }

    /**
     * Shows the supply notice only for a default device whose friendly name BarracudaPrefs
     * supports, and only while its stored state still asks for the page.
     */
    private boolean shouldShowSupplyNotice() {
        final String modelName = getApplicationContext().getDeviceList().getDefault().getFriendlyName();
        return BarracudaPrefs.isSupportedModel(modelName) && BarracudaPrefs.needsShow(getBaseContext());
    }

    /**
     * Rebinds all device-related views after the layout has been inflated again; used by
     * onConfigurationChanged.
     */
    private void refreshDeviceView() {
        TheApp theApp = super.getApplicationContext();
        updateInfoButton();
        updateFuncButtons(true);
        DeviceBase deviceBase = theApp.getDeviceList().getDefault();
        if (TeaserPageHelper.isTeaserEnabled()) {
            updateBanner(theApp, deviceBase);
        }
        // Looked up again rather than reusing the field, because setContentView replaced the old
        // view tree and the old reference would point at a view no longer on screen.
        deviceButton = (TopDeviceButton) checkNotNull(findViewById(R.id.deviceButton), "this.deviceButton");
        deviceButton.setDevice(deviceBase);
        TeaserPageHelper.refreshTeaserDialog(this);
    }

    /**
     * Main resume logic, called from onResume only when TheApp is ready; the check here repeats
     * that guard and finishes the screen if the app is not ready.
     */
    private void handleResume(TheApp theApp) {
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }
        paused = false;

        FuncList funcList = theApp.getFuncList();
        DeviceBase deviceBase = theApp.getDeviceList().getDefault();
        boolean deviceChanged = theApp.isDeviceChanged();
        // Runs the device-ready flow only when the device is unchanged; a changed device is
        // handled below with the share dialog instead.
        if (!deviceChanged) {
            // When BarracudaPrefs asks for a check, the check state is written as 1 before
            // deciding whether to show the supply page or carry on with onDeviceReady.
            if (BarracudaPrefs.needsCheck(getBaseContext())) {
                BarracudaPrefs.setCheckState(getBaseContext(), 1);
                // Example: with shareRequested true after returning from the support page, the
                // supply page opens and the flag is cleared, so onDeviceReady does not run on this
                // resume.
                if (shouldShowSupplyNotice() || shareRequested) {
                    startBarracudaPage(true);
                    shareRequested = false;
                } else {
                    onDeviceReady(theApp, deviceBase);
                }
            } else {
                // A pending share request only consumes the flag; onDeviceReady runs on the
                // following resume.
                if (shareRequested) {
                    shareRequested = false;
                } else {
                    onDeviceReady(theApp, deviceBase);
                }
            }
        }

        funcList.onResume(this);
        // Redraws the device button from TheApp on every resume, since another screen may have
        // changed the default device.
        checkNotNull(deviceButton, "this.deviceButton").setDevice(theApp.getDeviceList().getDefault());

        // The first resume and any device change force a new pager adapter, because the set of
        // functions may differ.
        if (firstResume || deviceChanged) {
            refreshPending = true;
            firstResume = false;
        }

        // While a DeviceChangeTask is running, its onPostExecute2 redraws the buttons, so they are
        // not drawn here from a half-applied device.
        if (currentTask == null || currentTask.getStatus() != AsyncTaskWithTPE.Status.RUNNING) {
            updateFuncButtons(refreshPending);
        }
        // Cleared even when the redraw was skipped, so a forced refresh does not carry over to a
        // later resume.
        refreshPending = false;

        // After a device change the flag in TheApp is cleared, every managed dialog is dismissed
        // and the share dialog is shown; its dismissal continues in onDismissed under the tag
        // "dialog_change_device_share".
        if (deviceChanged) {
            theApp.setDeviceChanged(false);

            dismissDialogs();

            shareDialog = DialogFactory.createChangeDeviceShareDialog(appContext);
            shareDialog.show(fragmentManager, "dialog_change_device_share");
        }
    }

    /**
     * Starts a FirmwareUpdateThread that queries the OID string in mibValue at inetAddress;
     * devices that support MIB set get the thread variant that also takes their phoenix adapter.
     * fetchSupplyLevel and fetchSupplyCount follow the same pattern with other OID strings.
     */
    public void fetchSupplyStatus(WifiDevice wifidevice, String inetAddress, int sessionID) throws NotHasCapabilityException {
        FirmwareUpdateThread fuThread = null;
        String mibValue = "1.3.6.1.4.1.2435.2.4.3.2435.5.44.3.1.5.1";
        if (wifidevice.isSupportMIBSet()) {
            fuThread = new FirmwareUpdateThread(inetAddress, mibValue, sessionID, wifidevice.getPhoenixAdapter());
        } else {
            fuThread = new FirmwareUpdateThread(inetAddress, mibValue, sessionID);
        }
        // The thread runs on its own; this method returns at once and reports no result to the
        // caller.
        fuThread.start();
    }

    public void fetchSupplyLevel(WifiDevice wifidevice, String inetAddress, int sessionID) throws NotHasCapabilityException {
        FirmwareUpdateThread fuThread = null;
        String mibValue = "1.3.6.1.4.1.2435.2.4.3.2435.5.44.4.0";
        if (wifidevice.isSupportMIBSet()) {
            fuThread = new FirmwareUpdateThread(inetAddress, mibValue, sessionID, wifidevice.getPhoenixAdapter());
        } else {
            fuThread = new FirmwareUpdateThread(inetAddress, mibValue, sessionID);
        }
        fuThread.start();
    }

    public void fetchSupplyCount(WifiDevice wifidevice, String inetAddress, int sessionID) throws NotHasCapabilityException {
        FirmwareUpdateThread fuThread = null;
        String mibValue = "1.3.6.1.4.1.2435.2.4.3.2435.5.36.32.0";
        if (wifidevice.isSupportMIBSet()) {
            fuThread = new FirmwareUpdateThread(inetAddress, mibValue, sessionID, wifidevice.getPhoenixAdapter());
        } else {
            fuThread = new FirmwareUpdateThread(inetAddress, mibValue, sessionID);
        }
        fuThread.start();
    }

    /**
     * Saves the current feature settings; an IOException is only printed, so a failed save does
     * not stop the device change.
     */
    private void saveDeviceSettings() {
        try {
            ConfigStore.saveCurrentSfl();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the model and serial pair so that the support page opens only once per device; the
     * store is closed right after adding.
     */
    private void saveShareRecord(final String modelName, final String serialNo) {
        ShareRecordStore.open(getBaseContext()).add(modelName, serialNo);
        ShareRecordStore.close();
    }

    /**
     * Detects the device's features on a new thread, because the detection can block. When
     * detection throws IOException the shared SflFeatures instance is reset and those defaults are
     * saved instead.
     */
    private void saveWifiDeviceInfo(DeviceBase deviceBase) {
        final DeviceBase device = deviceBase;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SflFeatureDetector detector = new SflFeatureDetector(device);
                SflFeatures features;
                try {
                    features = detector.detectSflFeatures();
                } catch (IOException e) {
                    features = SflFeatures.getInstance();
                    features.reset();
                }
                ConfigStore.saveSfl(features);
            }
        }).start();
    }

    /**
     * Rebuilds pluginList from scratch: first the fixed app entries that pass their own region and
     * exclusion checks, then every valid app from the startup helper that is in region and not
     * excluded.
     */
    private void buildPluginList() {
        requireNonNull(pluginList).clear();
        PrintServiceAppInfo printServiceAppInfo = PrintServiceAppInfo.getInstance(this);
        if (requireNonNull(printServiceAppInfo).isInRegion() && !requireNonNull(printServiceAppInfo).isAmazon()) {
            requireNonNull(pluginList).add(printServiceAppInfo);
        }
        ScannerAppEntry scannerAppEntry = ScannerAppEntry.getInstance(this);
        if (requireNonNull(scannerAppEntry).isInRegion() && !requireNonNull(scannerAppEntry).isAmazon()) {
            requireNonNull(pluginList).add(scannerAppEntry);
        }
        BrotherAppEntry brotherAppEntry = BrotherAppEntry.getInstance(this);
        if (requireNonNull(brotherAppEntry).isInRegion() && !requireNonNull(brotherAppEntry).isAmazon()) {
            requireNonNull(pluginList).add(brotherAppEntry);
        }
        List<AppInfo> appInfos = TheApp.getInstance().getStartupHelper().getApps();
        // The raw Iterator needs the cast to AppInfo; entries that are not valid are skipped
        // before a DeviceOtherAppInfo is looked up or created.
        for (final Iterator it = appInfos.iterator(); it.hasNext(); ) {
            final AppInfo appInfo = (AppInfo) it.next();
            if (appInfo.isValid()) {
                final DeviceOtherAppInfo deviceOtherApp = DeviceOtherAppInfo.getOrCreate(appInfo);
                if (requireNonNull(deviceOtherApp).isInRegion() && !requireNonNull(deviceOtherApp).isExcluded()) {
                    requireNonNull(pluginList).add(deviceOtherApp);
                }
            }
        }
    }

    /**
     * Shows the warning icon while any plugin still needs attention; otherwise it first updates
     * the stored dismissed flags and then shows the normal icon.
     */
    private void updateInfoButton() {
        final ImageButton infoButton = requireNonNull(this.infoButton);
        if (hasUninstalledPlugins()) {
            infoButton.setImageResource(R.drawable.bt_info_warning);
        } else {
            updatePluginStates();
            infoButton.setImageResource(R.drawable.bt_info);
        }
    }

    /**
     * Makes each plugin's dismissed flag for the current year follow its notice period: outside
     * the period a set flag is cleared, inside the period an unset flag is set. This runs only
     * when hasUninstalledPlugins found nothing to flag.
     */
    private void updatePluginStates() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (final OtherAppGenericInfo otherApp : requireNonNull(pluginList)) {
            if (!otherApp.isInNoticePeriod()) {
                if (otherApp.isNoticeDismissed(this, currentYear)) {
                    otherApp.setNoticeDismissed(false, this, currentYear);
                }
            } else if (otherApp.isInNoticePeriod()) {
                if (!otherApp.isNoticeDismissed(this, currentYear)) {
                    otherApp.setNoticeDismissed(true, this, currentYear);
                }
            }
        }
    }

    /**
     * Returns true only when the saved Bundle carries a session id that differs from
     * TheApp.sessionId and the app is not ready; onCreate then stops early. A null Bundle, as on a
     * fresh start, always gives false.
     */
    private boolean isDeviceChangedSinceSave(Bundle bundle) {
        if (bundle != null) {
            String old = bundle.getString("key_uuid", "");
            if (!TheApp.sessionId.equals(old) && !TheApp.getInstance().isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the supply notice page with request code 2002, which onActivityResult uses to clear
     * shareRequested, and writes the show state 1 so the page is recorded as shown.
     */
    private void startBarracudaPage(boolean appVerUpdate) {
        Intent intent = new Intent(this, BarracudaPageActivity.class);
        intent.putExtra("appVersionUpdate", appVerUpdate);
        startActivityForResult(intent, 2002);
        BarracudaPrefs.setShowState(getBaseContext(), 1);
    }

    /**
     * Marks the screen as resumed and, when the teaser applies to this device, offers the regional
     * teaser dialog. The firmware check is chained onto the dialog's dismissal, or runs at once
     * when no dialog is shown, so it never overlaps the teaser.
     */
    private void checkPluginTeaser() {
        final TheApp theApp = getApplicationContext();
        final DeviceBase device = theApp.getDeviceList().getDefault();
        setResumed(true);
        if (TeaserPageHelper.isTeaserEnabled() && TeaserPageHelper.shouldSkipWifiTeaser(theApp, device)) {
            boolean isDialogShowing = false;

            if (TeaserPageHelper.isUnitedStates()) {
                isDialogShowing = TeaserPageHelper.showTeaserPageForUrlIfAllowed(
                    this,
                    "com.obvovan.printerproplus",
                    getSupportFragmentManager(),
                    TeaserPageDialogFragment.Style.TwoButtons,
                    brMySoraStatus,
                    new TeaserPageDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            checkWifiFirmware(device, theApp);
                        }
                    });
            } else if (TeaserPageHelper.isTeaserCountrySupported()) {
                isDialogShowing = TeaserPageHelper.showTeaserPageIfAllowed(
                    this,
                    "com.obvovan.mysupplies",
                    device.getFriendlyName(),
                    getSupportFragmentManager(),
                    TeaserPageDialogFragment.Style.TwoButtons,
                    brMySoraStatus,
                    new TeaserPageDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            checkWifiFirmware(device, theApp);
                        }
                    });
            }

            // The teaser helper reports false when it chose not to show a dialog; in that case no
            // dismissal will come, so the check runs now.
            if (!isDialogShowing) {
                checkWifiFirmware(device, theApp);
            }
        } else {
            checkWifiFirmware(device, theApp);
        }
    }

    /**
     * Shown at start-up when NetworkUtils reports the feature enabled; its result is handled in
     * onItemClick2 under the tag "dialog_nfc_beam_abandoned".
     */
    private void showNfcBeamAbandonedDialog() {
        final AlertDialogFragment dialog = DialogFactory.createNfcBeamAbandonedDialog(this);
        dialog.show(fragmentManager, "dialog_nfc_beam_abandoned");
    }

    /**
     * The tag decides how onItemClick2 handles the answer: the "_oncreate" tag only offers the
     * device picker, while the other also allows going on without a device.
     */
    private void showSelectDeviceDialog(Context context, FragmentManager fragmentManager, String tag) {
        final AlertDialogFragment dialog = DialogFactory.createSelectDeviceDialog(context);
        dialog.show(fragmentManager, tag);
    }

    /**
     * Refreshes the supply readings, then opens a support page in a browser with the country,
     * language, series name and serial as query parameters. Spaces in the series name become %20,
     * so a name such as "AB 1234" is sent as "AB%201234". The result comes back with request code
     * 2001.
     */
    private void openSupportPage(String modelName, String serialNo) {
        updateBocSupply();

        final String language = LocaleUtil.getLanguage(this).toUpperCase();
        final String url = "https://support.vendor.example/g/s/sp/appinfo/redirect.html" +
                "?c=" + appContext.getResources().getConfiguration().locale.getCountry().toUpperCase() +
                "&lang=" + language +
                "&prod=" + SupplyInfo.extractModelNameOnlySeries(modelName).replace(" ", "%20") +
                "&serial=" + serialNo;

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivityForResult(intent, 2001);
    }

    /**
     * Configure the settings and handle events related to selecting a device.
     */
    private void initOnCreate() {
        // Runs either at creation time or after storage permission is granted, never both for the
        // same launch, because onCreate returns before calling this when permission is still being
        // requested.
        Intent intent = getIntent();

        // When launched after the settings flow finished, the intent is treated like a device
        // picker result and only the device change runs.
        if (intent != null && intent.getBooleanExtra("key_from_setting_completed", false)) {
            final String deviceType = intent.getStringExtra(FinddeviceMainActivity.selectDeviceTypeExtraKey);
            this.applyDeviceResult(0, Activity.RESULT_OK, intent);
            this.bitmap = intent.getParcelableExtra(FinddeviceMainActivity.selectDeviceIconExtraKey);

            // The DeviceChangeTask is posted to the main looper, so it starts after onCreate has
            // returned and the views are in place.
            if (!deviceType.equals("UnknownDevice")) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentTask = new DeviceChangeTask().execute(new Void[0]);
                    }
                });
            }
        } else {
            // Normal launch: the plugin list is built here first, since updateInfoButton in
            // onResume reads it.
            super.setResumed(true);
            buildPluginList();

            TheApp theApp = getApplicationContext();
            final DeviceBase device = theApp.getDeviceList().getDefault();

            // For models that BarracudaPrefs supports, cached teaser UI data and stored
            // registration information are cleared at every launch.
            if (BarracudaPrefs.isSupportedModel(device.getFriendlyName())) {
                TeaserPageHelper.clearUiInfo(this);
                BasUtil.clearRegistrationInfo(TopActivity.this);
                BasUtil.clearAfterUpdateInfo(TopActivity.this);
            }

            // The NFC dialog takes precedence; when it is answered, onItemClick2 shows the
            // select-device prompt if there is still no device.
            if (NetworkUtils.isFeatureEnabled(getBaseContext())) {
                showNfcBeamAbandonedDialog();
            } else if (device instanceof NoDevice && savedState == null) {
                showSelectDeviceDialog(this, fragmentManager, "dialog_selectdevice_or_later_oncreate");
            }
            // When the device changed, handleResume shows the share dialog instead, so the
            // start-up teaser and firmware checks are not run here.
            if (!theApp.isDeviceChanged()) {
                checkPluginsOnStart(theApp, device);
                // Fax polling is started only for Wi-Fi devices whose connector DeviceTypeUtil
                // classifies as the laser model type it checks for.
                if (DeviceTypeUtil.isCdwLaserModel(device.getConnector()) && device instanceof WifiDevice) {
                    new FaxPollingTask().execute(new Void[0]);
                }
            }

            BfirstLogUtils.setLogDeviceInfo(device);
        }
    }

    /**
     * Cancels the running device change, interrupting it if needed, and forgets it so a later
     * resume does not wait on it.
     */
    private void cancelDeviceTask() {
        if (currentTask != null) {
            (currentTask).cancel(true);
        }
        currentTask = null;
    }

    /**
     * Shows the home-screen banner only when the teaser applies to this device and
     * TeaserPageHelper allows it for the device's client status; otherwise the banner is hidden.
     * It does nothing when the layout has no banner.
     */
    private void updateBanner(TheApp theapp, DeviceBase device) {
        if (banner == null) {
            return;
        }
        if (!TeaserPageHelper.shouldSkipWifiTeaser(theapp, device)) {
            banner.setVisibility(View.GONE);
            return;
        }

        // Before the status is checked, a changed teaser page URL is written to the stored
        // registration values so later clicks use the current page.
        if (BasUtil.isTeaserPageChanged(getBaseContext())) {
            BasUtil.saveRegistrationValue(getBaseContext(),
                BasUtil.RegistrationUrlType.SpecifiedTeaserPage.getSharedKey(),
                BasUtil.getTeaserPageUrl());
        }

        OidFactory.BrMySoraClientStatus status = ((WifiDevice) device).getMibvalBrMySoraClientStatus();

        if (TeaserPageHelper.canShowTopBanner(TopActivity.this, status)) {
            String displayString = BasUtil.getDisplayText(TopActivity.this,
                    BasUtil.DisplayTextType.HomeScreenBanner);
            banner.setVisibility(View.VISIBLE);
            banner.setDisplayText(displayString);
            // Closing the banner stores that it should not be shown again and hides it at once.
            banner.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cross button have been clicked.
                    TeaserPageHelper.setTopBannerShowAgain(TopActivity.this, false);
                    banner.setVisibility(View.GONE);
                }
            });
            // A click on the banner text opens the regional app's teaser URL when that app is
            // installed, and otherwise shows the single-button teaser dialog; the dialog gets no
            // dismiss listener because no check has to follow.
            banner.setDiplayTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TeaserPageHelper.isUnitedStates()) {
                        // Banner text have been clicked and application is installed.(US)
                        if (TeaserPageHelper.isAppInstalled(TopActivity.this, "com.obvovan.printerproplus")) {
                            TeaserPageHelper.openTeaserUrl(TopActivity.this, "com.obvovan.printerproplus");
                        } else {
                            // Show dialog page
                            TeaserPageHelper.showTeaserPageForUrl(
                                TopActivity.this,
                                "com.obvovan.printerproplus",
                                getSupportFragmentManager(),
                                TeaserPageDialogFragment.Style.SingleButton,
                                null);
                        }
                    } else if (TeaserPageHelper.isTeaserCountrySupported()) {
                        // Banner text have been clicked and application is installed.(excluding US)
                        if (TeaserPageHelper.isAppInstalled(TopActivity.this, "com.obvovan.mysupplies")) {
                            TeaserPageHelper.openTeaserUrl(TopActivity.this, "com.obvovan.mysupplies");
                        } else {
                            // Show dialog page
                            TeaserPageHelper.showTeaserPage(
                                TopActivity.this,
                                "com.obvovan.mysupplies",
                                device.getFriendlyName(),
                                getSupportFragmentManager(),
                                TeaserPageDialogFragment.Style.SingleButton,
                                null);
                        }
                    }
                }
            });
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the print and scan functions to their buttons and the TopSmallLaunch functions to the
     * pager. With newAdapter false an existing adapter is only told that its data changed, which
     * keeps the current page.
     */
    private void updateFuncButtons(boolean newAdapter) {
        int buttonCount = 0;
        final ArrayUuidList funcList = super.getApplicationContext().getFuncList();
        if (funcList.containsUuid(PrintFunc.UUID_SELF)) {
            final FuncBase func = requireNonNull((FuncBase) funcList.get(PrintFunc.UUID_SELF));
            final TopFuncButton button = requireNonNull(printFuncButton);
            func.setButtonIcon(requireNonNull(getResources().getDrawable(R.drawable.bt_top_print)));
            button.setFunc(func);
            button.setOnTopFuncButtonListener(funcClickListener);
            button.setVisibility(func.getVisibility());
            // Counts the visible big buttons; example: print visible and scan gone gives 1, so the
            // row is hidden, while both visible gives 2 and the row is shown.
            buttonCount += func.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        if (funcList.containsUuid(ScanFunc.UUID_SELF)) {
            final FuncBase func = requireNonNull((FuncBase) funcList.get(ScanFunc.UUID_SELF));
            final TopFuncButton button = requireNonNull(scanFuncButton);
            func.setButtonIcon(requireNonNull(getResources().getDrawable(R.drawable.bt_top_scan)));
            button.setFunc(func);
            button.setOnTopFuncButtonListener(funcClickListener);
            button.setVisibility(func.getVisibility());
            buttonCount += func.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        requireNonNull(buttonRow).setVisibility(buttonCount <= 1 ? View.GONE : View.VISIBLE);

        // The adapter is built on every call, but it is only used when a new adapter is needed or
        // the pager has none yet.
        final TopPagerAdapter adapter = new TopPagerAdapter(appContext, requireNonNull(funcList.subList(topSmallLaunchFilter)))
                .setOnFuncClickListener(funcClickListener);
        if (newAdapter) {
            requireNonNull(pager).setAdapter(adapter);
        } else {
            PagerAdapter currentAdapter = requireNonNull(pager).getAdapter();
            if (currentAdapter == null) {
                requireNonNull(pager).setAdapter(adapter);
            } else {
                currentAdapter.notifyDataSetChanged();
            }
        }
        // Rebinds the indicator after any adapter change so its page dots match the pager.
        requireNonNull(pagerIndicator).setViewPager(pager);
    }

    /**
     * Shared click handler for all function buttons. It ignores clicks while finishing, clicks
     * from views that are not TopFuncButton and double taps, and stores selectedFuncUuid so the
     * "later" answer of the select-device dialog can still launch the tapped function.
     */
    private View.OnClickListener funcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFinishing() || v == null || !(v instanceof TopFuncButton) || isDoubleTap()) {
                return;
            }
            final FuncBase func = ((TopFuncButton) v).getFunc();
            final FragmentManager fm = fragmentManager;

            if (func != null) {
                selectedFuncUuid = func.getUuid();
                // The exact class check means only a missing device asks the user to choose one;
                // Wi-Fi devices get the fragment manager so the function can show its own dialogs.
                if (NoDevice.class.equals(func.getDevice().getClass())) {
                    showSelectDeviceDialog(appContext, fm, "dialog_selectdevice_or_later");
                } else if (func.getDevice() instanceof WifiDevice) {
                    func.onClickTopFuncButton(fm, appContext);
                } else {
                    func.onClickTopFuncButton(appContext);
                }
            }
        }
    };

    /**
     * Read back in onItemClick2 when the user answers "later" in the select-device dialog.
     */
    @SaveInstance
    private UUID selectedFuncUuid = null;

    /**
     * Keeps functions in the TopSmallLaunch category that are currently visible; apply is the
     * Guava Predicate entry point and only delegates to matches.
     */
    private final Predicate<FuncBase> topSmallLaunchFilter = new Predicate<FuncBase>() {
        public boolean matches(FuncBase func) {
            return FuncBase.Category.TopSmallLaunch.equals(requireNonNull(func).getCategory()) && requireNonNull(func).getVisibility() == View.VISIBLE;
        }

        @Override
        public boolean apply(FuncBase func) {
            return matches(func);
        }
    };

    /**
     * Runs the steps that follow a resume with an unchanged device: with the teaser enabled it may
     * move stored update info, refresh the banner and go through checkPluginTeaser, which ends in
     * the firmware check; otherwise the firmware check runs at once.
     */
    private void onDeviceReady(TheApp theApp, final DeviceBase device) {
        if (TeaserPageHelper.isTeaserEnabled()) {
            if (TeaserPageHelper.shouldSkipWifiTeaser(theApp, device)) {
                BasUtil.moveAfterUpdateInfo(TopActivity.this);
            }
            updateBanner(theApp, device);

            checkPluginTeaser();
        } else {
            checkWifiFirmware(device, theApp);
        }
    }

    /**
     * Start-up counterpart of checkPluginTeaser. When registration is needed it starts the service
     * registration and then offers the teaser, deferring the firmware check until the dialog
     * closes. When no registration is needed it runs the check and starts a ShareLogTask for the
     * device.
     */
    private void checkPluginsOnStart(final TheApp theApp, final DeviceBase device) {
        if (TeaserPageHelper.isTeaserEnabled() && TeaserPageHelper.shouldSkipWifiTeaser(theApp, device)) {
            // Example: isBasApiCompleted true and isBasApiCompletedForCountry false makes
            // registration needed; any other combination does not.
            if (isBasRegistrationNeeded()) {
                BasUtil.startServiceRegistration(TopActivity.this);
                if (BasUtil.isTeaserPageChanged(getBaseContext())) {
                    BasUtil.saveRegistrationValue(getBaseContext(),
                        BasUtil.RegistrationUrlType.SpecifiedTeaserPage.getSharedKey(),
                        BasUtil.getTeaserPageUrl());
                }
                boolean isDialogShowing = false;

                if (TeaserPageHelper.isUnitedStates()) {
                    isDialogShowing = TeaserPageHelper.showTeaserPageForUrlIfAllowed(
                            TopActivity.this,
                            "com.obvovan.printerproplus",
                            getSupportFragmentManager(),
                            TeaserPageDialogFragment.Style.TwoButtons,
                            ((WifiDevice) device).getMibvalBrMySoraClientStatus(),
                            new TeaserPageDialogFragment.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    checkWifiFirmware(device, theApp);
                                }
                            });
                } else if (TeaserPageHelper.isTeaserCountrySupported()) {
                    isDialogShowing = TeaserPageHelper.showTeaserPageIfAllowed(
                            TopActivity.this,
                            "com.obvovan.mysupplies",
                            device.getFriendlyName(),
                            getSupportFragmentManager(),
                            TeaserPageDialogFragment.Style.TwoButtons,
                            ((WifiDevice) device).getMibvalBrMySoraClientStatus(),
                            new TeaserPageDialogFragment.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    checkWifiFirmware(device, theApp);
                                }
                            });
                }

                if (!isDialogShowing) {
                    checkWifiFirmware(device, theApp);
                }
            } else {
                checkWifiFirmware(device, theApp);
                new ShareLogTask(TopActivity.this, device.getFriendlyName()).execute(new Void[0]);
            }
        } else {
            checkWifiFirmware(device, theApp);
        }
    }

    /**
     * Background task started at launch for some Wi-Fi devices: it refreshes the stored
     * capabilities, then lets every FaxRxFunc in the function list poll.
     */
    private class FaxPollingTask extends AsyncTaskWithTPE<Void, Void, Void> {

        private final TheApp theApp = getApplicationContext();

        @Override
        protected Void doInBackground(Void... args) {
            final DeviceBase device = theApp.getDeviceList().getDefault();
            updateDeviceCapabilities(device);

            for (final FuncBase func : theApp.getFuncList()) {
                if (func instanceof FaxRxFunc) {
                    ((FaxRxFunc) func).onUiPolling();
                }
            }
            return null;
        }
    }

    /**
     * AsyncTask that applies the newly selected device and rolls back the settings if that fails.
     */
    private class DeviceChangeTask extends DialogAsyncTask<Void, Void> {
        /**
         * Log tag for this task's debug and warning messages.
         */
        private final String tag = "" + DeviceChangeTask.class.getSimpleName();
        private final TheApp theApp = getApplicationContext();
        private CheckerTask supplyTask = null;
        private boolean rollbackFlag = false;

        /**
         * Built on the main thread, where the handler posts run. It needs connector to be set,
         * because the model name for the supply check comes from it; the supply CheckerTask starts
         * here and runs alongside the device change.
         */
        public DeviceChangeTask() {
            super.setProgressDialog(DialogFactory.createProgressDialog(appContext));
            super.setFragmentManager2(requireNonNull(TopActivity.this.fragmentManager));
            brMySoraStatus = OidFactory.BrMySoraClientStatus.Unregistered;
            final SupplyInfo supplyInfo = theApp.getSupplyInfo();

            supplyInfo.init();
            supplyInfo.setModelName(SupplyInfo.extractModelNameOnly(requireNonNull(connector).getDevice().modelName));

            supplyTask = new CheckerTask(theApp.getSupplyInfo(), TopActivity.this);
            supplyTask.execute(new Void[0]);
            TheApp.screenMode = 0;
        }

        /**
         * Reloads the saved settings after a failed device change and waits for the supply check to finish.
         */
        private void rollbackDeviceChange() {
            // Reloads the last saved settings so TheApp goes back to the previous device, then
            // waits for the supply check like the normal path. If the settings file is missing,
            // fresh settings are built instead.
            AppLog.debug(tag, "rollback");
            try {
                theApp.loadSettings();
                // Polls once a second by waiting on TheApp, which also wakes early if TheApp is
                // notified; the loop ends when the supply task has finished or the wait throws.
                while (true) {
                    if (supplyTask.getStatus().equals(AsyncTaskWithTPE.Status.FINISHED)) {
                        break;
                    }
                    try {
                        synchronized (theApp) {
                            theApp.wait(1000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                AppLog.warn(tag, "DeviceChangedTask>rollback> failed.");
                theApp.initSettings();
            } catch (Throwable throwable) {
                TheApp.logThrowable(tag, throwable);
            }
        }

        /**
         * Applies the new device in order: set it as current, apply cloud tickets if needed, save
         * device features, refresh teaser registration, save the settings, and finally wait for
         * the supply check. Any Throwable rolls the change back instead.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                theApp.setCurrentDevice(requireNonNull(connector), deviceType, bitmap);

                // Moving from no device to a real one gets default cloud tickets for the new
                // default device.
                if (previousDevice instanceof NoDevice) {
                    SettingUtility.applyDefaultCloudTickets(theApp, theApp.getDeviceList().getDefault());
                }
                final DeviceBase deviceBase = theApp.getDeviceList().getDefault();
                // Wi-Fi devices detect their features on a separate thread; other devices save the
                // current feature settings directly.
                if (deviceBase instanceof WifiDevice) {
                    saveWifiDeviceInfo(deviceBase);
                } else {
                    saveDeviceSettings();
                }

                if (TeaserPageHelper.isTeaserEnabled()) {
                    if (TeaserPageHelper.shouldSkipWifiTeaser(theApp, deviceBase)) {
                        // Registration info is fetched by the device's native friendly name and
                        // stored for the teaser pages.
                        final String modelName = deviceBase.getNativeFriendlyName();
                        final ServiceUiConfig config = BasUtil.fetchRegistrationInfo(TopActivity.this, modelName);
                        BasUtil.clearAfterUpdateInfo(TopActivity.this);

                        // If the device reports no client status, the Unregistered value set in
                        // the constructor is kept.
                        brMySoraStatus = deviceBase.getOid().getMySoraClientStatus()
                                .getValueOrDefault(brMySoraStatus);
                        BasUtil.saveRegistrationInfo(TopActivity.this, config);
                    } else {
                        BasUtil.clearRegistrationInfo(TopActivity.this);
                        BasUtil.clearAfterUpdateInfo(TopActivity.this);
                    }

                    // Only the two teaser plugin functions have their visibility updated, since
                    // their visibility depends on the teaser state set above.
                    for (FuncBase func : theApp.getFuncList()) {
                        if (func instanceof PluginGenericFunc) {
                            if (((PluginGenericFunc) func).getInfo() != null && ("com.obvovan.printerproplus".equalsIgnoreCase(((PluginGenericFunc) func).getInfo().getAppName())
                                        || "com.obvovan.mysupplies".equalsIgnoreCase(((PluginGenericFunc) func).getInfo().getAppName()))) {
                                ((PluginGenericFunc) func).updateVisibility(TopActivity.this);
                            }
                        }
                    }
                }
                // Settings are saved before the wait, so they are stored even if waiting for the
                // supply check is cut short.
                theApp.saveSettings();
                while (true) {
                    if (supplyTask.getStatus().equals(AsyncTaskWithTPE.Status.FINISHED)) {
                        break;
                    }

                    try {
                        synchronized (theApp) {
                            theApp.wait(1000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Throwable throwable) {
                TheApp.logThrowable(tag, throwable);
                rollbackDeviceChange();
                return null;
            }

            TeaserPageHelper.clearUiInfo(TopActivity.this);
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. It redraws the device button, the function
         * buttons and the banner. For a Wi-Fi device that is not NFC, the first time a device is
         * seen it records it, opens the support page and sets shareRequested; for a known device
         * it offers the teaser or the supply notice page.
         */
        @Override
        protected void onPostExecute2(Void result) {
            AppLog.debug(tag, "onPostExecute");
            super.onPostExecute2(result);

            final DeviceBase device = theApp.getDeviceList().getDefault();
            // Stored firmware data is reset to its default for the new device, so a result for the
            // old device is not shown as an update.
            ConfigStore.writeDefaultFirmVersion();

            requireNonNull(deviceButton).onDeviceChanged(device);

            updateFuncButtons(true);
            updateBanner(theApp, device);

            if (device instanceof WifiDevice && !(device instanceof NfcDevice)) {
                final String modelName = device.getFriendlyName();
                final String serialNo = getDeviceIdentifier(device);

                if (!isDeviceRegistered(modelName, serialNo)) {
                    saveShareRecord(modelName, serialNo);
                    openSupportPage(modelName, serialNo);
                    shareRequested = true;
                } else {
                    if (!shouldShowSupplyNotice()) {
                        checkPluginTeaser();
                    } else {
                        startBarracudaPage(false);
                    }
                }
            }

            BfirstLogUtils.setLogDeviceInfo(device);
        }

        /**
         * Runs on the main thread before the background work: it marks the screen as not resumed
         * and clears state tied to the old device, namely copy capability cache and settings, the
         * visible buttons, the fax password and the banner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TopActivity.this.setResumed(false);

            resetSupplyData();
            clearTopView();
            clearFaxTx();
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the firmware version the device reports now with the stored one, without going
     * online; the listener is called through the Handler created here on the calling thread.
     */
    private void checkFirmwareUpdate(DeviceBase deviceBase) {
        final DeviceBase device = deviceBase;
        FirmwareChecker checker = new FirmwareChecker();
        checker.checkForUpdate(device, new Handler(), new MibCheckListener() {

            @Override
            public void onResult(FirmVersionInfo local) {
                // A result that arrives after the screen is finishing, or before any stored info
                // exists, is dropped.
                if (isFinishing() || firmUpdateInfo == null) {
                    return;
                }
                FirmVersionInfo old = firmUpdateInfo.getFirmversionInfo();
                //Read the check FW Update settings
                SharedPreferences settingsStoreConfig = getSharedPreferences("shared_prefs_firmware", 0);
                boolean couldCheckFirm = true;
                if (settingsStoreConfig != null) {
                    couldCheckFirm = settingsStoreConfig.getBoolean("shared_prefs_firmware_key", true);
                }

                // Example: stored info says an update exists and the device still runs the stored
                // version, so the dialog is shown once, provided the screen is not paused and no
                // dialog was shown before. If the device now runs another version, the earlier
                // update flag is cleared instead.
                if (firmUpdateInfo.isFirmVersionHasUpdate() && old.equalsVersion(local) && couldCheckFirm) {
                    if (!paused && !firmUpdateInfo.isHasFirmUpdateDialogOnTopAlreadyShows()) {
                        // Any older update dialog is dismissed first, so at most one is on screen.
                        if (firmUpdateDialog != null) {
                            firmUpdateDialog.dismissAllowingStateLoss();
                            firmUpdateDialog = null;
                        }
                        firmUpdateDialog = DialogFactory.createFirmUpdateDialog(appContext, TopActivity.this);
                        // From SDK 36 the dialog can be cancelled but not by touching outside it;
                        // on older systems it cannot be cancelled.
                        if (Build.VERSION.SDK_INT >= 36) {
                            firmUpdateDialog.setCancelable(true);
                            firmUpdateDialog.setCancelOnTouchOutside(false);
                        } else {
                            firmUpdateDialog.setCancelable(false);
                        }
                        firmUpdateDialog.show(fragmentManager, "firm_update_dialog");
                        firmUpdateInfo.setHasFirmUpdateDialogOnTopAlreadyShows(true);
                    }
                }
                else if (firmUpdateInfo.isFirmVersionHasUpdate() && !old.equalsVersion(local)) {
                    firmUpdateInfo.setFirmVersionHasUpdate(false);
                }

                // The version now on the device is always stored, whichever branch ran, and saved
                // with ConfigStore.
                firmUpdateInfo.setFirmversionInfo(local);
                ConfigStore.saveFirmVersion(firmUpdateInfo);
            }

            @Override
            public void onError(MibCheckException e) {

            }
        });
    }

    /**
     * Asks the online service whether newer firmware exists. The dialog is offered only while not
     * paused, but the result, the device version, the new version info and the time of the check
     * are stored in every case.
     */
    private void checkFirmwareUpdateOnline(DeviceBase deviceBase) {
        final DeviceBase device = deviceBase;
        FirmwareChecker checker = new FirmwareChecker();
        checker.checkForUpdateOnline(device, new Handler(), new FirmwareChecker.FirmwareCheckListener() {
            @Override
            public void onResult(boolean hasUpdate, NewVersionInfo newVersion, FirmVersionInfo dev) {
                if (isFinishing() || firmUpdateInfo == null) {
                    return;
                }

                if (!paused) {
                    //Read the check FW Update settings
                    SharedPreferences settingsStoreConfig = getSharedPreferences("shared_prefs_firmware", 0);
                    boolean couldCheckFirm = true;
                    if (settingsStoreConfig != null) {
                        couldCheckFirm = settingsStoreConfig.getBoolean("shared_prefs_firmware_key", true);
                    }
                    if (hasUpdate && !firmUpdateInfo.isHasFirmUpdateDialogOnTopAlreadyShows() && couldCheckFirm) {
                        if (firmUpdateDialog != null) {
                            firmUpdateDialog.dismissAllowingStateLoss();
                            firmUpdateDialog = null;
                        }
                        firmUpdateDialog = DialogFactory.createFirmUpdateDialog(appContext, TopActivity.this);
                        if (Build.VERSION.SDK_INT >= 36) {
                            firmUpdateDialog.setCancelable(true);
                            firmUpdateDialog.setCancelOnTouchOutside(false);
                        } else {
                            firmUpdateDialog.setCancelable(false);
                        }
                        firmUpdateDialog.show(fragmentManager, "firm_update_dialog");
                        firmUpdateInfo.setHasFirmUpdateDialogOnTopAlreadyShows(true);
                    }
                }

                firmUpdateInfo.setFirmVersionHasUpdate(hasUpdate);
                firmUpdateInfo.setCurrentDeviceFirmVerChecked(true);
                firmUpdateInfo.setFirmversionInfo(dev);
                firmUpdateInfo.setNewVersionInfo(newVersion);
                firmUpdateInfo.setLastCheckVersionTime(System.currentTimeMillis());

                ConfigStore.saveFirmVersion(firmUpdateInfo);
            }

            @Override
            public void onError(CheckException e) {

            }
        });
    }

    /**
     * Runs a firmware check only for a Wi-Fi device whose select printer type is "WiFiDevice", and
     * only while analytics is enabled. Online: a device never checked before, or whose interval
     * has expired, gets the online check, otherwise the local check. Offline: always the local
     * check.
     */
    private void checkWifiFirmware(DeviceBase deviceBase, TheApp theApp) {
        if (deviceBase instanceof WifiDevice) {
            if("WiFiDevice".equals(((WifiDevice) deviceBase).getSelectPrinterType()) && theApp.isAnalyticsEnabled()) {
                firmUpdateInfo = new FirmVersionUpdateInfo();
                // A missing file leaves the fresh object in place, and a null load result is
                // replaced as well, so the checks below always have an object.
                try {
                    firmUpdateInfo = ConfigStore.loadFirmVersion();
                } catch (FileNotFoundException ignored) {
                }

                if (firmUpdateInfo == null) {
                    firmUpdateInfo = new FirmVersionUpdateInfo();
                }

                long currentTime = System.currentTimeMillis();

                if (LocaleUtil.isOnline(this)) { //Located in online mode ,use online checking firm update method
                    if (firmUpdateInfo.isCurrentDeviceFirmVerChecked()) {
                        boolean lastCheckVersionTimeIsExpire = FirmwareChecker.isCheckIntervalExpired(currentTime,
                                firmUpdateInfo.getLastCheckVersionTime());

                        if (lastCheckVersionTimeIsExpire) {
                            checkFirmwareUpdateOnline(deviceBase);
                        } else {
                            checkFirmwareUpdate(deviceBase);
                        }
                    } else {
                        checkFirmwareUpdateOnline(deviceBase);
                    }
                } else { //Located in offline mode ,use offline checking firm update method
                    checkFirmwareUpdate(deviceBase);
                }
            }
        }
    }

    /**
     * Loaded in checkWifiFirmware and updated by the firmware callbacks; those callbacks do
     * nothing while it is null.
     */
    private FirmVersionUpdateInfo firmUpdateInfo;
    /**
     * The firmware update dialog currently shown, if any; it is dismissed before a new one is
     * created and in onPause.
     */
    private ImageDialogFragment firmUpdateDialog;

    /**
     * Empties the pager and hides both function buttons and their row, so no function of the old
     * device can be tapped during a device change.
     */
    private void clearTopView() {
        requireNonNull(pager).setAdapter(null);
        requireNonNull(printFuncButton).setVisibility(View.GONE);
        requireNonNull(scanFuncButton).setVisibility(View.GONE);
        requireNonNull(buttonRow).setVisibility(View.GONE);
    }

    private void resetSupplyData() {
        CopyOptions.deleteCapabilityCache();
        CopyOptions.clearSettings(getBaseContext());
    }

    private void clearFaxTx() {
        AuthPasswordStore.getInstance().clearPassword();
    }

    /**
     * Dismisses only ManagedDialogFragment instances; other fragments are left as they are. A null
     * fragment list is skipped.
     */
    private void dismissDialogs() {
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (!(fragment instanceof ManagedDialogFragment)) {
                    continue;
                }
                ((ManagedDialogFragment) fragment).dismiss();
            }
        }
    }

    /**
     * Called from the fax polling thread. For a Wi-Fi device it sets the firmware update flag when
     * either the fax or the address book capability is missing, then saves the device back as
     * default. Any exception is swallowed, so polling still goes ahead.
     */
    private void updateDeviceCapabilities(final DeviceBase device) {
        try {
            if (device instanceof WifiDevice) {
                final Capabilities capabilities = device.getPhoenixAdapter().getCapabilities();
                if(capabilities != null) {
                    ((WifiDevice) device).setBc4REDFirmUpdate(capabilities.getFax() == null || capabilities.getAddressBook() == null);
                }
                final TheApp theApp = getApplicationContext();
                theApp.getDeviceList().setDefault(device);
                theApp.saveSettings();
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Example: a device with an empty or null serial number is identified by the string form of
     * its UUID instead.
     */
    private String getDeviceIdentifier(final DeviceBase device) {
        final String serialNo = device.getSerialNo();
        return TextUtils.isEmpty(serialNo) ? device.getUuid().toString() : serialNo;
    }

    private boolean isBasRegistrationNeeded() {
        if (!BasUtil.isBasApiCompleted(this)) {
            return false;
        }
        return !BasUtil.isBasApiCompletedForCountry(this);
    }

    // Temporal Checker Result Callback
    @Override
    public void onCheckResult(String modelName, SupplyUtil.CheckerResult result) {
        // Called by the CheckerTask started in DeviceChangeTask; the result goes into TheApp's
        // shared SupplyInfo, which DeviceChangeTask waits on before finishing.
        getApplicationContext().getSupplyInfo().setResult(result);
        AppLog.debug("TopActivity", "SupplyChecker result:" + modelName + " " + result.toString());
    }

    /**
     * Entry point for other code that has a connector already: the fields are set now and the
     * DeviceChangeTask is posted to run on the main looper.
     */
    public void setDeviceConnection(IConnector connector, Bitmap deviceIcon, String deviceType) {
        this.connector = connector;
        this.bitmap = deviceIcon;
        this.deviceType = deviceType;

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentTask = new DeviceChangeTask().execute(new Void[0]);
            }
        });
    }

    /**
     * Starts the three supply reads for a Wi-Fi device that is not NFC and whose connector reports
     * support for the service. The reads use the connector identifier as address and session id 1,
     * and are skipped for a Canada locale.
     */
    public void updateBocSupply() {
        final TheApp theApp = super.getApplicationContext();
        DeviceBase deviceBase = theApp.getDeviceList().getDefault();
        if (deviceBase instanceof WifiDevice && !(deviceBase instanceof NfcDevice)
                && requireNonNull(deviceBase.getConnector()).getDevice().isBocServiceSupported) {
            String inetAddress = (String) requireNonNull(deviceBase.getConnector()).getConnectorIdentifier();
            if (!SettingUtility.isCanadaLocale(this)) {
                try {
                    fetchSupplyStatus((WifiDevice) deviceBase,inetAddress, 1);
                    fetchSupplyCount((WifiDevice) deviceBase,inetAddress, 1);
                    fetchSupplyLevel((WifiDevice) deviceBase,inetAddress, 1);
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Continues after the share dialog from handleResume closes, with the same branching as
     * DeviceChangeTask.onPostExecute2, except that a known device also has its banner refreshed
     * before the teaser runs.
     */
    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        if ("dialog_change_device_share".equals(dialog.getTag())) {
            final TheApp theApp = super.getApplicationContext();
            final DeviceBase device = theApp.getDeviceList().getDefault();

            if (device instanceof WifiDevice && !(device instanceof NfcDevice)) {
                final String modelName = device.getFriendlyName();
                final String serialNo = getDeviceIdentifier(device);

                if (!isDeviceRegistered(modelName, serialNo)) {
                    saveShareRecord(modelName, serialNo);
                    openSupportPage(modelName, serialNo);
                    shareRequested = true;
                } else {
                    if (!shouldShowSupplyNotice()) {
                        updateBanner(theApp, device);
                        checkPluginTeaser();
                    } else {
                        startBarracudaPage(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onBackInvoked() {
        // Any running device change is cancelled before the settings are saved, so the saved state
        // is not the half-applied one.
        cancelDeviceTask();
        super.getApplicationContext().saveSettings();
        super.onBackInvoked();
    }

    // request code 0: device selection
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Device picker result. A cancelled pick changes nothing; otherwise the connector is taken
        // from the result and a device change is posted unless the type is unknown.
        if (requestCode == 0) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }

            // Without data the type falls back to "UnknownDevice", so no device change is started.
            final String deviceType = data != null ?
                    data.getStringExtra(FinddeviceMainActivity.selectDeviceTypeExtraKey) : "UnknownDevice";

            this.applyDeviceResult(requestCode, resultCode, data);
            this.bitmap = data != null ? (Bitmap) data.getParcelableExtra(FinddeviceMainActivity.selectDeviceIconExtraKey) : null;

            if (resultCode == RESULT_OK && ! deviceType.equals("UnknownDevice")) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentTask = new DeviceChangeTask().execute(new Void[0]);
                    }
                });
            }
            // The PDF print ticket is rebuilt at once for the current connector, before the posted
            // device change has run.
            sendPrintTicket();
        } else {
            // Back from the support page: either the supply notice page follows and the share flow
            // stays pending, or the flow ends here.
            if (requestCode == 2001) {
                if (shouldShowSupplyNotice()) {
                    startBarracudaPage(false);
                    shareRequested = true;
                } else {
                    shareRequested = false;
                }
            }


            // Back from the supply notice page, which ends the share flow.
            if(requestCode == 2002) {
                shareRequested = false;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
        super.onBackPressed();
    }

    /**
     * Remembers the current default device so DeviceChangeTask can tell whether the user moved
     * from no device to a real one.
     */
    public void onClickDevice(View view) {
        previousDevice = super.getApplicationContext().getDeviceList().getDefault();
        Intent intent = new Intent(TopActivity.this, FinddeviceMainActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * The layout is set again for the new configuration, which replaces every view, so all device
     * views are rebound.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.main);
        refreshDeviceView();
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);

        // Stops before any setup when the saved state comes from another session while the app is
        // not ready.
        if (isDeviceChangedSinceSave(inState)) {
            return;
        }

        // Phones are held in portrait; layouts flagged as large tablet keep free rotation.
        if (!getResources().getBoolean(R.bool.large_layout_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        savedState = inState;
        // Permissions are checked only on systems before the API 34 flag and while permissions are
        // enabled. If a request is still open, setup waits for onPermissionGranted or
        // onPermissionDenied.
        if (!(PermissionHelper.isApi34OrLater || !PermissionHelper.permissionsEnabled) && !PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, 2003)) {
            return;
        } else {
            TheApp.getInstance().initDirs();
            this.initOnCreate();
        }
    }

    public void onInfoButtonClick(View view) {
        Intent intent = new Intent(this, InfoActivity.class);
        startActivity(intent);
    }

    /**
     * Dialogs are closed here because they are shown with a fragment manager that cannot commit
     * after the state is saved; paused then blocks the firmware callbacks from showing new ones.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (firmUpdateDialog != null) {
            firmUpdateDialog.dismiss();
            firmUpdateDialog = null;
        }
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The info icon is updated first, then the rest of the resume work runs only if TheApp is
        // ready; otherwise the screen closes.
        if (!isFinishing()) {
            updateInfoButton();
            TheApp theApp = super.getApplicationContext();
            if (theApp.isReady()) {
                handleResume(theApp);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The session id is stored so that a recreation can tell whether it belongs to the same
        // session.
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("key_uuid", TheApp.sessionId);
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false keeps the panel menu from being shown on this screen.
        return false;
    }

    /**
     * A positive answer opens the firmware update screen, passing the stored version data; each
     * extra falls back to null or false when no info is loaded. A negative answer only closes the
     * dialog.
     */
    @Override
    public void onDialogResult(ImageDialogFragment dialog, int which) {
        if ("firm_update_dialog".equals(dialog.getTag())) {
            if (which==DialogInterface.BUTTON_POSITIVE){
                DeviceBase de = super.getApplicationContext().getDeviceList().getDefault();
                Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                intent.putExtra("status_new_version", (firmUpdateInfo != null ? firmUpdateInfo.getNewVersionInfo() : null));
                intent.putExtra("status_firm_version", (firmUpdateInfo != null ? firmUpdateInfo.getFirmversionInfo() : null));
                intent.putExtra("status_device_name", de.getFriendlyName());
                intent.putExtra("status_firmver_has_update", (firmUpdateInfo != null ? firmUpdateInfo.isFirmVersionHasUpdate() : false));
                intent.putExtra("status_inetaddress", (de.getConnector() != null ? de.getConnector().getConnectorIdentifier().toString() : null));
                startActivity(intent);
            } else if (which==DialogInterface.BUTTON_NEGATIVE) {
                if (dialog.getShowsDialog()) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        // "Later" launches the tapped function without a device, using the UUID saved by the click
        // listener.
        if ("dialog_selectdevice_or_later".equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onClickDevice(null);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                final TheApp theApp = super.getApplicationContext();
                final FuncBase target = theApp.getFuncList().get(selectedFuncUuid);
                target.onClickTopFuncButton(appContext);
            }
        } else if ("dialog_selectdevice_or_later_oncreate".equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onClickDevice(null);
            }
        } else if ("dialog_change_device".equals(dialog.getTag())) {
            // nothing to do for this dialog
        } else if ("dialog_permission_no_storage".equals(dialog.getTag())) {
            finish();
        } else if ("dialog_network_start_failed".equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(this, NetworkSwitchActivity.class));
                dialog.dismiss();
            } else {
                dialog.dismiss();
            }
        } else if ("dialog_nfc_beam_abandoned".equals(dialog.getTag())) {
            final DeviceBase device = getApplicationContext().getDeviceList().getDefault();
            if (device instanceof NoDevice && savedState == null) {
                showSelectDeviceDialog(TopActivity.this, fragmentManager, "dialog_selectdevice_or_later_oncreate");
            }
        }
    }

      /**
       * Rebuilds the PDF cloud job ticket of the print function so its defaults fit the printer
       * description and the current connector; an IOException is only printed.
       */
      public void sendPrintTicket() {
          final ArrayUuidList funcList = super.getApplicationContext().getFuncList();
          final PrintFunc printFunc = (PrintFunc) funcList.get(PrintFunc.UUID_SELF);
          final String mediaType = FileExtensions.MIME_PDF;
          final CJT.CloudJobTicket cloudJobTicket = TicketHelper.getCloudJobTicket(requireNonNull(printFunc), mediaType);
          try {
              TicketHelper.setCloudJobTicket(printFunc, TicketHelper.fitPdfFileConverterDefault(printFunc.getPrinterDescriptionSection(), cloudJobTicket, connector), mediaType);
          } catch (IOException e) {
                e.printStackTrace();
          }
      }

      /**
       * Maps the device type string from the picker's extras to the connector class stored in the
       * Bundle and casts it. An unrecognised type keeps the previous connector, and requestCode is
       * not used.
       */
      public void applyDeviceResult(int requestCode, int resultCode, Intent data) {

          if (resultCode == Activity.RESULT_OK && data != null) {
              final Bundle bundle = data.getExtras();
              if (bundle != null) {

                  this.deviceType = requireNonNull(bundle.getString(FinddeviceMainActivity.selectDeviceTypeExtraKey, "UnknownDevice"));

                  if (deviceType.equals("WiFiDevice") || deviceType.equals("WiFiDirectDevice")) {
                      this.connector = (NetworkConnector) requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                  } else if (deviceType.equals("WiFiDevicePJ")) {
                      this.connector = (PJSeriesNetConnector) requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                  } else if (deviceType.equals("BluetoothDevice")) {
                      this.connector = (PJSeriesConnector) requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                  } else if (deviceType.equals("NFCDevice")) {
                      this.connector = (NetworkDelayConnector) requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                  } else if (deviceType.equals("USBDevice")) {
                      this.connector = (UsbConnector) requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                  }
              }
          }
      }


      @Override
      public void onPermissionDenied(int permissionType) {
          // Offers the no-storage dialog, whose answer closes the screen in onItemClick2.
          final AlertDialogFragment dialog = DialogFactory.createNoStorageDialog(getBaseContext());
          dialog.show(getSupportFragmentManager(), "dialog_permission_no_storage");
      }

      @Override
      public void onPermissionGranted(int permissionType) {
          // Create directories and start launching an app.
          TheApp.getInstance().initDirs();
          initOnCreate();
      }
}
