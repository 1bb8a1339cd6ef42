/*
 * Reads one integer from a device on the task's background thread, taking the device's query OID
 * value and falling back to a value given at construction. The two constructors differ only in
 * whether a device-query progress dialog and a fragment manager are handed to the base task, so
 * either one can be executed the same way and yields an Integer result.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import validation.Checks;

/**
 * デバイス問い合わせタスク
 */
public class DeviceQueryTask extends DialogAsyncTask<Void, Integer> {

    private DeviceBase device;

    /**
     * Returned unchanged whenever reading the device raises MibControlException.
     */
    private int defaultValue;

    /**
     * プログレスダイアログなし
     */
    public DeviceQueryTask(@NonNull DeviceBase device, int defaultValue) {
        this.device = device;
        this.defaultValue = defaultValue;
    }

    /**
     * プログレスダイアログあり
     */
    public DeviceQueryTask(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull DeviceBase device, int defaultValue) {
        super.setProgressDialog(DialogFactory.createDeviceQueryProgressDialog(context));
        super.setFragmentManager2(fragmentManager);
        this.device = device;
        this.defaultValue = defaultValue;
    }

    @Override
    protected Integer doInBackground(Void... integers) {

        int ret;

        try {
            // Any MibControlException thrown along this getter chain is caught and replaced by
            // defaultValue, so a failing query built with defaultValue -1 returns -1; other
            // exceptions are not caught here.
            ret = Checks.requireNonNull(this.device).getOid().getQueryOid().getValue();
        } catch (MibControlException e) {
            ret = this.defaultValue;
        }

        return ret;
    }
}
