/*
 * Models the copy entry for a device: whether it is shown, which badge it carries, and what a tap
 * on it does. onDeviceChanged recomputes visibility through a chain of checks on device type,
 * printer and scanner adapters and two MIB reads. The print and scan lock flags are shared by the
 * tap handler and the badge. Their setters mark the object changed and notify observers so the
 * badge is redrawn. The job ticket starts as the default copy ticket for the current locale and is
 * serialized through its Gson annotations.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.MibDefaultable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@SerializeOption
public class CopyFunc extends FuncBase implements BadgeProvider {

  /**
   * Key passed to the locked dialog so the dialog can tell that copy is the restricted function.
   */
  public static final String COPY_LOCKED = "copy_locked";

  /**
   * Fixed identifier for this function, handed to the base class by the constructor.
   */
  public static final UUID UUID_SELF =
      requireNonNull(UUID.fromString("af5a2520-4ec2-11e4-916c-0800200c9a66"));
  /**
   * Printing is restricted flag
   */
  @Getter
  private boolean mIsPrintLocked = false;
  /**
   * Scanning is restricted flag
   */
  @Getter
  private boolean mIsScanLocked = false;
  @Expose
  @SerializedName("CloudJobTicket")
  @Getter
  @Setter
  @NonNull
  private CJT.CloudJobTicket cloudJobTicket =
      requireNonNull(TicketHelper.createDefaultCopyTicket(Locale.getDefault()));
  @Getter
  private TheDir theDir = TheDir.CopyFunc;

  public CopyFunc() {
    super.setUuid(UUID_SELF);
  }

  /**
   * The first rule that matches decides and returns. For example, a NoDevice is shown at once. A
   * WifiDevice with both adapters and non-null remote copy capabilities is hidden before any MIB
   * is read.
   */
  private void updateVisibility(DeviceBase device) {
    if (device instanceof NoDevice) {
      super.setVisibility(View.VISIBLE);
      return;
    }
    if (!device.hasPrinterAdapter()) {
      super.setVisibility(View.GONE);
      return;
    }
    if (!device.hasScannerAdapter()) {
      super.setVisibility(View.GONE);
      return;
    }
    if (device instanceof NfcDevice) {
      super.setVisibility(View.GONE);
      return;
    }

    if (device instanceof WifiDevice) {
      WifiDevice wifiDevice = (WifiDevice) device;
      if (null != wifiDevice.getRemoteCopyCapabilities()) {
        super.setVisibility(View.GONE);
        return;
      }
    }

    final MibDefaultable<OidFactory.BrSupported> printSupportedMib =
        device.getOid().getPrintSupported();
    final MibDefaultable<OidFactory.BrSupported> duplexSupportedMib = device.getOid().getDuplexSupported();
    try {
      // Hidden if either print or duplex reads NotSupported. Any MIB read failure also hides the
      // entry rather than letting it appear.
      if (printSupportedMib.readValue() == OidFactory.BrSupported.NotSupported) {
        super.setVisibility(View.GONE);
        return;
      }

      if (duplexSupportedMib.readValue() == OidFactory.BrSupported.NotSupported) {
        super.setVisibility(View.GONE);
        return;
      }
    } catch (MibControlException ignore) {
      super.setVisibility(View.GONE);
      return;
    }
    super.setVisibility(View.VISIBLE);
  }

  public PreferenceScreen onCreateSettingPreference(final PreferenceManager pm) {
    return checkNotNull(pm.createPreferenceScreen(getContext()), "createPreferenceScreen() =null");
  }

  @Override
  public void onClickTopFuncButton(FragmentManager fragmentManager, Context context) {
    // Either lock alone is enough to show the dialog. Only when both flags are false does the tap
    // go to the base handler.
    if (mIsScanLocked || mIsPrintLocked) {
      showDeviceFuncLockedDialog(fragmentManager, context,
          context.getString(2131624377),
          context.getString(2131624378), COPY_LOCKED);
    } else {
      super.onClickTopFuncButton(context);
    }
  }

  @Override
  public BadgeValues onGetBadge() {
    // Same rule as the tap handler, so a locked entry always pairs a warning badge with the locked
    // dialog.
    if (mIsPrintLocked || mIsScanLocked) {
      return requireNonNull(BadgeValues.badgeWarning);
    }
    return requireNonNull(BadgeProvider.NONE);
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

  @Override
  public boolean onDeviceChanged(DeviceBase newDevice) {
    final boolean isChanged = super.onDeviceChanged(newDevice);
    // Rechecks when the device changed. It also rechecks whenever the entry is currently not
    // visible, so an entry hidden by a failed MIB read can reappear on the same device. A visible
    // entry on an unchanged device is left as is.
    if (isChanged == true || getVisibility() != View.VISIBLE) {
      updateVisibility(newDevice);
    }
    return isChanged;
  }
}
