/*
 * Assembles the list of companion apps offered for URL-scheme launch. The constructor always adds
 * one entry with product id 0, and the add methods append further entries when callers invoke
 * them. Each call builds a fresh instance and appends it without checking the list, so calling one
 * twice adds a second entry.
 */
package app.print.companion;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

/**
 * URL Scheme起動アプリ情報の生成クラス。
 */
public class AppRegistry {
    private static final String PREF_NAME = AppRegistry.class.getName() + ".pref";
    private static final String PREF_INFO_NAME = AppRegistry.class.getName() + ".pref.info";

    @Getter
    private List<AppInfo> apps = new ArrayList<>();

    public AppRegistry() {
        apps.add(new AppInfo.Builder().
                enabled(true)
                .productId(0)
                .appName("com.obvovan.mfc.cardprint")
                .addTitle("JP", "名刺・カードプリント")
                .addDescription("JP", "名刺")
                .supportRegions("JP")
                .maxVersion(2131165848)
                .iconRes(2131165584)
                .build()
        );
    }

    /**
     * The context argument is not read; the entry uses the subclass whose scheme is fixed instead
     * of derived from productId.
     */
    public void addPrinterProPlus(Context context) {
        apps.add(new PrinterProPlusInfo.Builder().
                enabled(true)
                .productId(2)
                .appName("com.obvovan.printerproplus")
                .addTitle("US", "PrinterProPlus")
                .addDescription("US", "Auto Fulfillment")
                .supportRegions("US")
                .maxVersion(2131165845)
                .iconRes(2131165583)
                .build()
        );
    }

    /**
     * Title and description are read from string resources through context, so it must be
     * non-null.
     */
    public void addCdLabelPrint(Context context) {
        apps.add(new AppInfo.Builder().
                enabled(true)
                .productId(1)
                .appName("com.obvovan.mfc.cdlabelprint")
                .addTitle("JP", context.getResources().getString(2131624143))
                .addDescription("JP", context.getResources().getString(2131624144))
                .supportRegions("JP")
                .maxVersion(2131165864)
                .iconRes(2131165585)
                .build()
        );
    }

    public void addMySupplies() {
        // Region is the locale's country when TeaserPageHelper reports support, otherwise the
        // fixed GB; the same value keys the title, the description and the single supported
        // region.
        String region = TeaserPageHelper.isTeaserCountrySupported() ? Locale.getDefault().getCountry() : "GB";
        apps.add(new MySuppliesInfo.Builder().
                enabled(true)
                .productId(2)
                .appName("com.obvovan.mysupplies")
                .addTitle(region, "Hassle free ink & toner app")
                .addDescription(region, "My Supplies")
                .supportRegions(region)
                .maxVersion(2131165865)
                .iconRes(2131165866)
                .build()
        );
    }

}
