package com.obvovan.mfc.brprint.v2.dev.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.SflFeatureDetector;
import com.obvovan.mfc.brprint.generic.SflFeatures;
import com.obvovan.mfc.brprint.v2.dev.ConnectionMonitor;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceChangeListener;
import com.obvovan.mfc.brprint.v2.dev.WeakObservable;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ManagedDialogFragment;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.UnknownHostException;
import java.util.UUID;

import lombok.Generated;
import lombok.Getter;
import lombok.NonNull;

import static validation.Checks.requireNonNull;

public class FuncBase extends WeakObservable implements ConnectionMonitor, DeviceChangeListener {

    private static final String TAG = FuncBase.class.getSimpleName();

    public enum Category {
        TopLaunch,
        SubLaunch,
        TopSmallLaunch,
    }

    public static final UUID UUID_SELF = requireNonNull(UUID.fromString("00000000-0000-0000-0000-000000000000"));

    private @Expose @SerializedName("uuid") @Getter UUID uuid = UUID_SELF;

    private @Expose @SerializedName("device") DeviceBase device;

    // 指定したデバイスで使用不可な場合GONEにすること
    private @Expose @SerializedName("visibility") int visibility = View.VISIBLE;

    private @Getter Category category = Category.TopLaunch;

    private Class<?> entryActivityClass;

    private @Getter Context context;

    private String funcString = null;
    private int funcStringId = 2131624592;

    private Drawable buttonIcon;
    private @Getter String badgeString = "";

    public String getFuncString() {
        if (context == null) {
            TheApp.logThrowable(TAG, new Throwable("Context is null@getFuncString()"));
            return funcString != null ? funcString : "";
        }
        if (this instanceof PluginGenericFunc) {
            return funcString;
        }
        return requireNonNull(context.getResources().getString(funcStringId));
    }

    public FuncBase setFuncString(String str) {
        if (str.equals(funcString)) return this;
        funcString = str;
        super.setChanged();
        return this;
    }

    public FuncBase setFuncStringId(int id) {
        if (id == funcStringId) return this;
        funcStringId = id;
        super.setChanged();
        return this;
    }

    public FuncBase setBadgeString(String str) {
        if (str == null) str = "";
        if (badgeString != null && badgeString.equals(str)) return this;
        badgeString = str;
        super.setChanged();
        return this;
    }

    public boolean hasEntryActivityClass() {
        return entryActivityClass != null;
    }

    public void onClickTopFuncButton(FragmentManager fragmentManager, Context context) {
        onClickTopFuncButton(context);
    }

    public DeviceBase getDevice() {
        return requireNonNull(device);
    }

    @Generated
    public Drawable getButtonIcon() {
        return buttonIcon;
    }

    public int getVisibility() { return visibility; }

    @Generated
    public Class<?> getEntryActivityClass() {
        return entryActivityClass;
    }

    public FuncBase setDevice(DeviceBase device) {
        if (this.device == device) return this;
        this.device = device;
        super.setChanged();
        return this;
    }

    public FuncBase setCategory(Category category) {
        if (this.category == category) return this;
        this.category = category;
        super.setChanged();
        return this;
    }

    public FuncBase setVisibility(int visibility) {
        AppLog.debug(TAG, this.getClass().getSimpleName() + ":setVisibility(" + visibility);
        if (this.visibility == visibility) return this;
        this.visibility = visibility;
        super.setChanged();
        return this;
    }

    public FuncBase setContext(Context context) {
        if (this.context == context) return this;
        this.context = context;
        super.setChanged();
        return this;
    }

    public FuncBase setButtonIcon(Drawable buttonIcon) {
        if (this.buttonIcon == buttonIcon) return this;
        this.buttonIcon = buttonIcon;
        super.setChanged();
        return this;
    }

    public @lombok.Generated
    FuncBase setUuid(@NonNull UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    public FuncBase setEntryActivityClass(Class<?> entryActivityClass) {
        if (this.entryActivityClass == entryActivityClass) return this;
        this.entryActivityClass = entryActivityClass;
        super.setChanged();
        return this;
    }

    @Override
    public boolean onDeviceChanged(DeviceBase device) {
        DeviceBase oldDevice = this.device;
        setDevice(device);
        return (oldDevice != null) && !device.equals(oldDevice);
    }

    public void onResume(Activity activity) {
    }

    public void saveSettings() {

    }

    public SflFeatures getSFLInfo(DeviceBase device) throws MibControlException, UnknownHostException {
        return new SflFeatureDetector(device).detectSflFeatures();
    }

    protected boolean isUpdatedIp = false;
    public void stopUpdateInetAddress() {
        if (device instanceof WifiDevice) {
            ((WifiDevice)device).stopUpdateInetAddress();
        }
    }

    public void onClickTopFuncButton(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, getEntryActivityClass());
        intent.putExtra("extra.uuid", getUuid());
        context.startActivity(intent);
        BfirstLogUtils.sendTopMenuFunctionInfo(getEntryActivityClass());
    }

    public void showDeviceFuncLockedDialog(FragmentManager fragmentManager, Context context, String title, String message, String tag){
        ManagedDialogFragment dialog = DialogFactory.createLockedDialog(context, title, message);
        if(fragmentManager.findFragmentByTag(tag) != null){
            dialog.dismiss();
        }else{
            dialog.show(fragmentManager,tag);
        }
    }
}
