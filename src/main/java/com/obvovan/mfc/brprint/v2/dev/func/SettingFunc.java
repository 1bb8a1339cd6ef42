/*
 * Holds a shared, Gson-serializable snapshot of the selected device's settings, supply levels, fax
 * memory and alert state, and derives a badge level from that snapshot. onDeviceChanged clears the
 * cached fields when the device changes. It then calls updateVisibility, which for a device with a
 * Phoenix adapter does a first full read: constant info, then variable info, then alert status.
 * onUiPolling and onSettingPolling refresh alert status and variable info and notify observers.
 * The UI poll also drives a firmware update check, either from the server or from MIB only,
 * loading and saving its result through ConfigStore. Two nested TypeAdapters persist the fax
 * memory settings and the maintenance value list as JSON.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.brprint.generic.FirmwareChecker;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.BaseConnectorAdapter;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.firmupdate.CheckException;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.mfc.firmupdate.MibCheckListener;
import com.obvovan.mfc.firmupdate.NewVersionInfo;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.DeviceSettings;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrEnable;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrFaxStorageMemory;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrSupplyType;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrVisible;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.DeviceStatus;
import com.obvovan.mfc.mfcpcontrol.mib.IntegerCharset;
import com.obvovan.mfc.mfcpcontrol.mib.MibRow;
import com.obvovan.mfc.mfcpcontrol.mib.brim.BrIMValueAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.brim.BrIMValueList;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CartridgeLife;
import com.obvovan.mfc.mfcpcontrol.mib.brim.ColorStatusValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CoverageCartridgeMaxPageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CoverageLifePageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.IsoCartridgeMaxPageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.IsoLifePageCount;
import com.obvovan.mfc.mfcpcontrol.mib.brim.LifeStatus;
import com.obvovan.mfc.mfcpcontrol.mib.brim.LifeValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PageCountValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.SubTankLifeValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.TonerInkLifeValue;
import com.obvovan.mfc.mfcpcontrol.mib.brim.TonerInkValue;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.ToString;

import R.DeviceTypeUtil;
import R.LocaleUtil;
import validation.Checks;

/**
 * 機器設定情報(shared)
 **/
@SerializeOption
@ToString
public class SettingFunc extends FuncBase implements BaseConnectorAdapter, BadgeProvider {
    private static final String TAG = SettingFunc.class.getSimpleName();

    /**
     * Status strings returned by getFaxRxMemoryStatus; updateVariableInfo compares them before and
     * after a refresh to decide whether to call setChanged.
     */
    public static final String FAX_MEMORY_FULL = "FULL";
    public static final String FAX_MEMORY_NEAR_FULL = "NEAR FULL";
    public static final String FAX_MEMORY_NORMAL = "NORMAL";
    private static final int MINIMUM_PHOENIX_VER = 0x03;

    /**
     * The constructor passes this fixed UUID to setUuid.
     */
    public static final UUID UUID_SELF = Checks.requireNonNull(UUID.fromString("9cd05b40-4ec2-11e4-916c-0800200c9a66"));

    /**
     * Set in updateConstInfo from getFirmwareVersion() of the device OID set, with the current
     * value passed to getValueOr as the fallback.
     */
    @Getter
    @Expose
    @SerializedName("inetAddressStr")
    private String inetAddressStr = "";

    /**
     * Set in updateConstInfo from getModelText(), with the current value passed to getValueOr as
     * the fallback.
     */
    @Getter
    @Expose
    @SerializedName("serialNumber")
    private String serialNum = "";

    /**
     * Set in updateConstInfo from getNetworkName(), and only when that value is non-null and
     * non-empty.
     */
    @Getter
    @Expose
    @SerializedName("firmVersion")
    private String firmVer = "";

    /**
     * Primary maintenance values, replaced on every variable-info refresh from getImValues().
     * Persisted as raw bytes through BrIMValueListJsonAdapter.
     */
    @Expose
    @SerializedName("infoMaintenanceValueList")
    private BrIMValueListJsonAdapter.ValueListHolder infoMaintenanceValueList = new BrIMValueListJsonAdapter.ValueListHolder();

    /**
     * Secondary maintenance values. They are refreshed from getImValuesAlt() only while supplyType
     * is SimpleCartridge.
     */
    @Expose
    @SerializedName("infoMaintenanceValueList2")
    private BrIMValueListJsonAdapter.ValueListHolder infoMaintenanceValueList2 = new BrIMValueListJsonAdapter.ValueListHolder();

    /**
     * For SimpleCartridge, returns a new list holding the primary values followed by the secondary
     * ones. For any other supply type, it returns the held primary list object itself, not a copy.
     */
    public BrIMValueList getInfoMaintenanceValueList() {
        if (supplyType == OidFactory.BrSupplyType.SimpleCartridge) {
            BrIMValueList newValues = new BrIMValueList();
            newValues.addAll(infoMaintenanceValueList.valueList);
            newValues.addAll(infoMaintenanceValueList2.valueList);
            return newValues;
        }
        return infoMaintenanceValueList.valueList;
    }

    /**
     * Replaced by a fresh instance on a device change. updateVariableInfo reloads it only while
     * the fax receive func is visible.
     */
    @Expose
    @SerializedName("faxRxMemory")
    private MfcFuncFaxRxMemoryJsonAdapter.FaxRxMemoryValue faxRxMemory = new MfcFuncFaxRxMemoryJsonAdapter.FaxRxMemoryValue();

