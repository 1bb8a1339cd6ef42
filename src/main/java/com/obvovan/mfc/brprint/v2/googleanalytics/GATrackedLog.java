package com.obvovan.mfc.brprint.v2.googleanalytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.util.EdittorItemInterface;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends event hits with category, action, label and value to Google Analytics for app features.
 * Each public method maps one feature's data onto one or more events. Every event goes through
 * sendTrackerEvent, so each one is skipped when analytics is off.
 */
public class GATrackedLog implements GATrackedInterface {

    private final TheApp theApp;
    private Activity activity;
    private static final String ROTATE ="Rotate";

    /**
     * Defines parts CDD parameters to GoogleAnalytics dimension.
     */
    public static final Map<Pair<Integer, Integer>, String> GA_MICRONS_SIZE;

    static {
        // Keys are paper width and height in microns, for example 210000 x 297000 for A4. The Card
        // entry is stored width-first as 91000 x 55000, unlike the other sizes. A lookup must use
        // the same orientation to match.
        Map<Pair<Integer, Integer>, String> _GA_MICRONS_SIZE = new HashMap<Pair<Integer, Integer>, String>();
        _GA_MICRONS_SIZE.put(Pair.create(297000, 420000), "A3");
        _GA_MICRONS_SIZE.put(Pair.create(210000, 297000), "A4");
        _GA_MICRONS_SIZE.put(Pair.create(257000, 364000), "B4");
        _GA_MICRONS_SIZE.put(Pair.create(182000, 257000), "B5");
        _GA_MICRONS_SIZE.put(Pair.create(101600, 152400), "PrPostC4x6");
        _GA_MICRONS_SIZE.put(Pair.create(89000, 127000), "BrPohotoL");
        _GA_MICRONS_SIZE.put(Pair.create(279000, 432000), "Ledger");
        _GA_MICRONS_SIZE.put(Pair.create(215900, 355600), "Legal");
        _GA_MICRONS_SIZE.put(Pair.create(215900, 279400), "Letter");
        _GA_MICRONS_SIZE.put(Pair.create(91000, 55000), "Card");
        // The map is wrapped as unmodifiable, so callers cannot change the shared lookup at
        // runtime.
        GA_MICRONS_SIZE = Collections.unmodifiableMap(_GA_MICRONS_SIZE);
    }

    /**
     * Defines parts CDD parameters to GoogleAnalytics dimension.
     */
    public static final Map<CDD.Duplex.Type, String> GA_CDD2BR_DUPLEX;

    static {
        // Only the three listed duplex types have a label. Any other type returns null from get().
        Map<CDD.Duplex.Type, String> _GA_CDD2BR_DUPLEX = new EnumMap<CDD.Duplex.Type, String>(CDD.Duplex.Type.class);
        _GA_CDD2BR_DUPLEX.put(CDD.Duplex.Type.NO_DUPLEX, "Off");
        _GA_CDD2BR_DUPLEX.put(CDD.Duplex.Type.SHORT_EDGE, "Flip on short edge");
        _GA_CDD2BR_DUPLEX.put(CDD.Duplex.Type.LONG_EDGE, "Flip on long edge");

        GA_CDD2BR_DUPLEX = Collections.unmodifiableMap(_GA_CDD2BR_DUPLEX);
    }

    /**
     * Constructor.
     * @param activity activity
     */
    public GATrackedLog(Activity activity) {
        this.activity = activity;
        this.theApp = TheApp.getInstance();
    }

    /**
     * Send category/action/label/value information to GoogleAnalytics.
     * @param category the default category
     * @param action  the default action
     * @param label a label category
     * @param value value
     */
    private void sendTrackerEvent(String category, String action, String label, Long value) {
        // Nothing is sent when analytics is disabled. Any exception from the tracker is caught and
        // only logged at debug level, so analytics failures never reach the calling screen.
        if (theApp.isAnalyticsEnabled()) {
            try {
                GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(activity);
                // The tracking id comes from a string resource on the activity, so this call needs
                // a live activity context.
                Tracker mGaTracker = mGaInstance.getTracker(activity.getString(R.string.ga_trackingId));
                mGaTracker.send(MapBuilder.createEvent(category, action, label, value).build());
            } catch(Exception e) {
                Log.d("GATrackedLog", "Exception caught at GATrackedLog#sendTrackerEvent");
            }
        }

    }

