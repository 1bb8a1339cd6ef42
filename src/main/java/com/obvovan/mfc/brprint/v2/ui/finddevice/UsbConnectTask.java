/*
 * Connects a single descriptor to a device on a background task, then either returns the resulting
 * connector to the calling activity or shows a fixed cannot-connect dialog. The flow matches
 * DeviceConnectTask, but without the label-paper check or a preview image. On success the adapter
 * is updated, the app-wide Widi info is reset to "NONE" and saved, and the activity finishes with
 * RESULT_OK and an Intent carrying the device type and the connector.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;

import android.support.v4.app.FragmentManager;

public class UsbConnectTask extends DialogAsyncTask<ConnectorDescriptor, IConnector> {

    private Activity activity;
    private FragmentManager fragmentManager5;
    private BaseDeviceListAdapter adapter;
    private String deviceType;

    public UsbConnectTask(Activity activity, FragmentManager fragmentManager, BaseDeviceListAdapter adapter, String deviceType) {
        this.activity = activity;
        this.fragmentManager5 = fragmentManager;
        this.adapter = adapter;
        this.deviceType = deviceType;

        // Configures the base task's progress dialog, its fragment tag and its fragment manager
        // before the task is executed.
        super.setProgressDialog(DialogFactory.createProgressDialog(activity.getApplicationContext()));
        super.setDialogTag("fmtag.validate.usb");
        super.setFragmentManager2(fragmentManager5);
    }

    @Override
    protected IConnector doInBackground(ConnectorDescriptor... cd) {
        // A null array or any count other than one yields null, which onPostExecute2 reports with
        // the failure dialog.
        if (cd == null || cd.length != 1) {
            return null;
        }

        // The resources' locale country code is mapped to a CountrySpec, which the descriptor uses
        // to build the connector.
        CountrySpec country = CountrySpec.fromISO_3166_1_Alpha2(activity.getResources().getConfiguration().locale.getCountry());
        IConnector connector = cd[0].createConnector(country);

        return connector;
    }

    @Override
    protected void onPostExecute2(IConnector connector) {
        super.onPostExecute2(connector);
        if (connector != null) {

            if (adapter != null) {
                adapter.setConnector(connector);
                adapter.notifyDataSetChanged();
            }

            // Writes "NONE" into each stored Widi field and persists it before the activity
            // finishes with the result.
            TheApp.getInstance().getWidiInfo().setMacAddress("NONE");
            TheApp.getInstance().getWidiInfo().setIpAddress("NONE");
            TheApp.getInstance().getWidiInfo().setDeviceName("NONE");
            TheApp.getInstance().getWidiInfo().save(activity);

            Intent intent = new Intent(activity, FinddeviceMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, deviceType);
            bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, connector);
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // One fixed message resource is used for every device type, and false is passed as the
            // Wi-Fi flag.
            AlertDialogFragment dialog = DialogFactory.createAlertDialog(activity.getApplicationContext(), activity.getResources().getString(R.string.connected_devices_btn_connect_fail), false);
            if(activity instanceof FinddeviceMainActivity)
                ((FinddeviceMainActivity) activity).setDialog(dialog);

            dialog.show(fragmentManager5, "validate.usb.device.task.cannot.connect.tag");
        }
    }
}
