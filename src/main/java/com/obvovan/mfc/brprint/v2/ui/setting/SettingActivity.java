/*
 * Shows the settings screen for one print, copy or fax function, which is looked up by a UUID
 * extra in the application's function list, and lets the user switch the target device. onCreate
 * reads the intent extras (title, MIME type, plugin parameters, UUID) and wires up the device-name
 * view. reloadSettings turns the function's printer description section into a capability list and
 * hands it to the SettingPreferenceFragment; the section is narrowed by a bundled CDD that depends
 * on the MIME type or the function type. Picking a device in the finder returns through
 * onActivityResult, which stores the new connector, writes the current choices into the print
 * ticket and posts DeviceChangedTask. That task registers the device in the background and ends
 * with reloadSettings(true). Pressing back returns the fragment's capability list to the caller as
 * the activity result.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.SflFeatureDetector;
import com.obvovan.mfc.brprint.generic.SflFeatures;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PluginGenericFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintPreviewHost;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.supply.CheckerCallback;
import com.obvovan.mfc.brprint.v2.supply.CheckerTask;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.supply.SupplyUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ServiceUiConfig;
import com.obvovan.mfc.brprint.v2.ui.base.TeaserPageHelper;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.AuthPasswordStore;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.print.PluginPrintIntentActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import validation.Checks;
import R.DeviceTypeUtil;
import lombok.Getter;
import app.print.source.PageRenderer;
import app.copy.CopyOptions;

public class SettingActivity extends ActivityBase
		implements AlertDialogFragment.ItemClickListener, AlertDialogFragment.DismissListener,
		CheckerCallback {

	/**
	 * Dialog tag with two roles: dismissing this dialog clears activeDialog, and its negative
	 * button opens the device finder with request code 101.
	 */
	public static final String ADS_ERROR_TAG = "fmtag.ads.print.error " + SettingActivity.class.getSimpleName();
	/**
	 * Dialog tag whose positive button opens the system NFC settings screen.
	 */
	private static final String NFC_DIALOG_TAG = "nfcdisable.dialog." + SettingActivity.class.getSimpleName();

	private FragmentManager fragmentManager;
	/**
	 * Points at this activity. The helper calls and DeviceChangedTask use it wherever a Context is
	 * required.
	 */
	private Context context = this;
	/**
	 * Starts as the function's device connector in onCreate and is replaced by
	 * handleDeviceFinderResult. DeviceChangedTask registers whatever it holds as the current
	 * device, so it must be non-null when that task is built.
	 */
	private IConnector connector;
	/**
	 * Set only when the launch intent carries the plugin flag. When non-null it narrows the filter
	 * sections, chooses the A4 or plugin CDD, and passes a model whitelist to the finder.
	 */
	private PluginPrintIntentActivity.PluginPrintParams pluginParams;
	@Getter
	private String mimeType = "image/jpeg";
	private FuncBase func;
	private boolean nfcChecked = false;
	/**
	 * True when the activity was started with the "IntentActivityBase" extra. It shows the footer
	 * views, enables the device-name view and turns off the device-change redirect in onResume.
	 */
	private boolean launchedFromIntent = false;
	/**
	 * Replaced by the type string the finder returns and passed to TheApp.setCurrentDevice in
	 * DeviceChangedTask.
	 */
	private String deviceType = Checks.requireNonNull("UnknownDevice");
	private AlertDialogFragment activeDialog = null;
	private final FragmentManager supportFragmentManager = getSupportFragmentManager();

	/**
	 * tapCount and lastTapTime track a run of quick taps on the PDF local-convert view; see the
	 * listener in onCreate.
	 */
	private int tapCount = 0;
	private long lastTapTime = 0L;

	/**
	 * Device icon returned by the finder, or null when the result had no data. It is passed on to
	 * setCurrentDevice.
	 */
	private Bitmap previewBitmap;

	/**
	 * Created and started in the DeviceChangedTask constructor. doInBackground polls it until it
	 * reports FINISHED.
	 */
	private CheckerTask supplyChecker = null;

	/**
	 * Returns true only when the MIME type is exactly "application/pdf" and the stored flag is
	 * set. The flag defaults to false, so it stays false until the tap sequence in onCreate stores
	 * true.
	 */
	public static boolean isLocalPdfConvertEnabled(Context context, String mimeType) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shared_prefs_pdf_local_convert", Context.MODE_PRIVATE);
		boolean prefsEnabled = sharedPrefs.getBoolean("shared_prefs_pdf_local_convert_key", false);
		return ("application/pdf".equals(mimeType) && prefsEnabled);
	}

	/**
	 * Drops the cached copy capabilities and the saved copy settings.
	 * DeviceChangedTask.onPreExecute calls it so the new device does not start from copy data
	 * captured for the previous one.
	 */
	private void initAppState() {
		CopyOptions.deleteCapabilityCache();
		CopyOptions.clearSettings(getBaseContext());
	}

	/**
	 * Called next to initAppState before a device switch, so a fax password entered for the
	 * previous device is not kept.
	 */
	private void resetFaxTxState() {
		// reset Fax Password
		AuthPasswordStore.getInstance().clearPassword();
	}

	/**
	 * Chooses where the printer description comes from. EsDevice is tested first, so it always
	 * asks the function, even when its connector has no printer data. NoDevice, or a non-null
	 * connector whose device has a null printer field, falls back to the bundled PRINT CDD. With a
	 * null connector the function's own section is used.
	 */
	private CDD.PrinterDescriptionSection getDevicePrinterSection(
			PrintPreviewHost printFunc,
			DeviceBase device,
			IConnector connector)
			throws IOException {
		Context context = Checks.requireNonNull(this.context);
		CDD.PrinterDescriptionSection deviceSection;
		if (device instanceof EsDevice) {
			deviceSection = printFunc.getPrinterDescriptionSection();
		} else if (device instanceof NoDevice
				|| (connector != null && connector.getDevice().printer == null)) {
			deviceSection = GcpDescHelper
					.loadCdd(context, FilterMode.PRINT.getJsonPath()).getPrinter();
		} else {
			deviceSection = printFunc.getPrinterDescriptionSection();
		}
		return deviceSection;
	}

	/**
	 * Maps the MIME type to a bundled filter CDD and returns its printer section; reloadSettings
	 * intersects that section with the device's. Any type that matches no branch, for example a
	 * word-processor document, falls through to OFFICEPRINT.
	 */
	private CDD.PrinterDescriptionSection getPrinterSectionForMime()
			throws
			IOException {

		CDD.PrinterDescriptionSection section = null;
		// Uses contains rather than equals, so "image/png" and "image/jpeg" both select
		// IMAGEPRINT.
		if (Checks.requireNonNull(mimeType).contains("image/")) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.IMAGEPRINT.getJsonPath()))
					.getPrinter();
		} else if ("text/plain".equals(mimeType)) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.TEXTPRINT.getJsonPath()))
					.getPrinter();
		} else if ("application/pdf".equals(mimeType)) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.PDFPRINT.getJsonPath()))
					.getPrinter();
		} else if ("application/vnd.ms-excel".equals(mimeType) ||
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.XLSOFFICEPRINT.getJsonPath()))
					.getPrinter();
		} else if ("text/html".equals(mimeType)) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.WEBPRINT.getJsonPath()))
					.getPrinter();
		} else if ("application/vnd.brother-mapprint".equals(mimeType)) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.MAPPRINT.getJsonPath()))
					.getPrinter();
		} else if ("application/vnd.brother-ipsplugin-cdlabel".equals(mimeType)) {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.PLUGIN_CDLABEL_PRINT.getJsonPath()))
					.getPrinter();
		} else if ("application/vnd.brother-ipsplugin".equals(mimeType)) {
			// The same plugin MIME type selects the A4 CD-label filter when the plugin source is
			// "ipsplugin.app1", and the general plugin filter otherwise, including when
			// pluginParams is null.
			if ((pluginParams != null) && ("ipsplugin.app1".equals(pluginParams.getSrc()))) {
				section = Checks.requireNonNull(GcpDescHelper
						.loadCdd(Checks.requireNonNull(context), FilterMode.PLUGIN_CDLABEL_A4PRINT.getJsonPath()))
						.getPrinter();
			} else {
				section = Checks.requireNonNull(GcpDescHelper
						.loadCdd(Checks.requireNonNull(context), FilterMode.PLUGIN_PRINT.getJsonPath()))
						.getPrinter();
			}
		} else {
			section = Checks.requireNonNull(GcpDescHelper
					.loadCdd(Checks.requireNonNull(context), FilterMode.OFFICEPRINT.getJsonPath()))
					.getPrinter();
		}
		return section;
	}

	@AndroidView(R.id.nameView)
	public TextView nameView = null;

	@AndroidView(R.id.statusView)
	public TextView statusView = null;

	@AndroidView(R.id.detailView)
	public TextView detailView = null;

	/**
	 * Carries no annotation. It is only looked up in onCreate, and setFooterVisibility relies on
	 * that lookup having run.
	 */
	public View footerView = null;

	/**
	 * In landscape, limits the four containers to a centred 600dp column and pads the name so it
	 * lines up with the column's left edge plus 22dp. In portrait the containers span the full
	 * width and the padding is 22dp. Any other orientation value leaves the layout untouched.
	 */
	private void updateLayoutForOrientation() {
		nameView = findViewById(R.id.nameView);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 水平表示

			applyCenteredWidth(R.id.header);
			applyCenteredWidth(R.id.setting_layout);
			applyCenteredWidth(R.id.footer_layout);
			applyCenteredWidth(R.id.settinghelpLayout);

			// Half the screen width minus half the column plus 22dp. Example: a 1920px-wide
			// display at density 2 gives 960 - 600 + 44 = 404px of left padding.
			int paddingdpLeft = (getWindowManager().getDefaultDisplay().getWidth() / 2) -
					(BitmapUtils.dpToPx(this, 600.0F) / 2) +
					BitmapUtils.dpToPx(this, 22.0F);

			Checks.requireNonNull(nameView).setPadding(paddingdpLeft, 0, 0, 0);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 垂直表示

			applyFullWidth(R.id.header);
			applyFullWidth(R.id.setting_layout);
			applyFullWidth(R.id.footer_layout);
			applyFullWidth(R.id.settinghelpLayout);

			int paddingdpLeft = BitmapUtils.dpToPx(this, 22.0F);

			Checks.requireNonNull(nameView).setPadding(paddingdpLeft, 0, 0, 0);
		}

	}

	/**
	 * Status, detail and footer views are shown only when the activity was launched from an
	 * intent. onResume calls this on every resume.
	 */
	private void setFooterVisibility(boolean launchedFromIntent) {
		if (launchedFromIntent) {
			Checks.requireNonNull(statusView).setVisibility(View.VISIBLE);
			Checks.requireNonNull(detailView).setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		} else {
			Checks.requireNonNull(statusView).setVisibility(View.GONE);
			Checks.requireNonNull(detailView).setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-applies the width and padding after rotation. onCreate sets only the landscape name
	 * padding itself, so the container widths are set here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutForOrientation();
	}

	/**
	 {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the application is not initialised the activity finishes before any layout is set.
		// All later steps depend on TheApp state.
		if (!TheApp.getInstance().isReady()) {
			finish();
			return;
		}

		// Unless the big-screen resource flag is set, the screen is locked to portrait, which
		// leaves the landscape code to large devices.
		if (!getResources().getBoolean(R.bool.screen_sw_big)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.setting_activity);
		nfcChecked = getIntent().getBooleanExtra("nfc_checked", false);
		fragmentManager = Checks.checkNotNull(getSupportFragmentManager(), "getSupportFragmentManager=null");

		// The caller can pass a string resource id for the title; without one the print title is
		// used.
		final int titleId = getIntent().getIntExtra("SettingActivity_title", R.string.top_item_print);
		setTitle(getString(titleId));

		launchedFromIntent = getIntent().getBooleanExtra("IntentActivityBase", false);

		mimeType = getIntent().getStringExtra("SettingActivity_mime");
		if(mimeType==null) {
			mimeType = "image/jpeg";
		}

		// Check intent extras for plugin info
		{
			// The preference fragment must exist in setting_activity. The plugin flag makes it
			// read-only, and only in that case are the plugin parameters read, so pluginParams
			// stays null for normal launches.
			final SettingPreferenceFragment settingPrefs = (SettingPreferenceFragment) fragmentManager.findFragmentById(R.id.fragment_setting);
			settingPrefs.setReadOnly(getIntent().getBooleanExtra(PluginPrintIntentActivity.EXTRA_PLUGIN_FLAG, false));
			if ( settingPrefs.isReadOnly()) {
				pluginParams = (PluginPrintIntentActivity.PluginPrintParams) getIntent().getSerializableExtra(PluginPrintIntentActivity.EXTRA_PARAMS);
			}
		}

		nameView = findViewById(R.id.nameView);
		statusView = findViewById(R.id.statusView);
		detailView = findViewById(R.id.detailView);
		footerView = findViewById(R.id.footerView);

		// 設定パラメータを取得
		final UUID keyUuid = (UUID) getIntent().getSerializableExtra("extra.uuid");
		// Without a UUID the error is reported and onCreate returns early, leaving func null and
		// no listeners installed.
		if(keyUuid==null) {
			reportError("no uuid");
			return;
		}

		final TheApp app = getApplicationContext();

		// func must be found for this UUID, because the connector lookup below and most later
		// methods dereference it.
		func = app.getFuncList().get(keyUuid);
		final String modelName = getIntent().getStringExtra("SettingActivity_modelName");
		// A non-empty model name is shown with the prefix removed; otherwise the "select device"
		// text is shown. Either way the view is clickable only when launched from an intent.
		if(modelName!=null && !"".equals(modelName)) {
			String tmpmodelName = modelName.replaceAll("Brother ", "");
			Checks.requireNonNull(nameView).setText(tmpmodelName);
			Checks.requireNonNull(nameView).setEnabled(launchedFromIntent);
		} else {
			Checks.requireNonNull(nameView).setText(R.string.select_device);
			Checks.requireNonNull(nameView).setEnabled(launchedFromIntent);
		}

		// Same padding formula as updateLayoutForOrientation, applied here because that method
		// only runs on a configuration change.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int paddingdpLeft = (getWindowManager().getDefaultDisplay().getWidth() / 2) -
					(BitmapUtils.dpToPx(this, 600.0F) / 2) +
					BitmapUtils.dpToPx(this, 22.0F);
			Checks.requireNonNull(nameView).setPadding(paddingdpLeft, 0, 0, 0);
		}

		setDeviceNameClickListener();

		// The first connector is the one of the function's own device; a finder result can replace
		// it later.
		connector = func.getDevice().getConnector();

		View pdfLocalConvert = findViewById(R.id.pdf_local_convert);
		SharedPreferences sharedPrefs = getSharedPreferences("shared_prefs_pdf_local_convert", Context.MODE_PRIVATE);
		boolean prefsEnabled = sharedPrefs.getBoolean("shared_prefs_pdf_local_convert_key", false);
		// The hidden tap listener is installed only while the local-convert flag is off, for PDF
		// content, and never for fax sending.
		if (!prefsEnabled && "application/pdf".equals(mimeType)
				&& !(func instanceof FaxTxFunc)) {
			Checks.requireNonNull(pdfLocalConvert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing while the function has no real device.
					if (!(func.getDevice() instanceof NoDevice)) {
						long current = System.currentTimeMillis();
						// A gap of more than 1000 ms restarts the count at 1. Example: taps at 0,
						// 400 and 900 ms give counts 1, 2 and 3, and a tap at 2100 ms drops back
						// to 1, so seven taps each within a second of the last are needed.
						if (current - lastTapTime > 1000L) {
							tapCount = 1;
						} else {
							tapCount++;
						}
						lastTapTime = current;
						// 7回連続タップでPDFローカル変換を有効化
						if (7 <= tapCount) {
							getSharedPreferences("shared_prefs_pdf_local_convert", Context.MODE_PRIVATE)
									.edit()
									.putBoolean("shared_prefs_pdf_local_convert_key", true)
									.apply();
							// The current choices are written into the ticket before
							// reloadSettings rebuilds the list from that ticket, so they survive
							// the rebuild. Removing the listener makes this fire only once.
							applySettingsTicket();
							reloadSettings(false);
							pdfLocalConvert.setOnClickListener(null);
						}
					}
				}
			});
		}
	}

	/**
	 * 再開
	 */
	@Override
	public void onResume() {
		super.onResume();
		setFooterVisibility(launchedFromIntent);

		final TheApp app = getApplicationContext();

		// メニューアイテムでdevice取り次ぎを受けた際再構成
		if(!launchedFromIntent && app.isDeviceChanged() && !isFinishing()) {
			Intent intent = new Intent();
			intent.setClass(SettingActivity.this, TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		}
		// 再開時の最新defaultDevice
		DeviceBase device = app.getDeviceList().getDefault();

		IConnector connectorNow = connector;
		// For an intent-launched printing function, a difference between this screen's connector
		// identifier and that of the current default device means the device changed while the
		// screen was hidden. Both connectors and the stored identifier must be non-null for the
		// comparison.
		if (launchedFromIntent && (func instanceof PrintPreviewHost) &&
				( device.getConnector() != null ) && (connectorNow != null) &&
				(connectorNow.getConnectorIdentifier() != null) &&
				(!connectorNow.getConnectorIdentifier().equals(device.getConnector().getConnectorIdentifier()))) {

			// A document scanner cannot take this job, so the screen closes with result code 200
			// instead of reloading.
			if(DeviceTypeUtil.isDocumentScanner( device.getConnector() )) {
				setResult(200);
				finish();
				return;
			}

			reloadSettings(false);
		}

		// Localeチェック
		final Locale locale = Locale.getDefault();
		// When the system locale differs from the stored one, the title and settings are rebuilt
		// so their labels use the new language. Storing the locale afterwards stops the next
		// resume from repeating the rebuild.
		if (!locale.toString().equals(TheApp.getInstance().getLocale().toString())) {
			final int titleId = getIntent().getIntExtra("SettingActivity_title", R.string.top_item_print);
			setTitle(getString(titleId));
			reloadSettings(false);
			TheApp.getInstance().setLocale(locale);
		}
	}

	@Override
	public void onDismissed(final AlertDialogFragment dialog) {
		final String tag = dialog.getTag();
		// Only the dialog with this tag tracks its instance, so dismissing any other dialog leaves
		// activeDialog alone.
		if (ADS_ERROR_TAG.equals(tag)) {
			activeDialog = null;
		}
	}

	/**
	 * ダイアログ選択
	 */
	@Override
	public void onItemClick2(final AlertDialogFragment dialog, final int which) {
		final String tag = dialog.getTag();

		// Button ids are compared against the DialogInterface constants; any other button or tag
		// does nothing.
		if (NFC_DIALOG_TAG.equals(tag)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				openNfcSettings();
			}
		} else if (ADS_ERROR_TAG.equals(tag)) {
			// -- Search devices
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Opens the finder with request code 101, so the choice comes back through
				// onActivityResult. Unlike openDeviceFinder, it adds neither the CD-label flag nor
				// the whitelist.
				final Intent intent = new Intent(this, FinddeviceMainActivity.class);
				intent.putExtra(FinddeviceMainActivity.isFromShareExtraKey, launchedFromIntent);
				startActivityForResult(intent, 101);
			}
		}
	}

	/**
	 * Works in two steps: it takes the ticket and printer section for the function's type, then
	 * builds the capability list, sets visibility and pushes the list into the fragment.
	 * isSetDeviceMode is true only when called from DeviceChangedTask; it also marks the device as
	 * changed and saves the device feature data. An IOException or NotHasCapabilityException skips
	 * the fragment update, but the saving at the end still runs.
	 */
	private void reloadSettings(boolean isSetDeviceMode) {
		final TheApp app = getApplicationContext();
		final DeviceBase defaultDevice = app.getDeviceList().getDefault();
		// Only the first occurrence of the prefix is removed here, unlike the replaceAll in
		// onCreate.
		final String deviceName = defaultDevice
				.getFriendlyName()
				.replaceFirst("Brother ", "");

		Checks.requireNonNull(nameView).setText(deviceName);

		try {
			final SettingPreferenceFragment settingPrefs
					= (SettingPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setting);

			CJT.CloudJobTicket ticket;
			CDD.PrinterDescriptionSection printerSection;

			// Copy uses the device's own printer section intersected with the COPYPRINT filter.
			if (func instanceof CopyFunc) {
				ticket = ((CopyFunc) func).getCloudJobTicket();
				CDD.PrinterDescriptionSection devicePrinterSection = func.getDevice().getPrinterAdapter().getPrinterDescriptionSection();
				CDD.PrinterDescriptionSection copyPrinterSection = Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.COPYPRINT.getJsonPath())).getPrinter();
				printerSection = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(devicePrinterSection), Checks.requireNonNull(copyPrinterSection));
			} else if (func instanceof FaxRxFunc) {
				// Fax receive uses the printer section filtered by FAXPRINT, because received
				// faxes are printed.
				CDD.PrinterDescriptionSection devicePrinterSection = Checks.requireNonNull((FaxRxFunc) func).getDevice().getPrinterAdapter().getPrinterDescriptionSection();
				CDD.PrinterDescriptionSection faxPrinterSection = Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.FAXPRINT.getJsonPath())).getPrinter();
				printerSection = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(devicePrinterSection), Checks.requireNonNull(faxPrinterSection));
				ticket = ((FaxRxFunc) func).getCloudJobTicket();
			} else if (func instanceof FaxTxFunc) {
				// In set-device mode the fax-send function reads the plain printer adapter
				// section. Otherwise it reads the fax-send adapter section narrowed by the FAXSEND
				// filter.
				if (isSetDeviceMode) {
					printerSection = func
							.getDevice()
							.getPrinterAdapter()
							.getPrinterDescriptionSection();
				} else {
					CDD.PrinterDescriptionSection pds = Checks.requireNonNull(func).getDevice()
							.getFaxTxAdapter()
							.getPrinterDescriptionSection();
					CDD.PrinterDescriptionSection faxFilterSection = Checks.requireNonNull(Checks.requireNonNull(GcpDescHelper.loadCdd(this, FilterMode.FAXSEND.getJsonPath())).getPrinter());
					printerSection = GcpDescHelper.getFilteredFaxPrinterDescriptionSection(pds, faxFilterSection);
				}
				ticket = ((FaxTxFunc) func).getCloudJobTicket();
			} else {
				// Any other function type is expected to implement PrintPreviewHost, and its
				// ticket is kept per MIME type.
				PrintPreviewHost
						printFunc
						= (PrintPreviewHost) Checks.checkNotNull(func, "printFunc");
				ticket = printFunc.getCloudJobTicket(mimeType);
				printerSection = printFunc.getPrinterDescriptionSection();
			}

			// PJ-8 detection rests only on the displayed device name containing "PJ-8".
			final boolean isPJ8 = deviceName.contains("PJ-8");
			List<Capabilities> capsList;
			// With isSetDeviceMode true, the three function-specific branches are skipped, so
			// every function type reaches the final MIME-based branch.
			if (!isSetDeviceMode && func instanceof FaxTxFunc) {
				CJT.CloudJobTicket defaultTicket = CJT.CloudJobTicket.getDefaultInstance();
				CJT.CloudJobTicket faxsendTicket = TicketHelper.fitFaxSendTicket(printerSection, defaultTicket, ticket);
				capsList = SettingUtility.buildPrinterCapabilities(this, printerSection, faxsendTicket);

				FileTypeCapabilityProvider capabilityProvider = new FileTypeCapabilityProvider(PrintDocumentVisibility.FileType.Others);

				// The fax-send visibility set is the "Others" file type unless local PDF
				// conversion is on for PDF content, in which case the PDF set is used.
				if (!isLocalPdfConvertEnabled(this, mimeType)) {
					SettingUtility.applyVisibleCapabilityIds(capsList, capabilityProvider);
				} else {
					FileTypeCapabilityProvider filetypeCapability = new FileTypeCapabilityProvider(PrintDocumentVisibility.FileType.Pdf);
					SettingUtility.applyVisibleCapabilityIds(capsList, filetypeCapability);
				}
			} else if (!isSetDeviceMode && func instanceof CopyFunc) {
				CJT.CloudJobTicket defaultTicket = CJT.CloudJobTicket.getDefaultInstance();
				CJT.CloudJobTicket printTicket = TicketHelper.fitPrintTicket(printerSection, defaultTicket, ticket);
				capsList = SettingUtility.buildPrinterCapabilityList(this, printerSection, printTicket, isPJ8);
				// N-in-1 options are built from the unfitted ticket with one page per sheet and
				// the cache directory. They are appended before the visibility pass, so the
				// extended provider covers them as well.
				PageRenderer.PrintOptions options = new PageRenderer.PrintOptions(Checks.requireNonNull(ticket))
						.setOutDir(Checks.requireNonNull(TheDir.Cache.getDir()))
						.setPagesPerSheet( 1 );
				List<Capabilities> capsNin1List = SettingUtility.buildNin1Capabilities(this, options);
				capsList.addAll(capsNin1List);
				SettingUtility.applyVisibleCapabilityIds(capsList, new ExtendedCapabilityProvider());
			} else if (!isSetDeviceMode && func instanceof FaxRxFunc) {
				CJT.CloudJobTicket printTicket = TicketHelper.fitPrintTicket(printerSection, CJT.CloudJobTicket.getDefaultInstance(), ticket);
				capsList = SettingUtility.buildPrinterCapabilityList(context, Checks.requireNonNull(printerSection), printTicket, isPJ8);

				/* show or hide applyVisibleCapabilityIds */
				SettingUtility.applyVisibleCapabilityIds(capsList, new StandardCapabilityProvider(Checks.requireNonNull(func).getDevice()));
			} else {
				// The MIME filter is narrowed further by the plugin parameters, then intersected
				// with the device section. The ticket is fitted to the result, and visibility is
				// set per MIME type.
				CDD.PrinterDescriptionSection filterSection = getPrinterSectionForMime();
				if (pluginParams != null) {
					if (filterSection != null) {
						filterSection = TicketHelper.getPluginPrintFilterSection(filterSection, pluginParams);
					}
				}
				CDD.PrinterDescriptionSection filteredSection = GcpDescHelper.getFilteredPrinterDescriptionSection(Checks.requireNonNull(printerSection), Checks.requireNonNull(filterSection));

				CJT.CloudJobTicket defaultTicket = CJT.CloudJobTicket.getDefaultInstance();
				CJT.CloudJobTicket printTicket = TicketHelper.fitPrintTicket(filteredSection, defaultTicket, ticket);
				capsList = SettingUtility.buildPrinterCapabilityList(this, filteredSection, printTicket, isPJ8);
				SettingUtility.applyVisibleCapabilityIds(capsList, TicketHelper.getVisibilityFilter(this, mimeType));
			}

			// Tray options are shown when the app's setting flag is on, or always for an
			// NfcDevice.
			boolean visible = app.isSettingFuncVisible() || func.getDevice() instanceof NfcDevice;
			SettingUtility.updateTrayVisibility(capsList, context, visible);
			SettingUtility.hidePageOutputQualityIfNeeded(capsList, func.getDevice().getConnector());
			settingPrefs.updateDeviceCaps(capsList);

			// Reached only when no exception was thrown above, so a failed rebuild does not mark
			// the device as changed.
			if (isSetDeviceMode) {
				app.setDeviceChanged(true);
			}

		} catch (NotHasCapabilityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The default device is read again for logging and saving, since DeviceChangedTask may
		// have replaced it.
		DeviceBase device = app.getDeviceList().getDefault();

		BfirstLogUtils.setLogDeviceInfo(device);

		if (isSetDeviceMode) {
			try {
				// Feature detection for Wi-Fi devices runs on its own thread; other devices save
				// the current feature set directly. The firmware version is written even if saving
				// threw an IOException.
				if (device instanceof WifiDevice) {
					saveDeviceSettingsAsync(device);
				} else {
					ConfigStore.saveCurrentSfl();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			ConfigStore.writeDefaultFirmVersion();
		}
	}

	/**
	 * Converts the fragment's current capability list back into a cloud job ticket and stores it
	 * on the function. Fax send is read against its fax-send adapter section, and a PrintFunc
	 * against its device section narrowed by the MIME filter. Copy and fax receive are left
	 * unchanged.
	 */
	private void applySettingsTicket() {
		SettingPreferenceFragment settingPrefs =
				(SettingPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
		List<Capabilities> capList = settingPrefs.getCapsList();

		if (func instanceof FaxTxFunc) {
			try {
				FaxTxFunc faxTxFunc = (FaxTxFunc) Checks.requireNonNull(func);
				CDD.PrinterDescriptionSection printerSection =
						Checks.requireNonNull(Checks.requireNonNull(faxTxFunc).getDevice()
								.getFaxTxAdapter()
								.getPrinterDescriptionSection());
				CJT.CloudJobTicket ticket = SettingUtility.fromFaxPrintCapabilities(printerSection, capList);
				faxTxFunc.setCloudJobTicket(ticket);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else if (func instanceof PrintFunc) {
			try {
				PrintPreviewHost printFunc = (PrintPreviewHost) Checks.requireNonNull(func);
				CDD.PrinterDescriptionSection filterSection =
						TicketHelper.getFilterSection(
								Checks.requireNonNull(context),
								mimeType,
								(pluginParams != null) && ("ipsplugin.app1".equals(pluginParams.getSrc())));
				DeviceBase device = printFunc.getDevice();
				CDD.PrinterDescriptionSection descriptionSection = GcpDescHelper.getFilteredPrinterDescriptionSection(getDevicePrinterSection(printFunc, device, device.getConnector()), Checks.requireNonNull(filterSection));
				CJT.CloudJobTicket ticket = SettingUtility.fromPrintCapabilities(descriptionSection, capList);
				TicketHelper.setCloudJobTicket((PrintFunc) printFunc, ticket, mimeType);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}

	/**
	 * Detection runs on an unjoined background thread, so the caller returns at once. When
	 * detection fails, the shared feature singleton is reset and that reset state is saved, so
	 * features of the previous device are not kept.
	 */
	private void saveDeviceSettingsAsync(final DeviceBase device) {
		Thread saveSettingsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SflFeatureDetector detector = new
						SflFeatureDetector(device);
				SflFeatures sfl;
				try {
					sfl = detector.detectSflFeatures();
				} catch (IOException ioe) {
					sfl = SflFeatures.getInstance();
					sfl.reset();
				}

				ConfigStore.saveSfl(sfl);
			}
		});
		saveSettingsThread.start();
	}

	/**
	 * The constructor runs on the thread that executes the posted Runnable. It resets the supply
	 * info and starts the supply check. onPreExecute clears copy and fax state; doInBackground
	 * registers the connector, refreshes registration and plugin visibility, saves, and waits for
	 * the supply check. onPostExecute2 fixes tickets and reloads the settings in set-device mode.
	 */
	private class DeviceChangedTask extends DialogAsyncTask<Void, Void> {

		private final String logTag = "" + DeviceChangedTask.class.getSimpleName();
		private final TheApp app;
		private boolean finished;
		/**
		 * Captured in onPreExecute, before doInBackground switches devices, so it holds the
		 * previous default device. doInBackground declares its own local variable of the same name
		 * and does not change this field.
		 */
		private DeviceBase device;

		public DeviceChangedTask() {
			app = getApplicationContext();
			finished = false;
			device = null;

			setProgressDialog(DialogFactory.createProgressDialog(Checks.requireNonNull(context)));
			setFragmentManager2(Checks.requireNonNull(fragmentManager));

			// The supply info is cleared and given the model name of the chosen connector's
			// device, so connector must already hold the finder's result.
			SupplyInfo supplyInfo = app.getSupplyInfo();
			supplyInfo.init();
			// Model Name
			supplyInfo.setModelName(
					SupplyInfo.extractModelNameOnly(
							Checks.requireNonNull(connector)
									.getDevice()
									.modelName));

			// The checker starts here so it runs alongside the task; doInBackground waits for it
			// before finishing.
			supplyChecker = new CheckerTask(app.getSupplyInfo(), SettingActivity.this);
			supplyChecker.execute();

			TheApp.screenMode = 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SettingActivity.this.setResumed(false);

			initAppState();
			resetFaxTxState();

			device = app.getDeviceList().getDefault();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Registers the finder's connector, type and icon as the current device.
				// Everything below reads the new default device.
				app.setCurrentDevice(Checks.requireNonNull(connector), deviceType, previewBitmap);
				DeviceBase device = app.getDeviceList().getDefault();
				if (TeaserPageHelper.isTeaserEnabled()) {
					// When the Wi-Fi teaser is skipped, registration info for the device's native
					// name is fetched and saved; otherwise stored registration info is cleared.
					if (TeaserPageHelper.shouldSkipWifiTeaser(app, device)) {
						String deviceName = device.getNativeFriendlyName();
						final ServiceUiConfig uiConfig = BasUtil.fetchRegistrationInfo(SettingActivity.this, deviceName);
						BasUtil.clearAfterUpdateInfo(SettingActivity.this);
						BasUtil.saveRegistrationInfo(SettingActivity.this, uiConfig);
					} else {
						BasUtil.clearRegistrationInfo(SettingActivity.this);
						BasUtil.clearAfterUpdateInfo(SettingActivity.this);
					}
					// update plugin visibility
					for (FuncBase version : app.getFuncList()) {
						if (version instanceof PluginGenericFunc) {
							if (((PluginGenericFunc)version).getInfo() != null
									&& ("com.obvovan.printerproplus".equalsIgnoreCase(((PluginGenericFunc)version).getInfo().getAppName()) ||
									"com.obvovan.mysupplies".equalsIgnoreCase(((PluginGenericFunc)version).getInfo().getAppName()))) {
								((PluginGenericFunc)version).updateVisibility(SettingActivity.this);
							}
						}
					}
				}

				// Settings are saved before the wait, so they do not depend on how the supply
				// check ends.
				app.saveSettings();

				// supplyCheckerの終了を待つ
				while (!supplyChecker.getStatus().equals(AsyncTaskWithTPE.Status.FINISHED)){
					try {
						wait(1000L);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (Throwable e) {
				TheApp.logThrowable(Checks.requireNonNull(logTag), e);
				return null;
			}
			TeaserPageHelper.clearUiInfo(SettingActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute2(Void result) {
			super.onPostExecute2(result);

			// Runs only when the previous device was NoDevice. Default tickets are applied for the
			// new default device, and plugin launches get the plugin parameters, plus the CD media
			// size for the CD-label type, written back into the print ticket.
			if (device instanceof NoDevice) {
				SettingUtility.applyDefaultCloudTickets(app, app.getDeviceList().getDefault());

				if (pluginParams != null) {
					try {
						CJT.CloudJobTicket ticket = TicketHelper.getCloudJobTicket((PrintFunc) func, getMimeType());
						final CDD.PrinterDescriptionSection mimePrinterSection = getDevicePrinterSection(((PrintFunc) func), func.getDevice(), func.getDevice().getConnector());

						ticket = TicketHelper.setPluginParams(ticket, mimePrinterSection, pluginParams, getMimeType());

						if("application/vnd.brother-ipsplugin-cdlabel".equals(getMimeType())) {
							ticket = TicketHelper.setCDPluginMediaSize(ticket, mimePrinterSection, pluginParams);
						}
						TicketHelper.setCloudJobTicket((PrintFunc) func, ticket, getMimeType());
					} catch (IOException e) {
						TheApp.logThrowable("DeviceChangedTask#onPostExecute", e);
					}
				}
			}

			// Runs whether or not the branch above applied, and in set-device mode it also saves
			// the device feature data.
			reloadSettings(true);
		}
	}

	private void setDeviceNameClickListener() {
		Checks.requireNonNull(nameView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeviceFinder();
			}
		});
	}

	/**
	 * The finder receives the share flag, a CD-label flag for that MIME type, and, for plugin
	 * launches, the allowed model list. Request code 101 routes its answer to onActivityResult.
	 */
	private void openDeviceFinder() {
		final Intent intent = new Intent(this, FinddeviceMainActivity.class);
		intent.putExtra(FinddeviceMainActivity.isFromShareExtraKey, launchedFromIntent);
		intent.putExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, "application/vnd.brother-ipsplugin-cdlabel".equals(mimeType));
		if (pluginParams != null) {
			intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, pluginParams.getModels());
		}
		startActivityForResult(intent, 101);
	}

	private void openNfcSettings() {
		final Intent intent = new Intent();
		intent.setAction(Settings.ACTION_NFC_SETTINGS);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 101 and any result other than cancel, the type and icon are read first. With
		// no data, the type is "UnknownDevice" and the icon is null.
		if (requestCode == 101) {
			if(resultCode!=RESULT_CANCELED) {
				String tempType = (data != null) ? ( data.getStringExtra(FinddeviceMainActivity.selectDeviceTypeExtraKey)) : ("UnknownDevice");
				previewBitmap = (data != null) ? ( (Bitmap) data.getParcelableExtra(FinddeviceMainActivity.selectDeviceIconExtraKey)) : null;
				handleDeviceFinderResult(requestCode, resultCode, data);
				if(resultCode==RESULT_OK) {
					// Only an OK result with a known type changes the device. The ticket is
					// written for the current function first, then the task is posted so it runs
					// after onActivityResult returns.
					if (!tempType.equals("UnknownDevice")) {
						applyPrintTicketForDevice();
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								new DeviceChangedTask().execute();
							}
						});
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Picks the connector class from the type string: both Wi-Fi types use NetworkConnector, the
	 * PJ Wi-Fi type uses PJSeriesNetConnector, Bluetooth uses PJSeriesConnector and NFC uses
	 * NetworkDelayConnector. For other types, deviceType is still updated but connector keeps its
	 * previous value.
	 */
	public void handleDeviceFinderResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			final Bundle bundle = data.getExtras();
			if (bundle != null) {
				deviceType = Checks.requireNonNull(bundle.getString(FinddeviceMainActivity.selectDeviceTypeExtraKey,
						"UnknownDevice"));
				if (deviceType.equals("WiFiDevice") || deviceType.equals("WiFiDirectDevice")) {
					connector = (NetworkConnector) Checks.requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
				} else if (deviceType.equals("WiFiDevicePJ")) {
					connector = (PJSeriesNetConnector) Checks.requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
				} else if (deviceType.equals("BluetoothDevice")) {
					connector = (PJSeriesConnector) Checks.requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
				} else if (deviceType.equals("NFCDevice")) {
					connector = (NetworkDelayConnector) Checks.requireNonNull(bundle.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set and finish is called before the default back handling runs.
		onBackInvoked();
		super.onBackPressed();
	}

	/**
	 * Returns the fragment's capability list under "SettingPreferenceFragment_settingParam". For
	 * PDF content, the convert mode is first applied to the print functions. The cast to
	 * Serializable requires the list's runtime class to be serializable.
	 */
	@Override
	public void onBackInvoked() {
		final SettingPreferenceFragment settingPrefs =
				(SettingPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
		List<Capabilities> capsList = settingPrefs.getCapsList();

		if ("application/pdf".equals(mimeType)) {
			SettingUtility.applyPdfConvertModeToPrintFuncs(capsList);
		}

		final Intent data = new Intent();
		data.putExtra("SettingPreferenceFragment_settingParam", (Serializable) capsList);
		setResult(RESULT_OK, data);
		finish();
		super.onBackInvoked();
	}

	/**
	 * Before a device switch, builds a ticket for the current print function from the on-screen
	 * capabilities, merges it with the function's stored ticket for this MIME type, then sets the
	 * resolution for photo or non-photo content. The single-output-laser flag of the device's
	 * connector is passed to both resolution helpers. func must implement PrintPreviewHost and be
	 * a PrintFunc.
	 */
	private void applyPrintTicketForDevice() {
		try {
			final SettingPreferenceFragment settingPrefs = (SettingPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
			List<Capabilities> capsList = settingPrefs.getCapsList();

			PrintPreviewHost
					printFunc
					= Checks.requireNonNull((PrintPreviewHost)func);
			CDD.PrinterDescriptionSection filterSection =
					TicketHelper.getFilterSection(
							Checks.requireNonNull(context),
							mimeType,
							(pluginParams != null) && ("ipsplugin.app1".equals(pluginParams.getSrc())));
			if (pluginParams != null) {
				if (filterSection != null) {
					filterSection = TicketHelper.getPluginPrintFilterSection(filterSection, pluginParams);
				}
			}
			DeviceBase device = printFunc.getDevice();
			IConnector connector = device.getConnector();
			boolean r = DeviceTypeUtil.isSingleOutputLaser(connector);

			CDD.PrinterDescriptionSection descriptionSection = GcpDescHelper.getFilteredPrinterDescriptionSection(getDevicePrinterSection(printFunc, device, connector), Checks.requireNonNull(filterSection));
			CJT.CloudJobTicket ticketFromCapabilities = SettingUtility.fromPrintCapabilities(descriptionSection, capsList);
			CJT.CloudJobTicket ticketFromVirtualPs = TicketHelper.getCloudJobTicket((PrintFunc) printFunc, mimeType);
			CJT.CloudJobTicket mergedTicket = TicketHelper.mergeForVirtualPrinterTicket(ticketFromCapabilities, ticketFromVirtualPs);

			if(mimeType.contains("image/")) {
				mergedTicket = TicketHelper.setDpiForPhoto( mergedTicket, r );
			} else {
				mergedTicket = TicketHelper.setDpiForNotPhoto( mergedTicket, r );
			}
			TicketHelper.setCloudJobTicket((PrintFunc) printFunc, mergedTicket, mimeType);

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Fixes the view at 600dp wide and centres it; for example, at density 3 that is 1800px. The
	 * id must refer to a LinearLayout, and the new LinearLayout params assume its parent accepts
	 * them.
	 */
	private void applyCenteredWidth(int id) {
		final LinearLayout viewLayout = findViewById(id);
		float widthInDp = 600.0F;
		int widthInPx = BitmapUtils.dpToPx(this, widthInDp);
		final LinearLayout.LayoutParams mParams =
				new LinearLayout.LayoutParams(widthInPx,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER;
		viewLayout.setLayoutParams(mParams);
		viewLayout.invalidate();
	}

	/**
	 * Returns the container to full width with wrapped height, the portrait counterpart of
	 * applyCenteredWidth.
	 */
	private void applyFullWidth(int id) {
		final LinearLayout viewLayout = findViewById(id);
		final LinearLayout.LayoutParams mParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER_VERTICAL;
		viewLayout.setLayoutParams(mParams);
		viewLayout.invalidate();
	}

	/**
	 * Stores the checker's result in the application's shared supply info, the same object the
	 * checker was built with in DeviceChangedTask, and logs it.
	 */
	@Override
	public void onCheckResult(String displayableResult, SupplyUtil.CheckerResult data) {
		getApplicationContext().getSupplyInfo().setResult(data);

		AppLog.log("SettingActivity", "SupplyChecker result:" + displayableResult + " " + data.toString());
	}
}