    /**
     * Set the translation label category.
     * @param name label category
     * @return label category
     */
    private String translateEnumName(String name) {
        // Turns enum constant names into readable labels, for example "Pages_per_Model" becomes
        // "Pages per Model". Every underscore is replaced, not just the first one.
        return name.replace("_", " ");
    }

    /**
     * Process launch label information to GoogleAnalytics.
     * @param launchInfo the launch information
     */
    public void sendLaunchInfoToGA(String launchInfo) {
        // Send to GA as
        // Launch, Top, <Launch Category>, 1
        sendTrackerEvent(GACategory.Launch.name(), GAAction.Top.name(), launchInfo, 1L);
    }

    /**
     * Process guidance label information to GoogleAnalytics.
     * @param lastPage last page information
     * @param backInfo back page information to Top-Screen
     */
    public void sendGuidanceInfoToGA(int lastPage, String displayedPages, boolean backInfo) {
        String category = "Information";
        // Guidance reached by going back to the top screen is reported under the Launch category
        // instead of Information.
        if (backInfo == true) {
            category = GACategory.Launch.name();
        }

        // Send to GA as
        // <Information/Laungh>, Guidance Last Page, {page}, 1
        sendTrackerEvent(category, "Guidance Last Page", Integer.toString(lastPage), 1L);
        sendTrackerEvent(category, "Guidance Displayed Pages", displayedPages, 1L);
    }

    /**
     * Send Firmware Update label information to GoogleAnalytics.
     * @param model model information
     * @param current current information
     * @param latest latest information
     */
    public void sendFirmwareUpdateInfo(String model, String current, String latest) {
        // Send to GA as
        // FirmwareUpdate, Connect Model, {m_name}, 1
        sendTrackerEvent(
            GACategory.FirmwareUpdate.name(),
            "Connect Model",
            model,
                1L
        );

        sendTrackerEvent(
            GACategory.FirmwareUpdate.name(),
            "Current Version",
            current,
                1L
        );

        sendTrackerEvent(
            GACategory.FirmwareUpdate.name(),
            "Latest Version",
            latest,
                1L
        );
    }

