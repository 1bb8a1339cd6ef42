/*
 * Turns a single ConnectorDescriptor into an IConnector on a background task while the base task
 * shows a progress dialog. It then either hands the connector back to the calling activity or
 * shows a cannot-connect dialog. The constructor only stores its arguments and configures the base
 * task's dialog; the work starts when the task is executed with exactly one descriptor. When
 * checkLabelPaper is set, the post-execute step first checks that the printer reports the CD label
 * paper size. On success it updates the adapter, resets the stored Widi info and finishes the
 * activity with RESULT_OK and an Intent carrying the device type, the connector and an optional
 * preview bitmap.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.MediaSize;

import android.support.v4.app.FragmentManager;
import lombok.Setter;

public class DeviceConnectTask extends DialogAsyncTask<ConnectorDescriptor, IConnector> {
    private static final String TAG = "" + DeviceConnectTask.class.getSimpleName();

    /**
     * Fragment tags for the dialogs this task shows; the class-name suffix keeps them apart from
     * other tasks' tags, and WifiDirectConnectTask reuses FIRMWARE_UPDATE_TAG.
     */
    public static final String CANNOT_CONNECT_TAG = "validate.device.task.cannot.connect.tag" + DeviceConnectTask.class.getSimpleName();
    public static final String WIFI_VALIDATE_TAG = "fmtag.validate.wifi" + DeviceConnectTask.class.getSimpleName();
    public static final String FIRMWARE_UPDATE_TAG = "validate.device.task.cdplugin.firmupdate.tag" + DeviceConnectTask.class.getSimpleName();

    private Activity activity;
    private FragmentManager fragmentManager4;
    private BaseDeviceListAdapter adapter;
    private String deviceType;
    /**
     * Path of an image file decoded into the preview bitmap on success; it is set through the
     * generated setter and may stay null.
     */
    private @Setter
    String imagePath;
    private Bitmap preview;
    /**
     * When true, a connector is accepted only if its printer lists MediaSize.CDLabel among its
     * paper sizes.
     */
    private boolean checkLabelPaper;

    public DeviceConnectTask(Activity activity, FragmentManager fragmentManager, BaseDeviceListAdapter adapter, String deviceType, boolean checkLabelPaper) {
        this.activity = activity;
        this.fragmentManager4 = fragmentManager;
        this.adapter = adapter;
        this.deviceType = deviceType;
        this.checkLabelPaper = checkLabelPaper;
        super.setProgressDialog(DialogFactory.createProgressDialog(activity.getApplicationContext()));
        super.setDialogTag(WIFI_VALIDATE_TAG);
        super.setFragmentManager2(fragmentManager4);
    }

    @SuppressLint("StringFormatInvalid")
    private String getErrorMessage() {
        // Chooses the cannot-connect text from deviceType; NFC devices and any unrecognized type
        // get the same string resource, and a null deviceType makes the first equals call throw.
        String errorMessage;
        // Both Wi-Fi device types share one three-part message, with the network name formatted
        // into the middle string.
        if (deviceType.equals("WiFiDevice") || deviceType.equals("WiFiDevicePJ")) {
            Object[] args = {R.LocaleUtil.getConnectedNetworkName(activity)};
            errorMessage = activity.getString(2131624553)
                    + String.format(activity.getString(2131624554), args)
                    + activity.getString(2131624552);
        } else if (deviceType.equals("BluetoothDevice")) {
            errorMessage = activity.getString(2131624187);
        } else if (deviceType.equals("NFCDevice")) {
            errorMessage = activity.getString(2131624249);
        } else {
            errorMessage = activity.getString(2131624249);
        }

        return errorMessage;
    }

    /**
     * Returns null when no path was set; otherwise it decodes the file as ARGB_8888, and
     * decodeFile itself returns null for an unreadable file, so the preview extra can be null in
     * either case.
     */
    private Bitmap loadPreview() {
        if (imagePath == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Uses the same two type strings as getErrorMessage; the result is the Wi-Fi flag passed to
     * the alert dialog factory on failure.
     */
    private boolean isWifiDevice() {
        switch (deviceType) {
            case "WiFiDevice" :
            case "WiFiDevicePJ":
                return true;
            default:
                return false;
        }
    }

    @Override
    protected IConnector doInBackground(ConnectorDescriptor... cd) {
        return createConnector(cd);
    }

    /**
     * Returns null unless exactly one descriptor is given, which onPostExecute2 treats as a failed
     * connection. The country is the resources' locale country code, for example "US", which is
     * mapped to a CountrySpec before the descriptor builds the connector; doInBackground only
     * delegates here.
     */
    protected IConnector createConnector(ConnectorDescriptor... cd) {
        if (cd == null || cd.length != 1) {
            return null;
        }

        CountrySpec country = CountrySpec.fromISO_3166_1_Alpha2(activity.getResources().getConfiguration().locale.getCountry());
        IConnector connector = cd[0].createConnector(country);

        return connector;
    }

    @Override
    protected void onPostExecute2(IConnector connector) {
        // The base hook runs before any branch, including the early return from the label check.
        super.onPostExecute2(connector);
        if (connector != null) {
            if(checkLabelPaper) {
                // The scan stops at the first CDLabel entry; an empty list leaves isLabelPaper
                // false and so leads to the firmware dialog.
                Iterable<MediaSize> sizes = connector.getDevice().printer.capabilities.paperSizes;
                boolean isLabelPaper = false;
                for (MediaSize mediaSize : sizes) {
                    if(mediaSize == MediaSize.CDLabel) {
                        isLabelPaper = true;
                        break;
                    }
                }
                // no CD label size reported: show the firmware update dialog instead of selecting the device
                if(!isLabelPaper) {
                    AlertDialogFragment dialog = DialogFactory.createFirmwareUpdateDialog(activity.getApplicationContext());
                    // The main device-finding activity gets both the dialog and the connector; the
                    // manual Wi-Fi activity gets the connector through onConnectorSelected; any
                    // other activity only sees the dialog.
                    if(activity instanceof FinddeviceMainActivity) {
                        ((FinddeviceMainActivity) activity).setDialog(dialog);
                        ((FinddeviceMainActivity) activity).setConnector(connector);
                    } else if(activity instanceof WifiManuallyActivity)
                        ((WifiManuallyActivity) activity).onConnectorSelected(connector);

                    dialog.show(fragmentManager4, FIRMWARE_UPDATE_TAG);
                    return;
                }
            }

            if (adapter != null) {
                adapter.setConnector(connector);
                adapter.notifyDataSetChanged();
            }

            // Writes "NONE" into every Widi info field and persists it, so the stored Wi-Fi Direct
            // details no longer point at a peer; WifiDirectConnectTask fills these fields with
            // real values.
            TheApp.getInstance().getWidiInfo().setMacAddress("NONE");
            TheApp.getInstance().getWidiInfo().setIpAddress("NONE");
            TheApp.getInstance().getWidiInfo().setDeviceName("NONE");
            TheApp.getInstance().getWidiInfo().save(activity);

            // The preview is decoded only now, on success; the activity then finishes, so its
            // caller receives the type, the serialized connector and the bitmap as the result.
            Intent intent = new Intent(activity, FinddeviceMainActivity.class);
            Bundle bundle = new Bundle();
            preview = loadPreview();
            bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, deviceType);
            bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, connector);
            bundle.putParcelable(FinddeviceMainActivity.selectDeviceIconExtraKey, preview);
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // Failure path: the message depends on the device type, and the Wi-Fi flag comes from
            // isWifiDevice.
            AlertDialogFragment dialog = DialogFactory.createAlertDialog(activity.getApplicationContext(), getErrorMessage(), isWifiDevice());
            if(activity instanceof FinddeviceMainActivity)
                ((FinddeviceMainActivity) activity).setDialog(dialog);

            dialog.show(fragmentManager4, CANNOT_CONNECT_TAG);
        }
    }
}
