/*
 * Validates a USB printer descriptor: the connector is created in the background with the locale's
 * country, and the outcome is handled on the UI thread. On success the adapter marks the connector
 * as current, the stored WidiInfo is reset to "NONE" and saved, and the activity finishes with an
 * OK result carrying the type and connector. On failure a dialog with the USB connection-failed
 * message is shown, and FinddeviceMainActivity is told about it.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;

import java.util.Locale;

public class ValidateUSBDeviceTask extends ProgressDialogTaskBase<ConnectorDescriptor, IConnector> {
    public static final String FMTAG_CANNOTE_CONNECT_TAG = "validate.usb.device.task.cannot.connect.tag";

    public static final String FMTAG_VALIDATE_USB = "fmtag.validate.usb";

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private DeviceAdapter mAdapter;
    /**
     * The default is replaced by whatever type the constructor receives; USBFragment passes
     * "USBDevice".
     */
    private String mType = "USBDevice";

    /**
     * Passes the base class a processing dialog from createProcessingDialogNoCancel, tagged
     * FMTAG_VALIDATE_USB, and the fragment manager used to show it.
     */
    public ValidateUSBDeviceTask(Activity activity, FragmentManager fragmentManager, DeviceAdapter adapter, String strType) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mAdapter = adapter;
        mType = strType;
        super.setDialogFragment(DialogFactory.createProcessingDialogNoCancel(activity.getApplicationContext()));
        super.setDialogTag(FMTAG_VALIDATE_USB);
        super.setFragmentManager(mFragmentManager);
    }

    @Override
    protected IConnector doInBackground(ConnectorDescriptor... params) {
        // Anything other than exactly one descriptor yields null and therefore the failure dialog.
        if(params==null||params.length!=1) {
            return null;
        }
        else {
            Resources resources = mActivity.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale = configuration.locale;
            // The country code of the configuration locale, such as "US" for en_US, selects the
            // CountrySpec for the connector.
            String country = locale.getCountry();
            return params[0].createConnector(CountrySpec.fromISO_3166_1_Alpha2(country));
        }
    }

    protected void onPostExecute(IConnector result) {
        super.onPostExecute(result);
        if (result != null) {
            if (mAdapter != null) {
                mAdapter.setmCurrentConnector(result);
                mAdapter.notifyDataSetChanged();
            }

            TheApp.getInstance().getWidiInfo().setMacAddress("NONE");
            TheApp.getInstance().getWidiInfo().setIpAddress("NONE");
            TheApp.getInstance().getWidiInfo().setDeviceName("NONE");
            TheApp.getInstance().getWidiInfo().save(mActivity);
            Intent intent = new Intent(mActivity, FinddeviceMainActivity.class);
            Bundle bundle = new Bundle();
            // Unlike ValidateDeviceTask, no icon is put into the result, so
            // selectDeviceIconExtraKey is absent.
            bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, mType);
            bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, result);
            intent.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            // The message is always the USB connection failure, and false hides the network switch
            // button.
            AlertDialogFragment fragment = DialogFactory.createValidateDeviceFailedDialog(mActivity.getApplicationContext(),
                    mActivity.getResources().getString(R.string.connect_to_usb_device_failed_msg), false);
            if (mActivity instanceof FinddeviceMainActivity) {
                ((FinddeviceMainActivity) mActivity).setDialog(fragment);
            }

            fragment.show(mFragmentManager, FMTAG_CANNOTE_CONNECT_TAG);
        }
    }
}
