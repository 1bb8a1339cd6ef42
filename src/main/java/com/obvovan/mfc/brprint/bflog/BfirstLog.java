/*
 * Collects analytics details about app actions into one shared BfLogModel, held by a lazily
 * created singleton, and sends chosen sections as flat string maps through a BfLogger. Callers
 * first fill the model with the set methods, then call a send method. Each send builds a map from
 * the common section plus the sections for that function, and some builders pick sections by the
 * callerId stored through setFunctionInfo. The model is never reset here, so a value stays until a
 * setter overwrites it. Sending is skipped while TheApp reports analytics disabled, and most send
 * methods flush the logger afterward.
 */
package com.obvovan.mfc.brprint.bflog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.models.BfLogModel;
import com.obvovan.mfc.brprint.bflog.models.elements.FileInfo;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.IConnector;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.BfLoggerFactory;
import logging.BfLogger;

/**
 * Instances come only from getInstance, because the constructor is private, so every caller reads
 * and writes the same model.
 */
public class BfirstLog {



    /**
     * Keys are (width, height) in microns, taken from a ticket's media size, and a lookup needs
     * both values to match exactly and in this order. For example, 210000 x 297000 gives "A4",
     * while 297000 x 210000 finds nothing and callers then store "".
     */
    private static final Map<Pair<Integer,Integer>, String> MICRONS2MEDIASIZE = new HashMap<>();
    static {
        MICRONS2MEDIASIZE.put(Pair.create(297000, 420000), "A3");
        MICRONS2MEDIASIZE.put(Pair.create(210000, 297000), "A4");
        MICRONS2MEDIASIZE.put(Pair.create(257000, 364000), "B4");
        MICRONS2MEDIASIZE.put(Pair.create(182000, 257000), "B5");
        MICRONS2MEDIASIZE.put(Pair.create(101600, 152400), "4x6(10 x 15cm)");
        MICRONS2MEDIASIZE.put(Pair.create(89000, 127000), "3.5x5(9 x 13cm)");
        MICRONS2MEDIASIZE.put(Pair.create(279000, 432000), "Ledger");
        MICRONS2MEDIASIZE.put(Pair.create(215900, 355600), "Legal");
        MICRONS2MEDIASIZE.put(Pair.create(215900, 279400), "Letter");
        MICRONS2MEDIASIZE.put(Pair.create(102000, 152000), "Japanese Hagaki");
        MICRONS2MEDIASIZE.put(Pair.create(127000, 178000), "5x7(13 x 18cm)");
        MICRONS2MEDIASIZE.put(Pair.create(120000, 120000), "4.7x4.7(12 x 12 mm)");
        // A zero-by-zero media size is reported as "Auto".
        MICRONS2MEDIASIZE.put(Pair.create(0, 0), "Auto");
        MICRONS2MEDIASIZE.put(Pair.create(91000, 55000), "2.4x 3.5(60 x 90 mm)");
    }

    /**
     * get is overridden so that any key without an entry, including null, returns "OFF" instead of
     * null. setPrintInfo relies on this when it calls duplex.equals without a null check, and
     * "OFF" also selects the page count without halving.
     */
    public static final Map<CDD.Duplex.Type, String> CDD2BR_DUPLEX = new EnumMap<CDD.Duplex.Type, String>(CDD.Duplex.Type.class) {
        @Override
        public String get(Object key) {
            if (super.containsKey(key)) {
                return super.get(key);
            } else {
                return "OFF";
            }
        }
    };

    static {
        CDD2BR_DUPLEX.put(CDD.Duplex.Type.NO_DUPLEX, "OFF");
        CDD2BR_DUPLEX.put(CDD.Duplex.Type.SHORT_EDGE, "Flip on short edge");
        CDD2BR_DUPLEX.put(CDD.Duplex.Type.LONG_EDGE, "Flip on long edge");
    }

    /**
     * Compared against callerId in getPrintInfo; its lower-case form, "pdf", is the section name
     * passed to toMap.
     */
    private static final String MIME_TYPE_PDF = "PDF";



