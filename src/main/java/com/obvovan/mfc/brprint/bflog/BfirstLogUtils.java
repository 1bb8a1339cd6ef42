/*
 * Turns app events such as printing, scanning, copying, faxing, document loading, plugin launches
 * and firmware updates into analytics records on the BfirstLog object returned by
 * BfirstLog.getInstance(). Each public method maps its arguments to fixed label strings and passes
 * them to that object through set calls (menu, function, loading, saving, device and job details).
 * Methods named send… end with a matching send call after their set calls; most methods named
 * setBfLog… only stage values and send nothing. Almost every public method returns at once when
 * analytics is disabled, and several do their work on a new thread so the caller is not held up.
 */
package com.obvovan.mfc.brprint.bflog;

import android.net.Uri;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.copy.CopyMainActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.rx.FaxRxActivity;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxActivity;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PluginPrintIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.PluginScanIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanMainActivity;
import com.obvovan.mfc.brprint.v2.ui.status.StatusActivity;
import com.obvovan.mfc.brprint.v2.ui.top.SubFuncActivity;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * BfirstLog 用クラス
 */
public class BfirstLogUtils {

    /**
     * Label strings written into the log; some are literals and some are the names of
     * BfirstLog.Bfirst_Key constants, so renaming one of those enum constants changes the logged
     * text.
     */
    private static final String KEY_BARRACUDA_LANDING    = "B1 Landing";
    private static final String KEY_CARD_PRINT_PREVIEW   = "Card Print Preview";
    private static final String KEY_CD_PRINT_PREVIEW     = "Disk Print Preview";
    private static final String KEY_CLOUD_SERVICES       = "Cloud Services";
    private static final String KEY_COPY_PREVIEW         = "Copy Preview";
    private static final String KEY_DISK_COPY            = "Disk Copy";
    private static final String KEY_DISK_COPY_PRINT      = "Disk Copy Print";
    private static final String KEY_DISK_COPY_SCAN       = "Disk Copy Scan";
    private static final String KEY_DISK_PRINT           = "Disk Print";
    private static final String KEY_FIRMWARE_UPDATE      = "Firm Update";
    private static final String KEY_JPEG                 = "JPEG";
    private static final String KEY_PDF                  = "PDF";
    private static final String KEY_PRINT                = BfirstLog.Bfirst_Key.Print.name();
    private static final String KEY_PRINT_PREVIEW        = "Print Preview";
    private static final String KEY_SCANNED_IMAGE        = "Scanned Image";
    private static final String KEY_SCAN                 = BfirstLog.Bfirst_Key.Scan.name();
    private static final String KEY_SAVE                 = BfirstLog.Bfirst_Key.Save.name();
    private static final String KEY_SELECT_DEVICE        = "Select Device";
    private static final String KEY_SELECT_FILE          = "Select File";
    private static final String KEY_SHARE                = BfirstLog.Bfirst_Key.Share.name();
    private static final String KEY_SHARE_PRINT_PREVIEW  = "Share Print Preview";
    private static final String KEY_SHOW_BARRACUDA_LANDING = "Show B1 Landing";
    private static final String KEY_STATUS               = BfirstLog.Bfirst_Key.Status.name();
    private static final String KEY_TRY_IT_NOW = "Try It Now";
    private static final String KEY_UPDATE_APP_VERSION = "Update App Version";
    private static final String KEY_WEB                  = BfirstLog.Bfirst_Key.Web.name();
    private static final String KEY_EMAIL                = BfirstLog.Bfirst_Key.Email.name();
    private static final String KEY_COPY                 = BfirstLog.Bfirst_Key.Copy.name();
    private static final String KEY_FAX_RX               = BfirstLog.Bfirst_Key.FaxRx.name();
    private static final String KEY_FAX_TX               = BfirstLog.Bfirst_Key.FaxTx.name();
    private static final String KEY_MAP                  = BfirstLog.Bfirst_Key.Map.name();
    private static final String KEY_TOP_MENU             = BfirstLog.Bfirst_Key.TopMenu.name();
    private static final String KEY_CARD                 = BfirstLog.Bfirst_Key.Card.name();
    /**
     * Package name compared in sendLogPluginInfo; only a plugin with exactly this package produces
     * a log entry.
     */
    private static final String MAPPRINT_PACKAGE_NAME    = "com.obvovan.mfc.mapprint";