    /**
     * Filled only on the non-SimpleCartridge path of updateVariableInfo, ordered by the device's
     * supply-name rows.
     */
    @Getter
    private List<TonerInkLifeValue> inkTonerLifeList = new ArrayList<>();

    /**
     * Starts as Offline, so onGetBadge reports an error until updateAlertStatus reads a real code.
     */
    @Getter
    private AlertCodeEnum deviceAlertCode = AlertCodeEnum.Offline;
    @Getter
    private String alertDescription = "";
    @Getter
    private DeviceStatus deviceStatus = DeviceStatus.Unknown;

    @Getter
    @Expose
    @SerializedName("cartridgeNumbers")
    private Map<CMYK, String> cartridgeModels = new HashMap<>();

    /**
     * Caches the printer-message charset after the first lookup. It stays null when the looked-up
     * code is unsupported, so the lookup is retried on the next alert refresh.
     */
    private Charset mibvalPrtLocalizationCharacter = null;

    /**
     * Recreated on every onDeviceChanged call. It is later replaced from ConfigStore during UI
     * polling and inside the firmware checker callbacks.
     */
    private FirmVersionUpdateInfo mFirmVersionUpdateInfo;

    /**
     * Selects the branch in updateVariableInfo and the list returned by
     * getInfoMaintenanceValueList.
     */
    @Getter
    @Expose
    @SerializedName("supplyType")
    private BrSupplyType supplyType = BrSupplyType.Cartridge;

    @Getter
    private BrVisible lifePageCntVibility = BrVisible.Invisible;

    /**
     * This and the following value lists are refreshed only while supplyType is SimpleCartridge.
     * Each is filtered by class from the combined maintenance values and reordered by supply name.
     */
    @Getter
    private java.util.List<CartridgeLife> cartridgeLifeList = new ArrayList<CartridgeLife>();

    @Getter
    private List<SubTankLifeValue> subTankLifeList = new ArrayList<>();

    @Getter
    private List<TonerInkValue> inkConditionList = new ArrayList<TonerInkValue>();

    @Getter
    private List<IsoLifePageCount> isoLifePageCountList = new ArrayList<IsoLifePageCount>();

    @Getter
    private List<CoverageLifePageCount> coverageLifePageCountList = new ArrayList<CoverageLifePageCount>();

    @Getter
    private List<IsoCartridgeMaxPageCount> isoCartridgeMaxPageCountList = new ArrayList<IsoCartridgeMaxPageCount>();

    @Getter
    private List<CoverageCartridgeMaxPageCount> coverageCartridgeMaxPageCountList = new ArrayList<CoverageCartridgeMaxPageCount>();

    public SettingFunc() {
        super.setUuid(UUID_SELF);
    }

    public DeviceSettings getFaxRxMemory() {
        return faxRxMemory;
    }

    /**
     * Near-full when the free space (pages minus copies) is at or below limit. For example, pages
     * 100, copies 95 and limit 10 leave 5 free, which is at most 10, so it returns true. A null or
     * non-positive page count, or a null copy count, gives false.
     */
    private boolean isFaxMemoryNearFull() {
        final Integer storage = faxRxMemory.getCopies();
        final Integer max = faxRxMemory.getPages();
        final Integer near = faxRxMemory.getLimit();
        return max != null && max > 0 && storage != null && (max - storage <= near);
    }

    /**
     * A Full storage flag takes precedence over the near-full arithmetic, which is the same as in
     * isFaxMemoryNearFull. Any other case yields NORMAL.
     */
    private String getFaxRxMemoryStatus(MfcFuncFaxRxMemoryJsonAdapter.FaxRxMemoryValue mem) {
        final Integer storage = mem.getCopies();
        final Integer max = mem.getPages();
        final Integer near = mem.getLimit();
        if (mem.getStorage().equals(BrFaxStorageMemory.Full)) {
            return FAX_MEMORY_FULL;
        }
        if (max != null && max > 0 && storage != null && (max - storage <= near)) {
            return FAX_MEMORY_NEAR_FULL;
        }
        return FAX_MEMORY_NORMAL;
    }