    /**
     * Send a Message label information to GoogleAnalytics.
     * @param printInfo printInfo label
     */
    public void sendPrintInfoToGA(GAPrintInfo printInfo) {

        // Send to GA as
        // Print, Pages per Model, {M_Name}:{M_IF}, {page}
        sendTrackerEvent(
                GACategory.Printing.name(),
                translateEnumName(GATrackedInterface.GAAction.Pages_per_Model.name()),
                printInfo.modelName + ":" + translateEnumName(printInfo.interFace.name()),
                printInfo.pageCount);

        // Send to GA as
        // Print, Pages per Connection, {_Interface}, {count}
        sendTrackerEvent(
                GACategory.Printing.name(),
                translateEnumName(GAAction.Pages_per_Connection.name()),
                translateEnumName(printInfo.interFace.name()),
                printInfo.pageCount);

        // Send to GA as
        // Print, Pages per Content, {C_Page Content}:{C_Quality}, {count}
        sendTrackerEvent(
                GACategory.Printing.name(),
                translateEnumName(GAAction.Pages_per_Content.name()),
                translateEnumName(printInfo.pageContent.name()) + ":" + printInfo.quality.name(),
                printInfo.pageCount);

        if(printInfo.edit != null)
        {
            // Send to GA as
            // Print, Edit, {C_Editting Info}, 1
            sendTrackerEvent(
                GACategory.Printing.name(),
                GAAction.Edit.name(),
                printInfo.edit ,
                    1L);
        }

        if(printInfo.rotate != null)
        {
            // Send to GA as
            // Print, Edit, {C_Editting Info}, 1
            sendTrackerEvent(
                    GACategory.Printing.name(),
                    GAAction.Edit.name(),
                    printInfo.rotate ,
                    1L);
        }

        // launchType must not be null here, because equals() is called on it.
        if (printInfo.launchType.equals(GALabel.Launch_with_Share)) {
            // Send to GA as
            // Print, Pages per Shared Content, {C_Page Content}, {count}
            sendTrackerEvent(
                    GACategory.Printing.name(),
                    translateEnumName(GAAction.Pages_per_Shared_Content.name()),
                    printInfo.pageContent.name(),
                    printInfo.pageCount);
        }



        if(printInfo.isFromService)
        {
            // Send to GA as
            // Print, Pages per Service Content, {c_type}, {count}
            String contentName = printInfo.pageContent.name();
            // Google service document types are reported under their office-format equivalents, so
            // both appear as one content label. Any other content name passes through unchanged.
            if(GALabel.GoogleDrawings.name().equals(contentName))
            {
                contentName = GALabel.Picture.name();
            }
            else if(GALabel.GoogleDocument.name().equals(contentName))
            {
                contentName = GALabel.Word.name();
            }
            else if(GALabel.GooglePresentation.name().equals(contentName))
            {
                contentName = GALabel.PowerPoint.name();
            }
            else if(GALabel.GoogleSpreadSheet.name().equals(contentName))
            {
                contentName = GALabel.Excel.name();
            }
            sendTrackerEvent(
                    GACategory.Printing.name(),
                    translateEnumName(GAAction.Pages_per_Service_Content.name()),
                    contentName,
                    printInfo.pageCount);
        }

        // The menu event is skipped only for an empty string. A null menu still sends an event
        // with a null label.
        if(!"".equals(printInfo.menu))
        {
            // Send to GA as
            // Print, "Print from Menu", C_Menu, 1
            sendTrackerEvent(
                GACategory.Printing.name(),
                "Print from Menu",
                printInfo.menu ,
                    1L);
        }

        // Send to GA as
        // Print, Device memories for Quality, {C_Quality}, {memory class}
        ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        long maxSize = 0;
        // getLargeMemoryClass exists only from API 11 onward. Older devices report the normal
        // memory class instead. The value sent is that class in megabytes, not a page count.
        if (Build.VERSION.SDK_INT < 11 ) {
            maxSize = (long)mActivityManager.getMemoryClass();
        } else {
            maxSize = mActivityManager.getLargeMemoryClass();
        }

        sendTrackerEvent(
            GACategory.Printing.name(),
            translateEnumName(GAAction.Device_memories_for_Quality.name()),
            printInfo.quality.name(),
                maxSize
        );

        // Send to GA as
        // Print, Jobs per App Launch Type, {C_Launch Type}, no value
        sendTrackerEvent(
            GACategory.Printing.name(),
            translateEnumName(GAAction.Jobs_per_App_Launch_Type.name()),
            translateEnumName(printInfo.launchType.name()),
                null
        );

        // PDF convert mode is only meaningful for PDF content, so it is sent just for that label.
        if (GALabel.PDF.equals(printInfo.pageContent)) {
            sendTrackerEvent(
                GACategory.Printing.name(),
                translateEnumName(GAAction.PDF_Convert_Mode.name()),
                printInfo.pdfConvertMode,
                1L //count.
            );
        }

        // inputTray, outputTray and useStdTray must be non-null, because length() is called on
        // them. An empty string means there is no tray setting to report.
        if (printInfo.inputTray.length() > 0) {
            // Send to GA as
            // Print, Input Tray, <Input Tray Type>, 1
            sendTrackerEvent(
                GACategory.Printing.name(),
                translateEnumName(GAAction.Input_Tray.name()),
                printInfo.inputTray,
                1L
            );
        }

        if (printInfo.outputTray.length() > 0) {
            // Send to GA as
            // Print, Output Tray, <Output Tray Type>, 1
            sendTrackerEvent(
                    GACategory.Printing.name(),
                    translateEnumName(GAAction.Output_Tray.name()),
                    printInfo.outputTray,
                    1L
            );
        }

        if (printInfo.useStdTray.length() > 0) {
            // Send to GA as
            // Print, Use Std Tray When Full, <Yes/No>, 1
            sendTrackerEvent(
                    GACategory.Printing.name(),
                    translateEnumName(GAAction.Use_Std_Tray_When_Full.name()),
                    printInfo.useStdTray,
                    1L
            );
        }
    }

    /**
     * Scan setting label information to GoogleAnalytics.
     * @param scanInfo scan information
     */
    public void sendScanInfoToGA(GAScanInfo scanInfo) {
        sendTrackerEvent(
                GATrackedInterface.GACategory.Scanning.name(),
                translateEnumName(GATrackedInterface.GAAction.Pages_per_Post_Process.name()),
                translateEnumName(scanInfo.postType.name()),
                1L);

        if(scanInfo.edit != null)  {
            // Send to GA as
            // Scanning, Edit, {C_Editting Info}, 1
            sendTrackerEvent(
                GACategory.Scanning.name(),
                GAAction.Edit.name(),
                scanInfo.edit ,
                    1L);
        }

        // Unlike print, scan, fax and copy all skip an empty rotate string as well as null.
        if(scanInfo.rotate != null && !"".equals(scanInfo.rotate)) {
            // Send to GA as
            // Scanning, Edit, {C_Editting Info}, 1
            sendTrackerEvent(
                    GACategory.Scanning.name(),
                    GAAction.Edit.name(),
                    scanInfo.rotate,
                    1L);
        }
    }

