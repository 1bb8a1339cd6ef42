/*
 * Shows the copy settings screen for one device, runs a scan with the chosen settings and passes
 * the scanned files to the copy preview screen. onCreate finds the device's function by the UUID
 * in the intent, narrows its scanner description with the copy-scan filter and builds the
 * capability list for the settings fragment. A copy click turns the fragment's capabilities into a
 * job ticket and runs a CopyScanTask. That task fills the shared scanUris list and, on success,
 * starts CopyPreviewActivity with the file paths and ticket. Dialog callbacks go to the running
 * task, and on destroy the edited scan settings are merged into the device's stored ticket and
 * saved.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import validation.Checks;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings;
import com.obvovan.mfc.brprint.v2.dev.scan.PrinterScannerAdapter;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.BasicCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingPreferenceFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The dialog listener interfaces let the dialogs report back here; the progress, cancel and
 * item-click callbacks go to the current task only when it is a CopyScanTask.
 */
public class CopyMainActivity extends ActivityBase implements AlertDialogFragment.ItemClickListener, AlertDialogFragment.CancelListener, ProgressDialogFragment.CancelCallback, MessageDialogFragment.DismissListener {
    /**
     * The class name in the tag keeps this dialog apart from other fragments, so
     * refreshAboutDialog and onDismissed can find it by tag alone.
     */
    private static final String ABOUT_DIALOG_TAG = "dialog_copy_about." + CopyMainActivity.class.getSimpleName();

    /**
     * Used both to show the about dialog and as the manager handed to each CopyScanTask.
     */
    private final FragmentManager fragmentManager = Checks.requireNonNull(getSupportFragmentManager());

    private TheApp app = null;
    private UUID deviceUuid = null;
    /**
     * Looked up in onCreate from the application's function list. Later code casts it to CopyFunc
     * to read and write its job ticket and output directory.
     */
    private FuncBase copyFunc = null;
    /**
     * The device's scanner description after the copy-scan filter. Every ticket this class builds,
     * in onCopyButtonClick, onScanSuccess and onDestroy, is built against it.
     */
    CDD.ScannerDescriptionSection scannerSection;
    Handler handler = new Handler();
    /**
     * Passed by reference to each CopyScanTask, so the task's results show up here. Its size is
     * the start index for file names, and onScanSuccess empties it once the preview is launched.
     */
    List<Uri> scanUris = new ArrayList<>();

    private Context activityContext;

    private Button copyButton;

    private RelativeLayout bottomBar;

    private LinearLayout settingContainer;

    /**
     * Holds the task started by the last copy click, so dialog callbacks can reach it after the
     * click handler has returned.
     */
    private AsyncTaskWithTPE<?, ?, ?> currentTask;

