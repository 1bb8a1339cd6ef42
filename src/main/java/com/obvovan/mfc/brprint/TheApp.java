/*
 * Serves as the Android Application object and the shared owner of the device factory, function
 * factory, device list and function list. onCreate sets up logging, directories, a key, crash
 * reporting and registry entries, then starts SettingsInitTask off the main thread. That task
 * builds the factories and lists, overlays saved settings through loadSettings and finally sets
 * initialized and wakes any thread blocked in waitForReady. Until then, initSettings throws and
 * the list and factory getters hit their null checks. The default entry of the device list drives
 * the function list through onDeviceChanged, both after loading and whenever setCurrentDevice
 * replaces the default. Small flags such as EULA, analytics, device-changed and NFC-preparation
 * state live in separate SharedPreferences files.
 */
package com.obvovan.mfc.brprint;

import R.DeviceTypeUtil;
import R.IconSpan;
import R.NetworkUtils;

import validation.Checks;

import app.print.companion.AppRegistry;

import startup.AppStartupTracker;

import app.onedrive.OneDriveStorage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Toast;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.CrashHandler;
import com.obvovan.mfc.brprint.generic.CrashReporter;
import com.obvovan.mfc.brprint.generic.DeviceFeatures;
import com.obvovan.mfc.brprint.generic.PrinterSetup;
import com.obvovan.mfc.brprint.generic.RsaKeyStoreHelper;
import com.obvovan.mfc.brprint.generic.SecurityPrefsMigration;
import com.obvovan.mfc.brprint.generic.ToastUtils;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.dev.ArrayUuidList;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceFactory;
import com.obvovan.mfc.brprint.v2.dev.DeviceList;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.StubConnector;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncFactory;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.saveload.DeviceFuncProvider;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.AuthPasswordStore;
import com.obvovan.mfc.brprint.v2.ui.print.ImageIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.print.OfficeIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PdfIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.LCDBrotherDeviceChecker.ScreenType;
import com.obvovan.mfc.brprint.v2.ui.webprint.IntentActivity;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.MediaSize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Global class to manage several components:
 * <ul>
 *   <li>TheDir</li>
 *   <li>log</li>
 *   <li>crash-handler</li>
 *   <li>device factory</li>
 *   <li>function factory</li>
 *   <li>the device & function lists</li>
 * </ul>
 */
public class TheApp extends Application implements DeviceFuncProvider {

    /**
     * Static screen state shared by every caller: isScreenTypeKnown is true only when screenMode
     * equals requiredScreenMode (2 unless reassigned) and screenType is not Other, and the NFC
     * preparation keys are chosen by screenType.
     */
    public static int screenMode = 0;
    public static ScreenType screenType = ScreenType.Other;
    public static int requiredScreenMode = 2;

    private static final String logTag = "" + TheApp.class.getSimpleName();

    /**
     * Set by the constructor, so getInstance fails its null check only if called before Android
     * has constructed the Application.
     */
    private static TheApp instance;

    /**
     * Generated once when the class is initialized, so it stays the same for the life of the
     * process.
     */
    public static final String sessionId = UUID.randomUUID().toString();

    /**
     * Both factories stay null until SettingsInitTask.doInBackground creates them;
     * getDeviceFactory and getFuncFactory pass them through null checks.
     */
    private DeviceFactory deviceFactory;
    private FuncFactory funcFactory;

    /**
     * Replaced with fresh lists by doInBackground and by createDefaultLists; set to null only when
     * a failure happened before the factories existed.
     */
    private DeviceList deviceList;
    private FuncList funcList;

    private OneDriveStorage settingsListener;
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * Application; both DeviceFactory and exitDelayed post through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Becomes true at the end of doInBackground even when loading failed and default lists were
     * used instead.
     */
    private boolean initialized = false;

    /**
     * Lets saveSettings run while isReady() is still false, during the reconnect step of
     * initialization.
     */
    private boolean loadingSettings = false;

