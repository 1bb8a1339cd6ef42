/*
 * Builds the launcher entries for the app's functions. Each create method makes a new object and
 * gives it the factory's context, an icon drawable, usually a string resource id and an entry
 * activity, and in most cases a category. fillList rebuilds a whole list from these methods and
 * places the fax send and receive entries under the fax entry. findFunc maps a class token to a
 * freshly built instance. Only nullFunc is kept and shared; every other call returns new objects.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import static validation.Checks.requireNonNull;

import app.print.companion.AppInfo;

import android.content.Context;
import android.content.res.Resources;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.copy.CopyMainActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.rx.FaxRxActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.remotecopy.RemoteCopyMainActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanMainActivity;
import com.obvovan.mfc.brprint.v2.ui.status.StatusActivity;
import com.obvovan.mfc.brprint.v2.ui.top.SubFuncActivity;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.UUID;

import lombok.Getter;

public class FuncFactory {
    private Context context;
    /**
     * Taken from the context once, at construction, and used for every icon lookup afterwards.
     */
    private Resources resources;

    /**
     * Lombok generates getNullFunc(); this one instance is shared for the factory's lifetime,
     * unlike the create methods, which build a new object per call.
     */
    @Getter
    private final NullFunc nullFunc = new NullFunc();

    /**
     * The context must be non-null, because getResources is called on it right away and a null
     * context fails here with a NullPointerException.
     */
    public FuncFactory(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    public CopyFunc createCopyFunc() {
        CopyFunc f = new CopyFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_copy_40800)));
        f.setFuncStringId(R.string.status_local_copy);
        f.setEntryActivityClass(CopyMainActivity.class);
        // The default copy ticket is built for the device's default locale at the moment of
        // creation, so a later locale change only affects entries created afterwards.
        f.setCloudJobTicket(requireNonNull(TicketHelper.createDefaultCopyTicket(Locale.getDefault())));
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    public EWSFunc createEWSFunc() {
        EWSFunc f = new EWSFunc();
        f.setContext(requireNonNull(context));
        // A new random UUID per call, so two EWS entries created separately never share an id.
        f.setUuid(requireNonNull(UUID.randomUUID()));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_setting_40800)));
        f.setFuncStringId(R.string.status_ews);
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    public FaxFunc createFaxFunc() {
        FaxFunc f = new FaxFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_fax_40800)));
        f.setFuncStringId(R.string.status_fax);
        // The fax entry opens a sub-function screen rather than a fax screen; its send and receive
        // children are attached only in fillList.
        f.setEntryActivityClass(SubFuncActivity.class);
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    public FaxRxFunc createFaxRxFunc() {
        FaxRxFunc f = new FaxRxFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_fax002_acttxt001_40000)));
        f.setFuncStringId(R.string.fax_received);
        f.setEntryActivityClass(FaxRxActivity.class);
        // SubLaunch marks this as a child entry reached through the fax entry, not a top-level
        // launcher.
        f.setCategory(FuncBase.Category.SubLaunch);
        return f;
    }

    public FaxTxFunc createFaxTxFunc() {
        FaxTxFunc f = new FaxTxFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_fax001_acttxt002_40000)));
        f.setFuncStringId(R.string.fax_sent);
        f.setEntryActivityClass(FaxTxActivity.class);
        f.setCategory(FuncBase.Category.SubLaunch);
        return f;
    }

    /**
     * Compares the key by exact equality with each class in turn and returns a new instance from
     * the first match; for example findFunc(ScanFunc.class) falls through to createScanFunc.
     * Subclasses don't match, and any key not listed, such as PluginFunc or PluginGenericFunc,
     * yields null, so callers must handle null.
     */
    public FuncBase findFunc(Type key) {
        if (PrintFunc.class.equals(key)) {
            return createPrintFunc();
        }
        if (CopyFunc.class.equals(key)) {
            return createCopyFunc();
        }
        if (RemoteCopyFunc.class.equals(key)) {
            return createCopyFunc();
        }
        if (FaxFunc.class.equals(key)) {
            return createFaxFunc();
        }
        if (FaxRxFunc.class.equals(key)) {
            return createFaxRxFunc();
        }
        if (FaxTxFunc.class.equals(key)) {
            return createFaxTxFunc();
        }
        if (ScanFunc.class.equals(key)) {
            return createScanFunc();
        }
        if (SettingFunc.class.equals(key)) {
            return createSettingFunc();
        }
        if (EWSFunc.class.equals(key)) {
            return createEWSFunc();
        }
        return null;
    }

    public PluginFunc createPluginFunc() {
        PluginFunc f = new PluginFunc();
        f.setContext(requireNonNull(context));
        f.setUuid(requireNonNull(UUID.randomUUID()));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_map_40800)));
        f.setFuncStringId(R.string.status_plugin);
        // The target activity is named by package and class strings rather than a class token, so
        // it can live in a separate app.
        f.setEntryActivityClass("com.obvovan.mfc.mapprint", "com.obvovan.mfc.mapprint.SelectMapActivity");
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    /**
     * info must be non-null, since its icon resource is read directly; no string id is set here,
     * and the AppInfo is stored instead.
     */
    public PluginGenericFunc createPluginGenericFunc(AppInfo info) {
        PluginGenericFunc f = new PluginGenericFunc();
        f.setContext(requireNonNull(context));
        f.setInfo(info);
        f.setButtonIcon(requireNonNull(resources.getDrawable(info.getIconRes())));
        f.setUuid(requireNonNull(UUID.randomUUID()));
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    public PrintFunc createPrintFunc() {
        PrintFunc f = new PrintFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_print_40800)));
        f.setFuncStringId(R.string.status_local_print);
        f.setEntryActivityClass(FilerMainActivity.class);
        return f;
    }

    public RemoteCopyFunc createRemoteCopyFunc() {
        RemoteCopyFunc f = new RemoteCopyFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_copy_40800)));
        f.setFuncStringId(R.string.status_remote_copy);
        f.setEntryActivityClass(RemoteCopyMainActivity.class);
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    public ScanFunc createScanFunc() {
        ScanFunc f = new ScanFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_scan_40800)));
        f.setFuncStringId(R.string.status_scan);
        f.setEntryActivityClass(ScanMainActivity.class);
        return f;
    }

    public SettingFunc createSettingFunc() {
        SettingFunc f = new SettingFunc();
        f.setContext(requireNonNull(context));
        f.setButtonIcon(requireNonNull(resources.getDrawable(R.drawable.p_m003_icn_setting_40800)));
        f.setFuncStringId(R.string.status_ews);
        f.setEntryActivityClass(StatusActivity.class);
        f.setCategory(FuncBase.Category.TopSmallLaunch);
        return f;
    }

    /**
     * Clearing first makes repeated calls replace the contents rather than append. The resulting
     * order is print, copy, remote copy, fax send, fax receive, fax, scan, setting, EWS, plugin,
     * then one entry per app.
     */
    public void fillList(FuncList list) {
        list.clear();
        list.add(createPrintFunc());
        list.add(createCopyFunc());
        list.add(createRemoteCopyFunc());

        FaxTxFunc faxTxFunc = createFaxTxFunc();
        FaxRxFunc faxRxFunc = createFaxRxFunc();
        SubFuncBase faxFunc = createFaxFunc();

        // The same send and receive objects go into both the fax sub-list and the main list, so a
        // change to one is visible through both.
        SubFuncBase.SubFuncList sub = faxFunc.getSubFuncList();
        sub.add(faxTxFunc);
        sub.add(faxRxFunc);

        list.add(faxTxFunc);
        list.add(faxRxFunc);
        list.add(faxFunc);
        list.add(createScanFunc());
        list.add(createSettingFunc());
        list.add(createEWSFunc());
        list.add(createPluginFunc());

        // one generic launcher per installed plugin app
        for (AppInfo info : TheApp.getInstance().getStartupHelper().getApps()) {
            // The number of entries depends on the app list returned at call time; an empty list
            // adds none.
            list.add(createPluginGenericFunc(info));
        }
    }

}
