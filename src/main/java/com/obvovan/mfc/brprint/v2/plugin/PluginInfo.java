/*
 * Keeps the ordered list of plugin entries the app can show and launch. The constructor always
 * seeds one entry with id 0, and each add method appends one more entry built through the matching
 * Builder, so the contents depend on which add methods the caller ran and in what order.
 * getPluginIdByScheme maps an incoming scheme back to an id by asking every entry for its scheme.
 */
package com.obvovan.mfc.brprint.v2.plugin;

import android.content.Context;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.BocUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * プラグイン一覧
 *
 * <p>このクラスでは、プラグインアプリの起動に必要な情報を保持する。
 *
 */
public class PluginInfo {

    private static final String PREF_KEY = PluginInfo.class.getName() + ".pref";
    private static final String PREF_KEY_INFO = PluginInfo.class.getName() + ".pref.info";
    /**
     * getPackages returns this same list, so changes made through it show up here until
     * setPackages swaps it out.
     */
    private List<PluginPackageInfo> packages = new ArrayList<>();

    public PluginInfo() {
        packages = new ArrayList<>();
        // Built with the base builder, so its scheme is the prefix plus its id, giving
        // ipsplugin.app0.
        PluginPackageInfo pkg0 = new PluginPackageInfo.Builder().setLocal(true)
                .setPluginId(0)
                .setPackageName("com.obvovan.mfc.cardprint")
                .addTitle("JP", "名刺・カードプリント")
                .addShortTitle("JP", "名刺")
                .setSupportRegions("JP")
                .setLaunchIconDrawable(R.drawable.top_card_icon_drawable)
                .setIconDrawable(R.drawable.ic_info_card)
                .build();
        packages.add(pkg0);
    }

    public List<PluginPackageInfo> getPackages() {
        return packages;
    }

    public void setPackages(List<PluginPackageInfo> packages) {
        this.packages = packages;
    }


    /**
     * for Japan region
     */
    public void addDiskPrintAppInfo(Context context){
        // Titles come from string resources through the given context but are still stored under
        // the JP key only.
        PluginPackageInfo pkg1 = new PluginPackageInfo.Builder().setLocal(true)
                .setPluginId(1)
                .setPackageName("com.obvovan.mfc.cdlabelprint")
                .addTitle("JP", context.getResources().getString(R.string.disk_print_app_name))
                .addShortTitle("JP", context.getResources().getString(R.string.disk_print_app_short_name))
                .setSupportRegions("JP")
                .setLaunchIconDrawable(R.drawable.top_disk_icon_drawable)
                .setIconDrawable(R.drawable.ic_info_disk)
                .build();
        packages.add(pkg1);
    }

    /**
     * for US region
     */
    public void addBocAppInfo(Context context){
        // The BocPackageInfo builder gives this entry that class's fixed scheme and plain launch;
        // with only a US title, other countries get it through getTitle's single-entry fallback.
        PluginPackageInfo pkg2 = new BocPackageInfo.Builder().setLocal(true)
                .setPluginId(BocPackageInfo.PLUGIN_ID_BOC_APP)
                .setPackageName(BocPackageInfo.PACKAGE_NAME_BOC_APP)
                .addTitle("US", BocPackageInfo.TITLE_BOC_APP)
                .addShortTitle("US", BocPackageInfo.SHORT_TITLE_BOC_APP)
                .setSupportRegions("US")
                .setLaunchIconDrawable(R.drawable.top_boc_icon_drawable)
                .setIconDrawable(R.drawable.ic_info_boc)
                .build();
        packages.add(pkg2);
    }

    /**
     * for My Supplies countries (falls back to GB)
     */
    public void addEasyBuyBocAppInfo(){
        String countryCode;
        // Example: when BocUtil.isMySuppliesCountry() is true and the locale country is DE, title,
        // short title and region are all stored under DE; otherwise all three use GB.
        if (BocUtil.isMySuppliesCountry() ){
            countryCode = Locale.getDefault().getCountry();
        } else {
            countryCode = "GB";
        }
        PluginPackageInfo pkg2 = new EasyBuyBocPackageInfo.Builder()
                .setLocal(true)
                .setPluginId(EasyBuyBocPackageInfo.PLUGIN_ID_BOC_APP)
                .setPackageName(EasyBuyBocPackageInfo.PACKAGE_NAME_BOC_APP)
                .addTitle(countryCode, EasyBuyBocPackageInfo.TITLE_BOC_APP)
                .addShortTitle(countryCode, EasyBuyBocPackageInfo.SHORT_TITLE_BOC_APP)
                .setSupportRegions(countryCode)
                .setLaunchIconDrawable(R.drawable.top_easy_buy_boc_icon_drawable)
                .setIconDrawable(R.drawable.top_easy_buy_icon)
                .build();
        packages.add(pkg2);
    }

    /**
     * Scans in list order and returns the first id whose scheme equals the argument, or -1 if none
     * does; a null argument throws NullPointerException because equals is called on it.
     */
    public int getPluginIdByScheme(String scheme) {
        for (PluginPackageInfo p : packages) {
            if (scheme.equals(p.getScheme())) {
                return p.getId();
            }
        }
        return -1;
    }
}