    /**
     * These helpers are loaded at the end of loadSettings and saved by saveSettings alongside the
     * device and function lists.
     */
    @Getter AppRegistry startupHelper = new AppRegistry();
    @Getter
    SupplyInfo supplyInfo = new SupplyInfo();
    @Getter
    WidiInfo widiInfo = new WidiInfo();

    /** The OneDrive sign-in client and the session and client it gave, kept across screens. */
    @Setter LiveAuthClient authClient;
    @Setter LiveConnectSession connectSession;
    @Getter @Setter LiveConnectClient connectClient;

    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "used log routines and other. can't remove it.(ZZPX0890)")
    public
    TheApp() {
        super();
        instance = this;
    }

    /**
     * The enum constant names, taken through name(), are the literal keys in the shared_prefs_eula
     * file.
     */
    private enum PrefsKey{
        showEULA,
        EULAVersion,
        EnableAnalytics
    }

    public static
    TheApp getInstance() {
        return Checks.checkNotNull(instance, "getInstance() too fast");
    }

    @Getter @Setter @NonNull
    Locale locale = Locale.getDefault();

    /**
     * Returns the extracted SSID unchanged when it is empty; otherwise it formats it and strips
     * the literal lowercase prefix word and the trailing " series", so "<prefix>ABC-100 series"
     * ends as "ABC-100".
     */
    public
    String getDeviceName(MBeamHoEvent event) {
        String ssid = NetworkUtils.extractSsid(event);
        if (!ssid.equals("")) {
            ssid = TemplateFormatter.format(ssid).replace("brother ", "");
            ssid = ssid.replace(" series", "");
        }
        return ssid;
    }

    public OneDriveStorage getSettingsListener() {
        return settingsListener;
    }

    public void setSettingsListener(OneDriveStorage settingsListener) {
        this.settingsListener = settingsListener;
    }

    /**
     * Directories on external storage are created only below Android Q; an IOException is printed
     * and not rethrown, so callers cannot tell that creation failed.
     */
    public
    void initDirs() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
              TheDir.initDirsOnExternalStorage();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the lists from the factories without reading saved files and points the functions at
     * the current default device; it throws IllegalStateException until initialization has
     * finished.
     */
    public
    TheApp initSettings() {
        AppLog.info(logTag, "initSettings");
        if (isReady()) {
            final DeviceFactory
                    deviceFactory = Checks.checkNotNull(this.deviceFactory, "DeviceFactory");
            final FuncFactory
                    funcFactory = Checks.checkNotNull(this.funcFactory, "FuncFactory");
            final DeviceList
                    deviceList = Checks.checkNotNull(this.deviceList, "DeviceList");
            final FuncList
                    funcList = Checks.checkNotNull(this.funcList, "FuncList");
            deviceFactory.fillDeviceList(deviceList);
            funcFactory.fillList(funcList);
            funcList.onDeviceChanged(deviceList.getDefault());
        } else {
            throw new IllegalStateException("loadSettings:: AppContext initialize not yet. please waitfor isReady()=true");
        }
        return this;
    }

    /**
     * Defaults to false when the key has never been written; setDeviceChanged writes the same file
     * and key.
     */
    public
    boolean isDeviceChanged() {
        boolean result = false;
        final String sharedPrefsName = "shared_prefs_device_changed";
        final SharedPreferences
                sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean("device_changed_prefs_key", false);
        }
        return result;
    }

    /**
     * Analytics stay off until setAnalyticsEnabled(true) has been stored.
     */
    public
    boolean isAnalyticsEnabled() {
        boolean result = false;
        final String sharedPrefsName = "shared_prefs_eula";
        final SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(PrefsKey.EnableAnalytics.name(), false);
        }
        return result;
    }

    public boolean isEnableAnalytics() {
        return isAnalyticsEnabled();
    }

    /**
     * The stored version defaults to 1, so an install that never accepted returns false; only
     * setEulaAccepted writes the value 5 that this method compares against.
     */
    public boolean isEulaAccepted() {
        String sharedPrefsName = "shared_prefs_eula";
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (sharedPreferences != null) {
            int eulaVersion = sharedPreferences.getInt(PrefsKey.EULAVersion.name(), 1);
            return eulaVersion == 5;
        }
        return true;
    }

    /**
     * OneLine screens use their own key and every other screen type shares the other key, so the
     * flag is tracked separately per screen kind; markNfcPreparationShown picks keys the same way.
     */
    public
    boolean isNfcPreparationShown() {
        final String sharedPrefsName = "shared_prefs_nfc";
        final String NFC_PREPARATION_PAGE_SHOWED_KEY;
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        switch (screenType) {
            case OneLine: NFC_PREPARATION_PAGE_SHOWED_KEY = "nfc_preparation_1line_page_showed_key"; break;
            default: NFC_PREPARATION_PAGE_SHOWED_KEY = "nfc_preparation_tp_page_showed_key"; break;
        }
        return sharedPreferences.getBoolean(NFC_PREPARATION_PAGE_SHOWED_KEY, false);
    }

    public boolean isReady() {
        return initialized;
    }

    /**
     * The first SettingFunc found decides the answer, which is whether its visibility equals 0;
     * with no SettingFunc the result is false. It reads funcList directly, so the list must
     * already exist.
     */
    public
    boolean isSettingFuncVisible() {
        for (final FuncBase func : funcList) {
            if (func instanceof SettingFunc) {
                return 0 == func.getVisibility();
            }
        }
        return false;
    }

    /**
     * Fills the lists with the factories' entries, then lets ConfigStore.loadAll apply the saved
     * files to them, then runs the one-time legacy cleanup before the functions are told about the
     * final default device. It does not check isReady, because SettingsInitTask calls it before
     * initialized is set.
     */
    public
    TheApp loadSettings() throws FileNotFoundException {
        AppLog.info(logTag, "loadSettings");

        final DeviceFactory deviceFactory = Checks.checkNotNull(this.deviceFactory, "DeviceFactory");
        final FuncFactory funcFactory = Checks.checkNotNull(this.funcFactory, "FuncFactory");

        final DeviceList deviceList = Checks.checkNotNull(this.deviceList, "DeviceList");
        final FuncList funcList = Checks.checkNotNull(this.funcList, "FuncList");

        deviceFactory.fillDeviceList(deviceList);
        funcFactory.fillList(funcList);

        ConfigStore.loadAll(deviceList, funcList, this);

        clearLegacyDevices(deviceList);

        funcList.onDeviceChanged(deviceList.getDefault());

      supplyInfo.load(this);
      widiInfo.load(this);

        return this;
    }

    public boolean isScreenTypeKnown() {
        if (TheApp.screenMode == TheApp.requiredScreenMode &&
                TheApp.screenType != ScreenType.Other) {
            return true;
        }
        return false;
    }

    /**
     * Throws unless the app is ready or a load is in progress. Null lists skip the device and
     * function save, but the supply and WiDi state is still saved. IOException and
     * RuntimeException are logged, not propagated.
     */
    public
    TheApp saveSettings() {
        AppLog.info(logTag, "saveSettings");
        if ((! isReady()) && ! loadingSettings) {
            throw new IllegalStateException("loadSettings:: AppContext initialize not yet. please waitfor isReady()=true");
        } else
        try

        {
            if (deviceList != null && funcList != null) {
                ConfigStore.saveDevices(this, deviceList);
                ConfigStore.saveFuncs(this, funcList);
                AppLog.info(logTag, "saveSettings<<end");
            } else{
                AppLog.info(logTag, "saveSettings<<ignored by null");
            }
          supplyInfo.save(this);
          widiInfo.save(this);
        }
        catch (IOException e) {
            AppLog.warn(logTag, e);
        } catch (RuntimeException e) {
            AppLog.warn(logTag, e);
        }
        return this;
    }

    /**
     * Runs the one-time initialization on a background executor; its error field carries any
     * failure from doInBackground to onPostExecute on the main thread.
     */
    private
    class SettingsInitTask extends AsyncTaskWithTPE<Void, Void, Void> {
        final private Context context;
        final TheApp app;
        @Getter private Throwable error = null;

        private SettingsInitTask() {
            super();
            this.context = TheApp.this;
            this.app = TheApp.this;
        }

        /**
         * Fallback after a failed load: it builds fresh default lists when both factories exist.
         * When a factory is missing it nulls both lists, which onPostExecute treats as fatal.
         */
        private void createDefaultLists() {
            final DeviceFactory deviceFactory = app.deviceFactory;
            final FuncFactory funcFactory = app.funcFactory;
            if (deviceFactory != null && funcFactory != null) {
                final DeviceList deviceList = app.deviceList = new DeviceList(deviceFactory.getCurrentDevice());
                final FuncList funcList = app.funcList = new FuncList(funcFactory.getNullFunc());
                deviceFactory.fillDeviceList(deviceList);
                funcFactory.fillList(funcList);
                funcList.onDeviceChanged(deviceList.getDefault());
            } else {
                app.deviceList = null;
                app.funcList = null;
            }
        }

        /**
         * Runs its work only once per install, guarded by a stored flag. For a default device
         * recognised by isMfcTModel it marks no-rotate support and replaces the landscape paper
         * sizes with the A4 list, then saves the devices. An IOException stores the flag as false
         * so the work is retried on the next start. A NullPointerException from a missing
         * capability chain is swallowed and the flag is still stored as true.
         */
        private void applyPrinterCapabilities() {
            final DeviceList devices = Checks.checkNotNull(app.deviceList, "DeviceList");

            if (DeviceTypeUtil.hasLandscapePaperAdded(app.getApplicationContext()))
                return;
            if (DeviceTypeUtil.isMfcTModel(devices.getDefault().getConnector())) {
                boolean result = true;
                try {
                    DeviceBase device = devices.getDefault();
                    device.getConnector().getDevice().printer.capabilities.isBrIPrintDxNoRotateSupported = true;

                    List<MediaSize> list = device.getConnector().getDevice().printer.capabilities.landscapePaperSizes;
                    if (list == null) {
                        list = new ArrayList<>();
                        device.getConnector().getDevice().printer.capabilities.landscapePaperSizes = list;
                    } else
                        list.clear();
                    list.addAll(DeviceTypeUtil.A4_MEDIA_SIZES);

                    ConfigStore.saveDevices(app.getApplicationContext(), devices);
                } catch (IOException e) {
                    result = false;
                } catch (NullPointerException e) {
                }

                DeviceTypeUtil.setLandscapePaperAdded(app.getApplicationContext(), result);
            } else {
                DeviceTypeUtil.setLandscapePaperAdded(app.getApplicationContext(), true);
            }
        }

        /**
         * Reacts only when an error was recorded and a list is still null, which happens when the
         * factories were never created. It shows a red toast, schedules exit after one second and
         * deletes the saved files; the deletion runs before the posted exit fires.
         */
        @Override
        protected
        void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Throwable error = getError();
            if (error != null && (app.deviceList == null || app.funcList == null)) {
                String filler = "Settings Initialized\n(" + error.getClass().getSimpleName() + ")";
                ToastUtils.makeRedToast(app, filler, Toast.LENGTH_SHORT).show();
                exitDelayed();
                ConfigStore.deleteSavedFiles();
            }
        }

        @Override
        protected
        Void doInBackground(Void... params) {
            // A cancelled task returns before initialized is set, so threads blocked in
            // waitForReady are not woken.
            if (isCancelled())
                return null;

            try {
                DeviceFeatures.init(app.getApplicationContext(), null);
                GcpDescHelper.init(context);
                // The factories are stored on the app before the lists are built, because
                // loadSettings and createDefaultLists read them through the app fields.
                final DeviceFactory deviceFactory = new DeviceFactory(context, app.mainHandler);
                app.deviceFactory = deviceFactory;
                final FuncFactory funcFactory = new FuncFactory(context);
                app.funcFactory = funcFactory;

                // Empty lists must exist before loadSettings, which null-checks this.deviceList
                // and this.funcList before filling them.
                final DeviceList deviceList = app.deviceList = new DeviceList(deviceFactory.getCurrentDevice());
                app.funcList = new FuncList(funcFactory.getNullFunc());

                app.loadSettings();
                applyPrinterCapabilities();
                PrinterSetup.refreshOnVersionChange(context, deviceList.getDefault());
                // saveSettings throws while isReady() is false unless this flag is set, so saves
                // made during the reconnect are allowed before initialization completes.
                app.loadingSettings = true;
                PrinterSetup.reconnectDefaultDevice();
                app.loadingSettings = false;
            } catch (final RuntimeException e) {
                e.printStackTrace();
                createDefaultLists();
                error = e;
            } catch (IOException e) {
                e.printStackTrace();
                createDefaultLists();
                error = e;
            }
            catch (Throwable th) {
                th.printStackTrace();
                TheApp.logThrowable(logTag, th);
                createDefaultLists();
                error = th;
            }
            // Set after both success and failure, then notifyAll on the app monitor wakes
            // waitForReady, which waits on the same monitor because it is a synchronized instance
            // method.
            app.initialized = true;
            synchronized (app) {
                app.notifyAll();
            }
            return null;
        }

        @Override
        protected
        void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    @Override
    public
    DeviceFactory getDeviceFactory() {
        return Checks.checkNotNull(deviceFactory, "deviceFactory initialize not yet. please exec LoadTask");
    }

    @Override
    public
    FuncFactory getFuncFactory() {
        return Checks.checkNotNull(funcFactory, "funcFactory initialize not yet. please exec LoadTask");
    }

    /** Blocks until the settings initialization task has finished. */
    public synchronized void waitForReady() throws InterruptedException {
        // The loop re-checks the flag after every wake-up, so a spurious wake-up does not return
        // before initialization has finished.
        while (!initialized) {
            wait();
        }
    }

    public void waitUntilReady() throws InterruptedException {
        waitForReady();
    }

    public
    ArrayUuidList<DeviceBase> getDeviceList() {
        return Checks.requireNonNull(deviceList);
    }

    public ArrayUuidList<DeviceBase> getDeviceManager() {
        return getDeviceList();
    }

    public
    FuncList getFuncList() {
        return Checks.requireNonNull(funcList);
    }

    public FuncList getFuncs() {
        return getFuncList();
    }

    /**
     * DeviceFuncProvider callers such as ConfigStore receive the Application itself as their
     * Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Uses the same key selection as isNfcPreparationShown and writes with apply, so the write
     * finishes asynchronously.
     */
    public void markNfcPreparationShown() {
        final String sharedPrefsName = "shared_prefs_nfc";
        final String NFC_PREPARATION_PAGE_SHOWED_KEY;
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        switch (screenType) {
            case OneLine: NFC_PREPARATION_PAGE_SHOWED_KEY = "nfc_preparation_1line_page_showed_key"; break;
            default: NFC_PREPARATION_PAGE_SHOWED_KEY = "nfc_preparation_tp_page_showed_key"; break;
        }
        sharedPreferences.edit().putBoolean(NFC_PREPARATION_PAGE_SHOWED_KEY, true).apply();
    }

    /**
     * Uses commit, so the flag is on disk before the method returns; synchronized keeps concurrent
     * setters from interleaving.
     */
    public synchronized void setDeviceChanged(boolean bool){
        final String sharedPrefsName = "shared_prefs_device_changed";
        final SharedPreferences
                sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean("device_changed_prefs_key", bool);
                editor.commit();
            }
        }
    }

    public synchronized void setAnalyticsEnabled(boolean bool) {
        final String sharedPrefsName = "shared_prefs_eula";
        final SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean(PrefsKey.EnableAnalytics.name(), bool);
                editor.commit();
            }
        }
    }

    /**
     * Writes both showEULA and the version 5 that isEulaAccepted requires, so calling this even
     * with false makes isEulaAccepted return true.
     */
    public synchronized void setEulaAccepted(boolean bool) {
        final String sharedPrefsName = "shared_prefs_eula";
        final SharedPreferences sharedPreferences = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putBoolean(PrefsKey.showEULA.name(), bool);
                editor.putInt(PrefsKey.EULAVersion.name(), 5);
                editor.commit();
            }
        }
    }

    /**
     * Inserts "[icon] " before the first "[" in the resource text and spans it with the drawable.
     * With number 2 and content "Tap [OK] now", p is 4 and filled is "2. Tap [icon] [OK] now".
     * Then start is 7 and end is 13, the first "]" plus one, so only "[icon]" is replaced. Content
     * without "[" makes p -1 and substring throws.
     */
    public
    SpannableString buildIconText(int number, int contentRes, int iconRes) {
        final String content = getString(contentRes);
        final int p = content.indexOf("[");
        String filled = number + ". " + content.substring(0, p) + "[icon] " + content.substring(p);

        final int start = filled.indexOf("[icon");
        final int end = filled.indexOf("]") + 1;

        final Drawable d = getResources().getDrawable(iconRes);
        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();
        // Bounds are set to the intrinsic size so the span draws the icon at its natural
        // dimensions.
        d.setBounds(0, 0, w, h);
        final IconSpan iconSpan = new IconSpan(d);
        final SpannableString spannableString = new SpannableString(filled);
        spannableString.setSpan(iconSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected
    void attachBaseContext(Context base) {
        // MultiDex is installed here, before onCreate, so classes from secondary dex files can
        // load during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public
    void onCreate() {
        // relaunchIfBackground runs before any initialization, while isReady() is still false. Any
        // failure in the block shows a fatal toast and schedules exit, yet AppStartupTracker.init
        // still runs afterwards.
        super.onCreate();
      relaunchIfBackground();
        try {
            AppLog.init(this);
            TheDir.init(this);
            RsaKeyStoreHelper.ensureKeyExists("com.obvovan.mfc.brprint.cloudservice.token");
            SecurityPrefsMigration.migrateIfNeeded(this);
            CrashReporter.init(this);
            try {
                // An IllegalArgumentException from the password store is ignored so that the rest
                // of startup continues.
                AuthPasswordStore.getInstance().init(this);
            } catch (IllegalArgumentException e) {}
            startupHelper.addCdLabelPrint(getContext());
            startupHelper.addPrinterProPlus(getContext());
            startupHelper.addMySupplies();

            // The new handler receives the previous default handler, so uncaught exceptions can
            // still reach it.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

            // Starts the asynchronous load only once; callers must wait for isReady() or
            // waitForReady before using the lists.
            if (!isReady())
                new SettingsInitTask().execute();
        } catch (final Throwable th) {
            logThrowable(logTag, th);
            ToastUtils.makeRedToast(this, "ApplicationContext fatal error.\n" + th.getMessage(), Toast.LENGTH_LONG).show();
            exitDelayed();
        }
        AppStartupTracker.init(this);
    }

/**
 * Matches by lowercase substring, so any class name containing one of the four intent activity
 * simple names or "launcher" counts as the app's own.
 */
private boolean isAppActivity(final String className){
    final String lowerClassName = className.toLowerCase(Locale.getDefault());
    final String a = IntentActivity.class.getSimpleName().toString().toLowerCase(Locale.getDefault());
    final String b = ImageIntentActivity.class.getSimpleName().toString().toLowerCase(Locale.getDefault());
    final String c = PdfIntentActivity.class.getSimpleName().toString().toLowerCase(Locale.getDefault());
    final String d = OfficeIntentActivity.class.getSimpleName().toString().toLowerCase(Locale.getDefault());
    final String e = "launcher"; 
    return ( lowerClassName.contains(a) || lowerClassName.contains(b) ||
                    lowerClassName.contains(c) || lowerClassName.contains(d) || lowerClassName.contains(e));
}
    
    /** Starts the launch activity when the app is not ready yet and the top task
     * is neither a HOME program nor one of the app's own activities.
     */
    private void relaunchIfBackground() {
        // Examines only the single top running task. It starts the launch intent with
        // FLAG_ACTIVITY_NO_HISTORY when that task's top activity is not a HOME package, is not the
        // launch activity itself, does not match isAppActivity and initialization has not
        // finished.
        Intent nextIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        if(taskList != null && !taskList.isEmpty() && !isHomeActivity(taskList.get(0).topActivity)){
            ComponentName componentInfo = taskList.get(0).topActivity;
            final String topPkgName = componentInfo.getClassName().toString();
            final String nextPkgName = nextIntent.getComponent().getClassName().toString();
            if(!isReady() && !nextPkgName.equals(topPkgName) && !isAppActivity(topPkgName)){
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(nextIntent);
            }
        }
    }
    /**
     * returns true if the component's package provides a HOME activity.
     */
    private boolean isHomeActivity(ComponentName componentInfo){
        try{
            PackageManager pm = getBaseContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            for(final ResolveInfo resolveInfo : list){
                if(resolveInfo.activityInfo.packageName.contains(componentInfo.getPackageName()) &&
                        resolveInfo.filter.hasCategory(Intent.CATEGORY_HOME)){
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One-time reset of a Wi-Fi or ES default device whose friendly name contains "PJ-7": it
     * replaces the default with a NoDevice and deletes every file in the settings directory.
     */
    private void clearLegacyDevices(final DeviceList deviceList) {
        final SharedPreferences
                sp = getSharedPreferences("shared_prefs_clear_device", MODE_PRIVATE);
        final boolean executed = sp.getBoolean("shared_prefs_key_clear_device", false);

        // one-time reset of a PJ-7 default Wi-Fi or ES device and its settings files
        if (!executed && (deviceList.getDefault() instanceof WifiDevice
                || deviceList.getDefault() instanceof EsDevice)) {
            if (deviceList.getDefault().getFriendlyName().contains("PJ-7")) {
                deviceList.setDefault(new NoDevice(this, new StubConnector()));
                File[] files = TheDir.Settings.getDir().listFiles(); // List of all files in the directory
                // listFiles returns null when the path is not a directory or cannot be read, so
                // deletion is skipped in that case.
                if (files != null) {
                    if (files.length > 0) {
                        for (File file : files) {
                            file.delete(); // delete each file
                        }
                    }
                }
            }
            // The done flag is written whenever the default is a WifiDevice or EsDevice, whatever
            // its name, so other default types leave the check pending for later loads.
            sp.edit().putBoolean("shared_prefs_key_clear_device", true).apply();
        }
    }

    public static InetAddress createNullInet() {
        return getZeroAddress();
    }

    /**
     * InetAddress.getByAddress throws UnknownHostException only for an illegal address length, and
     * four bytes is legal, so that branch is wrapped as a RuntimeException.
     */
    public static
    InetAddress getZeroAddress() {
        try {
            return Checks.requireNonNull(InetAddress.getByAddress(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1}));
        } catch (final UnknownHostException e) {
            throw new RuntimeException("can't create 0.0.0.1 (impossible)");
        }
    }

    /**
     * The one-second delay lets a toast shown just before reach the screen before System.exit(1)
     * ends the process.
     */
    private
    void exitDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            @SuppressFBWarnings(value = "DM_EXIT", justification = "impossible shutdown when loadSerring=faulure && defaultlist=null (ZZPX0890)")
            public void run() {
                System.exit(1);
            }
        }, 1000);
    }

    /**
     * Log activity IntentArgument Failure.
     *
     * note: this method does activity.finish().
     *
     * @param activity the activity in which the intent error occurred.
     * @param message optional message
     * @param th the throwable instance(for stack trace)
     */
    public static
    void logActivityFailure(Activity activity, String message, Throwable th) {
        final StringBuilder sb = new StringBuilder();
        sb.append("TheApp#FailIntentArgument");
        sb.append(" Activity=").append(activity.getClass());
        if (message != null) sb.append(" message=").append(message);
        if (th != null) sb.append(" Throwable=").append(th.getClass());
        AppLog.error(logTag, sb.toString(), th);
        activity.finish();
    }

    /**
     * Log fragment IntentArgument Failure.
     *
     * note: this method does fragment's activity.finish().
     *
     * @param fragment the fragment in which the intent error occurred.
     * @param message optional message
     * @param th the throwable instance(for stack trace)
     */
    public static
    void logFragmentFailure(Fragment fragment, String message, Throwable th) {
        // A detached fragment has no activity; the log line then omits the activity and nothing is
        // finished.
        final Activity activity = fragment.getActivity();
        final StringBuilder sb = new StringBuilder();
        sb.append("TheApp#FailIntentArgument");
        if (activity != null) sb.append(" Activity=").append(activity.getClass());
        sb.append(" Fragment=").append(fragment.getClass());
        if (message != null) sb.append(" message=").append(message);
        if (th != null) sb.append(" Throwable=").append(th.getClass());
        AppLog.error(logTag, sb.toString(), th);
        if (activity != null) {
            activity.finish();
        }
    }

    public static void failIntentArgument(Fragment fragment, String message, Throwable th) {
        logFragmentFailure(fragment, message, th);
    }

    public static void failThrowable(String tag, Throwable th) {
        logThrowable(tag, th);
    }

    /**
     * th must not be null because its class is read. The error is logged and also reported to
     * CrashReporter with the current thread.
     */
    public static
    void logThrowable(String tag, Throwable th) {
        final StringBuilder sb = new StringBuilder();
        sb.append("TheApp#FailThrowable");
        sb.append(" TAG=").append(tag);
        sb.append(" Throwable=").append(th.getClass());
        AppLog.error(logTag, sb.toString(), th);
        CrashReporter.reportCrash(Thread.currentThread(), th);
    }

    /**
     * Chooses the device type from the class name string: "BluetoothDevice" and "WiFiDevicePJ"
     * become an EsDevice, "NFCDevice" an NfcDevice with the connector set afterwards, "USBDevice"
     * an EsDevice with the connector set again, and any other name a WifiDevice built with that
     * name. Each branch makes the new device the default and then notifies the function list. A
     * null name throws at the first equals.
     */
    public
    void setCurrentDevice(IConnector connector, String deviceClassName, Bitmap deviceIcon)
                                throws IOException, ClassNotFoundException {
        AppLog.debug(logTag, "setCurrentDevice");
        if (deviceClassName.equals("BluetoothDevice")
                || deviceClassName.equals("WiFiDevicePJ")) {
            final DeviceFactory factory = Checks.requireNonNull(deviceFactory);
            final DeviceList devices = Checks.requireNonNull(deviceList);
            final FuncList funcs = Checks.requireNonNull(funcList);
            final EsDevice econnector = factory.createEsDevice(connector, deviceIcon);
            devices.setDefault(econnector);
            funcs.onDeviceChanged(econnector);
        } else if (deviceClassName.equals("NFCDevice")) {
            final DeviceFactory factory = Checks.requireNonNull(deviceFactory);
            final DeviceList devices = Checks.requireNonNull(deviceList);
            final FuncList funcs = Checks.requireNonNull(funcList);
            final DeviceBase nfcdevice = factory.createDevice(NfcDevice.class);
            ((NfcDevice) nfcdevice).setConnector(connector);
            devices.setDefault(nfcdevice);
            funcs.onDeviceChanged(nfcdevice);
        } else if (deviceClassName.equals("USBDevice")) {
            final DeviceFactory factory = Checks.requireNonNull(deviceFactory);
            final DeviceList devices = Checks.requireNonNull(deviceList);
            final FuncList funcs = Checks.requireNonNull(funcList);
            final EsDevice econnector = factory.createEsDevice(connector, deviceIcon);
            econnector.setConnector(connector);
            devices.setDefault(econnector);
            funcs.onDeviceChanged(econnector);
        } else {
            final DeviceFactory factory = Checks.requireNonNull(deviceFactory);
            final DeviceList devices = Checks.requireNonNull(deviceList);
            final FuncList funcs = Checks.requireNonNull(funcList);
            final WifiDevice wdevice = factory.createWifiDevice(connector, deviceIcon, deviceClassName);
            devices.setDefault(wdevice);
            funcs.onDeviceChanged(wdevice);
        }
    }
}