    /**
     * Scans only the primary list's TonerInkValue entries, not the combined SimpleCartridge list.
     * It returns true at the first non-null entry whose life status is anything other than
     * OK_Full.
     */
    private boolean brIMValueHasWarning() {
        for (TonerInkValue value: infoMaintenanceValueList.valueList.subList(TonerInkValue.class, false)) {
            if (value!=null) {
                LifeStatus lifeStatus = value.getLifeStatus();
                boolean isWarningStatus = !lifeStatus.equals(LifeStatus.OK_Full);
                if(isWarningStatus) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDeviceChanged(final DeviceBase device) {
        // The cached device values are cleared only when the base class reports a real device
        // change.
        boolean devIsChanged = super.onDeviceChanged(device);
        if (devIsChanged) {
            inetAddressStr = "";
            serialNum = "";
            firmVer = "";
            faxRxMemory = new MfcFuncFaxRxMemoryJsonAdapter.FaxRxMemoryValue();
            deviceAlertCode = AlertCodeEnum.Offline;
            alertDescription = "";
            deviceStatus = DeviceStatus.Unknown;
            cartridgeModels = new HashMap<CMYK, String>();
            mibvalPrtLocalizationCharacter = null;
            supplyType = BrSupplyType.Cartridge;
            lifePageCntVibility = BrVisible.Invisible;
            infoMaintenanceValueList = new BrIMValueListJsonAdapter.ValueListHolder();
            infoMaintenanceValueList2 = new BrIMValueListJsonAdapter.ValueListHolder();

            inkTonerLifeList = new ArrayList<>();

            setVisibility(View.GONE);
        }
        // The firmware update info is reset on every call, whether or not the device changed.
        mFirmVersionUpdateInfo = new FirmVersionUpdateInfo();

        // Recomputes visibility on a change, and also whenever the func is not currently visible.
        // A hidden func therefore retries the first read on every onDeviceChanged call.
        if(devIsChanged || getVisibility() != View.VISIBLE) {
            this.updateVisibility(device);
        }
        return devIsChanged;
    }

    /**
     * NoDevice shows the func without reading anything. An NfcDevice, or a device without a
     * Phoenix adapter, hides it. Any other device gets a full read first and is then shown.
     */
    private void updateVisibility(DeviceBase device) {
        if (device instanceof NoDevice) {
            super.setVisibility(View.VISIBLE);
        } else if (device instanceof NfcDevice) {
            super.setVisibility(View.GONE);

        } else if (!device.hasPhoenixAdapter()) {
            super.setVisibility(View.GONE);

        } else {
            // 一度は必ず設定情報を読み込む
            updateConstInfo(device);
            // Constant info is read first because the cartridgeModels map it fills is consulted
            // right after these calls.
            updateVariableInfo(device);
            updateAlertStatus();
            // BK値のみ取得
            String blackNum = cartridgeModels.get(CMYK.Black);
            if (blackNum != null && !blackNum.equals("")) {
                super.setVisibility(View.VISIBLE);
            } else {
                super.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onUiPolling() {
        // Does nothing while the func is GONE. Alert status is refreshed before variable info, and
        // observers are notified once both are done.
        if (super.getVisibility() != View.GONE) {
            AppLog.debug(TAG, "onUiPolling");
            updateAlertStatus();
            updateVariableInfo(null);
            notifyObservers();

            DeviceBase dev = super.getDevice();
            if(deviceAlertCode.equals(AlertCodeEnum.Offline)) {
                // Try IP address update, 1 chance
                if(!isUpdatedIp) {
                    // The flag limits the IP address refresh to one attempt while the device stays
                    // Offline.
                    isUpdatedIp = true;
                    if (dev instanceof WifiDevice) {
                        ((WifiDevice) dev).updateInetAddress();
                    }
                }
            }
            if (dev instanceof WifiDevice) {
                WifiDevice wDev = (WifiDevice) dev;
                // The firmware check runs only for a WifiDevice whose selected printer type is
                // "WiFiDevice" and while this func is visible.
                if ("WiFiDevice".equals(wDev.getSelectPrinterType()) && getVisibility() == View.VISIBLE) {
                    try {
                        // A missing store file is treated as no stored firmware state, not as an
                        // error.
                        mFirmVersionUpdateInfo = ConfigStore.loadFirmVersion();
                    } catch (FileNotFoundException e) {
                        mFirmVersionUpdateInfo = new FirmVersionUpdateInfo();
                    }
                    if (mFirmVersionUpdateInfo != null) {
                        long checkTime = System.currentTimeMillis();
                        // When the server may be contacted, a device that was never checked goes
                        // to the server. A checked device goes to the server only when the check
                        // is due, and otherwise to the MIB-only path. When the server may not be
                        // contacted, only the MIB path runs.
                        if (LocaleUtil.canCheckServer(super.getContext())) {
                            if (mFirmVersionUpdateInfo.isCurrentDeviceFirmVerChecked()) {
                                if (FirmwareChecker.isCheckDue(checkTime, mFirmVersionUpdateInfo.getLastCheckVersionTime())) {
                                    checkFirmVerUpdateFromServer(dev, wDev.getHandler());
                                } else {
                                    checkFirmVerUpdateFromMIBOnly(dev, wDev.getHandler());
                                }
                            } else {
                                checkFirmVerUpdateFromServer(dev, wDev.getHandler());
                            }
                        } else {
                            checkFirmVerUpdateFromMIBOnly(dev, wDev.getHandler());
                        }
                    }
                }
            }
        }
    }

    /**
     * Same refresh and notify as the UI poll, but without the visibility guard and without the IP
     * retry or firmware check.
     */
    public void onSettingPolling() {
        AppLog.debug(TAG, "onSettingPolling");
        updateAlertStatus();
        updateVariableInfo(null);
        notifyObservers();
    }

    @Override
    public BadgeValues onGetBadge() {
        BadgeValues value;
        if (AlertCodeEnum.Offline.equals(deviceAlertCode)) {
            value = BadgeValues.badgeError;
        } else if (getVisibility() != View.VISIBLE) {
            value = BadgeProvider.NONE;
        } else if (mFirmVersionUpdateInfo != null && !mFirmVersionUpdateInfo.isHasFirmUpdateStatusAlreadyShows() && mFirmVersionUpdateInfo.isFirmVersionHasUpdate()) {
            value = BadgeValues.badgeWarning;
        } else if(faxRxMemory.getStorage().equals(BrFaxStorageMemory.Full)){
            value = BadgeValues.badgeAlert;
        } else if(this.isWarning()){
            value = BadgeValues.badgeInfo;
         } else if(deviceAlertCode.isError()){
            value = BadgeValues.badgeAlert;
        } else if (mFirmVersionUpdateInfo != null && mFirmVersionUpdateInfo.isFirmVersionHasUpdate()) {
            value = BadgeValues.badgeWarning;
        } else {
            value = BadgeProvider.NONE;
        }
        return value;
    }

    // Must call updateAlertStatus() before using results of this method
    private void updateAlertStatus() {

        // Reads the MIB only while the func is visible. Every MibControlException, including the
        // one thrown for a device without a MIB port adapter, lands in the catch and forces the
        // Offline and Unknown state.
        DeviceBase dev = super.getDevice();
        try {
            if (getVisibility() == View.VISIBLE) {
                if (!dev.hasMibPortAdapter()) {
                    throw new MibControlException();
                }

                int code;
                // The base alert code comes from the printer capacity OID. The DS-model branch
                // below may override it.
                code = dev.getOid().getPrinterCapacity().getValue();
                if (mibvalPrtLocalizationCharacter == null) {
                    Integer mibvalPrinterStatus;
                    Charset prtStatus;
                    mibvalPrinterStatus = dev.getOid().getPrinterStatus().getValue();
                    // The IntegerCharset(-1) argument is the fallback for lookup. Any
                    // IntegerCharset result means the device's code maps to no supported charset,
                    // so the cache is left null.
                    prtStatus = dev.getOid().getCharsetCode().lookup(mibvalPrinterStatus, new IntegerCharset(-1));
                    if (prtStatus instanceof IntegerCharset) {
                        IntegerCharset other = (IntegerCharset) prtStatus;
                        AppLog.warn(TAG, "prtLocalizationCharacterSet unsupported code=" + other.getCode());
                        prtStatus = null;
                    }
                    mibvalPrtLocalizationCharacter = prtStatus;
                }

                if (mibvalPrtLocalizationCharacter != null) {
                    // Passing the current description as the fallback keeps the old text when the
                    // device returns no message. setChanged is called only when the text actually
                    // differs.
                    String msg = dev.getOid().getPrinterMessage(mibvalPrtLocalizationCharacter).getValueOr(this.alertDescription);
                    if (!this.alertDescription.equals(msg)) {
                        this.alertDescription = msg;
                        setChanged();

                    }
                }

                if (dev.getConnector() != null && DeviceTypeUtil.isDsModel(dev.getConnector())) {
                    int copyCount = dev.getOid().getCopyCount().getValue();
                    String descText = alertDescription;
                    // On DS models, a copy-count value equal to the BatteryError code replaces the
                    // capacity-derived code. It also fills an empty description from a string
                    // resource, or keeps the old text when there is no Context.
                    if (AlertCodeEnum.BatteryError.getCode() == copyCount) {
                        if (TextUtils.isEmpty(descText)) {
                            this.alertDescription = getContext() != null ? getContext().getString(R.string.batt_cap_information_text) : alertDescription;
                            setChanged();
                        }
                        code = copyCount;
                    }

                }

                // The code is mapped to an enum and setChanged is called only on a change, so
                // repeated polls with the same code do not mark the object changed.
                AlertCodeEnum codeE = AlertCodeEnum.getEnum(code);
                if (!this.deviceAlertCode.equals(codeE)) {
                    this.deviceAlertCode = AlertCodeEnum.getEnum(code);
                    setChanged();

                }

                DeviceStatus devStatus = dev.getOid().getDeviceStatus().getValue();
                if (!this.deviceStatus.equals(devStatus)) {
                    this.deviceStatus = devStatus;
                    setChanged();
                }
            }
        } catch (MibControlException e) {
            // Falls back to Offline and Unknown, again marking a change only when the previous
            // state differed.
            AlertCodeEnum codeE = AlertCodeEnum.Offline;
            if (!this.deviceAlertCode.equals(codeE)) {
                this.deviceAlertCode = codeE;
                setChanged();
            }

            DeviceStatus devStatus = DeviceStatus.Unknown;
            if (!this.deviceStatus.equals(devStatus)) {
                this.deviceStatus = devStatus;
                setChanged();
            }
        }
    }

    private void updateConstInfo(DeviceBase device) {
        // The two getValueOr calls fall back to the current field values. Only the network-name
        // and cartridge-model reads below are wrapped in their own try, so a failure there is
        // logged without losing the other values.
        serialNum = device.getOid().getModelText().getValueOr(this.serialNum);

        inetAddressStr = device.getOid().getFirmwareVersion().getValueOr(this.inetAddressStr);
        try {

            String netname = device.getOid().getNetworkName().getValue();
            if (netname != null && !netname.equals("")) {
                firmVer = netname;
            }
        } catch (MibControlException ignored) {
            AppLog.error(TAG, ignored.getMessage(), ignored);
        }

        try {
            // Cartridge models are replaced only when the device returns a non-empty map, which is
            // then reordered by supply name.
            Map<CMYK, String> mibvalCartridgeModels = device.getOid().getCmykInfo().toMap();
            if (mibvalCartridgeModels != null && mibvalCartridgeModels.size() > 0) {
                this.cartridgeModels = sortCartridgeModels(device, mibvalCartridgeModels);
            }
        } catch (MibControlException ignored) {
            AppLog.error(TAG, ignored.getMessage(), ignored);
        }
    }

    private void updateVariableInfo(DeviceBase device) {
        // Update each shared
        if (device == null) {
            // A null argument means the currently bound device, which is what both polling paths
            // pass.
            device = super.getDevice();
        }
        TheApp app = TheApp.getInstance();
        FuncBase faxFunc = app.getFuncList().get(FaxRxFunc.UUID_SELF);
        // The fax memory is refreshed only while the fax receive func, looked up in the app's func
        // list by its UUID, is visible.
        if(faxFunc.getVisibility() == View.VISIBLE) {
            try {
                MfcFuncFaxRxMemoryJsonAdapter.FaxRxMemoryValue newFax = this.faxRxMemory;
                // The prior status is taken before the two load calls, which are passed this same
                // object. setChanged then fires only when the derived status string changes, not
                // on every count change. For example, with pages 100 and limit 10, copies moving
                // from 85 to 95 turns NORMAL into NEAR FULL and marks a change.
                String priorStatus = this.getFaxRxMemoryStatus(newFax);
                newFax.loadEnableAndCounts(newFax, device.getOid());
                newFax.loadCopiesAndStorage(newFax, device.getOid());
                // check same content values
                String afterStatus = this.getFaxRxMemoryStatus(newFax);
                if (!priorStatus.equals(afterStatus)) {
                    setChanged();
                }
                this.faxRxMemory = newFax;
            } catch (MibControlException ignored) {
                AppLog.error(TAG, ignored.getMessage(), ignored);
            } catch (IOException ignored) {
                AppLog.error(TAG, ignored.getMessage(), ignored);
            }
        }

            // The primary list falls back to its previous value when the OID yields none.
            this.infoMaintenanceValueList.valueList = device.getOid().getImValues().getValueOr(infoMaintenanceValueList.valueList);

            // Check supply status
            this.supplyType = device.getOid().getSupplyType().getValueOr(supplyType);
            boolean isSimpleCartridge = (supplyType == BrSupplyType.SimpleCartridge);
            // Get cartridge name/aliases
            List<MibRow<String, Integer>> cartridgeName = device.getOid().getSupplyName().getOrDefault(new ArrayList<MibRow<String, Integer>>());

            // Support SimpleCartridgeKit only
            if (isSimpleCartridge == true) {
                // Only the SimpleCartridge path refreshes the secondary list and the page-count
                // visibility. It must do so before the sort helpers run, since they read the
                // combined list.
                this.infoMaintenanceValueList2.valueList = device.getOid().getImValuesAlt().getValueOr(infoMaintenanceValueList2.valueList);
                this.lifePageCntVibility = device.getOid().getVisibility().getValueOr(this.lifePageCntVibility);

                cartridgeLifeList = sortCartridgeLife(CartridgeLife.class, cartridgeName);
                subTankLifeList = sortCartridgeLife(SubTankLifeValue.class, cartridgeName);
                inkConditionList = sortCartridgeStatus(TonerInkValue.class, cartridgeName);

                isoLifePageCountList = sortCartridgePageLife(IsoLifePageCount.class, cartridgeName);
                coverageLifePageCountList = sortCartridgePageLife(CoverageLifePageCount.class, cartridgeName);
                isoCartridgeMaxPageCountList = sortCartridgePageLife(IsoCartridgeMaxPageCount.class, cartridgeName);
                coverageCartridgeMaxPageCountList = sortCartridgePageLife(CoverageCartridgeMaxPageCount.class, cartridgeName);

            } else {

                // Here getInfoMaintenanceValueList returns only the primary list, because
                // supplyType is not SimpleCartridge.
                BrIMValueList brIMValueList = getInfoMaintenanceValueList();
                List<TonerInkLifeValue> tonerInkLifeValues = brIMValueList.subList(TonerInkLifeValue.class, false);

                // inkTonerLifeList keeps its previous content when there are no supply names.
                if (cartridgeName != null && cartridgeName.size() > 0 && tonerInkLifeValues != null) {
                    // Matches fill four slots in supply-name order, and unmatched slots stay null.
                    // Arrays.asList returns a fixed-size list. For example, rows black and cyan
                    // with values for Black, Cyan and Magenta give [Black, Cyan, null, null].
                    TonerInkLifeValue[] inkLifeValue = new TonerInkLifeValue[]{null, null, null, null};
                    int idx = 0;
                    // sorting toner ink life
                    for (MibRow<String, Integer> row : cartridgeName) {
                        for (TonerInkLifeValue tonerInkLifeValue : tonerInkLifeValues) {
                            if (tonerInkLifeValue.getColor().name().equalsIgnoreCase(row.key)) {
                                inkLifeValue[idx++] = tonerInkLifeValue;
                            }
                        }
                    }
                    this.inkTonerLifeList = Arrays.asList(inkLifeValue);
                }
        }

    }

    /**
     * Rebuilds the model map in supply-name order by comparing each row key with the CMYK enum
     * names, ignoring case. A colour that matches no row is dropped. When the device reports no
     * supply names, the input map is returned unchanged. For example, models for Cyan then Black,
     * with rows black then cyan, come out as Black then Cyan.
     */
    private Map<CMYK, String> sortCartridgeModels(final DeviceBase device, Map<CMYK, String> cartridgeModels) {
        // A null device falls back to the currently bound device.
        DeviceBase mainAdapter = device != null ? device : super.getDevice();
        Map<CMYK, String> newCartridgeModels = new LinkedHashMap<>();
        // Get cartridge name/aliases
        List<MibRow<String, Integer>> cartridgeName = mainAdapter.getOid().getSupplyName().getOrDefault(new ArrayList<MibRow<String, Integer>>());
        // sorting cartridge life
        if (cartridgeName == null || cartridgeName.size() <= 0) {
            // use default cartridgeModels cause get name fail
            return cartridgeModels;
        }
        // sorting cartridge life
        for (MibRow<String, Integer> row : cartridgeName) {
            // compare enum name of CMYK
            // read enum name with lower case
            // lession: use String.toLowerCase(Locale.getDefault()) method with argument
            Iterator<Map.Entry<CMYK, String>> itr = cartridgeModels.entrySet().iterator();
            int cartridgeModelsLength = cartridgeModels.size();
            if(cartridgeModelsLength > 0){
                while (itr.hasNext()) {
                    Map.Entry<CMYK, String> entry = itr.next();
                    if (entry.getKey().name().toLowerCase(Locale.getDefault()).equalsIgnoreCase(row.key.toLowerCase(Locale.getDefault()))) {
                        newCartridgeModels.put(entry.getKey(), cartridgeModels.get(entry.getKey()));
                    }
                }
            }
        }
        return newCartridgeModels;
    }

    /**
     * Filters the values of the requested class from the maintenance values and orders them by the
     * supply-name rows. If either list is empty, the filtered list is returned as is. Values whose
     * colour matches no row are left out of the sorted result.
     */
    private <T extends LifeValue> List<T> sortCartridgeLife(Class<T> cls, List<MibRow<String, Integer>> cartridgeName) {
        List<T> lifeValues = getInfoMaintenanceValueList().subList(cls, false);
        if (cartridgeName == null || cartridgeName.size() <= 0 || lifeValues == null || lifeValues.size() <= 0) {
            // use default cartridgeModels cause get name fail
            return lifeValues;
        }
        // sorting cartridge kit life
        List<T> sortedlifeValues = new ArrayList<T>();
        for (MibRow<String, Integer> row : cartridgeName) {
            // compare enum name
            for (T lifeValue : lifeValues) {
                if (lifeValue.getColor().name().equalsIgnoreCase(row.key)) {
                    sortedlifeValues.add(lifeValue);
                }
            }
        }
        return sortedlifeValues;
    }

    /**
     * Same ordering scheme as sortCartridgeLife, applied to page-count values and keyed on
     * getColor().
     */
    private <T extends PageCountValue> List<T> sortCartridgePageLife(Class<T> cls, List<MibRow<String, Integer>> cartridgeName) {
        List<T> lift_page_counts = getInfoMaintenanceValueList().subList(cls, false);
        if (cartridgeName == null || cartridgeName.size() <= 0 || lift_page_counts == null || lift_page_counts.size() <= 0) {
            // use default cartridgeModels cause get name fail
            return lift_page_counts;
        }
        // sorting cartridge kit life
        List<T> sortedlift_page_counts = new ArrayList<T>();
        for (MibRow<String, Integer> row : cartridgeName) {
            // compare enum name
            for (T lifeValue : lift_page_counts) {
                if (lifeValue.getColor().name().equalsIgnoreCase(row.key)) {
                    sortedlift_page_counts.add(lifeValue);
                }
            }
        }
        return sortedlift_page_counts;
    }

    /**
     * Same ordering scheme, but it matches on getInkColor() of colour status values.
     */
    private <T extends ColorStatusValue> List<T> sortCartridgeStatus(Class<T> cls, List<MibRow<String, Integer>> cartridgeName) {
        List<T> inkStatus = getInfoMaintenanceValueList().subList(cls, false);
        if (cartridgeName == null || cartridgeName.size() <= 0 || inkStatus == null || inkStatus.size() <= 0) {
            // use default cartridgeModels cause get name fail
            return inkStatus;
        }
        // sorting cartridge kit life
        List<T> sortedIinkStatus = new ArrayList<T>();
        for (MibRow<String, Integer> row : cartridgeName) {
            // compare enum name
            for (T inkStatu : inkStatus) {
                if (inkStatu.getInkColor().name().equalsIgnoreCase(row.key)) {
                    sortedIinkStatus.add(inkStatu);
                }
            }
        }
        return sortedIinkStatus;
    }

    public static class MfcFuncFaxRxMemoryJsonAdapter extends TypeAdapter<DeviceSettings> {
        @Override
        public DeviceSettings read(JsonReader in) throws IOException {
            if (in == null) {
                throw new IOException("JsonReader is null");
            }
            // Fields absent from the JSON keep these defaults: -1 for the counts, INVALID storage
            // and Disable. An enum string that names no constant makes valueOf throw
            // IllegalArgumentException.
            InetAddress inetAddress = null;
            int faxStorageMaxCount = -1;
            int faxStorageCount = -1;
            int faxStorageNearFullCount = -1;
            BrFaxStorageMemory faxStorageMemoryFull = BrFaxStorageMemory.INVALID;
            BrEnable phoenixEnable = BrEnable.Disable;
            int newFaxMemoryReceiveCount = -1;

            in.beginObject();
            while (in.hasNext()) {
                String nextName = in.nextName();
                if (nextName.equals("inetAddress")) {
                    // getByName is given only the text that write stored, the part of the address
                    // after the last slash.
                    inetAddress = InetAddress.getByName(in.nextString());
                } else if (nextName.equals("faxStorageMaxCount")) {
                    faxStorageMaxCount = in.nextInt();
                } else if (nextName.equals("faxStorageCount")) {
                    faxStorageCount = in.nextInt();
                } else if (nextName.equals("faxStorageNearFullCount")) {
                    faxStorageNearFullCount = in.nextInt();
                } else if (nextName.equals("faxStorageMemoryFull")) {
                    faxStorageMemoryFull = BrFaxStorageMemory.valueOf(in.nextString());
                } else if (nextName.equals("phoenixEnable")) {
                    phoenixEnable = BrEnable.valueOf(in.nextString());
                } else if (nextName.equals("newFaxMemoryReceiveCount")) {
                    newFaxMemoryReceiveCount = in.nextInt();
                }
            }
            in.endObject();
            return new MfcFuncFaxRxMemoryJsonAdapter.FaxRxMemoryValue(inetAddress, faxStorageMaxCount, faxStorageCount, faxStorageNearFullCount, faxStorageMemoryFull, phoenixEnable, newFaxMemoryReceiveCount);
        }

        @Override
        public void write(JsonWriter out, DeviceSettings value) throws IOException {
            if (out == null) {
                throw new IOException("JsonWriter is null");
            }
            // The object is opened before the null check, so a null value throws after the writer
            // has already started an object.
            out.beginObject();

            if (value == null) {
                throw new IOException("MfcFuncFaxRxMemory is null");
            }

            InetAddress inetaddress = value.getAddress();
            String[] addressStr = {};
            if (inetaddress != null) {
                // InetAddress.toString gives either "hostname/literal" or "/literal". The last
                // piece after splitting on the slash is the literal in both cases, and no address
                // at all writes no inetAddress field.
                addressStr = inetaddress.toString().split("/");
            }
            if (addressStr.length > 0) {
                out.name("inetAddress").value(addressStr[addressStr.length - 1]);
            }

            out.name("faxStorageMaxCount").value(value.getPages());
            out.name("faxStorageCount").value(value.getCopies());
            out.name("faxStorageNearFullCount").value(value.getLimit());
            out.name("faxStorageMemoryFull").value(value.getStorage().toString());
            out.name("phoenixEnable").value(value.getEnable().toString());
            out.name("newFaxMemoryReceiveCount").value(value.getCount());
            out.endObject();
        }

        @JsonAdapter(MfcFuncFaxRxMemoryJsonAdapter.class)
        static class FaxRxMemoryValue extends DeviceSettings {
            FaxRxMemoryValue() {
                super();
            }

            FaxRxMemoryValue(InetAddress inetAddress, Integer pages, Integer copies, Integer limit, BrFaxStorageMemory storage, BrEnable phoenixEnable, Integer newFaxMemoryReceiveCount) {

                this.setAddress(inetAddress);
                this.pages = pages != null ? pages : this.pages;
                this.copies = copies != null ? copies : this.copies;
                this.limit = limit != null ? limit : this.limit;
                this.storage = storage != null ? storage : this.storage;
                this.enable = phoenixEnable != null ? phoenixEnable : this.enable;
                this.count = newFaxMemoryReceiveCount != null ? newFaxMemoryReceiveCount : this.count;
            }
        }
    }

    /**
     * Persists a maintenance value list as its raw bytes under "rawByteArray". On read, the bytes
     * are parsed back into values with BrIMValueAdapter.parseValues.
     */
    public static class BrIMValueListJsonAdapter extends TypeAdapter<BrIMValueListJsonAdapter.ValueListHolder> {

        @Override
        public ValueListHolder read(JsonReader in) throws IOException {
            // Only the "rawByteArray" name is read. A null reader yields an empty byte array,
            // which is still parsed.
            List<Byte> list = new ArrayList<>();
            if (in != null) {
                in.beginObject();
                while (in.hasNext()) {
                    if (in.nextName().equals("rawByteArray")) {
                        in.beginArray();
                        while (in.hasNext()) {
                            int byteValue = in.nextInt();
                            // The cast keeps only the low 8 bits. write emits signed byte values,
                            // so a byte written as -56 reads back as -56.
                            list.add((byte) byteValue);
                        }
                        in.endArray();
                    }
                }
                in.endObject();
            }
            byte[] rawByteArray = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                rawByteArray[i] = list.get(i);
            }
            BrIMValueList values = BrIMValueAdapter.parseValues(rawByteArray);
            ValueListHolder holder = new ValueListHolder();
            holder.valueList = values;
            return holder;
        }

        @Override
        public void write(JsonWriter out, ValueListHolder value) throws IOException {
            if (out == null) {
                throw new IOException("JsonWriter is null");
            }
            out.beginObject();
            // A null holder writes an empty object, which read turns into an empty byte array.
            if (value != null) {
                out.name("rawByteArray");
                out.beginArray();
                for (byte b : value.valueList.getRawByteArray()) {
                    out.value(b);
                }
                out.endArray();
            }
            out.endObject();
        }

        @JsonAdapter(BrIMValueListJsonAdapter.class)
        static class ValueListHolder {
            BrIMValueList valueList;

            /**
             * Starts with an empty list, so getInfoMaintenanceValueList and the sort helpers have
             * a list to read before the first refresh.
             */
            ValueListHolder() {
                this.valueList = new BrIMValueList();
            }
        }
    }

    /**
     * The order of checks is the priority. A Down device never warns, InkLow always does, and
     * ReplaceInk suppresses the ink-level check. Ink levels and fax near-full are checked before
     * error codes, which return false. For example, ReplaceInk with a low toner level returns
     * false, while an error code with fax memory near full returns true.
     */
    public boolean isWarning() {
        // keep the priority of warning status
        if (deviceStatus.equals(DeviceStatus.Down)) {
            return false;
        } else if (deviceAlertCode.equals(AlertCodeEnum.InkLow)) {
            return true; // InkLow warning
        } else if (deviceAlertCode.equals(AlertCodeEnum.ReplaceInk)) {
            return false; // Replace Ink information
        } else if (brIMValueHasWarning()) {
            return true; // Ink/Toner level
        } else if (isFaxMemoryNearFull()) {
            return true; // Fax Memory Bar with color yellow
        } else if (deviceAlertCode.isError()) {
            return false;
        } else if (deviceAlertCode.equals(AlertCodeEnum.BatteryError)) {
            return true; // Low battery
        } else if (deviceAlertCode.equals(AlertCodeEnum.BHM19HTSLInkLow)) {
            return true; // Ink/Toner Low
        }
        return false;
    }

    /**
     * Errors from the MIB check are ignored. The result is compared with the stored state, and
     * only a stored pending update is acted on. If the stored version matches the current one, the
     * flag stays true. If it differs, the flag becomes false. With no stored update, it returns
     * without saving. Otherwise it records the current version, notifies observers and persists.
     */
    private void checkFirmVerUpdateFromMIBOnly(final DeviceBase dev, Handler deleverHandler) {

        FirmwareChecker checker = new FirmwareChecker();
        checker.checkFromMib(dev, deleverHandler, new MibCheckListener() {

            @Override
            public void onError(MibCheckException e) {
            }

            @Override
            public void onResult(FirmVersionInfo currentDeviceFirmVersion) {
                try {
                    mFirmVersionUpdateInfo = ConfigStore.loadFirmVersion(); // mFirmVersionUpdateInfo is loaded from store
                } catch (FileNotFoundException e) {
                    mFirmVersionUpdateInfo = new FirmVersionUpdateInfo();
                }
                if (mFirmVersionUpdateInfo != null) {
                    FirmVersionInfo originalDeviceInfo = mFirmVersionUpdateInfo.getFirmversionInfo();
                    boolean originalDeviceFirmRet = mFirmVersionUpdateInfo.isFirmVersionHasUpdate();
                    if (originalDeviceFirmRet && originalDeviceInfo.equalsVersion(currentDeviceFirmVersion)) {
                        mFirmVersionUpdateInfo.setFirmVersionHasUpdate(true);
                    } else if (originalDeviceFirmRet && !originalDeviceInfo.equalsVersion(currentDeviceFirmVersion)) {
                        mFirmVersionUpdateInfo.setFirmVersionHasUpdate(false);
                    } else {
                        return;
                    }
                    mFirmVersionUpdateInfo.setFirmversionInfo(currentDeviceFirmVersion);
                    invalidateUIAndSaveInfo();
                }
            }
        });
    }

    /**
     * Errors are ignored. A result overwrites the stored update flag, versions and checked flag,
     * and stamps the current time as the last check time, which isCheckDue in onUiPolling compares
     * against. Observers are notified before the info is saved.
     */
    private void checkFirmVerUpdateFromServer(final DeviceBase dev, Handler deleverHandler) {
        FirmwareChecker checker = new FirmwareChecker();
        checker.checkFromServer(dev, deleverHandler, new FirmwareChecker.FirmwareCheckListener() {
            @Override
            public void onError(CheckException e) {
            }

            @Override
            public void onResult(boolean firmVersionHasUpdate, NewVersionInfo newVersionInfo, FirmVersionInfo currentDeviceFirmVersion) {
                try {
                    mFirmVersionUpdateInfo = ConfigStore.loadFirmVersion(); // mFirmVersionUpdateInfo is loaded from store
                } catch (FileNotFoundException e) {
                    mFirmVersionUpdateInfo = new FirmVersionUpdateInfo();
                }
                if (mFirmVersionUpdateInfo == null) {
                    return;
                }
                mFirmVersionUpdateInfo.setFirmVersionHasUpdate(firmVersionHasUpdate);
                mFirmVersionUpdateInfo.setCurrentDeviceFirmVerChecked(true);
                mFirmVersionUpdateInfo.setFirmversionInfo(currentDeviceFirmVersion);
                mFirmVersionUpdateInfo.setNewVersionInfo(newVersionInfo);
                mFirmVersionUpdateInfo.setLastCheckVersionTime(System.currentTimeMillis());

                setChanged();
                notifyObservers();

                ConfigStore.saveFirmVersion(mFirmVersionUpdateInfo);
            }
        });
    }

    /**
     * Marks this object changed and notifies observers, then saves the current firmware update
     * info to ConfigStore.
     */
    private void invalidateUIAndSaveInfo() {
        setChanged();
        notifyObservers();
        ConfigStore.saveFirmVersion(mFirmVersionUpdateInfo);
    }

    /**
     * Returns the held instance, which onDeviceChanged, the UI poll and the checker callbacks each
     * replace.
     */
    public FirmVersionUpdateInfo getMFirmVersionUpdateInfo() {
        return mFirmVersionUpdateInfo;
    }
}