    /**
     * Send a Page label information to GoogleAnalytics.
     * @param pageInfo page information label
     */
    public void sendScanPageInfoToGA(GAScanInfo pageInfo) {
        sendTrackerEvent(
                GACategory.Scanning.name(),
                translateEnumName(GAAction.Pages_per_Model.name()),
                pageInfo.modelName + ":" + translateEnumName(pageInfo.connectInterface.name()),
                pageInfo.pageCount);
    }

    /**
     * a Select file label information to GoogleAnalytics.
     * @param select the Select information
     */
    public void sendSelectFileInfoToGA(String select) {
        sendTrackerEvent(
                translateEnumName(GATrackedInterface.GACategory.UI_Layout.name()),
                translateEnumName(GAAction.File_Select.name()),
                select,
                1L);
    }

    /**
     * Transmission label information to GoogleAnalytics.
     * @param display the display label
     * @param word tranmission wording information
     */
    public void sendWebInfoToGA(String display, String word) {
        // Web events carry a value of 0 instead of the count of 1 used elsewhere.
        sendTrackerEvent(
                GACategory.Web.name(),
                display,
                word,
                0L);
    }

    /**
     * Sends a tag information label to GoogleAnalytics.
     * @param faxTx information tag.
     */
    public void sendFaxTxInfoToGA(GAFaxTxInfo faxTx) {
        sendTrackerEvent(
                GACategory.FaxTx.name(),
                translateEnumName(GAAction.Pages_per_Model.name()),
                faxTx.modelName,
                faxTx.pageCount);

        sendTrackerEvent(
                GACategory.FaxTx.name(),
                translateEnumName(GAAction.Pages_per_Content.name()),
                faxTx.pageContent.name(),
                faxTx.pageCount);

        // The label is the number of fax destinations as text, and each transmission counts once.
        sendTrackerEvent(
                GACategory.FaxTx.name(),
                translateEnumName(GAAction.Fax_Number.name()),
                String.valueOf(faxTx.faxCount),
                1L);

        if(faxTx.edit != null)  {
            sendTrackerEvent(
                    GACategory.FaxTx.name(),
                    GAAction.Edit.name(),
                    faxTx.edit,
                    1L);
        }
        if(faxTx.rotate != null && !"".equals(faxTx.rotate))  {
            sendTrackerEvent(
                    GACategory.FaxTx.name(),
                    GAAction.Edit.name(),
                    faxTx.rotate,
                    1L);
        }

        if (GALabel.PDF.equals(faxTx.pageContent)) {
            sendTrackerEvent(
                    GACategory.FaxTx.name(),
                    translateEnumName(GAAction.PDF_Convert_Mode.name()),
                    faxTx.pdfConvertMode,
                    1L //count.
            );
        }
    }

    /**
     * Process DESTINATION INFORMATION for FAX transmission label to GoogleAnalytics.
     * @param pattern DESTINATION INFORMATION
     * @param count the number of input patterns
     */
    public void sendFaxTxNumberInfoToGA(String pattern, long count) {
        sendTrackerEvent(
            GACategory.FaxTx.name(),
            translateEnumName(GAAction.Count_of_Fax_Number_Per_Input_Pattern.name()),
            pattern,
                    count);
    }

    /**
     * Pass FaxRx information to send to GoogleAnalytics.
     * @param faxContent DESTINATION INFORMATION
     * @param model Model INFORMATION
     * @param pageCount Sum of pages
     */
    public void sendFaxRxInfoToGA(GALabel faxContent, String model, long pageCount) {
        sendTrackerEvent(
                GACategory.FaxRx.name(),
                translateEnumName(GAAction.Pages_per_Model.name()),
                model,
                pageCount);

        // Only one content event is counted per received fax, regardless of its page count.
        sendTrackerEvent(
                GACategory.FaxRx.name(),
                translateEnumName(GAAction.Pages_per_Content.name()),
                translateEnumName(faxContent.name()),
                1L);
    }

