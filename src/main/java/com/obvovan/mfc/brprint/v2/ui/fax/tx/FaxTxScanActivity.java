/*
 * Scans pages for a fax job and returns them to FaxTxActivity. onCreate finds the func by the uuid
 * extra and filters the device's scanner description against the fax-scan description. It then
 * builds the settings from the func's current ticket and inflates the layout. The scan button
 * starts a FaxScanTask that writes pages into the func's directory and collects their Uris in
 * scanFileUris. On success the page paths and scan ticket go back as the result. onDestroy writes
 * the chosen scan settings back into the func's ticket and saves the app settings.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import static validation.Checks.requireNonNull;

import validation.Checks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings;
import com.obvovan.mfc.brprint.v2.dev.scan.PrinterScannerAdapter;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.DuplexCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingPreferenceFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FaxTxScanActivity extends ActivityBase
        implements AlertDialogFragment.ItemClickListener,
                   ProgressDialogFragment.CancelCallback,
                   AlertDialogFragment.CancelListener
{
    private TheApp app = null;
    private UUID funcUuid = null;
    private FuncBase func = null;
    private Context hostContext;
    /**
     * Obtained when the activity object is constructed and handed to every FaxScanTask.
     */
    private final FragmentManager fragmentManager = Checks.requireNonNull(getSupportFragmentManager());
    private CDD.ScannerDescriptionSection scannerSection;

    /**
     * The most recently started task. The three dialog callbacks below are forwarded to it when it
     * is a FaxScanTask.
     */
    private AsyncTaskWithTPE<?, ?, ?> scanTask;
    Handler handler = new Handler();
    private Button scanButton;

    /**
     * Shared with each FaxScanTask through its constructor, so pages build up here across scans.
     * Its size sets the next file index, and it is emptied on success after its paths are copied.
     */
    List<Uri> scanFileUris = new ArrayList<>();

    /**
     * Slash-joined paper source names of the scans in the current run. null means none yet.
     */
    private String scanEquipment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced unless the allow_landscape_screen resource is true.
        if(!(getResources().getBoolean(R.bool.allow_landscape_screen))) {
            // Switch to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        app = getApplicationContext();
        // Without the uuid extra the func cannot be found, so setup stops here.
        funcUuid = (UUID) getIntent().getSerializableExtra("extra.uuid");
        if (funcUuid == null) {
            reportError("no uuid");
            return;
        }
        hostContext = this;

        // If the app is not ready, the activity closes before touching the func list.
        if (!TheApp.getInstance().isReady())
        {
            finish();
            return;
        }
        func = Checks.requireNonNull(app).getFuncList().get(funcUuid);

        //-----
        setTitle(getString(R.string.fax_scan));

        //----- Obtain ScannerDescriptionSection (start)

        try {
            // Either exception stops setup before setContentView, so the layout is never shown.
            CDD.ScannerDescriptionSection scanner = requireNonNull(func).getDevice().getScannerAdapter().getScannerDescriptionSection();
            CDD.ScannerDescriptionSection faxScanSection = GcpDescHelper.loadCdd(this, FilterMode.FAXSCAN.getJsonPath()).getScanner();
            // The filtered section is kept both for building the settings and for turning them
            // back into a ticket in onDestroy and on scan.
            scannerSection = GcpDescHelper.getFilteredScannerDescriptionSection(
                    Checks.requireNonNull(scanner), Checks.requireNonNull(faxScanSection));
        } catch (NotHasCapabilityException ex) {
            reportError("can't get getScannerAdapter() impossible1", ex);
            return;
        } catch (IOException ex) {
            reportError("can't get getScannerAdapter() impossible2", ex);
            return;
        }

        //----- Obtain ScannerDescriptionSection (end)


        //----- Layout (start)
        // Setup initial capabilities list
        CJT.CloudJobTicket faxTxCloudJobTicket = ((FaxTxFunc)requireNonNull(func)).getCloudJobTicket();
        // Built from the func's current ticket, so the settings open with the values last saved to
        // the func.
        List<Capabilities> capsList = SettingUtility.buildScannerCapabilities(
                this,
                Checks.requireNonNull(scannerSection),
                faxTxCloudJobTicket);
        SettingUtility.applyVisibleCapabilityIds(capsList, new DuplexCapabilityProvider());
        // The list is put on the intent before setContentView inflates the layout.
        getIntent().putExtra("SettingPreferenceFragment_settingParam", (Serializable) capsList);
        setContentView(R.layout.fax_tx_scan_main);

        final TextView textView = (TextView)findViewById(R.id.scan_device_name);
        textView.setText(requireNonNull(func).getDevice().getFriendlyName());

        scanButton = findViewById(R.id.scan_button);
        // With no real device the scan button is disabled, and onDestroy also skips saving.
        if(requireNonNull(func).getDevice() instanceof NoDevice){
            requireNonNull(scanButton).setEnabled(false);
        }
        //----- Layout (end)
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from resources, not from newConfig. Any value other than
        // landscape or portrait leaves the layouts unchanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout(R.id.scan_setting_layout);
            setLandscapeLayout(R.id.scan_button_layout);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout(R.id.scan_setting_layout);
            setPortraitLayout(R.id.scan_button_layout);
        }
    }

    // Landscape layout for Scan Setting layout and Scan Button layout.
    // @param id resource id of layout to be centered at a fixed width.
    private void setLandscapeLayout(int id){
        LinearLayout layout = (LinearLayout)findViewById(id);
        // 600 dp is converted to pixels for this display. LinearLayout.LayoutParams assumes each
        // layout's parent is a LinearLayout.
        float scaleWidthDp = 600.0F;
        int scaleWidthPx = BitmapUtils.dpToPx(this, scaleWidthDp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);
        layout.invalidate();
    }

    // Set Scan Setting layout and Scan Button layout to MATCH PARENT.
    // @param id resource id of layout.
    private void setPortraitLayout(int id) {
        LinearLayout layout = (LinearLayout)findViewById(id);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(layoutParams);
        layout.invalidate();
    }

    @Override
    public void onDestroy() {

        // When the app is not ready, saving is skipped but super.onDestroy still runs.
        if (!TheApp.getInstance().isReady())
        {
            super.onDestroy();
            return;
        }

        // Only with a real device are the settings read back from the fragment and turned into a
        // scan ticket with copy enabled. That ticket is merged into the func's ticket, and then
        // the app settings are saved.
        if (hasDevice()) {
            SettingPreferenceFragment settingFragment =
                    (SettingPreferenceFragment)getSupportFragmentManager().findFragmentById(R.id.frg_setting_fbp);
            List<Capabilities> capsList = settingFragment.getCapsList();
            CJT.CloudJobTicket cloudJobTicket = withCopyEnabled(Checks.requireNonNull(
                    SettingUtility.fromScanCapabilities(this, Checks.requireNonNull(scannerSection), capsList)));
            CJT.CloudJobTicket faxTxCloudJobTicket = ((FaxTxFunc) requireNonNull(func)).getCloudJobTicket();
            // Only the scan section is replaced; every other section of the func's ticket is kept
            // by toBuilder.
            faxTxCloudJobTicket = faxTxCloudJobTicket.toBuilder()
                    .setScan(cloudJobTicket.getScan())
                    .build();
            ((FaxTxFunc) requireNonNull(func)).setCloudJobTicket(Checks.requireNonNull(faxTxCloudJobTicket));
            TheApp theApp = super.getApplicationContext();
            if (theApp != null) {
                theApp.saveSettings();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick2(final AlertDialogFragment dialogFragment, int selectedIndex) {
        // A callback that arrives with no FaxScanTask in scanTask is dropped.
        if ((scanTask != null) && (scanTask instanceof FaxScanTask)) {
            ((FaxScanTask)scanTask).onItemClick2(dialogFragment, selectedIndex);
        }
    }

    @Override
    public void onCancelled3(final AlertDialogFragment alertDialogFragment) {
        if ((scanTask != null) && (scanTask instanceof FaxScanTask)) {
            ((FaxScanTask)scanTask).onCancelled3(alertDialogFragment);
        }
    }

    @Override
    public void onCancelled2(final ProgressDialogFragment dialogFragment) {
        if ((scanTask != null) && (scanTask instanceof FaxScanTask)) {
            ((FaxScanTask)scanTask).onCancelled2(dialogFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTopActivity(this, false);
    }

    /**
     * Called by the layout button and by the task's action click. A non-null view starts a fresh
     * run by clearing the equipment names. A null view keeps them, so further pages extend the
     * same run.
     */
    public void onClickScanButton(View view)
    {
        if (view != null) {
            scanEquipment = null;
        }

        try {
            SettingPreferenceFragment settingFragment = (SettingPreferenceFragment)getSupportFragmentManager().findFragmentById(R.id.frg_setting_fbp);
            List<Capabilities> capsList = settingFragment.getCapsList();
            //----- Get scan ticket.
            CJT.CloudJobTicket cloudJobTicket = Checks.requireNonNull(SettingUtility.fromScanCapabilities(this,
                    Checks.requireNonNull(scannerSection), capsList));
            // Copy is enabled on the ticket sent to the scanner, unlike the ticket later logged
            // and returned in onScanSuccess.
            CJT.CloudJobTicket scanTicket = withCopyEnabled(cloudJobTicket);
            //-----
            FuncBase base = requireNonNull(func);
            GenericScannerAdapter scannerAdapter = requireNonNull(func).getDevice().getScannerAdapter();
            ScanSettings scanSettings = new ScanSettings();
            // The start index continues after the pages already held. With 3 pages kept, the next
            // file index is 3, which "%03d" writes as 003.
            scanSettings
                    .setCloudJobTicket(scanTicket)
                    .setOutputOptions(new ScanSettings.OutputOptions()
                            .setOutputDir(requireNonNull(((FaxTxFunc) requireNonNull(func)).getTheDir().getDir()))
                            .setFileNameFormat("fax_scan_result.%03d.jpg.cache")
                            .setStartIndex(scanFileUris.size()))
                    ;

            // Start scan task
            FaxScanTask task = new FaxScanTask(
                    scannerAdapter,
                    scanSettings,
                    fragmentManager,
                    hostContext,
                    base,
                    handler);
            task.setProgressDialog(DialogFactory.createDialogFragment(hostContext, 1));
            // The task is kept so the dialog callbacks can reach it.
            scanTask = task.execute();
        } catch (NotHasCapabilityException e) {
            TheApp.logThrowable(FaxTxScanActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Builds from sourceTicket's builder with the scan section's copy flag set to true and returns
     * the result. Used both for the ticket sent to the scanner and for the one saved in onDestroy.
     */
    CJT.CloudJobTicket withCopyEnabled(CJT.CloudJobTicket sourceTicket)
    {
        CJT.CloudJobTicket.Builder newSettingBuilder = sourceTicket.toBuilder();
        newSettingBuilder.getScanBuilder().getCopyBuilder().setIsEnable(true);
        return Checks.requireNonNull(newSettingBuilder.build());
    }

    /**
     * Throws if func is null.
     */
    boolean hasDevice() {
        return ! (requireNonNull(func).getDevice() instanceof NoDevice);
    }

    /**
     * Bound to this activity: it fills the activity's scanFileUris, sends its action click back to
     * onClickScanButton, and toggles the activity's scan button.
     */
    class FaxScanTask extends FileScanTaskBase {
        /**
         * Constructor.
         *
         * @param scanner      Instance of GenericScannerAdapter.
         * @param settings     Object of ScanSettings parameters.
         * @param fm           FragmentManager.
         * @param c            Context.
         * @param func         Current Func.
         * @param handler      Handler.
         */
        public FaxScanTask(GenericScannerAdapter scanner, ScanSettings settings, FragmentManager fm, Context c, FuncBase func, Handler handler) {
            super(scanFileUris, scanner, settings, fm, c, func, handler);
        }

        @Override
        public void onScanSuccess() {
            // Paths are copied into an array first because the list is cleared below, before the
            // result intent is built.
            String[] scanFilePaths = new String[requireNonNull(scanFileUris).size()];
            for (int i = 0; i < requireNonNull(scanFileUris).size(); i++) {
                scanFilePaths[i] = requireNonNull(scanFileUris).get(i).getPath();
            }
            SettingPreferenceFragment settingFragment = (SettingPreferenceFragment)FaxTxScanActivity.this.getSupportFragmentManager().findFragmentById(R.id.frg_setting_fbp);
            List<Capabilities> capsList =  settingFragment.getCapsList();
            // Rebuilt from the current settings without the copy flag. This ticket is both logged
            // and returned to FaxTxActivity.
            CJT.CloudJobTicket scanTicket = SettingUtility.fromScanCapabilities(FaxTxScanActivity.this,
                    Checks.requireNonNull(scannerSection), capsList);

            BfirstLogUtils.setBfLogScanEquipment(scanEquipment);

            // log the scanned fax data
            BfirstLogUtils.setBfLogFaxTxScanData(requireNonNull(func).getUuid().toString(), scanFileUris, scanTicket);

            // Cleared only after logging, which reads the list. The next scan then starts at file
            // index 0.
            scanFileUris.clear();

            // The func uuid, the page paths and the ticket go back to the caller under these keys,
            // and the activity then finishes with RESULT_OK.
            Intent intent = new Intent();
            intent.setClass(FaxTxScanActivity.this, FaxTxActivity.class);
            intent.putExtra("extra.uuid", requireNonNull(func).getUuid());
            intent.putExtra("CopyMainActivity_scanFilePaths", scanFilePaths);
            intent.putExtra("CopyMainActivity_scanTicket", scanTicket);
            FaxTxScanActivity.this.setResult(RESULT_OK, intent);
            FaxTxScanActivity.this.finish(); // finish scan activity
        }

        @Override
        public void onActionClicked(View view) {
            onClickScanButton(view);
        }

        @Override
        protected void onPostExecute2(List<Uri> uriList) {
            super.onPostExecute2(uriList);

            // Assumes the scanner is a PrinterScannerAdapter. A source name is added only once; this
            // uses a substring check on the joined string.
            String equipmentName = ((PrinterScannerAdapter) getScanner2()).getPaperSource().name();
            // Example: a first scan from source A gives "A", a later one from B gives "A/B", and
            // another from A leaves "A/B" as it is.
            if (scanEquipment == null) {
                scanEquipment =equipmentName;
            } else if (!scanEquipment.contains(equipmentName)) {
                scanEquipment = scanEquipment + "/" + equipmentName;
            }
        }

        @Override
        protected void onCancelled4() {
            super.onCancelled4();
        }

        /**
         * The scan button is the only control the task enables or disables here.
         */
        @Override
        public void setControlsEnabled(final boolean enabled) {
            requireNonNull(scanButton).setEnabled(enabled);
        }
    }
}
