/*
 * Shows a touch preview of received fax pages, lets the user check pages, change print settings,
 * and print the checked pages through the device's printer adapter. onCreate finds the FaxRxFunc
 * by the intent's uuid, filters the device's printer description through the fax-print filter, and
 * fits the func's ticket to it. It then wires the views and starts a preview task that renders the
 * items through a PipedVirtualPrinter into the cache directory. Settings returned from
 * SettingActivity rebuild the ticket, and the preview runs again only when the compared ticket
 * fields differ. previewItems, func, printerDescription and pendingTask are shared by the
 * lifecycle callbacks, the click listeners and the completion callbacks of the background tasks,
 * while a status poll repeats every 10 seconds while resumed.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.rx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.AnimateFrameLayout;
import com.obvovan.mfc.brprint.v2.ui.parts.PreviewViewControlPanel;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewTask;
import com.obvovan.mfc.brprint.v2.ui.print.DeviceQueryTask;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanItemUtils;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.brprint.v2.ui.setting.StandardCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.status.StatusActivity;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.preview.CheckedChangeListener;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.IConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.evlatra.PrintJobTask;
import app.print.source.PipedVirtualPrinter;
import R.DeviceTypeUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;
import validation.Checks;

/**
 * The layout is injected through AndroidLayout. The activity also receives progress-dialog
 * cancels, alert-dialog button clicks and per-page check changes from the preview view.
 */
@AndroidLayout(R.layout.activity_fax_print_preview)
public class FaxPrintPreviewActivity extends ActivityBase implements ProgressDialogFragment.CancelCallback, AlertDialogFragment.ItemClickListener, CheckedChangeListener {

    /**
     * Concatenating with the empty string yields the simple class name; it is also the prefix of
     * fromPrintPreviewExtra.
     */
    private static final String logTag = "" + FaxPrintPreviewActivity.class.getSimpleName();

    /**
     * The key is built from the Class object's string form, so callers must use this constant
     * rather than a literal. onCreate reads a list of FaxPreviewItem under it and keeps only each
     * item's source bitmap URI.
     */
    public static final String extraFaxItemArrays = "extra." + FaxPrintPreviewActivity.class + ".faxitemArrays";

    /**
     * Identifies the leave-confirmation dialog, so onItemClick2 reacts only to that dialog's
     * buttons.
     */
    private static final String confirmFilePrintedTag = "fmtag.confirm.is.file.printed" + FaxPrintPreviewActivity.class.getSimpleName();
    
    /**
     * Boolean extra set to true when StatusActivity is opened from this screen.
     */
    public static final String fromPrintPreviewExtra = logTag + "from_print_preview";

    private final Context context = this;

    /**
     * The initializer runs before onCreate; onCreate assigns it again after super.onCreate.
     */
    private FragmentManager fragmentManager = Checks.requireNonNull(getSupportFragmentManager());

    /**
     * Output directory handed to every preview's virtual printer through setOutDir.
     */
    private final File cacheDir = TheDir.FaxRxFunc.getDir();

    /**
     * Set in onCreate and reused by onResume to look the func up again after a locale change; when
     * already set, it takes precedence over the intent extra.
     */
    private UUID funcUuid = null;

    /**
     * Owner of the job ticket and of the device whose printer adapter is used for preview and
     * print.
     */
    private FaxRxFunc func = null;

    /**
     * Holds the most recently started preview or print task, so cancelPreviewTask cancels
     * whichever one ran last.
     */
    private AsyncTaskWithTPE<?, ?, ?> pendingTask = null;

    /**
     * Sentinel compared by identity in onCreate: previewItems still equal to it means nothing was
     * restored, so items are read from the intent and a preview is started.
     */
    private static final List<FaxPreviewItem> emptyItemList = new ArrayList<>();
    /**
     * Restored across recreation through SaveInstance; a restored list makes onCreate skip the
     * initial preview.
     */
    @SaveInstance
    private List<FaxPreviewItem> previewItems = emptyItemList;

    /**
     * View fields are injected through AndroidView; most uses wrap them in Checks.requireNonNull,
     * while refreshMediaText and onOptionsItemSelected test them for null instead.
     */
    @AndroidView(R.id.toolbar_layout)
    private RelativeLayout toolbarLayout;

    @AndroidView(R.id.statusButton)
    private ImageButton statusButton;

    @AndroidView(R.id.btnPrint)
    private Button printButton;

    @AndroidView(R.id.btn_sub_menu)
    private ImageButton settingsButton;

    @AndroidView(R.id.layoutControlPanel)
    private PreviewViewControlPanel controlPanel;

    @AndroidView(R.id.preview)
    private TouchPreviewView previewView;

    @AndroidView(R.id.device_name)
    private TextView deviceNameView;

    @AndroidView(R.id.document_size)
    private TextView mediaSizeView;