    /**
     * Pass Copy scan information to send to GoogleAnalytics.
     * @param model Model INFORMATION
     * @param size Document SIZE
     * @param duplex DUPLEX INFORMATION
     * @param pageCount Sum of pages
     */
    public void sendCopyScanInfoToGA(String model, String size, String duplex, long pageCount) {
        sendTrackerEvent(
                GACategory.Copy.name(),
                translateEnumName(GAAction.Pages_per_Model.name()),
                model,
                pageCount);

        sendTrackerEvent(
                GACategory.Copy.name(),
                translateEnumName(GAAction.Pages_per_Document_Size.name()),
                size,
                pageCount);

        sendTrackerEvent(
                GACategory.Copy.name(),
                translateEnumName(GAAction.Pages_per_Duplex.name()),
                duplex,
                pageCount);
    }

    /**
     * Prints information to the Copy PrintInfo for GoogleAnalytics.
     * @param copyInfo COPY INFORMATION
     */
    public void sendCopyPrintInfoToGA(GACopyInfo copyInfo) {
        // Send printing paper size dimension
        sendTrackerEvent(
                GACategory.Copy.name(),
                translateEnumName(GAAction.Pages_per_Paper_Size.name()),
                copyInfo.printSize,
                copyInfo.printCount);

        // Send printing duplex type dimension
        sendTrackerEvent(
                GACategory.Copy.name(),
                translateEnumName(GAAction.Pages_per_Duplex.name()),
                copyInfo.printDuplex,
                copyInfo.printCount);

        // Send printing mode dimension
        sendTrackerEvent(
                GACategory.Copy.name(),
                GAAction.ColorType.name(),
                copyInfo.printColor.name(),
                copyInfo.printCount);

        if(copyInfo.edit != null)  {
            sendTrackerEvent(
                    GACategory.Copy.name(),
                    GAAction.Edit.name(),
                    copyInfo.edit,
                    1L);
        }
        if(copyInfo.rotate != null && !"".equals(copyInfo.rotate))  {
            sendTrackerEvent(
                    GACategory.Copy.name(),
                    GAAction.Edit.name(),
                    copyInfo.rotate,
                    1L);
        }

        // Packs the scan and print settings into one label, so their combination can be seen in a
        // single event.
        String data = "Scan:Document=%s, Duplex=%s, Print: Paper=%s,  Duplex=%s, Color=%s";
        String _newData = String.format(
                data,
                copyInfo.scanSize,
                copyInfo.scanDuplex,
                copyInfo.printSize,
                copyInfo.printDuplex,
                copyInfo.printColor.name());

        // Copy Scan, Duplex along with Print, Size, Duplex and Mode
        sendTrackerEvent(
                GACategory.Copy.name(),
                GAAction.Parameter.name(),
                _newData,
                1L
        );

        if (copyInfo.inputTray.length() > 0) {
            // Send to GA as
            // Copy, Input Tray, <Input Tray Type>, 1
            sendTrackerEvent(
                GACategory.Copy.name(),
                translateEnumName(GAAction.Input_Tray.name()),
                copyInfo.inputTray,
                1L
            );
        }

        if (copyInfo.outputTray.length() > 0) {
            // Send to GA as
            // Copy, Output Tray, <Output Tray Type>, 1
            sendTrackerEvent(
                    GACategory.Copy.name(),
                    translateEnumName(GAAction.Output_Tray.name()),
                    copyInfo.outputTray,
                    1L
            );
        }

        if (copyInfo.useStdTray.length() > 0) {
            // Send to GA as
            // Copy, Use Std Tray When Full, <Yes/No>, 1
            sendTrackerEvent(
                    GACategory.Copy.name(),
                    translateEnumName(GAAction.Use_Std_Tray_When_Full.name()),
                    copyInfo.useStdTray,
                    1L
            );
        }
    }

    /**
     * @param model the Selected model name
     * @param status This time ACTIVITY
     * @param connectType Iinterface name for model selection
     */
    public void sendStatusInfoToGA(String model, String status, String connectType) {
        sendTrackerEvent(
            GACategory.Status.name(),
            GAAction.Status.name(),
            model,
            1L);

        // The status string is used as the action and the interface as the label, so each status
        // becomes its own action.
        sendTrackerEvent(
            GACategory.Status.name(),
            status,
            connectType,
            1L);
    }