    /**
     * Maps a cloud service id to the download-source label used in loading info. Ids 1 to 4 each
     * yield a service name, while 0 and any unknown id yield "". Callers treat -1 as "no cloud
     * service" and never pass it here.
     */
    private static String getDlFromByServiceId(final int serviceId) {
        switch (serviceId) {
            case 0:
                return "";
            case 1:
                return "Dropbox";
            case 2:
                return "OneDrive";
            case 3:
                return "Evernote";
            case 4:
                return "GoogleDrive";
            default:
                return "";
        }
    }

    /**
     * Gate checked first by every public entry point except sendLogBarracudaPageData and
     * setLogFaxTxPDFConvertInfo; the private helpers do not check it, because only gated methods
     * call them.
     */
    private static boolean isEnableAnalystics() {
        return TheApp.getInstance().isAnalyticsEnabled();
    }

    /**
     * Records that a selected document is being converted, then sends the converting-data record
     * synchronously on the caller's thread.
     */
    public static void sendBfLogConvertingDataInfo(final boolean isFromShare, final int serviceId, final String mime, final Uri uri) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        String dl = "";
        String m1 = "";
        String m2;
        String u1;

        // Only PDF and the legacy or OOXML Word, PowerPoint and Excel types are recognised; any
        // other MIME type, or null, leaves the function detail empty.
        if ("application/pdf".equals(mime)) {
            m1 = KEY_PDF;
        } else if ("application/msword".equals(mime)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mime)) {
            m1 = "Word";
        } else if ("application/vnd.ms-powerpoint".equals(mime)
                || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime)) {
            m1 = "PowerPoint";
        } else if ("application/vnd.ms-excel".equals(mime)
                || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime)) {
            m1 = "Excel";
        }

        // Share takes precedence over cloud: with isFromShare true, serviceId is ignored. Example:
        // isFromShare false with serviceId 2 gives source "Cloud Services" and the label for id 2,
        // while serviceId -1 gives "Document" and "Local" with no download label.
        if (isFromShare) {
            u1 = KEY_SHARE;
            m2 = KEY_SHARE;
        } else {
            if (serviceId != -1) {
                u1 = KEY_CLOUD_SERVICES;
                m2 = KEY_CLOUD_SERVICES;
                dl = getDlFromByServiceId(serviceId);
            } else {
                u1 = "Document";
                m2 = "Local";
            }
        }

        log.setMenuInfo("Select File", "Select File");
        log.setFunctionInfo("Select File", m1);

        // setLoadingInfo takes a list, so the single URI is wrapped; a null uri becomes a
        // one-element list holding null, not an empty list.
        final List<Uri> uriList = new ArrayList<>();
        uriList.add(uri);
        log.setLoadingInfo(u1, m2, dl, uriList);
        log.sendConvertingDataInfo();
    }

    /**
     * 取得したB1関連ログ情報を送信します。
     */
    public static void sendLogBarracudaPageData(final BarracudaType barracudaType) {
        // Runs even when analytics is disabled, because no isEnableAnalystics check comes first.
        final BfirstLog log = BfirstLog.getInstance();

        // Defaults cover TYPE_SELECT_DEVICE, which is why that case only breaks. TYPE_TRY_IT_NOW
        // replaces both values, while TYPE_UPDATE_APP_VERSION changes only the second. A null
        // barracudaType throws NullPointerException at the switch.
        String m1 = "Show B1 Landing";
        String m2 = KEY_SELECT_DEVICE;
        switch (barracudaType) {
            case TYPE_SELECT_DEVICE:
                break;
            case TYPE_UPDATE_APP_VERSION:
                m2 = "Update App Version";
                break;
            case TYPE_TRY_IT_NOW:
                m1 = "B1 Landing";
                m2 = "Try It Now";
                break;
        }
        log.setMenuInfo(m1, m2);
        // Device info is always overwritten here with the device list's default entry, unlike the
        // plugin and share methods, which fill it only when missing.
        log.setDeviceInfo(TheApp.getInstance().getDeviceList().getDefault());
        log.sendFunctionInfo();
    }

    public static void sendLogCopyInfo(final CJT.CloudJobTicket ticket, final int selectedListSize) {
        if (!isEnableAnalystics()) return;

        // Staging and sending run on a new thread, so this method returns before the record is
        // built. The set calls come before sendCopyInfo so that the copy details are staged when
        // the send runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                setBfLogCopyData(ticket, selectedListSize);
                log.sendCopyInfo();
            }
        }).start();

    }

    public static void sendLogCopyScanInfo(final String uuid, final CJT.CloudJobTicket scanTicket, final String[] files) {
        if (!isEnableAnalystics()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                final List<Uri> uriList = new ArrayList<>();
                // The file strings are turned into Uri objects with Uri.parse, which does not
                // validate them; a null files array fails on the worker thread, not in the caller.
                for (final String fileUri : files) {
                    uriList.add(Uri.parse(fileUri));
                }
                setBfLogCopyScanData(uuid, scanTicket, uriList);
                log.sendCopyScanInfo();
            }
        }).start();
    }

    /**
     * Logs a top-menu document-type choice: docType becomes the second value of both the menu info
     * and the Print function info.
     */
    public static void sendLogDocTypeFunctionInfo(final String docType) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        String menu = KEY_TOP_MENU;
        String function = KEY_PRINT;
        log.setMenuInfo(menu, docType);
        log.setFunctionInfo(function, docType);
        log.sendFunctionInfo();
    }

    public static void sendLogFaxRxInfo(final boolean isSaved, final boolean isPdf, final File[] files) {
        if (!isEnableAnalystics()) return;

        // Work runs on a new thread. Each File is converted with Uri.fromFile into a file-scheme
        // URI before saving info is staged by setBfLogFaxRxData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                final List<Uri> fileList = new ArrayList<>();
                for (final File f : files) {
                    fileList.add(Uri.fromFile(f));
                }
                setBfLogFaxRxData(isSaved, isPdf, fileList);
                log.sendFaxRxInfo();
            }
        }).start();
    }

    /**
     * Runs synchronously on the caller's thread. It stages the function info, with the caller's
     * text as detail, and the fixed fax-TX menu before sending.
     */
    public static void sendLogFaxTxInfo(final String info) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        setBfLogFaxTxFunctionData(info);
        setBfLogFaxTxMenuData();
        log.sendFaxTxInfo();
    }

    /**
     * Firm アップデート確認ログ送信
     */
    public static void sendLogFirmUpdateInfo(final String updateResult, final String errorMessage) {
        if (!isEnableAnalystics()) return;

        // The same firmware-update label fills both slots of menu and function info; the result
        // and error text travel separately through setFirmUpdateInfo.
        final BfirstLog log = BfirstLog.getInstance();
        log.setMenuInfo(KEY_FIRMWARE_UPDATE, KEY_FIRMWARE_UPDATE);
        log.setFunctionInfo(KEY_FIRMWARE_UPDATE, KEY_FIRMWARE_UPDATE);
        log.setFirmUpdateInfo(updateResult, errorMessage);
        log.sendFirmUpdateInfo();
    }

    public static void sendLogPluginInfo(final String pkg) {
        if (!isEnableAnalystics())
            return;

        final BfirstLog log = BfirstLog.getInstance();
        // Any package other than the map print package logs nothing and sends nothing.
        if (MAPPRINT_PACKAGE_NAME.equals(pkg)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_MAP);
            log.setFunctionInfo(KEY_PRINT, KEY_MAP);
            log.sendFunctionInfo();
        }
    }

    /**
     * Synchronous counterpart of the copy path. The ticket and list size go straight to
     * setPrintInfo with no menu or function info set here.
     */
    public static void sendLogPrintInfo(final CJT.CloudJobTicket ticket, final int selectedListSize) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        log.setPrintInfo(ticket, selectedListSize);
        log.sendPrintInfo();
    }

    /**
     * 取得したスキャン関連ログ情報を別スレッドで送信します。
     */
    public static void sendLogScanInfo(final String uuid, final CJT.ScanTicketSection scanTicket, final List<Uri> scanList, final String scanEquipent, final boolean isFromCDScan) {
        if (!isEnableAnalystics()) return;

        // Runs on a new thread. Scan data comes first, then equipment, then the send.
        // setBfLogScanEquipment repeats the analytics check, which passes here because this method
        // has already checked it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                setBfLogScanData(uuid, scanTicket, scanList, isFromCDScan);
                setBfLogScanEquipment(scanEquipent);
                log.sendScanInfo();
            }
        }).start();
    }

    /**
     * 取得したスキャン保存/共有関連ログ情報を送信します。
     */
    public static void sendLogScanSaveShareInfo(final boolean isSave, final boolean isJpeg, final List<Uri> files) {
        // Runs synchronously. The helper chooses Save or Share and JPEG or PDF labels before the
        // send.
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        setBfLogScanSaveShareData(isSave, isJpeg, files);
        log.sendScanSaveShareInfo();
    }

    /**
     * 取得したステータス関連ログ情報を送信します。
     */
    public static void sendLogStatusInfo(final String eq) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        setBfLogStatus(eq);
        log.sendStatusInfo();
    }

    /**
     * Logs a print plugin launch. Device info is filled from the default device only when none is
     * set yet, so a device chosen earlier is kept.
     */
    public static void sendPluginPrintFunctionInfo(final PluginPrintIntentActivity.PluginPrintParams params) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        if (!log.isHasDeviceInfo()) {
            log.setDeviceInfo(TheApp.getInstance().getDeviceList().getDefault());
        }
        // The menu value is always Share and the src only selects the detail: app0 gives Card,
        // app1 gives Disk Print, and anything else, including a null src, gives Share.
        if ("ipsplugin.app0".equals(params.getSrc())) {
            String m = KEY_SHARE;
            String f = KEY_CARD;
            log.setMenuInfo(m, f);
            log.setFunctionInfo(KEY_PRINT, f);
        } else if ("ipsplugin.app1".equals(params.getSrc())) {
            String m = KEY_SHARE;
            String f = KEY_DISK_PRINT;
            log.setMenuInfo(m, f);
            log.setFunctionInfo(KEY_PRINT, f);
        } else {
            String m = KEY_SHARE;
            String f = KEY_SHARE;
            log.setMenuInfo(m, f);
            log.setFunctionInfo(KEY_PRINT, f);
        }
        log.sendFunctionInfo();
    }

    /**
     * 取得したPlugin スキャン Function 情報を送信します。
     */
    public static void sendPluginScanFunctionInfo(final PluginScanIntentActivity.PluginScanParams params) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        if (!log.isHasDeviceInfo()) {
            log.setDeviceInfo(TheApp.getInstance().getDeviceList().getDefault());
        }
        // Only app1 is recognised here and logged as a disk copy scan. For any other src, the
        // function info records Scan with Share as its detail.
        if ("ipsplugin.app1".equals(params.getSrc())) {
            String m = KEY_SHARE;
            String f = KEY_DISK_COPY;
            log.setMenuInfo(m, f);
            log.setFunctionInfo(KEY_SCAN, f);
        } else {
            String m = KEY_SHARE;
            String f = KEY_SCAN;
            log.setMenuInfo(m, f);
            log.setFunctionInfo(f, m);
        }
        log.sendFunctionInfo();
    }

    /**
     * Logs a generic share-to-print entry with Share as menu and detail under the Print function.
     * Device info is filled only when missing.
     */
    public static void sendShareFunctionInfo() {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        if (!log.isHasDeviceInfo()) {
            log.setDeviceInfo(TheApp.getInstance().getDeviceList().getDefault());
        }
        String m = KEY_SHARE;
        String f = KEY_SHARE;
        log.setMenuInfo(m, f);
        log.setFunctionInfo(KEY_PRINT, f);
        log.sendFunctionInfo();

    }

    /**
     * Passes the teaser page name through unchanged, then sends it.
     */
    public static void sendTeaserPage(final String teaserPage) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        log.setTeaserPage(teaserPage);
        log.sendTeaserPage();
    }

    /**
     * Maps the activity being opened from the top menu to menu and function labels, then sends.
     */
    public static void sendTopMenuFunctionInfo(final Class<?> clazz) {
        if (!isEnableAnalystics()) return;

        // No record is sent for a null class or for SubFuncActivity. A class that matches none of
        // the branches below still reaches sendFunctionInfo without any menu or function info
        // being set here.
        if (clazz == null || SubFuncActivity.class.equals(clazz)) {
            return;
        }
        final BfirstLog log = BfirstLog.getInstance();
        if (FilerMainActivity.class.equals(clazz)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_PRINT);
            log.setFunctionInfo(KEY_PRINT, KEY_PRINT);
        } else if (ScanMainActivity.class.equals(clazz)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_SCAN);
            log.setFunctionInfo(KEY_SCAN, KEY_SCAN);
        } else if (CopyMainActivity.class.equals(clazz)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_COPY);
            log.setFunctionInfo(KEY_COPY, KEY_COPY);
        } else if (StatusActivity.class.equals(clazz)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_STATUS);
            // Status is the only branch that sets an empty function detail.
            log.setFunctionInfo(KEY_STATUS, "");
        } else if (FaxRxActivity.class.equals(clazz)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_FAX_RX);
            log.setFunctionInfo(KEY_FAX_RX, KEY_FAX_RX);
        } else if (FaxTxActivity.class.equals(clazz)) {
            log.setMenuInfo(KEY_TOP_MENU, KEY_FAX_TX);
            log.setFunctionInfo(KEY_FAX_TX, KEY_FAX_TX);
        }

        log.sendFunctionInfo();
    }

    /**
     * 取得したコピーログ情報をBfirstLogに設定します。
     */
    private static void setBfLogCopyData(final CJT.CloudJobTicket ticket, final int clpoId) {
        final BfirstLog log = BfirstLog.getInstance();
        String m = KEY_COPY_PREVIEW;
        String f = KEY_COPY;
        log.setMenuInfo(m, f);
        log.setFunctionInfo(m, f);
        log.setPrintInfo(ticket, clpoId);
    }

    /**
     * The uuid from sendLogCopyScanInfo arrives here as model. Only the scan section of the ticket
     * is passed to setScanInfo.
     */
    private static void setBfLogCopyScanData(final String model, final CJT.CloudJobTicket scanTicket, final List<Uri> scanFiles) {
        final BfirstLog log = BfirstLog.getInstance();
        String m = KEY_COPY_PREVIEW;
        String f = KEY_SCAN;
        log.setMenuInfo(m, f);
        log.setFunctionInfo(m, f);
        log.setScanInfo(model, scanTicket.getScan(), scanFiles);
    }

    /**
     * Stages print-preview info for a loaded document on a new thread and sends nothing itself.
     */
    public static void setBfLogDocData(final boolean isFromShare, final int serviceId, final String mime, final Uri data) {
        if (!isEnableAnalystics()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                String m1 = isFromShare ? KEY_SHARE_PRINT_PREVIEW : KEY_PRINT_PREVIEW;
                String f = "";
                String l1;
                String m2;
                String u1 = "";
                // Service id 4 renames the office types to their Google equivalents. Example: a
                // Word OOXML MIME type with serviceId 4 gives "GoogleDocument", with source "Cloud
                // Services" and the label for id 4. Unlike sendBfLogConvertingDataInfo, text/plain
                // is recognised here.
                boolean isGoogle = serviceId == 4;

                if ("application/pdf".equals(mime)) {
                    f = KEY_PDF;
                } else if ("text/plain".equals(mime)) {
                    f = "Text";
                } else if ("application/msword".equals(mime)
                        || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mime)) {
                    f = isGoogle ? "GoogleDocument" : "Word";
                } else if ("application/vnd.ms-powerpoint".equals(mime)
                        || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime)) {
                    f = isGoogle ? "GooglePresentation" : "PowerPoint";
                } else if ("application/vnd.ms-excel".equals(mime)
                        || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime)) {
                    f = isGoogle ? "GoogleSpreadSheet" : "Excel";
                }

                // As in sendBfLogConvertingDataInfo, share wins over cloud, and serviceId -1 means
                // a local document.
                if (isFromShare) {
                    l1 = KEY_SHARE;
                    m2 = KEY_SHARE;
                } else {
                    if (serviceId != -1) {
                        l1 = KEY_CLOUD_SERVICES;
                        m2 = KEY_CLOUD_SERVICES;
                        u1 = getDlFromByServiceId(serviceId);
                    } else {
                        l1 = "Document";
                        m2 = "Local";
                    }
                }
                log.setMenuInfo(m1, KEY_PRINT);
                log.setFunctionInfo(KEY_PRINT, f);

                List<Uri> uriList = new ArrayList<>();
                uriList.add(data);
                log.setLoadingInfo(l1, m2, u1, uriList);
            }
        }).start();


    }

    /**
     * 取得したメール印刷ログ情報をBfirstLogに設定します。
     */
    public static void setBfLogEmailData(final boolean isHtmlPdf) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        String m = KEY_PRINT_PREVIEW;
        String f = BfirstLog.Bfirst_Key.Print.name();
        String u1 = BfirstLog.Bfirst_Key.Email.name();
        String u2 = BfirstLog.Bfirst_Key.Email.name();
        log.setMenuInfo(m, f);
        log.setFunctionInfo(f, isHtmlPdf ? "Html Email" : "Text Email");
        log.setLoadingInfo(u1, u2, u2, null);
    }

    /**
     * The Save FaxRx or Share FaxRx choice fills both the function detail and the saving info, and
     * the format label is PDF or JPEG.
     */
    private static void setBfLogFaxRxData(final boolean isSaved, final boolean isPdf, final List<Uri> fileList) {
        final BfirstLog log = BfirstLog.getInstance();
        final String f1 = isSaved ? "Save FaxRx" : "Share FaxRx";
        final String m3 = isPdf ? KEY_PDF : KEY_JPEG;
        final String m4 = KEY_FAX_RX;
        final String m1 = "FaxRx Image";
        log.setMenuInfo(m1, m4);
        log.setFunctionInfo(m4, f1);
        log.setSavingInfo(m3, f1, fileList);
    }

    /**
     * Used by the ticket overload of sendLogFaxRxInfo; the profile id it receives is passed to
     * setPrintInfo as clpoId.
     */
    private static void setBfLogFaxRxPrintData(final CJT.CloudJobTicket ticket, final int clpoId) {
        final BfirstLog log = BfirstLog.getInstance();
        String m1 = "FaxRx Image";
        String f1 = KEY_FAX_RX;
        String f2 = "Print FaxRx";
        log.setMenuInfo(m1, f1);
        log.setFunctionInfo(f1, f2);
        log.setPrintInfo(ticket, clpoId);
    }

    private static void setBfLogFaxTxFunctionData(final String info) {
        BfirstLog.getInstance().setFunctionInfo(KEY_FAX_TX, info);
    }

    /**
     * The fax-TX menu is fixed; only the function detail varies, through
     * setBfLogFaxTxFunctionData.
     */
    private static void setBfLogFaxTxMenuData() {
        BfirstLog.getInstance().setMenuInfo("FaxTx Preview", KEY_FAX_TX);
    }

    /**
     * Stages only the scan info for a fax-TX scan, on a new thread, without menu or function info
     * and without sending.
     */
    public static void setBfLogFaxTxScanData(final String uuid, final List<Uri> scanFileList, final CJT.CloudJobTicket scanTicket) {
        if (!isEnableAnalystics()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                log.setScanInfo(uuid, scanTicket.getScan(), scanFileList);
            }
        }).start();

    }

    /**
     * 取得したMap情報をBfirstLogに設定します。
     */
    public static void setBfLogMapData(final List<Uri> data) {
        if (!isEnableAnalystics()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                String m1 = KEY_PRINT_PREVIEW;
                String f = BfirstLog.Bfirst_Key.Print.name();
                String u = KEY_MAP;
                log.setMenuInfo(m1, f);
                log.setFunctionInfo(f, u);
                log.setLoadingInfo(u, u, "Open from Others", data);
            }
        }).start();

    }

    /**
     * 取得したフォト印刷ログ情報をBfirstLogに設定します。
     */
    public static void setBfLogPhotoData(final boolean isFromShare, final List<Uri> data, final int serviceId) {
        if (!isEnableAnalystics()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                String m1 = isFromShare ? KEY_SHARE_PRINT_PREVIEW : KEY_PRINT_PREVIEW;
                String f = "Photo";
                String m2 = "";
                String u1 = "";
                // Service id 4 relabels the function as GoogleDrawings, and the loading source
                // starts out equal to the function label.
                if (serviceId == 4) {
                    f = "GoogleDrawings";
                }
                String l1 = f;

                // Cloud is checked before share here, the reverse of the document methods.
                // Example: isFromShare true with serviceId 1 still logs the Share Print Preview
                // menu but a Cloud Services source. With serviceId -1 and no share, the source
                // stays "Photo" and the medium is "Local".
                if (serviceId != -1) {
                    l1 = KEY_CLOUD_SERVICES;
                    m2 = KEY_CLOUD_SERVICES;
                    u1 = getDlFromByServiceId(serviceId);
                } else {
                    if (isFromShare) {
                        l1 = KEY_SHARE;
                        m2 = KEY_SHARE;
                    } else {
                        m2 = "Local";
                    }
                }
                log.setMenuInfo(m1, BfirstLog.Bfirst_Key.Print.name());
                log.setFunctionInfo(KEY_PRINT, f);
                log.setLoadingInfo(l1, m2, u1, data);
            }
        }).start();
    }

    /**
     * 取得したPlugin印刷ログ情報をBfirstLogに設定します。
     */
    public static void setBfLogPluginPrintData(final PluginPrintIntentActivity.PluginPrintParams params, final List<Uri> data) {
        if (!isEnableAnalystics()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BfirstLog log = BfirstLog.getInstance();
                String f = "";
                if ("ipsplugin.app0".equals(params.getSrc())) {
                    f = KEY_CARD;
                    log.setMenuInfo(KEY_CARD_PRINT_PREVIEW, BfirstLog.Bfirst_Key.Print.name());
                } else if ("ipsplugin.app1".equals(params.getSrc())) {
                    // For app1, isCdLabelCopy chooses between the disk copy print and disk print
                    // labels, and the menu becomes the disk print preview.
                    f = params.isCdLabelCopy() ? KEY_DISK_COPY_PRINT : KEY_DISK_PRINT;
                    log.setMenuInfo(KEY_CD_PRINT_PREVIEW, BfirstLog.Bfirst_Key.Print.name());
                } else {
                    f = KEY_SHARE;
                    log.setMenuInfo(KEY_SHARE_PRINT_PREVIEW, BfirstLog.Bfirst_Key.Print.name());
                }
                log.setFunctionInfo(KEY_PRINT, f);
                log.setLoadingInfo(KEY_SHARE, KEY_SHARE, "", data);
            }
        }).start();

    }

    /**
     * A CD scan uses the disk copy scan label for both menu and function, and any other scan uses
     * Scan; the scan section and files go to setScanInfo either way.
     */
    private static void setBfLogScanData(final String model, final CJT.ScanTicketSection scanSection, final List<Uri> scanFiles, final boolean isFromCDScan) {
        final BfirstLog log = BfirstLog.getInstance();
        if (isFromCDScan) {
            log.setMenuInfo(KEY_DISK_COPY_SCAN, KEY_DISK_COPY_SCAN);
            log.setFunctionInfo(KEY_DISK_COPY_SCAN, KEY_DISK_COPY_SCAN);
        } else {
            log.setMenuInfo(KEY_SCAN, KEY_SCAN);
            log.setFunctionInfo(KEY_SCAN, KEY_SCAN);
        }

        log.setScanInfo(model, scanSection, scanFiles);
    }

    /**
     * Public and gated on its own, so it can also be called apart from sendLogScanInfo.
     */
    public static void setBfLogScanEquipment(final String eq) {
        if (!isEnableAnalystics()) return;

        BfirstLog.getInstance().setScanEquipment(eq);
    }

    /**
     * The same Save or Share label is used as menu detail, function detail and saving type, so one
     * flag decides all three.
     */
    private static void setBfLogScanSaveShareData(final boolean isSave, final boolean isSaveAsJpeg, final List<Uri> list) {
        final BfirstLog log = BfirstLog.getInstance();
        String f1 = isSave ? KEY_SAVE : KEY_SHARE;
        String m1 = KEY_SCANNED_IMAGE;
        String m3 = isSaveAsJpeg ? KEY_JPEG : KEY_PDF;
        log.setMenuInfo(m1, f1);
        log.setFunctionInfo(m1, f1);
        log.setSavingInfo(m3, f1, list);
    }

    /**
     * Status fills all four menu and function slots; the equipment string goes only to
     * setStatusInfo.
     */
    private static void setBfLogStatus(final String eq) {
        final BfirstLog log = BfirstLog.getInstance();
        String m = KEY_STATUS;
        log.setMenuInfo(m, m);
        log.setFunctionInfo(m, m);
        log.setStatusInfo(eq);
    }

    /**
     * Stages web print info synchronously. The download label starts as Web, is cleared for share,
     * and is replaced by the service label for a cloud id. Example: isShare false with serviceId
     * -1 keeps source Web and label Web, and the URI list passed is null.
     */
    public static void setBfLogWebData(final boolean isShare, final int serviceId) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();

        String m1 = isShare ? KEY_SHARE_PRINT_PREVIEW : KEY_PRINT_PREVIEW;
        String f = BfirstLog.Bfirst_Key.Print.name();
        String u1 = KEY_WEB;
        String dl = KEY_WEB;
        if (isShare) {
            u1 = KEY_SHARE;
            dl = "";
        } else {
            if (serviceId != -1) {
                u1 = KEY_CLOUD_SERVICES;
                dl = getDlFromByServiceId(serviceId);
            }
        }
        log.setMenuInfo(m1, f);
        log.setFunctionInfo(f, KEY_WEB);
        log.setLoadingInfo(u1, u1, dl, null);
    }

    public static void setLogDeviceInfo(final DeviceBase dev) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        log.setDeviceInfo(dev);
    }

    /**
     * Toggles the logger itself, but only while analytics is enabled; when analytics is off, even
     * a request to disable returns early. Enabling also refreshes device info from the default
     * device.
     */
    public static void setLogEnable(final boolean isEnable) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        log.setBfLoggerEnable(isEnable);
        if (isEnable) {
            log.setDeviceInfo(TheApp.getInstance().getDeviceList().getDefault());
        }
    }

    /**
     * Runs regardless of the analytics setting, since no isEnableAnalystics check precedes it.
     */
    public static void setLogFaxTxPDFConvertInfo(final String info) {
        final BfirstLog log = BfirstLog.getInstance();
        log.setFaxTxPDFConvertInfo(info);
    }

    /**
     * Overload for printing a received fax: it stages the fax print data, then sends through the
     * same sendFaxRxInfo call as the save/share overload.
     */
    public static void sendLogFaxRxInfo(final CJT.CloudJobTicket ticket, final int profileId) {
        if (!isEnableAnalystics()) return;

        final BfirstLog log = BfirstLog.getInstance();
        setBfLogFaxRxPrintData(ticket, profileId);
        log.sendFaxRxInfo();
    }

    /**
     * Selects the labels used by sendLogBarracudaPageData.
     */
    public enum BarracudaType {
        TYPE_UPDATE_APP_VERSION,
        TYPE_SELECT_DEVICE,
        TYPE_TRY_IT_NOW
    }
}
