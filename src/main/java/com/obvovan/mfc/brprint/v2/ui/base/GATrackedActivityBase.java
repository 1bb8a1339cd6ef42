/*
 * Records usage analytics for activities. It turns device types, cloud job tickets and user
 * choices into labels and counts, fills four reusable holders (copy, fax send, print, scan) and
 * passes them, or loose values, to a GATrackedLog bound to this activity. The set* methods only
 * change a holder, and values stay in it until overwritten, so a later send reports whatever
 * earlier calls left there. The tracker is started and stopped with the activity's onStart and
 * onStop, but only while the application reports analytics as enabled. Static helpers read vendor
 * ticket items from a ticket's print section to get tray and PDF-mode values.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.GcpDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.googleanalytics.GACopyInfo;
import com.obvovan.mfc.brprint.v2.googleanalytics.GAEditInfo;
import com.obvovan.mfc.brprint.v2.googleanalytics.GAFaxTxInfo;
import com.obvovan.mfc.brprint.v2.googleanalytics.GAPrintInfo;
import com.obvovan.mfc.brprint.v2.googleanalytics.GAScanInfo;
import com.obvovan.mfc.brprint.v2.googleanalytics.GATrackedInterface;
import com.obvovan.mfc.brprint.v2.googleanalytics.GATrackedLog;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxTxPhoneBookListAdapter;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.util.EdittorItemInterface;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.Device;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GATrackedActivityBase extends ActivityBase implements
		GATrackedInterface {
	/**
	 * Count names passed to sendFaxTxNumberInfoToGA, one for each source a fax number can come
	 * from.
	 */
	protected static final String COUNT_OF_FAX_NUMBER_HANDLE_INPUT = "CountOfFaxNumberForHandInput";
	protected static final String COUNT_OF_FAX_NUMBER_IN_MFC = "CountOfFaxNumberInMFC";
	protected static final String COUNT_OF_FAX_NUMBER_IN_PHONE = "CountOfFaxNumberInPhone";

	/**
	 * SharedPreferences file and key holding a stored device name. The send methods compare it
	 * with the connected device's model name to tell Wi-Fi Direct apart from plain Wi-Fi.
	 */
	public static final String SP_WIDI_FOR_GA_NAME = "ga_info";
	public static final String KEY_WIDI_DEVICE_NAME = "widi.device.name";

	/**
	 * Values reported for the use-standard-tray option. KEY_FALSE is the ticket value that maps to
	 * OFF.
	 */
	private static final String KEY_OFF = "OFF";
	private static final String KEY_ON = "ON";
	private static final String KEY_FALSE = "false";

	/**
	 * Assigned in onCreate and null before that, which is why onStart and onStop check it.
	 */
	protected TheApp theApplication = null;

	/**
	 * Created once per activity and reused by every send, so any field a given path does not set
	 * keeps its earlier value.
	 */
	protected GATrackedLog mGATrackedLog = new GATrackedLog(this);
	protected GACopyInfo mCopyInfo = new GACopyInfo();
	protected GAFaxTxInfo mFaxTxInfo = new GAFaxTxInfo();
	protected GAPrintInfo mPrintInfo = new GAPrintInfo();
	protected GAScanInfo mScanInfo = new GAScanInfo();

	public GATrackedLog getMGATrackedLog() {
		return mGATrackedLog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the application object to be a TheApp, otherwise it throws
		// ClassCastException.
		theApplication = (TheApp) getApplication();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with activityStop in onStop under the same condition, so start and stop calls
		// stay balanced.
		if (theApplication != null && theApplication.isEnableAnalytics()) {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Looks up the scan media size as a (width, height) pair in microns and the duplex type in the
	 * GatrackedLog maps. A size or type missing from a map gives null, which is passed on
	 * unchanged.
	 */
	protected void sendCopyScanInfoByCopyMain(String deviceName,
			CJT.CloudJobTicket cloudJobTicket, int listSize) {
		Pair<Integer, Integer> sizePair = new Pair<Integer, Integer>(
				cloudJobTicket.getScan().getMediaSize().getWidthMicrons(),
				cloudJobTicket.getScan().getMediaSize().getHeightMicrons());
		String docSize = GATrackedLog.GA_MICRONS_SIZE.get(sizePair);
		String duplex = GATrackedLog.GA_CDD2BR_DUPLEX.get(cloudJobTicket
				.getScan().getDuplex().getType());
		mGATrackedLog.sendCopyScanInfoToGA(deviceName, docSize, duplex,
				listSize);
	}

	/**
	 * Fills mCopyInfo with print and scan size and duplex, color, sheet count and tray values,
	 * then sends it. The tray helpers read only the print ticket.
	 */
	protected void sendCopyPrintInfoByCopyPreview(
			CJT.CloudJobTicket printCJT, CJT.CloudJobTicket scanCJT,
			File[] selectFiles) {

		CJT.PrintTicketSection printST = printCJT.getPrint();
		CJT.ScanTicketSection scanST = scanCJT.getScan();

		Pair<Integer, Integer> printSize = new Pair<Integer, Integer>(
				printST.getMediaSize().getWidthMicrons(), printST
						.getMediaSize().getHeightMicrons());
		Pair<Integer, Integer> scanSize = new Pair<Integer, Integer>(
				scanST.getMediaSize().getWidthMicrons(), scanST.getMediaSize()
						.getHeightMicrons());

		String printDocSize = GATrackedLog.GA_MICRONS_SIZE.get(printSize);
		String printDuplex = GATrackedLog.GA_CDD2BR_DUPLEX.get(printST
				.getDuplex().getType());
		String scanDocSize = GATrackedLog.GA_MICRONS_SIZE.get(scanSize);
		String scanDuplex = GATrackedLog.GA_CDD2BR_DUPLEX.get(scanST
				.getDuplex().getType());
		mCopyInfo.setPrintSize(printDocSize);
		mCopyInfo.setPrintDuplex(printDuplex);
		mCopyInfo.setScanSize(scanDocSize);
		mCopyInfo.setScanDuplex(scanDuplex);

		GALabel color = null;
		// Any color type other than standard monochrome is reported as Color.
		if (printST.getColor().getType()
				.equals(CDD.Color.Type.STANDARD_MONOCHROME)) {
			color = GALabel.Mono;
		} else {
			color = GALabel.Color;
		}

		mCopyInfo.setPrintColor(color);
		// Counts printed sheets: two pages per sheet when duplex, rounded up, then multiplied by
		// copies. For example, 5 files duplex with 3 copies gives ceil(5 / 2) = 3 sheets, times 3
		// = 9.
		double printCount = 1;
		if (!printST.getDuplex().getType().equals(CDD.Duplex.Type.NO_DUPLEX)) {
			printCount = printCount * 2;
		}
		printCount = Math.ceil((selectFiles.length * 1.0) / printCount);
		printCount = printCount * printST.getCopies().getCopies();
		mCopyInfo.setPrintCount((long) printCount);

		mCopyInfo.setInputTray(getInputTrayInfo(this, printCJT));
		mCopyInfo.setOutputTray(getOutputTrayInfo(this, printCJT));
		mCopyInfo.setUseStdTray(getUseStdTrayInfo(printCJT));
		mGATrackedLog.sendCopyPrintInfoToGA(mCopyInfo);
	}

	protected void setGAEditInfo(ArrayList<? extends EdittorItemInterface> list,
			String paperSize, boolean isFit, boolean isFill, GAEditInfo mGAEditInfo) {
		mGATrackedLog.setGAEditInfo(list, paperSize, isFit, isFill, mGAEditInfo);
	}

	protected void sendFaxRxInfoByFaxPreview(String modelName, int listSize,
			boolean isChecked, boolean isSave, boolean isPrint) {

		// isPrint takes priority over isSave, and neither means share. isChecked then chooses PDF
		// over JPEG for save and share.
		if (isPrint) {
			mGATrackedLog.sendFaxRxInfoToGA(GALabel.Print, modelName, listSize);
		} else if (isSave) {
			if (isChecked) {
				mGATrackedLog.sendFaxRxInfoToGA(GALabel.Save_as_PDF,
						modelName, listSize);
			} else {
				mGATrackedLog.sendFaxRxInfoToGA(GALabel.Save_as_Jpeg,
						modelName, listSize);
			}
		} else {
			if (isChecked) {
				mGATrackedLog.sendFaxRxInfoToGA(GALabel.Share_as_PDF,
						modelName, listSize);
			} else {
				mGATrackedLog.sendFaxRxInfoToGA(GALabel.Share_as_Jpeg,
						modelName, listSize);
			}
		}
	}

	protected void sendFaxTxInfoByFaxTx(int size, String deviceName,
			FaxTxPhoneBookListAdapter.FaxNumList list) {

		// Entries with a null type are skipped. Any other non-null type besides InPhone and InMFC
		// is counted as hand input.
		long InPhoneNumber = 0;
		long InMFCNumber = 0;
		long handNumber = 0;

		// count fax number by source.
		Iterator<FaxTxPhoneBookInfo> iter = list.iterator();
		FaxTxPhoneBookInfo info = null;
		while (iter.hasNext()) {
			info = iter.next();
			if ((info.getType()) != null) {
				if (info.getType().equals(FaxTxPhoneBookInfo.FaxTxPhoneType.InPhone)) {
					InPhoneNumber++;
				} else if (info.getType().equals(FaxTxPhoneBookInfo.FaxTxPhoneType.InMFC)) {
					InMFCNumber++;
				} else {
					handNumber++;
				}
			}
		}

		// Each source's count is sent separately, and only when it is non-zero.
		if (InPhoneNumber != 0) {
			mGATrackedLog.sendFaxTxNumberInfoToGA(COUNT_OF_FAX_NUMBER_IN_PHONE,
					InPhoneNumber);
		}
		if (InMFCNumber != 0) {
			mGATrackedLog.sendFaxTxNumberInfoToGA(COUNT_OF_FAX_NUMBER_IN_MFC,
					InMFCNumber);
		}
		if (handNumber != 0) {
			mGATrackedLog.sendFaxTxNumberInfoToGA(
					COUNT_OF_FAX_NUMBER_HANDLE_INPUT, handNumber);
		}

		mFaxTxInfo.setModelName(deviceName);
		mFaxTxInfo.setPageCount(size);
		// The fax count is the list size minus one, so a list of 4 entries reports 3.
		mFaxTxInfo.setFaxCount(list.size() - 1);
		mGATrackedLog.sendFaxTxInfoToGA(mFaxTxInfo);
	}

	protected void sendPrintInfoByFaxPrint(int size, DeviceBase device,
			CJT.CloudJobTicket cloudJobTicket, GALabel faxrx) {

		// The interface is GCP for a GcpDevice, otherwise Wi-Fi Direct or Wi-Fi. NFC and Bluetooth
		// are not checked on this path.
		mPrintInfo.setModelName(device.getFriendlyName());
		if (device instanceof GcpDevice) {
			mPrintInfo.setInterFace(GALabel.GCP);
		} else {
			String widiName = getSharedPreferences(SP_WIDI_FOR_GA_NAME,
					MODE_PRIVATE).getString(
					KEY_WIDI_DEVICE_NAME, "");
			IConnector connector = device.getConnector();
			Device deviceEntity = null;
			if (connector != null) {
				deviceEntity = connector.getDevice();
			}
			// Wi-Fi Direct is chosen only when a name is stored, a connector and device are
			// present, and the model name matches exactly. The empty default means nothing is
			// stored, which gives Wi-Fi.
			if (!widiName.equals("")
					&& deviceEntity != null
					&& widiName.equals(deviceEntity.modelName)) {
				mPrintInfo.setInterFace(GALabel.Wifi_Direct);
			} else {
				mPrintInfo.setInterFace(GALabel.Wifi);
			}
		}
		mPrintInfo.setPageContent(faxrx);
		// Quality starts as Fine. It drops to Normal when the ticket has no PageOutputQuality item
		// or that item's value is "Normal".
		GALabel mSelectQuality = GALabel.Fine;
		String id = Preconditions.checkNotNull("PageOutputQuality");
		List<CJT.VendorTicketItem> vtiList = Preconditions
				.checkNotNull(cloudJobTicket.getPrint()
						.getVendorTicketItemList());
		CJT.VendorTicketItem targetItem = GcpDescHelper.getVendorTicketItem(
				vtiList, id);
		if (targetItem == null || "Normal".equals(targetItem.getValue())) {
			mSelectQuality = GALabel.Normal;
		}
		mPrintInfo.setQuality(mSelectQuality);
		// add copies logger
		double printCount = 1;
		// Same sheet arithmetic as the copy path. For example, 7 pages single-sided with 2 copies
		// gives ceil(7 / 1) × 2 = 14.
		if (!(cloudJobTicket.getPrint().getDuplex().getType().equals(CDD.Duplex.Type.NO_DUPLEX))) {
			printCount = printCount * 2;
		}
		printCount = Math.ceil((size * 1.0) / printCount);
		printCount = printCount * cloudJobTicket.getPrint().getCopies().getCopies();
		mPrintInfo.setPageCount((long) printCount);
		// add launch type.
		mPrintInfo.setLaunchType(GALabel.Launch_from_Home);
		mPrintInfo.setFromService(false);
		mPrintInfo.setMenu(GALabel.FaxRx.name());

		// Tray values must be written into mPrintInfo before the send, because the send reports
		// the holder as it stands.
		setPrintTrayInfo(cloudJobTicket);
		mGATrackedLog.sendPrintInfoToGA(mPrintInfo);
	}

	protected void sendSelectFileModeToGA(String mode) {
		mGATrackedLog.sendSelectFileInfoToGA(mode);
	}

	/**
	 * size is used directly as the page count, with no duplex or copies adjustment. Interface
	 * checks run NFC, then EsDevice as Bluetooth, then GCP, then Wi-Fi Direct or Wi-Fi, and the
	 * first matching type wins.
	 */
	protected void sendPrintInfoByPrintPreview(long size, GALabel printQuality,
			DeviceBase device) {

		mPrintInfo.setPageCount(size);
		mPrintInfo.setQuality(printQuality);
		mPrintInfo.setModelName(device.getFriendlyName());
		if (device instanceof NfcDevice) {
			mPrintInfo.setInterFace(GALabel.NFC);
		} else if (device instanceof EsDevice) {
			mPrintInfo.setInterFace(GALabel.Bluetooth);
		} else if (device instanceof GcpDevice) {
			mPrintInfo.setInterFace(GALabel.GCP);
		} else {
			String widiName = getSharedPreferences(SP_WIDI_FOR_GA_NAME,
					MODE_PRIVATE).getString(
					KEY_WIDI_DEVICE_NAME, "");
			IConnector connector = device.getConnector();
			Device deviceEntity = null;
			if (connector != null) {
				deviceEntity = connector.getDevice();
			}
			if (!widiName.equals("")
					&& deviceEntity != null
					&& widiName.equals(deviceEntity.modelName)) {
				mPrintInfo.setInterFace(GALabel.Wifi_Direct);
			} else {
				mPrintInfo.setInterFace(GALabel.Wifi);
			}
		}
		mGATrackedLog.sendPrintInfoToGA(mPrintInfo);
	}

	/**
	 * Chooses the connect interface in the same order as the print preview path before sending the
	 * page info.
	 */
	protected void sendScanPageInfoByScanMain(long size, DeviceBase device) {

		mScanInfo.setPageCount(size);
		mScanInfo.setModelName(device.getFriendlyName());
		if (device instanceof NfcDevice) {
			mScanInfo.setConnectInterface(GALabel.NFC);
		} else if (device instanceof EsDevice) {
			mScanInfo.setConnectInterface(GALabel.Bluetooth);
		} else if (device instanceof GcpDevice) {
			mScanInfo.setConnectInterface(GALabel.GCP);
		} else {
			String widiName = getSharedPreferences(SP_WIDI_FOR_GA_NAME,
					MODE_PRIVATE).getString(
					KEY_WIDI_DEVICE_NAME, "");
			IConnector connector = device.getConnector();
			Device deviceEntity = null;
			if (connector != null) {
				deviceEntity = connector.getDevice();
			}

			if (!widiName.equals("")
					&& deviceEntity != null
					&& widiName.equals(deviceEntity.modelName)) {
				mScanInfo.setConnectInterface(GALabel.Wifi_Direct);
			} else {
				mScanInfo.setConnectInterface(GALabel.Wifi);
			}
		}
		mGATrackedLog.sendScanPageInfoToGA(mScanInfo);
	}

	/**
	 * Sets only the post type. Model name, page count and interface are whatever mScanInfo already
	 * holds, for example from sendScanPageInfoByScanMain.
	 */
	protected void sendScanInfoByScanPreview(GALabel postType) {

		mScanInfo.setPostType(postType);
		mGATrackedLog.sendScanInfoToGA(mScanInfo);
	}
	
	protected void sendStatusInfoByStatus(String modelName, String interFace, String getStatusCommandVer){
		mGATrackedLog.sendStatusInfoToGA(modelName, interFace, getStatusCommandVer);
	}
	
	protected void sendLaunchInfoByTop(String launchSelect){
		mGATrackedLog.sendLaunchInfoToGA(launchSelect);
	}

	/**
	 * mimeType must be non-null because contains is called on it. An unmatched type leaves the
	 * page content unchanged but still sets the launch type and menu. Nothing is sent here; a
	 * later send carries these values.
	 */
	protected void setPrintInfoByPrintPreview(String mimeType, boolean isShare,
			boolean isGDPF, int id) {
		// The menu defaults to "Document". Images become "Photo" only when isGDPF is false, while
		// web and email keys set their own menu.
		String menu = "Document";
		if (mimeType.contains("image/")) {
			if (isGDPF) {
				mPrintInfo.setPageContent(GALabel.GoogleDrawings);
			} else {
				mPrintInfo.setPageContent(GALabel.Picture);
				menu = "Photo";
			}
		} else if ("application/pdf".equals(mimeType)) {
			mPrintInfo.setPageContent(GALabel.PDF);
		} else if ("text/plain".equals(mimeType)) {
			mPrintInfo.setPageContent(GALabel.Text);
		} else if ("application/msword".equals(mimeType)
				|| "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
						.equals(mimeType)) {
			if (isGDPF) {
				mPrintInfo.setPageContent(GALabel.GoogleDocument);
			} else {
				mPrintInfo.setPageContent(GALabel.Word);
			}
		} else if ("application/vnd.ms-excel".equals(mimeType)
				|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
						.equals(mimeType)) {
			if (isGDPF) {
				mPrintInfo.setPageContent(GALabel.GoogleSpreadSheet);
			} else {
				mPrintInfo.setPageContent(GALabel.Excel);
			}
		} else if ("application/vnd.ms-powerpoint".equals(mimeType)
				|| "application/vnd.openxmlformats-officedocument.presentationml.presentation"
						.equals(mimeType)) {
			if (isGDPF) {
				mPrintInfo.setPageContent(GALabel.GooglePresentation);
			} else {
				mPrintInfo.setPageContent(GALabel.PowerPoint);
			}
		}else if ("key.web".equals(mimeType)){
			mPrintInfo.setPageContent(GALabel.Web);
			menu = "Web";
		}else if ("key.htmlEmail".equals(mimeType)){
			mPrintInfo.setPageContent(GALabel.Email_Html);
			menu = "Email";
		}else if ("key.textEmail".equals(mimeType)){
			mPrintInfo.setPageContent(GALabel.Email_Text);
			menu = "Email";
		}

		if (isShare) {
			mPrintInfo.setLaunchType(GALabel.Launch_with_Share);
		} else {
			mPrintInfo.setLaunchType(GALabel.Launch_from_Home);
		}
		// Any id other than -1 replaces the menu with a service name and marks the print as from a
		// service. For example, id 2 gives "OneDrive" with fromService true.
		if(id != -1){
			menu = getServiceNameById(id);
		}

		mPrintInfo.setMenu(menu);
		mPrintInfo.setFromService(id != -1);
	}
	
	protected void setGAPrintInfoEmail(boolean isHtmlEmail){
		if(isHtmlEmail){
			mPrintInfo.setPageContent(GALabel.Email_Html);
		}else{
			mPrintInfo.setPageContent(GALabel.Email_Text);
		}
	}
	
	/**
	 * Ids 1 to 4 map to service names, and any other id returns an empty string.
	 */
	private static String getServiceNameById(int id){
		String serviceName = "";
		switch(id){
		case 1:
			serviceName = "Dropbox";
			break;
		case 2:
			serviceName = "OneDrive";
			break;
		case 3:
			serviceName = "Evernote";
			break;	
		case 4:
			serviceName = "GoogleDrive";
			break;
		}
		return serviceName;
	}
	protected void setFaxTxInfoPageContent(GALabel page) {
		mFaxTxInfo.setPageContent(page);
	}

	/**
	 * Stops activity tracking under the same condition that started it in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (theApplication != null && theApplication.isEnableAnalytics()) {
			EasyTracker.getInstance(this).activityStop(this);
		}
	}

	protected void sendGuidanceInfo(int lastPageNumber, String timeCost, boolean isOpen){
		mGATrackedLog.sendGuidanceInfoToGA(lastPageNumber, timeCost, isOpen);
	}
	
	
	protected void setPrintPDFConvertInfo(CJT.CloudJobTicket cjt) {
		mPrintInfo.setPdfConvertMode(getPDFConvertMode(cjt));
	}
	
	/**
	 * Stores the mode in the fax send holder and also hands it to BfirstLogUtils, so both logs get
	 * the same value.
	 */
	protected void setFaxTxPDFConvertInfo(CJT.CloudJobTicket cjt) {
		String pdfConvertMode = getPDFConvertMode(cjt);
		mFaxTxInfo.setPdfConvertMode(pdfConvertMode);
		BfirstLogUtils.setLogFaxTxPDFConvertInfo(pdfConvertMode);
	}
	
	/**
	 * Returns the value of the first vendor ticket item whose id is "pdf_convert_mode", or an
	 * empty string when there is no such item.
	 */
	public static String getPDFConvertMode(CJT.CloudJobTicket cjt) {
		String id = "pdf_convert_mode";
		String mode = "";
		CJT.PrintTicketSection print = Preconditions.checkNotNull(cjt.getPrint());
		List<CJT.VendorTicketItem> list = print.getVendorTicketItemList();
		for (CJT.VendorTicketItem item : list) {
			if (item.getId().equals(id)) {
				mode =  item.getValue();
				break;
			}
		}
		return mode;
	}

	protected void setPrintTrayInfo(CJT.CloudJobTicket cloudJobTicket) {
		String inputTray = getInputTrayInfo(this, cloudJobTicket);
		String outputTray = getOutputTrayInfo(this, cloudJobTicket);
		String useStdTray = getUseStdTrayInfo(cloudJobTicket);

		mPrintInfo.setInputTray(inputTray);
		mPrintInfo.setOutputTray(outputTray);
		mPrintInfo.setUseStdTray(useStdTray);
	}

	/**
	 * An absent tray item gives an empty string. Otherwise the code builds an option with only its
	 * value set and asks SettingUtility for the display label.
	 */
	public static String getInputTrayInfo(Context context, CJT.CloudJobTicket cjt) {
		String id = "Input_Tray_unit";
		String value = getTrayValueById(cjt, id);
		String inputTrayInfo = "";
		if (value.length() != 0) {
			CDD.SelectCapability.Option option = CDD.SelectCapability.Option.getDefaultInstance()
					.toBuilder().setValue(value).build();
			inputTrayInfo = SettingUtility.getInputTrayLabel(context, option);
		}
		return inputTrayInfo;
	}

	public static String getOutputTrayInfo(Context context, CJT.CloudJobTicket cjt) {
		String id = "Output_Bin_unit";
		String value = getTrayValueById(cjt, id);
		String outputTrayInfo = "";
		if (value.length() != 0) {
			CDD.SelectCapability.Option option = CDD.SelectCapability.Option.getDefaultInstance()
					.toBuilder().setValue(value).build();
			outputTrayInfo = SettingUtility.getOutputBinLabel(context, option);
		}
		return outputTrayInfo;
	}
	
	/**
	 * "false" maps to OFF and any other non-empty value maps to ON. An absent item gives an empty
	 * string.
	 */
	public static String getUseStdTrayInfo(CJT.CloudJobTicket cjt) {
		String id = "Use_StdTray_When_Full";			
		String value = getTrayValueById(cjt, id);
		String useStdTrayInfo = "";
		if (value.length() != 0) {
			if (KEY_FALSE.equals(value)) {
				useStdTrayInfo = KEY_OFF;
			} else {
				useStdTrayInfo = KEY_ON;
			}
		}
		return useStdTrayInfo;
	}

	/**
	 * Scans the print section's vendor items, and the first item with a matching id wins. Returns
	 * an empty string when none match.
	 */
	private static String getTrayValueById(CJT.CloudJobTicket cjt, String id) {
		String value = "";
		CJT.PrintTicketSection print = Preconditions.checkNotNull(cjt
				.getPrint());
		List<CJT.VendorTicketItem> list = print.getVendorTicketItemList();
		for (CJT.VendorTicketItem item : list) {
			if (id.equals(item.getId())) {
				value = item.getValue();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Passes firmware version details straight to the tracked log, without using any holder.
	 */
	protected void sendFirmwareUpdateInfo(String modelName, String currentVersion, String latestVersion) {
		mGATrackedLog.sendFirmwareUpdateInfo(modelName, currentVersion, latestVersion);
	}
}
