/*
 * Drives a printer status screen that shows the selected device's address, serial number, firmware
 * version, ink or toner levels, fax memory, and links to the device web page, supply purchase,
 * firmware update, test print and a companion-app box. onCreate resolves the SettingFunc from the
 * intent's UUID in loadFunc, builds the layout in updateLayout, then fills it in updateDeviceViews
 * and updateInkLevels. For simple-cartridge supplies the levels go to two pager fragments;
 * otherwise they go to an InkLevelBox. updateInkLevels writes target values into inkLevels and
 * faxMemoryPph, and inkLevelUpdater then steps the fax graph toward its target every 10 ms.
 * onResume and configuration changes post deviceRefreshTask, which starts a status poll and
 * decides between a server firmware check and a device-only check.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.brprint.generic.FirmwareChecker;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.supply.SupplyUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.TeaserPageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.DeviceQueryTask;
import com.obvovan.mfc.brprint.v2.ui.print.ImagePreviewFragment;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AllSettingBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.BocManageBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.FaxMemoryBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.FirmVerBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.InkGuidanceBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.InkLevelBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.NetworkBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.NoValueBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.SingleValBox;
import com.obvovan.mfc.brprint.v2.ui.top.TopPagerIndicator;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.firmupdate.CheckException;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.mfc.firmupdate.MibCheckListener;
import com.obvovan.mfc.firmupdate.NewVersionInfo;
import com.obvovan.mfc.mfcpcontrol.func.DeviceSettings;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.brim.BrIMValueList;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CartridgeLife;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CoverageCartridgeMaxPageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CoverageLifePageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.IsoCartridgeMaxPageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.IsoLifePageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.LifeStatus;
import com.obvovan.mfc.mfcpcontrol.mib.brim.SubTankLifeValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.TonerInkLifeValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.TonerInkValue;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import R.DeviceTypeUtil;
import R.LocaleUtil;
import R.SupplyUrlBuilder;

/**
 * Status activity whose layout and view fields are named by the autowire annotations. findViews
 * assigns the same fields by hand after the layout is replaced on a configuration change. It also
 * receives the cartridge dialog's button clicks through onItemClick2.
 */
@AndroidLayout(R.layout.activity_status_v2)
public class StatusActivity extends ActivityBase implements AlertDialogFragment.ItemClickListener {
    private static final String TAG = "" + StatusActivity.class.getSimpleName();
    /**
     * Holds the activity itself; it is passed to dialogs and teaser helpers that run inside click
     * listeners.
     */
    private final Context context;
    /**
     * Fetched once in the constructor and used to show the cartridge dialog and teaser pages.
     */
    private final FragmentManager fragmentManager;

    @AndroidView(R.id.networkBox_status)
    NetworkBox networkBox;
    @AndroidView(R.id.testPrint_box)
    NoValueBox testPrintBox;
    @AndroidView(R.id.ink_level_box)
    InkLevelBox  inkLevelBox;
    @AndroidView(R.id.guidance_box)
    InkGuidanceBox inkGuidanceBox;
    @AndroidView(R.id.faxmemory_box)
    FaxMemoryBox faxMemoryBox;

    @AndroidView(R.id.faxmemory_layout)
    private View faxMemoryView;
    @AndroidView(R.id.ip_address_statuspage)
    SingleValBox ipAddressBox;
    @AndroidView(R.id.serial_number_statuspage)
    SingleValBox  serialNumberBox;
    @AndroidView(R.id.firm_ver_statuspage)
    FirmVerBox firmVerBox;

    @AndroidView(R.id.improvement_program_box)
    NoValueBox improvementProgramBox;

    @AndroidView(R.id.boc_layout)
    private LinearLayout bocLayout;
    @AndroidView(R.id.all_setting_statuspage)
    AllSettingBox allSettingBox;
    @AndroidView(R.id.ews_layout)
    private LinearLayout ewsLayout;

    /**
     * Starts as a placeholder; loadFunc overwrites it with the model string of the last map entry
     * it iterates.
     */
    String cartridgeNumberLabel = "Show Number";
    boolean dialogShown = false;
    /**
     * Key into the application's function list, read from the "extra.uuid" intent extra; it stays
     * null when the extra is missing, and dispatchTouchEvent then skips its no-device check.
     */
    private UUID funcUuid;
    /**
     * Set by loadFunc when the fax receive function is visible; when false, updateLayout hides
     * both fax memory views.
     */
    private boolean faxRxVisible = false;
    /**
     * True for connectors that DeviceTypeUtil classes as T-series or document scanners;
     * updateLayout then hides every ink view and loadFunc skips reading cartridge models.
     */
    private boolean isWirelessConnector = false;
    private boolean isInkjetPrinter = false;
    boolean isLegacyModel = false;
    private boolean isOtherLegacyModel = false;
    /**
     * Set by NetworkBox's status-shown callback; markFirmStatusShown persists the "already shown"
     * flag only after this is true.
     */
    private boolean statusShown = false;
    private TheApp app;
    /**
     * Runs inkLevelUpdater ticks; it is kept separate from uiHandler so removeUpdateCallbacks
     * cancels only animation ticks.
     */
    private Handler handler = new Handler();
    /**
     * Baseline that inkLevelUpdater compares against inkLevels to decide which slots to redraw;
     * findViews resets it to zeros.
     */
    private int[] previousInkLevels = new int[]{0, 0, 0, 0};
    /**
     * Fax memory value currently drawn; each updater tick moves it by exactly one toward
     * faxMemoryPph.
     */
    private int currentFaxGraph = 0;
    private final int defaultDelay = 10;
    /**
     * Latest ink levels per slot. A value of -1 means no reading yet, so the first real reading
     * always differs and is drawn.
     */
    private int[] inkLevels = { -1, -1, -1, -1 };
    /**
     * Target fax memory value taken from FaxMemoryBox.getFaxMemoryPph after each status update.
     */
    private int faxMemoryPph = 0;
    SettingFunc settingFunc;
    DeviceBase device;
    boolean resumed;
    Handler uiHandler = new Handler();
    /**
     * Each run starts a fresh status poll. For a Wi-Fi device of type "WiFiDevice" with the
     * setting function visible, it also picks a firmware check. With a supported locale, the
     * server check runs when this firmware was never checked or the last check has expired;
     * otherwise it runs the device-only version check. An unsupported locale always gets the
     * device-only check.
     */
    Runnable deviceRefreshTask = new Runnable() {
        @Override
        public void run() {
            startStatusFetch();
            if(device instanceof WifiDevice) {
                WifiDevice wifiDevice = (WifiDevice) device;
                if ("WiFiDevice".equals(wifiDevice.getSelectPrinterType()) && app.isSettingFuncVisible()) {
                    FirmVersionUpdateInfo tempFirmUpdateInfo;
                    // A missing stored file is not an error: a fresh FirmVersionUpdateInfo is
                    // used, so the checks still run and later save a new file.
                    try {
						tempFirmUpdateInfo = ConfigStore.loadFirmVersion();
					} catch (FileNotFoundException e) {
						tempFirmUpdateInfo = new FirmVersionUpdateInfo();
					}
                    // Stored in the shared field because both checker listeners read and update
                    // firmUpdateInfo when their results arrive.
                    firmUpdateInfo = tempFirmUpdateInfo;
                    if (firmUpdateInfo != null) {
                        long currentTime = System.currentTimeMillis();
                        if (LocaleUtil.isLocaleSupported(StatusActivity.this)) {

							// A firmware version that was never checked falls through to the
							// server check regardless of age.
							if (firmUpdateInfo.isCurrentDeviceFirmVerChecked()) {

								// Compares now against the time the last server check saved;
								// checkLatestFirmware writes that time on success.
								if (FirmwareChecker.isCheckExpired(currentTime, firmUpdateInfo.getLastCheckVersionTime())) {

									checkLatestFirmware();

								} else {

									checkFirmwareVersion();
								}

							} else {

								checkLatestFirmware();
							}

                        } else {

							checkFirmwareVersion();
						}
                    }
                }
            }
        }
    };
    int pollDelay = defaultDelay;