    /**
     * Field initializers run before this body, so theApp is already set when the logger is built
     * with the current analytics flag.
     */
    private BfirstLog() {
        this.setLogger(theApp.isAnalyticsEnabled());
    }

    private static BfirstLog instance = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static BfirstLog getInstance() {
        if (instance == null) {
            instance = new BfirstLog();
        }
        return instance;
    }

    public enum Bfirst_Key{
        TopMenu,
        Copy,
        Scan,
        Status,
        FaxRx,
        FaxTx,
        Print,
        Share,
        Map,
        Web,
        Email,
        Save,
        Card
    }

    /**
     * Single model shared by all setters and map builders; its sections accumulate state across
     * events.
     */
    private BfLogModel bLogModel = new BfLogModel();
    private TheApp theApp = TheApp.getInstance();
    private BfLogger bfLogger;

    /**
     * A copy event reports both the printing and scanning sections on top of the common section.
     */
    private Map<String, String> getCopyInfo() {
        Map<String, String> mapCopyInfo = getFunctionInfo();
        mapCopyInfo.putAll(bLogModel.printing.toMap("printing"));
        mapCopyInfo.putAll(bLogModel.scanning.toMap("scanning"));
        return mapCopyInfo;
    }

    private Map<String, String> getFaxRxInfo() {
        Map<String, String> mapFaxRxInfo = getFunctionInfo();
        // Section choice depends on callerId: only the exact string "Print FaxRx" adds printing,
        // and any other value, including null, adds saving.
        if (!"Print FaxRx".equals(bLogModel.common.function.callerId)) {
            mapFaxRxInfo.putAll(bLogModel.saving.toMap("saving"));
        } else {
            mapFaxRxInfo.putAll(bLogModel.printing.toMap("printing"));
        }
        return mapFaxRxInfo;
    }

    private Map<String, String> getConvertingDataInfo(){
        Map<String, String> mapConvertingDataInfo = getFunctionInfo();
        mapConvertingDataInfo.putAll(bLogModel.loading.toMap("loading"));
        return mapConvertingDataInfo;
    }

    private Map<String, String> getPrintInfo() {
        Map<String, String> mapPrintInfo = getFunctionInfo();
        // Add printinfo
        mapPrintInfo.putAll(bLogModel.printing.toMap("printing"));
        mapPrintInfo.putAll(bLogModel.loading.toMap("loading"));

        // The PDF section is added only when callerId is exactly "PDF"; other print callers send
        // common, printing and loading.
        if (MIME_TYPE_PDF.equals(bLogModel.common.function.callerId)) {
            mapPrintInfo.putAll(bLogModel.pdf.toMap(MIME_TYPE_PDF.toLowerCase()));
        }

        return mapPrintInfo;
    }

    private Map<String, String> getScanInfo() {
        Map<String, String> mapScanInfo = getFunctionInfo();

        mapScanInfo.putAll(bLogModel.scanning.toMap("scanning"));
        return mapScanInfo;
    }

    private Map<String, String> getFaxTxInfo() {
        Map<String, String> mapFaxTxInfo = getFunctionInfo();
        // Each check adds one section for an exact callerId string, so a caller matching neither
        // sends only the common section.
        if ("Scan Fax".equals(bLogModel.common.function.callerId)) {
            mapFaxTxInfo.putAll(bLogModel.scanning.toMap("scanning"));
        }

        if ("PDF FAx".equals(bLogModel.common.function.callerId)) {
            mapFaxTxInfo.putAll(bLogModel.pdf.toMap(MIME_TYPE_PDF.toLowerCase()));
        }

        return mapFaxTxInfo;
    }

    /**
     * Builds on getScanInfo, so the result holds the common, scanning and saving sections, with
     * saving entries put last.
     */
    private Map<String, String> getScanSaveShareInfo() {
        Map<String, String> mapScanEmailInfo = getScanInfo();
        mapScanEmailInfo.putAll(bLogModel.saving.toMap("saving"));

        return mapScanEmailInfo;
    }
    private Map<String, String> getStatusInfo() {
        Map<String, String> mapStatusInfo = getFunctionInfo();
        mapStatusInfo.putAll(bLogModel.status.toMap("Status"));

        return mapStatusInfo;
    }
    private Map<String, String> getFirmUpdateInfo(){
        Map<String, String> mapFirmUpdate = getFunctionInfo();
        mapFirmUpdate.putAll(bLogModel.firmUpdate.toMap("firmUpdate"));
        return mapFirmUpdate;
    }

