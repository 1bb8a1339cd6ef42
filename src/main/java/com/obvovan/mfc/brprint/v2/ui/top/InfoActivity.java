/*
 * Builds an information screen as a stack of short list views: support and FAQ links, a
 * firmware-update toggle, account management, related apps, settings pages and an optional teaser
 * row. onCreate fixes orientation and fonts and makes a first pass at the apps section. onResume
 * rebuilds every row list, creates fresh adapters, sizes each list to its full content and
 * attaches click and touch listeners. Clicks turn a row's label into a code through getItemCode,
 * then open a web page, another activity, an installed app or its store page. Touch listeners and
 * per-list Handlers share selectedPosition to hide a pressed row's highlight layout and restore it
 * 200 ms after release.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import app.print.companion.AppInfo;

import R.LocaleUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.BrotherAppEntry;
import com.obvovan.mfc.brprint.generic.FeatureCheck;
import com.obvovan.mfc.brprint.generic.ScannerAppEntry;
import com.obvovan.mfc.brprint.generic.DeviceFeatures;
import com.obvovan.mfc.brprint.generic.OtherAppGenericInfo;
import com.obvovan.mfc.brprint.generic.DeviceOtherAppInfo;
import com.obvovan.mfc.brprint.generic.PrintServiceAppInfo;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.TeaserPageDialogFragment;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The layout is named by the annotation, and the annotated view fields are filled from it, so the
 * views are ready to use once super.onCreate returns.
 */
@AndroidLayout(R.layout.activity_info_screen)
public class InfoActivity extends ActivityBase {

    /**
     * Set in onCreate and read by isPackageInstalled and the app click listener, so both need
     * onCreate to have run first.
     */
    private PackageManager mPackageManager;

    @AndroidView(R.id.titleText)
    private TextView titleText;
    @AndroidView(R.id.secondaryText)
    private TextView secondaryText;

    @AndroidView(R.id.teaserListView)
    private ListView teaserListView;
    @AndroidView(R.id.infoTitleText)
    private TextView infoText;
    /**
     * Single-row list for the teaser section; it is built only by initInfoItems, when a
     * registration URL exists, and stays null otherwise.
     */
    private List<Map<String,String>> infoItems = null;
    private TextItemAdapter infoAdapter;

    @AndroidView(R.id.deviceListView)
    private ListView deviceListView;
    /**
     * Rebuilt on each resume; the click handler reads rows by position from this same list, so its
     * order must match what the adapter shows.
     */
    private List<Map<String,String>> deviceItems = null;
    private InfoItemAdapter deviceAdapter;

    @AndroidView(R.id.firmwareListView)
    private ListView firmwareListView;
    private List<Map<String,String>> firmwareItems = null;
    private InfoItemAdapter firmwareAdapter;

    @AndroidView(R.id.accountListView)
    private ListView accountListView;
    /**
     * ArrowItemAdapter reads this field directly instead of a copy, so whatever list is assigned
     * here is what the account list shows.
     */
    private List<Map<String,String>> accountItems = null;
    private ArrowItemAdapter accountAdapter;

    /**
     * Checked by isKnownPackage: integrated apps whose name equals one of these three constants
     * are listed only while that package is installed.
     */
    private static final String PRINT_PACKAGE_CDLABELPRINT = "com.obvovan.mfc.cdlabelprint";
    private static final String PRINT_PACKAGE_CARDPRINT = "com.obvovan.mfc.cardprint";
    private static final String PRINT_PACKAGE_MAPRINT = "com.obvovan.mfc.mapprint";


    @AndroidView(R.id.appListView)
    private ListView appListView;
    @AndroidView(R.id.appsHeader)
    private TextView appsHeader;
    private AppListAdapter appAdapter = null;
    @AndroidView(R.id.appsSection)
    private LinearLayout appsSection;
    /**
     * Shared by loadAppEntries, AppListAdapter and the app click listener; an entry's index here
     * is its row position. loadAppEntries clears and refills this same list object, and the
     * adapter reads it live.
     */
    private List<OtherAppGenericInfo> appEntries = new ArrayList<>();

    @AndroidView(R.id.settingsListView)
    private ListView settingsListView;
    private List<Map<String,String>> settingsItems = null;
    private InfoItemAdapter settingsAdapter;

    @AndroidView(R.id.footerText)
    private TextView footerText;
    @AndroidView(R.id.versionText)
    private TextView versionText;
    @AndroidView(R.id.headerContainer)
    private LinearLayout headerContainer;
    @AndroidView(R.id.headerDivider)
    private LinearLayout headerDivider;