    /**
     * Recomputed from the supply type in both updateLayout and updateInkLevels; it selects the
     * pager fragments instead of InkLevelBox.
     */
    private boolean isSimpleCartridge = false;

    private StatusPagerAdapter pagerAdapter;
    @AndroidView(R.id.pager_layout)
    private LinearLayout pagerLayout;
    @AndroidView(R.id.pager_indicator)
    private TopPagerIndicator pagerIndicator;
    @AndroidView(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Created lazily in updateLayout and kept across configuration changes; removeFragments
     * detaches it from the fragment manager before the layout is re-inflated.
     */
    private SimpleCartridgeInkLevelFragment inkLevelFragment;
    /**
     * Mirrors whether the device reports the life page count as visible; when false, no page-count
     * fragment is added and the pager indicator is hidden.
     */
    private boolean lifePageVisible = true;
    private SimpleCartridgeRempageFragment pageCountFragment;
    /**
     * Pager page saved in onConfigurationChanged and applied once by updateLayout, then reset to 0
     * so later layouts start on the first page.
     */
    private int pendingPage = 0;

    @AndroidView(R.id.header_boc_info_layout)
    private BocManageBox bocManageBox;
    @AndroidView(R.id.header_boc_layout)
    private View bocHeaderView;
    @AndroidView(R.id.footer_boc_layout)
    private View bocFooterView;

    /**
     * Whether the companion app for the current region is installed, computed in onCreate;
     * updateBocText uses it to pick post- or pre-installation text.
     */
    boolean teaserInstalled = false;

    /**
     * Captures the activity as its own context and fails fast if the support fragment manager is
     * null.
     */
    public StatusActivity() {
        this.context = this;
        this.fragmentManager = validation.Checks.checkNotNull(this.getSupportFragmentManager(), "getSupportFragmentManager");
    }

    /**
     * Returns an empty list unless the cartridge life, sub-tank and ink condition lists each have
     * exactly four entries and the model map has four keys. Life, tank and status are paired by
     * list position, while the model is looked up by the life entry's color. The color is passed
     * as its ordinal. Any exception is swallowed, so the caller may receive the entries built
     * before the failure.
     */
    private ArrayList<SimpleCartridgeInkLevelFragment.SimpleCartridgeLifeInfo> buildCartridgeLifeInfos(SettingFunc func) {
        ArrayList<SimpleCartridgeInkLevelFragment.SimpleCartridgeLifeInfo> ret = new ArrayList<>(4);
        try {
            List<CartridgeLife> lifeList = func.getCartridgeLifeList();
            List<SubTankLifeValue> tankList = func.getSubTankLifeList();
            Map<CMYK, String> modelMap = func.getCartridgeModels();
            List<TonerInkValue> inkValueList = func.getInkConditionList();
            if (this.hasFourItems(lifeList) && this.hasFourItems(tankList) && modelMap.size() == 4 && this.hasFourItems(inkValueList)) {
                for (int i = 0; i < 4; ++i) {
                    CartridgeLife life = lifeList.get(i);
                    CMYK color = life.getColor();
                    SubTankLifeValue tank = tankList.get(i);
                    String model = modelMap.get(color);
                    LifeStatus status = inkValueList.get(i).getLifeStatus();
                    ret.add(new SimpleCartridgeInkLevelFragment.SimpleCartridgeLifeInfo(color.ordinal(), life.getValue(), tank.getValue(), status.getMibValue(), model));
                }
            }
        }
        catch (Exception e) {}
        return ret;
    }

    /**
     * Builds one page-count entry per color from four lists that must each hold exactly four
     * items, or returns an empty list. Each value whose isValid() is false becomes -1. For
     * example, a valid ISO count of 120 with an invalid coverage count gives iso 120 and coverage
     * -1. Exceptions are swallowed, as in buildCartridgeLifeInfos.
     */
    private ArrayList<SimpleCartridgeRempageFragment.SimpleCartridgePageInfo> buildCartridgePageInfos(SettingFunc func) {
        ArrayList<SimpleCartridgeRempageFragment.SimpleCartridgePageInfo> ret = new ArrayList<>(4);
        try {
            List<IsoLifePageCount> isoList = func.getIsoLifePageCountList();
            List<CoverageLifePageCount> coverageList = func.getCoverageLifePageCountList();
            List<IsoCartridgeMaxPageCount> isoCartridgeList = func.getIsoCartridgeMaxPageCountList();
            List<CoverageCartridgeMaxPageCount> coverageCartridgeList = func.getCoverageCartridgeMaxPageCountList();
            if (this.hasFourItems(isoList) && this.hasFourItems(coverageList) && this.hasFourItems(isoCartridgeList) && this.hasFourItems(coverageCartridgeList)) {
                for (int i = 0; i < 4; ++i) {
                    int color = isoList.get(i).getColor().ordinal();
                    int iso = isoList.get(i).isValid() ? isoList.get(i).getValue() : -1;
                    int isobox = isoCartridgeList.get(i).isValid() ? isoCartridgeList.get(i).getValue() : -1;
                    int coverage = coverageList.get(i).isValid() ? coverageList.get(i).getValue() : -1;
                    int coveragebox = coverageCartridgeList.get(i).isValid() ? coverageCartridgeList.get(i).getValue() : -1;
                    ret.add(new SimpleCartridgeRempageFragment.SimpleCartridgePageInfo(color, iso, isobox, coverage, coveragebox));
                }
            }
        }
        catch (Exception e) {
        }
        return ret;
    }

    /**
     * Resolves the SettingFunc and derives every device-type flag that updateLayout and
     * updateDeviceViews later read, so it must run first in onCreate.
     */
    private void loadFunc() {
        app = getApplicationContext();
        Intent intent = getIntent();
        funcUuid = (UUID) intent.getSerializableExtra("extra.uuid");
        // Without the UUID, reportError is called and settingFunc stays null; updateDeviceViews
        // and updateInkLevels then do nothing.
        if (funcUuid == null) {
            reportError("no uuid");
            return;
        }
        FuncBase func = app.getFuncList().get(funcUuid);
        if (func instanceof SettingFunc) {
            settingFunc = (SettingFunc) func;
            // Looked up by class rather than by UUID; its visibility alone decides whether the fax
            // memory area is shown.
            FaxRxFunc faxRxFunc = (FaxRxFunc) app.getFuncList().get(FaxRxFunc.class);
            if(faxRxFunc.getVisibility() == View.VISIBLE) {
                faxRxVisible = true;
            }
            DeviceBase selDevice = settingFunc.getDevice();
            isWirelessConnector =
                    DeviceTypeUtil.isTSeriesModel(selDevice.getConnector())
                            || DeviceTypeUtil.isDocumentScanner(selDevice.getConnector());

            // The DCP-T220 and DCP-T520 checks mark legacy models; updateLayout hides their ink
            // views and shows guidance state 0 instead.
            isLegacyModel = DeviceTypeUtil.isDcpT220Model(selDevice.getFriendlyName());
            isOtherLegacyModel = DeviceTypeUtil.isDcpT520Model(selDevice.getFriendlyName());

            // Shows the device's friendly name as the title with a fixed leading word removed.
            getSupportActionBar().setTitle(selDevice.getFriendlyName().replaceAll("Brother ", ""));

            resumed = true;

            device = settingFunc.getDevice();

            // A non-wireless connector whose printer model type is inkjet is marked inkjet. A
            // NoDevice placeholder is also treated as inkjet, so the ink captions are used.
            // Anything else keeps the toner captions.
            if(!this.isWirelessConnector
                    && this.device.getConnector() != null
                    && this.device.getConnector().getDevice().printer != null
                    && this.device.getConnector().getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
                this.isInkjetPrinter = true;
            } else if(device instanceof NoDevice) {
                this.isInkjetPrinter = true;
            }

            if (!isWirelessConnector) {
                SettingFunc supplyFunc = validation.Checks.checkNotNull(settingFunc, "func not found");
                Map<CMYK, String> cartMap = supplyFunc.getCartridgeModels();
                Iterator<Map.Entry<CMYK, String>> iterator = cartMap.entrySet().iterator();

                // Each iteration overwrites the label and replaces NUL characters with spaces, so
                // only the last entry's model remains.
                while (iterator.hasNext()) {
                    Map.Entry<CMYK, String> entry = iterator.next();
                    cartridgeNumberLabel = entry.getValue().replace('\000', ' ');
                }
            }
        } else {
            reportError("wrong func type");
        }
    }

    /**
     * Persisted firmware-check state shared by updateDeviceViews, deviceRefreshTask, both checker
     * listeners, firmwareUpdateClick and markFirmStatusShown.
     */
    FirmVersionUpdateInfo firmUpdateInfo;

    /**
     * Fills the device information rows. For a NoDevice placeholder it blanks the rows, shows the
     * no-device state and hides the companion box, then returns before any click listener is
     * attached.
     */
    private void updateDeviceViews() {
        if (settingFunc == null) {
            return;
        }

        if (device instanceof NoDevice) {
            validation.Checks.requireNonNull(ipAddressBox).setVal("");
            validation.Checks.requireNonNull(serialNumberBox).setVal("");
            validation.Checks.requireNonNull(firmVerBox).setFirmVer("");
            validation.Checks.requireNonNull(networkBox).showNoDevice();
            if(isSimpleCartridge) {
                setNoDeviceState();
            } else {
                validation.Checks.requireNonNull(inkLevelBox).sethasDevice(false);
            }
            validation.Checks.requireNonNull(bocManageBox).setVisibility(View.GONE);
            validation.Checks.requireNonNull(bocHeaderView).setVisibility(View.GONE);
            validation.Checks.requireNonNull(bocFooterView).setVisibility(View.GONE);
            return;
        } else {
            // For a real device, the ink area is switched to its online or has-device look before
            // the values are filled in.
            if(isSimpleCartridge) {
                setOnlineState();
            } else {
                validation.Checks.requireNonNull(inkLevelBox).sethasDevice(true);
            }
        }

        final SettingFunc func = validation.Checks.requireNonNull(settingFunc);
        validation.Checks.requireNonNull(ipAddressBox).setVal(func.getInetAddressStr());
        validation.Checks.requireNonNull(serialNumberBox).setVal(func.getSerialNum());
        validation.Checks.requireNonNull(firmVerBox).setFirmVer(func.getFirmVer());

        validation.Checks.requireNonNull(improvementProgramBox).setEnabledStyle();
        validation.Checks.requireNonNull(improvementProgramBox).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusActivity.this, ProductImprovementProgramActivity.class);
                startActivity(intent);
            }
        });

        // Without an IP address the all-settings row only looks disabled; its click listener is
        // still attached below and uses the fallback host.
        if (TextUtils.isEmpty(func.getInetAddressStr())) {
            validation.Checks.requireNonNull(allSettingBox).setDisabledStyle();
        } else {
            validation.Checks.requireNonNull(allSettingBox).setEnabledStyle();
        }

        validation.Checks.requireNonNull(allSettingBox).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(Intent.ACTION_VIEW);

                final String ipAddress = func.getInetAddressStr();

                String host = ipAddress;

                // Without an IP address, fall back to the connector identifier of a Wi-Fi device
                if(TextUtils.isEmpty(ipAddress)
                        && func.getDevice() instanceof WifiDevice
                        && func.getDevice().getConnector() != null
                        && func.getDevice().getConnector().getConnectorIdentifier() != null
                        && func.getDevice().getConnector().getConnectorIdentifier() instanceof String) {
                    String hostString = func.getDevice().getConnector().getConnectorIdentifier().toString();
                    if(!TextUtils.isEmpty(hostString)) {
                        host = hostString;
                    }
                }
                intent.setData(Uri.parse(String.format("http://%s/", host)));
                startActivity(intent);
            }
        });

        // Reloaded here so the firmware row's update badge reflects the latest saved check each
        // time the views are rebuilt.
        try {
			firmUpdateInfo = ConfigStore.loadFirmVersion();
		} catch (FileNotFoundException e) {
			firmUpdateInfo= new FirmVersionUpdateInfo();
		}
        if (firmUpdateInfo != null) {
            validation.Checks.requireNonNull(firmVerBox).setFirmVerAvaliable(firmUpdateInfo.isFirmVersionHasUpdate());
        }
    }

    /**
     * Starts a new poll task on every call, including each deviceRefreshTask run, with this
     * activity passed in.
     */
    private void startStatusFetch() {
        new StatusActivity$StatusPollTask(this).execute();
    }

    /**
     * Reads the latest supply and fax values from settingFunc, updates views or fragments, and
     * records new targets in inkLevels and faxMemoryPph. When any target changed, it schedules
     * inkLevelUpdater 10 ms later to draw them.
     */
    final void updateInkLevels() {

        boolean changed = false;
        if (settingFunc != null) {

            SettingFunc f = validation.Checks.requireNonNull(settingFunc);
            isSimpleCartridge = f.getSupplyType() == OidFactory.BrSupplyType.SimpleCartridge;
            FaxMemoryBox faxStatus = validation.Checks.requireNonNull(faxMemoryBox);
            DeviceSettings fax = f.getFaxRxMemory();

            // A fax limit of -1 is handled as "no fax data": the fax box is left untouched, and
            // the ink area shows the no-device or offline look instead.
            if (fax.getLimit().equals(-1)) {
                if (device instanceof NoDevice) {
                    if(isSimpleCartridge) {
                        setNoDeviceState();
                    } else {
                        validation.Checks.requireNonNull(inkLevelBox).applyNormalBackground();
                    }
                } else {
                    if(isSimpleCartridge) {
                        setOfflineState();
                    } else {
                        validation.Checks.requireNonNull(inkLevelBox).applyPrimaryTheme();
                    }
                }
            } else {
                faxStatus.updateStatus(fax, false);

                int uFaxMemoryPph = faxStatus.getFaxMemoryPph();

                // Only a real change in the fax target schedules the updater; an equal value
                // leaves the drawn graph as it is.
                if (uFaxMemoryPph != faxMemoryPph) {
                    changed = true;
                    faxMemoryPph = uFaxMemoryPph;
                }
            }

            if(isSimpleCartridge) {
                // An empty maintenance list means no supply data came back, so the fragments show
                // no-device or offline rather than stale levels.
                if (f.getInfoMaintenanceValueList().size() == 0) {
                    if (device instanceof NoDevice) {
                        setNoDeviceState();
                    } else {
                        setOfflineState();
                    }
                } else {
                    // Re-read on every update; the page-count fragment is only refreshed while the
                    // device reports the page as visible.
                    lifePageVisible = f.getLifePageCntVibility() == OidFactory.BrVisible.Visible;
                    if(lifePageVisible && pageCountFragment != null) {
                        List<IsoLifePageCount> isoList = f.getIsoLifePageCountList();
                        List<CoverageLifePageCount> coverageList = f.getCoverageLifePageCountList();
                        List<IsoCartridgeMaxPageCount> isocartrigeList = f.getIsoCartridgeMaxPageCountList();
                        List<CoverageCartridgeMaxPageCount> coveragecartrigeList = f.getCoverageCartridgeMaxPageCountList();

                        pageCountFragment.updateDeviceStatus(DeviceStatus.Online);
                        pageCountFragment.setPageInfo(buildCartridgePageInfos(f));
                    }

                    if (inkLevelFragment != null) {
                        inkLevelFragment.updateStatusIcon(DeviceStatus.Online);
                        inkLevelFragment.updateLifeInfo(buildCartridgeLifeInfos(f));
                    }
                }
            } else {

                // The classic InkLevelBox path uses the TonerInkValue entries of the maintenance
                // list as per-color statuses.
                BrIMValueList maintenanceInfo = f.getInfoMaintenanceValueList();
                InkLevelBox inkLevelBoxChild = validation.Checks.requireNonNull(inkLevelBox);

                if (maintenanceInfo.size() == 0) {
                    if (device instanceof NoDevice) {
                        inkLevelBoxChild.applyNormalBackground();
                    } else {
                        inkLevelBoxChild.applyPrimaryTheme();
                    }
                } else {
                    List<TonerInkLifeValue> lifeValues = f.getInkTonerLifeList();
                    List<TonerInkValue> inkStatuses = maintenanceInfo.subList(TonerInkValue.class, false);

                    // The number of status entries picks the layout: 1 gives the mono graph and 4
                    // gives four graphs. Any other count keeps the previous model but still
                    // records that count in inkCount.
                    inkCount = inkStatuses.size();

                    if (inkCount == 1) {
                        inkLevelBoxChild.setModel(1);
                    } else if (inkCount == 4) {
                        inkLevelBoxChild.setModel(4);
                    }

                    inkLevelBoxChild.applySecondaryTheme();

                    // Both lists must be non-empty; otherwise the box keeps its secondary theme
                    // with no levels changed.
                    if (lifeValues.size() > 0 && inkStatuses.size() > 0) {
                        TonerInkValue inkStatus = inkStatuses.get(0);
                        // Only the first status decides whether slot 0 blinks. A null status or
                        // OK_Full stops the blinking.
                        if (inkStatus == null || inkStatus.getLifeStatus().equals(LifeStatus.OK_Full)) {
                            inkLevelBoxChild.setBlinking(0, false, inkCount);
                        } else {
                            inkLevelBoxChild.setBlinking(0, true, inkCount);
                        }

                        TonerInkLifeValue mono = lifeValues.get(0);
                        if (mono != null) {
                            int tempVal = mono.getValue();
                            // The color is applied using the level stored before this reading,
                            // then the new reading is stored. For example, from -1 a reading of 60
                            // calls setInkGraphColor(0, -1, color) and then stores 60.
                            if (tempVal != inkLevels[0] && inkCount == 4) {
                                inkLevelBoxChild.setInkGraphColor(0, inkLevels[0], mono.getColor());
                                inkLevels[0] = tempVal;
                                changed = true;
                            } else if (tempVal != inkLevels[0] && inkCount == 1) {
                                inkLevelBoxChild.setMonoInkColor(inkLevels[0], mono.getColor());
                                inkLevels[0] = tempVal;
                                changed = true;
                            }
                        } else {
                            AppLog.logWarning(TAG, "Cannot get ink level");
                            if (inkCount == 4) {
                                inkLevels[0] = 0;
                            }
                        }

                        // Carried over between colors until a matching status changes it
                        boolean hasMissingCartridge = false;

                        // Walks slots 0 to 3 of lifeValues whatever inkCount is, so the list is
                        // expected to hold four entries here; null entries are skipped.
                        for (int i = 0; i < 4; ++i) {
                            if (lifeValues.get(i) == null) {
                                continue;
                            }

                            TonerInkValue bo = inkStatuses.get(0);
                            TonerInkLifeValue lifeInfo = lifeValues.get(i);
                            // The missing-cartridge flag is carried into the next slot and only
                            // changes when a status with the matching color is found.
                            hasMissingCartridge = checkForBlinking(inkLevelBoxChild, inkStatuses, lifeInfo, inkCount, hasMissingCartridge);

                            if (lifeInfo != null) {
                                int value = lifeInfo.getValue();
                                CMYK color = lifeInfo.getColor();

                                value = computeDisplayLevel(inkStatuses, value, color);

                                // A missing cartridge is drawn as empty whatever level it reports.
                                // For example, a reported 45 with NoUnit_NoCartridge becomes 0.
                                int level = hasMissingCartridge ? 0 : value;

                                // A level of 0 is redrawn on every poll, even when unchanged, so
                                // empty and missing cartridges keep their look after other
                                // updates.
                                if (level != inkLevels[i] || level == 0) {

                                    if (hasMissingCartridge) {
                                        inkLevels[i] = 0;
                                    } else {
                                        inkLevels[i] = level;
                                    }

                                    if (inkCount == 4) {
                                        inkLevelBoxChild.setInkGraphColor(i, inkLevels[i], lifeInfo.getColor());
                                    } else {
                                        inkLevelBoxChild.setMonoInkColor(inkLevels[i], lifeInfo.getColor());
                                    }

                                    changed = true;
                                }
                            } else {
                                AppLog.logWarning(TAG, "Cannot get ink level");
                                if (inkCount == 4) {
                                    inkLevels[0] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The 10 ms delay lets every view change from this pass happen before the animation tick
        // reads the new targets.
        if (changed) {
            handler.postDelayed(inkLevelUpdater, 10L);
        }
    }

    /**
     * Sets the blink and steady state of the cartridge whose color matches the given life value.
     * Returns true when that cartridge is missing, false when it is OK, otherwise the given flag.
     */
    private boolean checkForBlinking(InkLevelBox inkLevelBoxChild, List<TonerInkValue> inkStatuses, TonerInkLifeValue lifeInfo, int inkCount2, boolean hasMissingCartridge) {
        // Every status with the matching color is applied in list order, so with duplicates the
        // last one decides the steady and blink state and the returned flag.
        for (int j = 0; j < inkStatuses.size(); ++j) {
            TonerInkValue inkStatus = inkStatuses.get(j);
            if (inkStatus == null) {
                continue;
            }

            if (inkStatus.getInkColor().equals(lifeInfo.getColor())) {
                if (!inkStatus.getLifeStatus().equals(LifeStatus.OK_Full)) {
                	//status is other than OK
                    if (inkStatus.getLifeStatus().equals(LifeStatus.NoUnit_NoCartridge)) {
                    	//ink tank graphic is steady
                        inkLevelBoxChild.setSteadyByColor(lifeInfo.getColor(), true, inkCount);
                        hasMissingCartridge = true;
                    } else {
                    	//ink tank graphic is blinking
                        inkLevelBoxChild.setSteadyByColor(lifeInfo.getColor(), false, inkCount);
                        inkLevelBoxChild.setBlinkByColor(lifeInfo.getColor(), true, inkCount);
                    }
                } else { //ink tank status is OK
                	//ink tank graphic is not steady
                    inkLevelBoxChild.setSteadyByColor(lifeInfo.getColor(), false, inkCount);
                    //ink tank graphic is not blinking
                    inkLevelBoxChild.setBlinkByColor(lifeInfo.getColor(), false, inkCount);
                    hasMissingCartridge = false;
                }
            }
        }

        return hasMissingCartridge;
    }

    /**
     * Returns the level to display; an empty level of a cartridge reported as low is shown as 1.
     */
    private int computeDisplayLevel(List<TonerInkValue> inkStatuses, int value, CMYK color) {
        // For example, a value of 0 with a Low_Near status becomes 1, a value of 0 with any other
        // status stays 0, and a non-zero value is never changed.
        for (int j = 0; j < inkStatuses.size(); ++j) {
            TonerInkValue inkStatus = inkStatuses.get(j);
            if (inkStatus != null && inkStatus.getInkColor().equals(color) && value == 0 && inkStatus.getLifeStatus().equals(LifeStatus.Low_Near)) {
                value = 1;
            }
        }

        return value;
    }

    /**
     * Hides both ink presentations: the single box and the simple-cartridge pager.
     */
    private void hideInkViews() {
        validation.Checks.requireNonNull(inkLevelBox).setVisibility(View.GONE);
        validation.Checks.requireNonNull(pagerLayout).setVisibility(View.GONE);
    }

	/**
	 * Chooses which ink presentation to show from the connector and model flags, then sets titles
	 * and click listeners on the remaining rows. It runs again after every configuration change
	 * because the layout is re-inflated then. In its last branch it reads settingFunc, so loadFunc
	 * must have run first.
	 */
	private void updateLayout() {
		if (isWirelessConnector) {
			hideInkViews();
		} else if (isOtherLegacyModel || isLegacyModel) {
			hideInkViews();
			validation.Checks.requireNonNull(inkGuidanceBox).setGuidanceState(0);
		} else {
			SettingFunc supplyFunc = validation.Checks.requireNonNull(settingFunc);
			isSimpleCartridge = supplyFunc.getSupplyType() == OidFactory.BrSupplyType.SimpleCartridge;
			if(isSimpleCartridge) {
				pagerLayout.setVisibility(View.VISIBLE);
				pagerLayout.requestLayout();
				inkLevelBox.setVisibility(View.GONE);

				lifePageVisible = supplyFunc.getLifePageCntVibility() == OidFactory.BrVisible.Visible;

				// The adapter and fragments are reused across layout rebuilds, so pager content
				// built from earlier data survives a rotation.
				if(pagerAdapter == null) {
					pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager());
				}

				// The ink-level fragment is added to the adapter only when it is first created.
				if(inkLevelFragment == null) {
					inkLevelFragment = SimpleCartridgeInkLevelFragment.newInstance(buildCartridgeLifeInfos(supplyFunc));
					pagerAdapter.addFragment(inkLevelFragment);
				}

				// The page-count fragment is added to the adapter whenever the life page is
				// visible; when it is not, only the indicator is hidden.
				if(lifePageVisible) {
					if(pageCountFragment == null) {
						pageCountFragment = SimpleCartridgeRempageFragment.newInstance(buildCartridgePageInfos(supplyFunc));
					}
					pagerAdapter.addFragment(pageCountFragment);
				} else {
					pagerIndicator.setVisibility(View.GONE);
				}

				// The bound fields can be null after a re-inflation, so the pager views are looked
				// up again before use.
				if(viewPager == null) {
					viewPager = (ViewPager) findViewById(R.id.view_pager);
				}
				if(pagerIndicator == null) {
					pagerIndicator = (TopPagerIndicator) findViewById(R.id.pager_indicator);
				}
				viewPager.setAdapter(pagerAdapter);
				// Converts a 10 dp page margin to pixels with the current density; at density 2.0
				// that gives 20 px.
				viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
				viewPager.setClipToPadding(false);
				// Applies the page saved before a configuration change without animation; a saved
				// page of 0 needs no call.
				if(pendingPage > 0) {
					viewPager.setCurrentItem(pendingPage, false);
					pendingPage = 0;
				}
				pagerIndicator.setViewPager(viewPager);
			} else {
				pagerLayout.setVisibility(View.GONE);
				inkLevelBox.setVisibility(View.VISIBLE);

				// The cartridge-number bar is clickable only when the device reported at least one
				// cartridge model.
				final boolean cartridgeNumberLinkHidden = validation.Checks.requireNonNull(settingFunc).getCartridgeModels().isEmpty();

				if(!cartridgeNumberLinkHidden) {
					validation.Checks.requireNonNull(inkLevelBox).setOnClickListenerToCartridgeNumBar(cartridgeNumberClick);
				} else {
					validation.Checks.requireNonNull(inkLevelBox).setOnClickListenerToCartridgeNumBar(null);
				}

				validation.Checks.requireNonNull(inkLevelBox).setOnClickListenerToBuyCartridgeBar(buyCartridgeClick);
				// The captions follow isInkjetPrinter, which loadFunc also sets for a NoDevice
				// placeholder.
				if(isInkjetPrinter) {
					validation.Checks.requireNonNull(inkLevelBox).setInkLevelTitle(getApplicationContext().getString(R.string.ink_level_guidance));
					validation.Checks.requireNonNull(inkLevelBox).setCartridge_name(getApplicationContext().getString(R.string.inkjet_number));
				} else {
					validation.Checks.requireNonNull(inkLevelBox).setInkLevelTitle(getApplicationContext().getString(R.string.toner_level_caption));
					validation.Checks.requireNonNull(inkLevelBox).setCartridge_name(getApplicationContext().getString(R.string.laser_number));
				}
			}
        }

        if(!faxRxVisible) {
            validation.Checks.requireNonNull(faxMemoryBox).setVisibility(View.GONE);
            validation.Checks.requireNonNull(faxMemoryView).setVisibility(View.GONE);
        }
        validation.Checks.requireNonNull(ipAddressBox).setTitle("" + (String) this.getText(R.string.ip_address_guidance));
        validation.Checks.requireNonNull(serialNumberBox).setTitle("" + (String) this.getText(R.string.serial_num));

        // NoDevice and non-Wi-Fi devices always show the web-page row and hide the companion row.
        // Wi-Fi devices show each row only when the device reports support for it.
        if(device != null) {
            if(device instanceof NoDevice) {
                validation.Checks.requireNonNull(ewsLayout).setVisibility(View.VISIBLE);
                validation.Checks.requireNonNull(bocLayout).setVisibility(View.GONE);
            } else if(device instanceof WifiDevice) {
                WifiDevice wifi = (WifiDevice) device;
                validation.Checks.requireNonNull(ewsLayout).setVisibility(wifi.isHasEWS() ? View.VISIBLE : View.GONE);
                validation.Checks.requireNonNull(bocLayout).setVisibility(validation.Checks.requireNonNull(device.getConnector()).getDevice().isBocServiceSupported ? View.VISIBLE : View.GONE);
            } else {
                validation.Checks.requireNonNull(ewsLayout).setVisibility(View.VISIBLE);
                validation.Checks.requireNonNull(bocLayout).setVisibility(View.GONE);
            }
        }

        validation.Checks.requireNonNull(improvementProgramBox).setTitle(getString(R.string.improvement_program));
        validation.Checks.requireNonNull(improvementProgramBox).setShowArrowIcon(true);

        validation.Checks.requireNonNull(allSettingBox).setTitle("" + (String) this.getText(R.string.all_setting_guidance));

        validation.Checks.requireNonNull(networkBox).setOnClickListenerToFirmwareUpdate(firmwareUpdateClick);
        // Marks that the network box has shown its status, which allows markFirmStatusShown to
        // persist the "already shown" flag.
        validation.Checks.requireNonNull(networkBox).setOnStatusShowsListener(new NetworkBox.StatusShowsListener() {
            @Override
            public void onStatusShown() {
                statusShown = true;
            }
        });
        validation.Checks.requireNonNull(firmVerBox).setOnClickListenerToFirmwareUpdate(firmwareUpdateClick);
        validation.Checks.requireNonNull(testPrintBox).setTitle(getString(R.string.status_tesrprint));
        validation.Checks.requireNonNull(testPrintBox).setOnClickListener(testPrintClick);
    }

    /**
     * Rebinds every view field after setContentView and resets the animation state. inkLevels
     * returns to -1 and the fax graph to 0, so the next updateInkLevels redraws everything on the
     * new views.
     */
    private void findViews() {
        networkBox = (NetworkBox)this.findViewById(R.id.networkBox_status);
        testPrintBox = (NoValueBox) this.findViewById(R.id.testPrint_box);
        inkLevelBox = (InkLevelBox) this.findViewById(R.id.ink_level_box);
        faxMemoryBox = (FaxMemoryBox) this.findViewById(R.id.faxmemory_box);
        ipAddressBox = (SingleValBox) this.findViewById(R.id.ip_address_statuspage);
        serialNumberBox = (SingleValBox) this.findViewById(R.id.serial_number_statuspage);
        firmVerBox = (FirmVerBox) this.findViewById(R.id.firm_ver_statuspage);
        bocLayout = (LinearLayout) this.findViewById(R.id.boc_layout);
        improvementProgramBox = (NoValueBox) this.findViewById(R.id.improvement_program_box);
        ewsLayout = (LinearLayout) this.findViewById(R.id.ews_layout);
        allSettingBox = (AllSettingBox) this.findViewById(R.id.all_setting_statuspage);
        bocManageBox = (BocManageBox) this.findViewById(R.id.header_boc_info_layout);
        bocHeaderView = this.findViewById(R.id.header_boc_layout);
        bocFooterView = this.findViewById(R.id.footer_boc_layout);

        pagerLayout = (LinearLayout) this.findViewById(R.id.pager_layout);
        pagerIndicator = (TopPagerIndicator) this.findViewById(R.id.pager_indicator);
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);

        inkLevels = new int[]{ -1, -1, -1, -1 };
        previousInkLevels = new int[]{ 0, 0, 0, 0 };
        currentFaxGraph = 0;
        faxMemoryPph = 0;
        inkCount = 4;
    }

    /**
     * Opens the cartridge model dialog from the cartridge-number bar.
     */
    private final View.OnClickListener cartridgeNumberClick = new View.OnClickListener() {
        public void onClick(View view) {
            StatusActivity.this.showCartridgeDialog();
        }
    };

    /**
     * Marks the firmware status as shown, then opens the supply page URL that SupplyUtil fills in
     * from the application's supply info.
     */
    private final View.OnClickListener buyCartridgeClick = new View.OnClickListener() {
        public void onClick(View view) {
            String url = "http://supplies-update.example/Genuine/Redirect/index.aspx?model=%s&country=%s&gengo=%s&site=%s";
            StatusActivity.this.markFirmStatusShown();
            Uri uri = Uri.parse(SupplyUtil.buildCheckUrl(url, StatusActivity.this.getApplicationContext().getSupplyInfo()));
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            StatusActivity.this.startActivity(intent);
        }
    };

    /**
     * Passes the update flag, address, new and current version info and device name to the
     * firmware update screen. The firmware fields fall back to false or null when no info is
     * loaded, but settingFunc and device are used directly.
     */
    private final View.OnClickListener firmwareUpdateClick = new View.OnClickListener() {
        public void onClick(View view) {
            StatusActivity.this.markFirmStatusShown();
            Intent updateIntent = new Intent(StatusActivity.this, FirmwareUpdateActivity.class);
            updateIntent.putExtra("status_firmver_has_update", StatusActivity.this.firmUpdateInfo != null ? StatusActivity.this.firmUpdateInfo.isFirmVersionHasUpdate() : false);
            updateIntent.putExtra("status_inetaddress", StatusActivity.this.settingFunc.getInetAddressStr());
            updateIntent.putExtra("status_new_version", StatusActivity.this.firmUpdateInfo != null ? StatusActivity.this.firmUpdateInfo.getNewVersionInfo() : null);
            updateIntent.putExtra("status_firm_version", StatusActivity.this.firmUpdateInfo != null ? StatusActivity.this.firmUpdateInfo.getFirmversionInfo() : null);
            updateIntent.putExtra("status_device_name", StatusActivity.this.device.getFriendlyName());
            StatusActivity.this.startActivity(updateIntent);
        }
    };

    /**
     * Queries the device with the Unknown alert code and, once the query finishes, opens the
     * printer page for the resulting code.
     */
    private View.OnClickListener testPrintClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DeviceQueryTask(StatusActivity.this.getBaseContext(), StatusActivity.this.getSupportFragmentManager(), StatusActivity.this.device, AlertCodeEnum.Unknown.getCode()) {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);

                    StatusActivity.this.openPrinterUrl(result);
                }
            }.execute();
        }
    };

    /**
     * Shows the cartridge model dialog with a purchase link only when the buy-cartridge bar is
     * enabled. The "dialog_cartridge" tag is what onItemClick2 matches on.
     */
    private void showCartridgeDialog() {
        if (isFinishing()) {
            return;
        } else {
            SettingFunc f = validation.Checks.checkNotNull(settingFunc, "func not found");
            Map<CMYK, String> modelMap = f.getCartridgeModels();
            SupplyInfo supplyInfo = this.getApplicationContext().getSupplyInfo();
            Uri hrefUrl = null;

            if (validation.Checks.requireNonNull(inkLevelBox).getCanBuyCartridgeBar()) {
                String url = "http://supplies-update.example/Genuine/Redirect/index.aspx?model=%s&country=%s&gengo=%s&site=%s";
                hrefUrl = Uri.parse(SupplyUtil.buildCheckUrl(url, this.getApplicationContext().getSupplyInfo()));
            }

            DialogFactory.createCartridgeDialog(this.context, modelMap, supplyInfo, hrefUrl, isInkjetPrinter).show(this.fragmentManager, "dialog_cartridge");
        }
    }

    /**
     * Opens the page that SupplyUrlBuilder builds from the device's friendly name and the alert
     * code.
     */
    private void openPrinterUrl(int alertCode) {
        Intent viewIntent = new Intent();
        viewIntent.setAction("android.intent.action.VIEW");
        viewIntent.setData(Uri.parse(SupplyUrlBuilder.buildUpdateUrl(validation.Checks.requireNonNull(device).getFriendlyName(), alertCode)));
        startActivity(viewIntent);
    }

    /**
     * Removes both pager fragments and runs the pending transactions at once, so they are detached
     * before the layout is replaced. State loss is allowed and any exception is ignored.
     */
    private void removeFragments() {
        try {

            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                if (inkLevelFragment != null) {
                    fm.beginTransaction().remove(inkLevelFragment).commitAllowingStateLoss();
                }
                if (pageCountFragment != null) {
                    fm.beginTransaction().remove(pageCountFragment).commitAllowingStateLoss();
                }
                fm.executePendingTransactions();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Leaves the companion box text unchanged unless the box exists, teasers are enabled and a
     * registration URL is known. The text then depends on whether the companion app is installed.
     */
    private void updateBocText() {

        if (bocManageBox == null) {
            return;
        }
        if (!TeaserPageHelper.isTeaserEnabled()) {
            return;
        }
        if (!TeaserPageHelper.hasRegistrationUrl(this)) {

            return;
        }

        BasUtil.DisplayTextType displayTextType = teaserInstalled ? BasUtil.DisplayTextType.StatusScreenPostInstallation : BasUtil.DisplayTextType.StatusScreenPreInstallation;
        bocManageBox.setDisplayText(BasUtil.getDisplayText(this, displayTextType));
    }

    /**
     * Persists the "firmware update status already shown" flag, but only after the network box
     * reported that it showed the status.
     */
    private void markFirmStatusShown() {
        if (firmUpdateInfo != null && statusShown) {
            firmUpdateInfo.setHasFirmUpdateStatusAlreadyShows(true);
            ConfigStore.saveFirmVersion(firmUpdateInfo);
        }
    }

    /**
     * Each state setter pushes the same status to whichever pager fragments exist; a fragment that
     * is still null is skipped.
     */
    private void setNoDeviceState() {
        if (inkLevelFragment != null) {
            inkLevelFragment.updateStatusIcon(DeviceStatus.NoDevice);
        }
        if(pageCountFragment != null) {
            pageCountFragment.updateDeviceStatus(DeviceStatus.NoDevice);
        }
    }

    final void setOfflineState() {
        if (inkLevelFragment != null) {
            inkLevelFragment.updateStatusIcon(DeviceStatus.Offline);
        }
        if(pageCountFragment != null) {
            pageCountFragment.updateDeviceStatus(DeviceStatus.Offline);
        }
    }

    final void setOnlineState() {
        if (inkLevelFragment != null) {
            inkLevelFragment.updateStatusIcon(DeviceStatus.Online);
        }
        if(pageCountFragment != null) {
            pageCountFragment.updateDeviceStatus(DeviceStatus.Online);
        }
    }

    /**
     * Saves the teaser URL again when BasUtil reports that it changed, then decides the companion
     * box visibility. L-series models with a specified teaser URL hide it. Otherwise it is shown
     * with a click handler when a registration URL exists, and hidden when none does.
     */
    private void updateBocVisibility() {
        if (bocManageBox == null) {
            return;
        }

		if(BasUtil.isTeaserPageChanged(this.getBaseContext())) {
        	BasUtil.saveRegistrationValue(this.getBaseContext(), BasUtil.RegistrationUrlType.SpecifiedTeaserPage.getSharedKey(), BasUtil.getTeaserPageUrl());
        }

        final boolean hasUrl = TeaserPageHelper.hasRegistrationUrl(this);

        if(TeaserPageHelper.hasSpecifiedTeaserUrl(this)
                && DeviceTypeUtil.isLSeriesModel(device.getFriendlyName())) {
            validation.Checks.requireNonNull(bocManageBox).setVisibility(View.GONE);
            validation.Checks.requireNonNull(bocHeaderView).setVisibility(View.GONE);
            validation.Checks.requireNonNull(bocFooterView).setVisibility(View.GONE);
        } else if (hasUrl) {
            validation.Checks.requireNonNull(bocManageBox).setVisibility(View.VISIBLE);
            bocManageBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The United States gets one companion app and other supported countries get
                    // another. Each opens the app if it is installed, or shows a single-button
                    // teaser page; unsupported countries do nothing.
                    if(TeaserPageHelper.isUnitedStates()) {
                        if(TeaserPageHelper.isAppInstalled(StatusActivity.this, "com.obvovan.printerproplus")) {
                            TeaserPageHelper.openTeaserUrl(context, "com.obvovan.printerproplus");
                        } else {
                            TeaserPageHelper.showTeaserPageForUrl(context, "com.obvovan.printerproplus", fragmentManager, TeaserPageDialogFragment.Style.SingleButton, null);
                        }
                    } else if(TeaserPageHelper.isTeaserCountrySupported()) {
                        if(TeaserPageHelper.isAppInstalled(StatusActivity.this, "com.obvovan.mysupplies")) {
                            TeaserPageHelper.openTeaserUrl(context, "com.obvovan.mysupplies");
                        } else {
                            TeaserPageHelper.showTeaserPageForUrl(context, "com.obvovan.mysupplies", fragmentManager, TeaserPageDialogFragment.Style.SingleButton, null);
                        }
                    }
                }
            });
            validation.Checks.requireNonNull(bocHeaderView).setVisibility(View.VISIBLE);
            validation.Checks.requireNonNull(bocFooterView).setVisibility(View.VISIBLE);
        } else {
            validation.Checks.requireNonNull(bocManageBox).setVisibility(View.GONE);
            validation.Checks.requireNonNull(bocHeaderView).setVisibility(View.GONE);
            validation.Checks.requireNonNull(bocFooterView).setVisibility(View.GONE);
        }
    }

    /**
     * Device state shown by the pager fragments' status icons.
     */
    public enum DeviceStatus {
        NoDevice,
        Offline,
        Online
    }

    /**
     * Number of ink status entries from the last update; it selects the four-graph or mono drawing
     * in inkLevelUpdater and is reset to 4 by findViews.
     */
    private int inkCount = 4;

    /**
     * A null list counts as not having four items.
     */
    private <T> boolean hasFourItems(List<T> list) {
        return list != null && list.size() == 4;
    }
    
    /**
     * checks for firmware version
     */
    private void checkFirmwareVersion() {

		// Reads the firmware version from the device, without the server, and compares it with the
		// stored one.
		new FirmwareChecker().checkFirmVersion(device, new Handler(), new MibCheckListener() {

			@Override
			public void onResult(FirmVersionInfo info) {

				// Results that arrive after the activity starts finishing, or before any firmware
				// info was loaded, are dropped.
				if (isFinishing())
					return;
				if (firmUpdateInfo == null)
					return;

				validation.Checks.requireNonNull(firmVerBox).setFirmVerAvaliable(firmUpdateInfo.isFirmVersionHasUpdate());

				FirmVersionInfo firmVersionInfo = firmUpdateInfo.getFirmversionInfo();

				// When a stored update exists and the device still reports the stored version, the
				// update flag stays set. If the device reports a different version, the flag and
				// the badge are cleared. In both cases the device's version becomes the stored
				// one.
				if (firmUpdateInfo.isFirmVersionHasUpdate() && firmVersionInfo.equalsVersion(info)) {

					validation.Checks.requireNonNull(firmVerBox).setFirmVerAvaliable(true);

					firmUpdateInfo.setFirmVersionHasUpdate(true);
					
				} else if (firmUpdateInfo.isFirmVersionHasUpdate() && !firmVersionInfo.equalsVersion(info)) {

					validation.Checks.requireNonNull(firmVerBox).setFirmVerAvaliable(false);

					firmUpdateInfo.setFirmVersionHasUpdate(false);
				}

				firmUpdateInfo.setFirmversionInfo(info);

				ConfigStore.saveFirmVersion(firmUpdateInfo);

			}

			@Override
			public void onError(MibCheckException e) {

				//supress error if mib check fails
			}

		});

	}

    /**
     * checks for latest firmware from server
     */
	private void checkLatestFirmware() {

		// Asks the server whether newer firmware exists and stores the answer, both version infos,
		// the checked flag and the current time. That time is what deviceRefreshTask later tests
		// for expiry.
		new FirmwareChecker().checkForUpdate(device, new Handler(), new FirmwareChecker.FirmwareCheckListener() {

			@Override
			public void onResult(boolean hasUpdate, NewVersionInfo newVerInfo, FirmVersionInfo currentVerInfo) {

				// The same guards as the device check: no update once finishing or without loaded
				// firmware info.
				if (isFinishing())
					return;
				if (firmUpdateInfo == null)
					return;

				//update firmware update info object
				validation.Checks.requireNonNull(firmVerBox).setFirmVerAvaliable(hasUpdate);
				firmUpdateInfo.setFirmVersionHasUpdate(hasUpdate);
				firmUpdateInfo.setCurrentDeviceFirmVerChecked(true);
				firmUpdateInfo.setFirmversionInfo(currentVerInfo);
				firmUpdateInfo.setNewVersionInfo(newVerInfo);
				firmUpdateInfo.setLastCheckVersionTime(System.currentTimeMillis());

				ConfigStore.saveFirmVersion(firmUpdateInfo);

			}

			@Override
			public void onError(CheckException e) {

				//suppress error if firmware check fails
			}

		});
	}

    /**
     * While the selected function's device is a NoDevice placeholder, every finger release shows
     * the no-device dialog and consumes the event, so views on this screen never receive the
     * release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() ==  MotionEvent.ACTION_UP) {
            if(funcUuid != null) {
                if (super.getApplicationContext().getFuncList().get(funcUuid).getDevice() instanceof NoDevice) {
                    DialogFactory.createNoDeviceDialog(this).show(this.getSupportFragmentManager(), "");
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Base for background jobs: runInBackground's checked and runtime exceptions are returned
     * instead of thrown, and onPostExecute logs any non-null result.
     */
    abstract class BackgroundTask extends AsyncTaskWithTPE<Void, Void, Exception> {
        protected abstract void runInBackground() throws IOException, InterruptedException;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                runInBackground();
                return null;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                return e;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return e;
            } catch (InterruptedException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (result != null) {
                AppLog.logE(TAG, result.getMessage(), result);
			}
		}
    }


    /**
     * Redraws the ink levels and steps the fax memory graph toward its target,
     * reposting itself while anything was changed.
     */
    private Runnable inkLevelUpdater;

    /**
     * removes previous ink updater thread from handler call back
     */
    private void removeUpdateCallbacks() {
        // Drops any pending tick before reposting, so only one chain of ticks runs at a time.
        handler.removeCallbacks(inkLevelUpdater);
    }
    
	/**
	 * Rebuilds the whole screen for the new configuration in this order: detach fragments and save
	 * the pager page, re-inflate, rebind views, redo layout, device views and levels, then restart
	 * polling. The order matters because the updates need the rebound views, and the fragments
	 * must be gone before the new layout is inflated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		removeFragments();// remove fragments before configuration change
		if (viewPager != null) {
			pendingPage = viewPager.getCurrentItem();
		}
		super.onConfigurationChanged(newConfig);
		this.setContentView(R.layout.activity_status_v2);
		findViews();
		updateLayout();
		updateDeviceViews();
		updateInkLevels();
		resumed = true;

		// No refresh is posted for a NoDevice placeholder, because there is no device to poll.
		if (!(device instanceof NoDevice)) {
			uiHandler.post(deviceRefreshTask);
		}
		super.startTopActivity(this, false);

		//update text to BOC manage box 
		if (TeaserPageHelper.isTeaserEnabled()) {
			// When shouldSkipWifiTeaser says so, stored teaser data tied to an old country is
			// cleared before the companion text and visibility are recomputed.
			if (TeaserPageHelper.shouldSkipWifiTeaser(app, this.device)) {
				BasUtil.clearIfCountryChanged(this);
			}

			updateBocText();
			updateBocVisibility();
		}

		TeaserPageHelper.refreshTeaserDialog(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the application is not ready, the activity finishes before any function lookup.
		if (!TheApp.getInstance().isReady()) {
			finish();
			return;
		}

		// Phones are locked to portrait; tablets may rotate, which triggers
		// onConfigurationChanged.
		if(!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		loadFunc();
		updateLayout();
		// The updater is created before updateInkLevels, which may post it on its first call.
		inkLevelUpdater = new Runnable() {
			public void run() {
				boolean updated = false;
				// The pager fragments draw their own levels, so only the classic box is animated
				// here.
				if(!isSimpleCartridge) {
					if (inkCount == 4) {
						for (int i = 0; i < 4; ++i) {
							boolean bc = false;
							// A slot is redrawn whenever its target differs from previousInkLevels
							// in either direction, and the tick then counts as an update.
							if (previousInkLevels[i] < inkLevels[i]) {
								validation.Checks.requireNonNull(inkLevelBox).setInkGraph(i, inkLevels[i]);
								bc = true;
							} else if (previousInkLevels[i] > inkLevels[i]) {
								validation.Checks.requireNonNull(inkLevelBox).setInkGraph(i, inkLevels[i]);
								bc = true;
							}

							updated |= bc;
						}
					} else {
						for (int i = 0; i < 4; ++i) {
							boolean bc = false;
							// In mono mode a -1 slot means no reading, so it never redraws the
							// single graph.
							if (previousInkLevels[i] < inkLevels[i] && inkLevels[i] != -1) {
								validation.Checks.requireNonNull(inkLevelBox).setMonoGraph(inkLevels[i]);
								bc = true;
							} else if (previousInkLevels[i] > inkLevels[i] && inkLevels[i] != -1) {
								validation.Checks.requireNonNull(inkLevelBox).setMonoGraph(inkLevels[i]);
								bc = true;
							}

							updated |= bc;
						}
					}
				}

				// The fax graph moves one unit per tick. For example, going from 0 to a target of
				// 3 takes three ticks about 10 ms apart, each calling setGraph.
				if (currentFaxGraph < faxMemoryPph) {
					currentFaxGraph += 1;
					validation.Checks.requireNonNull(faxMemoryBox).setGraph(currentFaxGraph);
					updated = true;
				} else if (currentFaxGraph > faxMemoryPph) {
					currentFaxGraph -= 1;
					validation.Checks.requireNonNull(faxMemoryBox).setGraph(currentFaxGraph);
					updated = true;
				}
				// The runnable reposts itself only while something changed; the chain stops after
				// a tick with no changes.
				if (updated) {
					removeUpdateCallbacks();
					handler.postDelayed(inkLevelUpdater, 10L);
				}
			}
		};
		updateDeviceViews();
		updateInkLevels();
		// The installed check uses the same region split as the companion box click handler.
		if (TeaserPageHelper.isUnitedStates()) {
			teaserInstalled = TeaserPageHelper.isAppInstalled(this, "com.obvovan.printerproplus");
		} else if(TeaserPageHelper.isTeaserCountrySupported()) {
			teaserInstalled = TeaserPageHelper.isAppInstalled(this, "com.obvovan.mysupplies");
        }
		updateBocText();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause and on saving state, and set again in onResume.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;

		// Every resume starts a new refresh for a real device.
		if (!(device instanceof NoDevice)) {
			uiHandler.post(deviceRefreshTask);
		}

		TheApp app = TheApp.getInstance();

		if (TeaserPageHelper.isTeaserEnabled()) {
			if (TeaserPageHelper.shouldSkipWifiTeaser(app, device)) {
				BasUtil.clearIfCountryChanged(this);
			}

			updateBocVisibility();
		}

		// Coming back from the print preview does not start the top activity
		Intent intent = getIntent();
		// Returning from the print preview skips startTopActivity; the refresh and companion box
		// updates above still run.
		if (intent != null && intent.getBooleanExtra(ImagePreviewFragment.EXTRA_FROM_PRINT_PREVIEW, false)) {
			return;
		}

		super.startTopActivity(this, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		resumed = false;
	}

	@Override
	public void onBackPressed() {
		// Runs the shared back handling first so the firmware status flag is saved before the
		// activity closes.
		onBackInvoked();
		super.onBackPressed();
	}

	@Override
	protected void onBackInvoked() {
		// Leaving the screen saves the "firmware status already shown" flag when the status was
		// displayed.
		markFirmStatusShown();
		super.onBackInvoked();
	}

	@Override
	public void onItemClick2(AlertDialogFragment dialog, int item) {
		String tag = dialog.getTag();
		// Only the cartridge dialog is handled; clicks from other dialogs are ignored.
		if(!"dialog_cartridge".equals(tag)) {
			return;
		}
		switch(item) {
			// The negative button of the cartridge dialog opens the supply purchase page, after
			// marking the firmware status as shown.
			case DialogInterface.BUTTON_NEGATIVE:
				String url = "http://supplies-update.example/Genuine/Redirect/index.aspx?model=%s&country=%s&gengo=%s&site=%s";
				url = SupplyUtil.buildCheckUrl(url, getApplicationContext().getSupplyInfo());
				markFirmStatusShown();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
		}
	}

}
