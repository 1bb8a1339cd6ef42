/*
 * Fragment that previews images or converted documents, lets the user choose pages and print
 * settings, and sends the result to a printer over Wi-Fi, USB, Wi-Fi Direct or NFC hand-over.
 * onActivityCreated reads the arguments into one PrintArgs subclass (EmailMode, TextMode,
 * ImageMode or FileMode), chosen by action and MIME type, and looks up the PrintPreviewHost
 * registered under the argument UUID. It then fits that host's job ticket to the device and calls
 * applyJobTicketType, which starts the conversion and preview tasks. A print click goes through
 * startPrintFlow, then requestPrint (which may wait for USB permission), then executePrint, which
 * runs an NfcPrintTask on the checked pages. The fields printFunc, device, printArgs and the
 * cached cloudTask, convertTask and previewParams are shared by all of these steps, and
 * onActivityCreated must run before any handler that reads them.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentSupport;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.generic.PrinterSetup;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfLocalJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicketV2;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase;
import com.obvovan.mfc.brprint.v2.conv.web.ImageDivideJobTicket;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDirectConnector;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintPreviewHost;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.edit.EditPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.finddevice.DeviceConnectTask;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.PreviewViewControlPanel;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ManagedDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.print.AbstractImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewTask;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewHelper;
import com.obvovan.mfc.brprint.v2.ui.scan.LCDBrotherDeviceChecker;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingActivity;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.brprint.v2.ui.status.FirmwareUpdateActivity;
import com.obvovan.mfc.brprint.v2.ui.status.StatusActivity;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.preview.CheckedChangeListener;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.handover.HandOverException;
import com.obvovan.mfc.handover.MBeamHoEvent;
import com.obvovan.mfc.handover.NfcStatusChecker;
import com.obvovan.mfc.handover.NfcTagFilter;
import com.obvovan.mfc.handover.WifiLocalForegroundControl;
import com.obvovan.mfc.handover.WifiP2PForegroundControl;
import com.obvovan.mfc.mbeam.nfc.NdefBrother;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.obvovan.sdk.network.wifidirect.WifiDirectP2pWrapper;
import com.obvovan.sdk.usb.UsbConnectionManager;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

import org.mozilla.universalchardet.UniversalDetector;

import app.filer.FileExtensions;
import R.AppVersionHelper;
import R.DeviceTypeUtil;
import R.LocationUtil;
import R.NetworkUtils;
import app.evlatra.UsbPrinterAdapter;
import app.print.source.PipedVirtualPrinter;

@AndroidLayout(2131361913)
public class ImagePreviewFragment extends BaseFragment implements AlertDialogFragment.ItemClickListener, AlertDialogFragment.CancelListener, AlertDialogFragment.DismissListener, NfcTagFilter, ProgressDialogFragment.CancelCallback, ProgressDialogFragment.DismissCallback, CheckedChangeListener, ImagePrintPreviewTask.ResultCallback {
    private static final String TAG = "tag." + ImagePreviewFragment.class.getSimpleName();
    /**
     * The tag constants route dialog callbacks. onCancelled2, onCancelled3, onDismissed and
     * onItemClick2 compare dialog.getTag() against them. startPrintFlow refuses to start a second
     * flow while a fragment with VERIFY_TAG, INVALID_IO_CONFIRM_TAG or FILE_PRINT_TAG is present.
     * Changing one of these strings without changing every matching comparison silently drops that
     * dialog's callback.
     */
    private static final String VERIFY_TAG = "fmtag.dialog.verify.input.and.output.task." + ImagePreviewFragment.class.getSimpleName();
    private static final String FILE_PRINT_TAG = "tag.dialog.fileprint." + ImagePreviewFragment.class.getSimpleName();
    private static final String FILE_PRINT_ERROR_TAG = "tag.dialog.error.fileprint." + ImagePreviewFragment.class.getSimpleName();
    private static final String VPTASK_TAG = "tag.dialog.vptask." + ImagePreviewFragment.class.getSimpleName();
    private static final String CLOUD_CONVERT_TAG = "tag.dialog.cloudconvert." + ImagePreviewFragment.class.getSimpleName();
    private static final String HOE_TAG = "hoe." + ImagePreviewFragment.class.getSimpleName();
    public static final String FILE_NOT_FOUND_TAG = "tag.dialog.file.not.found." + ImagePreviewFragment.class.getSimpleName();
    public static final String CAPS_MISMATCH_TAG = "tag.dialog.caps.not.match." + ImagePreviewFragment.class.getSimpleName();
    public static final String INVALID_IO_CONFIRM_TAG = "tag.dialog.invalid.input.or.output.confirm." + ImagePreviewFragment.class.getSimpleName();
    public static final String CANNOT_CONNECT_TAG = "tag.dialog.cannot.connect." + ImagePreviewFragment.class.getSimpleName();
    /**
     * ACTION_PRINT_PREVIEW takes the activity's email action value and selects EmailMode in
     * onActivityCreated. ACTION_EMAIL_PREVIEW takes the web-image action value and selects
     * TextMode. Callers must send these exact activity constants under ACTION_KEY.
     */
    public static final String ACTION_PRINT_PREVIEW = PrintPreviewActivity.ACTION_VIEW_EMAIL;
    public static final String ACTION_EMAIL_PREVIEW = PrintPreviewActivity.ACTION_VIEW_WEB_IMAGE;
    public static final String ADS_SHARE_ERROR_TAG = "fmtag.ads.print.share.error" + ImagePreviewFragment.class.getSimpleName();
    /**
     * These keys, like ACTION_KEY and EXTRA_OFFICE_JOB_TICKET, concatenate the Class object
     * itself, so Class.toString puts a "class " prefix before the fully qualified name.
     * EXTRA_LONG_IMAGE, EXTRA_TYPE and EXTRA_DATA use getName() and have no prefix, so each sender
     * must build every key exactly the way it is written here.
     */
    public static final String EXTRA_ATTACH_AUTO_REMOVE = "extra." + ImagePreviewFragment.class + ".EXTRA_O_ATTACH_AUTOREMOVE";
    public static final String EXTRA_EMAIL_HEADER_PARAMS = "extra." + ImagePreviewFragment.class + ".EXTRA_O_EMAIL_HEADER_PARAMS";
    public static final String ACTION_KEY = ImagePreviewFragment.class + ".ACTION";
    public static final String EXTRA_LONG_IMAGE = "extra." + ImagePreviewFragment.class.getName() + ".long_image";
    public static final String EXTRA_TYPE = "extra." + ImagePreviewFragment.class.getName() + ".type";
    public static final String EXTRA_DATA = "extra." + ImagePreviewFragment.class.getName() + ".data";
    public static final String EXTRA_OFFICE_JOB_TICKET = "extra." + ImagePreviewFragment.class + ".officeJobTicket";
    /**
     * TAG is concatenated directly with "from_print_preview" and no separator. The key is passed
     * to the status screen together with a true value.
     */
    public static final String EXTRA_FROM_PRINT_PREVIEW = TAG + "from_print_preview";

    /**
     * Filled once by the static initializer. onActivityCreated uses this set, together with the
     * PDF and plain-text types, to choose FileMode over ImageMode, so adding an office type here
     * also routes it through cloud conversion.
     */
    private static final Set<String> SUPPORTED_OFFICE_MIMES = new HashSet<>();

    private TextView step3Text;
    private TextView step4Text;
    private TextView step5Text;
    private TextView step6Text;
    private FragmentManager fragmentManager;
    private TheApp app;
    private FragmentActivity activity;
    /**
     * Host function looked up by the argument UUID. It owns the stored job ticket, the preview
     * item list and the cache directory that the tasks write into. onDeviceChanged replaces it,
     * and most methods read it through a local copy and leave early when it is null.
     */
    private PrintPreviewHost printFunc;
    /**
     * Cached device. onResume sets it from the device manager default, and onActivityResult and
     * onDeviceChanged set it from printFunc. It can therefore differ briefly from
     * printFunc.getDevice(), and checks such as updatePrintEnabled read this copy.
     */
    private DeviceBase device;
    private Context context;
    /**
     * Holds whichever task was started last: a conversion preview task from applyJobTicketType or
     * the NfcPrintTask from executePrint. cancelPrint, onCancelled3 and onDestroy cancel whatever
     * is stored here.
     */
    private AsyncTaskWithTPE<?, ?, ?> printTask;
    /**
     * The NFC hand-over verification task started by startPrintFlow. Only cancelNfcTask clears it,
     * and that also resets the NFC listen mode.
     */
    private AsyncTaskWithTPE<?, ?, ?> nfcPrintTask;
    /**
     * Parameters of the last cloud conversion. CloudMode.applyJobTicketType compares a freshly
     * built value with it to decide whether a new conversion is needed, and FileMode copies its
     * file id into new PDF and office tickets.
     */
    private PrintPreviewTask.TaskParams cloudTask;
    /**
     * Parameters of the last local virtual-printer pass. Both mode classes compare the new Params
     * with this one, so leaving it unchanged after a run means the same settings do not render
     * again.
     */
    private PipedVirtualPrinter.Params convertTask;
    /**
     * Layout parameters last given to the preview view. A new value is derived from the old one
     * with applyTicket, and when they are equal the view is left untouched.
     */
    private CdLabelPreviewParams previewParams;
    private ActionBar actionBar;
    /**
     * cloudTicket and editedTicket hold the old ticket and the proposed ticket while the
     * edited-image confirmation dialog is open. onItemClick2 commits editedTicket under that
     * dialog's tag, after optionally copying the old paper size back into it.
     */
    private CJT.CloudJobTicket cloudTicket;
    private CJT.CloudJobTicket editedTicket;
    @AndroidView(2131230875)
    private TextView deviceNameText;
    @AndroidView(2131230876)
    private TextView paperSizeText;
    /**
     * previewView and editPreviewView are bound to the same view id, so both refer to the same
     * TouchPreviewView. The edit click handler checks editPreviewView only for null.
     */
    @AndroidView(2131230891)
    private TouchPreviewView previewView;
    @AndroidView(2131230870)
    private Button printButton;
    @AndroidView(2131230871)
    private View nfcPanel;
    @AndroidView(2131231188)
    private RelativeLayout pagerLayout;
    /**
     * Gates the offline status poll. onActivityCreated and onResume set it true and onPause sets
     * it false. offlineRunnable re-posts itself only while it is true, so the loop stops on the
     * first poll result after a pause.
     */
    private boolean pollingActive;
    @AndroidView(2131230872)
    private LinearLayout nfcLayout;
    @AndroidView(2131231245)
    private TextView nfcHintText;
    @AndroidView(2131230873)
    private ImageButton connectButton;
    @AndroidView(2131230891)
    private TouchPreviewView editPreviewView;
    @AndroidView(2131231520)
    private PreviewViewControlPanel controlPanel;
    @AndroidView(2131230776)
    private View noDeviceView;
    @AndroidView(2131230874)
    private ImageButton footerSwitchButton;
    @AndroidView(2131230869)
    private ImageButton statusButton;
    protected ConstraintLayout guideLayout;
    private ImageView guideImage;
    private TextView stepTitleText;
    private TextView step1Text;
    private TextView step2Text;
    /**
     * Set by checkPreviewLock. While it is true, updatePrintEnabled starts from a disabled print
     * button instead of the checked-item state.
     */
    private boolean sharedLocked = false;
    private long lastClickTime = 0L;
    /**
     * True after the edit screen returns edited items. While it is true, a settings change to
     * paper size or borderless mode opens a confirmation dialog before the new ticket is applied.
     */
    private boolean imageEdited = false;
    private Handler handler = new Handler();
    /**
     * Default instance with an empty MIME type and all flags false, used until onActivityCreated
     * replaces it with a parsed mode object. Methods called earlier see that empty state.
     */
    private PrintArgs printArgs = new PrintArgs();
    private HandOverController handOverControl = null;
    private WifiLocalForegroundControl wifiLocalControl = null;
    /**
     * Holds the size of the whole item list, including unchecked items, as last counted by
     * hasCheckedItems or hasCheckedOrEmpty.
     */
    public int checkedCount = 0;
    /**
     * Set after executePrint starts its task and cleared when the edit screen returns changes.
     * Nothing in this class reads it.
     */
    public boolean printing = false;
    private AlertDialogFragment currentDialog = null;
    /**
     * Becomes true once the user accepts the NFC-disabled dialog and is sent to the NFC settings.
     * After that, onDismissed stops showing that dialog again for the rest of the fragment's life.
     */
    private boolean storageDialogAccepted = false;
    /**
     * Set when a CD-label plugin job finds no CD-label media on the device. onResume then runs
     * InitTask to reconnect, and InitTask clears the flag once the media appears.
     */
    private boolean cdLabelPending = false;
    /**
     * True only from onActivityCreated until the end of the next onResume, so the CD-label
     * reconnect retry is skipped on the resume that directly follows creation.
     */
    private boolean activityCreated = false;
    private InitTask initTask = null;
    /**
     * Password typed into the PDF password dialog. FileMode passes it to PdfLocalJobTicket, and
     * the password callback uses it to choose between the first-time prompt and the mismatch
     * message.
     */
    private String dialogInput = null;

    /**
     * Refreshes every check-dependent control at once: the title, the NFC listen mode, the footer
     * and print buttons, and the control panel. With checked items an NFC device listens in
     * PrintReady mode. With none it is set to Ignored so a tag touch does not print nothing.
     * Non-NFC devices always use UrlOnly.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPreviewTitle();
            if (hasCheckedItems()) {
                BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                        : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
            } else {
                BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.Ignored
                        : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
            }
            updateFooterEnabled();
            updatePrintEnabled();
            requireNonNull(controlPanel).refresh();
        }
    };

    /**
     * Registered on previewView in initViews. Updates can arrive off the UI thread, so the refresh
     * is posted with runOnUiThread, and it is skipped once the fragment has no activity.
     */
    private Observer previewObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(refreshRunnable);
            }
        }
    };

    private Handler pollHandler = new Handler();
    private ProgressDialogFragment progressDialog = null;
    /**
     * Receives the result of a Wi-Fi Direct connection started by the print button. On success the
     * normal print flow runs with no hand-over event. On failure the connect progress is dismissed
     * and the failure dialog is shown.
     */
    private final WifiDirectConnector.WifiDirectListener deviceListener = new WifiDirectConnector.WifiDirectListener() {
        @Override
        public void onFailure() {
            if (deviceController != null) {
                deviceController.dismissProgress();
                deviceController.showConnectFailed();
            }
        }

        @Override
        public void onSuccess() {
            startPrintFlow(null);
        }
    };
    private WifiDirectConnector deviceController = null;
    private WifiDirectManager wifiDirectManager = null;
    private WifiDirectP2pWrapper wifiDirectListener = null;

    private Handler offlineHandler = new Handler();
    /**
     * Polls the device status and updates the status icon, then re-posts itself every 10000 ms
     * while pollingActive is true. Offline is the default passed to the query. Runtime exceptions
     * after the view is gone are only printed, so a late result cannot crash the fragment.
     */
    private Runnable offlineRunnable = new Runnable() {
        @Override
        public void run() {
            new DeviceQueryTask(device, AlertCodeEnum.Offline.getCode()) {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    try {
                        ImagePreviewFragment.this.updateStatusIcon(result);
                        if (ImagePreviewFragment.this.pollingActive) {
                            ImagePreviewFragment.this.offlineHandler.postDelayed(ImagePreviewFragment.this.offlineRunnable, 10000L);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    };

    /**
     * Remembers the nfcHoe argument of requestPrint while a USB permission request is pending, so
     * usbListener can pass the same value to executePrint.
     */
    private boolean pendingPrint = false;
    /**
     * Callback for the USB permission request made in requestPrint. When permission is granted it
     * opens the device and then prints, in that order, because executePrint sends through the
     * opened connection. When it is denied it shows the cannot-connect dialog.
     */
    private final UsbConnectionManager.PermissionRequest.Listener usbListener = new UsbConnectionManager.PermissionRequest.Listener() {
        @Override
        public void onResult(boolean permitted) {
            if (permitted) {
                UsbConnectionManager.getInstance().openDevice();
                executePrint(pendingPrint);
                return;
            }
            showPrinterError();
        }
    };

    /**
     * Added in onActivityCreated, separately from previewObserver. It updates only the title text
     * and none of the button states.
     */
    private final Observer checkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            refreshPreviewTitle();
        }
    };

    /**
     * Opens the status screen for the settings function UUID and marks the request as coming from
     * print preview.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = checkNotNull(ImagePreviewFragment.this.activity, "activity");
            Intent intent = new Intent();
            intent.setClass(activity, StatusActivity.class);
            intent.putExtra("extra.uuid", SettingFunc.UUID_SELF);
            intent.putExtra(EXTRA_FROM_PRINT_PREVIEW, true);
            startActivity(intent);
        }
    };

    /**
     * Forwards the footer switch click to the current mode. Only EmailMode overrides
     * onFooterSwitchClick; for the other modes the base method does nothing.
     */
    private final View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = ImagePreviewFragment.this.context;
            FragmentManager fragmentManager = ImagePreviewFragment.this.fragmentManager;
            PrintArgs printArgs = ImagePreviewFragment.this.printArgs;
            if (!isActivityFinishing() && context != null && fragmentManager != null) {
                printArgs.onFooterSwitchClick(ImagePreviewFragment.this, v);
            }
        }
    };

    private final View.OnClickListener noDeviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = ImagePreviewFragment.this.context;
            FragmentManager fragmentManager = ImagePreviewFragment.this.fragmentManager;
            if (!isActivityFinishing() && context != null && fragmentManager != null) {
                // The device selection dialog is shown with an empty tag, so no tag branch in the
                // dialog callbacks handles it.
                DialogFactory.createDeviceSelectDialog(context).show(fragmentManager, "");
            }
        }
    };

    /**
     * Checks or unchecks every item through the static TouchPreviewView helper, then refreshes
     * directly instead of waiting for an observer notification.
     */
    private final PreviewViewControlPanel.OnClickCheckButtonListener controlPanelListener = new PreviewViewControlPanel.OnClickCheckButtonListener() {
        @Override
        public void onCheckButtonClick(boolean isCheck) {
            if (isActivityFinishing()) {
                return;
            }
            TouchPreviewView.setAllChecked(previewView, isCheck);
            refreshPreviewTitle();
            updateFooterEnabled();
            updatePrintEnabled();
        }
    };

    /**
     * Ignores clicks while the activity is finishing or within the one-second debounce. If a Wi-Fi
     * Direct controller exists, it connects first and printing continues in
     * deviceListener.onSuccess. Assigning progressDialog here matters: startPrintFlow then
     * tolerates the FILE_PRINT_TAG fragment, and executePrint marks the task as not resumable
     * instead of adding its own dialog.
     */
    private View.OnClickListener printClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.debug(TAG, "onClickPrintButton");
            if (isActivityFinishing() || !isClickAllowed()) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (deviceController != null) {
                progressDialog = DialogFactory.createProgressDialog(getActivity());
                deviceController.setProgressDialog(progressDialog);
                deviceController.setProgressTag(FILE_PRINT_TAG);
                deviceController.connect();
                return;
            }
            startPrintFlow(null);
        }
    };

    /**
     * Listener for the connect button, which opens the print settings. Document scanners cannot
     * print, so they get the share-error dialog instead.
     */
    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isActivityFinishing() || !isClickAllowed()) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (DeviceTypeUtil.isDocumentScanner(device.getConnector())) {
                DialogFactory.createAdsShareErrorDialog(context).show(fragmentManager, ADS_SHARE_ERROR_TAG);
                return;
            }
            openSettings();
        }
    };

    static {
        SUPPORTED_OFFICE_MIMES.add("application/msword");
        SUPPORTED_OFFICE_MIMES.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        SUPPORTED_OFFICE_MIMES.add("application/vnd.ms-powerpoint");
        SUPPORTED_OFFICE_MIMES.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        SUPPORTED_OFFICE_MIMES.add("application/vnd.ms-excel");
        SUPPORTED_OFFICE_MIMES.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    /**
     * Deletes everything in the host function's cache directory, including downloaded and
     * printable page files. onPause calls it only when the activity is finishing.
     */
    private void clearCache() {
        PrintPreviewHost printFunc = this.printFunc;
        if (printFunc == null) {
            return;
        }
        FileOperations.clearDirectory(printFunc.getTheDir().getDir());
    }

    /**
     * Chooses the transport. For a USB adapter it registers usbListener, finds the device and asks
     * the platform for permission, and executePrint then runs from usbListener instead of here.
     * Any other adapter prints immediately. If no USB device is found, the error dialog is shown
     * and nothing is printed.
     */
    private void requestPrint(boolean nfcHoe) {
        this.pendingPrint = nfcHoe;

        GenericPrinterAdapter adapter = checkNotNull(checkNotNull(this.printFunc, "printFunc").getDevice().getPrinterAdapter(null), "GenericPrinterAdapter");
        if (adapter instanceof UsbPrinterAdapter) {
            Context context = checkNotNull(this.context, "context");
            UsbConnectionManager.getInstance().setPermissionCallback(usbListener);
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice usbDevice = UsbConnectionManager.getInstance().findDevice(usbManager);
            if (usbDevice == null) {
                showPrinterError();
                return;
            }

            // The PendingIntent flags depend on the SDK level. API 34 and above gets FLAG_MUTABLE
            // plus FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT, API 31 to 33 gets FLAG_MUTABLE, and older
            // releases get no flags. Example: a device on API 33 takes the middle branch.
            int sdk = Build.VERSION.SDK_INT;
            usbManager.requestPermission(usbDevice,
                    sdk >= 34
                            ? PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT)
                            : sdk >= 31
                            ? PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE)
                            : PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0));
            return;
        }

        executePrint(nfcHoe);
    }

    /**
     * Creates the hand-over controller only once and reuses it afterwards. The NFC device passed
     * on a later call is ignored, because the existing controller is returned unchanged.
     */
    private HandOverController createHandOverControl(NfcDevice nfcDevice) {
        Context context = requireNonNull(this.context);
        HandOverController controller = this.handOverControl;
        if (controller == null) {
            controller = new HandOverController().setWifiLocalControl(new WifiLocalForegroundControl(context)).setWifiP2pControl(new WifiP2PForegroundControl(context)).setHoCheckAdapter(nfcDevice);
            this.handOverControl = controller;
        }
        return requireNonNull(controller);
    }

    /**
     * Called on the second tag touch while the guide is visible. It hides the guide, stops NFC
     * listening so the same touch cannot start a second flow, and prints with the event.
     */
    private void retryHandOver(BBeamControlFragmentSupport view, HandOverEvent hoe) {
        hideNfcGuide();
        view.setListenMode(BBeamControlFragmentBase.NfcListenMode.Ignored);
        startPrintFlow(hoe);
    }

    /**
     * Acts only for EsDevice. For other devices it leaves the button state the caller set, so the
     * earlier setEnabled(false) in updatePrintEnabled stands for them.
     */
    private void updatePrintButtonEnabled(boolean result) {
        Button button = requireNonNull(this.printButton);
        if (requireNonNull(this.device) instanceof EsDevice) {
            button.setEnabled(result);
        }
    }

    /**
     * Fits the stored ticket for the given MIME type to the printer capabilities, filtered by what
     * that content type allows, and stores the result. A plugin whose source is "ipsplugin.app1"
     * uses the no-document filter variant. Any failure is logged and the old ticket stays in
     * place.
     */
    private void initCloudTicket(String mime) {
        try {
            Context context = requireNonNull(this.context);
            DeviceBase device = requireNonNull(this.device);
            CJT.CloudJobTicket ticket = TicketHelper.getCloudJobTicket((PrintFunc) requireNonNull(this.printFunc), mime);
            boolean noDocEnableForVersion = printArgs.isPlugin() && "ipsplugin.app1".equals(printArgs.getPluginParams().getSrc());
            CDD.PrinterDescriptionSection filterSection = TicketHelper.getFilterSection(context, mime, noDocEnableForVersion);
            IConnector connector = device.getConnector();
            CJT.CloudJobTicket fittedTicket = TicketHelper.fitPrintTicket(GcpDescHelper.getFilteredPrinterDescriptionSection(getPrinterSection(this.printFunc,
                    device, connector), requireNonNull(filterSection)), CJT.CloudJobTicket.getDefaultInstance(), ticket);
            TicketHelper.setCloudJobTicket((PrintFunc) this.printFunc, fittedTicket, mime);
        } catch (Throwable t) {
            TheApp.logThrowable(TAG, t);
        }
    }

    private String getAction(String defaultValue) {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString(ACTION_KEY, defaultValue) : defaultValue;
    }

    private String getMime(String defaultValue) {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString(EXTRA_TYPE, defaultValue) : defaultValue;
    }

    /**
     * Picks the capability description to filter against. An EsDevice, or any other device whose
     * connector reports a printer, uses the host function's description. NoDevice, or a connector
     * without a printer, falls back to the bundled description for print mode. A null connector on
     * a real device reaches the last branch.
     */
    private CDD.PrinterDescriptionSection getPrinterSection(PrintPreviewHost func, DeviceBase device, IConnector connector) throws IOException {
        Context context = requireNonNull(this.context);

        CDD.PrinterDescriptionSection printerDescription;
        if (device instanceof EsDevice) {
            printerDescription = func.getPrinterDescriptionSection();
        } else if ((device instanceof NoDevice) || (connector != null && connector.getDevice().printer == null)) {
            CDD.CloudDeviceDescription description = GcpDescHelper.loadCdd(context, FilterMode.PRINT.getJsonPath());
            printerDescription = description.getPrinter();
        } else {
            printerDescription = func.getPrinterDescriptionSection();
        }

        return printerDescription;
    }

    /**
     * Throws IllegalArgumentException when the function is not a PrintPreviewHost. When no
     * function is registered under the UUID, building the message throws NullPointerException.
     * onActivityCreated catches both and logs them as argument errors.
     */
    private PrintPreviewHost findPrintFunc(TheApp app, UUID uuid) {
        FuncBase funcBase = app.getFuncs().get(uuid);
        if ((funcBase instanceof PrintPreviewHost) == false)
            throw new IllegalArgumentException("Illegal type func =" + funcBase.getClass().getSimpleName());

        return (PrintPreviewHost) funcBase;
    }

    /**
     * Looks up the NFC guide views once the fragment view exists. It runs at the end of
     * onActivityCreated, and showNfcGuide and hideNfcGuide assume these fields are already set.
     */
    private void initStepTexts() {
        if (getView() != null) {
            guideLayout = (ConstraintLayout) getView().findViewById(R.id.previewGuideLayout);
            guideImage = guideLayout.findViewById(R.id.previewNfcIcon);
            stepTitleText = guideLayout.findViewById(R.id.previewGuideText);
            step1Text = guideLayout.findViewById(R.id.previewStep1Text);
            step2Text = guideLayout.findViewById(R.id.previewStep2Text);
            step3Text = guideLayout.findViewById(R.id.previewStep3Text);
            step4Text = guideLayout.findViewById(R.id.previewStep4Text);
            step5Text = guideLayout.findViewById(R.id.previewStep5Text);
            step6Text = guideLayout.findViewById(R.id.previewStep6Text);
            guideLayout.setClickable(true);
        }
    }

    /**
     * Binds listeners and the initial state of the device, paper and button views. The whole body
     * is wrapped in one catch, so a failure leaves the remaining views unset but does not abort
     * creation.
     */
    private void initViews() {
        if (isActivityFinishing()) {
            return;
        }

        try {
            final Context context = requireNonNull(this.context);
            PrintPreviewHost func = requireNonNull(this.printFunc);
            DeviceBase device = func.getDevice();
            View noDeviceView = requireNonNull(this.noDeviceView);

            // The no-device banner appears only when no device is chosen and the screen was not
            // opened from print preview.
            if (device instanceof NoDevice && !printArgs.isFromPrintPreview()) {
                noDeviceView.setVisibility(View.VISIBLE);
            } else {
                noDeviceView.setVisibility(View.GONE);
            }

            noDeviceView.setOnClickListener(noDeviceClickListener);
            TouchPreviewView touchPreviewView = requireNonNull(previewView);
            touchPreviewView.addObserver(previewObserver);

            PreviewViewControlPanel controlPanel = requireNonNull(this.controlPanel);

            controlPanel.setOnClickCheckButtonLister(controlPanelListener);
            controlPanel.setTouchPreviewView(touchPreviewView);

            // Check buttons are hidden for image content and for plugin jobs, where selecting
            // pages does not apply.
            boolean hideCheckButtons = printArgs.getMimeType().contains("image/") || printArgs.isPlugin();
            controlPanel.setVisibilityCheckButtons(hideCheckButtons ? View.GONE : View.VISIBLE);

            Button button = requireNonNull(printButton);
            final IConnector connector = device.getConnector();

            button.setText(2131624436);
            button.setOnClickListener(printClickListener);

            // First enables printing only when a real device with a printer is connected.
            // updatePrintButtonEnabled then overrides this for EsDevice with the checked-item
            // state.
            boolean valid = !(device instanceof NoDevice) && connector != null && connector.getDevice().printer != null;
            button.setEnabled(valid);
            updatePrintButtonEnabled(hasCheckedItems());

            ImageButton imageButton = requireNonNull(connectButton);
            imageButton.setOnClickListener(scanClickListener);

            boolean connectEnabled = !(device instanceof NoDevice) || printArgs.isFromPrintPreview();
            imageButton.setEnabled(connectEnabled);

            TextView paperSizeView = requireNonNull(paperSizeText);
            CJT.CloudJobTicket ticket = TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType());
            CJT.MediaSizeTicketItem mediaSize = checkNotNull(requireNonNull(ticket).getPrint(), "CloudJobTicket#print").getMediaSize();

            boolean noDocEnableForVersion = printArgs.isPlugin() && "ipsplugin.app1".equals(printArgs.getPluginParams().getSrc());
            CDD.PrinterDescriptionSection filterSection = TicketHelper.getFilterSection(context, printArgs.getMimeType(), noDocEnableForVersion);
            CDD.PrinterDescriptionSection printerSection = getPrinterSection(func, device, connector);

            // 印刷設定で選択されている用紙サイズが対応している用紙サイズか
            List<CDD.MediaSize.Option> availableList = GcpDescHelper.getFilteredPrinterDescriptionSection(printerSection, requireNonNull(filterSection)).getMediaSize().getOptionList();
            // Maps the ticket's media size to a label, using only sizes allowed for this content
            // type. If the label is "Unknown Size", it builds a default ticket, reapplies plugin
            // settings (including the CD-label size for CD jobs), stores it and looks the label up
            // again. If it is still unknown, it searches the bundled plugin-CD-label or
            // image-print description.
            String mediaSizeLabel = SettingUtility.getMediaSizeLabelForTicket(context, mediaSize, availableList);

            if ("Unknown Size".equals(mediaSizeLabel)) {
                CJT.CloudJobTicket defaultCloudTicket = TicketHelper.initDefaultCloudJobTicket(context, printArgs.getMimeType(), requireNonNull(ticket),
                        requireNonNull(availableList));
                defaultCloudTicket = TicketHelper.initDefaultImageTicket(printArgs.getMimeType(), defaultCloudTicket);
                if (printArgs.pluginMode) {
                    defaultCloudTicket = TicketHelper.setPluginParams(defaultCloudTicket, printerSection, printArgs.pluginParams, printArgs.getMimeType());
                    if ("application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType())) {
                        defaultCloudTicket = TicketHelper.setCDPluginMediaSize(defaultCloudTicket, printerSection, printArgs.pluginParams);
                    }
                }
                TicketHelper.setCloudJobTicket((PrintFunc) func, defaultCloudTicket, printArgs.getMimeType());
                CJT.MediaSizeTicketItem defaultMediaSize = checkNotNull(defaultCloudTicket, "CloudJobTicket").getPrint().getMediaSize();
                mediaSizeLabel = SettingUtility.getMediaSizeLabelForTicket(context, defaultMediaSize, availableList);
                if ("Unknown Size".equals(mediaSizeLabel)) {
                    CDD.CloudDeviceDescription description = GcpDescHelper.loadCdd(context, (printArgs.pluginMode ? FilterMode.PLUGIN_CDLABEL_PRINT : FilterMode.IMAGEPRINT).getJsonPath());
                    mediaSizeLabel = SettingUtility.getMediaSizeLabelForTicket(context, defaultMediaSize, description.getPrinter().getMediaSize().getOptionList());
                }
            }

            CJT.VendorTicketItem mediaTypeTicketItem = GcpDescHelper.getVendorTicketItem(
                    requireNonNull(ticket).getPrint().getVendorTicketItemList(), "PageMediaType");

            // The panel shows "media type, size". An ink-jet media type and a glossy photo media
            // type each get their own string, and any other value or a missing item gets the third
            // string.
            paperSizeView.setText(String.format("%s, %s",
                    mediaTypeTicketItem != null
                            ? mediaTypeTicketItem.getValue().equals("Inkjet") ? getString(2131624843)
                            : mediaTypeTicketItem.getValue().equals("PhotographicGlossy") ? getString(2131624842)
                            : getString(2131624844)
                            : getString(2131624844),
                    mediaSizeLabel));

            requireNonNull(deviceNameText).setText(device.getFriendlyName());
            requireNonNull(this.footerSwitchButton).setOnClickListener(footerClickListener);
            requireNonNull(this.statusButton).setOnClickListener(this.statusClickListener);
        } catch (Throwable t) {
            TheApp.logThrowable("ImagePreviewFragment#initViewTexts", t);
        }
    }

    // Ignores repeated clicks within one second.
    private boolean isClickAllowed() {
        // Allowed when at least 1000 ms have passed. Example: last click at 10000 and now 10600
        // gives 600, so the click is refused; at 11000 it is allowed. A zero or negative elapsed
        // time, for example after the clock moved back, is also allowed.
        long elapsed = System.currentTimeMillis() - lastClickTime;
        return elapsed <= 0L || elapsed >= 1000L;
    }

    /**
     * Scans the connected printer's paper sizes for the CD-label size. Without a connector the
     * answer is false, which keeps the CD-label flow pending.
     */
    private boolean hasCdLabelSize(PrintFunc func) {
        IConnector iConnector = func.getDevice().getConnector();
        if (iConnector == null) return false;
        for (MediaSize size : iConnector.getDevice().printer.capabilities.paperSizes) {
            if (size == MediaSize.CDLabel) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fragment counts as shown if one with the tag is registered and not detached, even if it is
     * still being added.
     */
    private boolean isFragmentShown(FragmentManager fragmentManager, String tag) {
        Fragment find = fragmentManager.findFragmentByTag(tag);
        return find != null && !find.isDetached();
    }

    /**
     * Returns false before onActivityCreated has stored the activity, so early calls are not
     * blocked.
     */
    private boolean isActivityFinishing() {
        Activity activity = this.activity;
        return activity != null && activity.isFinishing();
    }

    private boolean isNfcDevice() {
        PrintPreviewHost func = this.printFunc;
        return func != null && (func.getDevice() instanceof NfcDevice);
    }

    /**
     * Returns false for an empty list, so an empty preview never enables printing. It also stores
     * the list size in checkedCount as a side effect.
     */
    private boolean hasCheckedItems() {
        List items = requireNonNull(this.previewView).getParams().getItemInfoList();
        checkedCount = items.size();

        if (items.size() == 0) return false;

        for (PrintItem item : (List<PrintItem>) items)
            if (item.isChecked()) return true;

        return false;
    }

    /**
     * Same scan as hasCheckedItems, except that an empty list counts as true. The PDF paths use it
     * so the settings button stays usable before any page has been converted.
     */
    private boolean hasCheckedOrEmpty() {
        List items = requireNonNull(this.previewView).getParams().getItemInfoList();
        checkedCount = items.size();

        if (items.size() == 0) return true;

        for (PrintItem item : (List<PrintItem>) items)
            if (item.isChecked()) return true;

        return false;
    }

    /**
     * Opens every source URI and requires available() to be greater than zero. A missing file, an
     * I/O error or an empty stream returns false at the first such item. Each stream is closed in
     * the finally block before the next item or the return.
     */
    private boolean allImagesReadable(AbstractImagePrintPreviewItemList<ImagePrintPreviewItem> items) {
        for (ImagePrintPreviewItem item : items) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(item.getSourceBitmapUri());
                if (in.available() > 0) {
                    continue;
                }
                return false;
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * The status button is hidden when the parameter is true (no device). Otherwise it follows the
     * settings function's visibility. The return value tells onResume whether to start the status
     * poll.
     */
    private boolean updateSettingsVisibility(boolean showAlwaysNull) {
        SettingFunc settingFunc = (SettingFunc) requireNonNull(this.app).getFuncs().get(SettingFunc.UUID_SELF);
        requireNonNull(statusButton).setVisibility(showAlwaysNull ? View.GONE : settingFunc.getVisibility());

        return settingFunc.getVisibility() == View.VISIBLE && !showAlwaysNull;
    }

    /**
     * Sets up the custom action bar. The edit button opens the editor with request code 2, after
     * checking that every checked image can still be read. The add button reveals the check
     * buttons in the control panel.
     */
    private void initActionBar() {
        final ActionBar actionBar = requireNonNull(this.actionBar);
        final FragmentActivity activity = requireNonNull(this.activity);

        final View view = actionBar.getCustomView();
        TextView titleView = (TextView) view.findViewById(R.id.image_preview_actionbar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        titleView.setText(getString(2131624000));

        // Because && binds tighter than ||, edit is hidden when the content is neither image nor
        // plugin, or when the job comes from the CD app.
        if (!printArgs.isImageMime() && !printArgs.isPlugin()
                || printArgs.getPluginParams() != null && printArgs.getPluginParams().isFromCDApp()) {
            view.findViewById(R.id.action_edit).setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.action_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPreviewView == null) {
                    return;
                }
                PrintPreviewHost func = printFunc;
                if (func == null) {
                    return;
                }
                AbstractImagePrintPreviewItemList<ImagePrintPreviewItem> itemList = func.getImagePrintPreviewItemList().sublistChecked();
                if (!allImagesReadable(itemList)) {
                    DialogFactory.createFileNotFoundDialog(context).show(fragmentManager, FILE_NOT_FOUND_TAG);
                    return;
                }
                Intent intent = new Intent(context, EditPreviewActivity.class);
                intent.putExtra(EditPreviewActivity.EXTRA_ITEMS, itemList);
                intent.putExtra(EditPreviewActivity.EXTRA_FROM_PRINT_PREVIEW, printArgs.fromPrintPreview);
                intent.putExtra(EditPreviewActivity.EXTRA_DEVICE_CHANGED, app.isDeviceChanged());
                startActivityForResult(intent, 2);
            }
        });

        view.findViewById(R.id.action_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireNonNull(controlPanel).setClickable(true);
                requireNonNull(controlPanel).showCheckButtons();
            }
        });

        updateActionBarButtons();
    }

    /**
     * Entry point for printing, with or without an NFC hand-over event. When an event arrives for
     * an NFC device with a controller, it verifies the hand-over in NfcHandOverTask and, on
     * success, calls requestPrint(false) 50 ms later. requestPrint(false) lets executePrint attach
     * the controller. The direct path passes true so no hand-over is attached.
     */
    private void startPrintFlow(final HandOverEvent hoe) {
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            TheApp app = this.app = super.getTheApp();
            // A hand-over event is dropped unless the app's default device is an NFC device.
            if (hoe != null && !(app.getDeviceManager().getDefault() instanceof NfcDevice)) {
                return;
            }

            final FragmentManager fragmentManager = checkNotNull(this.fragmentManager, "FragmentManager");
            // Prevents a second flow while a verify or confirm dialog, or a print progress dialog,
            // is present. The print progress check is skipped when progressDialog is set, because
            // the Wi-Fi Direct connect dialog uses that same tag.
            if (isFragmentShown(fragmentManager, INVALID_IO_CONFIRM_TAG) || isFragmentShown(this.fragmentManager, VERIFY_TAG)
                    || (isFragmentShown(fragmentManager, FILE_PRINT_TAG) && progressDialog == null)) {
                return;
            }

            PrintPreviewHost func = checkNotNull(printFunc, "printFunc");
            final DeviceBase device = func.getDevice();
            final HandOverController handOverControl = this.handOverControl;
            final Context context = checkNotNull(this.context, "context");
            final Activity activity = checkNotNull(this.activity, "ativity");

            CJT.CloudJobTicket ticket = applyContentType(TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType()), printArgs);

            final ProgressDialogFragment dialog = DialogFactory.createProgressDialog(context);
            if (hoe != null && handOverControl != null && (device instanceof NfcDevice)) {
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(boolean isError) {
                        if (isError) {
                            DialogFactory.createInvalidInputOutputDialog(context).show(fragmentManager, INVALID_IO_CONFIRM_TAG);
                            return;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestPrint(false);
                            }
                        }, 50L);
                    }
                };
                handOverControl.setHoEvent(hoe);

                NfcHandOverTask handOverTask = new NfcHandOverTask(context, fragmentManager, handOverControl, (NfcDevice) device, ticket, callback);
                handOverTask.setProgressDialog(dialog);
                handOverTask.setDialogTag(VERIFY_TAG);
                handOverTask.setPostErrorDialogTag(FILE_PRINT_ERROR_TAG);
                this.nfcPrintTask = handOverTask.execute();
                return;
            }
            requestPrint(true);
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Prints the checked pages. It converts them to printable files and, for a single-item CD-app
     * job, uses the temporary CD print image instead. With no files it restores the NFC listen
     * mode and returns. A plugin capability mismatch opens a dialog instead of printing. The task
     * gets the hand-over controller only when nfcHoe is false.
     */
    private void executePrint(boolean nfcHoe) {
        try {
            PrintPreviewHost printFunc = checkNotNull(this.printFunc, "printFunc");
            DeviceBase device = printFunc.getDevice();
            GenericPrinterAdapter adapter = checkNotNull(device.getPrinterAdapter(null), "GenericPrinterAdapter");

            CJT.CloudJobTicket ticket = applyContentType(TicketHelper.getCloudJobTicket((PrintFunc) printFunc, printArgs.getMimeType()), printArgs);

            Context context = checkNotNull(this.context, "context");
            FragmentManager fragmentManager = checkNotNull(this.fragmentManager, "FragmentManager");

            List<File> printables = printFunc.getImagePrintPreviewItemList().sublistChecked().toPrintableBitmapList();

            if (printArgs.getPluginParams() != null && printArgs.getPluginParams().isFromCDApp() && printFunc.getImagePrintPreviewItemList().size() == 1) {
                Uri tempUri = printFunc.getImagePrintPreviewItemList().get(0).getTempCdPrintUri();
                if (tempUri != null) {
                    printables.clear();
                    printables.add(new File(tempUri.getPath()));
                }
            }

            // Nothing to print, for example when no item is checked or no page has been converted
            // yet. NFC listening is restored so the user can touch the tag again.
            if (printables.isEmpty()) {
                BBeamControlFragmentBase.setNfcListenMode(getSupportFragmentManager(), isNfcDevice() ?
                        BBeamControlFragmentBase.NfcListenMode.PrintReady : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
                return;
            }

            if (printArgs.isPlugin() && this.fragmentManager != null) {
                PrintPreviewHost currentFunc = this.printFunc;
                if (currentFunc != null && !matchesPluginParams((PrintFunc) currentFunc, printArgs.getPluginParams(), false)) {
                    DialogFactory.createCapsMismatchDialog(getTheApp()).show(this.fragmentManager, CAPS_MISMATCH_TAG);
                    BBeamControlFragmentBase.setNfcListenMode(getSupportFragmentManager(), isNfcDevice() ?
                            BBeamControlFragmentBase.NfcListenMode.PrintReady : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
                    return;
                }
            }

            NfcPrintTask task = new NfcPrintTask(
                    context, fragmentManager, adapter, ticket, "application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType()));
            NfcPrintTask printTask = task.setErrorDialogTag(FILE_PRINT_ERROR_TAG);

            HandOverController handOverControl = this.handOverControl;

            if (this.fragmentManager == null) {
                this.fragmentManager = getSupportFragmentManager();
            }

            FragmentManager fm = this.fragmentManager;
            // An NFC-disabled dialog left open would cover the print progress, so the tracked
            // dialog is dismissed first.
            if (fm != null && fm.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) != null) {
                ManagedDialogFragment dialog = currentDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            if (!nfcHoe && handOverControl != null && (device instanceof NfcDevice)) {
                printTask.setNfcHandover(handOverControl, (NfcDevice) device);
            }
            // EsDevice shows a dedicated print progress dialog. A Wi-Fi Direct flow already has
            // the connect dialog, so the task is made non-resumable and adds none. Every other
            // device gets a generic progress dialog.
            if (device instanceof EsDevice) {
                printTask.setProgressDialog(DialogFactory.createPrintProgressDialog(context));
            } else if (progressDialog != null) {
                printTask.setResumable(false);
            } else {
                printTask.setProgressDialog(DialogFactory.createProgressDialog(context));
            }
            printTask.setDialogTag(FILE_PRINT_TAG);
            printTask.setErrorDialogTag(FILE_PRINT_ERROR_TAG);
            printTask.setNfcListenMode(
                    isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady : BBeamControlFragmentBase.NfcListenMode.UrlOnly);

            this.printTask = printTask.execute(printables.toArray(new File[printables.size()]));
            printing = true;
            // Logs the ticket and the number of files sent, only after the task has been started.
            BfirstLogUtils.sendLogPrintInfo(ticket, printables.size());
        } catch (Throwable t) {
            TheApp.logThrowable("ImagePreviewFragment#onPrintButtonListener", t);
        }
    }

    /**
     * Opens the settings screen with request code 1. It builds the capability list from the
     * printer description, filtered by content type and, for plugin jobs, by the plugin's limits.
     * It then applies the visible-setting filter for the MIME type, falls back to the function's
     * own visibility list if that throws, and adjusts tray, quality and input-tray entries.
     */
    private void openSettings() {
        AppLog.debug(TAG, "onClickPrintButton");

        try {
            final Context context = requireNonNull(this.context);
            final FragmentActivity activity = checkNotNull(this.activity, "activity");
            final PrintPreviewHost func = checkNotNull(this.printFunc, "printFunc");

            FuncBase funcBase = (PrintFunc) func;

            DeviceBase device = requireNonNull(this.device);
            IConnector connector = device.getConnector();

            String mime = printArgs.getMimeType();
            boolean noDocEnableForVersion = printArgs.isPlugin() && "ipsplugin.app1".equals(printArgs.getPluginParams().getSrc());
            CDD.PrinterDescriptionSection filterSection = TicketHelper.getFilterSection(context, mime, noDocEnableForVersion);
            CDD.PrinterDescriptionSection printerDescription = GcpDescHelper.getFilteredPrinterDescriptionSection(getPrinterSection(func, device, connector),
                    requireNonNull(printArgs.pluginMode ? TicketHelper.getPluginPrintFilterSection(filterSection, printArgs.pluginParams) : filterSection));

            CJT.CloudJobTicket ticket = TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType());
            DeviceBase currentDevice = this.device;
            ArrayList<Capabilities> settingList = SettingUtility.buildPrinterCapabilityList(context, printerDescription, ticket,
                    currentDevice instanceof EsDevice && currentDevice.getFriendlyName().contains("PJ-8"));
            try {
                SettingUtility.applyVisibleCapabilityIds(settingList, TicketHelper.getVisibilityFilter(context, printArgs.getMimeType()));
            } catch (Exception e) {
                SettingUtility.applyVisibleCapabilityIds(settingList, func.getPrintSettingVisiblity());
            }

            // Tray visibility is allowed when the settings function is visible or the device is an
            // NFC device.
            boolean settingActivityVisibility = app.isSettingFuncVisible() || this.device instanceof NfcDevice;

            SettingUtility.updateTrayVisibility(settingList, this.context, settingActivityVisibility);
            SettingUtility.hidePageOutputQualityIfNeeded(settingList, connector);
            SettingUtility.addInputTrayCapability(settingList, connector, context, ticket);

            String modelName = func.getDevice().getFriendlyName();
            Intent intent = new Intent(activity, SettingActivity.class);
            intent.putExtra("SettingPreferenceFragment_settingParam", settingList);
            intent.putExtra("SettingActivity_title", 2131624103);
            intent.putExtra("SettingActivity_modelName", modelName);
            intent.putExtra("extra.uuid", funcBase.getUuid());
            intent.putExtra("IntentActivityBase", printArgs.isFromPrintPreview());
            intent.putExtra("SettingActivity_mime", printArgs.getMimeType());
            intent.putExtra(PluginPrintIntentActivity.EXTRA_PLUGIN_FLAG, printArgs.pluginMode);
            intent.putExtra(PluginPrintIntentActivity.EXTRA_PARAMS, printArgs.pluginParams);

            startActivityForResult(intent, 1);
        } catch (Throwable t) {
            TheApp.logThrowable("ImagePreviewFragment#onSettingButtonListener", t);
        }
    }

    private void releaseHandover() {
        HandOverController controller = this.handOverControl;
        if (controller == null) {
            return;
        }
        controller.cleanup();
    }

    /**
     * After the user declines the input/output confirmation, the NFC device's delayed network
     * connector loses its inner connector, so the next hand-over connects again.
     */
    private void resetNetworkConnector() {
        PrintPreviewHost func = this.printFunc;
        if (func != null) {
            DeviceBase device = func.getDevice();
            if (device instanceof NfcDevice && device.getConnector() instanceof NetworkDelayConnector) {
                ((NetworkDelayConnector) device.getConnector()).setConnector(null);
            }
        }
    }

    /**
     * Drops the current Wi-Fi Direct controller and progress dialog, then creates a fresh
     * controller and starts discovery only when a Wi-Fi Direct address is stored. onActivityResult
     * calls it after a settings change for Wi-Fi devices opened from print preview.
     */
    private void restartDeviceSearch() {
        WifiDirectConnector controller = this.deviceController;
        if (controller != null) {
            controller.disconnect();
            this.deviceController = null;
        }
        progressDialog = null;
        if (DeviceTypeUtil.hasWidiAddress(this.context)) {
            if (this.deviceController == null) {
                this.deviceController = new WifiDirectConnector(getActivity(), pollHandler, fragmentManager, deviceListener);
            }
            this.deviceController.setWifiDirectManager(wifiDirectListener);
            this.deviceController.setWifiDirectSession(wifiDirectManager);
            this.deviceController.startWifiDirect();
        }
    }

    /**
     * Adds a ContentType vendor item chosen by substring tests on the MIME type. The first test
     * that matches wins, so the order of these checks decides the value. A type that matches none
     * of them gets "jpg".
     */
    public static CJT.CloudJobTicket applyContentType(CJT.CloudJobTicket ticket, PrintArgs printArgs) {
        if (printArgs.getMimeType().contains(FileExtensions.MIME_JPEG)) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "jpg");
        }
        if (printArgs.getMimeType().contains("image/png")) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "png");
        }
        if (printArgs.getMimeType().contains(FileExtensions.MIME_PDF)) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "pdf");
        }
        if (printArgs.getMimeType().contains(FileExtensions.MIME_DOC) || printArgs.getMimeType().contains(FileExtensions.MIME_DOCX)) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "word");
        }
        if (printArgs.getMimeType().contains(FileExtensions.MIME_XLS) || printArgs.getMimeType().contains(FileExtensions.MIME_XLSX)) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "excel");
        }
        if (printArgs.getMimeType().contains(FileExtensions.MIME_PPT) || printArgs.getMimeType().contains(FileExtensions.MIME_PPTX)) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "powerpoint");
        }
        if (printArgs.getMimeType().contains(FileExtensions.MIME_TEXT)) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "text");
        }
        if (printArgs.getMimeType().contains("text/html")) {
            return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "web");
        }

        return TicketHelper.addPrintVendorTicket(ticket, "ContentType", "jpg");
    }

    private void showPrinterError() {
        DialogFactory.createNetworkErrorDialog(getActivity().getApplicationContext(),
                getResources().getString(2131624108), false).show(getSupportFragmentManager(), CANNOT_CONNECT_TAG);
    }

    /**
     * Returns false, after showing a dialog, when the device does not fit the plugin's
     * requirements. The dialog text differs for NoDevice. It also returns false when a CD-label
     * job lacks CD-label media; it then sets cdLabelPending and offers a firmware update.
     * Non-plugin jobs, or calls made before fragmentManager is set, return true.
     */
    private boolean checkPluginDevice() {
        if (printArgs.isPlugin() && fragmentManager != null) {
            PrintPreviewHost func = this.printFunc;
            if (func != null) {
                if (!matchesPluginParams((PrintFunc) func, printArgs.getPluginParams(), isNfcDevice())) {
                    if (this.printFunc.getDevice() instanceof NoDevice) {
                        DialogFactory.createNoDeviceCapsMismatchDialog(getTheApp()).show(fragmentManager, CAPS_MISMATCH_TAG);
                    } else {
                        DialogFactory.createCapsMismatchDialog(getTheApp()).show(fragmentManager, CAPS_MISMATCH_TAG);
                    }
                    return false;
                }
                if ("application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType()) && !hasCdLabelSize((PrintFunc) this.printFunc)) {
                    cdLabelPending = true;
                    DialogFactory.createFirmwareUpdateDialog(context).show(fragmentManager, DeviceConnectTask.FIRMWARE_UPDATE_TAG);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Decides whether printing is locked. After a print the caller's flag is used; otherwise the
     * stored config decides. A missing config file leaves printing unlocked. The locked dialog is
     * shown unless one with the same tag already exists and is shown as a dialog. In every case
     * the print button is refreshed.
     */
    private void checkPreviewLock(boolean afterPrint, boolean sharePreview) {
        sharedLocked = false;
        try {
            if (afterPrint) {
                sharedLocked = sharePreview;
            } else if (!ConfigStore.loadSfl().isPrintAvailable()) {
                sharedLocked = true;
            }
        } catch (FileNotFoundException e) {
        }

        if (sharedLocked) {
            ManagedDialogFragment lockDialog = DialogFactory.createLockedDialog(context, getActivity().getString(2131624661));
            Fragment fragment = getFragmentManager().findFragmentByTag("share.print.preview.locked");

            if (fragment == null) {
                lockDialog.show(getSupportFragmentManager(), "share.print.preview.locked");
            } else if (fragment instanceof DialogFragment && !((DialogFragment) fragment).getShowsDialog()) {
                lockDialog.show(getSupportFragmentManager(), "share.print.preview.locked");
            }
        }

        updatePrintEnabled();
    }

    /**
     * Shows the NFC preparation guide. It switches to pager view, hides the action bar and fills
     * the step texts for the detected screen type: six lines for TP and three for OneLine. Other
     * types keep the previous texts. It records that the guide was shown, so accept shows it only
     * once.
     */
    private void showNfcGuide() {
        if (requireNonNull(previewView).getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
            requireNonNull(previewView).setViewMode(TouchPreviewView.ViewMode.PagerView);
        }
        requireNonNull(actionBar).hide();

        switch (TheApp.screenType) {
            case TP: {
                SpannableString largeUrlText = TheApp.getInstance().buildIconText(1, 2131624681, 2131165621);
                SpannableString smallUrlText = TheApp.getInstance().buildIconText(6, 2131624685, 2131165622);
                final String step2 = "2. " + getString(2131624684);
                final String step3 = "3. " + getString(2131624690);
                final String step4 = "4. " + getString(2131624682);
                final String step5 = "5. " + getString(2131624679);
                stepTitleText.setText(2131624688);
                step1Text.setText(largeUrlText);
                step2Text.setText(step2);
                step3Text.setText(step3);
                step4Text.setText(step4);
                step4Text.setVisibility(View.VISIBLE);
                step5Text.setText(step5);
                step5Text.setVisibility(View.VISIBLE);
                step6Text.setText(smallUrlText);
                step6Text.setVisibility(View.VISIBLE);
                guideImage.setImageResource(2131165620);
                break;
            }
            case OneLine: {
                final String step1 = "1. " + getString(2131624680);
                final String step2 = "2. " + getString(2131624683);
                final String step3 = "3. " + getString(2131624689);
                stepTitleText.setText(2131624687);
                step1Text.setText(step1);
                step2Text.setText(step2);
                step3Text.setText(step3);
                step4Text.setVisibility(View.GONE);
                step5Text.setVisibility(View.GONE);
                step6Text.setVisibility(View.GONE);
                guideImage.setImageResource(2131165619);
                break;
            }
            default:
                break;
        }
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
        TheApp.getInstance().markNfcPreparationShown();
    }

    private void openNfcSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NFC_SETTINGS);
        startActivityForResult(intent, 100);
    }

    /**
     * Add and edit are enabled only with a real device and at least one preview item.
     */
    private void updateActionBarButtons() {
        View rootView = requireNonNull(actionBar).getCustomView();

        if (!(device instanceof NoDevice) && previewView.getItemInfoList().size() != 0) {
            rootView.findViewById(R.id.action_add).setEnabled(true);
            rootView.findViewById(R.id.action_edit).setEnabled(true);
            return;
        }
        rootView.findViewById(R.id.action_add).setEnabled(false);
        rootView.findViewById(R.id.action_edit).setEnabled(false);
    }

    /**
     * Offline gets its own icon. Any other abnormal alert gets the warning icon, and everything
     * else gets the normal icon.
     */
    private void updateStatusIcon(int alertCode) {
        AlertCodeEnum alert = AlertCodeEnum.getEnum(alertCode);
        if (alert.equals(AlertCodeEnum.Offline)) {
            requireNonNull(statusButton).setImageResource(2131165741);
            return;
        }
        if (alert.isAbnormal()) {
            requireNonNull(statusButton).setImageResource(2131165740);
            return;
        }
        requireNonNull(statusButton).setImageResource(2131165742);
    }

    /**
     * Refreshes the paper label and device name after a ticket or device change. Unlike initViews,
     * it looks the size up in the unfiltered printer description. The "Unknown Size" fallback runs
     * only for plugin jobs, and its failures are ignored. Only IOException from the outer lookup
     * is logged.
     */
    private void updatePanel() {
        if (isActivityFinishing()) {
            return;
        }

        try {
            final Context context = requireNonNull(this.context);
            final PrintPreviewHost printFunc = checkNotNull(this.printFunc, "func");
            final DeviceBase device = printFunc.getDevice();
            final IConnector connector = device.getConnector();
            CJT.CloudJobTicket cloudJobTicket = TicketHelper.getCloudJobTicket((PrintFunc) printFunc, printArgs.getMimeType());
            TextView paperSizeView = requireNonNull(paperSizeText);
            List<CDD.MediaSize.Option> optionList = getPrinterSection(printFunc, device, connector).getMediaSize().getOptionList();
            String mediaSizeLabel = SettingUtility.getMediaSizeLabelForTicket(context, cloudJobTicket.getPrint().getMediaSize(), optionList);
            try {
                if ("Unknown Size".equals(mediaSizeLabel) && printArgs.pluginMode) {
                    TicketHelper.setCloudJobTicket((PrintFunc) printFunc, cloudJobTicket, printArgs.getMimeType());
                    CJT.MediaSizeTicketItem mediaSize = checkNotNull(cloudJobTicket, "CloudJobTicket").getPrint().getMediaSize();
                    mediaSizeLabel = SettingUtility.getMediaSizeLabelForTicket(context, mediaSize, optionList);
                    if ("Unknown Size".equals(mediaSizeLabel)) {
                        CDD.CloudDeviceDescription cdd = GcpDescHelper.loadCdd(context, (printArgs.pluginMode ? FilterMode.PLUGIN_CDLABEL_PRINT : FilterMode.IMAGEPRINT).getJsonPath());
                        mediaSizeLabel = SettingUtility.getMediaSizeLabelForTicket(context, mediaSize, cdd.getPrinter().getMediaSize().getOptionList());
                    }
                }
            } catch (Exception e) {
            }

            CJT.VendorTicketItem mediaTypeTicketItem = GcpDescHelper.getVendorTicketItem(
                    requireNonNull(cloudJobTicket).getPrint().getVendorTicketItemList(), "PageMediaType");

            paperSizeView.setText(String.format("%s, %s",
                    mediaTypeTicketItem != null
                            ? mediaTypeTicketItem.getValue().equals("Inkjet") ? getString(2131624843)
                            : mediaTypeTicketItem.getValue().equals("PhotographicGlossy") ? getString(2131624842)
                            : getString(2131624844)
                            : getString(2131624844),
                    mediaSizeLabel));

            checkNotNull(this.deviceNameText, "deviceNameView").setText(printFunc.getFriendlyName());
        } catch (IOException e) {
            TheApp.logThrowable("ImagePreviewFragment#updatePanel", e);
        }
    }

    /**
     * Sets the print button in stages, and the order matters. First the lock or checked state is
     * applied. Then NFC-named devices, document scanners, NoDevice and connectors without a
     * printer force it off, and updatePrintButtonEnabled sets an EsDevice back to the checked
     * state. Finally a plugin mismatch or a missing CD-label size forces it off. Example: NoDevice
     * with checked items ends disabled.
     */
    void updatePrintEnabled() {
        final IConnector connector = requireNonNull(this.device).getConnector();
        final boolean checked = hasCheckedItems();
        if (sharedLocked) {
            requireNonNull(printButton).setEnabled(false);
        } else {
            requireNonNull(printButton).setEnabled(checked);
        }

        if (this.device == null || requireNonNull(this.device).getFriendlyName().contains("NFC")
                || DeviceTypeUtil.isDocumentScanner(connector)) {
            requireNonNull(printButton).setEnabled(false);
            updatePrintButtonEnabled(checked);
        } else if (this.device instanceof NoDevice) {
            requireNonNull(printButton).setEnabled(false);
            updatePrintButtonEnabled(checked);
        } else if (connector != null && connector.getDevice().printer == null) {
            requireNonNull(printButton).setEnabled(false);
            updatePrintButtonEnabled(checked);
        }

        if (printArgs.pluginMode && this.printFunc != null) {
            PrintFunc func = (PrintFunc) this.printFunc;
            if (!matchesPluginParams(func, printArgs.pluginParams, isNfcDevice())) {
                requireNonNull(printButton).setEnabled(false);
                return;
            }
            if ("application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType()) && !hasCdLabelSize(func)) {
                requireNonNull(printButton).setEnabled(false);
                cdLabelPending = true;
            }
        }
    }

    /**
     * Sets the settings button. PDF content uses checked-or-empty. From print preview, any checked
     * item enables it even without a device. NoDevice otherwise disables it. All remaining cases
     * follow the checked state.
     */
    private void updateFooterEnabled() {
        boolean isEnabled = hasCheckedItems();
        if (isPdfMime()) {
            requireNonNull(this.connectButton).setEnabled(hasCheckedOrEmpty());
            return;
        }
        if (printArgs.isFromPrintPreview() && isEnabled) {
            requireNonNull(this.connectButton).setEnabled(true);
            return;
        }
        if (device instanceof NoDevice) {
            requireNonNull(this.connectButton).setEnabled(false);
            return;
        }
        requireNonNull(this.connectButton).setEnabled(isEnabled);
    }

    /**
     * Returns whether the connected device satisfies the plugin request. A null connector or
     * device fails, and an NFC device passes without further checks. Otherwise the model must be
     * listed. Each capability list that is not empty needs at least one listed value the printer
     * supports. Any failed check throws internally, so the method returns false.
     */
    private static boolean matchesPluginParams(PrintFunc printFunc, PluginPrintIntentActivity.PluginPrintParams pluginParams, boolean isNfcDevice) {
        // For the source "ipsplugin.app1" the media size check is skipped.
        boolean skipMediaSize = "ipsplugin.app1".equals(pluginParams.getSrc());

        try {
            if (printFunc.getDevice().getConnector() == null) {
                throw new Exception("Connector is null");
            }
            final Device device = printFunc.getDevice().getConnector().getDevice();
            if (device == null) {
                throw new Exception("Device is null");
            }
            if (isNfcDevice) {
                return true;
            }
            if (!pluginParams.hasModel(device.modelName)) {
                throw new Exception("Device is not available");
            }

            PrintCapabilities caps;
            if (device instanceof PJPrinter) {
                PJPrinter printer = (PJPrinter) device;
                // A PJ printer passes the engine check when the list is empty or contains the
                // thermal engine. Its capabilities come from the printer object itself rather than
                // from device.printer.
                if (pluginParams.getEngines().length > 0 && !Arrays.asList(pluginParams.getEngines()).contains(PrinterModelType.THERMAL_SENSITIVE)) {
                    throw new Exception("Not match engine");
                }
                caps = printer.capabilities;
            } else {
                if (device.printer == null) {
                    throw new Exception("Device is not printer");
                }
                if (pluginParams.getEngines().length > 0) {
                    boolean match = false;
                    // Once match becomes true, the !match guard keeps it true for the rest of the
                    // loop, so any single listed engine equal to the device's engine passes. The
                    // same pattern is used for sizes, types, duplex, colors and margins below.
                    for (PrinterModelType engine : pluginParams.getEngines()) {
                        if (!match && engine != device.printer.modelType) {
                            match = false;
                        } else {
                            match = true;
                        }
                    }
                    if (!match) {
                        throw new Exception("Not match engine");
                    }
                }
                caps = device.printer.capabilities;
            }

            if (caps == null) {
                throw new Exception("No capabilities");
            }

            // Example: a request for [A4, CDLabel] on a printer that supports only CDLabel gives
            // false after A4 and true after CDLabel, so the check passes.
            if (!skipMediaSize && pluginParams.getMediaSizes().length > 0) {
                boolean match = false;
                for (MediaSize size : pluginParams.getMediaSizes()) {
                    if (!match && !caps.paperSizes.contains(size)) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
                if (!match) {
                    throw new Exception("Not match media size");
                }
            }

            if (pluginParams.getMediaTypes().length > 0) {
                boolean match = false;
                for (PrintMediaType mediaType : pluginParams.getMediaTypes()) {
                    if (!match && !caps.mediaTypes.contains(mediaType)) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
                if (!match) {
                    throw new Exception("Not match media type");
                }
            }

            if (pluginParams.getDuplexes().length > 0) {
                boolean match = false;
                for (Duplex duplex : pluginParams.getDuplexes()) {
                    if (!match && !caps.duplices.contains(duplex)) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
                if (!match) {
                    throw new Exception("Not match duplex");
                }
            }

            if (pluginParams.getColors().length > 0) {
                boolean match = false;
                for (ColorProcessing color : pluginParams.getColors()) {
                    if (!match && !caps.colorTypes.contains(color)) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
                if (!match) {
                    throw new Exception("Not match color");
                }
            }

            if (pluginParams.getMargins().length > 0) {
                boolean match = false;
                for (PrintMargin margin : pluginParams.getMargins()) {
                    if (!match && !caps.margins.contains(margin)) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
                if (!match) {
                    throw new Exception("Not match margins");
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the MIME type straight from the fragment arguments, not from printArgs, so the
     * EmailMode HTML/plain switch does not affect it.
     */
    private boolean isPdfMime() {
        return "application/pdf".equals(getMime(""));
    }

    /**
     * Re-resolves the host function and device after the default device changes. For plugin jobs
     * it reapplies the plugin settings to the ticket. It then refreshes every control and calls
     * applyJobTicketType, so the preview is rendered again for the new device. InitTask calls this
     * once CD-label media appears.
     */
    public void onDeviceChanged() {
        DeviceBase device = (printFunc = findPrintFunc(app, printArgs.getUuid())).getDevice();
        this.device = device;

        if (printArgs.isPlugin()) {
            try {
                CJT.CloudJobTicket ticket = TicketHelper.getCloudJobTicket((PrintFunc) printFunc, printArgs.getMimeType());
                DeviceBase currentDevice = this.device;
                CDD.PrinterDescriptionSection printerDescriptionSection = getPrinterSection(printFunc, currentDevice, currentDevice.getConnector());
                ticket = TicketHelper.setPluginParams(ticket, printerDescriptionSection, printArgs.pluginParams, printArgs.getMimeType());

                if ("application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType())) {
                    ticket = TicketHelper.setCDPluginMediaSize(ticket, printerDescriptionSection, printArgs.pluginParams);
                }

                TicketHelper.setCloudJobTicket((PrintFunc) printFunc, ticket, printArgs.getMimeType());
            } catch (IOException e) {
                TheApp.logThrowable("ImagePreviewFragment#deviceHasChanged", e);
            }
        }

        updatePrintEnabled();
        updateFooterEnabled();
        updatePanel();
        updateActionBarButtons();
        // NFC devices opened from a scan get the hand-over controller and PrintReady listening,
        // with the NFC panel replacing the print button. All other devices get the print button
        // back.
        updateNfcPanel(isNfcEnabled());
        requireNonNull(deviceNameText).setText(device.getFriendlyName());
        if (device instanceof NfcDevice && printArgs.fromScan) {
            handOverControl = createHandOverControl((NfcDevice) device);
            BBeamControlFragmentBase.setNfcListenMode(getSupportFragmentManager(), BBeamControlFragmentBase.NfcListenMode.PrintReady);
            requireNonNull(nfcPanel).setVisibility(View.VISIBLE);
            requireNonNull(printButton).setVisibility(View.GONE);
            requireNonNull(printButton).setText(2131624056);
        } else {
            requireNonNull(nfcLayout).setVisibility(View.GONE);
            requireNonNull(printButton).setVisibility(View.VISIBLE);
            requireNonNull(printButton).setText(2131624056);
        }

        printArgs.applyJobTicketType(this);
    }

    protected void hideNfcGuide() {
        guideLayout.setVisibility(View.GONE);
        requireNonNull(actionBar).show();
    }

    /**
     * Handles a cancelled progress dialog by its tag. Print progress cancels any pending Wi-Fi
     * Direct connect, then the print. Conversion progress cancels the task and closes the
     * activity, because no preview exists without it. Verify progress cancels the NFC task.
     */
    @Override
    public void onCancelled2(ProgressDialogFragment dialog) {
        String tag = dialog.getTag();
        AppLog.debug(TAG, "ProgressDialogFragment#onCancel(" + tag);

        if (FILE_PRINT_TAG.equals(tag)) {
            WifiDirectConnector controller = this.deviceController;
            if (controller != null) {
                controller.cancelConnect();
            }
            cancelPrint();
            return;
        }
        if (VPTASK_TAG.equals(tag) || CLOUD_CONVERT_TAG.equals(tag)) {
            cancelPrint();
            if (!isActivityFinishing()) {
                super.getActivity().finish();
            }
        }
        if (VERIFY_TAG.equals(tag)) {
            cancelNfcTask();
        }
    }

    public boolean isNfcEnabled() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * When the activity is finishing, the mode deletes its temporary files. Otherwise an NFC
     * device with NFC switched off gets the NFC-disabled dialog. Any existing one is replaced, and
     * after the user has accepted it once it is no longer shown.
     */
    @Override
    public void onDismissed(ProgressDialogFragment dialog) {
        PrintPreviewHost func = this.printFunc;
        DeviceBase deviceBase = func != null ? func.getDevice() : null;

        if (getActivity().isFinishing()) {
            printArgs.cleanup();
            return;
        }
        if ((deviceBase instanceof NfcDevice)
                && !NfcStatusChecker.isNfcEnabled(getActivity())
                && !NfcStatusChecker.isNfcEnabled(getActivity())) {
            if ((fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) == null) && !storageDialogAccepted) {
                currentDialog = DialogFactory.createNfcDisableDialog(getActivity());
                currentDialog.show(fragmentManager, FileScanTaskBase.NFC_DISABLE_TAG);
                return;
            }
            if (fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) != null && !storageDialogAccepted) {
                currentDialog.dismiss();
                currentDialog = DialogFactory.createNfcDisableDialog(getActivity());
                currentDialog.show(fragmentManager, FileScanTaskBase.NFC_DISABLE_TAG);
            }
        }
    }

    /**
     * Filter for NFC hand-over events. It returns true when the event is consumed here. Error
     * events close the NFC-disabled dialog and show a hand-over error. Events that carry an SSID
     * are left to other handlers. On TP and OneLine screens the first touch only shows the guide,
     * and a touch while the guide is visible retries the print.
     */
    @Override
    public boolean accept(BBeamControlFragmentSupport view, final HandOverEvent hoe) {
        AppLog.debug(TAG, "onMfcHoEvent(" + hoe);
        if (getActivity().isFinishing()) {
            return false;
        }
        try {
            hoe.rethrowIfError();
        } catch (HandOverException e) {
            final Context context = checkNotNull(this.context, "context");
            final FragmentManager fragmentManager = checkNotNull(this.fragmentManager, "FragmentManager");

            if (this.fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) != null) {
                ManagedDialogFragment dialog = currentDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            DialogFactory.createHandOverErrorDialog(context, e, NdefBrother.CapableFunc.Print).show(fragmentManager, HOE_TAG);
            return true;
        }

        if (NetworkUtils.hasSsid(hoe)) {
            return false;
        }

        if (hoe instanceof MBeamHoEvent) {
            MBeamHoEvent mbeamHoeEvent = (MBeamHoEvent) hoe;
            // The assignment stores the event's major version in TheApp.screenMode before the
            // comparison, so the global value changes even when the versions differ and the guide
            // logic is skipped.
            if ((TheApp.screenMode = mbeamHoeEvent.getNdefBrother().getVersionMajor()) == TheApp.requiredScreenMode) {
                TheApp.screenType = LCDBrotherDeviceChecker.screenTypeOf(TheApp.getInstance().getDeviceName(mbeamHoeEvent));
                if (guideLayout != null) {
                    switch (TheApp.screenType) {
                        case Other:
                            if (guideLayout.getVisibility() == View.VISIBLE) {
                                retryHandOver(view, hoe);
                                return true;
                            }
                            break;
                        case TP:
                        case OneLine:
                            if (!TheApp.getInstance().isNfcPreparationShown()) {
                                showNfcGuide();
                                return true;
                            }
                            if (guideLayout.getVisibility() == View.VISIBLE) {
                                retryHandOver(view, hoe);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Listening is set to Ignored before the flow starts, so a repeated touch during printing
        // is not handled again.
        view.setListenMode(BBeamControlFragmentBase.NfcListenMode.Ignored);
        startPrintFlow(hoe);
        return true;
    }

    /**
     * Cancels only a running NfcPrintTask. Preview tasks stored in printTask are left alone.
     */
    public void interruptPrint() {
        AsyncTaskWithTPE<?, ?, ?> task = this.printTask;
        if (task instanceof NfcPrintTask && task.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
            ((NfcPrintTask) task).cancel(true);
        }
    }

    /**
     * Runs when a preview task finishes. It refreshes the action bar, and a plugin mismatch stops
     * here because checkPluginDevice shows its own dialog. For Wi-Fi devices it shows the scanner
     * error or, when opened from print preview, rechecks the print lock.
     */
    @Override
    public void onFinished(boolean success) {
        updateActionBarButtons();

        if (printArgs.isPlugin() ? checkPluginDevice() : true) {
            DeviceBase device = this.device;
            if (device instanceof WifiDevice) {
                if (DeviceTypeUtil.isDocumentScanner(device.getConnector())) {
                    DialogFactory.createAdsShareErrorDialog(getActivity()).show(getSupportFragmentManager(), ADS_SHARE_ERROR_TAG);
                    return;
                }
                if (this.printArgs.fromPrintPreview) {
                    checkPreviewLock(false, false);
                }
            }
        }
    }

    /**
     * With items and non-CD-label content, the title shows the checked count in a two-line format
     * at 14 sp. Otherwise it shows the default title at 16 sp. The item list is cast to
     * ImagePrintPreviewItemList to count checked items.
     */
    @SuppressLint("StringFormatInvalid")
    public void refreshPreviewTitle() {
        List itemList = requireNonNull(previewView).getItemInfoList();
        final View view = requireNonNull(actionBar).getCustomView();
        if (view != null) {
            TextView selectItemText = (TextView) view.findViewById(R.id.image_preview_actionbar_title);
            if (itemList.size() > 0 && !"application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType())) {
                int checkedSize = ((ImagePrintPreviewItemList) itemList).sublistChecked().size();
                String format = getString(2131624096) + "\n" + getString(2131624097);
                selectItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                selectItemText.setText(String.format(format, checkedSize));
                return;
            }
            selectItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            selectItemText.setText(getString(2131625041));
        }
    }

    @Override
    public void onItemChecked(PrintItem info, boolean checked) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(refreshRunnable);
        }
    }

    /**
     * Returns true only when it actually switched from the single-image view to pager view.
     */
    public boolean switchToPagerView() {
        if (requireNonNull(previewView).getViewMode().equals(TouchPreviewView.ViewMode.ImageView)) {
            requireNonNull(previewView).setViewMode(TouchPreviewView.ViewMode.PagerView);
            return true;
        }
        return false;
    }

    /**
     * When the conversion error dialog closes, PDF content stays open with the settings button
     * refreshed. Any other content finishes the activity, because there is nothing to preview.
     */
    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        AppLog.debug(TAG, "onDismiss(" + tag);
        if (getActivity().isFinishing()) {
            printArgs.cleanup();
            return;
        }
        if (tag.equals(CLOUD_CONVERT_TAG)) {
            if (isPdfMime()) {
                requireNonNull(connectButton).setEnabled(hasCheckedOrEmpty());
                return;
            }
            getActivity().finish();
        }
    }

    /**
     * Cancelling print or conversion progress cancels the stored task, even while finishing.
     * Cancelling the print error or hand-over error dialogs restores the NFC listen mode so the
     * tag can be touched again.
     */
    @Override
    public void onCancelled3(AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        AppLog.debug(TAG, "onCancel(" + tag);

        if (tag == null) {
            TheApp.logThrowable(TAG, new IllegalArgumentException(" getTag()=null by dialog=" + dialog.getClass().getSimpleName()));
        }

        if (FILE_PRINT_TAG.equals(tag) || VPTASK_TAG.equals(tag)) {
            AsyncTaskWithTPE<?, ?, ?> task = printTask;
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        } else if (getActivity().isFinishing()) {
            return;
        } else if (FILE_PRINT_ERROR_TAG.equals(tag)) {
            BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                    : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
        } else if (HOE_TAG.equals(tag)) {
            BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                    : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
        }
    }

    public void invalidatePreview() {
        if (requireNonNull(previewView).getViewMode().equals(TouchPreviewView.ViewMode.PagerView)) {
            requireNonNull(previewView).invalidate();
        }
    }

    /**
     * Main setup. The order matters: the activity and context are stored first, and the mode is
     * parsed before the host function is looked up by its UUID. The ticket is then fitted, given
     * DPI and plugin settings, and stored before the item list is rebuilt. Any exception stops
     * setup before initViews. A fresh creation then starts the preview through applyJobTicketType.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        cdLabelPending = false;
        FragmentActivity activity = super.getActivity();
        this.activity = activity;
        // If the app has not finished starting, the activity is closed and none of the fields are
        // set.
        if (!TheApp.getInstance().isReady()) {
            this.activity.finish();
            return;
        }
        FragmentManager fragmentManager = this.fragmentManager = activity.getSupportFragmentManager();
        context = activity;
        ActionBar bar = requireNonNull(actionBar = ((AppCompatActivity) this.activity).getSupportActionBar());
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(2131361948);
        if (bar.getCustomView() != null) {
            final Toolbar parent = (Toolbar) bar.getCustomView().getParent();
            if (parent != null) {
                parent.setContentInsetsAbsolute(0, 0);
            }
        }
        requireNonNull(previewView).setPreviewOnCheckedChangeListener(this);
        requireNonNull(previewView).addObserver(checkObserver);
        requireNonNull(previewView).setViewModeChangeListener(new TouchPreviewView.ViewModeChangeListener() {
            @Override
            public void onViewModeChanged(TouchPreviewView.ViewMode viewMode) {
                if (viewMode.equals(TouchPreviewView.ViewMode.ImageView)) {
                    requireNonNull(pagerLayout).setVisibility(View.GONE);
                    requireNonNull(actionBar).hide();
                    if (requireNonNull(controlPanel).isOpened()) {
                        requireNonNull(controlPanel).setVisibility(View.GONE);
                    }
                    return;
                }
                requireNonNull(pagerLayout).setVisibility(View.VISIBLE);
                requireNonNull(actionBar).show();
            }
        });

        try {
            final String action = getAction("");
            String mimeType = getMime("");

            // Example: action empty with "image/jpeg" gives ImageMode. "application/pdf",
            // "text/plain" or a listed office type gives FileMode. The two action constants
            // override the MIME type.
            PrintArgs args;
            if (ACTION_PRINT_PREVIEW.equals(action)) {
                args = EmailMode.createEmail(this);
                printArgs = args;
            } else if (ACTION_EMAIL_PREVIEW.equals(action)) {
                args = TextMode.createText(this);
                printArgs = args;
            } else if (!SUPPORTED_OFFICE_MIMES.contains(mimeType) && !"application/pdf".equals(mimeType) && !"text/plain".equals(mimeType)) {
                args = ImageMode.createImage(this);
                printArgs = args;
            } else {
                args = FileMode.createFile(this);
                printArgs = args;
            }

            TheApp app = super.getTheApp();
            this.app = app;
            final PrintPreviewHost func = findPrintFunc(app, checkNotNull(args.getUuid(), "uuid"));
            printFunc = func;
            final Context context = requireNonNull(this.context);
            // Excel job tickets are updated only on first creation, so a recreated fragment keeps
            // the settings it already had.
            if (MimeTypes.EXCEL_MIME_TYPES.contains(mimeType) && savedInstanceState == null) {
                TicketHelper.updateToExcelJobTicket(context, func, printArgs.getOfficeTicket(), mimeType);
            }

            final DeviceBase device = func.getDevice();
            this.device = device;

            final boolean highDpi = DeviceTypeUtil.isSingleOutputLaser(device.getConnector());

            if (!(func.getDevice() instanceof NoDevice)) {
                initCloudTicket(printArgs.getMimeType());
            }

            CJT.CloudJobTicket ticketBeforeMargin = TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType());
            // Image content gets photo DPI from the fitted ticket. Other content gets non-photo
            // DPI, applied to a fresh default ticket for the "ipsplugin.app1" source and to the
            // stored ticket otherwise. highDpi is true for single-output laser devices.
            CJT.CloudJobTicket ticket = printArgs.getMimeType().contains("image/") ? TicketHelper.setDpiForPhoto(ticketBeforeMargin, highDpi)
                    : TicketHelper.setDpiForNotPhoto(printArgs.isPlugin() && "ipsplugin.app1".equals(printArgs.getPluginParams().getSrc())
                    ? TicketHelper.createDefaultInstance() : TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType()), highDpi);
            TicketHelper.setCloudJobTicket((PrintFunc) func, ticket, printArgs.getMimeType());

            if (printArgs.pluginMode) {
                ticketBeforeMargin = TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType());
                CDD.PrinterDescriptionSection printerDescription = getPrinterSection(func, device, device.getConnector());
                ticket = TicketHelper.setPluginParams(
                        ticketBeforeMargin, printerDescription,
                        printArgs.pluginParams, printArgs.getMimeType());

                if ("application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType())) {
                    ticket = TicketHelper.initCDPluginPrintQuality(TicketHelper.setCDPluginMediaSize(ticket, printerDescription, printArgs.pluginParams));
                }

                TicketHelper.setCloudJobTicket((PrintFunc) func, ticket, printArgs.getMimeType());
            }

            // Any existing items are cleared first. When state is restored, the list stays empty
            // here; on a fresh start it is rebuilt from the source URIs. For ImageMode the new
            // items are auto-laid out against the final ticket, which is why this runs after all
            // ticket changes.
            ImagePrintPreviewItemList itemList = func.getImagePrintPreviewItemList();
            if (itemList != null) {
                itemList.clear();
                func.setImagePrintPreviewItemList(itemList);
            }
            List<Uri> sourceUris = printArgs.getSourceUris();
            if (savedInstanceState == null && sourceUris != null) {
                final ImagePrintPreviewItemList newItemList = ImagePrintPreviewItemList.asList(sourceUris);
                func.setCloudJobTicketType(args.getMimeType());
                if (printArgs instanceof ImageMode) {
                    newItemList.autoLayout(app.getBaseContext(),
                            TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType()));
                }
                func.setImagePrintPreviewItemList(newItemList);
            }

            if (this.device instanceof NfcDevice && printArgs.fromScan) {
                updateNfcPanel(isNfcEnabled());
                this.handOverControl = createHandOverControl((NfcDevice) this.device);
                BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.PrintReady);
                requireNonNull(nfcPanel).setVisibility(View.VISIBLE);
                requireNonNull(printButton).setVisibility(View.GONE);
            }

            // Enables the status poll that onResume starts.
            this.pollingActive = true;
            initActionBar();
            updatePrintEnabled();
        } catch (IllegalArgumentException e) {
            TheApp.logFragmentFailure(this, "argument error", e);
            return;
        } catch (NullPointerException e) {
            TheApp.logFragmentFailure(this, "argument not found", e);
            return;
        } catch (Throwable t) {
            TheApp.logThrowable(TAG, t);
            return;
        }

        initViews();

        if (savedInstanceState == null) {
            printArgs.applyJobTicketType(this);
        }

        updateActionBarButtons();
        initStepTexts();
    }

    /**
     * Result routing. Request 1 returns from settings, 2 from the image editor, and 101 from
     * device selection; any other code goes to the superclass. When the activity is finishing, the
     * result is passed to the superclass and ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isActivityFinishing()) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                if (data == null) {
                    return;
                }
                try {
                    final DeviceBase newDeviceBase = super.getTheApp().getDeviceManager().getDefault();
                    if (newDeviceBase instanceof NoDevice) {
                        updatePrintEnabled();
                        updateFooterEnabled();
                        requireNonNull(deviceNameText).setText(newDeviceBase.getFriendlyName());
                        return;
                    }
                    // The settings screen returns the edited capability list. It is turned back
                    // into a ticket against the same filtered description the screen was built
                    // from, then merged with the old ticket.
                    List list = (List) data.getSerializableExtra("SettingPreferenceFragment_settingParam");

                    PrintPreviewHost func = requireNonNull(this.printFunc);

                    boolean noDocEnableForVersion = printArgs.isPlugin() && "ipsplugin.app1".equals(printArgs.getPluginParams().getSrc());
                    CDD.PrinterDescriptionSection filterSection = TicketHelper.getFilterSection(requireNonNull(this.context), printArgs.getMimeType(), noDocEnableForVersion);
                    // Plugin prints only show the settings allowed by the plugin.
                    if (printArgs.pluginMode) {
                        filterSection = TicketHelper.getPluginPrintFilterSection(filterSection, printArgs.pluginParams);
                    }

                    DeviceBase device = func.getDevice();
                    this.device = device;
                    IConnector connector = device.getConnector();
                    boolean highDpi = DeviceTypeUtil.isSingleOutputLaser(connector);

                    CDD.PrinterDescriptionSection printerDescription = getPrinterSection(func, device, connector);
                    CJT.CloudJobTicket newTicket = SettingUtility.fromPrintCapabilities(
                            GcpDescHelper.getFilteredPrinterDescriptionSection(printerDescription, requireNonNull(filterSection)), list);
                    CJT.CloudJobTicket oldTicket = TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType());
                    CJT.CloudJobTicket changedTicket = TicketHelper.mergeForVirtualPrinterTicket(newTicket, oldTicket);
                    // Image content gets photo DPI. CD-label plugin jobs get plugin DPI, the CD
                    // media size and the old margins. Everything else gets non-photo DPI.
                    changedTicket = (printArgs.getMimeType().contains("image/")) ? TicketHelper.setDpiForPhoto(changedTicket, highDpi)
                            : ("application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType())) ? TicketHelper.setCDPluginMargin(
                            TicketHelper.setCDPluginMediaSize(TicketHelper.setDpiForCDPlugin(changedTicket, highDpi, printArgs.pluginParams),
                                    printerDescription, printArgs.pluginParams), oldTicket)
                            : TicketHelper.setDpiForNotPhoto(changedTicket, highDpi);

                    if (printArgs.isPlugin()) {
                        changedTicket = TicketHelper.setPluginDefaultColor(changedTicket, oldTicket);
                    }

                    this.cloudTicket = oldTicket;
                    this.editedTicket = changedTicket;

                    // Changing paper size or borderless mode invalidates edited images. In that
                    // case the user is asked first, and onItemClick2 later commits editedTicket
                    // under the same dialog tag.
                    if (TicketHelper.isPaperSizeOrBorderlessChanged(oldTicket, changedTicket) && imageEdited) {
                        DialogFactory.createEditedImageDeleteDialog(context).show(
                                getSupportFragmentManager(), "edited.image.delete.dialog");
                        return;
                    }

                    TicketHelper.setCloudJobTicket((PrintFunc) func, changedTicket, printArgs.getMimeType());
                    checkNotNull(app, "Application not have").saveSettings();

                    // The preview is rebuilt when the ticket changed for non-CD-label content or
                    // when the device changed. Because && binds tighter than ||, a device change
                    // alone also triggers it. Otherwise, plugin Wi-Fi jobs from print preview only
                    // recheck the lock.
                    if (!TicketHelper.equals(changedTicket, oldTicket)
                            && !"application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType()) || app.isDeviceChanged()) {
                        updatePanel();
                        printArgs.applyJobTicketType(this);
                    } else if ((printArgs.isPlugin() ? checkPluginDevice() : false)
                            && this.device instanceof WifiDevice
                            && printArgs.fromPrintPreview
                            && !DeviceTypeUtil.isDocumentScanner(this.device.getConnector())) {
                        checkPreviewLock(false, false);
                    }

                    this.device = func.getDevice();
                    refreshPreviewTitle();
                    updatePrintEnabled();
                    updateFooterEnabled();
                    updateActionBarButtons();
                    updateNfcPanel(isNfcEnabled());
                } catch (Throwable t) {
                    TheApp.logThrowable("ImagePreviewFragment#onActivityResult(" + requestCode + ")", t);
                }

                if (this.device instanceof WifiDevice && printArgs.fromPrintPreview) {
                    restartDeviceSearch();
                }
                return;
            case 2:
                // Only an OK result that reports edits copies the edited items back into the host
                // list and redraws. imageEdited is updated from any OK result.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    imageEdited = data.getBooleanExtra(EditPreviewActivity.EXTRA_EDITED, false);
                    if (data.getBooleanExtra(EditPreviewActivity.EXTRA_EDITED, false)) {
                        printing = false;
                        try {
                            List items = (List) data.getSerializableExtra(EditPreviewActivity.EXTRA_ITEMS);
                            ImagePrintPreviewHelper.applyResults(requireNonNull(printFunc).getImagePrintPreviewItemList(), items);
                            requireNonNull(previewView).invalidate();
                        } catch (Throwable t) {
                            TheApp.logThrowable(TAG, t);
                        }
                    }
                }
                return;
            // Device selection result. A cancel on a Wi-Fi print-preview job that is not a scanner
            // rechecks the lock. The result is then forwarded to the hosting activity in every
            // case.
            case 101:
                if (resultCode == Activity.RESULT_CANCELED && device instanceof WifiDevice && printArgs.fromPrintPreview
                        && !DeviceTypeUtil.isDocumentScanner(device.getConnector())) {
                    checkPreviewLock(false, false);
                }
                ((PrintPreviewActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the menu item with the given id for content that is not an image.
        if (!printArgs.isImageMime()) {
            requireNonNull(menu).findItem(2131230752).setVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both task kinds and disconnects Wi-Fi Direct before destruction, so no callback
        // reaches a destroyed fragment.
        cancelPrint();
        cancelNfcTask();
        WifiDirectConnector controller = this.deviceController;
        if (controller != null) {
            controller.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops on every pause. Cancelling, hand-over cleanup and cache deletion happen
        // only when the activity is finishing, so a temporary pause keeps the converted pages.
        pollingActive = false;
        if (getActivity().isFinishing()) {
            cancelPrint();
            HandOverController controller = this.handOverControl;
            if (controller != null) {
                controller.cleanup();
            }
            clearCache();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null && !isActivityFinishing()) {
            PrintPreviewHost func = this.printFunc;
            DeviceBase device = func != null ? func.getDevice() : null;
            if (device != null) {
                View view = requireNonNull(actionBar).getCustomView();
                boolean isNoDevice = device instanceof NoDevice;
                // Without a device, edit and add stay enabled only for jobs opened from print
                // preview.
                view.findViewById(R.id.action_edit).setEnabled(!isNoDevice || printArgs.isFromPrintPreview());
                ((ImageButton) view.findViewById(R.id.action_add)).setEnabled(!isNoDevice || printArgs.isFromPrintPreview());
            }
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TheApp app = getTheApp();
        // The device is reloaded from the app default on every resume, because another screen may
        // have changed it.
        DeviceBase base = device = app.getDeviceManager().getDefault();
        pollingActive = true;
        // The offline poll starts only when the status button is visible and a device exists.
        if (updateSettingsVisibility(base instanceof NoDevice)) {
            offlineHandler.post(offlineRunnable);
        }
        TouchPreviewView touchPreviewView = previewView;
        if (touchPreviewView != null && touchPreviewView.getParams().getItemInfoList().size() > 0) {
            refreshPreviewTitle();
        }
        updateFooterEnabled();
        updatePrintEnabled();
        updateNfcPanel(isNfcEnabled());
        requireNonNull(deviceNameText).setText(device.getFriendlyName());
        if (device instanceof NfcDevice && printArgs.fromScan) {
            updateNfcPanel(isNfcEnabled());
            handOverControl = createHandOverControl((NfcDevice) device);
            requireNonNull(nfcPanel).setVisibility(View.VISIBLE);
            requireNonNull(printButton).setVisibility(View.GONE);
            requireNonNull(printButton).setText(2131624056);
        } else {
            requireNonNull(nfcLayout).setVisibility(View.GONE);
            requireNonNull(printButton).setVisibility(View.VISIBLE);
            requireNonNull(printButton).setText(2131624056);
        }
        // When a Wi-Fi Direct address is stored, a controller is created if needed and discovery
        // restarts, because the connection may have dropped while the fragment was paused.
        if (DeviceTypeUtil.hasWidiAddress(app)) {
            if (deviceController == null) {
                deviceController = new WifiDirectConnector(getActivity(), pollHandler, fragmentManager, deviceListener);
            }
            deviceController.setWifiDirectManager(wifiDirectListener);
            deviceController.setWifiDirectSession(wifiDirectManager);
            deviceController.startWifiDirect();
        }

        // Refit the ticket when the system locale has changed.
        Locale locale = Locale.getDefault();
        if (!locale.toString().equals(TheApp.getInstance().getLocale().toString()) && !getActivity().isFinishing()) {
            PrintPreviewHost func = checkNotNull(printFunc, "printFunc");
            CJT.CloudJobTicket cloudJobTicket = TicketHelper.getCloudJobTicket((PrintFunc) func, printArgs.getMimeType());
            IConnector connector = device.getConnector();
            try {
                CDD.PrinterDescriptionSection section = getPrinterSection(func, device, connector);
                boolean noDocEnableForVersion = printArgs.isPlugin() && "ipsplugin.app1".equals(printArgs.getPluginParams().getSrc());
                CDD.PrinterDescriptionSection filterSection = TicketHelper.getFilterSection(context, printArgs.getMimeType(), noDocEnableForVersion);
                CJT.CloudJobTicket fittedTicket = TicketHelper.fitPrintTicket(GcpDescHelper.getFilteredPrinterDescriptionSection(requireNonNull(section),
                        requireNonNull(filterSection)), CJT.CloudJobTicket.getDefaultInstance(), cloudJobTicket);
                boolean highDpi = DeviceTypeUtil.isSingleOutputLaser(connector);
                CJT.CloudJobTicket newTicket;
                if (printArgs.getMimeType().contains("image/")) {
                    newTicket = TicketHelper.setDpiForPhoto(fittedTicket, highDpi);
                } else {
                    newTicket = TicketHelper.setDpiForNotPhoto(fittedTicket, highDpi);
                }
                TicketHelper.setCloudJobTicket((PrintFunc) func, newTicket, printArgs.getMimeType());
                // Only a paper size change rebuilds the preview. The new locale is stored even
                // when refitting failed, so the refit runs once per change.
                if (TicketHelper.isPaperSizeChanged(cloudJobTicket, newTicket)) {
                    printArgs.applyJobTicketType(this);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            TheApp.getInstance().setLocale(locale);
        }
        updatePanel();
        // CD-label jobs still waiting for media retry a reconnect on later resumes. A new InitTask
        // starts only when none exists or the previous one has finished, so at most one runs at a
        // time.
        if (cdLabelPending && !activityCreated) {
            InitTask task = this.initTask;
            if (task == null) {
                (this.initTask = new InitTask()).execute();
            } else if (task.getStatus() == AsyncTaskWithTPE.Status.FINISHED) {
                this.initTask = null;
                (this.initTask = new InitTask()).execute();
            }
        }
        activityCreated = false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    /**
     * An NFC device shows the NFC panel in place of the print button. The hint text depends on
     * whether the phone's NFC is switched on.
     */
    public void updateNfcPanel(boolean nfcEnable) {
        DeviceBase device = this.device;
        if (device != null && device instanceof NfcDevice) {
            requireNonNull(nfcLayout).setVisibility(View.VISIBLE);
            requireNonNull(printButton).setVisibility(View.GONE);
            if (nfcEnable) {
                requireNonNull(nfcHintText).setText(2131624615);
                return;
            }
            requireNonNull(nfcHintText).setText(2131624614);
            return;
        }
        requireNonNull(nfcLayout).setVisibility(View.GONE);
        requireNonNull(printButton).setVisibility(View.VISIBLE);
    }

    /**
     * Button ids follow DialogInterface: -1 is positive and -2 is negative. Several independent
     * tag checks run in sequence, but each dialog carries one tag, so at most one branch acts.
     */
    @Override
    public void onItemClick2(AlertDialogFragment dialog, int resId) {
        final String tag = dialog.getTag();

        if (FILE_PRINT_ERROR_TAG.equals(tag)) {
            // Negative on the print error dialog restores NFC listening. Positive retries the
            // whole print flow without a hand-over event.
            if (resId == -2) {
                BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                        : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
            } else if (resId == -1) {
                PrintPreviewHost func = this.printFunc;
                DeviceBase device = func != null ? func.getDevice() : null;
                if (device != null) {
                    device.getConnector();
                }
                startPrintFlow(null);
            }
        }

        if (VPTASK_TAG.equals(tag)) {
            if (getActivity().isFinishing()) {
                return;
            }
            getActivity().finish();
        } else if (ADS_SHARE_ERROR_TAG.equals(tag) || "share.print.preview.locked".equals(tag)) {
            Intent intent = new Intent(getActivity(), FinddeviceMainActivity.class);
            intent.putExtra(PrintPreviewActivity.EXTRA_FROM_PRINT_PREVIEW, printArgs.isFromPrintPreview());
            startActivityForResult(intent, 101);
        } else if (CAPS_MISMATCH_TAG.equals(tag) && resId == -1) {
            Intent intent = new Intent(getActivity(), FinddeviceMainActivity.class);
            intent.putExtra(PrintPreviewActivity.EXTRA_FROM_PRINT_PREVIEW, printArgs.isFromPrintPreview());
            intent.putExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, "application/vnd.brother-ipsplugin-cdlabel".equals(printArgs.getMimeType()));
            if (printArgs.isPlugin()) {
                intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, printArgs.pluginParams.getModels());
            }
            startActivityForResult(intent, 101);
        }

        // Positive on the no-location dialog for an NFC device asks for location permission. It
        // shows the rationale if the first permission needs one, or else requests the permissions
        // with code 2007 and records the request. If permission is already granted but location is
        // off, it opens location settings. Listening is then restored.
        if ("fmtag.dialog.nfc.handover.no.location".equals(tag)) {
            FragmentActivity activity = this.activity;
            if (activity == null) {
                activity = getActivity();
            }
            if (resId == -2) {
                BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                        : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
            } else if (resId == -1 && isNfcDevice() && activity != null) {
                if (!PermissionHelper.hasPermissions(context, PermissionHelper.locationPermissions(), 23)) {
                    for (String permission : PermissionHelper.locationPermissions()) {
                        if (shouldShowRequestPermissionRationale(permission)) {
                            AppVersionHelper.showPermissionRationale(activity);
                            break;
                        }
                        try {
                            PermissionHelper.requestPermissions(activity, PermissionHelper.locationPermissions(), 2007);
                            LocationUtil.setLocationPermissionShownForOs(activity, true);
                            break;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!LocationUtil.isLocationEnabled(context)) {
                    try {
                        LocationUtil.openLocationSettings(activity);
                    } catch (NullPointerException e) {
                    }
                }
                BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.PrintReady);
            }
        }

        if (FileScanTaskBase.NFC_DISABLE_TAG.equals(tag)) {
            if (resId == -1) {
                // The settings screen opens with request code 100, which falls to the default
                // branch of onActivityResult. The accepted flag stops the dialog from being shown
                // again.
                openNfcSettings();
                storageDialogAccepted = true;
            }
        } else {
            // Declining the input/output confirmation drops the hand-over state and the delayed
            // connector. Accepting prints with the hand-over attached.
            if (INVALID_IO_CONFIRM_TAG.equals(tag)) {
                if (resId == -2) {
                    releaseHandover();
                    resetNetworkConnector();
                } else if (resId == -1) {
                    requestPrint(false);
                }
            }

            // Negative keeps the old paper size inside the new ticket, so the edits stay valid.
            // Positive accepts the new size and discards the edits. Either way the ticket is saved
            // and the same refresh steps as the settings result run.
            if ("edited.image.delete.dialog".equals(tag)) {
                if (resId == -2) {
                    editedTicket = TicketHelper.setOldPaperSizeToNewTicket(editedTicket, cloudTicket);
                } else if (resId == -1) {
                    imageEdited = false;
                }

                TicketHelper.setCloudJobTicket((PrintFunc) printFunc, editedTicket, printArgs.getMimeType());
                checkNotNull(app, "Application not have").saveSettings();

                updatePanel();
                printArgs.applyJobTicketType(this);

                this.device = printFunc.getDevice();
                refreshPreviewTitle();
                updatePrintEnabled();
                updateFooterEnabled();
                updateActionBarButtons();
                updateNfcPanel(isNfcEnabled());
                if (this.device instanceof WifiDevice && printArgs.fromPrintPreview) {
                    restartDeviceSearch();
                }
            }

            // Positive on the firmware dialog opens the update screen for the default device,
            // passing its connector identifier when a connector exists.
            if (DeviceConnectTask.FIRMWARE_UPDATE_TAG.equals(tag) && -1 == resId) {
                final FragmentActivity activity = checkNotNull(this.activity, "activity");
                DeviceBase deviceBase = super.getTheApp().getDeviceManager().getDefault();
                Intent intent = new Intent(activity, FirmwareUpdateActivity.class);
                intent.putExtra("status_device_name", deviceBase.getFriendlyName());
                intent.putExtra("status_inetaddress", deviceBase.getConnector() != null ? deviceBase.getConnector().getConnectorIdentifier().toString() : null);
                startActivity(intent);
            }
        }
    }

    public void cancelPrint() {
        AsyncTaskWithTPE<?, ?, ?> task = this.printTask;
        if (task != null) {
            // The field is cleared before cancel, so cancel callbacks that read printTask see no
            // task.
            this.printTask = null;
            task.cancel(true);
        }
    }

    public void cancelNfcTask() {
        AsyncTaskWithTPE<?, ?, ?> task = nfcPrintTask;
        if (task != null) {
            // Cancelling verification restores NFC listening, so the user can touch the tag again.
            BBeamControlFragmentBase.setNfcListenMode(fragmentManager, isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                    : BBeamControlFragmentBase.NfcListenMode.UrlOnly);
            nfcPrintTask = null;
            task.cancel(true);
        }
    }

    /**
     * Holds the parsed fragment arguments and acts as the base for the content modes. The base
     * applyJobTicketType only tells the host which ticket type to use; the subclasses add
     * conversion and preview. The footer-switch and cleanup hooks do nothing unless a mode
     * overrides them.
     */
    private static class PrintArgs {
        private List<Uri> sourceUris;
        private UUID uuid;
        private OfficeJobTicket officeTicket;
        private PluginPrintIntentActivity.PluginPrintParams pluginParams;
        private String mimeType = "";
        protected Uri sourceUri = requireNonNull(Uri.parse("file:///for.example.pdf"));
        private boolean fromPrintPreview = false;
        private boolean pluginMode = false;
        private boolean fromScan = false;
        private boolean attachAutoRemove = false;

        /**
         * Requires arguments and a UUID, and throws IllegalArgumentException otherwise. A URI list
         * in EXTRA_DATA takes precedence; a single Uri replaces sourceUri only when there is no
         * list. The MIME type comes, in order of priority, from the map-print flag, a CD-app
         * plugin, any plugin, or EXTRA_TYPE. A null result throws.
         */
        public static PrintArgs parseArguments(PrintArgs self, Fragment fragment) {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) throw new IllegalArgumentException("getArguments()=null");
            Serializable serializableUuid = arguments.getSerializable("extra.uuid");
            if (serializableUuid == null || ((serializableUuid instanceof UUID) == false))
                throw new IllegalArgumentException("getSerializable( EXTRA_SERIALIZE_UUID )=null or wrong");
            self.fromPrintPreview = arguments.getBoolean(PrintPreviewActivity.EXTRA_FROM_PRINT_PREVIEW, false);
            self.fromScan = arguments.getBoolean(PrintPreviewActivity.EXTRA_FROM_SCAN, false);

            self.uuid = (UUID) serializableUuid;

            self.sourceUris = arguments.getParcelableArrayList(ImagePreviewFragment.EXTRA_DATA);
            if (self.sourceUris == null) {
                Uri parcelableUri = arguments.getParcelable(ImagePreviewFragment.EXTRA_DATA);
                if (parcelableUri != null) {
                    self.sourceUri = parcelableUri;
                }
            }

            self.pluginMode = arguments.getBoolean(PluginPrintIntentActivity.EXTRA_PLUGIN_FLAG, false);

            if (self.pluginMode) {
                Serializable serializableParams = arguments.getSerializable(PluginPrintIntentActivity.EXTRA_PARAMS);
                // Plugin mode without valid plugin params fails here, before any plugin check can
                // dereference them.
                if (serializableParams == null || ((serializableParams instanceof PluginPrintIntentActivity.PluginPrintParams) == false)) {
                    throw new IllegalArgumentException("Plugin parameter invalid");
                }
                self.pluginParams = (PluginPrintIntentActivity.PluginPrintParams) serializableParams;
            }

            if (arguments.getBoolean("com.obvovan.mfc.mapprint", false)) {
                self.mimeType = "application/vnd.brother-mapprint";
            } else if (self.pluginMode && self.pluginParams.isFromCDApp()) {
                self.mimeType = "application/vnd.brother-ipsplugin-cdlabel";
            } else if (self.pluginMode) {
                self.mimeType = "application/vnd.brother-ipsplugin";
            } else {
                self.mimeType = arguments.getString(ImagePreviewFragment.EXTRA_TYPE);
            }
            if (self.mimeType == null)
                throw new IllegalArgumentException("getString( EXTRA_M_TYPE )=null or wrong");

            self.officeTicket = (OfficeJobTicket) arguments.getSerializable(EXTRA_OFFICE_JOB_TICKET);
            self.attachAutoRemove = arguments.getBoolean(EXTRA_ATTACH_AUTO_REMOVE, false);
            return self;
        }

        /**
         * A null MIME type skips setting the ticket type, and an info line is logged.
         */
        public void applyJobTicketType(ImagePreviewFragment self) {
            String mime = getMimeType();
            if (mime == null) {
                AppLog.info(TAG, "executePreview no mime skip.");
                return;
            }

            PrintPreviewHost func = checkNotNull(self.printFunc, "func");
            func.setCloudJobTicketType(mime);
        }

        public String getMimeType() {
            return mimeType;
        }

        public OfficeJobTicket getOfficeTicket() {
            return officeTicket;
        }

        public PluginPrintIntentActivity.PluginPrintParams getPluginParams() {
            return pluginParams;
        }

        public List<Uri> getSourceUris() {
            return sourceUris;
        }

        public Uri getSourceUri() {
            return sourceUri;
        }

        public UUID getUuid() {
            return uuid;
        }

        public boolean isAttachAutoRemove() {
            return attachAutoRemove;
        }

        public boolean isPlugin() {
            return pluginMode;
        }

        public boolean isFromPrintPreview() {
            return fromPrintPreview;
        }

        public boolean isImageMime() {
            String mime = mimeType;
            return mime != null && mime.contains("image/");
        }

        public void onFooterSwitchClick(ImagePreviewFragment self, View view) {
        }

        public void cleanup() {
        }

        protected void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Reconnects the Wi-Fi device on a background thread. Failures are stored in error and logged,
     * not rethrown. onPostExecute runs on the UI thread and, once CD-label media is present,
     * re-applies the device change and clears cdLabelPending.
     */
    private class InitTask extends AsyncTaskWithTPE<Void, Void, Void> {
        private Throwable error = null;

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            try {
                PrinterSetup.reconnectWifiDevice();
            } catch (RuntimeException e) {
                e.printStackTrace();
                error = e;
            } catch (Throwable t) {
                t.printStackTrace();
                TheApp.logThrowable(TAG, t);
                error = t;
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ImagePreviewFragment fragment = ImagePreviewFragment.this;
            if (fragment.hasCdLabelSize((PrintFunc) fragment.printFunc)) {
                fragment.onDeviceChanged();
                fragment.cdLabelPending = false;
            }
        }
    }

    /**
     * Email content that can be shown as HTML or as plain text. The current MIME type selects the
     * source URI and the conversion ticket, and the footer button switches between the two forms.
     */
    private static class EmailMode extends CloudMode {
        private String bodyText = "";
        private String subject = "";
        private Uri htmlUri = null;
        private Uri plainUri = null;
        private TextPrinterBase.EmailHeaderParams emailHeader = new TextPrinterBase.EmailHeaderParams();

        private EmailMode() {
            super();
        }

        /**
         * Reads the plain text and the body from the file paths in the arguments, using empty text
         * when a path is missing. The HTML source is the long image URI. The switch button appears
         * only when both an HTML URI and non-empty plain text exist.
         */
        public static EmailMode initEmail(EmailMode self, ImagePreviewFragment fragment) {
            parseArguments(self, fragment);

            Bundle arg = fragment.getArguments();

            String textPath = arg.getString("intent_email_text_from_mail_path", "");
            File text = TextUtils.isEmpty(textPath) ? null : new File(textPath);
            String plainText = text == null ? "" : FileOperations.readText(text);

            String path = arg.getString("intent_email_body_path", "");
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            self.bodyText = file == null ? "" : FileOperations.readText(file);
            self.subject = arg.getString(Intent.EXTRA_SUBJECT, "");
            self.plainUri = text == null ? null : Uri.fromFile(text);
            self.htmlUri = arg.getParcelable(ImagePreviewFragment.EXTRA_LONG_IMAGE);
            self.emailHeader = (TextPrinterBase.EmailHeaderParams) arg.getSerializable(EXTRA_EMAIL_HEADER_PARAMS);

            if (self.htmlUri != null && !TextUtils.isEmpty(plainText)) {
                requireNonNull(fragment.footerSwitchButton).setVisibility(View.VISIBLE);
                requireNonNull(fragment.footerSwitchButton).setImageResource(2131165718);
                return self;
            }
            requireNonNull(fragment.footerSwitchButton).setVisibility(View.GONE);
            return self;
        }

        public static EmailMode createEmail(ImagePreviewFragment self) {
            return initEmail(new EmailMode(), self);
        }

        @Override
        public Uri getSourceUri() {
            return "text/html".equals(getMimeType()) ? htmlUri : plainUri;
        }

        /**
         * Switches the MIME type between HTML and plain text, provided the target source exists.
         * It updates the icon, refits the ticket for the new type, re-runs the preview and records
         * which form was chosen. Example: with "text/html" and a plain URI present, the type
         * becomes "text/plain".
         */
        @Override
        public void onFooterSwitchClick(ImagePreviewFragment self, View view) {
            AppLog.verbose(TAG, "onClickFooterSwitchButton()");

            PrintPreviewActivity activity = (PrintPreviewActivity) requireNonNull(self.activity);
            ImageButton button = (ImageButton) requireNonNull(view);
            String mimeType = getMimeType();

            if ("text/html".equals(mimeType) && plainUri != null) {
                requireNonNull(button).setImageResource(2131165717);
                setMimeType("text/plain");
                self.initCloudTicket("text/plain");
                applyJobTicketType(self);
                self.updatePanel();
                BfirstLogUtils.setBfLogEmailData(false);
                return;
            }
            if ("text/plain".equals(mimeType) && htmlUri != null) {
                requireNonNull(button).setImageResource(2131165718);
                setMimeType("text/html");
                self.initCloudTicket("text/html");
                applyJobTicketType(self);
                self.updatePanel();
                BfirstLogUtils.setBfLogEmailData(true);
            }
        }

        /**
         * The plain-text copy is always deleted. The HTML image is deleted only when auto-remove
         * was requested.
         */
        @Override
        public void cleanup() {
            super.cleanup();
            FileOperations.deleteFile(plainUri);
            if (isAttachAutoRemove()) {
                FileOperations.deleteFile(htmlUri);
            }
        }

        /**
         * Plain text converts to JPEG at quality 50. HTML is divided into PNG images at quality
         * 100. Both carry the email header. Any other MIME type throws.
         */
        @Override
        protected CloudConvertJobTicket createConvertTicket(ImagePreviewFragment self, String mimeType) {
            if ("text/plain".equals(mimeType)) {
                TextJobTicket jobTicket = new TextJobTicket();
                jobTicket.setCompressFormat(Bitmap.CompressFormat.JPEG);
                jobTicket.setCompressQuality(50);
                jobTicket.setEmailHeader(emailHeader);
                return jobTicket;
            }

            if (!"text/html".equals(mimeType)) {
                throw new RuntimeException("unsupported mime");
            }

            ImageDivideJobTicket jobTicket = new ImageDivideJobTicket();
            jobTicket.setCompressFormat(Bitmap.CompressFormat.PNG);
            jobTicket.setCompressQuality(100);
            jobTicket.setEmailHeader(emailHeader);
            return jobTicket;
        }
    }

    /**
     * Shared text whose preview comes from the long-image URI passed in the arguments. The text is
     * also written to "email.txt.cache" in the function's cache directory.
     */
    private static class TextMode extends CloudMode {
        private String text = "";
        private String subject = "";
        private Uri uri = null;

        private TextMode() {
            super();
        }

        public static TextMode initText(TextMode self, ImagePreviewFragment fragment) {
            parseArguments(self, fragment);

            Bundle bundle = fragment.getArguments();
            String text = bundle.getString(Intent.EXTRA_TEXT, "");
            TheDir dir = resolveDir(self, fragment);
            FileOperations.writeText(new File(dir.getDir(), "email.txt.cache"), text);
            self.subject = bundle.getString(Intent.EXTRA_SUBJECT, "");
            self.uri = bundle.getParcelable(ImagePreviewFragment.EXTRA_LONG_IMAGE);

            return self;
        }

        public static TextMode createText(ImagePreviewFragment self) {
            return initText(new TextMode(), self);
        }

        /**
         * During onActivityCreated this runs before printFunc is assigned, so the directory
         * usually comes from looking up the UUID. TheDir.Cache is used when that lookup does not
         * find a preview host.
         */
        private static TheDir resolveDir(TextMode self, ImagePreviewFragment fragment) {
            PrintPreviewHost func = fragment.printFunc;
            if (func != null) {
                return func.getTheDir();
            }

            FuncBase funcBase = ((TheApp) fragment.getActivity().getApplication()).getFuncs().get(self.getUuid());
            if (funcBase instanceof PrintPreviewHost) {
                return ((PrintPreviewHost) funcBase).getTheDir();
            }

            return TheDir.Cache;
        }

        @Override
        public Uri getSourceUri() {
            return uri;
        }

        @Override
        public void cleanup() {
            super.cleanup();

            if (isAttachAutoRemove()) {
                FileOperations.deleteFile(uri);
            }
        }

        @Override
        protected CloudConvertJobTicket createConvertTicket(ImagePreviewFragment self, String mimeType) {
            // Passes only when mimeType is a substring of "text/html". "text/html" itself passes
            // and "text/plain" throws.
            if ("text/html".contains(mimeType) == false) {
                throw new RuntimeException("unsupported mime");
            }

            ImageDivideJobTicket jobTicket = new ImageDivideJobTicket();
            jobTicket.setCompressFormat(Bitmap.CompressFormat.PNG);
            jobTicket.setCompressQuality(100);
            jobTicket.setSubject(subject);
            return jobTicket;
        }
    }

    /**
     * Documents that need conversion: PDF, plain text, and office formats. createConvertTicket
     * picks a local or cloud converter for each type.
     */
    private static class FileMode extends CloudMode {
        private static final String TAG_NAME = "" + FileMode.class.getSimpleName();

        private FileMode() {
            super();
        }

        public static FileMode createFile(ImagePreviewFragment self) {
            return (FileMode) parseArguments(new FileMode(), self);
        }

        /**
         * True when any 64-bit ABI is arm64-v8a or x86_64, or any 32-bit ABI is x86 or
         * armeabi-v7a. It gates local PDF conversion.
         */
        private boolean hasSupportedAbi() {
            String[] abis32 = Build.SUPPORTED_32_BIT_ABIS;
            String[] abis64 = Build.SUPPORTED_64_BIT_ABIS;

            if ((abis64 != null) && (abis64.length > 0)) {
                for (String abi : abis64) {
                    if ("arm64-v8a".equals(abi) || "x86_64".equals(abi)) {
                        return true;
                    }
                }
            }

            if ((abis32 != null) && (abis32.length > 0)) {
                for (String abi : abis32) {
                    if ("x86".equals(abi) || "armeabi-v7a".equals(abi)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Feeds the file in 4096-byte chunks to the universal detector until it is done or the
         * input ends. If a charset is detected it is used; otherwise UTF-8. I/O errors keep UTF-8.
         * The path is read directly from the URI, so only file-path URIs can be read.
         */
        protected Charset detectCharset(Uri uri) {
            Charset defaultCharset = Charset.forName("UTF-8");

            byte[] buf = new byte[4096];
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(uri.getPath());

                UniversalDetector detector = new UniversalDetector(null);

                int nread;
                while ((nread = fileInputStream.read(buf)) > 0 && !detector.isDone()) {
                    detector.handleData(buf, 0, nread);
                }

                detector.dataEnd();

                String charsetName = detector.getDetectedCharset();
                if (charsetName != null) {
                    Charset guessCharset = Charset.forName(charsetName);
                    if (guessCharset != null) {
                        defaultCharset = guessCharset;
                    }
                }

                detector.reset();
            } catch (IOException e) {
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException ignored) {
                }
            }

            return defaultCharset;
        }

        @Override
        protected CloudConvertJobTicket createConvertTicket(ImagePreviewFragment self, String mimeType) {
            if ("application/pdf".equals(mimeType)) {
                CJT.CloudJobTicket cloudJobTicket = TicketHelper.getCloudJobTicket((PrintFunc) self.printFunc, self.printArgs.getMimeType());

                int pdfConvert = GcpDescHelper.getPdfConvertModeItemFromTicket(cloudJobTicket.getPrint());

                boolean isPJ = self.device != null && self.device.getFriendlyName().toUpperCase().contains("PJ-");

                // markNotReady is true for a device whose name contains the tested prefix when the
                // local-convert preference is not set or there is no context. That forces cloud
                // conversion.
                boolean markNotReady = (self.context == null ||
                        !self.context.getSharedPreferences("shared_prefs_pdf_local_convert", Context.MODE_PRIVATE).getBoolean(
                                "shared_prefs_pdf_local_convert_key", false))
                        && isPJ;

                // Local conversion needs convert mode 1, a supported ABI, and markNotReady false.
                // The page size is the media size in microns divided by 100. Example: 210000 by
                // 297000 microns gives 2100 by 2970. If an exception happens before assignment,
                // width stays 2100 and height falls back to 2970.
                if (pdfConvert == 1 && hasSupportedAbi() && markNotReady == false) {
                    int width = 2100;
                    int height;

                    try {
                        CJT.MediaSizeTicketItem mediaSizeTicketItem = checkNotNull(cloudJobTicket.getPrint(), "CloudJobTicket#print").getMediaSize();
                        width = mediaSizeTicketItem.getWidthMicrons() / 100;
                        height = mediaSizeTicketItem.getHeightMicrons() / 100;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        height = 2970;
                    }

                    return new PdfLocalJobTicket(width, height, true, self.dialogInput);
                }

                // A cloud PDF ticket carries the file id of the previous cloud task, when there is
                // one.
                CloudConvertJobTicket ticket = new PdfJobTicket();
                if (self.cloudTask != null) {
                    ticket.setFileId(self.cloudTask.getCloudConvertJobTicket().getFileId());
                }
                return ticket;
            }

            if ("text/plain".equals(mimeType)) {
                Uri uri = checkNotNull(self.printArgs.getSourceUri(), "getSrcUri()");
                return new TextJobTicketV2().setCharset(detectCharset(uri));
            }

            // Excel requires the office ticket from the arguments and its sheet settings, and
            // fails with a check exception when either is missing. Only the settings and the file
            // id are copied into a new ticket.
            if (MimeTypes.EXCEL_MIME_TYPES.contains(mimeType)) {
                OfficeJobTicket ticket = self.printArgs.getOfficeTicket();
                OfficeJobTicket excelTicket = new OfficeJobTicket();
                OfficeJobTicket argsTicket = checkNotNull(ticket, "excel argsOfficeJobTicket not have.");

                excelTicket.setExcelPrinterSettingList(checkNotNull(argsTicket.getExcelPrinterSettingList(), "ExcelPrinterSettingList not have"));
                excelTicket.setFileId(argsTicket.getFileId());
                return excelTicket;
            }

            CloudConvertJobTicket ticket = new OfficeJobTicket();
            if (self.cloudTask != null) {
                ticket.setFileId(self.cloudTask.getCloudConvertJobTicket().getFileId());
            }
            return ticket;
        }
    }

    /**
     * Images rendered locally by the virtual printer, with no cloud conversion.
     */
    private static class ImageMode extends PrintArgs {
        private ImageMode() {
            super();
        }

        public static ImageMode createImage(Fragment fragment) {
            return (ImageMode) parseArguments(new ImageMode(), fragment);
        }

        /**
         * Builds virtual-printer params from the content-typed ticket, with borderless sizing
         * applied, and rebuilds the layout. If the params differ from the last run, it renders
         * again with a CdLabelPreviewTask. Otherwise it only rechecks the lock and pushes new
         * preview params to the view when those changed.
         */
        @Override
        public void applyJobTicketType(ImagePreviewFragment self) {
            AppLog.debug(TAG, "executePreviewImages");

            super.applyJobTicketType(self);

            Context context = checkNotNull(self.context, "context");
            PrintPreviewHost func = checkNotNull(self.printFunc, "func");
            TheApp app = checkNotNull(self.app, "app");
            CJT.CloudJobTicket ticket = applyContentType(TicketHelper.getCloudJobTicket((PrintFunc) func, self.printArgs.getMimeType()), self.printArgs);

            PipedVirtualPrinter.Params convertTask = self.convertTask;
            PipedVirtualPrinter.Params params = (PipedVirtualPrinter.Params) new PipedVirtualPrinter.Params(ticket).setOutDir(
                    func.getTheDir().getDir()).setOutputFormat("printable.%03d.jpg.cache");
            ImagePrintPreviewItemList itemList = func.getImagePrintPreviewItemList();
            CdLabelPreviewParams oldPreviewParams = self.previewParams;
            CdLabelPreviewParams cdLabelPreviewParams = oldPreviewParams != null ?
                    new CdLabelPreviewParams(oldPreviewParams).applyTicket(context, ticket) :
                    ((CdLabelPreviewParams) new CdLabelPreviewParams(context, itemList, ticket).setCheckboxVisibility(8));
            CJT.CloudJobTicket oldTicket = (convertTask == null) ? null : convertTask.getCloudJobTicket();

            CJT.CloudJobTicket newTicket = TicketHelper.changeImageSizeForBorderless(params.getCloudJobTicket());
            params.setTicket(newTicket);

            try {
                ImagePrintPreviewItemList currentList = func.getImagePrintPreviewItemList();
                func.setCloudJobTicketType(getMimeType());
                // A paper size or borderless change discards manual edits through autoLayout.
                // Otherwise autoLayoutWithEdit keeps the user's edits, using the current item
                // list.
                if (TicketHelper.isPaperSizeOrBorderlessChanged(oldTicket, newTicket)) {
                    currentList.autoLayout(app.getBaseContext(), TicketHelper.getCloudJobTicket((PrintFunc) func, getMimeType()));
                } else {
                    currentList.autoLayoutWithEdit(app.getBaseContext(), TicketHelper.getCloudJobTicket((PrintFunc) func, getMimeType()), itemList);
                }
                func.setImagePrintPreviewItemList(currentList);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (TicketHelper.isPaperSizeOrBorderlessChanged(oldTicket, newTicket)) {
                for (ImagePrintPreviewItem item : itemList) {
                    PaperViewParam dstParams = item.getPaperViewParam();
                    EdittorPaperSize ps = dstParams.getPaperSize();
                    PointFF orgDpi = new PointFF(newTicket.getPrint().getDpi().getHorizontalDpi(), newTicket.getPrint().getDpi().getVerticalDpi());
                    dstParams.setDpi(orgDpi);

                    try {
                        float r = dstParams.getBitmapRotate();
                        BitmapFactory.Options options = BitmapUtil.getBitmapFactoryOptions(context, item.getSourceBitmapUri());
                        int w = options.outWidth;
                        int h = options.outHeight;
                        if (newTicket.getPrint().getMargins().getTopMicrons() != 0) {
                            // Each image is fitted to the page at the new DPI. Width and height
                            // are swapped when the rotation is not a multiple of 180. Example:
                            // r=90 with a 4000x3000 image fits as 3000x4000. A non-zero top margin
                            // fits the whole image; zero (borderless) fills the page.
                            dstParams.setBitmapAutoLayout(
                                    ps.getFitInRect(orgDpi, r % 180 == 0 ? w : h, r % 180 == 0 ? h : w,
                                            PaperViewParam.FitInMode.FIT_TO_PAGE_WITH_AUTO_ROTATE));
                        } else {
                            dstParams.setBitmapAutoLayout(
                                    ps.getFitInRect(orgDpi, r % 180 == 0 ? w : h, r % 180 == 0 ? h : w,
                                            PaperViewParam.FitInMode.FILL_PAGE_WITH_AUTO_ROTATE));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (params.equals(convertTask) == false) {
                AppLog.debug(TAG, "executePrintPreviewImages() " + CdLabelPreviewTask.class.getSimpleName() + "#execute");

                self.previewParams = cdLabelPreviewParams;
                self.convertTask = params;

                PipedVirtualPrinter printer = new PipedVirtualPrinter(context, params);
                // Old printable files are removed before rendering. CD-label mode applies only to
                // 120000 by 120000 micron media from the CD app, and DPI comes from the plugin
                // params or is 0.
                itemList.removePrintableBitmapFiles();
                boolean cdLabelSize = ticket.getPrint().getMediaSize().getWidthMicrons() == 120000
                        && ticket.getPrint().getMediaSize().getHeightMicrons() == 120000;
                self.printTask = new CdLabelPreviewTask(self, printer, itemList)
                        .setCdLabel(cdLabelSize && getPluginParams() != null && getPluginParams().isFromCDApp())
                        .setPrintDpi(getPluginParams() != null ? getPluginParams().getDpi() : 0)
                        .setNfcListenMode(self.isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                                : BBeamControlFragmentBase.NfcListenMode.UrlOnly)
                        .setCallback(self).setPreviewParams(cdLabelPreviewParams)
                        .setPreviewView(checkNotNull(self.previewView, "touchPreviewView"))
                        .setProgressDialog(DialogFactory.createConvertProgressDialog(context))
                        .setFragmentManager2(self.fragmentManager).setDialogTag(VPTASK_TAG).execute();
                return;
            }

            if ((self.printArgs.isPlugin() ? self.checkPluginDevice() : false) && self.device instanceof WifiDevice
                    && self.printArgs.fromPrintPreview
                    && !DeviceTypeUtil.isDocumentScanner(self.device.getConnector())) {
                self.checkPreviewLock(false, false);
            }

            if (cdLabelPreviewParams.equals(oldPreviewParams) == false) {
                AppLog.debug(TAG, "executePrintPreviewImages() TouchPreviewView update");

                self.previewParams = cdLabelPreviewParams;

                TouchPreviewView touchPreviewView = requireNonNull(self.previewView);
                // Only the layout changed, so the view is updated without rendering again.
                touchPreviewView.setParams(cdLabelPreviewParams);
                touchPreviewView.invalidate();
                return;
            }
            AppLog.debug(TAG, "executePrintPreviewImages() update Unnecessary");
        }
    }

    /**
     * Content converted in two stages: a PrintPreviewTask fetches or converts the source to page
     * images, then a CdLabelPreviewTask renders them locally with the virtual printer.
     * applyJobTicketType compares new parameters with the cached cloudTask and convertTask to run
     * only the stage that is needed.
     */
    private abstract static class CloudMode extends PrintArgs {
        private CloudMode() {
            super();
        }

        private boolean isMediaSizeChanged(CJT.CloudJobTicket oldTicket, CJT.CloudJobTicket newTicket) {
            CJT.MediaSizeTicketItem oldMediaSize = oldTicket.getPrint().getMediaSize();
            CJT.MediaSizeTicketItem newMediaSize = newTicket.getPrint().getMediaSize();
            // With no old media size the answer is false, so a first ticket never counts as a size
            // change.
            return oldMediaSize != null && !oldMediaSize.equals(newMediaSize);
        }

        private void setAllChecked(ImagePrintPreviewItemList itemList, boolean checked) {
            for (ImagePrintPreviewItem item : itemList) {
                item.setChecked(checked);
            }
        }

        /**
         * Copies the checked state from each preview item whose source URI list contains the
         * item's URI. Every item is returned, checked or not, and the items are changed in place.
         */
        private ImagePrintPreviewItemList keepCheckedItems(ImagePrintPreviewItemList itemList, CdLabelPreviewParams previewParams) {
            ImagePrintPreviewItemList result = new ImagePrintPreviewItemList();
            List printItems = previewParams.getItemInfoList();
            for (ImagePrintPreviewItem item : itemList) {
                for (PrintItem printItem : (List<PrintItem>) printItems) {
                    ImagePrintPreviewItem previewItem = printItem instanceof ImagePrintPreviewItem ? (ImagePrintPreviewItem) printItem : null;
                    if (previewItem != null && previewItem.getSourceBitmapUriList().contains(item.getSourceBitmapUri())) {
                        item.setChecked(previewItem.isChecked());
                    }
                }
                result.add(item);
            }
            return result;
        }

        /**
         * Non-text content always needs a new conversion. Text and HTML need one only when media
         * size or DPI changed. Example: plain text with only the duplex changed returns false.
         */
        private boolean needsReconvert(CJT.CloudJobTicket oldTicket, CJT.CloudJobTicket newTicket, String mime) {
            if (!"text/html".equals(mime) && !"text/plain".equals(mime)) {
                return true;
            }

            return isMediaSizeChanged(oldTicket, newTicket) || isDpiChanged(oldTicket, newTicket);
        }

        private boolean isDpiChanged(CJT.CloudJobTicket oldTicket, CJT.CloudJobTicket newTicket) {
            CJT.DpiTicketItem oldDpi = oldTicket.getPrint().getDpi();
            CJT.DpiTicketItem newDpi = newTicket.getPrint().getDpi();
            return oldDpi != null && !oldDpi.equals(newDpi);
        }

        /**
         * Picks one of three outcomes. A full re-conversion when the source, text params or PDF
         * convert mode differ and a reconversion is needed; a local re-render when only the
         * printer params differ; or a view refresh when only the preview layout changed. The
         * file-id handling in createConvertTicket depends on cloudTask still holding the previous
         * task when this runs.
         */
        @Override
        public void applyJobTicketType(final ImagePreviewFragment self) {
            AppLog.debug(TAG, "executePreview");
            super.applyJobTicketType(self);

            final Context context = checkNotNull(self.context, "context");
            PrintPreviewHost func = checkNotNull(self.printFunc, "func");
            String mimeType = checkNotNull(self.printArgs.getMimeType(), "mime");
            Uri sourceUri = checkNotNull(self.printArgs.getSourceUri(), "getSrcUri()");
            CJT.CloudJobTicket ticket = TicketHelper.getCloudJobTicket((PrintFunc) func, self.printArgs.getMimeType());

            ImagePrintPreviewItemList itemList = func.getImagePrintPreviewItemList();
            PrintPreviewTask.TaskParams cloudTask = self.cloudTask;
            PrintPreviewTask.TaskParams task = new PrintPreviewTask.TaskParams(ticket)
                    .setDlFileNameFormat("download.%03d.jpg.cache")
                    .setOutDir(func.getTheDir().getDir())
                    .setOutUriList(cloudTask != null ? cloudTask.getOutUriList() : new ArrayList<>())
                    .setSrcMime(mimeType).setSrcUri(sourceUri)
                    .setCloudConvertJobTicket(createConvertTicket(self, mimeType).setCloudJobTicket(ticket));

            PipedVirtualPrinter.Params convertTask = self.convertTask;
            PipedVirtualPrinter.Params params;
            if (convertTask == null) {
                params = (PipedVirtualPrinter.Params) new PipedVirtualPrinter.Params(ticket)
                        .setOutDir(func.getTheDir().getDir())
                        .setOutputFormat("printable.%03d.jpg.cache").setMimeType(mimeType);
            } else {
                params = (PipedVirtualPrinter.Params) new PipedVirtualPrinter.Params(convertTask)
                        .setTicket(ticket).setMimeType(mimeType);
            }

            CdLabelPreviewParams oldPreviewParams = self.previewParams;
            CdLabelPreviewParams previewParams = oldPreviewParams == null ? new CdLabelPreviewParams(context, ticket)
                    : new CdLabelPreviewParams(oldPreviewParams).applyTicket(context, ticket);

            if (task.equals(cloudTask) == false
                    || ("text/plain".equals(mimeType) && params.equals(convertTask) == false)
                    || ("application/pdf".equals(mimeType) && params.getConvertMode() != convertTask.getConvertMode())) {
                AppLog.debug(TAG, "executePreview() CloudConverterTask#execute@1");

                // Without a previous conversion, with a needed reconversion or with a changed MIME
                // type, the cached tasks are replaced and the preview is cleared. Otherwise
                // control falls through to the local re-render below.
                if (self.convertTask == null || needsReconvert(self.convertTask.getCloudJobTicket(), params.getCloudJobTicket(), mimeType)
                        || !params.mimeType.equals(convertTask.mimeType)) {
                    self.cloudTask = task;
                    self.convertTask = params;
                    self.previewParams = previewParams;

                    previewParams.getItemInfoList().clear();
                    checkNotNull(self.previewView, "touchPreviewView").invalidate();

                    PipedVirtualPrinter noProgressHost = null;
                    // For PDF, a fresh conversion clears the file id that createConvertTicket
                    // copied from the old task.
                    if (convertTask != null && "application/pdf".equals(mimeType)) {
                        self.cloudTask.getCloudConvertJobTicket().setFileId(null);
                    }

                    PipedVirtualPrinter pipedVirtualPrinter = new PipedVirtualPrinter(context, params);
                    // Old page files are deleted and the list emptied, because the cloud task
                    // fills it with new pages.
                    itemList.removeFiles().clear();

                    final CloudMode mode = this;
                    self.printTask = new PrintPreviewTask(self, self.cloudTask, pipedVirtualPrinter.getOptions().getPagesPerSheet())
                            .setPreviewItems(itemList).setPrintListener(self).setPreviewParams(previewParams).setPasswordCallback(() -> {
                                String pwNotMatch = context.getString(2131625022);
                                String message = self.dialogInput != null && !self.dialogInput.isEmpty() ? context.getString(2131624163) : pwNotMatch;

                                DialogFactory.createInputDialog(context, message, "", "", true, (dialog, which, input) -> {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        self.dialogInput = input;
                                        mode.applyJobTicketType(self);
                                        return;
                                    }
                                    Activity activity = self.getActivity();
                                    Objects.requireNonNull(activity);
                                    activity.finish();
                                }).show(self.fragmentManager, FileScanTaskBase.NFC_DISABLE_TAG);
                            }).setPreviewView(checkNotNull(self.previewView, "touchPreviewView"))
                            .setPrintJob(
                                    ("text/plain".equals(mimeType) && params.getPagesPerSheet() == 1)
                                            || ("text/html".equals(mimeType) && params.getPagesPerSheet() == 1) ? noProgressHost
                                            : pipedVirtualPrinter)
                            .setProgressDialog(DialogFactory.createConvertProgressDialog(context))
                            .setDialogTag(CLOUD_CONVERT_TAG).setFragmentManager2(self.fragmentManager).execute();
                    return;
                }
            }

            // Only the local printer params changed. A media size change checks every page. A
            // pages-per-sheet change keeps only the checked pages when the new value is above 1
            // and checks them all. An unchanged value checks every page.
            if (params.equals(convertTask) == false) {
                AppLog.debug(TAG, "executePreview() CloudConverterTask#execute@2");

                self.convertTask = params;
                self.previewParams = previewParams;

                itemList.removePrintableBitmapFiles();

                if (convertTask != null && isMediaSizeChanged(convertTask.getCloudJobTicket(), params.getCloudJobTicket())) {
                    setAllChecked(itemList, true);
                } else if (convertTask != null && params.pagesPerSheet != convertTask.pagesPerSheet) {
                    // Example: pages 1 and 3 of 5 checked and switched to 2 per sheet means only
                    // those two pages are rendered. Switching back to 1 per sheet keeps all five
                    // with their restored checks.
                    ImagePrintPreviewItemList checkedItems = filterCheckedItems(keepCheckedItems(itemList, self.previewParams));
                    if (params.pagesPerSheet != 1) {
                        setAllChecked(checkedItems, true);
                        itemList = checkedItems;
                    }
                } else if (convertTask != null && params.pagesPerSheet == convertTask.pagesPerSheet) {
                    setAllChecked(itemList, true);
                }

                PipedVirtualPrinter printer = new PipedVirtualPrinter(context, params);
                self.printTask = new CdLabelPreviewTask(self, printer, itemList)
                        .setNfcListenMode(self.isNfcDevice() ? BBeamControlFragmentBase.NfcListenMode.PrintReady
                                : BBeamControlFragmentBase.NfcListenMode.UrlOnly)
                        .setCallback(self).setPreviewParams(previewParams)
                        .setPreviewView(checkNotNull(self.previewView, "touchPreviewView"))
                        .setProgressDialog(DialogFactory.createConvertProgressDialog(context))
                        .setDialogTag(VPTASK_TAG).setFragmentManager2(self.fragmentManager).execute();
                return;
            }

            if (self.device instanceof WifiDevice && self.printArgs.fromPrintPreview
                    && !DeviceTypeUtil.isDocumentScanner(self.device.getConnector())) {
                self.checkPreviewLock(false, false);
            }

            if (previewParams.equals(oldPreviewParams) == false) {
                AppLog.debug(TAG, "executePreview() TouchPreviewView update");

                self.previewParams = previewParams;

                TouchPreviewView touchPreviewView = requireNonNull(self.previewView);
                touchPreviewView.setParams(previewParams);
                touchPreviewView.selectViewMode(ScaleMode.UNKNOWN);
                touchPreviewView.invalidate();
                return;
            }
            AppLog.debug(TAG, "executePreview() update Unnecessary");
        }

        public ImagePrintPreviewItemList filterCheckedItems(ImagePrintPreviewItemList itemList) {
            ImagePrintPreviewItemList result = new ImagePrintPreviewItemList();
            for (ImagePrintPreviewItem item : itemList) {
                // Skips items whose source URI is empty, as built by an empty Uri.Builder, and
                // items that are not checked.
                if (new Uri.Builder().build().equals(item.getSourceBitmapUri()) || !item.isChecked()) {
                    continue;
                }
                result.add(item);
            }
            return result;
        }

        /**
         * Each mode returns the conversion ticket for a MIME type, or throws for a type it does
         * not support.
         */
        protected abstract CloudConvertJobTicket createConvertTicket(ImagePreviewFragment self, String mimeType);
    }
}
