package com.obvovan.mfc.brprint.v2.ui.copy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.evlatra.PrintJobTask;
import app.evlatra.ResponseFeed;
import app.print.paper.PaperPrintableSource;
import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;
import app.print.source.PageRenderer;
import validation.Checks;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.edit.EditPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.AnimateFrameLayout;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.PreviewViewControlPanel;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewHelper;
import com.obvovan.mfc.brprint.v2.ui.print.DeviceQueryTask;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.ExtendedCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.brprint.v2.ui.status.StatusActivity;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.preview.CheckedChangeListener;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.ObservableArrayList;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.edittor.util.PaperItem;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.Generated;

public class CopyPreviewActivity extends ActivityBase
        implements
        AlertDialogFragment.ItemClickListener,
        ProgressDialogFragment.CancelCallback, CheckedChangeListener {

    private final Context context = this;
    @SaveInstance
    private TouchPreviewView.ViewMode viewMode = TouchPreviewView.ViewMode.GridView;
    private UUID uuid;
    private FuncBase func;
    String[] filePaths;
    private boolean printed = false;
    private boolean editedImage = false;

    private TouchPreviewView touchPreviewView;
    private PreviewViewControlPanel controlPanel;

    private TheApp theApp;
    ActionBar actionBar;
    private ImageButton settingButton;
    private Button printButton;
    private ImageButton editButton;
    CDD.PrinterDescriptionSection printerDescription;
    CJT.CloudJobTicket cloudJobTicket;
    CJT.CloudJobTicket previousTicket;
    CJT.CloudJobTicket scanTicket;
    PageRenderer.PrintOptions printOptions;
    private PageRenderer.PrintOptions lastPreviewParams;
    PageRenderer loader;
    List<VPEdittorItem> editorItems;
    private FragmentManager fragmentManager;
    File cacheDir;
    PrintTask printTask;
    private DeviceBase device;
    private Handler handler = new Handler();

    @AndroidView(R.id.status_icon)
    private ImageButton statusIcon;
    private boolean resumed;

    Hashtable cache = new Hashtable();
    boolean ticketEdited = false;

    // Polls the device status every 10 seconds while the activity is resumed.
    private Runnable offlineCheckRunnable = new Runnable() {
        @Override
        public void run() {
            new DeviceQueryTask(device, AlertCodeEnum.Offline.getCode()) {
                @Override
                protected void onPostExecute2(Integer alertCode) {
                    super.onPostExecute2(alertCode);

                    try {
                        setStatusIcon(alertCode);

                        if (resumed) {
                            handler.postDelayed(offlineCheckRunnable, 10 * 1000);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    };

    private PreviewViewControlPanel.OnClickCheckButtonListener panelListener = new PreviewViewControlPanel.OnClickCheckButtonListener() {
        @Override
        public void onCheckButtonClick(boolean check) {
            if (CopyPreviewActivity.this.isFinishing()) {
                return;
            }

            TouchPreviewView.setAllChecked(touchPreviewView, check);
            CopyPreviewActivity.this.updateTitle();
            CopyPreviewActivity.this.updatePrintButton();
            CopyPreviewActivity.this.updateSettingButton();
            CopyPreviewActivity.this.updateEditButton();
        }
    };

    private List<VPEdittorItem> createEditorItems(PageRenderer p, File[] fileArr) throws IOException {
        CJT.PrintTicketSection cjt = p.getPrintTicket();
        PaperViewParam.FitInMode fitMode = ImagePrintPreviewHelper.FIT_MODES.get(cjt.getFitToPage().getType());
        CJT.MediaSizeTicketItem mediaSize = cjt.getMediaSize();
        EdittorPaperSize paperSize = new EdittorPaperSize(
                mediaSize.getWidthMicrons() / 1000.0, mediaSize.getHeightMicrons() / 1000.0, mediaSize.getVendorId());
        PointFF printableDpi = new PointFF(cjt.getDpi().getHorizontalDpi(), cjt.getDpi().getVerticalDpi());
        List<VPEdittorItem> edittorItems = new ArrayList();

        for (File f : fileArr) {
            Uri uri = Uri.fromFile(f);
            BitmapFactory.Options bmpOpts = BitmapUtils.readBounds(this, Checks.requireNonNull(uri));
            PaperViewParam paramForSrc = new PaperViewParam(paperSize, printableDpi);
            paramForSrc.setBitmapAutoLayout(bmpOpts, Checks.requireNonNull(fitMode));

            VPEdittorItem edittorItem = new VPEdittorItem(uri, paramForSrc);
            edittorItems.add(edittorItem);
        }

        return edittorItems;
    }

    private void deleteTempFiles() {
        List<VPPreviewItem> itemInfoList = (List<VPPreviewItem>) (List) Checks.requireNonNull(touchPreviewView).getItemInfoList();

        for (VPPreviewItem item : itemInfoList) {
            Uri uri = item.getSourceBitmapUri();
            File file = new File(uri.getPath());
            if (file.exists() && !file.delete()) {
                AppLog.error("CopyPreviewActivity", String.format("File(%s) delete failed", file.getPath()));
            }

            uri = item.getPrintableBitmapUri();
            if (uri != null) {
                file = new File(uri.getPath());
                if (file.exists() && !file.delete()) {
                    AppLog.error("CopyPreviewActivity", String.format("File(%s) delete failed", file.getPath()));
                }
            }
        }

        FileOperations.deleteRecursive(TheDir.CopyFunc.getDir());
    }

    private boolean hasCheckedItems() {
        List<VPPreviewItem> itemInfoList = (List<VPPreviewItem>) (List) Checks.requireNonNull(touchPreviewView).getItemInfoList();
        List<VPPreviewItem> checkedItemList = new ArrayList<>();
        if (itemInfoList.size() == 0) {
            return false;
        }

        for (VPPreviewItem item : itemInfoList) {
            if (item.isChecked()) {
                checkedItemList.add(item);
            }
        }

        return checkedItemList.size() > 0;
    }

    private boolean updateStatusIconVisibility(boolean noDevice) {
        TheApp app = Checks.requireNonNull(getApplicationContext());
        FuncList funcMap = app.getFuncList();
        FuncBase func = (SettingFunc) funcMap.get(SettingFunc.UUID_SELF);
        Checks.requireNonNull(statusIcon).setVisibility(noDevice ? View.GONE : func.getVisibility());

        return (func.getVisibility() == View.VISIBLE) && !noDevice;
    }

    private void setupActionBar() {
        Checks.requireNonNull(actionBar).setDisplayShowCustomEnabled(true);
        Checks.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(false);
        Checks.requireNonNull(actionBar).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Checks.requireNonNull(actionBar).setCustomView(R.layout.actionbar_with_panel);
        View actionBarView = Checks.requireNonNull(actionBar).getCustomView();

        TextView textView = (TextView) actionBarView.findViewById(R.id.titleView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        textView.setText(getString(R.string.logic_05_preview_title));
        editButton = (ImageButton) actionBarView.findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchPreviewView == null) {
                    return;
                }

                List<VPPreviewItem> itemInfoList = (List<VPPreviewItem>) (List) Checks.requireNonNull(touchPreviewView).getItemInfoList();
                ObservableArrayList<VPPreviewItem> checkedItems = getCheckedItems(itemInfoList);
                Intent intent = new Intent(CopyPreviewActivity.this, EditPreviewActivity.class);
                intent.putExtra(EditPreviewActivity.EXTRA_PREVIEW_ITEMS, checkedItems);
                startActivityForResult(intent, 1);
            }
        });

        View settingBtn = actionBarView.findViewById(R.id.control_panel_button);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateFrameLayout controlPanel = (PreviewViewControlPanel) findViewById(R.id.control_panel);

                if (controlPanel == null) {
                    return;
                }

                controlPanel.toggle();
            }
        });
    }

    private void updatePrintButton() {
        if (device == null || Checks.requireNonNull(device).getFriendlyName().contains("NFC") || (device instanceof NoDevice)) {
            Checks.requireNonNull(printButton).setEnabled(false);
        } else {
            Checks.requireNonNull(printButton).setEnabled(hasCheckedItems());
        }
    }

    private void loadPrinterDescription() {
        Checks.requireNonNull(printButton).setText(R.string.main_6_print_btn);
        updateTitle();

        try {
            CDD.PrinterDescriptionSection supportedPrinter = Checks.requireNonNull(func).getDevice().getPrinterAdapter().getPrinterDescriptionSection();
            CDD.PrinterDescriptionSection availablePrinter = Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.COPYPRINT.getJsonPath())).getPrinter();
            printerDescription = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(supportedPrinter), Checks.requireNonNull(availablePrinter));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setStatusIcon(int alertCode) {
        AlertCodeEnum alertCodeEnum = AlertCodeEnum.getEnum(alertCode);
        if (alertCodeEnum.equals(AlertCodeEnum.Offline)) {
            Checks.requireNonNull(statusIcon).setImageResource(R.drawable.status_icon_offline);
        } else if (alertCodeEnum.isAbnormal()) {
            Checks.requireNonNull(statusIcon).setImageResource(R.drawable.status_icon_warning);
        } else {
            Checks.requireNonNull(statusIcon).setImageResource(R.drawable.status_icon_normal);
        }
    }

    private void updateEditButton() {
        if (device == null || Checks.requireNonNull(device).getFriendlyName().contains("NFC") || (device instanceof NoDevice)) {
            Checks.requireNonNull(printButton).setEnabled(false);
        } else {
            if (touchPreviewView != null) {
                List<VPPreviewItem> itemInfoList = (List<VPPreviewItem>) (List) Checks.requireNonNull(touchPreviewView).getItemInfoList();
                if (itemInfoList.size() > 0) {
                    ObservableArrayList<VPPreviewItem> checkedItems = getCheckedItems(itemInfoList);
                    if (editButton != null) {
                        if (checkedItems.size() < 1) {
                            editButton.setEnabled(false);
                        } else {
                            editButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    private void updateSettingButton() {
        boolean enable = Checks.requireNonNull(printButton).isEnabled();

        if (device instanceof NoDevice) {
            Checks.requireNonNull(settingButton).setEnabled(false);
        } else {
            Checks.requireNonNull(settingButton).setEnabled(enable);
        }
    }

    @Override
    public void onCancelled2(ProgressDialogFragment fragment) {
        if (printTask != null) {
            printTask.cancel(true);
            printTask = null;
        }
    }

    // Copies the source image into outDir as a temporary cache file.
    public Uri copyToCache(Uri src, File outDir) {
        File destFile = null;
        FileChannel srcChannel = null;
        FileChannel destChannel = null;

        try {
            destFile = File.createTempFile("copy_preview", ".jpg.cache", outDir);

            File srcFile = new File(src.getPath());
            srcChannel = (new FileInputStream(srcFile)).getChannel();
            destChannel = (new FileOutputStream(destFile)).getChannel();
            destChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (srcChannel != null) {
                try {
                    srcChannel.close();
                } catch (IOException e) {
                }
            }

            if (destChannel != null) {
                try {
                    destChannel.close();
                } catch (IOException e) {
                }
            }
        }

        return Uri.fromFile(destFile);
    }

    ObservableArrayList<VPPreviewItem> getCheckedItems(List<VPPreviewItem> items) {
        ObservableArrayList<VPPreviewItem> checkedItems = new ObservableArrayList<>();
        for (VPPreviewItem item : items) {
            if (item.isChecked()) {
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    List<VPEdittorItem> getCheckedEditorItems(List<VPPreviewItem> previewItems, List<VPEdittorItem> editorItems) {
        List<VPEdittorItem> checkedEditorItems = new ArrayList();

        for(int i = 0; i < previewItems.size(); ++i) {
            VPPreviewItem previewItem = previewItems.get(i);
            VPEdittorItem editorItem = editorItems.get(i);
            if (previewItem.isChecked()) {
                checkedEditorItems.add(editorItem);
            }
        }
        return checkedEditorItems;
    }

    boolean isTicketChanged(CJT.CloudJobTicket previousTicket, CJT.CloudJobTicket currentTicket) {
        if (previousTicket == null || currentTicket == null) {
            return false;
        }

        CJT.MediaSizeTicketItem previousMedia = previousTicket.getPrint().getMediaSize();
        CJT.MediaSizeTicketItem currentMedia = currentTicket.getPrint().getMediaSize();
        if (previousMedia.getWidthMicrons() != currentMedia.getWidthMicrons()
                || previousMedia.getHeightMicrons() != currentMedia.getHeightMicrons()) {
            return true;
        }

        int previousHorizontalDpi = previousTicket.getPrint().getDpi().getHorizontalDpi();
        int previousVerticalDpi = previousTicket.getPrint().getDpi().getVerticalDpi();
        int currentHorizontalDpi = currentTicket.getPrint().getDpi().getHorizontalDpi();
        int currentVerticalDpi = currentTicket.getPrint().getDpi().getVerticalDpi();
        if (previousHorizontalDpi != currentHorizontalDpi || previousVerticalDpi != currentVerticalDpi) {
            return true;
        }

        CJT.ColorTicketItem previousColor = previousTicket.getPrint().getColor();
        CJT.ColorTicketItem currentColor = currentTicket.getPrint().getColor();
        if (!previousColor.getType().equals(currentColor.getType())) {
            return true;
        }

        return false;
    }

    CJT.CloudJobTicket applyMediaSize(CDD.PrinterDescriptionSection printerDescriptionSection, CJT.CloudJobTicket scanTicket, CJT.CloudJobTicket ticket) {
        int scanWidthMicrons = scanTicket.getScan().getMediaSize().getWidthMicrons();
        int scanHeightMicrons = scanTicket.getScan().getMediaSize().getHeightMicrons();

        Iterator iterator = printerDescriptionSection.getMediaSize().getOptionList().iterator();

        CDD.MediaSize.Option option;

        do {
            if (!iterator.hasNext()) {
                return ticket;
            }

            option = (CDD.MediaSize.Option)iterator.next();
        } while(option.getWidthMicrons() != scanWidthMicrons || option.getHeightMicrons() != scanHeightMicrons);

        CJT.CloudJobTicket.Builder newTicket = ticket.toBuilder();
        newTicket.getPrintBuilder().getMediaSizeBuilder().setWidthMicrons(scanWidthMicrons).setHeightMicrons(scanHeightMicrons);
        return newTicket.build();
    }

    public void updateTitle() {
        List<? extends PrintItem> itemInfoList = Checks.requireNonNull(touchPreviewView).getItemInfoList();
        TextView textView = (TextView) Checks.requireNonNull(actionBar).getCustomView().findViewById(R.id.titleView);
        if (itemInfoList.size() <= 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            textView.setText(getString(R.string.logic_05_preview_title).replaceAll("\n", ""));
            return;
        }

        int count = 0;

        int i;
        for(i = 0; i < itemInfoList.size(); ++i) {
            VPPreviewItem item = (VPPreviewItem) itemInfoList.get(i);
            if (item.isChecked()) {
                ++count;
            }
        }

        String baseTitle = getString(R.string.logic_05_preview_title_page_selection).replaceAll("\n", "");
        String subTitle = getString(R.string.logic_05_preview_title_sub_title);
        baseTitle = baseTitle + "\n" + subTitle;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setText(String.format(baseTitle, count));
    }

    synchronized void mergeItems(List<VPPreviewItem> dest, List<VPPreviewItem> src) {
        for (VPPreviewItem item : src) {
            VPPreviewItem found = null;

            for (VPPreviewItem next : dest) {
                if (next.getImageUuid().equals(item.getImageUuid())) {
                    found = next;
                }
            }

            if (found != null) {
                found.setPrintableBitmapUri(item.getPrintableBitmapUri());
                found.setPaperViewParam(item.getPaperViewParam());
                found.setChecked(item.isChecked());
            }
        }

    }

    @Override
    public void onItemChecked(PrintItem item, boolean isChecked) {
        if (refreshRunnable != null) {
            refreshRunnable.run();
        } else {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    CopyPreviewActivity.this.updateTitle();
                    CopyPreviewActivity.this.updatePrintButton();
                    CopyPreviewActivity.this.updateSettingButton();
                    Checks.requireNonNull(CopyPreviewActivity.this.controlPanel).refresh();
                }
            };
            refreshRunnable.run();
        }

    }

    void updateTicketLabel(CJT.CloudJobTicket ticket) {
        TextView title = (TextView) findViewById(R.id.ticket_label_title);
        String titleStr = Checks.requireNonNull(func.getDevice().getFriendlyName()).replaceAll("Brother ", "");
        title.setText(titleStr);
        TextView ticketLabel = (TextView) findViewById(R.id.ticket_label_text1);
        String mediaLabel = SettingUtility.getMediaSizeLabelForTicket(this, ticket.getPrint().getMediaSize(), Checks.requireNonNull(printerDescription).getMediaSize().getOptionList());
        CJT.VendorTicketItem vendorTicketItem = GcpDescHelper.getVendorTicketItem(Checks.requireNonNull(ticket).getPrint().getVendorTicketItemList(), "PageMediaType");
        ticketLabel.setText(String.format("%s, %s", vendorTicketItem != null ? (vendorTicketItem.getValue().equals("Inkjet") ? this.getString(R.string.print_item_value_type_inkjet) : (vendorTicketItem.getValue().equals("PhotographicGlossy") ? this.getString(R.string.print_item_value_type_glossy) : this.getString(R.string.print_item_value_type_plain))) : this.getString(R.string.print_item_value_type_plain), mediaLabel));
    }

    @Override
    public void onBackInvoked() {
        if (Checks.requireNonNull(touchPreviewView).getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
            Checks.requireNonNull(touchPreviewView).setViewMode(TouchPreviewView.ViewMode.PagerView);
        } else {
            if (!printed) {
                DialogFactory.createCheckPrintDialog(this).show(Checks.requireNonNull(fragmentManager), "CopyPreviewActivitydialog_checkprint");
            } else {
                super.onBackInvoked();
            }
        }

    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            CopyPreviewActivity.this.updateTitle();
            CopyPreviewActivity.this.updatePrintButton();
            CopyPreviewActivity.this.updateSettingButton();
            CopyPreviewActivity.this.updateEditButton();
            Checks.requireNonNull(CopyPreviewActivity.this.controlPanel).refresh();
        }
    };
    private View.OnClickListener openStatusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(CopyPreviewActivity.this, StatusActivity.class);
            intent.putExtra("extra.uuid", SettingFunc.UUID_SELF);
            intent.putExtra("CopyPreviewActivityfrom_print_preview", true);
            CopyPreviewActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
        case 0:
            if (resultCode == RESULT_OK) {
                List<Capabilities> cb = (List)intent.getSerializableExtra("SettingPreferenceFragment_settingParam");
                loadPrinterDescription();
                CJT.CloudJobTicket updatedTicket = SettingUtility.fromPrintCapabilities(Checks.requireNonNull(printerDescription), cb);
                if (!TicketHelper.hasCopyPrintTicket(updatedTicket)) {
                    updatedTicket = TicketHelper.addCopyPrintTicket(updatedTicket);
                }

                updatedTicket = TicketHelper.addForVirtualPrinterTicket(updatedTicket);
                int previousPagesPerSheet = Checks.requireNonNull(printOptions).getPagesPerSheet();
                printOptions = SettingUtility.fromPrintCapabilitiesForVP(cb, printOptions);
                int currentPagesPerSheet = printOptions.getPagesPerSheet();
                boolean changed = isTicketChanged(cloudJobTicket, updatedTicket) || previousPagesPerSheet != currentPagesPerSheet;
                previousTicket = cloudJobTicket;
                cloudJobTicket = updatedTicket;
                if (changed) {
                    touchPreviewView = (TouchPreviewView) findViewById(R.id.touch_preview);
                    if (TicketHelper.isPaperSizeChanged(previousTicket, updatedTicket) && editedImage) {
                        DialogFactory.createEditedImageDeleteDialog(CopyPreviewActivity.this).show(getSupportFragmentManager(), "edited.image.delete.dialog");
                        return;
                    }

                    PageRenderer.PrintOptions newOptions = Checks.requireNonNull(printOptions).setTicket(Checks.requireNonNull(cloudJobTicket)).setOutDir(Checks.requireNonNull(cacheDir));
                    if (lastPreviewParams != null && !newOptions.equals(lastPreviewParams)) {
                        loader = new PageRenderer(this, newOptions);
                        (new LoadPreviewTask(loader)).execute(editorItems.toArray(new VPEdittorItem[editorItems.size()]));
                    } else {
                        TouchPreviewParams preParams = Checks.requireNonNull(this.touchPreviewView).getParams();
                        TouchPreviewParams newParams = new TouchPreviewParams(preParams);
                        CjtPreviewBitmapLoadAdapter loadAdapter = new CjtPreviewBitmapLoadAdapter(Checks.requireNonNull(updatedTicket));
                        newParams.setPreviewBitmapLoadAdapter(loadAdapter);
                        Checks.requireNonNull(touchPreviewView).setParams(newParams);
                        viewMode = Checks.requireNonNull(touchPreviewView).selectViewMode(ScaleMode.UNKNOWN);
                        Checks.requireNonNull(touchPreviewView).invalidate();
                    }
                }

                updateTicketLabel(updatedTicket);
            }
            break;
        case 1:
            if (resultCode == RESULT_OK) {
                boolean result = intent.getBooleanExtra(EditPreviewActivity.EXTRA_IMAGE_EDITED, false);
                editedImage = result;
                if (result) {
                    ticketEdited = true;
                    printed = false;
                    List<VPPreviewItem> list = (ArrayList) intent.getSerializableExtra(EditPreviewActivity.EXTRA_PREVIEW_ITEMS);
                    mergeItems((List<VPPreviewItem>) (List) Checks.requireNonNull(touchPreviewView).getItemInfoList(), list);
                    Checks.requireNonNull(touchPreviewView).invalidate();
                    break;
                }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onBackPressed() {
        if (Checks.requireNonNull(touchPreviewView).getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
            Checks.requireNonNull(touchPreviewView).setViewMode(TouchPreviewView.ViewMode.PagerView);
        } else {
            if (!printed) {
                DialogFactory.createCheckPrintDialog(this).show(Checks.requireNonNull(fragmentManager), "CopyPreviewActivitydialog_checkprint");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TheApp.getInstance().isReady()) {
            finish();
        } else {
            if (!getResources().getBoolean(R.bool.logic_is_tablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setContentView(R.layout.activity_copy_preview);
            final RelativeLayout actionBarLayout = (RelativeLayout)findViewById(R.id.touch_preview_actionbar_layout);
            actionBar = getSupportActionBar();
            controlPanel = (PreviewViewControlPanel)findViewById(R.id.control_panel);
            touchPreviewView = (TouchPreviewView)findViewById(R.id.touch_preview);
            Checks.requireNonNull(touchPreviewView).setPreviewOnCheckedChangeListener(this);
            Checks.requireNonNull(touchPreviewView).setViewModeChangeListener(new TouchPreviewView.ViewModeChangeListener() {
                @Override
                public void onViewModeChanged(TouchPreviewView.ViewMode viewMode) {
                    if (viewMode.equals(TouchPreviewView.ViewMode.ImageView)) {
                        Checks.requireNonNull(actionBar).hide();
                        Checks.requireNonNull(actionBarLayout).setVisibility(View.GONE);
                        if (Checks.requireNonNull(controlPanel).isOpened()) {
                            Checks.requireNonNull(controlPanel).setVisibility(View.GONE);
                        }
                    } else {
                        Checks.requireNonNull(actionBarLayout).setVisibility(View.VISIBLE);
                        Checks.requireNonNull(actionBar).show();
                    }

                }
            });
            if (controlPanel != null && touchPreviewView != null) {
                controlPanel.setTouchPreviewView(touchPreviewView);
                controlPanel.setOnClickCheckButtonLister(panelListener);
            }

            fragmentManager = getSupportFragmentManager();
            theApp = super.getApplicationContext();
            Intent intent = getIntent();
            uuid = (UUID)intent.getSerializableExtra("extra.uuid");
            filePaths = intent.getStringArrayExtra("CopyMainActivity_scanFilePaths");
            scanTicket = (CJT.CloudJobTicket)intent.getSerializableExtra("CopyMainActivity_scanTicket");
            if (uuid == null) {
                reportError("no uuid");
            } else {
                FuncList funcList = theApp.getFuncList();
                func = funcList.get(uuid);
                device = func.getDevice();
                Checks.requireNonNull(actionBar).setDisplayShowHomeEnabled(false);
                setupActionBar();

                try {
                    CDD.PrinterDescriptionSection supportedPrinter = Checks.requireNonNull(func).getDevice().getPrinterAdapter().getPrinterDescriptionSection();
                    CDD.PrinterDescriptionSection availablePrinter = Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.COPYPRINT.getJsonPath())).getPrinter();
                    printerDescription = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(supportedPrinter), Checks.requireNonNull(availablePrinter));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cloudJobTicket = ((CopyFunc) Checks.requireNonNull(func)).getCloudJobTicket();
                CJT.CloudJobTicket defaultCloudJobTicket = CJT.CloudJobTicket.getDefaultInstance();
                cloudJobTicket = TicketHelper.fitPrintTicket(printerDescription, defaultCloudJobTicket, cloudJobTicket);
                cloudJobTicket = applyMediaSize(printerDescription, scanTicket, cloudJobTicket);
                if (!TicketHelper.hasCopyPrintTicket(cloudJobTicket)) {
                    cloudJobTicket = TicketHelper.addCopyPrintTicket(cloudJobTicket);
                }

                cacheDir = Checks.requireNonNull(TheDir.Cache.getDir());
                printOptions = (new PageRenderer.PrintOptions(Checks.requireNonNull(cloudJobTicket))).setOutDir(Checks.requireNonNull(cacheDir)).setPagesPerSheet(1);
                loader = new PageRenderer(this, Checks.requireNonNull(printOptions));
                updateTicketLabel(Checks.requireNonNull(cloudJobTicket));
                settingButton = (ImageButton)findViewById(R.id.setting_button);
                Checks.requireNonNull(settingButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastPreviewParams = printOptions != null ? new PageRenderer.PrintOptions(printOptions) : null;
                        if (cloudJobTicket != null) {
                            CJT.CloudJobTicket updatedTicket = ((CopyFunc) Checks.requireNonNull(func)).getCloudJobTicket().toBuilder().setPrint(Checks.requireNonNull(cloudJobTicket).getPrint()).build();
                            ((CopyFunc) Checks.requireNonNull(func)).setCloudJobTicket(Checks.requireNonNull(updatedTicket));
                        }

                        boolean isPj8Series = (device instanceof EsDevice) && device.getFriendlyName().contains("PJ-8");
                        ArrayList<Capabilities> capabilities = printerDescription == null ? new ArrayList<Capabilities>() : SettingUtility.buildPrinterCapabilityList(CopyPreviewActivity.this, printerDescription, cloudJobTicket, isPj8Series);
                        capabilities.addAll(SettingUtility.buildNin1Capabilities(CopyPreviewActivity.this, printOptions));
                        SettingUtility.applyVisibleCapabilityIds(capabilities, new ExtendedCapabilityProvider());
                        boolean showTrayName = theApp.isSettingFuncVisible() || device instanceof NfcDevice;
                        SettingUtility.updateTrayVisibility(capabilities, CopyPreviewActivity.this.context, showTrayName);
                        SettingUtility.addInputTrayCapability(capabilities, func.getDevice().getConnector(), CopyPreviewActivity.this.context, cloudJobTicket);
                        Intent intent = new Intent(CopyPreviewActivity.this, SettingActivity.class);
                        intent.putExtra("SettingPreferenceFragment_settingParam", capabilities);
                        intent.putExtra("SettingActivity_title", R.string.setting_item_setting);
                        intent.putExtra("SettingActivity_modelName", func.getDevice().getFriendlyName());
                        intent.putExtra("extra.uuid", Checks.requireNonNull(func).getUuid());
                        startActivityForResult(intent, 0);
                    }
                });
                printButton = (Button)findViewById(R.id.print_button);
                Checks.requireNonNull(printButton).setText(R.string.main_6_print_btn);
                Checks.requireNonNull(printButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<VPPreviewItem> itemInfoList = (List<VPPreviewItem>) (List) Checks.requireNonNull(touchPreviewView).getItemInfoList();
                        ObservableArrayList<VPPreviewItem> checkedItems = getCheckedItems(itemInfoList);
                        List<VPEdittorItem> checkedEditorItems = CopyPreviewActivity.this.getCheckedEditorItems(itemInfoList, CopyPreviewActivity.this.editorItems);
                        if (checkedItems.size() > 0) {
                            CJT.CloudJobTicket scanTicket = Checks.requireNonNull(CopyPreviewActivity.this.scanTicket);
                            CJT.CloudJobTicket copyTicket = Checks.requireNonNull(cloudJobTicket);
                            boolean throughCopy = !ticketEdited && GcpDescHelper.isThroughCopy(scanTicket, copyTicket);
                            if (throughCopy) {
                                cloudJobTicket = TicketHelper.addThroughCopyTicket(cloudJobTicket);
                            }

                            File[] printables = new File[checkedItems.size()];

                            for(int i = 0; i < checkedItems.size(); ++i) {
                                VPPreviewItem item = checkedItems.get(i);
                                VPEdittorItem editorItem = checkedEditorItems.get(i);
                                String printableBitmapPath;
                                if (throughCopy) {
                                    printableBitmapPath = editorItem.getSourceBitmapUri().getPath();
                                } else {
                                    printableBitmapPath = Checks.requireNonNull(item.getPrintableBitmapUri()).getPath();
                                }

                                printables[i] = new File(printableBitmapPath);
                            }

                            CopyPreviewActivity.this.printTask = CopyPreviewActivity.this.new PrintTask();
                            CopyPreviewActivity.this.printTask.execute(printables);
                            BfirstLogUtils.sendLogCopyInfo(copyTicket, checkedItems.size());
                        }
                    }
                });
                updateTitle();
                File[] scannedFiles = new File[filePaths.length];

                for(int i = 0; i < scannedFiles.length; ++i) {
                    scannedFiles[i] = new File(filePaths[i]);
                }

                List<VPEdittorItem> loadedFiles;
                try {
                    loadedFiles = createEditorItems(loader, scannedFiles);
                    editorItems = loadedFiles;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                (new LoadPreviewTask(loader)).execute(loadedFiles.toArray(new VPEdittorItem[loadedFiles.size()]));
                resumed = true;
                Checks.requireNonNull(statusIcon).setOnClickListener(openStatusListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (cloudJobTicket != null) {
            cloudJobTicket = TicketHelper.removeThroughCopyTicket(Checks.requireNonNull(cloudJobTicket));
            CJT.CloudJobTicket updatedTicket = ((CopyFunc)Checks.requireNonNull(func)).getCloudJobTicket().toBuilder().setPrint(Checks.requireNonNull(cloudJobTicket).getPrint()).build();
            ((CopyFunc)Checks.requireNonNull(func)).setCloudJobTicket(Checks.requireNonNull(updatedTicket));
            deleteTempFiles();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.startTopActivity(this, false);
        resumed = true;
        if (updateStatusIconVisibility(device instanceof NoDevice)) {
            handler.post(offlineCheckRunnable);
        }

        Locale locale = Locale.getDefault();
        if (!locale.toString().equals(TheApp.getInstance().getLocale().toString()) && !this.isFinishing()) {
            this.loadPrinterDescription();
            CJT.CloudJobTicket ticket = this.cloudJobTicket;
            this.cloudJobTicket = TicketHelper.fitPrintTicket(this.printerDescription, CJT.CloudJobTicket.getDefaultInstance(), ticket);
            if (!TicketHelper.hasCopyPrintTicket(this.cloudJobTicket)) {
                this.cloudJobTicket = TicketHelper.addCopyPrintTicket(this.cloudJobTicket);
            }

            this.updateTicketLabel(this.cloudJobTicket);
            if (TicketHelper.isPaperSizeChanged(ticket, this.cloudJobTicket)) {
                PageRenderer.PrintOptions newOptions = Checks.requireNonNull(this.printOptions).setTicket(Checks.requireNonNull(this.cloudJobTicket)).setOutDir(Checks.requireNonNull(this.cacheDir));
                this.loader = new PageRenderer(this, newOptions);
                (new LoadPreviewTask(this.loader)).execute(this.editorItems.toArray(new VPEdittorItem[this.editorItems.size()]));
            }

            TheApp.getInstance().setLocale(locale);
        }

    }

    @Override
    public void onItemClick2(AlertDialogFragment adf, int which) {
        String tag = adf.getTag();
        if ("CopyPreviewActivitydialog_checkprint".equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                this.finish();
            }
        } else if ("edited.image.delete.dialog".equals(tag)) {
            switch(which) {
            case -2:
                this.cloudJobTicket = TicketHelper.setOldPaperSizeToNewTicket(this.cloudJobTicket, this.previousTicket);
                break;
            case -1:
                this.editedImage = false;
                PageRenderer.PrintOptions newOptions = Checks.requireNonNull(this.printOptions).setTicket(Checks.requireNonNull(this.cloudJobTicket)).setOutDir(Checks.requireNonNull(this.cacheDir));
                this.loader = new PageRenderer(this, newOptions);
                (new LoadPreviewTask(this.loader)).execute(this.editorItems.toArray(new VPEdittorItem[this.editorItems.size()]));
            }

            this.updateTicketLabel(this.cloudJobTicket);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private class LoadPreviewTask extends DialogAsyncTask<VPEdittorItem, List<VPPreviewItem>> {
        private final PageRenderer previewLoaderParams;
        private Throwable error;
        int loadedCount;
        private final String tag;

        public LoadPreviewTask(PageRenderer previewLoaderParams) {
            this.tag = "" + getClass().getSimpleName();
            this.error = null;
            this.loadedCount = 0;
            this.previewLoaderParams = previewLoaderParams;
            this.setProgressDialog(DialogFactory.createProgressDialog(context));
            this.setFragmentManager2(Checks.requireNonNull(CopyPreviewActivity.this.fragmentManager));
        }

        @Override
        protected List<VPPreviewItem> doInBackground(VPEdittorItem... fileUris) {
            this.setProgressStyle2(fileUris != null ? fileUris.length : 0);
            if (this.getProgressStyle() != 0) {
                this.showProgressWhenReady();
            }

            try {
                List<VPEdittorItem> srcItems = fileUris != null ? Checks.requireNonNull(Arrays.asList(fileUris)) : new ArrayList();
                PaperPrintableSource<VPPreviewItem> src = new PaperPrintableSource<VPPreviewItem>(new ArrayList(), srcItems) {
                    @Override
                    protected VPPreviewItem createDestination(Uri imageUri, List<? extends PaperItem> items) throws VirtualPrinterException {
                        LoadPreviewTask.this.loadedCount += items.size();
                        LoadPreviewTask.this.publishProgress(new Integer[]{LoadPreviewTask.this.loadedCount});

                        PaperViewParam paramForDest = new PaperViewParam();
                        BitmapFactory.Options bmpOpts = BitmapUtils.readBounds(CopyPreviewActivity.this.context, imageUri);
                        paramForDest.setPaperSize(EdittorPaperSize.fromMicron(
                                LoadPreviewTask.this.previewLoaderParams.getPrintTicket().getMediaSize().getWidthMicrons(),
                                LoadPreviewTask.this.previewLoaderParams.getPrintTicket().getMediaSize().getHeightMicrons(),
                                LoadPreviewTask.this.previewLoaderParams.getPrintTicket().getMediaSize().getVendorId()));
                        paramForDest.setBitmapAutoLayout(bmpOpts, PaperViewParam.FitInMode.FIT_TO_PAGE);
                        VPPreviewItem item = Checks.requireNonNull(new VPPreviewItem(imageUri, items, imageUri, paramForDest));
                        item.setPrintableBitmapUri(CopyPreviewActivity.this.copyToCache(imageUri, Checks.requireNonNull(CopyPreviewActivity.this.loader).getOutputDir()));
                        return item;
                    }
                };
                this.previewLoaderParams.print(src);
                return src.getDestinations();
            } catch (IOException ex) {
                this.error = ex;
            } catch (VirtualPrinterException ex) {
                this.error = ex;
            } catch (OutOfMemoryError ex) {
                this.error = ex;
            } catch (Throwable ex) {
                TheApp.logThrowable(this.tag, ex);
                this.error = ex;
            }

            return null;
        }

        @Generated
        public Throwable getError() {
            return this.error;
        }

        @Override
        protected void onPostExecute2(List<VPPreviewItem> result) {
            super.onPostExecute2(result);
            Throwable throwable = this.getError();
            if (throwable != null) {
                DialogFactory.createErrorDialog(CopyPreviewActivity.this.context, throwable).show(this.fragmentManager, this.getDialogTag());
            } else {
                Checks.requireNonNull(touchPreviewView).setItemInfoList(Checks.requireNonNull(result));
                TouchPreviewParams params = Checks.requireNonNull(touchPreviewView).getParams();
                CjtPreviewBitmapLoadAdapter loadAdapter = new CjtPreviewBitmapLoadAdapter(Checks.requireNonNull(cloudJobTicket));
                params.setPreviewBitmapLoadAdapter(loadAdapter);
                Checks.requireNonNull(touchPreviewView).setParams(params);
                viewMode = Checks.requireNonNull(touchPreviewView).selectViewMode(ScaleMode.UNKNOWN);
                Checks.requireNonNull(touchPreviewView).invalidate();
                updateTitle();
            }

        }
    }

    private class PrintTask extends PrintJobTask {
        PrintTask() {
            super(CopyPreviewActivity.this, Checks.requireNonNull(CopyPreviewActivity.this.getSupportFragmentManager()), Checks.requireNonNull(Checks.requireNonNull(func).getDevice().getPrinterAdapter(null)), Checks.requireNonNull(cloudJobTicket));
            this.setProgressDialog(DialogFactory.createPrintProgressDialog(CopyPreviewActivity.this));
        }

        @Override
        protected void onPostExecute2(ResponseFeed submitResponse) {
            super.onPostExecute2(submitResponse);
            String tag = this.getDialogTag();
            FragmentManager fragmentManager = Checks.requireNonNull(CopyPreviewActivity.this.getSupportFragmentManager());
            if (submitResponse == null || !submitResponse.success) {
                PrintState state = PrintState.ErrorPrint;
                if (submitResponse != null) {
                    state = PrintState.valueOf(submitResponse.message);
                }

                if (state.equals(PrintState.ErrorPrintConnectionFailure)) {
                    DialogFactory.createConnectionFailedDialog(CopyPreviewActivity.this.context).show(fragmentManager, tag);
                }

                if (!state.equals(PrintState.ErrorPrintCancelJob)) {
                    DialogFactory.createPrintErrorDialog(CopyPreviewActivity.this.context, state, false).show(fragmentManager, tag);
                }

            } else {
                printed = true;
            }
        }
    }
}
