/*
 * Tracks the fax receive function: its visibility from the device's supported memory receive
 * modes, and a count of new stored faxes polled from the device and shown as a number badge. It
 * can also write a received fax image to a file and mark that fax read. onDeviceChanged clears the
 * remembered modes and the count when the device changes, then recomputes visibility. onUiPolling
 * refreshes the count unless a firmware condition on a Wi-Fi device applies or the entry is
 * hidden. The fax receive lock hides the badge and stops count updates.
 * getPrinterDescriptionSection narrows the device's print capabilities with a fax-print filter
 * description.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import static validation.Checks.requireNonNull;

import android.view.View;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.PrintSettingProvider;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrSupportedFaxMemoryReceiveMode;
import com.obvovan.mfc.mfcpcontrol.mib.MibDefaultable;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.mfc.phoenix.capabilities.types.FaxIsRead;
import com.obvovan.mfc.phoenix.fax.FaxEntry;
import com.obvovan.mfc.phoenix.fax.FaxFeed;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import R.DeviceTypeUtil;

@SerializeOption
public class FaxRxFunc extends FuncBase implements PrintSettingProvider, BadgeProvider {

  public static final UUID UUID_SELF =
      requireNonNull(UUID.fromString("b3eb1ef0-4ec2-11e4-916c-0800200c9a66"));

  private static final String TAG = "" + FaxRxFunc.class.getSimpleName();
  /**
   * LANファクスの受信を制限中フラグ
   */
  @Getter
  private boolean mIsFaxRxLocked = false;
  /**
   * 印刷の権限を制限中フラグ
   */
  @Getter
  private boolean mIsPrintLocked = false;
  /**
   * PreviewItemのリスト
   */
  @Getter
  @Setter
  private List<FaxPreviewItem> faxItemList = null;
  /**
   * 使用可能な受信モードのリスト
   */
  @Expose
  @SerializedName("BrSupportedFaxMemoryReceiveMode")
  @Setter
  private List<BrSupportedFaxMemoryReceiveMode> mibvalBrSupportedFaxMemoryReceiveModeList;
  /**
   * Number of new faxes held in device memory, refreshed by polling. A nonzero value becomes the
   * badge text.
   */
  @Getter
  private int brNewFaxMemoryReceiveCount = 0;
  /**
   * The constructor assigns the same default ink print ticket for fax sources again after this
   * initializer.
   */
  @Expose
  @SerializedName("CloudJobTicket")
  @Getter
  @Setter
  private CJT.CloudJobTicket cloudJobTicket = TicketHelper.createDefaultInkPrintTicket(
      CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Fax);
  /**
   * Fallback for the current receive mode read. Nothing in this class reassigns it, so a failed
   * read yields UNKNOWN.
   */
  @NonNull
  private BrSupportedFaxMemoryReceiveMode refBrSupportedFaxMemoryReceiveMode =
      BrSupportedFaxMemoryReceiveMode.UNKNOWN;

  public FaxRxFunc() {
    super.setCategory(FuncBase.Category.SubLaunch);
    super.setUuid(UUID_SELF);
    cloudJobTicket = TicketHelper.createDefaultInkPrintTicket(
        CJT.CloudJobTicket.getDefaultInstance(), Locale.getDefault(), TicketHelper.SourceType.Fax);
  }

  /**
   * 引数に指定した2つのリストを比較し、サイズの大きいリストを返す。<br>
   * 片方がnullの場合はもう片方を返す。
   *
   * @param listA リストA
   * @param listB リストB
   */
  private List<BrSupportedFaxMemoryReceiveMode> max(
      List<BrSupportedFaxMemoryReceiveMode> listA,
      List<BrSupportedFaxMemoryReceiveMode> listB) {
    // Ties go to listB: two lists of size 2 return listB. If both are null, the listA == null
    // branch returns listB, which is null.
    if ((listA != null) && (listB != null)) {
      // 2つのリストを比較する。
      // 比較した結果、サイズの大きいリストLを返す。
      if (listA.size() > listB.size()) {
        return listA;
      } else {
        return listB;
      }
    } else if (listA == null) {
      return listB;
    } else {
      return listA;
    }
  }

  /**
   * 受信モードを取得。
   *
   * @return 現在の受信モード
   * @see BrSupportedFaxMemoryReceiveMode
   */
  public BrSupportedFaxMemoryReceiveMode execGetBrCurrentFaxMemoryReceiveMode() {
    final DeviceBase device = getDevice();
    // The mode comes from the device's own MIB, with refBrSupportedFaxMemoryReceiveMode as the
    // default.
    final MibDefaultable<BrSupportedFaxMemoryReceiveMode> memoryMib = device.getOid()
        .getFaxMemoryReceiveMode();
    // default値を指定して取得
    return requireNonNull(memoryMib.readOrDefault(refBrSupportedFaxMemoryReceiveMode));
  }

  /**
   * faxItemListが設定済みかどうか
   */
  public boolean hasFaxItemList() {
    return (faxItemList != null);
  }

  /**
   * ユーザ機能を制限中か
   *
   * @param isLocked ユーザ機能の制限フラグ
   */
  public void setFaxRxLocked(boolean isLocked) {
    mIsFaxRxLocked = isLocked;
    // 機能の制限を変更したとき
    // バッジの表示に影響する
    setChanged();
    notifyObservers();
  }

  /**
   * ユーザ機能を制限中したか
   *
   * @param isLocked ユーザ機能の制限フラグ
   */
  public void setPrintLocked(boolean isLocked) {
    mIsPrintLocked = isLocked;
    // 機能の制限を変更したとき
    // バッジの表示に影響する
    setChanged();
    notifyObservers();
  }

  /**
   * プリンタ/プリンタオプションから ファクスの前処理に必要なプリント機能をフィルター済みPrinterDescriptionSectionを取得。<br>
   * CDD(PrinterDescriptionSection)を取得する。
   *
   * @return CDD(PrinterDescriptionSection)を返す
   * @throws NotHasCapabilityException 取得に失敗した場合
   */
  public CDD.PrinterDescriptionSection getPrinterDescriptionSection()
      throws NotHasCapabilityException {
    // Any Throwable, including a null rejected by requireNonNull, is logged and rethrown as
    // NotHasCapabilityException, so callers catch one type.
    try {
      final DeviceBase device = getDevice();

      final CDD.PrinterDescriptionSection printerDescIn =
          device.getPrinterAdapter().getPrinterDescriptionSection();
      // Filter description loaded through the app context from the JSON path of
      // FilterMode.FAXPRINT. The device section is then filtered against it.
      final CDD.PrinterDescriptionSection printerDescriterOut = requireNonNull(
          GcpDescHelper.loadCdd(requireNonNull(getContext()), FilterMode.FAXPRINT.getJsonPath()))
          .getPrinter();

      return GcpDescHelper
          .getFilteredPrinterDescriptionSection(requireNonNull(printerDescIn),
              requireNonNull(printerDescriterOut));
    } catch (Throwable ne) {
      TheApp.logThrowable(TAG, ne);
      throw new NotHasCapabilityException("faxrx::getPrinterDescriptionSection3", ne);
    }
  }

  @Override
  public BadgeValues onGetBadge() {
    // While fax receive is locked, no count badge is shown even if the count is nonzero.
    if (mIsFaxRxLocked) {
      return requireNonNull(BadgeProvider.NONE);
    }
    // Example: a count of 3 gives the string badge "3", and a count of 0 gives NONE.
    return requireNonNull(
        (brNewFaxMemoryReceiveCount != 0)
            ? new BadgeValues.StringValue(String.valueOf(brNewFaxMemoryReceiveCount)) :
            BadgeProvider.NONE
    );
  }

  @Override
  public boolean onDeviceChanged(DeviceBase newDevice) {
    final boolean isChanged = super.onDeviceChanged(newDevice);
    if (isChanged) {
      // 機種変更時、使用可能な受信モードをクリアする
      if (mibvalBrSupportedFaxMemoryReceiveModeList != null) {
        // Cleared rather than set to null. The next max call then compares against an empty list,
        // so a null read leaves an empty list and the entry is hidden.
        mibvalBrSupportedFaxMemoryReceiveModeList.clear();
      }
      brNewFaxMemoryReceiveCount = 0;
    }
    // Visibility is recomputed on every call, whether or not the device changed.
    updateVisiblity(newDevice);
    notifyObservers();
    return isChanged;
  }

  @Override
  public void onUiPolling() {
    // A Wi-Fi device with isBc4REDFirmUpdate skips polling entirely. The count is forced to 0, and
    // observers hear about it only if it was nonzero.
    if (getDevice().getConnector() != null) {
      if (getDevice() instanceof WifiDevice) {
        if (((WifiDevice) getDevice()).isBc4REDFirmUpdate()) {
          if (brNewFaxMemoryReceiveCount != 0) {
            brNewFaxMemoryReceiveCount = 0;
            setChanged();
            notifyObservers();
          }
          return;
        }
      }
    }
    // A hidden entry does no MIB polling.
    if (super.getVisibility() == View.GONE) {
      AppLog.trace(TAG, "onUiPolling skip View.GONE");
      return;
    }
    final DeviceBase device = super.getDevice();
    AppLog.trace(TAG, "onUiPolling");
    // The private overload marks the object changed only when the count differs. Observers are
    // notified afterwards.
    onUiPolling(device);

    notifyObservers();
  }

  public void setCloudJobTicket(
      @NonNull CJT.CloudJobTicket cloudJobTicket) {
    // Lombok's @NonNull on the parameter makes a null ticket throw before assignment.
    this.cloudJobTicket = cloudJobTicket;
  }

  /**
   * 受信したFAXのTIFF画像をファイルに書き出し、既読にする。
   *
   * @param resultCachedFile 内部のTIFFファイル名
   * @param faxEntry fax entry
   * @return 書き出したFileを返す
   * @throws IOException 書き出しに失敗した場合
   */
  public File getFaxTiff(File resultCachedFile, FaxEntry faxEntry) throws IOException {
    final DeviceBase device = getDevice();
    final PhoenixClient phoenixAdapter = device.getPhoenixAdapter();
    // 一時ファイルとして扱う
    resultCachedFile.deleteOnExit();

    // The file is opened before the Phoenix lock is taken. The image is written and the read state
    // sent while the lock is held, and unlock runs in a finally block even if either step throws.
    final FileOutputStream outputStream = new FileOutputStream(resultCachedFile);
    try {
      phoenixAdapter.lock();
      try {
        phoenixAdapter.writeFaxImage(outputStream, faxEntry);
        // 本メソッドが成功するなら
        // 受信したFaxデータは既読にする
        final FaxIsRead oIsRead = faxEntry.getRead();
        // Only an Unread entry becomes Read; any other state is kept as it was.
        faxEntry.setRead(FaxIsRead.Unread.equals(oIsRead) ? FaxIsRead.Read : oIsRead);
        // A feed holding just this entry is sent back so the device records the new read state.
        final FaxFeed tfaxFeed = new FaxFeed();
        final List<FaxEntry> listFeed = new ArrayList<>(
            Arrays.asList(faxEntry));
        tfaxFeed.setFaxEntryList(listFeed);
        phoenixAdapter.updateFaxFeed(tfaxFeed);
        outputStream.close();
      } finally {
        // ロックを解除
        phoenixAdapter.unlock();
      }
    } finally {
      // The outer finally closes the stream again, which covers the case where locking or writing
      // throws before the inner close.
      final List<FileOutputStream> listStream =
          Collections.singletonList(outputStream);
      if (listStream.get(0) != null) {
        outputStream.close();
      }
    }
    // Returns the same File object that was passed in, now holding the image.
    return resultCachedFile;
  }

  /**
   * 接続中デバイスのフレンドリ名を返す。引数は使用しない。
   *
   * @param strText 使用しない
   */
  public String getFriendlyName(String strText) {
    final DeviceBase device = getDevice();
    // The argument is overwritten, so the result is always the device's friendly name.
    strText = device.getFriendlyName();
    return strText;
  }

  /**
   * 用紙サイズ名をそのまま返す。
   *
   * @param strText 用紙サイズ名
   */
  public String getPaperSizeName(String strText) {
    return strText;
  }

  /**
   * デバイスのFAXメモリ受信の対応状況から表示状態を更新する。
   *
   * @param newDevice 対象のデバイス
   */
  public void updateVisiblity(DeviceBase newDevice) {
    // Acts only when the argument is the current device; for any other device nothing changes.
    if (!super.getDevice().equals(newDevice)) {
      return;
    }
    if (newDevice.hasPhoenixAdapter()) {
      // Keeps the larger of the freshly read list and the remembered one, so a shorter read cannot
      // shrink a known list. Example: stored [Storage, A] and read [A] keeps [Storage, A].
      mibvalBrSupportedFaxMemoryReceiveModeList = max(
          newDevice.getOid().getSupportedFaxMemoryReceiveMode().getSomeSupported(),
          mibvalBrSupportedFaxMemoryReceiveModeList);
      if (mibvalBrSupportedFaxMemoryReceiveModeList == null) {
        super.setVisibility(View.GONE);
      } else {
        // Shown only if Storage is supported and the device is not a CDW laser model on Wi-Fi with
        // the firmware flag set.
        if (!mibvalBrSupportedFaxMemoryReceiveModeList.contains(BrSupportedFaxMemoryReceiveMode.Storage)) {
          super.setVisibility(View.GONE);
        } else {
          if (DeviceTypeUtil.isCdwLaserModel(newDevice.getConnector())
              &&
              (newDevice instanceof WifiDevice)
              && ((WifiDevice) newDevice).isBc4REDFirmUpdate()) {
            super.setVisibility(View.GONE);
          } else {
            super.setVisibility(View.VISIBLE);
          }
        }
      }
    } else {
      super.setVisibility(View.GONE);
    }
  }

  private void onUiPolling(final DeviceBase device) {
    try {

      // Count updates are skipped while fax receive is locked. A MIB failure leaves the previous
      // count unchanged.
      if (!mIsFaxRxLocked) {
        AppLog.debug(TAG, "update brNewFaxMemoryReceiveCount");
        final Integer prevNewFaxMemoryReceiveCount = brNewFaxMemoryReceiveCount;
        brNewFaxMemoryReceiveCount = device.getOid().getFaxStorageSize().readValue();
        // Boxed comparison of old and new values. Example: 2 then 5 marks the object changed,
        // while 2 then 2 does not.
        if (!prevNewFaxMemoryReceiveCount.equals(brNewFaxMemoryReceiveCount)) {
          setChanged();
        }
      }
    } catch (MibControlException ignore) {
    }
  }
}
