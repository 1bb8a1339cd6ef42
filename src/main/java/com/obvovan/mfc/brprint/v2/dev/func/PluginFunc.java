package com.obvovan.mfc.brprint.v2.dev.func;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.saveload.SerializeOption;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeValues;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;

import java.util.Locale;
import java.util.UUID;

import static validation.Checks.requireNonNull;

@SerializeOption(serialize = false)
public class PluginFunc extends FuncBase implements BadgeProvider {

    private static final String TAG = "" + PluginFunc.class.getSimpleName();

    public static final UUID UUID_SELF = requireNonNull(UUID.fromString("168a77ea-c8ad-11e4-8731-1681e6b88ec1"));

    // Map PrintのPackage名
    public static final String MAP_PACKAGE_NAME = "com.obvovan.mfc.mapprint";

    private String apkPackageName = null;
    private String apkClassName = null;

    // サポート対象の国 (日本のみ)
    private static final String APP_SUPPORT_COUNTRY = "JP";
    private DeviceBase mDevice;

    private boolean isExistApp(Context context){
        boolean ret = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(apkPackageName, 0);
            if (packageInfo != null) ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 既にアプリがインストールされていない場合は、例外が発生する
        } catch (Throwable t) {
            TheApp.logThrowable(TAG, t);
        }
        return ret;
    }

    private boolean isNotAdsDevice(){
        boolean ret = true;
        if(mDevice instanceof NoDevice || mDevice == null) ret = true;
        else{
            IConnector connector = mDevice.getConnector();
            if(connector == null) ret = true;
            else if(connector.getDevice().printer == null && connector.getDevice().scanner != null){
                if (ScannerModelType.DocumentScanner.equals(connector.getDevice().scanner.modelType)) ret = false;
            }
        }
        return ret;
    }

    private boolean isSupportCountry(){
        boolean ret = false;
        if(APP_SUPPORT_COUNTRY.equals(Locale.getDefault().getCountry())) ret = true;
        return ret;
    }

    public void setEntryActivityClass(String pkgName, String className) {
        apkPackageName = pkgName;
        apkClassName = className;
    }

    private void updateVisibility(Context context) {
        if(apkPackageName == null || apkClassName == null)
        {
            super.setVisibility(View.GONE);
            return;
        }

        if (isExistApp(context) && isSupportCountry() && isNotAdsDevice())
        {
            super.setVisibility(View.VISIBLE);
        } else
        {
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
        super.onDeviceChanged(device);

        mDevice = device;
        int nCurrent = super.getVisibility();
        updateVisibility(device.getContext());
        if (nCurrent !=  super.getVisibility()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClickTopFuncButton(Context context) {
        if(apkPackageName != null) {
            try {
                PackageManager manager = context.getPackageManager();
                Intent intent = manager.getLaunchIntentForPackage(apkPackageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                BfirstLogUtils.sendLogPluginInfo(apkPackageName);
            }catch(ActivityNotFoundException ne){
                // 起動できなければ何もしない
            }
            catch(Throwable t){
                TheApp.logThrowable(TAG, t);
            }
        }
    }

    //***********************************
    // Badge 関連
    //***********************************
    private boolean mIsPrintLocked;
    public static final String MAP_LOCKED = "map_locked";

    public void setPrintLocked(boolean flag) {
        mIsPrintLocked = flag;
        setChanged();
        notifyObservers();
    }

    @lombok.Generated
    public boolean isMIsPrintLocked(){return mIsPrintLocked;}

    @Override
    public BadgeValues onGetBadge() {
        if (mIsPrintLocked) {
            return requireNonNull(BadgeValues.badgeWarning);
        }
        return requireNonNull(BadgeProvider.NONE);
    }

    @Override
    public void onClickTopFuncButton(FragmentManager fragmentManager, Context context) {
        if(mIsPrintLocked){
            showDeviceFuncLockedDialog(fragmentManager,context,
                    context.getString(2131624377),
                    context.getString(2131624378),
                    MAP_LOCKED);
        }else{
            onClickTopFuncButton(context);
        }
    }
}
