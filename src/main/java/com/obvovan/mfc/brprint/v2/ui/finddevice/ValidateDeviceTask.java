/*
 * Turns a chosen ConnectorDescriptor into a connected IConnector in the background and then either
 * returns it to the calling activity or shows a failure dialog. doInBackground creates the
 * connector with the country of the current resources locale; onPostExecute runs on the UI thread
 * with the result. With mIsNeedCheckCDPrint set, a device whose paper sizes lack CDLabel gets a
 * firmware-update dialog, and the connector is handed to the activity instead of being returned.
 * Otherwise the adapter marks the connector as current, the stored WidiInfo is reset and saved,
 * and an OK result carrying the type, connector and optional icon finishes the activity.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import R.LocaleUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.MediaSize;

import java.util.Locale;

public class ValidateDeviceTask extends ProgressDialogTaskBase<ConnectorDescriptor, IConnector> {
    /**
     * The empty string prefix makes this the simple class name, "ValidateDeviceTask".
     */
    private static final String TAG = "" + ValidateDeviceTask.class.getSimpleName();
    public static final String FMTAG_CANNOTE_CONNECT_TAG = "validate.device.task.cannot.connect.tag" + ValidateDeviceTask.class.getSimpleName();

    public static final String FMTAG_VALIDATE_WIFI = "fmtag.validate.wifi" + ValidateDeviceTask.class.getSimpleName();

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private DeviceAdapter mAdapter;
    private String mIconPath;

    public static final String FMTAG_CDPLUGIN_FIRM_UPDATE_TAG = "validate.device.task.cdplugin.firmupdate.tag" + ValidateDeviceTask.class.getSimpleName();
    /**
     * Selects the failure message and whether the failure dialog offers the network switch button;
     * the constructor always overwrites this default.
     */
    private String mType = "UnknownDevice";
    private boolean mIsNeedCheckCDPrint = false;
    /**
     * Decoded from mIconPath only on success, right before it is put into the result bundle.
     */
    private Bitmap mIconBitmap;

    /**
     * Passes the base class a processing dialog from createProcessingDialogNoCancel, tagged
     * FMTAG_VALIDATE_WIFI, together with the fragment manager used to show it.
     */
    public ValidateDeviceTask(Activity activity, FragmentManager fragmentManager, DeviceAdapter adapter, String type, boolean isNeedCheckCDPrint) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mAdapter = adapter;
        mType = type;
        mIsNeedCheckCDPrint = isNeedCheckCDPrint;
        super.setDialogFragment(DialogFactory.createProcessingDialogNoCancel(activity.getApplicationContext()));
        super.setDialogTag(FMTAG_VALIDATE_WIFI);
        super.setFragmentManager(mFragmentManager);
    }


    /**
     * Must be called before the task completes for the icon to be included in the result; with no
     * path, the bundle gets a null icon.
     */
    public void setIconPath(String path) {
        mIconPath = path;
    }

    @Override
    protected IConnector doInBackground(ConnectorDescriptor... params) {
        // Exactly one descriptor is expected; anything else yields null, which onPostExecute
        // treats as a failed connection.
        if(params==null||params.length!=1) {
            return null;
        }
        else {
            Resources resources = mActivity.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale = configuration.locale;
            // The region of the configuration locale is used; for example en_US gives "US", which
            // is turned into a CountrySpec.
            String country = locale.getCountry();
            return params[0].createConnector(CountrySpec.fromISO_3166_1_Alpha2(country));
        }
    }

    protected void onPostExecute(IConnector result) {
        super.onPostExecute(result);
        if (result != null) {
            /**
             * If the device does not offer the CD label paper size, a firmware update dialog is shown.
             */
            if (mIsNeedCheckCDPrint) {
                boolean hasCDLabel = false;
                // Scans the printer's supported paper sizes and stops at the first CDLabel.
                for (MediaSize size : result.getDevice().printer.capabilities.paperSizes) {
                    if (size == MediaSize.CDLabel) {
                        hasCDLabel = true;
                        break;
                    }
                }
                if (!hasCDLabel) {
                    AlertDialogFragment fragment = DialogFactory.createCDPluginFirmwareUpdateDialog(
                            mActivity.getApplicationContext());
                    // The firmware dialog is tied to the activity type: FinddeviceMainActivity
                    // receives the dialog and the connector, and WifiManuallyActivity receives
                    // only the connector.
                    if (mActivity instanceof FinddeviceMainActivity) {
                        ((FinddeviceMainActivity) mActivity).setDialog(fragment);
                        ((FinddeviceMainActivity) mActivity).setConnector(result);
                    } else if (mActivity instanceof WifiManuallyActivity) {
                        ((WifiManuallyActivity) mActivity).setFirmUpdateDeviceConnector(result);
                    }
                    fragment.show(mFragmentManager, FMTAG_CDPLUGIN_FIRM_UPDATE_TAG);
                    // No result is set and the activity is not finished; the flow continues from
                    // the firmware update dialog.
                    return;
                }
            }

            if (mAdapter != null) {
                mAdapter.setmCurrentConnector(result);
                mAdapter.notifyDataSetChanged();
            }

            // Address and name fields of WidiInfo are overwritten with "NONE" and saved before the
            // result is returned.
            TheApp.getInstance().getWidiInfo().setMacAddress("NONE");
            TheApp.getInstance().getWidiInfo().setIpAddress("NONE");
            TheApp.getInstance().getWidiInfo().setDeviceName("NONE");
            TheApp.getInstance().getWidiInfo().save(mActivity);
            Intent intent = new Intent(mActivity, FinddeviceMainActivity.class);
            Bundle bundle = new Bundle();
            mIconBitmap = getIconBitmap();
            bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, mType);
            bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, result);
            bundle.putParcelable(FinddeviceMainActivity.selectDeviceIconExtraKey, mIconBitmap);
            intent.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            // Only FinddeviceMainActivity is told about the failure dialog, which its fragment's
            // isDialogShowing reads to avoid restarting a search.
            AlertDialogFragment fragment = DialogFactory.createValidateDeviceFailedDialog(mActivity.getApplicationContext(),
                    getConnectFailedMsg(), isShowNetworkSwitchButton());
            if (mActivity instanceof FinddeviceMainActivity) {
                ((FinddeviceMainActivity) mActivity).setDialog(fragment);
            }
            fragment.show(mFragmentManager, FMTAG_CANNOTE_CONNECT_TAG);
        }
    }

    /**
     * Only the two Wi-Fi types get the network switch button; Bluetooth and every other type do
     * not.
     */
    private boolean isShowNetworkSwitchButton() {
        switch (mType) {
            case "WiFiDevice":
                return true;
            case "WiFiDevicePJ":
                return true;
            case "BluetoothDevice":
            default:
                return false;
        }
    }

    /**
     * Returns null when no path is set or when BitmapFactory cannot decode the file.
     */
    private Bitmap getIconBitmap() {
        if (mIconPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(mIconPath, options);
    }

    /**
     * Wi-Fi types get a header, the current SSID inserted into a format string, and a footer
     * joined together; Bluetooth has its own message, and NFC and every other type share the NFC
     * message.
     */
    private String getConnectFailedMsg() {
        if (mType.equals("WiFiDevice") || mType.equals("WiFiDevicePJ")) {
            String ssidOfAP = LocaleUtil.getCurrentSsid(mActivity);
            return mActivity.getString(R.string.finddevice_wifi_fragment_nodevice_msg_header)
                    + String.format(mActivity.getString(R.string.finddevice_wifi_fragment_nodevice_msg_ssid), ssidOfAP)
                    + mActivity.getString(R.string.finddevice_wifi_fragment_nodevice_msg_footer);
        } else if (mType.equals("BluetoothDevice")) {
            return mActivity.getString(R.string.error_device_notsupported_or_poweroff_msg);
        } else if (mType.equals("NFCDevice")) {
            return mActivity.getString(R.string.error_nfc_cannot_connect_msg);
        } else {
            return mActivity.getString(R.string.error_nfc_cannot_connect_msg);
        }
    }
}