    /**
     * Shared by all five touch listeners and their Handlers. It holds the row last pressed in
     * whichever list got ACTION_DOWN, or ListView.INVALID_POSITION (-1) when the press missed
     * every row; getChildAt(-1) returns null, so the Handler then does nothing.
     */
    private int selectedPosition = 0;
    /**
     * Holds the last adapter passed to setListHeightToContent and keeps it between calls.
     */
    BaseAdapter currentAdapter = null;

    /**
     * Lets the base class apply the new configuration, then asks TeaserPageHelper to refresh its
     * teaser dialog for this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TeaserPageHelper.refreshTeaserDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.evar_ignore) == false){
            // Lock to portrait unless the resource allows rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get access to packages
        mPackageManager = getPackageManager();

        // These injected views are used right after super.onCreate, so layout binding must already
        // be done here or these calls throw. Each gets the default typeface in normal style.
        titleText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        secondaryText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        appsHeader.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        footerText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        // Build the application entries
        loadAppEntries();

        // Hide or show the app section dependent upon region
        if (!appEntries.isEmpty()) {
            // This first pass uses the entries loaded just above; onResume reloads the entries and
            // calls updateAppSectionVisibility, which can change it again.
            appsSection.setVisibility(View.VISIBLE);
            appsHeader.setVisibility(View.VISIBLE);
        } else {
            appsSection.setVisibility(View.GONE);
            appsHeader.setVisibility(View.GONE);
        }

        // Looks up the version view again by id and gives it the same normal default typeface as
        // the other headers.
        versionText = findViewById(R.id.versionText);
        versionText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
    }

    /**
     * Rebuilds every section on each resume, so changes made while away (installed apps, feature
     * flags, the default device) show when the user returns. Row lists must be built before their
     * adapters, because InfoItemAdapter keeps the list reference it is given.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Initialize the item set for the list
        TheApp theApp = TheApp.getInstance();
        // The default device is passed to the teaser skip check below and to initDeviceItems.
        DeviceBase device = theApp.getDeviceList().getDefault();

        initDeviceItems(device);

        // Only when teasers are enabled does initInfoSection choose the header's visibility from
        // the registration URL; otherwise the header keeps its layout visibility.
        // BasUtil.clearIfCountryChanged runs only when the Wi-Fi teaser is to be skipped for this
        // device.
        if (TeaserPageHelper.isTeaserEnabled()) {
            if (TeaserPageHelper.shouldSkipWifiTeaser(theApp, device)) {
                BasUtil.clearIfCountryChanged(this);
            }

            initInfoSection();
        }

        initFirmwareItems();
        initAccountItems();
        // Called again after onCreate's call; the clear at the start of loadAppEntries keeps this
        // from duplicating entries, and apps installed or removed since then are picked up.
        loadAppEntries();
        initSettingsItems();

        // Must follow loadAppEntries so the notice marking covers the entries just loaded.
        refreshAppEntries();

        // For Device section
        deviceAdapter = new InfoItemAdapter(this, deviceItems);
        // requireNonNull makes a missing view fail here with a NullPointerException rather than
        // later. The height is measured after setAdapter, with the same adapter.
        Objects.requireNonNull(deviceListView).setAdapter(deviceAdapter);
        setListHeightToContent(Objects.requireNonNull(deviceListView), deviceAdapter);

        // For Firmware section
        firmwareAdapter = new InfoItemAdapter(this, firmwareItems);
        Objects.requireNonNull(firmwareListView).setAdapter(firmwareAdapter);
        setListHeightToContent(Objects.requireNonNull(firmwareListView), firmwareAdapter);

        // For Settings section
        settingsAdapter = new InfoItemAdapter(this, settingsItems);
        Objects.requireNonNull(settingsListView).setAdapter(settingsAdapter);
        setListHeightToContent(Objects.requireNonNull(settingsListView), settingsAdapter);

        // For Account section
        accountAdapter = new ArrowItemAdapter(this);
        Objects.requireNonNull(accountListView).setAdapter(accountAdapter);
        setListHeightToContent(Objects.requireNonNull(accountListView), accountAdapter);

        // For App section
        if (!appEntries.isEmpty()) {
            Objects.requireNonNull(appListView).setVisibility(View.VISIBLE);
            appAdapter = new AppListAdapter(this);
            Objects.requireNonNull(appListView).setAdapter(appAdapter);
            setListHeightToContent(Objects.requireNonNull(appListView), appAdapter);
            setupAppListeners();
        }

        // Runs after the app adapter is set so the header, list and divider views match the
        // reloaded entries.
        updateAppSectionVisibility();

        // Each setOnItemClickListener and setOnTouchListener call replaces the previous one on
        // that view, so repeated resumes leave one listener of each per list.
        setupDeviceListeners();
        setupAccountListeners();
        setupSettingsListeners();
    }

    // Return the code for each row
    private int getItemCode(Map<String, String> item) {
        // Maps a row to an action code by checking whether any value in the row equals one of
        // several localized strings, in the order shown; the first match wins. A null row or a
        // label matching none gives -1. For example, a row holding the FAQ title string yields 1,
        // and the device click listener then opens the FAQ page. Because matching is by displayed
        // text, the code for a row depends on the current locale's strings, not on its position.
        if (item == null) {
            return -1;
        }
        if (item.containsValue(getString(R.string.title_info_contact_brother))) {
            return 0; // Support page
        } else if (item.containsValue(getString(R.string.title_info_faq))) {
            return 1; // FAQ
        }else if(item.containsValue(getString(R.string.title_info_account_management))){
            return 7; // Network Switch
        } else if (item.containsValue(getString(R.string.title_info_about_brother))) {
            return 2; // About
        } else if (item.containsValue(getString(R.string.title_info_eula))) {
            return 3; // EULA
        } else if (item.containsValue(getString(R.string.title_info_third_party_software))) {
            return 4; // Third Party Software
        } else if (item.containsValue(getString(R.string.title_text4))) {
            return 6;
        } else {
            return -1;
        }
    }

    // checks if the package exists.
    private boolean isPackageInstalled(final String packageName) {
        // Null or empty names return false without asking the package manager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        try {
            // Asks for the package with no flags; a NameNotFoundException means not installed, so
            // it is turned into false.
            return mPackageManager.getPackageInfo(packageName, 0) != null;
        } catch (final PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Exact, case-sensitive match against the three PRINT_PACKAGE_ constants; the list is built
     * anew on each call. Any other name, including null, returns false.
     */
    private boolean isKnownPackage(String packageName) {
        List<String> knownPackages = new ArrayList<>();
        knownPackages.add(PRINT_PACKAGE_CDLABELPRINT);
        knownPackages.add(PRINT_PACKAGE_CARDPRINT);
        knownPackages.add(PRINT_PACKAGE_MAPRINT);
        return knownPackages.contains(packageName);
    }