    private Map<String, String> getTeaserPage(){
        Map<String, String> mapTeaserPage = getFunctionInfo();
        mapTeaserPage.putAll(bLogModel.teaserPage.toMap("teaserPage"));
        return mapTeaserPage;
    }


    /**
     * Copy-scan events carry the same content as scan events; only sendCopyScanInfo's flush
     * differs.
     */
    private Map<String, String> getCopyScanInfo(){
        return getScanInfo();
    }

    /**
     * Every builder starts from this common-section map and adds its own sections with putAll.
     */
    private Map<String, String> getFunctionInfo(){
        return bLogModel.common.toMap("common");
    }

    /**
     * Returns without sending while theApp.isAnalyticsEnabled() is false. The logger is created lazily on the first
     * send if it is still null.
     */
    private void sendToBf(Map<String, String> params) {
        if(!theApp.isAnalyticsEnabled()){
            return;
        }
        // Analytics is enabled at this point, so a logger created here starts enabled.
        if (this.bfLogger == null) {
            setLogger(true);
        }
        if (bfLogger != null) {
            bfLogger.log(params);
        }
    }

    /**
     * The client id file and log directory both sit in the app's data directory. If creation
     * throws, bfLogger keeps its previous value, null on the first attempt, and sendToBf tries
     * creation again on the next send.
     */
    private void setLogger(boolean isEnable) {
        if (theApp == null) {
            return;
        }
        String bfFilesPath = theApp.getApplicationInfo().dataDir;
        String clientIdPath = bfFilesPath + "/clientId.txt";
        String logPath = bfFilesPath + "/log";

        try {
            this.bfLogger = BfLoggerFactory.create(theApp, clientIdPath, logPath, false);
            bfLogger.setEnabled(isEnable);
        } catch (NoSuchMethodError | IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no logger yet, creating one also applies the flag. Otherwise only the existing logger's
     * enabled state changes.
     */
    public void setBfLoggerEnable(boolean isEnable) {
        if (this.bfLogger == null) {
            setLogger(isEnable);
        } else {
            this.bfLogger.setEnabled(isEnable);
        }
    }

    /**
     * Replaces the whole loading file list. A null list records one placeholder entry of size 0
     * that keeps type, storage and source, while an empty list leaves no entries.
     */
    public void setLoadingInfo(String type, String storageType, String dlFrom, List<Uri> localUris) {
        bLogModel.loading.file.clear();
        if (localUris == null) {
            FileInfo fi = new FileInfo();
            fi.size = 0;
            fi.dlFrom = dlFrom;
            fi.storageType = storageType;
            fi.type = type;
            bLogModel.loading.file.add(fi);
            return ;
        } else {
            for (Uri localUri: localUris) {
                int size = 0;
                // Sizes come from the path for "file" URIs and from the content resolver for
                // "content" URIs. A null URI or any other scheme records size 0 but still adds an
                // entry.
                if (null != localUri) {
                    if ("file".equals(localUri.getScheme())) {
                        size = getFileSizeFromFile(localUri.getPath());
                    } else if ("content".equals(localUri.getScheme())) {
                        size = getFileSizeFromContent(localUri);
                    }
                }

                FileInfo fi = new FileInfo();
                fi.size = size;
                fi.dlFrom = dlFrom;
                fi.storageType = storageType;
                fi.type = type;
                bLogModel.loading.file.add(fi);
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the "_data" column and measures that file. A
     * query that throws or returns no cursor yields 0. The cursor is closed after reading.
     */
    private int getFileSizeFromContent(Uri localUri) {
        int size = 0;
        Cursor cursor = null;
        Context context = validation.Checks.requireNonNull(TheApp.getInstance()).getContext();
        try {
            cursor = context.getContentResolver().query(localUri, new String[]{"_data"}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            size = getFileSize(cursor);
            cursor.close();
        }
        return size;

    }

    /**
     * Only the first row is read. An empty cursor, a missing column (index -1) or a null path all
     * give 0.
     */
    private int getFileSize(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex("_data");
            if (column_index > -1) {
                String realPath = cursor.getString(column_index);
                if (realPath != null) {
                    return getFileSizeFromFile(realPath);
                }
            }
        }
        return 0;
    }

    @SuppressFBWarnings(justification = "use lombok cleanup to close stream", value = "OBL_UNSATISFIED_OBLIGATION")
    private int getFileSizeFromFile(String filepath) {
        File file = new File(filepath);
        int size = 0;
        try (FileInputStream fis = new FileInputStream(file)) {
            size = fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * storageType must be non-null because equals is called on it, and localUris must be non-null,
     * unlike in setLoadingInfo. Each URI is read through getPath regardless of scheme, and a file
     * that cannot be opened or read is logged with size 0.
     */
    public void setSavingInfo(String type, String storageType, List<Uri> localUris) {
        bLogModel.saving.file.clear();
        FileInputStream fis = null;
        String saveTo = "";
        // saveTo becomes "external storage" only for the exact value "Save"; every other storage
        // type logs an empty destination.
        if (storageType.equals("Save")) {
            saveTo = "external storage";
        }

        for(Uri localUri: localUris) {
            int size = 0;
            File file = new File(localUri.getPath());
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileInfo fi = new FileInfo();
            fi.size = size;
            fi.type = type;
            fi.storageType = storageType;
            fi.saveTo = saveTo;
            bLogModel.saving.file.add(fi);
        }

        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setPrintInfo(CJT.CloudJobTicket cloudJobTicket, int sheetsGenerated) {

        String pageMediaType = validation.Checks.requireNonNull("PageMediaType");
        CJT.VendorTicketItem vendorTicketItem =
                GcpDescHelper.getVendorTicketItem(validation.Checks.requireNonNull(cloudJobTicket.getPrint().getVendorTicketItemList()), pageMediaType);
        // A ticket with no PageMediaType vendor item logs an empty media type. "Inkjet" and
        // "PhotographicGlossy" get their own labels, and every other value is logged as "Plain
        // Paper".
        if (vendorTicketItem == null) {
            bLogModel.printing.mediaType = "";
        } else if(vendorTicketItem.getValue().equals("Inkjet")) {
            bLogModel.printing.mediaType = "Inkjet Paper";
        } else if(vendorTicketItem.getValue().equals("PhotographicGlossy")) {
            bLogModel.printing.mediaType = "Glossy Paper";
        } else {
            bLogModel.printing.mediaType = "Plain Paper";
        }
        // Ticket dimensions are matched against MICRONS2MEDIASIZE, and a size not in the table is
        // logged as "".
        Pair<Integer,Integer> pairPaperSize = Pair.create(cloudJobTicket.getPrint().getMediaSize().getWidthMicrons(), cloudJobTicket.getPrint().getMediaSize().getHeightMicrons());
        String paperSize = MICRONS2MEDIASIZE.get(pairPaperSize);
        if (paperSize == null) {
            paperSize = "";
        }
        bLogModel.printing.paperSize = paperSize;
        String duplex = CDD2BR_DUPLEX.get(cloudJobTicket.getPrint().getDuplex().getType());
        bLogModel.printing.duplex = duplex;
        // Only STANDARD_MONOCHROME counts as "Mono"; every other color type is logged as "Color".
        String colorType = (cloudJobTicket.getPrint().getColor().getType().equals(CDD.Color.Type.STANDARD_MONOCHROME) ? "Mono" : "Color");
        bLogModel.printing.colorType = colorType;

        int copies = cloudJobTicket.getPrint().getCopies().getCopies();
        bLogModel.printing.copies = copies;

        // Simplex pages are sheets times copies, so 5 sheets and 2 copies give 10. With any duplex
        // mode the sheet count is halved and rounded up first: ceil(5 / 2.0) = 3, times 2 copies =
        // 6.
        if (duplex.equals("OFF")) {
            bLogModel.printing.pages = sheetsGenerated * copies;
        } else {
            int pages = (int) Math.ceil(sheetsGenerated / 2.0) * copies;
            bLogModel.printing.pages = pages;
        }

        // The convert mode is stored in the PDF section on every print. getPrintInfo sends that
        // section only for the "PDF" caller.
        String convertMode = TicketHelper.getPDFConvertMode(cloudJobTicket);
        bLogModel.pdf.setConvertMode(convertMode);

        // Tray values come from TicketHelper, which reads the same ticket; input and output trays
        // also take the app instance.
        String inputTrayToLog = TicketHelper.getInputTrayInfo(validation.Checks.requireNonNull(theApp), cloudJobTicket);
        bLogModel.printing.inputTray = inputTrayToLog;

        String outputTrayToLog = TicketHelper.getOutputTrayInfo(validation.Checks.requireNonNull(theApp), cloudJobTicket);
        bLogModel.printing.outputTray = outputTrayToLog;
        String useStdTrayWhenFull = TicketHelper.getUseStdTrayInfo(cloudJobTicket);
        bLogModel.printing.useStdTrayWhenFull = useStdTrayWhenFull;
    }

    public void setScanEquipment(String equipment) {
        bLogModel.scanning.equipment = equipment;
    }

    /**
     * uris must be non-null, since both its size and its files are read. The count is the number
     * of URIs, whether or not their files could be measured.
     */
    public void setScanInfo(String scanId, CJT.ScanTicketSection scanTicketSection, List<Uri> uris) {
        Pair<Integer,Integer> pairPaperSize = Pair.create(scanTicketSection.getMediaSize().getWidthMicrons(), scanTicketSection.getMediaSize().getHeightMicrons());
        String paperSize = MICRONS2MEDIASIZE.get(pairPaperSize);
        if (paperSize == null) {
            paperSize = "";
        }
        bLogModel.scanning.size = paperSize;
        // The color defaults to "Color", so a null or unrecognized vendor id is logged that way.
        // Only "FastColor" and "Monochrome" change the label.
        String colorType = "Color";
        String vendorId = scanTicketSection.getColor().getVendorId();
        if (vendorId != null && vendorId.equals("FastColor")) {
            colorType = "Color (Fast)";
        } else if (vendorId != null && vendorId.equals("Monochrome")) {
            colorType = "Black & White";
        }
        bLogModel.scanning.colorType = colorType;
        bLogModel.scanning.scanId = scanId;
        bLogModel.scanning.fileInfo.size = getTotalSize(uris);
        bLogModel.scanning.count = uris.size();
    }

    public void setFaxTxPDFConvertInfo(String convertMode) {
        bLogModel.pdf.setConvertMode(convertMode);
    }


    /**
     * Sums available() over every URI's path. Files that cannot be opened or read add nothing, so
     * the total for an empty list is 0.
     */
    private int getTotalSize(List<Uri> uris) {
        FileInputStream fis = null;
        int size = 0;
        for (Uri uri: uris) {
            File file = new File(uri.getPath());
            try {
                fis = new FileInputStream(file);
                size+= fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Call this before any send method. The stored callerId decides which sections getFaxRxInfo,
     * getPrintInfo and getFaxTxInfo add.
     */
    public void setFunctionInfo(String functionId, String callerId) {
        bLogModel.common.function.functionId = functionId;
        bLogModel.common.function.callerId = callerId;

        bLogModel.common.function.params.put("", "");
    }

    public void setMenuInfo(String menuId, String selectedItemId){
        bLogModel.common.menu.menuId = menuId;
        bLogModel.common.menu.selectedItemId = selectedItemId;

        bLogModel.common.menu.params.put("", "");
    }

    /**
     * Returns true only for a non-null, non-empty name. Because setDeviceInfo stores "" for NFC
     * devices and NoDevice, this is false after either of them.
     */
    public boolean isHasDeviceInfo(){
        String deviceName = bLogModel.common.device.name;
        if((deviceName != null)&&(deviceName.length() > 0)){
            return true;
        }

        return false;
    }

    /**
     * The Es check runs after the NFC check, so it decides the label: EsDevice gives "BT",
     * NfcDevice gives "NFC", anything else gives "Wifi", and NoDevice is forced back to "Wifi".
     * Serial number and MAC are read only for devices that are neither NFC nor Es, which requires
     * a non-null connector. All four fields are written on each call, so no earlier device's
     * values remain.
     */
    public void setDeviceInfo(DeviceBase device) {
        IConnector connector = device.getConnector();
        String serialNo = "";
        String connectionType = device instanceof NfcDevice ? "NFC" : "Wifi";
        connectionType = device instanceof EsDevice ? "BT" : connectionType;
        String deviceName = "";
        String macAddr = "";

        if (!(device instanceof NoDevice)) {
            if(!(device instanceof NfcDevice || device instanceof EsDevice)){
                serialNo = device.getSerialNo();
                macAddr = validation.Checks.requireNonNull(connector).getDevice().macaddress;
            }

            // NFC devices are logged without a name
            if (device instanceof EsDevice || !(device instanceof NfcDevice)) {
                deviceName = device.getFriendlyName();
            }
        } else {
            connectionType = "Wifi";
        }

        bLogModel.common.device.serialNo = serialNo;
        bLogModel.common.device.connectionType = connectionType;
        bLogModel.common.device.name = deviceName;
        bLogModel.common.device.macAddress = macAddr;
    }

    public void setFirmUpdateInfo(String curVer, String latestVer){
        bLogModel.firmUpdate.currentVersion = curVer;
        bLogModel.firmUpdate.latestVersion = latestVer;
    }

    public void setStatusInfo(String openShowCartoridgeType){
        bLogModel.status.openShowCartoridgeType = openShowCartoridgeType;
    }

    public void setTeaserPage(String buttonName){
        bLogModel.teaserPage.teaserPageButton = buttonName;
    }

    /**
     * Sends only the common section and, unlike most send methods, does not flush the logger.
     */
    public void sendFunctionInfo(){
        sendToBf(getFunctionInfo());
    }

    /**
     * bfLogger.flush() is called here even when sendToBf returned early, as long as a logger exists.
     */
    public void sendPrintInfo() {
        sendToBf(getPrintInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    /**
     * Sends common and scanning without a flush, so delivery timing is left to the logger.
     */
    public void sendScanInfo(){
        sendToBf((getScanInfo()));
    }

    public void sendFaxTxInfo() {
        sendToBf(getFaxTxInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    /**
     * Carries the common, scanning and saving sections, so setScanInfo and setSavingInfo should
     * both run first.
     */
    public void sendScanSaveShareInfo() {
        sendToBf(getScanSaveShareInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    /**
     * Sends the same map as sendScanInfo but flushes afterward.
     */
    public void sendCopyScanInfo(){
        sendToBf(getCopyScanInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    /**
     * Whether the saving or the printing section goes out depends on the callerId from
     * setFunctionInfo.
     */
    public void sendFaxRxInfo() {
        sendToBf(getFaxRxInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    public void sendCopyInfo() {
        sendToBf(getCopyInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    public void sendStatusInfo(){
        sendToBf(getStatusInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    /**
     * Carries the loading file list recorded by the latest setLoadingInfo call.
     */
    public void sendConvertingDataInfo(){
        sendToBf(getConvertingDataInfo());
        if(null != bfLogger) {
            bfLogger.flush();
        }
    }

    /**
     * Sends the versions most recently stored by setFirmUpdateInfo, together with the common
     * section.
     */
    public void sendFirmUpdateInfo(){
        sendToBf(getFirmUpdateInfo());
        if(null != bfLogger){
            bfLogger.flush();
        }
    }


    /**
     * Sends the button name stored by setTeaserPage; an unset name goes out as whatever toMap
     * produces for it.
     */
    public void sendTeaserPage(){
        sendToBf(getTeaserPage());
        if(null != bfLogger){
            bfLogger.flush();
        }
    }
}