    /**
     * The device's description filtered by the fax-print filter. It supplies the media size
     * options and printer capabilities, and it is rebuilt after settings return and after a locale
     * change.
     */
    private CDD.PrinterDescriptionSection printerDescription;

    /**
     * Parameters of the latest preview; startPreviewTask keeps the previous value to detect a
     * pages-per-sheet change.
     */
    private PipedVirtualPrinter.Params previewSettings;

    /**
     * Becomes true once a print job has been executed; from then on back navigation leaves without
     * the confirmation dialog.
     */
    private boolean printStarted = false;

    /**
     * Default device from the app's device list, refreshed in onResume. It drives status polling
     * and the PJ-8 check, and may differ from func's device.
     */
    private DeviceBase device;

    /**
     * Gates rescheduling of the status poll; onPause clears it and onResume sets it again.
     */
    private boolean isResumed;

    // Handle Status Menu //
    private Handler handler = new Handler();
    /**
     * Each run starts one asynchronous status query and reschedules itself from the result
     * callback, so at most one query is in flight. After onPause clears isResumed, the loop stops
     * once the current query returns.
     */
    private Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            // The query is created for the default device together with the Offline alert code.
            new DeviceQueryTask(device, AlertCodeEnum.Offline.getCode()) {
                @Override
                protected void onPostExecute2(Integer status) {
                    super.onPostExecute2(status);
                    try {
                        updateStatusIcon(status);
                        // A RuntimeException from the icon update or the repost is printed rather
                        // than allowed to crash the callback.
                        if (isResumed) handler.postDelayed(statusPollRunnable, 10000);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    };

    /**
     * Builds fresh items that carry only the source bitmap URI, so checked state and rendered URIs
     * from the caller are not copied. A null list yields an empty list, and the title then shows
     * the no-pages string.
     */
    private List<FaxPreviewItem> copyItems(List<FaxPreviewItem> items) {
        List<FaxPreviewItem> newArrayList = new ArrayList<>();
        if (items != null) {
            for (FaxPreviewItem faxPreviewItem : items) {
                newArrayList.add(new FaxPreviewItem(faxPreviewItem.getPrintableSourceBitmapUri()));
            }
        }
        return newArrayList;
    }

    /**
     * Each call builds new virtual-printer parameters from the func's current ticket and stores
     * them in previewSettings before any rendering starts.
     */
    private void startPreviewTask() {
        final FaxRxFunc f = Checks.requireNonNull(func);
        final PipedVirtualPrinter.Params oldSettings = previewSettings;
        final PipedVirtualPrinter.Params settings = (PipedVirtualPrinter.Params) new PipedVirtualPrinter.Params(
                f.getCloudJobTicket()
        ).setOutDir(cacheDir);
        previewSettings = settings;
        final PipedVirtualPrinter printer = new PipedVirtualPrinter(this, settings);

        // mode 1 previews every page, otherwise only the checked pages
        final List<FaxPreviewItem> targets = new ArrayList<>();
        for (int i = 0; i < previewItems.size(); i++) {
            final FaxPreviewItem item = previewItems.get(i);
            // Example: with 2 pages per sheet and pages 1, 3 and 4 checked out of 5, only those
            // three are rendered; with 1 per sheet all five are.
            if (1 == settings.pagesPerSheet) {
                targets.add(item);
            } else if (item.isChecked()) {
                targets.add(item);
            }
        }
        // Targets were already chosen from the old check state. Only then, if pages per sheet
        // differs from the previous preview, are all items checked again for the next run.
        if (oldSettings != null && settings.pagesPerSheet != oldSettings.pagesPerSheet) {
            setItemsChecked(previewItems, true);
        }

        final ImagePrintPreviewTask<FaxPreviewItem> previewTask = new ImagePrintPreviewTask<FaxPreviewItem>(printer, targets) {

            @Override
            protected void onPostExecute2(List<FaxPreviewItem> results) {
                super.onPostExecute2(results);
                // The render may finish after the user has left; a finishing activity gets no UI
                // updates.
                if (isFinishing()) return;

                final Throwable error = super.getError();
                // Only an OutOfMemoryError produces an error dialog. Any other error falls
                // through, and whatever results came back are shown.
                if (error != null && error instanceof OutOfMemoryError) {
                    DialogFactory.createErrorDialog(FaxPrintPreviewActivity.this.context, error).show(fragmentManager, getDialogTag());
                    return;
                }
                final TouchPreviewView m_touchPreviewView = previewView;
                if (results != null && m_touchPreviewView != null) {
                    // onPreExecute reset every printable URI, so after this filter only pages
                    // rendered by this run are shown.
                    final TouchPreviewParams touchPreviewParams = new TouchPreviewParams(filterPrintableItems(results));
                    // Bitmaps are loaded according to the current ticket's print section.
                    touchPreviewParams.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(f.getCloudJobTicket().getPrint()));
                    m_touchPreviewView.setParams(touchPreviewParams);
                    m_touchPreviewView.selectViewMode(ScaleMode.UNKNOWN);
                    m_touchPreviewView.invalidate();
                }
                // Runs even when no results were shown, so the checked count in the title stays
                // current.
                updateTitle();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing every item's printable URI before rendering lets filterPrintableItems
                // drop pages that were not rendered in this run.
                ScanItemUtils.updatePrintableUri(previewItems, FaxPreviewItem.NULL_URI);
            }

        };
        previewTask.setProgressDialog(DialogFactory.createPreviewProgressDialog(context));
        // The executing task is kept in pendingTask so cancelPreviewTask, onDestroy and the
        // progress-dialog cancel can stop it.
        pendingTask = previewTask.setFragmentManager2(fragmentManager).execute();
    }

    /**
     * The field is cleared before cancel(true), so a later call will not cancel the same task
     * again.
     */
    private void cancelPreviewTask() {
        if (pendingTask != null) {
            final AsyncTaskWithTPE<?, ?, ?> t = pendingTask;
            pendingTask = null;
            t.cancel(true);
        }
        // Printable URIs are reset even when no task was pending, so an interrupted render leaves
        // no half-set pages.
        ScanItemUtils.updatePrintableUri(previewItems, FaxPreviewItem.NULL_URI);
    }

    /**
     * Keeps the input order and skips items whose printable URI equals NULL_URI.
     */
    private List<FaxPreviewItem> filterPrintableItems(List<FaxPreviewItem> itemList) {
        final List<FaxPreviewItem> items = new ArrayList<>();
        for (FaxPreviewItem item : itemList) {
            if (item.getPrintableBitmapUri().equals(FaxPreviewItem.NULL_URI)) continue;
            items.add(item);
        }
        return items;
    }

    /**
     * Linear search comparing the given string to each vendor item's id. It returns the first
     * match, or null when the list is null, empty or has no match.
     */
    private CJT.VendorTicketItem findVendorItem(CJT.PrintTicketSection printTicketSection, String displayName) {
        if (printTicketSection.getVendorTicketItemList()!=null &&  printTicketSection.getVendorTicketItemCount() > 0) {
            for (CJT.VendorTicketItem item : printTicketSection.getVendorTicketItemList()) {
                if (displayName.equals(item.getId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Requires printerDescription to be loaded and the views injected. It registers the check,
     * view-mode and panel listeners, then fills the media-size and device-name labels.
     */
    private void setupViews(final FaxRxFunc f){
        final ActionBar actionBar = getSupportActionBar();
        final TouchPreviewView m_touchPreviewView = Checks.requireNonNull(previewView);
        Checks.requireNonNull(m_touchPreviewView).setPreviewOnCheckedChangeListener(this);
        Checks.requireNonNull(m_touchPreviewView).setViewModeChangeListener(new TouchPreviewView.ViewModeChangeListener() {
            @Override
            public void onViewModeChanged(TouchPreviewView.ViewMode viewMode) {
                // Full-image mode hides the toolbar, the action bar and an opened control panel.
                // Leaving it shows the toolbar and action bar again, but does not restore the
                // panel's visibility.
                if (viewMode.equals(TouchPreviewView.ViewMode.ImageView)) {
                    Checks.requireNonNull(toolbarLayout).setVisibility(View.GONE);
                    Checks.requireNonNull(actionBar).hide();
                    if (Checks.requireNonNull(controlPanel).isOpened()) {
                        Checks.requireNonNull(controlPanel).setVisibility(View.GONE);
                    }
                } else {
                    Checks.requireNonNull(toolbarLayout).setVisibility(View.VISIBLE);
                    Checks.requireNonNull(actionBar).show();
                }
            }
        });
        PreviewViewControlPanel m_controlPanel = Checks.requireNonNull(controlPanel);
        m_controlPanel.setOnClickCheckButtonLister(panelListener);
        m_controlPanel.setOnClickCheckButtonLister(panelListener);
        m_controlPanel.setTouchPreviewView(Checks.requireNonNull(m_touchPreviewView));

        final Button m_button = Checks.requireNonNull(printButton);
        m_button.setText(2131624436);
        m_button.setOnClickListener(printClickListener);

        Checks.requireNonNull(settingsButton).setOnClickListener(settingsClickListener);
        // The label is derived from the ticket's media size matched against the description's
        // media size options.
        Checks.requireNonNull(mediaSizeView).setText( //
                SettingUtility.getMediaSizeLabelForTicket(this, f.getCloudJobTicket().getPrint().getMediaSize(), Checks.requireNonNull(printerDescription).getMediaSize().getOptionList()));
        Checks.requireNonNull(deviceNameView).setText(f.getDevice().getFriendlyName());
        Checks.requireNonNull(statusButton).setOnClickListener(statusClickListener);
    }

    /**
     * Compares the old print section against a section rebuilt from the new ticket. That rebuilt
     * section has only the fields copied below, with copies and duplex taken from the old ticket,
     * so changing only those two never returns true by itself.
     */
    private boolean isTicketChanged(CJT.CloudJobTicket oldTicket, CJT.CloudJobTicket newTicket) {
        CJT.PrintTicketSection oldTicketPrint = oldTicket.getPrint();
        CJT.PrintTicketSection newTicketPrint = newTicket.getPrint();

        // A missing print section on either side counts as a change and triggers a new preview.
        if (oldTicketPrint == null || newTicketPrint == null) {
            return true;
        }

        CJT.PrintTicketSection.Builder newTicketBuilder = CJT.PrintTicketSection.newBuilder();

        if (newTicketPrint.hasMediaSize()) {
            newTicketBuilder.setMediaSize(newTicketPrint.getMediaSize());
        }

        if (newTicketPrint.hasFitToPage()) {
            newTicketBuilder.setFitToPage(newTicketPrint.getFitToPage());
        }
        if (newTicketPrint.hasPageOrientation()) {
            newTicketBuilder.setPageOrientation(newTicketPrint.getPageOrientation());
        }
        if (newTicketPrint.hasDpi()) {
            newTicketBuilder.setDpi(newTicketPrint.getDpi());
        }
        if (newTicketPrint.hasColor()) {
            newTicketBuilder.setColor(newTicketPrint.getColor());
        }
        if (newTicketPrint.hasCollate()) {
            newTicketBuilder.setCollate(newTicketPrint.getCollate());
        }
        if (newTicketPrint.hasMargins()) {
            newTicketBuilder.setMargins(newTicketPrint.getMargins());
        }

        // Example: old copies 1 and new copies 3 puts 1 in the rebuilt section, so the copy count
        // alone does not rerender the preview.
        if (newTicketPrint.hasCopies() && oldTicketPrint.hasCopies()) {
            newTicketBuilder.setCopies(oldTicketPrint.getCopies());
        }
        // Whenever the new section has duplex, the rebuilt section takes the old section's duplex
        // value.
        if (newTicketPrint.hasDuplex()) {
            newTicketBuilder.setDuplex(oldTicketPrint.getDuplex());
        }

        // Vendor items are copied in their original order with only id and value.
        if(newTicketPrint.getVendorTicketItemList() != null && newTicketPrint.getVendorTicketItemCount()>0) {
            int size = newTicketPrint.getVendorTicketItemCount();
            for (int i=0; i<size; ++i) {
                CJT.VendorTicketItem vendorItem = newTicketPrint.getVendorTicketItem(i);
                newTicketBuilder.addVendorTicketItemBuilder()
                        .setId(vendorItem.getId())
                        .setValue(vendorItem.getValue());
            }
        }

        CJT.PrintTicketSection newBuildTicketPrint = newTicketBuilder.build();

        // True when TicketHelper.equals finds the rebuilt section different from the old one.
        return !TicketHelper.equals(oldTicketPrint, newBuildTicketPrint);
    }

    /**
     * Check ticket changed for printing.
     * The tray setting of the old ticket is kept when it has one.
     */
    private boolean isTicketChangedIgnoringTray(CJT.CloudJobTicket oldTicket, CJT.CloudJobTicket newTicket) {
        // Same field handling as isTicketChanged, differing only in the tray vendor item.
        CJT.PrintTicketSection oldTicketPrint = oldTicket.getPrint();
        CJT.PrintTicketSection newTicketPrint = newTicket.getPrint();

        if (oldTicketPrint == null || newTicketPrint == null) {
            return true;
        }

        CJT.PrintTicketSection.Builder newTicketBuilder = CJT.PrintTicketSection.newBuilder();

        if (newTicketPrint.hasMediaSize()) {
            newTicketBuilder.setMediaSize(newTicketPrint.getMediaSize());
        }

        if (newTicketPrint.hasFitToPage()) {
            newTicketBuilder.setFitToPage(newTicketPrint.getFitToPage());
        }
        if (newTicketPrint.hasPageOrientation()) {
            newTicketBuilder.setPageOrientation(newTicketPrint.getPageOrientation());
        }
        if (newTicketPrint.hasDpi()) {
            newTicketBuilder.setDpi(newTicketPrint.getDpi());
        }
        if (newTicketPrint.hasColor()) {
            newTicketBuilder.setColor(newTicketPrint.getColor());
        }
        if (newTicketPrint.hasCollate()) {
            newTicketBuilder.setCollate(newTicketPrint.getCollate());
        }
        if (newTicketPrint.hasMargins()) {
            newTicketBuilder.setMargins(newTicketPrint.getMargins());
        }

        if (newTicketPrint.hasCopies() && oldTicketPrint.hasCopies()) {
            newTicketBuilder.setCopies(oldTicketPrint.getCopies());
        }
        if (newTicketPrint.hasDuplex()) {
            newTicketBuilder.setDuplex(oldTicketPrint.getDuplex());
        }

        if(newTicketPrint.getVendorTicketItemList() != null && newTicketPrint.getVendorTicketItemCount()>0) {
            int size = newTicketPrint.getVendorTicketItemCount();
            for (int i=0; i<size; ++i) {
                CJT.VendorTicketItem vendorItem = newTicketPrint.getVendorTicketItem(i);
                // keep the tray value of the old ticket
                if ("Input_Tray_unit".equals(vendorItem.getId()) && findVendorItem(oldTicketPrint, "Input_Tray_unit") != null) {
                    final CJT.VendorTicketItem tray = findVendorItem(oldTicketPrint, "Input_Tray_unit");
                    // Example: new tray value X and old value Y puts Y in the rebuilt section, so
                    // a tray-only change returns false. When the old section has no tray item, X
                    // is kept and the sections differ.
                    newTicketBuilder.addVendorTicketItemBuilder()
                            .setId(tray.getId())
                            .setValue(tray.getValue());
                } else {
                    newTicketBuilder.addVendorTicketItemBuilder()
                            .setId(vendorItem.getId())
                            .setValue(vendorItem.getValue());
                }
            }
        }


        CJT.PrintTicketSection newBuildTicketPrint = newTicketBuilder.build();

        return !TicketHelper.equals(oldTicketPrint, newBuildTicketPrint);
    }

    /**
     * Reads the SettingFunc from the app's func list. With no device the status button is hidden;
     * otherwise it takes that func's visibility.
     */
    private boolean updateStatusVisibility(boolean isNoDevice) {
        final SettingFunc f = (SettingFunc)Checks.requireNonNull(getApplicationContext()).getFuncList().get(SettingFunc.UUID_SELF);
        Checks.requireNonNull(statusButton).setVisibility((isNoDevice ? View.GONE : f.getVisibility()));
        // True only when the button ends up visible for a real device; onResume starts polling on
        // that result.
        return ((f.getVisibility() == View.VISIBLE) && (!isNoDevice));
    }

    private void setItemsChecked(List<FaxPreviewItem> list, boolean isChecked) {
        for (FaxPreviewItem item : list) {
            item.setChecked(isChecked);
        }
    }

    /**
     * Maps the status code to one of three icons: offline, any abnormal code, or everything else.
     */
    private void updateStatusIcon(int status) {
        AlertCodeEnum code = AlertCodeEnum.getEnum(status);

        if (code.equals(AlertCodeEnum.Offline)) {
            Checks.requireNonNull(statusButton).setImageResource(R.drawable.screen0a4);
        } else if (code.isAbnormal()) {
            Checks.requireNonNull(statusButton).setImageResource(R.drawable.screen0a3);
        } else {
            Checks.requireNonNull(statusButton).setImageResource(R.drawable.screen0a5);
        }
    }

    /**
     * Resets the title and print-button text, then rebuilds printerDescription from the device's
     * section filtered by the fax-print filter.
     */
    private void loadPrinterDescription() {
        final CDD.PrinterDescriptionSection base;
        final CDD.PrinterDescriptionSection filter;
        updateTitle();
        Checks.requireNonNull(printButton).setText(2131624436);
        // Only IOException is caught here; printerDescription then keeps its previous value.
        try {
            base = Checks.requireNonNull(func).getDevice().getPrinterAdapter().getPrinterDescriptionSection();
            filter = Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.FAXPRINT.getJsonPath())).getPrinter();
            printerDescription = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(base), Checks.requireNonNull(filter));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when finishing or when func is missing. Each label is updated only if its view
     * exists.
     */
    private void refreshMediaText() {
        if (this.isFinishing()) return;
        if (func == null) return;

        CJT.CloudJobTicket ticket = func.getCloudJobTicket();
        if (mediaSizeView != null) {
            mediaSizeView.setText(SettingUtility.getMediaSizeLabelForTicket(this, ticket.getPrint().getMediaSize(), Checks.requireNonNull(printerDescription).getMediaSize().getOptionList()));
        }
        if(deviceNameView != null) {
            // "???" is passed to getFriendlyName as the fallback name.
            deviceNameView.setText(func.getFriendlyName("???"));
        }
    }

    /**
     * Enabled only when at least one page shown in the preview is checked.
     */
    private void updatePrintButtonEnabled() {
        final boolean isEnabled = countCheckedItems() != 0;
        Checks.requireNonNull(printButton).setEnabled(isEnabled);
    }

    private void updateSettingsButtonEnabled() {
        final boolean isEnabled = countCheckedItems() != 0;
        Checks.requireNonNull(settingsButton).setEnabled(isEnabled);
    }

    /**
     * when using print button, print the preview pages
     */
    private final View.OnClickListener printClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If func, its device or the printer adapter is null, nothing is sent and printStarted
            // stays false.
            AppLog.d(logTag, "onClickPrintButton");
            if (isFinishing()) return;

            final FaxRxFunc f = FaxPrintPreviewActivity.this.func;
            final DeviceBase device = (f == null)? null: f.getDevice();
            final GenericPrinterAdapter adapter = (device == null)? null: device.getPrinterAdapter(null);
            final CJT.CloudJobTicket ticket = (f == null)? null: f.getCloudJobTicket();
            // Passes the checked preview items, as files, to a PrintJobTask built with the func's
            // ticket.
            if (adapter != null) {
                // Only the targets chosen by ScanItemUtils.filterChecked are sent to the
                // printer.
                final List<File> printList = ScanItemUtils.toFileList(ScanItemUtils.filterChecked(previewItems));

                // Replacing pendingTask drops the reference to any preview still running, so later
                // cancels reach the print job instead.
                pendingTask = (new PrintJobTask(context, fragmentManager, adapter, ticket));
                ((PrintJobTask)pendingTask).setProgressDialog(DialogFactory.createPrintProgressDialog(context));
                ((PrintJobTask)pendingTask).execute(printList.toArray(new File[printList.size()]));

                // Set as soon as the job is executed, not when it completes; back navigation then
                // skips the confirmation.
                printStarted = true;

                // Records the ticket together with the number of files sent.
                BfirstLogUtils.sendLogFaxRxInfo(ticket, printList.size());
            }
        }
    };

    /**
     * when using settings button, navigate to print settings
     */
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.d(logTag, "onClickPrintButton");
            final FaxRxFunc f = Checks.requireNonNull(func);
            final IConnector connector = f.getDevice().getConnector();
            final CJT.CloudJobTicket ticket = f.getCloudJobTicket();

            // Uses the default device from onResume rather than func's device. It is true only for
            // an EsDevice whose friendly name contains "PJ-8".
            final boolean isPj8 = (device instanceof EsDevice)? device.getFriendlyName().contains("PJ-8"): false;
            final ArrayList<Capabilities> list = SettingUtility.buildPrinterCapabilityList(context, Checks.requireNonNull(printerDescription), ticket, isPj8);
            SettingUtility.applyVisibleCapabilityIds(
                    list, new StandardCapabilityProvider(Checks.requireNonNull(func).getDevice()));

            // True when the setting func is visible or func's device is an NfcDevice; only the
            // tray capability's visibility depends on it.
            final boolean isNoDeviceFunc = (getApplicationContext().isSettingFuncVisible()) || (func.getDevice() instanceof NfcDevice);
            SettingUtility.updateTrayVisibility(list, context, isNoDeviceFunc);
            SettingUtility.hidePageOutputQualityIfNeeded(list, connector);
            SettingUtility.addInputTrayCapability(list, connector, context, ticket);
            final String deviceName = f.getDevice().getFriendlyName();
            Intent intent = new Intent(FaxPrintPreviewActivity.this, SettingActivity.class);
            // The capability list goes out under this key and comes back under the same key in
            // onActivityResult. Request code 1 matches case 1 there.
            intent.putExtra("SettingPreferenceFragment_settingParam", list);
            intent.putExtra("SettingActivity_title", 2131624103);
            intent.putExtra("SettingActivity_modelName", deviceName);
            intent.putExtra("extra.uuid", f.getUuid());
            startActivityForResult(intent, 1);
        }
    };

    /**
     * when using status button, navigate to device status
     */
    private final View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the status screen for the SettingFunc uuid and marks it as opened from this
            // preview.
            Intent intent = new Intent();
            intent.setClass(FaxPrintPreviewActivity.this, StatusActivity.class);
            intent.putExtra("extra.uuid", SettingFunc.UUID_SELF);
            intent.putExtra(fromPrintPreviewExtra, true);
            startActivity(intent);
        }
    };

    /**
     * Applies check-all or uncheck-all to every preview page, then refreshes the title and both
     * buttons.
     */
    private final PreviewViewControlPanel.OnClickCheckButtonListener panelListener = new PreviewViewControlPanel.OnClickCheckButtonListener() {
        @Override
        public void onCheckButtonClick(boolean isCheckAll) {
            if(isFinishing()) return;
            TouchPreviewView.setAllChecked(previewView, isCheckAll);
            updateTitle();
            updateSettingsButtonEnabled();
            updatePrintButtonEnabled();
        }
    };

    /**
     * Cancelling the progress dialog stops the pending task and closes the screen.
     */
    @Override
    public void onCancelled2(final ProgressDialogFragment progressDialogFragment) {
        cancelPreviewTask();
        finish();
    }

    /**
     * Counts over the preview view's item list, which holds only rendered pages, not over
     * previewItems. The raw cast relies on that list holding FaxPreviewItem objects.
     */
    public int countCheckedItems(){
        int count = 0;
        TouchPreviewParams params = Checks.requireNonNull(previewView).getParams();
        for (FaxPreviewItem item : (List<FaxPreviewItem>) (List) params.getItemInfoList()) {
            if (item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onItemChecked(final PrintItem item, final boolean checked) {
        if (this.uiRefreshRunnable != null) {
            this.runOnUiThread(this.uiRefreshRunnable);
        }
    }

    /**
     * Keeps the title, both buttons and the control panel's state in step with the current checks.
     */
    private final Runnable uiRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateTitle();
            updateSettingsButtonEnabled();
            updatePrintButtonEnabled();
            Checks.requireNonNull(controlPanel).refresh();
        }
    };

    /**
     * With at least one item, the two joined strings are formatted with the checked count as their
     * single argument; with none, a fixed title is shown.
     */
    public void updateTitle() {
        if (previewItems.size()>0) {
            setTitle(String.format(getString(R.string.font0096)+"\n"+getString(R.string.font0097), countCheckedItems()));
        } else {
            setTitle(getString(R.string.font0000));
        }
    }

    /**
     * Mirrors onBackPressed. Full-image mode returns to pager mode, and otherwise leaving needs
     * confirmation until a print has started.
     */
    @Override
    protected void onBackInvoked() {
        if(isFinishing()) return;
        final TouchPreviewView m_touchPreviewView = Checks.requireNonNull(previewView);
        if(m_touchPreviewView.getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
            m_touchPreviewView.setViewMode(TouchPreviewView.ViewMode.PagerView);
        } else {
            if (!printStarted)
                DialogFactory.createConfirmFilePrintedDialog(this).show(Checks.requireNonNull(fragmentManager), confirmFilePrintedTag);
            else {
                cancelPreviewTask();
                super.onBackInvoked();
            }
        }
    }

    /**
     * After settings return, the description is reloaded, and the returned capabilities become a
     * ticket merged with the current one and given its dpi. It is compared with the current
     * ticket, stored, persisted, and the labels are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finishing activity ignores the result, leaving it to the base class.
        if (isFinishing()) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                // A cancelled settings screen or missing data leaves the ticket untouched.
                if (resultCode == RESULT_OK && data !=null) {
                    @SuppressWarnings("unchecked")
                    final List<Capabilities> minicardList = (List<Capabilities>) data.getSerializableExtra("SettingPreferenceFragment_settingParam");
                    final FaxRxFunc f = Checks.requireNonNull(func);

                    // Reloaded before building the ticket so the capabilities map onto a current
                    // description.
                    loadPrinterDescription();

                    final IConnector connector = f.getDevice().getConnector();
                    final boolean ppdPaper = DeviceTypeUtil.isSingleOutputLaser(connector);

                    CJT.CloudJobTicket newTicket = SettingUtility.fromPrintCapabilities(Checks.requireNonNull(printerDescription), minicardList);

                    CJT.CloudJobTicket current = f.getCloudJobTicket();
                    // Fields not covered by the returned capabilities come from the current
                    // ticket.
                    newTicket = TicketHelper.mergeForVirtualPrinterTicket(newTicket, current);

                    final boolean p12or12new = DeviceTypeUtil.hasOutputResolutions(connector);

                    newTicket = TicketHelper.setDpiForNotPhoto(newTicket, ppdPaper);
                    // Devices reporting output resolutions use the tray-ignoring comparison; all
                    // others use the plain one.
                    boolean changed = p12or12new ? isTicketChangedIgnoringTray(current, newTicket) : isTicketChanged(current, newTicket);

                    // The comparison uses the local reference to the old ticket, so replacing the
                    // func's ticket afterwards does not affect the result.
                    f.setCloudJobTicket(newTicket);
                    getApplicationContext().saveSettings();

                    refreshMediaText();

                    // An unchanged ticket keeps the existing preview and skips a new render.
                    if (changed) {
                        startPreviewTask();
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) return;

        final TouchPreviewView m_touchPreviewView = Checks.requireNonNull(previewView);
        if(m_touchPreviewView.getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
            m_touchPreviewView.setViewMode(TouchPreviewView.ViewMode.PagerView);
        } else {
            if (printStarted) {
                cancelPreviewTask();
                super.onBackPressed();
            } else {
                DialogFactory.createConfirmFilePrintedDialog(this).show(Checks.requireNonNull(fragmentManager), confirmFilePrintedTag);
            }
        }
    }

    /**
     * Each missing intent, uuid or wrong func type is reported and stops setup. A missing
     * capability finishes the activity, and an IOException is printed before returning ahead of
     * view setup.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; layouts flagged as tablet keep the default orientation.
        if (!getResources().getBoolean(R.bool.fit_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fragmentManager = Checks.requireNonNull(getSupportFragmentManager());
        final TheApp appCtx = Checks.requireNonNull(super.getApplicationContext());

        final Intent intent = getIntent();
        if (intent == null) {
            reportError("no intent");
            return;
        }

        // A funcUuid already set takes precedence over the intent extra.
        final UUID uuid = (funcUuid == null)? (UUID)intent.getSerializableExtra("extra.uuid"): funcUuid;
        if (uuid == null) {
            reportError("no uuid");
            return;
        }
        // The assignment inside the call stores the uuid in funcUuid for later lookups in
        // onResume.
        final FuncBase funcToFix = appCtx.getFuncList().get(funcUuid = uuid);
        if (!(funcToFix instanceof FaxRxFunc)) {
            reportError("wrong func class");
            return;
        }
        func = (FaxRxFunc)funcToFix;
        final IConnector connector = func.getDevice().getConnector();

        // The filtered description must exist before the ticket is fitted, since fitPrintTicket
        // fits the old ticket against it.
        try {
            final CDD.PrinterDescriptionSection base = Checks.requireNonNull(func).getDevice().getPrinterAdapter().getPrinterDescriptionSection();
            final CDD.PrinterDescriptionSection filter = Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.FAXPRINT.getJsonPath())).getPrinter();
            this.printerDescription = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(base), Checks.requireNonNull(filter));

            final CJT.CloudJobTicket oldTicket = func.getCloudJobTicket();
            CJT.CloudJobTicket newTicket = TicketHelper.fitPrintTicket(printerDescription,
                    CJT.CloudJobTicket.getDefaultInstance(), oldTicket);
            newTicket = TicketHelper.setDpiForNotPhoto(newTicket, DeviceTypeUtil.isSingleOutputLaser(connector));
            func.setCloudJobTicket(newTicket);
        } catch (NotHasCapabilityException e) {
            // A device without the required capability cannot preview, so the activity closes.
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Set here as well as in onResume, so a status result arriving before the first resume can
        // reschedule.
        isResumed = true;
        setupViews(func);

        // Only a fresh start still holds the sentinel. Items are then copied from the intent and
        // rendered, while restored state skips both steps.
        if (emptyItemList == previewItems) {
            previewItems = copyItems((ArrayList)intent.getSerializableExtra(extraFaxItemArrays));
            startPreviewTask();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null menu creates no options menu.
        if(menu == null) return false;

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_preview, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels whatever pendingTask holds, preview or print job, before the activity is
        // destroyed.
        cancelPreviewTask();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Null items and a finishing activity are left to the base class.
        if (item == null || isFinishing()) return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_view_control: {
                // A missing panel still counts as handled.
                final AnimateFrameLayout m_controlPanel = controlPanel;
                if(m_controlPanel == null) return true;
                m_controlPanel.toggle();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops the status poll after its current query. Tasks are cancelled
        // here only when the activity is finishing.
        isResumed = false;

        if (isFinishing()) {
            cancelPreviewTask();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.startTopActivity(this, false);
        
        final TheApp a = Checks.requireNonNull(super.getApplicationContext());
        // The default device is read on every resume, so a device change made on another screen is
        // picked up.
        device = a.getDeviceList().getDefault();

        isResumed = true;
        // Polling starts only when the status button is visible for a real device.
        if (updateStatusVisibility(device instanceof NoDevice)) {
            handler.post(statusPollRunnable);
        }

        final Locale locale = Locale.getDefault();
        // Runs only when the default locale differs from the one stored in the app. The
        // description is rebuilt and the ticket refitted, the preview reruns only if paper size
        // changed, and then the new locale is stored so later resumes skip this block.
        if(!locale.toString().equals(TheApp.getInstance().getLocale().toString())) {
            loadPrinterDescription();

            // The func is looked up again through the uuid saved in onCreate.
            final FuncBase funcToFix = (a.getFuncList()).get(funcUuid);
            if (!(funcToFix instanceof FaxRxFunc)) {
                reportError("wrong func class");
                return;
            }
            func = (FaxRxFunc)funcToFix;

            final IConnector connector = func.getDevice().getConnector();

            final CJT.CloudJobTicket oldTicket = func.getCloudJobTicket();
            CJT.CloudJobTicket newTicket = TicketHelper.fitPrintTicket(printerDescription,
                    CJT.CloudJobTicket.getDefaultInstance(), oldTicket);
            newTicket = TicketHelper.setDpiForNotPhoto(newTicket, DeviceTypeUtil.isSingleOutputLaser(connector));
            func.setCloudJobTicket(newTicket);

            // Only a paper size change rerenders; other refits just update the stored ticket and
            // the labels.
            if(TicketHelper.isPaperSizeChanged(oldTicket, newTicket))startPreviewTask();
            refreshMediaText();

            TheApp.getInstance().setLocale(locale);
        }
    }

    @Override
    public void onItemClick2(final AlertDialogFragment dialogFragment, final int which) {
        final String tag = dialogFragment.getTag();
        // Only the positive button of the leave-confirmation dialog closes the screen; every other
        // tag or button is ignored.
        if(confirmFilePrintedTag.equals(tag) && which == DialogInterface.BUTTON_POSITIVE){
            if(isFinishing())return;
            finish();
        }
    }
}