    /**
     * Compares Build.MANUFACTURER to a fixed string with equals, so the match is exact and
     * case-sensitive.
     */
    private boolean isAmazonDevice() {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    /**
     * One row whose label comes from a string resource; ArrowItemAdapter shows it with an arrow.
     */
    private void initAccountItems() {

        accountItems = new ArrayList<>();

        Map<String,String> item = new HashMap<>();
        item.put( "infoItem", getString(R.string.title_main_settings_account_management));
        accountItems.add(item);
    }

    /**
     * Position 0, the only row, opens AccountManagementActivity; any other position does nothing.
     */
    private void setupAccountListeners() {

        Objects.requireNonNull(accountListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent i = new Intent(InfoActivity.this, AccountManagementActivity.class);
                        startActivity(i);
                        break;
                }
            }
        });

        // Returns false, so the ListView still processes the touch and its item click listener
        // fires.
        Objects.requireNonNull(accountListView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int i;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Drops any pending restore first; otherwise a restore from the previous
                        // release would fire now, read the new selectedPosition and re-show the
                        // highlight of the row just pressed.
                        if (accountTouchHandler.hasMessages(60)) {
                            accountTouchHandler.removeMessages(60);
                        }
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // pointToPosition gives an adapter position while the loop compares child
                        // indexes; the two line up because setListHeightToContent sizes the list
                        // to show every row from the first.
                        selectedPosition = Objects.requireNonNull(accountListView).pointToPosition(x, y);
                        for (i = 0; i < Objects.requireNonNull(accountListView).getAdapter().getCount(); i++) {
                            View child = Objects.requireNonNull(accountListView).getChildAt(i);
                            if (child != null) {
                                LinearLayout layout = child.findViewById(R.id.highlightLayout);
                                if (i == selectedPosition) {
                                    layout.setVisibility(View.INVISIBLE);
                                } else {
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Restores the highlight 200 ms after release, giving the press effect a
                        // brief visible duration.
                        accountTouchHandler.sendEmptyMessageDelayed(60, 200);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity. It reads selectedPosition when the message arrives, not when it
     * was sent.
     */
    private Handler accountTouchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case (60):
                    View child = Objects.requireNonNull(accountListView).getChildAt(selectedPosition);
                    if (child != null) {
                        LinearLayout layout = child.findViewById(R.id.highlightLayout);
                        layout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Firmware list initializer
    private void initFirmwareItems() {

        // One row; its label is the exact string InfoItemAdapter.getView compares against to show
        // the on/off switch instead of an arrow.
        firmwareItems = new ArrayList<>();

        Map<String,String> item = new HashMap<>();
        item.put( "infoItem", getString(R.string.info_screen_title_firmware_update));
        firmwareItems.add(item);
    }

    // Information list initializer
    private void initDeviceItems(DeviceBase device) {

        // The support row is added only when FeatureCheck.isEnabled is true; the FAQ row is always
        // added. With the feature on the rows are [support, FAQ] at positions 0 and 1, with it off
        // only [FAQ] at 0; the click handler goes by label through getItemCode, so both layouts
        // work.
        deviceItems= new ArrayList<>();

        if (FeatureCheck.isEnabled(this)) {
            Map<String, String> item = new HashMap<>();
            item.put("infoItem", getString(R.string.title_info_contact_brother));
            deviceItems.add(item);
        }

        Map<String,String> item = new HashMap<>();
        item.put( "infoItem", getString(R.string.title_info_faq));
        deviceItems.add(item);


    }

    /**
     * Code 0 opens the support address and code 1 the FAQ address as ACTION_VIEW intents; any
     * other code is ignored.
     */
    private void setupDeviceListeners() {

        Objects.requireNonNull(deviceListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (getItemCode(deviceItems.get(position))) {
                    case 0: // For accessing the support page
                        Intent i_assistance = new Intent();
                        i_assistance.setAction(Intent.ACTION_VIEW);
                        i_assistance.setData(Uri.parse(getSupportUrl()));
                        startActivity(i_assistance);
                        break;
                    case 1:  // For accessing the FAQ page
                        Intent i_faq = new Intent();
                        i_faq.setAction(Intent.ACTION_VIEW);
                        i_faq.setData(Uri.parse(getFaqUrl()));
                        startActivity(i_faq);
                        break;
                }
            }
        });

        // Same press-highlight pattern as the account list, using deviceTouchHandler.
        Objects.requireNonNull(deviceListView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int i;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (deviceTouchHandler.hasMessages(60)) {
                            deviceTouchHandler.removeMessages(60);
                        }
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        selectedPosition = Objects.requireNonNull(deviceListView).pointToPosition(x, y);
                        for (i = 0; i < Objects.requireNonNull(deviceListView).getAdapter().getCount(); i++) {
                            View child = Objects.requireNonNull(deviceListView).getChildAt(i);
                            if (child != null) {
                                LinearLayout layout = child.findViewById(R.id.highlightLayout);
                                if (i == selectedPosition) {
                                    layout.setVisibility(View.INVISIBLE);
                                } else {
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        deviceTouchHandler.sendEmptyMessageDelayed(60, 200);
                        break;
                }
                return false;
            }
        });
    }

    // Sizes the list view so that all its rows are shown
    public void setListHeightToContent(ListView listView, Object obj) {
        // Fixes the list's height so the list itself never needs to scroll. Each row is built
        // through the adapter's getView with no recycled view, measured with both specs 0
        // (unspecified), and the heights are added, plus one divider between each pair of rows.
        // For example, three rows of 48 px with 1 px dividers give 144 + 1 × 2 = 146 px. Only the
        // four adapter types here update currentAdapter.
        if (obj instanceof InfoItemAdapter) {
            currentAdapter = (InfoItemAdapter) obj;
        } else if (obj instanceof ArrowItemAdapter) {
            currentAdapter = (ArrowItemAdapter) obj;
        } else if (obj instanceof AppListAdapter) {
            currentAdapter = (AppListAdapter) obj;
        } else if (obj instanceof TextItemAdapter) {
            currentAdapter = (TextItemAdapter) obj;
        }

        if (currentAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < currentAdapter.getCount(); i++) {
            View listItem = currentAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (currentAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // For loading the apps
    private void loadAppEntries() {
        // Rebuilds appEntries in row order: the print service entry, the scanner entry, the third
        // singleton entry, then integrated apps from the startup helper. The first three are each
        // added only when in region and not excluded by their manufacturer check, and the third
        // only when its package is installed. Starting with clear lets this run from both onCreate
        // and onResume.
        appEntries.clear();

        PrintServiceAppInfo printService = PrintServiceAppInfo.getInstance(this);

        if (Objects.requireNonNull(printService).isInRegion() && !Objects.requireNonNull(printService).isAmazon()) {
            Objects.requireNonNull(appEntries).add(printService);
        }

        ScannerAppEntry scannerEntry = ScannerAppEntry.getInstance(this);

        if (Objects.requireNonNull(scannerEntry).isInRegion() && !isAmazonDevice()) {
            appEntries.add(scannerEntry);
        }

        OtherAppGenericInfo brotherEntry = BrotherAppEntry.getInstance(this);

        if (brotherEntry != null) {
            if (isPackageInstalled(brotherEntry.packageName)) {
                if (((BrotherAppEntry) Objects.requireNonNull(brotherEntry)).isInRegion() && !isAmazonDevice()) {
                    appEntries.add(brotherEntry);
                }
            }
        }

        // Integrated apps
        List<AppInfo> appInfoList = TheApp.getInstance().getStartupHelper().getApps();
        DeviceOtherAppInfo appInfo;
        // Invalid entries and those with product id 2 are left out. Known packages must also be
        // installed; for example, a valid entry named with a PRINT_PACKAGE_ constant that is not
        // installed is skipped, while a valid entry with any other name is added when in region
        // even if not installed, and a click then leads to its store page.
        for (AppInfo info : appInfoList) {
            if (info.isValid()) {
                if (info.getProductId() != 2) {
                    if (isKnownPackage(info.getAppName())) {
                        if (!isPackageInstalled(info.getAppName())) {
                            continue;
                        }
                    }

                    appInfo = DeviceOtherAppInfo.getOrCreate(info);
                    if (Objects.requireNonNull(appInfo).isInRegion() && !Objects.requireNonNull(appInfo).isAmazon()) {
                        Objects.requireNonNull(appEntries).add(appInfo);
                    }
                }
            }
        }
    }

    /**
     * For each entry in its notice period that is not yet dismissed, marks it dismissed, passing
     * the current calendar year to both the check and the setter, so opening this screen counts as
     * having seen the notice.
     */
    private void refreshAppEntries() {
        int year = Calendar.getInstance().get(Calendar.YEAR);

        for (OtherAppGenericInfo info : appEntries) {
            if (info.isInNoticePeriod() && !info.isNoticeDismissed(this, year)) {
                info.setNoticeDismissed(true, this, year);
            }
        }
    }

    /**
     * For an installed package, a DeviceOtherAppInfo launches through its own AppInfo and returns
     * early, the print service entry opens the system print settings, and any other entry starts
     * the package's launch intent in a new, separate task. For a package that is not installed, it
     * opens the package's Play Store details page instead.
     */
    private void setupAppListeners() {

        Objects.requireNonNull(appListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = appEntries.get(position).packageName;
                Intent intent;
                if (isPackageInstalled(packageName)) {
                    if (appEntries.get(position) instanceof DeviceOtherAppInfo) {
                        DeviceOtherAppInfo appInfo = (DeviceOtherAppInfo) appEntries.get(position);
                        appInfo.getAppInfo().launch(InfoActivity.this);
                        return;
                    } else if (appEntries.get(position) instanceof PrintServiceAppInfo) {
                        intent = new Intent("android.settings.ACTION_PRINT_SETTINGS");
                    } else {
                        intent = mPackageManager.getLaunchIntentForPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            }
        });

        // Same press-highlight pattern, using appTouchHandler.
        Objects.requireNonNull(appListView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int i;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (appTouchHandler.hasMessages(60)) {
                            appTouchHandler.removeMessages(60);
                        }
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        selectedPosition = Objects.requireNonNull(appListView).pointToPosition(x, y);
                        for (i = 0; i < Objects.requireNonNull(appListView).getAdapter().getCount(); i++) {
                            View child = Objects.requireNonNull(appListView).getChildAt(i);
                            if (child != null) {
                                LinearLayout layout = child.findViewById(R.id.highlightLayout);
                                if (i == selectedPosition) {
                                    layout.setVisibility(View.INVISIBLE);
                                } else {
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        appTouchHandler.sendEmptyMessageDelayed(60, 200);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * With no entries it hides the header, the list and four divider views. Otherwise it re-shows
     * them only when the header is currently GONE, so views already visible from onCreate are left
     * alone.
     */
    private void updateAppSectionVisibility() {
        if (appEntries.isEmpty()) {
            Objects.requireNonNull(appsHeader).setVisibility(View.GONE);
            Objects.requireNonNull(appListView).setVisibility(View.GONE);
            findViewById(R.id.headerDividerNw).setVisibility(View.GONE);
            findViewById(R.id.headerDividerN).setVisibility(View.GONE);
            findViewById(R.id.headerDividerNe).setVisibility(View.GONE);
            findViewById(R.id.headerDividerE).setVisibility(View.GONE);
        } else {
            if (Objects.requireNonNull(appsHeader).getVisibility() == View.GONE) {
                Objects.requireNonNull(appsHeader).setVisibility(View.VISIBLE);
                Objects.requireNonNull(appListView).setVisibility(View.VISIBLE);
                findViewById(R.id.headerDividerNw).setVisibility(View.VISIBLE);
                findViewById(R.id.headerDividerN).setVisibility(View.VISIBLE);
                findViewById(R.id.headerDividerNe).setVisibility(View.VISIBLE);
                findViewById(R.id.headerDividerE).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads appEntries live, so its count tracks reloads. getView fills a row only when it
     * inflates a new one: the icon comes from the entry's icon file when that file exists,
     * otherwise from its resource id as a background.
     */
    public class AppListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public AppListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return appEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return appEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_list_row, null);

                ImageView icon = convertView.findViewById(R.id.appIcon);
                TextView title = convertView.findViewById(R.id.appName);

                OtherAppGenericInfo app = appEntries.get(position);
                File iconFile = app.appIconFile;

                if (iconFile != null && iconFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(app.appIconFile.getPath());
                    icon.setImageBitmap(bitmap);
                } else {
                    icon.setBackgroundResource(app.appIconId);
                }

                title.setText(app.appName);
            }

            return convertView;
        }
    }

    /**
     * Restores the pressed app row's highlight when message 60 arrives, reading selectedPosition
     * at that moment.
     */
    private Handler appTouchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (60):
                    View child = Objects.requireNonNull(appListView).getChildAt(selectedPosition);
                    if (child != null) {
                        LinearLayout layout = child.findViewById(R.id.highlightLayout);
                        layout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Method init the settings section list
    private void initSettingsItems() {

        // Row order is account management (only when DeviceFeatures.isSupported), then four fixed
        // rows. For example, when unsupported, position 0 is the title_text4 row, which
        // getItemCode maps to 6 and the click listener to InfoEulaActivity.
        settingsItems= new ArrayList<>();

        if (DeviceFeatures.isSupported()) {
            Map<String, String> item = new HashMap<>();
            item.put("infoItem", getString(R.string.title_info_account_management));
            settingsItems.add(item);
        }

        Map<String,String> item = new HashMap<>();
        item.put( "infoItem", getString(R.string.title_text4));
        settingsItems.add(item);

        item = new HashMap<>();
        item.put( "infoItem", getString(R.string.title_info_exp_your_experience));
        settingsItems.add(item);

        item = new HashMap<>();
        item.put( "infoItem", getString(R.string.title_info_about_brother));
        settingsItems.add(item);

        item = new HashMap<>();
        item.put( "infoItem", getString(R.string.title_info_third_party_software));
        settingsItems.add(item);
    }

    /**
     * Starts the activity matching the row's code from getItemCode: 2 About, 3 UsageInfo, 4
     * License, 6 InfoEula, 7 NetworkSwitch. Codes outside these do nothing.
     */
    private void setupSettingsListeners() {

        Objects.requireNonNull(settingsListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (getItemCode(settingsItems.get(position))) {
                    case 2: { // About
                        Intent i = new Intent(InfoActivity.this, AboutActivity.class);
                        startActivity(i);
                        break;
                    }
                    case 3: { // EULA
                        Intent i = new Intent(InfoActivity.this, UsageInfoActivity.class);
                        startActivity(i);
                        break;
                    }
                    case 4: { // Third Party Software
                        Intent i = new Intent(InfoActivity.this, LicenseActivity.class);
                        startActivity(i);
                        break;
                    }
                    case 6: {
                        Intent i = new Intent(InfoActivity.this, InfoEulaActivity.class);
                        startActivity(i);
                        break;
                    }
                    case 7: { // Network Switch
                        Intent i = new Intent(InfoActivity.this, NetworkSwitchActivity.class);
                        startActivity(i);
                        break;
                    }
                }
            }
        });

        // Same press-highlight pattern, using settingsTouchHandler.
        Objects.requireNonNull(settingsListView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int i;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (settingsTouchHandler.hasMessages(60)) {
                            settingsTouchHandler.removeMessages(60);
                        }
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        selectedPosition = Objects.requireNonNull(settingsListView).pointToPosition(x, y);
                        for (i = 0; i < Objects.requireNonNull(settingsListView).getAdapter().getCount(); i++) {
                            View child = Objects.requireNonNull(settingsListView).getChildAt(i);
                            if (child != null) {
                                LinearLayout layout = child.findViewById(R.id.highlightLayout);
                                if (i == selectedPosition) {
                                    layout.setVisibility(View.INVISIBLE);
                                } else {
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        settingsTouchHandler.sendEmptyMessageDelayed(60, 200);
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Shows the label rows for the device, firmware and settings lists, reading the list given to
     * its constructor. It also listens to the firmware switch and saves its state.
     */
    public class InfoItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        private List<Map<String,String>> items = new ArrayList<>();
        private final LayoutInflater inflater;

        public InfoItemAdapter( Context context, List<Map<String,String>> _items ){
            this.items = _items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position).get( "infoItem");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills a row only when it inflates a new one. A row whose label equals the
         * firmware-update string shows a switch; every other row shows the arrow image.
         */
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String,String> item = items.get(position);
            if( convertView == null){
                convertView = inflater.inflate(R.layout.info_item, null);

                TextView infoText = convertView.findViewById(R.id.infoText);
                infoText.setText(item.get( "infoItem"));

                if(item.get("infoItem").equals(getString(R.string.info_screen_title_firmware_update))){

                    Switch infoSwitch = convertView.findViewById(R.id.infoSwitch);
                    infoSwitch.setVisibility(View.VISIBLE);

                    //check for check/uncheck state
                    SharedPreferences prefs = getSharedPreferences("shared_prefs_firmware", MODE_PRIVATE);

                    // The switch starts on when the key has never been written.
                    boolean checknow = true;
                    if (prefs != null) {
                        checknow = prefs.getBoolean("shared_prefs_firmware_key", true);
                    }
                    // The state is set before the listener is attached, so loading the saved value
                    // does not trigger a write back.
                    infoSwitch.setChecked(checknow);
                    infoSwitch.setOnCheckedChangeListener(this);
                }
                else {
                    ImageView infoString = convertView.findViewById(R.id.imgArrow);
                    infoString.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Saves the new switch state under the same preferences file and key that getView reads,
         * so the next time the row is built it shows this value.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor;

            SharedPreferences prefs = getSharedPreferences("shared_prefs_firmware", MODE_PRIVATE);
            if (prefs != null) {
                editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("shared_prefs_firmware_key", isChecked);
                    // commit writes synchronously on the calling UI thread; its boolean result is
                    // not checked.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Plain text rows using the info_page_info_text layout; initInfoSection uses it for the single
     * teaser row.
     */
    public class TextItemAdapter extends BaseAdapter {

        private List<Map<String,String>> items = new ArrayList<>();
        private final LayoutInflater inflater;

        public TextItemAdapter( Context context, List<Map<String,String>> _items ){
            this.items = _items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position).get( "infoItem");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String,String> item = items.get(position);
            if( convertView == null){
                convertView = inflater.inflate(R.layout.info_page_info_text, null);

                TextView infoText = convertView.findViewById(R.id.infoPageText);
                infoText.setText(item.get( "infoItem"));
            }
            return convertView;
        }
    }

    // For Adapter list of Account Management
    public class ArrowItemAdapter extends BaseAdapter {

        /**
         * Reads accountItems directly, so the list the adapter shows is whatever the field holds
         * when it is asked. Every row shows the arrow image and never a switch.
         */
        private final LayoutInflater inflater;

        public ArrowItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accountItems.size();
        }

        @Override
        public Object getItem(int position) {
            return accountItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> item = accountItems.get(position);
            if( convertView == null) {

                convertView = inflater.inflate(R.layout.info_item, null);

                TextView infoText = convertView.findViewById(R.id.infoText);
                infoText.setText(item.get( "infoItem"));

                ImageView infoString = convertView.findViewById(R.id.imgArrow);
                infoString.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Restores the pressed settings row's highlight on message 60.
     */
    private Handler settingsTouchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (60):
                    View child = Objects.requireNonNull(settingsListView).getChildAt(selectedPosition);
                    if (child != null) {
                        LinearLayout layout = child.findViewById(R.id.highlightLayout);
                        layout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restores the pressed device row's highlight on message 60; unlike the others it is a public
     * field.
     */
    public Handler deviceTouchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (60):
                    View child = Objects.requireNonNull(deviceListView).getChildAt(selectedPosition);
                    if (child != null) {
                        LinearLayout layout = child.findViewById(R.id.highlightLayout);
                        layout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks one of two fixed support addresses. A default-locale country code containing "JP"
     * selects the first, and any other code selects the second. For example, Locale.JAPAN gives
     * "JP", the first; Locale.US gives "US", the second.
     */
    public String getSupportUrl() {
        String lang = Locale.getDefault().getCountry();

        if (lang != null) {
            if (lang.contains("JP")) {
                return "https://support-jp.example/j/d/b7s4/";
            } else {
                return "https://support-global.example/g/d/a7s4/";
            }
        } else {
            lang = LocaleUtil.getCountryCode(Locale.getDefault());
            if (lang.contains("JP")) {
                return "https://support-jp.example/j/d/b7s4/";
            } else {
                return "https://support-global.example/g/d/a7s4/";
            }
        }
    }

    /**
     * Chooses the FAQ address the same way as getSupportUrl: "JP" in the country code picks the
     * first, anything else the second.
     */
    public String getFaqUrl() {
        String lang = Locale.getDefault().getCountry();

        if (lang != null) {
            if (lang.contains("JP")) {
                return "https://support-jp.example/j/d/b7fh/";
            } else {
                return "https://support-global.example/g/d/a7fh/";
            }
        } else {
            lang = LocaleUtil.getCountryCode(Locale.getDefault());
            if (lang.contains("JP")) {
                return "https://support-jp.example/j/d/b7fh/";
            } else {
                return "https://support-global.example/g/d/a7fh/";
            }
        }
    }

    // Builds the single row of the info section
    private void initInfoItems(String preText) {
        // Makes a fresh one-row list holding the given text, replacing any earlier list.
        infoItems= new ArrayList<>();

        Map<String,String> item = new HashMap<>();
        item.put( "infoItem", preText);
        infoItems.add(item);
    }

    /**
     * Only position 0 acts. In the United States it shows a teaser page for a fixed package. In
     * other supported countries it shows one for another fixed package, using the default device's
     * friendly name. Elsewhere it does nothing. Both use a single-button dialog.
     */
    private void setupTeaserListeners() {

        Objects.requireNonNull(teaserListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (TeaserPageHelper.isUnitedStates()) {
                            TeaserPageHelper.showTeaserPageForUrl(InfoActivity.this, "com.obvovan.printerproplus", getSupportFragmentManager(), TeaserPageDialogFragment.Style.SingleButton, null);
                        } else if (TeaserPageHelper.isTeaserCountrySupported()) {
                            TheApp theApp = TheApp.getInstance();
                            DeviceBase device = theApp.getDeviceList().getDefault();
                            TeaserPageHelper.showTeaserPage(InfoActivity.this, "com.obvovan.mysupplies", device.getFriendlyName(), getSupportFragmentManager(), TeaserPageDialogFragment.Style.SingleButton, null);
                        }
                        break;

                }
            }
        });

        // Same press-highlight pattern, using teaserTouchHandler.
        Objects.requireNonNull(teaserListView).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int i;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (teaserTouchHandler.hasMessages(60)) {
                            teaserTouchHandler.removeMessages(60);
                        }
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        selectedPosition = Objects.requireNonNull(teaserListView).pointToPosition(x, y);
                        for (i = 0; i < Objects.requireNonNull(teaserListView).getAdapter().getCount(); i++) {
                            View child = Objects.requireNonNull(teaserListView).getChildAt(i);
                            if (child != null) {
                                LinearLayout layout = child.findViewById(R.id.highlightLayout);
                                if (i == selectedPosition) {
                                    layout.setVisibility(View.INVISIBLE);
                                } else {
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        teaserTouchHandler.sendEmptyMessageDelayed(60, 200);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Restores the pressed teaser row's highlight on message 60.
     */
    private Handler teaserTouchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (60):
                    View child = Objects.requireNonNull(teaserListView).getChildAt(selectedPosition);
                    if (child != null) {
                        LinearLayout layout = child.findViewById(R.id.highlightLayout);
                        layout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows or hides the header container and its divider together, and does nothing unless both
     * views are present.
     */
    private void setTeaserVisible(boolean isVisible) {
        if(headerContainer != null && headerDivider != null) {
            headerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            headerDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A registration URL decides whether the teaser header shows. Only when it shows are the
     * display text fetched, a one-row list and a new TextItemAdapter built, the list sized to fit
     * and the teaser listeners attached.
     */
    private void initInfoSection()
    {
        boolean isVisible = TeaserPageHelper.hasRegistrationUrl(this);

        setTeaserVisible(isVisible);

        if(isVisible) {

            String preText = BasUtil.getDisplayText(this, BasUtil.DisplayTextType.InformationScreen);
            infoText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            initInfoItems(preText);

            infoAdapter = new TextItemAdapter(this, infoItems);
            Objects.requireNonNull(teaserListView).setAdapter(infoAdapter);
            setListHeightToContent(Objects.requireNonNull(teaserListView), infoAdapter);

            setupTeaserListeners();
        }
    }
}
