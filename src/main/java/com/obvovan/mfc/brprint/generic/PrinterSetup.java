/*
 * Reacts to app upgrades and re-registers the default device with the app. refreshOnVersionChange
 * and isVersionChanged both read the "package_version" key of the "package.version" preferences,
 * but only isVersionChanged writes the new version back. So once reconnectDefaultDevice has run
 * for an upgrade, refreshOnVersionChange sees no change. On an upgrade, a WifiDevice whose
 * connector is a NetworkDelayConnector gets a freshly built connector with fixed capabilities. Any
 * other WifiDevice is refreshed from its address. Either path ends in saveDevice, which hands the
 * connector, a type label and an optional cached icon to the app and persists its settings.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.PrintCapabilities;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.scanner.ScanCapabilities;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.presets.ColorProcessingPresets;
import com.obvovan.sdk.common.presets.ContentTypePresets;
import com.obvovan.sdk.common.presets.DuplexPresets;
import com.obvovan.sdk.common.presets.MediaSizePresets;
import com.obvovan.sdk.common.presets.PaperEjectionTrayPresets;
import com.obvovan.sdk.common.presets.PaperFeedingTrayPresets;
import com.obvovan.sdk.common.presets.PrintColorMatchingPresets;
import com.obvovan.sdk.common.presets.PrintMarginPresets;
import com.obvovan.sdk.common.presets.PrintMediaTypePresets;
import com.obvovan.sdk.common.presets.PrintOrientationPresets;
import com.obvovan.sdk.common.presets.PrintQualityPresets;
import com.obvovan.sdk.common.presets.PrintResolutionPresets;
import com.obvovan.sdk.common.presets.PrintScalePresets;
import com.obvovan.sdk.common.presets.ScanPaperSourcePresets;
import com.obvovan.sdk.common.presets.ScanResolutionPresets;
import com.obvovan.sdk.common.presets.ScanSpecialModePresets;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.discovery.mfc.BrotherMFCNetworkConnectorDescriptor;

import java.io.File;
import java.io.IOException;

public class PrinterSetup
{
	/**
	 * Taken from TheApp.getInstance() once, when the class loads, and shared by every static
	 * method here.
	 */
	private static TheApp app = TheApp.getInstance();
	
	/** 保存済みバージョンと異なる場合のみ処理する */
	public static void refreshOnVersionChange(Context context, DeviceBase device)
	{
		// Stays empty if the package lookup fails; the empty check further down then skips all
		// work, so a failed lookup never counts as an upgrade.
		String thisVersion = "";
		try
		{
			final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			thisVersion = info.versionName;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// ignore.
		}
		
		final SharedPreferences versionspref = app.getSharedPreferences("package.version" , Context.MODE_PRIVATE);
		String name = versionspref.getString("package_version", "");
		
		// Acts only when the installed version is known and differs from the stored one; a fresh
		// install with nothing stored also counts, because "" differs from any real version. The
		// stored value is not updated here, so this repeats on every call until isVersionChanged
		// records the version.
		if (!"".equals(thisVersion))
			if(!thisVersion.equals(name))
			{
				// Registration info is cleared only when TeaserPageHelper.isUnitedStates() is
				// true; migration runs in every region after that.
				if (TeaserPageHelper.isUnitedStates()) BasUtil.clearRegistrationInfoSafe (context);
				BasUtil.migrateRegistrationOnce(context, device);
			}
		
	}
	
	
	
	/**
	 * Decodes an icon already in the cache directory and downloads nothing. The file name is the
	 * decimal hashCode of the icon URL built from the address, so each address maps to one cache
	 * file. BitmapFactory.decodeFile returns null when no decodable file exists, and callers pass
	 * that null on to saveDevice.
	 */
	private static Bitmap loadPrinterIcon(String ipAddr)
	{
		String url = String.format("http://%s/ipp/%s", ipAddr, "printer-icons-128.png");
		String path = TheDir.IconCache.getDir().getAbsolutePath() + File.separator + String.valueOf(url.hashCode());

    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	return BitmapFactory.decodeFile(path, opt);
	}
	
	
	private static boolean isVersionChanged()
	{
		String thisVersion = "";
		try
		{
			final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			thisVersion = info.versionName;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// ignore.
		}
		
		final SharedPreferences versionspref = app.getSharedPreferences("package.version" , Context.MODE_PRIVATE);
		String name = versionspref.getString("package_version", "");
		// Compares against the stored value and stores the new one right away. A second call for
		// the same version returns false. If the lookup failed, "" is compared and may be stored.
		boolean changed = !name.equals(thisVersion);
		if (changed)
		{
			final SharedPreferences.Editor editor = versionspref.edit();
			editor.putString("package_version", thisVersion);
			// commit() writes synchronously, so the new version is on disk before any reconnect
			// work starts.
			editor.commit();
		}
		return changed;
	}
	
    /**
     * Builds an offline device description from fixed presets instead of querying hardware; copies
     * are capped at 100.
     */
    private static NetworkDelayConnector createNetworkConnector() {
    	final Device device    = new Device();
    	final Printer printer  = new Printer();
    	final Scanner scanner  = new Scanner();
    	
    	// setup printers capabilities
        final PrintCapabilities pcaps     = printer.capabilities;
        pcaps.paperSizes        = MediaSizePresets.allSizes;
        pcaps.mediaTypes        = PrintMediaTypePresets.plainPhotographicInkjet;
        pcaps.colorTypes        = ColorProcessingPresets.allColorProcessings;
        pcaps.duplices          = DuplexPresets.allDuplexModes;
        pcaps.qualities         = PrintQualityPresets.defaultQualities;
        pcaps.resolutions       = PrintResolutionPresets.defaultResolutions;
        
        pcaps.margins           = PrintMarginPresets.allMargins;
        pcaps.colorMatchings    = PrintColorMatchingPresets.contentOriginalAndSlowDry;
        pcaps.orientations      = PrintOrientationPresets.defaultOrientations;
        pcaps.scales            = PrintScalePresets.defaultScales;
        
        pcaps.printableContents = ContentTypePresets.jpegOnly;
        pcaps.maxCopyCount      = 100;
        pcaps.paperFeedingTrays = PaperFeedingTrayPresets.allTrays;
        pcaps.paperEjectionTray	= PaperEjectionTrayPresets.allTrays;
        
        
        // setup scanners capabilities
        final ScanCapabilities scaps = scanner.capabilities;
        // The scanner reuses the printer's colour and duplex preset objects by reference rather
        // than separate lists.
        scaps.colorTypes       = pcaps.colorTypes;
        scaps.duplices         = pcaps.duplices;
        scaps.resolutions      = ScanResolutionPresets.defaultResolutions;
        
        scaps.paperSources     = ScanPaperSourcePresets.allSources;
        scaps.specialScanModes = ScanSpecialModePresets.normalScanMode;
        scanner.autoDocumentSizeScanSupport = true;
        
        device.printer  = printer;
        device.scanner  = scanner;
    	
    	
    	// The country comes from the app's current locale and is converted as an ISO 3166-1
    	// alpha-2 code.
    	return new NetworkDelayConnector(device, CountrySpec.fromISO_3166_1_Alpha2(app.getResources().getConfiguration().locale.getCountry()));
    }
	
	
	public static void reconnectDefaultDevice()
	{
		// Calling this consumes the version change. Non-Wi-Fi defaults get no reconnect, yet the
		// new version is still recorded.
		if (!isVersionChanged())
		{
			return; // バージョンが変わったときだけ
		}
		
		DeviceBase newDevice = app.getDeviceList().getDefault();
		
		if (newDevice instanceof WifiDevice)
		{
			WifiDevice wifiDevice = (WifiDevice)newDevice;
			// A NetworkDelayConnector is replaced with a new one built from presets and saved as
			// "NFCDevice". Other connectors are refreshed in place through connectWifiDeviceAlt.
			if (wifiDevice.getConnector() instanceof NetworkDelayConnector) {
				connectNfcDevice();
			} else {
				connectWifiDeviceAlt(wifiDevice);
			}
		}
	}
	
	/**
	 * Unlike reconnectDefaultDevice, this runs regardless of version changes.
	 */
	public static void reconnectWifiDevice()
	{
		DeviceBase newDevice = app.getDeviceList().getDefault();
		if (newDevice instanceof WifiDevice)
		{
			connectWifiDevice((WifiDevice)newDevice);
		}
	}
	
	private static void connectNfcDevice() {
		saveDevice(createNetworkConnector(), "NFCDevice", null);
	}
	
	public static void connectWifiDevice(WifiDevice newDevice)
	{
		String ip = TheApp.getZeroAddress().getHostAddress();
		// Polls up to 20 times with about 200 ms waits, roughly 4 seconds, while the device still
		// reports the zero address. If the address resolves on the third check, two waits happen
		// and retry is 18, so the save goes ahead.
		int retry = 20;
		while(retry > 0)
		{
			ip= newDevice.getInetAddress().getHostAddress();
			if (ip.equals(TheApp.getZeroAddress().getHostAddress()))
			{
				synchronized (ip)
				{
					try
					{
						// An interrupt only ends this wait early; the loop still counts it as one
						// retry.
						ip.wait(200);
					}
					catch (InterruptedException e)
					{
					}
				}
				retry--;
			}
			else
			{
				break;
			}
		}
		
		// If retry is 0, the address never resolved and nothing is refreshed or saved.
		if (retry > 0)
		{
			// Refreshes CD label info on the device's existing connector before that connector is
			// saved.
			new BrotherMFCNetworkConnectorDescriptor(ip, true).refreshCdLabelInfo(newDevice.getConnector());
			saveDevice(newDevice.getConnector(), "WiFiDevice", loadPrinterIcon(ip));
		}
	}
	
	/**
	 * Same as connectWifiDevice except that it refreshes the trays instead of the CD label info.
	 */
	private static void connectWifiDeviceAlt(WifiDevice newDevice) {
		String ip = TheApp.getZeroAddress().getHostAddress();
		int retry = 20;
		while(0 < retry) {
			ip = newDevice.getInetAddress().getHostAddress();
			if (ip.equals(TheApp.getZeroAddress().getHostAddress())) {
				synchronized (ip) {
					try {
						ip.wait(200);
					} catch (InterruptedException e) {
					}
				}
				--retry;
			} else {
				break;
			}
		}
		
		if (0 < retry) {
			// Same polling and outcome as connectWifiDevice, but refreshes tray and bin info
			// instead.
			new BrotherMFCNetworkConnectorDescriptor(ip, true).refreshTrayBinInfo(newDevice.getConnector());
			saveDevice(newDevice.getConnector(), "WiFiDevice", loadPrinterIcon(ip));
		}
	}
	
	/**
	 * Failures from setCurrentDevice or saveSettings are printed and swallowed, so callers cannot
	 * tell whether the device was stored.
	 */
	private static void saveDevice(IConnector connector, String deviceType, Bitmap printerIcon) {
		try
		{
			app.setCurrentDevice(connector, deviceType, printerIcon);
			app.saveSettings();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