    /**
     * Paper source names gathered over the scans of one copy job, joined with "/". They are logged
     * once the scan succeeds.
     */
    private String scannerName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the application is not ready, the activity closes at once before any view or device
        // lookup.
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }

        if (!getResources().getBoolean(R.bool.landscapeActivity)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        app = this.getApplicationContext();
        // The UUID picks the device function from the application's function list. Without it
        // nothing else can be set up, so setup stops after reporting the error.
        deviceUuid = (UUID) this.getIntent().getSerializableExtra("extra.uuid");
        if (deviceUuid == null) {
            reportError("no uuid");
            return;
        }
        activityContext = this;

        copyFunc = Checks.requireNonNull(app).getFuncList().get(deviceUuid);

        setTitle(getString(R.string.lbl_copy_title));

        try {
            // The device's full scanner description is narrowed by the description loaded from the
            // COPYSCAN filter's JSON. Only options present in that filtered result are offered for
            // copying.
            CDD.ScannerDescriptionSection origin = Checks.requireNonNull(copyFunc).getDevice().getScannerAdapter().getScannerDescriptionSection();
            CDD.ScannerDescriptionSection filterScanner = GcpDescHelper.loadCdd(this, FilterMode.COPYSCAN.getJsonPath()).getScanner();
            CDD.ScannerDescriptionSection filteredScannerSection = GcpDescHelper.getFilteredScannerDescriptionSection(Checks.requireNonNull(origin), Checks.requireNonNull(filterScanner));
            scannerSection = filteredScannerSection;
        } catch (NotHasCapabilityException e) {
            reportError("can't get getScannerAdapter() impossible1", e);
            return;
        } catch (IOException e) {
            reportError("can't get getScannerAdapter() impossible2", e);
            return;
        }

        // The function's stored ticket supplies the values the settings start with, so choices
        // saved by an earlier onDestroy come back.
        CJT.CloudJobTicket ticket = ((CopyFunc) Checks.requireNonNull(copyFunc)).getCloudJobTicket();
        List<Capabilities> settings = SettingUtility.buildScannerCapabilities(this, scannerSection, ticket);
        SettingUtility.applyVisibleCapabilityIds(settings, new BasicCapabilityProvider());

        // The capability list is placed on this activity's intent before initViews adds the
        // settings fragment.
        this.getIntent().putExtra("SettingPreferenceFragment_settingParam", (Serializable) settings);

        // The shown flag is kept in shared preferences, so the about dialog appears only on the
        // first launch and not after later restarts.
        if (!isAboutDialogShown(this)) {
            showAboutDialog();
            setAboutDialogShown(true, this);
        }

        initViews();
    }

    private void clearScanDir() {
        FileOperations.clearDir(TheDir.CopyFunc.getDir());
    }

    private void initViews() {
        // Any settings fragment that is already attached is removed before the layout is set and a
        // new one is added. Otherwise getSettingFragment, which returns the first match, could
        // find an old instance.
        SettingPreferenceFragment fragment = getSettingFragment();
        removeSettingFragment(fragment);

        setContentView(R.layout.copy_main);

        addSettingFragment();

        TextView headerTextView = (TextView) findViewById(R.id.copy_main_header_text);
        headerTextView.setText(R.string.prt_setting_header);

        String hint = getString(R.string.prt_setting_hint1) + getString(R.string.prt_setting_hint2);
        TextView settingHint = (TextView) findViewById(R.id.copy_main_setting_hint_text);
        settingHint.setText(hint);

        copyButton = (Button) findViewById(R.id.copy_main_button_copy);

        bottomBar = (RelativeLayout) findViewById(R.id.copy_main_bottom_bar);
        settingContainer = (LinearLayout) findViewById(R.id.copy_main_settings_container);
        // A placeholder device cannot scan, so the copy button starts disabled; dispatchTouchEvent
        // also shows a no-device dialog on touch.
        if (Checks.requireNonNull(copyFunc).getDevice() instanceof NoDevice) {
            Checks.requireNonNull(copyButton).setEnabled(false);
        }
    }

    /**
     * Recomputes the open about dialog's size after a rotation; nothing is done when no fragment
     * carries the tag.
     */
    private void refreshAboutDialog() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(ABOUT_DIALOG_TAG) == null) {
            return;
        }
        MessageDialogFragment aboutDialog = (MessageDialogFragment) manager.findFragmentByTag(ABOUT_DIALOG_TAG);
        aboutDialog.applyDialogSize();
    }

    private void showAboutDialog() {
        DialogFactory.createCopyAboutDialog(this).show(fragmentManager, ABOUT_DIALOG_TAG);
    }

    @Override
    public void onCancelled2(ProgressDialogFragment dialog) {
        if (currentTask != null && currentTask instanceof CopyScanTask) {
            ((CopyScanTask) currentTask).onCancelled2(dialog);
        }
    }

    /**
     * Reads the flag written by setAboutDialogShown from the same preferences file and key; it
     * defaults to false, so a fresh install shows the dialog.
     */
    public boolean isAboutDialogShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("copy_about_dialog_showed", Context.MODE_PRIVATE);
        return preferences.getBoolean("dialog_showed_key", false);
    }

    /**
     * Searches the attached fragments in order and returns the first settings fragment, or null
     * when none is attached. Callers return early on null.
     */
    public SettingPreferenceFragment getSettingFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getFragments() != null) {
            for (Fragment f : manager.getFragments()) {
                if (f instanceof SettingPreferenceFragment) {
                    return (SettingPreferenceFragment) f;
                }
            }
        }
        return null;
    }

    /**
     * Gives false when no function was found or when the device's friendly name equals the empty
     * string. onDestroy uses it to decide whether to save settings.
     */
    boolean hasDevice() {
        if (copyFunc == null) {
            return false;
        }
        return !Checks.requireNonNull(copyFunc).getDevice().getFriendlyName().equals("");
    }

    public void addSettingFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.copy_main_setting_fragment, new SettingPreferenceFragment());
        trans.commit();
    }

    public void removeSettingFragment(SettingPreferenceFragment fragment) {
        if (fragment != null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(fragment);
            trans.commit();
        }
    }

    /**
     * commit writes the flag synchronously, so it is already stored when onCreate goes on.
     */
    public void setAboutDialogShown(boolean isShown, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("copy_about_dialog_showed", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("dialog_showed_key", isShown);
            editor.commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger lift is checked. If the device is the placeholder, the no-device dialog is
        // shown and the event is used up, so no view under the touch gets the tap.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (deviceUuid != null && this.getApplicationContext().getFuncList().get(deviceUuid).getDevice() instanceof NoDevice) {
                DialogFactory.createNoDeviceDialog(this).show(getSupportFragmentManager(), "");
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCancelled3(AlertDialogFragment dialog) {
        if (currentTask != null && currentTask instanceof CopyScanTask) {
            ((CopyScanTask) currentTask).onCancelled3(dialog);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layout params are rebuilt here instead of reloading the layout. In landscape the
        // settings and button are 600dp wide and centred with a 78dp bottom bar; in portrait they
        // fill the width, the button has 20dp side margins and the bar is 64dp.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int dpWidth = BitmapUtils.dpToPx(this, 600.0F);

            RelativeLayout.LayoutParams lpSettingsContainer = new RelativeLayout.LayoutParams(dpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpSettingsContainer.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            settingContainer.setLayoutParams(lpSettingsContainer);
            settingContainer.invalidate();

            RelativeLayout.LayoutParams lpBottomBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dpToPx(this, 78.0F));
            lpBottomBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomBar.setLayoutParams(lpBottomBar);
            bottomBar.invalidate();

            RelativeLayout.LayoutParams lpCopyButton = new RelativeLayout.LayoutParams(dpWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpCopyButton.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            copyButton.setLayoutParams(lpCopyButton);
            copyButton.invalidate();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams lpSettingsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            settingContainer.setLayoutParams(lpSettingsContainer);
            settingContainer.invalidate();

            RelativeLayout.LayoutParams lpBottomBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BitmapUtils.dpToPx(this, 64.0F));
            lpBottomBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomBar.setLayoutParams(lpBottomBar);
            bottomBar.invalidate();

            RelativeLayout.LayoutParams lpCopyButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpCopyButton.leftMargin = BitmapUtils.dpToPx(this, 20.0F);
            lpCopyButton.rightMargin = BitmapUtils.dpToPx(this, 20.0F);
            lpCopyButton.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            copyButton.setLayoutParams(lpCopyButton);
            copyButton.invalidate();
        }
        // A dialog that stays open across the rotation is resized to fit the new orientation.
        refreshAboutDialog();
    }

    /**
     * A real view click starts a new copy job and clears the gathered paper source names. A call
     * with a null view, which can come from the task's onActionClicked, keeps them so the names
     * keep adding up.
     */
    public void onCopyButtonClick(View v) {
        if (v != null) {
            scannerName = null;
        }
        SettingPreferenceFragment fragment = getSettingFragment();
        if (fragment == null) {
            return;
        }

        try {
            List<Capabilities> capabilitieses = fragment.getCapsList();
            FuncBase funcBase = Checks.requireNonNull(copyFunc);
            GenericScannerAdapter scannerAdapter = Checks.requireNonNull(copyFunc).getDevice().getScannerAdapter();

            // The fragment's current capabilities become a scan ticket, and addCopyScanTicket adds
            // the copy-scan parts to it before it goes into the scan settings.
            CJT.CloudJobTicket scanTicket = SettingUtility.fromScanCapabilities(this, Checks.requireNonNull(scannerSection), capabilitieses);
            CJT.CloudJobTicket scanTicketFull = TicketHelper.addCopyScanTicket(Checks.requireNonNull(scanTicket));

            ScanSettings scanSettings = new ScanSettings().setCloudJobTicket(scanTicketFull)
                    .setOutputOptions(new ScanSettings.OutputOptions()
                    .setOutputDir(Checks.requireNonNull((CopyFunc) copyFunc).getTheDir().getDir())
                    .setFileNameFormat("copy_scan_result.%03d.jpg.cache")
                    .setStartIndex(scanUris.size()));

            CopyScanTask task = new CopyScanTask(scannerAdapter, scanSettings, fragmentManager, activityContext, funcBase, handler);
            task.setProgressDialog(DialogFactory.createProgressDialog(activityContext, 1));
            // The task executeTask returns is stored so later dialog callbacks can reach it.
            currentTask = task.executeTask(new Void[0]);

        } catch (NotHasCapabilityException e) {
            TheApp.logThrowable(CopyMainActivity.class.getSimpleName(), e);
        }
    }

    /* Scan task that opens the copy preview once scanning has finished. */
    class CopyScanTask extends FileScanTaskBase {
        public CopyScanTask(final GenericScannerAdapter scannerAdapter, final ScanSettings scanSettings, final FragmentManager fragmentManager, final Context context, final FuncBase funcBase, Handler handler) {
            super(scanUris, scannerAdapter, scanSettings, fragmentManager, context, funcBase, handler);
        }

        @Override
        public void onScanSuccess() {
            // Scanned URIs are turned into plain file paths in the same order, so page order in
            // the preview follows scan order.
            String[] filePathList = new String[Checks.requireNonNull(scanUris).size()];
            for (int i = 0; i < Checks.requireNonNull(scanUris).size(); i++) {

                Uri currentUri = Checks.requireNonNull(scanUris).get(i);
                String netStringFromUri = currentUri.getPath();
                filePathList[i] = netStringFromUri;
            }

            // The list is emptied before the preview starts, so the next copy job numbers its
            // files from 000 again.
            scanUris.clear();

            SettingPreferenceFragment fragment = getSettingFragment();
            if (fragment == null) {
                return;
            }

            List<Capabilities> capabilitieses = fragment.getCapsList();

            // The ticket is rebuilt from the fragment's current capabilities and passed to the
            // preview without the copy-scan additions used for the scan itself.
            CJT.CloudJobTicket scanTicket = SettingUtility.fromScanCapabilities(CopyMainActivity.this, Checks.requireNonNull(scannerSection), capabilitieses);

            Checks.requireNonNull(copyFunc).getDevice().getFriendlyName();
            CJT.CloudJobTicket fullTicket = Checks.requireNonNull(scanTicket);

            Intent intent = new Intent();
            intent.setClass(CopyMainActivity.this, CopyPreviewActivity.class);
            intent.putExtra("extra.uuid", Checks.requireNonNull(copyFunc).getUuid());
            intent.putExtra("CopyMainActivity_scanFilePaths", filePathList);
            intent.putExtra("CopyMainActivity_scanTicket", scanTicket);

            CopyMainActivity.this.startActivity(intent);

            // The paper source names gathered in onPostExecute2 are logged with the device UUID,
            // the ticket and the file paths.
            BfirstLogUtils.setBfLogScanEquipment(CopyMainActivity.this.scannerName);
            BfirstLogUtils.sendLogCopyScanInfo(Checks.requireNonNull(deviceUuid).toString(), scanTicket, filePathList);
        }

        @Override
        public void onActionClicked(View view) {
            // The task's action button runs the same path as the copy button and passes on its
            // view.
            CopyMainActivity.this.onCopyButtonClick(view);
        }

        @Override
        protected void onPostExecute2(List<Uri> uris) {
            super.onPostExecute2(uris);
            // The scanner is treated as a PrinterScannerAdapter to read which paper source produced
            // this result.
            final String paperSourceName = ((PrinterScannerAdapter) this.getScanner2()).getPaperSource().name();
            // Each new paper source name is added once: sources A, then B, then A give "A", then
            // "A/B", then still "A/B".
            if (scannerName == null) {
                scannerName = paperSourceName;
            } else {
                if (scannerName.contains(paperSourceName) != true) {
                    scannerName += "/" + paperSourceName;
                }
            }
        }

        @Override
        protected void onCancelled4() {
            super.onCancelled4();
        }

        @Override
        public void setControlsEnabled(boolean enabled) {
            // The task turns the copy button on or off, so a second scan cannot start while one is
            // running.
            Checks.requireNonNull(copyButton).setEnabled(enabled);
        }
    }

    @Override
    public void onDestroy() {
        CDD.ScannerDescriptionSection localScanSection = scannerSection;

        // Settings are saved only when a device with a friendly name is present and setup got as
        // far as building the filtered scanner section.
        if (hasDevice() && localScanSection != null) {

            SettingPreferenceFragment fragment = getSettingFragment();
            // Without the setting fragment there are no edited settings to keep; the scan files
            // are still cleared and the destroy still passes to the parent.
            if (fragment == null) {
                clearScanDir();
                super.onDestroy();
                return;
            }

            List<Capabilities> capabilitieses = fragment.getCapsList();

            // Only the scan part of the device's stored ticket is replaced; the other parts of
            // that ticket are kept through toBuilder.
            CJT.CloudJobTicket scanTicket = SettingUtility.fromScanCapabilities(CopyMainActivity.this, localScanSection, capabilitieses);
            CJT.CloudJobTicket fullScanTicket = TicketHelper.addCopyScanTicket(Checks.requireNonNull(scanTicket));

            CJT.CloudJobTicket.Builder builder = ((CopyFunc) Checks.requireNonNull(copyFunc)).getCloudJobTicket().toBuilder();
            CJT.CloudJobTicket newTicket = builder.setScan(fullScanTicket.getScan()).build();
            ((CopyFunc) Checks.requireNonNull(copyFunc)).setCloudJobTicket(Checks.requireNonNull(newTicket));
            TheApp app = super.getApplicationContext();
            if (app != null) {
                // saveSettings runs after the device's ticket has been updated, so what is saved
                // includes this screen's edits.
                app.saveSettings();
            }
        }
        // Scan cache files are removed whether or not settings were saved.
        clearScanDir();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.startTopActivity(this, false);
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        if (currentTask != null && currentTask instanceof CopyScanTask) {
            ((CopyScanTask) currentTask).onItemClick2(dialog, which);
        }
    }

    @Override
    public void onDismissed(MessageDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the about dialog is dismissed here; a dismissal reported with any other tag is
        // ignored.
        if (ABOUT_DIALOG_TAG.equals(tag)) {
            dialog.dismiss();
        }
    }
}
