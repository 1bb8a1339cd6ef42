/*
 * Supplies the factories and the Android context that save/load code needs while rebuilding
 * devices and functions.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.dev.DeviceFactory;
import com.obvovan.mfc.brprint.v2.dev.func.FuncFactory;

public interface DeviceFuncProvider {
    public DeviceFactory getDeviceFactory();
    public FuncFactory getFuncFactory();
    public Context getContext();
}
