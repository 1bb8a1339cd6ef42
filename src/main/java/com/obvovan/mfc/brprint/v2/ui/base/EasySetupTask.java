/*
 * Runs the NFC hand-over easy setup in the background under a progress dialog and turns its
 * outcome into a connector or an error dialog. onPreExecute sets NFC listening to Ignored and
 * builds a fresh HandOverController, which doInBackground needs, so the task must be started
 * through the normal execute path. doInBackground turns Wi-Fi on, runs the hand-over and maps the
 * target or the thrown error into an EasySetupResult. onPostExecute2 shows a dialog for failures,
 * passes the connector to the host activity on success, and sets NFC listening back to
 * EasySetupReady.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.handover.FailedEasySetupIOException;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.HandOverIOException;
import com.obvovan.mfc.handover.HoConfig;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.handover.MBeamHoEvent.EasySetupError;
import com.obvovan.mfc.handover.WifiP2PForegroundControl;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

import R.LocaleUtil;
import R.NetworkUtils;

public class EasySetupTask extends DialogAsyncTask<Void, EasySetupResult> {
  /**
   * Created anew in onPreExecute and null until then.
   */
  private HandOverController handOver;
  private Activity activity;
  private FragmentManager fragmentManager3;
  private HandOverEvent handOverListener;

  public EasySetupTask(final Activity activity, final HandOverEvent handOverListener, final FragmentManager fragmentManager) {
    super();
    this.activity = activity;
    this.fragmentManager3 = fragmentManager;
    this.handOverListener = handOverListener;

    // The progress dialog, its tag and its fragment manager are handed to the DialogAsyncTask base
    // here.
    setProgressDialog(DialogFactory.createProgressDialog(activity));

    setDialogTag("fmtag.easy.setup.progress");
    setFragmentManager(fragmentManager);
  }

  /**
   * Returns true only when the result has no exception and a non-null connector; every other
   * outcome except Cancelled shows an alert and returns false. For example, a P2pFailed status
   * picks the Wi-Fi P2P/AP message under tag fmtag.easy.setup.connect.failed, while a status not
   * listed keeps the generic connection message but switches to the default dialog title.
   */
  private boolean handleEasySetupResult(Activity activity, FragmentManager fragmentManager,
                                        EasySetupResult result) {
    String tag = "fmtag.easy.setup.connect.others";
    EasySetupException exception = null;
    String title = activity.getString(R.string.app_name);
    String msg = activity.getString(R.string.easysetup_connection_error);

    if (result != null && result.exception != null) {
      exception = result.exception;
    }

    if (exception != null) {
      switch (exception.getStatus()) {
        // A cancelled run ends quietly, with no dialog.
        case Cancelled: {
          return false;
        }

        case ApFailed:
        case AllFailed:
        case P2pFailed: {
          msg = activity.getString(R.string.easysetup_connection_error_wifi_p2p_ap);
          tag = "fmtag.easy.setup.connect.failed";
          break;
        }

        case WifiSetup: {
          msg = activity.getString(R.string.easysetup_connection_error_wifi_none);
          tag = "fmtag.easy.setup.wifi.setup.error";
          break;
        }

        case Clt: {
          msg = activity.getString(R.string.easysetup_connection_error_clt);
          tag = "fmtag.easy.setup.cltmode";
          break;
        }

        case GoMax: {
          msg = activity.getString(
                R.string.easysetup_connection_error_gomax);
          tag = "fmtag.easy.setup.gomax";
          break;
        }

        case Popup: {
          msg = activity.getString(R.string.easysetup_connection_error_popup);
          tag = "fmtag.easy.setup.popup";
          break;
        }

        default: {
          title = activity.getString(R.string.mfcl_default_dialog_title);
          break;
        }
      }

      DialogFactory.createAlertDialog(activity, title, msg).show(fragmentManager, tag);

      return false;
    }

    // Reached only with no exception; a null result or a missing connector still counts as failure
    // and shows the generic message.
    if (result != null && result.connector != null) {
      return true;
    } else {
      DialogFactory.createAlertDialog(activity, activity.getString(R.string.mfcl_default_dialog_title), msg)
          .show(fragmentManager, "fmtag.easy.setup.connect.others");
      return false;
    }
  }

  /**
   * Stores a hand-over I/O failure in the result, creating one when null. A
   * FailedEasySetupIOException keeps its specific error, mapped onto the matching state (CltMode
   * becomes Clt); errors not in the switch stay Others, as does any other HandOverIOException.
   */
  private EasySetupResult applyHandOverError(EasySetupResult result, HandOverIOException e) {
    if (result == null) {
      result = new EasySetupResult();
    }

    if (e instanceof FailedEasySetupIOException) {
      EasySetupException exception = new EasySetupException("Unexcepted error");
      exception.setStatus(EasySetupException.State.Others);

      EasySetupError err = ((FailedEasySetupIOException) e).getError();
      switch (err) {
        case ApFailed: {
          exception.setStatus(EasySetupException.State.ApFailed);
          break;
        }

        case P2pFailed: {
          exception.setStatus(EasySetupException.State.P2pFailed);
          break;
        }

        case AllFailed: {
          exception.setStatus(EasySetupException.State.AllFailed);
          break;
        }

        case CltMode: {
          exception.setStatus(EasySetupException.State.Clt);
          break;
        }

        case GoMax: {
          exception.setStatus(EasySetupException.State.GoMax);
          break;
        }

        case Popup: {
          exception.setStatus(EasySetupException.State.Popup);
          break;
        }
      }
      result.exception = exception;
      return result;
    }

    result.exception = new EasySetupException("Unexcepted exception")
      .setStatus(EasySetupException.State.Others);
    return result;
  }

  /**
   * Builds a connector from the hand-over target's IPv4 address and the given country. A target
   * that is null or not an EasySetupTarget yields Others; a missing or non-IPv4 address yields
   * AllFailed, for which handleEasySetupResult shows the Wi-Fi P2P/AP error.
   */
  private EasySetupResult applyMopriaResult(final CountrySpec countrySpec, EasySetupResult result,
                                            final HandOverEvent.HandOverTarget target) {
    if (result == null) {
      result = new EasySetupResult();
    }

    if (target == null || !(target instanceof MBeamHoEvent.EasySetupTarget)) {
      result.exception = new EasySetupException("Unexcepted mopria result")
        .setStatus(EasySetupException.State.Others);
      return result;
    }

    if (target.getAddress() == null
          || !NetworkUtils.isValidIpv4(target.getAddress().getHostAddress())) {
      result.exception = new EasySetupException("Get ip address failed")
        .setStatus(EasySetupException.State.AllFailed);
      return result;
    }

    String ipAddr = target.getAddress().getHostAddress();
    result.connector = new BrotherMFCNetworkConnectorDescriptor(ipAddr).createConnector(countrySpec);

    final MBeamHoEvent.EasySetupTarget res = (MBeamHoEvent.EasySetupTarget) target;
    // WiFi_Direct maps to WiFiDirectDevice and any other interface to WiFiDevice.
    switch (res.getEasySetupInterface()) {
      case WiFi_Direct: {
        result.deviceType = "WiFiDirectDevice";
        break;
      }

      default: {
        result.deviceType = "WiFiDevice";
        break;
      }
    }

    return result;
  }

  /**
   * Returns true at once when Wi-Fi is already on; otherwise asks to turn it on, blocks this
   * background thread for five seconds and reports whether it came on by then. An interrupt only
   * cuts the wait short.
   */
  private boolean enableWifi() {
    if (LocaleUtil.isWifiEnabled(activity)) {
      return true;
    }

    LocaleUtil.setWifiEnabled(activity, true);
    try {
      Thread.sleep(5000);
    }
    catch (InterruptedException e) { /* ignore */ }

    return LocaleUtil.isWifiEnabled(activity);
  }

  @Override
  protected EasySetupResult doInBackground(final Void... params) {
    final EasySetupResult result = new EasySetupResult();

    // Wi-Fi has to be on before the hand-over starts; failure is reported as WifiSetup, which
    // shows the no-Wi-Fi message.
    if (!enableWifi()) {
      result.exception = new EasySetupException("Turn on wifi failed")
        .setStatus(EasySetupException.State.WifiSetup);
      return result;
    }

    try {
      final HoConfig config = new HoConfig().setMode(HoConfig.HoMode.EasySetup);
      // Blocks until the hand-over yields a target or throws.
      final HandOverEvent.HandOverTarget target = handOver.setHoConfig(config).startHandOver();

      // The connector's country comes from the country code of the activity's current
      // configuration locale.
      final CountrySpec country = CountrySpec.fromISO_3166_1_Alpha2(
            activity.getResources().getConfiguration().locale.getCountry());
      return applyMopriaResult(country, result, target);
    }
    catch (HandOverIOException e) {
      return applyHandOverError(result, e);
    }
    catch (InterruptedException e) {
      result.exception = new EasySetupException("easy setup task has been cancelled")
        .setStatus(EasySetupException.State.Cancelled);
      return result;
    }
  }

  @Override
  protected void onPostExecute2(EasySetupResult result) {
    super.onPostExecute2(result);

    boolean easySetupEnabled = handleEasySetupResult(activity, fragmentManager3, result);
    if (easySetupEnabled) {
      final IConnector connector = result.connector;

      // Inside TopActivity the connection is set directly; from any other activity the connector
      // and a device type go back to the caller as the activity result, and that activity
      // finishes.
      if (activity instanceof TopActivity) {
        ((TopActivity) activity).setDeviceConnection(connector, null, "WiFiDevice");
      } else {
        final Intent intent = new Intent(activity, FinddeviceMainActivity.class);
        final Bundle extras = new Bundle();

        extras.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, "WiFiDevice");
        extras.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, connector);
        intent.putExtras(extras);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }
    }

    // Runs on success and failure alike, undoing the Ignored mode set in onPreExecute.
    BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.EasySetupReady);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // NFC events are ignored while the hand-over runs.
    BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.Ignored);

    // Each run gets a new controller, given the hand-over listener and a Wi-Fi P2P control bound
    // to the activity.
    handOver = new HandOverController();
    WifiP2PForegroundControl control = new WifiP2PForegroundControl(this.activity);
    handOver.setHoEvent(handOverListener);
    handOver.setWifiP2pControl(control);
  }
}
