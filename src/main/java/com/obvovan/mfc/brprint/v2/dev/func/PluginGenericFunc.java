/*
 * Ties a launcher entry to one AppInfo: setInfo stores it and uses its title as the label,
 * visibility is recomputed on each resume and device change from the default locale's country and
 * whether the app is installed, and a click launches the app. Being visible is also what counts as
 * having an entry activity.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.print.companion.AppInfo;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;

import java.util.Locale;

import lombok.Getter;

/**
 * The launcher of one companion app (AppRegistry): labelled with the app's title, shown while
 * the app is installed and serves the phone's region, and a click opens the app.
 */
@SerializeOption(serialize = false)
public class PluginGenericFunc extends FuncBase {

    @Getter
    private AppInfo info;

    /**
     * Returns this for chaining; info must not be null, since its title is read at once.
     */
    public PluginGenericFunc setInfo(AppInfo info) {
        this.info = info;
        setFuncString(info.getTitle());
        return this;
    }

    public void updateVisibility(Context context) {
        if (info != null && info.supportsRegion(Locale.getDefault().getCountry())
                && info.isInstalled(context)) {
            super.setVisibility(View.VISIBLE);
        } else {
            super.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasEntryActivityClass() {
        return super.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume(Activity activity) {
        updateVisibility(activity);
    }

    @Override
    public boolean onDeviceChanged(DeviceBase device) {
        final boolean isChanged = super.onDeviceChanged(device);
        updateVisibility(device.getContext());
        return isChanged;
    }

    @Override
    public void onClickTopFuncButton(Context context) {
        // With no info set, a click does nothing.
        if (info != null) {
            info.launch(context);
        }
    }
}
