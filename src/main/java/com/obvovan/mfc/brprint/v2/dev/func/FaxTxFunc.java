/*
 * Holds the fax send state: the job ticket, preview images, destination numbers, and the station
 * ID, station name and dial prefix read from the device. onDeviceChanged runs its updates in a
 * fixed order. The charset is resolved first because the dial prefix number and station info text
 * reads are skipped when it is null. The dial prefix, station info and visibility (from the fax
 * send adapter) follow. Updated values mark the object changed only when they differ. The badge is
 * always NONE.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import static validation.Checks.requireNonNull;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPreviewImageList;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPhoneBookListAdapter.FaxNumList;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrDialPrefix;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrStationIDType;
import com.obvovan.mfc.mfcpcontrol.mib.IntegerCharset;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@SerializeOption
public class FaxTxFunc extends FuncBase implements BadgeProvider {

  public static final UUID UUID_SELF =
      requireNonNull(UUID.fromString("a682cf10-4ec2-11e4-916c-0800200c9a66"));
  private static final String TAG = "" + FaxTxFunc.class.getSimpleName();
  /**
   * Number of attempts to read station info before a failure is passed on.
   */
  private static final int STATION_INFO_UPDATE_RETRY = 3;

  /**
   * LANファクスの送信を制限中フラグ
   */
  @Getter
  private boolean mIsFaxTxLocked = false;
  /**
   * スキャンの権限を制限中フラグ
   */
  @Getter
  private boolean mIsScanLocked = false;
  @Expose
  @SerializedName("CloudJobTicket")
  @Getter
  @Setter
  @NonNull
  private CJT.CloudJobTicket cloudJobTicket =
      requireNonNull(TicketHelper.createDefaultFaxTicket(Locale.getDefault()));
  /**
   * Preview images for the outgoing fax, emptied by recycle and by both reset methods.
   */
  @Getter
  private final FaxTxPreviewImageList previewImageList = new FaxTxPreviewImageList();
  @Getter
  private final FaxNumList sendFaxNumList = FaxNumList.getInstance();
  /**
   * Station ID, station name and dial prefix fields are serialized under these Gson names and
   * refreshed from the device.
   */
  @Expose
  @SerializedName("PhoneID")
  @Getter
  private String stationId = "";
  @Expose
  @SerializedName("UserName")
  @Getter
  private String stationName = "";
  @Expose
  @SerializedName("DialPrefixMode")
  @Getter
  private BrDialPrefix dialPrefixMode = BrDialPrefix.UNKNOWN;
  @Expose
  @SerializedName("DialPrefixNum")
  @Getter
  private String dialPrefixNum = "";
  /**
   * 制御コードから帳票文字セットへの変換用。
   */
  private Charset mibvalPrtLocalizationCharacter = null;
  @Getter
  private TheDir theDir = TheDir.FaxTxFunc;

  public FaxTxFunc() {
    super.setCategory(Category.SubLaunch);
    super.setUuid(UUID_SELF);
  }

  public PreferenceScreen onCreateSettingPreference(final PreferenceManager pm) {
    return requireNonNull(pm.createPreferenceScreen(requireNonNull(getContext())));
  }

  @Override
  public BadgeValues onGetBadge() {
    return requireNonNull(BadgeProvider.NONE);
  }

  @Override
  public boolean onDeviceChanged(DeviceBase newDevice) {
    final boolean isChanged = super.onDeviceChanged(newDevice);

    // The charset must be updated first, because the next two calls read text with it.
    updatePrtLocalizationCharacter(newDevice);
    updateDialPrefixInfo(newDevice);
    updateStationInfo(newDevice);
    updateVisiblity(newDevice);
    return isChanged;
  }

  public void recycle() {
    AppLog.trace(TAG, "recycle");
    // Removes this function's working directory on disk as well as emptying the preview list.
    FileOperations.deleteDirectory(theDir.getDir());
    previewImageList.clear();
  }

  public void resetSendFaxImage() {
    previewImageList.clearAll();
  }

  public void resetSendFaxImageAndNums() {
    previewImageList.clearAll();
    sendFaxNumList.reset();
  }

  public void setCloudJobTicket(
      @NonNull CJT.CloudJobTicket cloudJobTicket) {
    this.cloudJobTicket = cloudJobTicket;
  }

  /**
   * 制御コードから帳票文字セットを更新
   */
  private void updatePrtLocalizationCharacter(DeviceBase device) {

    try {
      // The value read is converted through the charset-code table with IntegerCharset(-1) as
      // fallback. Any IntegerCharset result is logged and treated as no charset, so the field ends
      // up as a usable Charset or null.
      final int mibvalPrinterStatus = device.getOid().getPrinterStatus().readValue();

      mibvalPrtLocalizationCharacter = device.getOid().getCharsetCode()
          .convertOrDefault(mibvalPrinterStatus, new IntegerCharset(-1));
      if (mibvalPrtLocalizationCharacter instanceof IntegerCharset) {
        AppLog.warn(TAG, "prtLocalizationCharacterSet unsupported code="
            + ((IntegerCharset) mibvalPrtLocalizationCharacter).getCode());
        mibvalPrtLocalizationCharacter = null;
      }
    } catch (MibControlException e) {
      mibvalPrtLocalizationCharacter = null;
      setChanged();
    }
  }

  private void updateVisiblity(DeviceBase device) {
    // Shown only when the device has a fax send adapter.
    if (!device.hasFaxTxAdapter()) {
      super.setVisibility(View.GONE);
      return;
    }
    super.setVisibility(View.VISIBLE);
  }

  public void setFaxTxLocked(boolean isLocked) {
    mIsFaxTxLocked = isLocked;
    // 機能の制限を変更したとき
    // バッジの表示に影響する
    setChanged();
    notifyObservers();
  }

  /**
   * 機能の制限をセットアップ
   *
   * @param isLocked ユーザ機能の制限フラグ
   */
  public void setScanLocked(boolean isLocked) {
    mIsScanLocked = isLocked;
    // 機能の制限を変更したとき
    // バッジの表示に影響する
    setChanged();
    notifyObservers();
  }

  /**
   * These no-argument forms repeat the update for the current device.
   */
  public void updateDialPrefixInfo() {
    updateDialPrefixInfo(getDevice());
  }

  public void updateStationInfo() {
    updateStationInfo(getDevice());
  }

  /**
   * ダイヤル接頭番号の情報を取得する。
   *
   * @param device 対象のデバイス
   */
  private void updateDialPrefixInfo(final DeviceBase device) {
    if (mibvalPrtLocalizationCharacter != null) {

      final String dialPrefixNumBack = dialPrefixNum;
      // readOrDefault is given the current value, so a failed read keeps the old number and raises
      // no change.
      dialPrefixNum =
          "" + device.getOid().getMessageText(mibvalPrtLocalizationCharacter)
              .readOrDefault(dialPrefixNum);
      if (!dialPrefixNum.equals(dialPrefixNumBack)) {
        setChanged();
      }
    }

    // The mode read does not need the charset and falls back to UNKNOWN.
    final BrDialPrefix val =
        device.getOid().getDialPrefix().readOrDefault(BrDialPrefix.UNKNOWN);
    if (val != null) {
      dialPrefixMode = val;
    }
  }

  /**
   * 送信者情報を取得する。
   *
   * @param device 対象のデバイス
   */
  private void updateStationInfo(final DeviceBase device) {
    try {
      if (mibvalPrtLocalizationCharacter != null) {
        String newStationId = "";
        String newStationName = "";
        // Up to three attempts. An attempt that returns both values empty is retried. An exception
        // on the last attempt goes to the outer catch. Example: first attempt empty, second gives
        // an ID and name, then the loop stops.
        for (int i = 0; i < STATION_INFO_UPDATE_RETRY; ++i) {
          try {
            final Map<BrStationIDType, String> stationInfo =
                device.getOid().getStationIdInfo(mibvalPrtLocalizationCharacter)
                    .readAll();
            newStationId = "" + stationInfo.get(BrStationIDType.Fax);
            newStationName = "" + stationInfo.get(BrStationIDType.Name);

            if (newStationId.isEmpty() && newStationName.isEmpty()) {
              continue;
            }
            break;
          } catch (MibControlException e) {
            if (i == (STATION_INFO_UPDATE_RETRY - 1)) {
              throw e;
            }
          }
        }
        // The object is marked changed only if the ID or the name actually differs from the stored
        // value.
        boolean changed = false;
        if (!newStationId.equals(stationId)) {
          stationId = newStationId;
          changed = true;
        }
        if (!newStationName.equals(stationName)) {
          stationName = newStationName;
          changed = true;
        }
        if (changed) {
          setChanged();
        }
      }
    } catch (MibControlException e) {
      // 取得に失敗した場合は空にする
      stationName = stationId = "";
      setChanged();
    }
  }
}