    /**
     * Accumulates editing tags into editInfo across calls without ever clearing it. Each tag
     * ("Triming", "EnlargeSmall", "Rotate", "Rotate90") is added only if it is not already
     * present. A null edit string is treated as empty before appending. itemList must not be null,
     * and each item must return a non-null PaperViewParam.
     */
    public void setGAEditInfo(
            ArrayList<? extends EdittorItemInterface> itemList,
            String rotate,
            boolean isCrop,
            boolean isEnlarge,
            GAEditInfo editInfo) {

        // Triming
        if (isCrop) {
            String edit = editInfo.getEdit();
            if (edit == null || !(edit.contains("Triming"))) {
                if (edit == null) {
                    edit = "";
                }
                editInfo.setEdit(edit + "Triming");
            }
        }

        // Enlarge
        if (isEnlarge) {
            String edit = editInfo.getEdit();
            if (edit == null || !(edit.contains("EnlargeSmall"))) {
                if (edit == null) {
                    edit = "";
                }
                editInfo.setEdit(edit + "EnlargeSmall");
            }
        }

        // Check for a rotating element in the picture.
        for (EdittorItemInterface item : itemList ){
            PaperViewParam paperViewParam = item.getPaperViewParam();
            float rotation = Math.abs(paperViewParam.getBitmapRotate());
            // Only angles that are not a multiple of 90 count as a free rotation. Math.abs above
            // folds negative angles in, so -90 is treated the same as 90. The comparison is exact
            // on floats, so a value such as 90.0001 counts as free rotation.
            if(rotation != (float)0 && rotation != (float)90 && rotation != (float)180 && rotation != (float)270) {
                String edit = editInfo.getEdit();

                // Each marker is appended at most once, no matter how many items are rotated. The
                // edit string acts as a concatenated set of tags with no separator.
                if(edit == null || !(isHasRotate(edit))) {
                    if(edit == null) {
                        edit = "";
                    }
                    editInfo.setEdit(edit + ROTATE);
                }
            }
        }

        // on the Rotate button is set in the Rotate Check.
        if(rotate != null) {
            String edit = editInfo.getEdit();
            // This uses contains(), so an existing "Rotate90" tag prevents duplicates. A prior
            // free "Rotate" tag does not block it, because "Rotate" does not contain "Rotate90".
            if(edit == null || !(edit.contains(GALabel.Rotate90.name()))) {
                if(edit == null) {
                    edit = "";
                }
                editInfo.setEdit(edit + GALabel.Rotate90.name());
            }
        }

        // The rotate history is merged rather than replaced, so angles from earlier pages are
        // kept. See getNewRotateInfo.
        String oldRotate = editInfo.getRotate();
        String newRotate = getNewRotateInfo(oldRotate, rotate);

        editInfo.setRotate(newRotate);
    }

    /**
     * Reports whether the edit string holds a free-angle "Rotate" marker. The check is needed
     * because "Rotate90" also contains "Rotate", so a plain contains() would treat the button
     * rotation as a free rotation.
     */
    private boolean isHasRotate(String edit) {
        boolean result = false;
        if(edit.contains(ROTATE)) {
            // All "Rotate90" occurrences are removed before checking again, so that only a
            // standalone "Rotate" token makes the result true.
            edit = edit.replace(GALabel.Rotate90.name(), "");
            if(edit.contains(ROTATE)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Calculate the rotation angle from the old angle (the front page) and the new angle (the current page).
     * This is a method to split the string on the "0", do a two-dimensional array comparison twice I'm comparing.
     *
     * @param oldString the old perspective (front page)
     * @param newString See the new screen (the current page)
     *
     * @return the rotation after taking the appropriate angle comparison angle string
     */
    public static String getNewRotateInfo(String oldString, String newString){
        // Merges the accumulated rotate string with the current one by splitting both on "0", so
        // each token is an angle with its trailing zero removed. Example: old "90180" splits to
        // {"9","18"} and new "90270" splits to {"9","27"}. Only "27" is new, so it is appended
        // again as "270" and the result is "90180270". A null old value yields the new value
        // unchanged, and a null new value yields the old value unchanged.
        String result = "";
        if (oldString == null) {
            result = newString;

        } else {
            if (newString != null) {
                result = oldString;

                // Splitting on "0" also cuts inside angles that contain zeros, and String.split
                // drops trailing empty tokens. The comparison therefore works on these fragments,
                // not on whole angle values.
                String[] oldRotateValues = oldString.split("0");
                String[] newRotateValues = newString.split("0");
                for(String temp : newRotateValues) {
                    boolean isEqual = false;
                    for(String str : oldRotateValues) {
                        if(temp.equals(str)) {
                            isEqual = true;
                            break;
                        }
                    }

                    if (!isEqual) {
                        // The "0" that the split removed is put back, so the appended token reads
                        // as the angle again, for example "27" becomes "270".
                        result += temp.concat("0");
                    }
                }

            } else {
                result = oldString;
            }
        }

        return result;
    }
}
