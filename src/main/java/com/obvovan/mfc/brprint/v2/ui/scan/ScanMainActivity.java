package com.obvovan.mfc.brprint.v2.ui.scan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.WifiDirectConnector;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunc;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunctions;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;
import com.obvovan.mfc.brprint.v2.dev.scan.PrinterScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings;
import com.obvovan.mfc.brprint.v2.supply.CheckerCallback;
import com.obvovan.mfc.brprint.v2.supply.CheckerTask;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.supply.SupplyUtil;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressFragmentDialog;
import com.obvovan.mfc.brprint.v2.ui.setting.Capabilities;
import com.obvovan.mfc.brprint.v2.ui.setting.MinimalCapabilityProvider;
import com.obvovan.mfc.brprint.v2.ui.setting.SelectCaps;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingPreferenceFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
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
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.Generated;

import com.obvovan.mfc.brprint.generic.FileUtility;
import scandata.ScanData;
import R.AppVersionHelper;
import R.DeviceTypeUtil;
import R.LocationUtil;
import R.NetworkUtils;
import validation.Checks;

@AndroidLayout(R.layout.activity_scan_main_content)
public class ScanMainActivity extends ActivityBase implements NfcTagFilter, ProgressDialogFragment.CancelCallback, AlertDialogFragment.ItemClickListener, AlertDialogFragment.CancelListener, CheckerCallback {
	private static final String logTag = ""+ScanMainActivity.class.getSimpleName();
	private static final String handOverTag = "hoe." + ScanMainActivity.class.getName();
	private static final String noDeviceTag = "dialog_nodevice." + ScanMainActivity.class.getName();
	public static final String notMatchTag = "dialog_notmatch." + ScanMainActivity.class.getName();

	private final Context activityContext = this;
	private final FragmentManager fragmentManager = Checks.requireNonNull(super.getSupportFragmentManager());
	private UUID funcId = null;
	private FuncBase func;
	private ScanFunctions scanFunc = null;
	private CDD.ScannerDescriptionSection scannerDescription;
	@AndroidView(R.id.result_image)
	private TextView deviceNameView;
	private SettingPreferenceFragment settingsFragment;
	@AndroidView(R.id.scanButton)
	private Button scanButton;
	@AndroidView(R.id.hand_over_nfc_request)
	private View nfcContainer;
	private AsyncTaskWithTPE<?, ?, ?> currentTask;
	private HandOverController handOver ;
	@SaveInstance
	private ArrayList<Uri> scannedUris = new ArrayList<>();
	@AndroidView(R.id.scan_info_text_view)
	private TextView messageView;
	@AndroidView(R.id.scan_info_image_view)
	private ImageView messageImage;
	private Handler handler = new Handler();
	private String scanSourceName = null;
	private boolean isLocalConnection = false;
	private AlertDialogFragment handOverErrorDialog = null;
	private AlertDialogFragment nfcSettingsDialog = null;
	private boolean nfcDialogShown = false;

    private DeviceBase device = null;

    private boolean isPluginScan = false;
    private PluginScanIntentActivity.PluginScanParams pluginParams = null;
    private Handler pollHandler = new Handler();
	private ProgressDialogFragment scanProgressDialog = null;
	private boolean isCdLabelScan = false;

	private void clearScanCache() {
		FileOperations.clearDirectory(TheDir.ScanFunc.getDir());
	}

	private HandOverController ensureHandOver(NfcDevice nfcDevice) {
		HandOverController handOver = this.handOver;
		if (handOver == null)
			this.handOver = handOver = new HandOverController()
					.setWifiLocalControl(new WifiLocalForegroundControl(this))
					.setWifiP2pControl(new WifiP2PForegroundControl(this))
					.setHoCheckAdapter(nfcDevice);

		return Checks.requireNonNull(handOver);
	}

	private ConstraintLayout guideLayout;
	private void hideGuide() {
		setTitle(getString(R.string.title_scan));

		guideLayout.setVisibility(View.GONE);
	}

	private ImageView guideImage;
	private TextView guideHeader;
	private TextView guideStep1;
	private TextView guideStep2;
	private TextView guideStep3;
	private TextView guideStep4;
	private TextView guideStep5;
	private TextView guideStep6;
	private void handleNfcEvent(BBeamControlFragmentSupport bev, HandOverEvent hoe) {
		hideGuide();

		bev.setListenMode(BBeamControlFragmentBase.NfcListenMode.Ignored);
		startScan(hoe);
	}

	@SaveInstance
	private boolean scanEnabled = true;

    private static String colorModeName(int dpi, CDD.Color.Type colorType) {
        switch (colorType) {
            case AUTO:
            case CUSTOM_COLOR:
            case STANDARD_COLOR:
                if (dpi == 100) {
                    return "fastcolor";
                }
                if (dpi == 300) {
                    return "color";
                }
        }
        return "mono";
    }

    private void updateOptionsVisibility(boolean isVisible, List<Capabilities> capabilitiesList) {
        View setMediaSize = findViewById(R.id.scan_edit_mediaSize);
        View setColor = findViewById(R.id.scan_edit_color);
        View setResolution = findViewById(R.id.scan_edit_resolution);
        View deviceNameView = findViewById(R.id.result_image);
        View scanInfoTextView = findViewById(R.id.settings_label);
        View selectFunctionGroup = findViewById(R.id.fragment_setting);
        if (isVisible) {
            setMediaSize.setVisibility(View.VISIBLE);
            setColor.setVisibility(View.VISIBLE);
            setResolution.setVisibility(View.VISIBLE);
            boolean hasChoosableSetting = false;
            if (capabilitiesList != null) {
                for (Capabilities capabilities : capabilitiesList) {
                    if (capabilities.isVisible()) {
                        if (!(capabilities instanceof SelectCaps) || ((SelectCaps) capabilities).getOptions().size() > 1) {
                            hasChoosableSetting = true;
                            break;
                        }
                    }
                }
            }
            scanInfoTextView.setVisibility(hasChoosableSetting ? View.VISIBLE : View.GONE);
            selectFunctionGroup.setVisibility(hasChoosableSetting ? View.VISIBLE : View.GONE);

            deviceNameView.setEnabled(true);
            deviceNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDeviceFinder();
                }
            });
        } else {
            setMediaSize.setVisibility(View.GONE);
            setColor.setVisibility(View.GONE);
            setResolution.setVisibility(View.GONE);
            scanInfoTextView.setVisibility(View.GONE);
            deviceNameView.setEnabled(false);
        }
    }

    private boolean isNfcDevice() {
    	ScanFunctions scan = scanFunc;
		DeviceBase d = scan != null ? scan.getDevice() : null;
		return d instanceof NfcDevice;
	}

	// ----------
	// BEGIN: Inner classes

	private class ScanTask extends FileScanTaskBase {
		public ScanTask(GenericScannerAdapter scannerAdapter, ScanSettings scanSettings, FragmentManager fragmentManager, Context context, FuncBase func, Handler handler) {
			super(ScanMainActivity.this.scannedUris, scannerAdapter, scanSettings, fragmentManager, context, func, handler);
		}

		@Override
		public void onScanSuccess() {
			if(isCdLabelScan){
                recordScanSource();
            }

            // show preview
            startPreview();
		}

        private void recordScanSource(){
            ScanPaperSource source = ((PrinterScannerAdapter) getScanner2()).getPaperSource();
            if(source == null){
                source = ScanPaperSource.ADF;
            }
            String name = source.name();
            if(scanSourceName == null){
                scanSourceName = name;
            } else {
                if(!scanSourceName.contains(name)){
                    scanSourceName += "/" + name;
                }
            }
        }

		@Override
		public void onActionClicked(View v) {
			onClickScanButton(v);
		}

        @Override
        protected void onPostExecute(List<Uri> uris){
            super.onPostExecute(uris);
            recordScanSource();
        }

		@Override
		protected void onCancelled(){
			super.onCancelled();
		}

		@Override
		public void onLocationUnavailable() {
			super.onLocationUnavailable();
			for (String permission : PermissionHelper.locationPermissions()) {
                if (ScanMainActivity.this.shouldShowRequestPermissionRationale(permission)) {
					AppVersionHelper.showPermissionRationale(ScanMainActivity.this);
					break;
				} else {
					try {
						PermissionHelper.requestPermissions(ScanMainActivity.this, PermissionHelper.locationPermissions(), 2008);
						LocationUtil.setLocationPermissionShownForOs(ScanMainActivity.this, true);
					} catch (NullPointerException e) {
						e.printStackTrace();
						continue;
					}
					break;
				}
			}
		}

		@Override
		public void setControlsEnabled(boolean enabled) {
			ScanMainActivity.this.setScanEnabled(enabled);
		}

		@Override
		public void onLocationAllowed() {
			super.onLocationAllowed();
			LocationUtil.setLocationPermissionShownForOs(ScanMainActivity.this, false);
		}
	}

	// END: Inner classes
	// ----------

	@Override
	public void onCheckResult(String s, SupplyUtil.CheckerResult result) {
		final SupplyInfo supplyInfo = super.getApplicationContext().getSupplyInfo();
		supplyInfo.setResult(result);
		AppLog.log("ScanMainActivity", "SupplyChecker result:"+s + " "+result.toString());
	}

	@Override
	public void onCancelled2(ProgressDialogFragment fragment) {
		if(FileScanTaskBase.SCANNING_TAG.equals(fragment.getTag())){
			if(deviceManager != null){
				deviceManager.cancelConnect();
			}
		}
		if(currentTask != null){
			if(currentTask instanceof ScanTask) {
				((ScanTask) currentTask).onCancelled2(fragment);
			}
		}
	}

	@Generated
	public boolean isScanEnabled() {
		return this.scanEnabled;
	}

	@Override
	public boolean accept(BBeamControlFragmentSupport bev, HandOverEvent hoe) {
		AppLog.debug(logTag, "onMfcHoEvent(" + hoe);

		if(this.isFinishing()){
			return false;
		}
		try {
			hoe.rethrowIfError();
		} catch (HandOverException e) {
			Context context = Checks.checkNotNull(this.activityContext, "context");
			if(fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) != null){
				if(nfcSettingsDialog != null){
					nfcSettingsDialog.dismiss();
				}
			}
			if(fragmentManager.findFragmentByTag(handOverTag) == null) {
				handOverErrorDialog = DialogFactory.createHandOverErrorDialog(context, e, NdefBrother.CapableFunc.Scan);
				handOverErrorDialog.show(fragmentManager, handOverTag);
			} else if(fragmentManager.findFragmentByTag(handOverTag) != null){
				// 기존의 열려있는 다이얼로그는 닫고 새로운 다이얼로그를 열어줌
				handOverErrorDialog.dismiss();
				handOverErrorDialog = DialogFactory.createHandOverErrorDialog(context, e, NdefBrother.CapableFunc.Scan);
				handOverErrorDialog.show(fragmentManager, handOverTag);
			}
			return true;
		}

		if(NetworkUtils.hasSsid(hoe)){
			return false;
		}

		if(hoe instanceof MBeamHoEvent) {
			MBeamHoEvent mhoe = (MBeamHoEvent) hoe;
			TheApp.screenMode = mhoe.getNdefBrother().getVersionMajor();
			if(TheApp.screenMode == TheApp.requiredScreenMode) {
                TheApp.screenType = LCDBrotherDeviceChecker.screenTypeOf(TheApp.getInstance().getDeviceName(mhoe));

				if(guideLayout != null){
					switch(TheApp.screenType) {
						case OneLine:
						case TP:
							if (!TheApp.getInstance().isNfcPreparationShown()) {
								showGuide();

								return true;
							}

							if(guideLayout.getVisibility() == View.VISIBLE) {
								handleNfcEvent(bev, hoe);

								return true;
							}

							break;
						case Other:
							if(guideLayout.getVisibility() == View.VISIBLE) {
								handleNfcEvent(bev, hoe);

								return true;
							}
							break;
					}
				}
			}
		}

		bev.setListenMode(BBeamControlFragmentBase.NfcListenMode.Ignored);
		startScan(hoe);

		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		if(me.getAction() == MotionEvent.ACTION_UP){
			if(funcId != null) {
				FuncBase func = super.getApplicationContext().getFuncList().get(funcId);
				DeviceBase d = func.getDevice();
				if (d instanceof NoDevice && !this.isPluginScan) {
					DialogFactory.createSelectDeviceDialog(this).show(this.getSupportFragmentManager(), "");

					return true;
				}
			}
		}

		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onCancelled3(AlertDialogFragment fragment) {
		if(currentTask != null){
			if(currentTask instanceof ScanTask) {
				((ScanTask) currentTask).onCancelled3(fragment);
			}
		}
	}

	public void onFindDeviceResult(Intent data) {
        Bitmap bitmap = null;
        IConnector connector = null;
        String deviceType = null;
        if(data != null) {
            bitmap = (Bitmap) data.getParcelableExtra(FinddeviceMainActivity.selectDeviceIconExtraKey);
            Bundle extras = data.getExtras();
            if(extras != null) {
                deviceType = Checks.requireNonNull(extras.getString(FinddeviceMainActivity.selectDeviceTypeExtraKey, "UnknownDevice"));
                if(deviceType.equals("WiFiDevice")){
                    connector = (NetworkConnector) Checks.requireNonNull(extras.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                } else if(deviceType.equals("NFCDevice")){
                    connector = (NetworkDelayConnector) Checks.requireNonNull(extras.getSerializable(FinddeviceMainActivity.selectDeviceExtraKey));
                }
            }
        }

		if (connector != null) {
			PluginLoadTask task = new PluginLoadTask(connector, bitmap, deviceType);
			task.execute();
		}
	}

	private class PluginLoadTask extends DialogAsyncTask<Void, Void> {
		private final String tag = ""+PluginLoadTask.class.getSimpleName();
		private final TheApp app = ScanMainActivity.this.getApplicationContext();
		private DeviceBase device = null;
		private IConnector connector = null;
		private Bitmap bitmap = null;
        private String connectionType = null;

		public PluginLoadTask(IConnector connector, Bitmap bitmap, String connectionType) {
			super.setProgressDialog(DialogFactory.createWaitingDialog(Checks.requireNonNull(ScanMainActivity.this.activityContext)));
			super.setFragmentManager2(Checks.requireNonNull(ScanMainActivity.this.getSupportFragmentManager()));

			this.connector = connector;
			this.bitmap = bitmap;
            this.connectionType = connectionType;

			SupplyInfo info = this.app.getSupplyInfo();
			info.init();
			info.setModelName(SupplyInfo.extractModelNameOnly(Checks.requireNonNull(connector).getDevice().modelName));
			supplyCheckTask = new CheckerTask(app.getSupplyInfo(), ScanMainActivity.this);
			supplyCheckTask.execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				this.app.setCurrentDevice(this.connector, connectionType, this.bitmap);
				this.app.saveSettings();

				while (!supplyCheckTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

			} catch (Throwable e) {
				TheApp.logThrowable(Checks.requireNonNull(this.tag), e);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setResumed(false);

			this.device = this.app.getDeviceList().getDefault();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (this.device instanceof NoDevice) {
				SettingUtility.applyDefaultCloudTickets(this.app, this.app.getDeviceList().getDefault());
			}

			// reflect changes of functions and settings
			try {
				loadFuncFromId();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(isPluginScan){
				checkPluginDevice();
			}
		}
	}

	@Override
	protected void onBackInvoked() {
		// ガイド表示中にBackが押されたら一旦閉じる
		if(guideLayout != null) {
			if(guideLayout.getVisibility() == View.VISIBLE) {
				hideGuide();
				return;
			}
		}

		// 通常処理に入る
		super.onBackInvoked();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
            case 122:
                if (resultCode == RESULT_CANCELED) {
                    break;
                }

                String fromDeviceType = "UnknownDevice";
                if(data != null) {
                    fromDeviceType = data.getStringExtra(FinddeviceMainActivity.selectDeviceTypeExtraKey);
                }
                if(resultCode == RESULT_OK && !fromDeviceType.equals("UnknownDevice")) {
                    this.onFindDeviceResult(data);
                    break;
                }

                if (this.isPluginScan){
                    checkPluginDevice();
                }
                break;
			case 0:
				if(this.isNfcDevice()){
					BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager,
							BBeamControlFragmentBase.NfcListenMode.ScanReady);
				}
				ScanItemUtils.deleteFileUris(scannedUris).clear();
				setScanEnabled(true);
				scanSourceName = null;
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if(guideLayout != null) {
			if(guideLayout.getVisibility() == View.VISIBLE) {
				hideGuide();
				return;
			}
		}

		super.onBackPressed();
	}

	private void cancelTask() {
		if (this.currentTask != null) {
			this.currentTask.cancel(true);
		}
	}

	private void loadFuncFromId() throws IOException {
		FuncBase func = super.getApplicationContext().getFuncList().get(this.funcId);
		this.func = func;

		if (func instanceof ScanFunctions) {
			scanFunc = (ScanFunctions) func;

			this.device = scanFunc.getDevice();

			CDD.ScannerDescriptionSection scannerDescription = this.device.getScannerAdapter().getScannerDescriptionSection();

            if(this.isPluginScan){
                CDD.ScannerDescriptionSection pluginScannerFilter = TicketHelper.getPluginScanFilterSection(
                        this.pluginParams.isCdLabelScan()
                                ? GcpDescHelper.loadCdd(this, FilterMode.PLUGIN_CDLABEL_SCAN.getJsonPath()).getScanner()
                                : GcpDescHelper.loadCdd(this, FilterMode.PLUGIN_SCAN.getJsonPath()).getScanner(), pluginParams);
				CDD.ScannerDescriptionSection cddWithPluginParams = GcpDescHelper.getFilteredScannerDescriptionSection(
						Checks.requireNonNull(scannerDescription),
						Checks.requireNonNull(pluginScannerFilter));

                this.scannerDescription = cddWithPluginParams;
                CJT.CloudJobTicket cddJt = TicketHelper.setPluginParams(this.scanFunc.getCloudJobTicket(isPluginScan), scannerDescription, pluginParams);
                this.scanFunc.setCloudJobTicket(cddJt, isPluginScan);

                if(this.isPluginScan){
                    this.checkPluginDevice();
                }

                updateDeviceUi();
                updateSettings();
            }
		} else {
			reportError("wrong func (ScanFuncInterface not found)");
		}
	}

	private void saveTicket(){
		List<Capabilities> caps = Checks.requireNonNull(this.settingsFragment).getCapsList();

		if(caps == null){
			return;
		}

		CJT.CloudJobTicket ticket = SettingUtility.fromScanCapabilities(this,
				Checks.requireNonNull(this.scannerDescription), caps);
		ScanFunctions sf = Checks.requireNonNull(this.scanFunc);
        CJT.CloudJobTicket current = Checks.requireNonNull(sf).getCloudJobTicket(isPluginScan);
        sf.setCloudJobTicket(Checks.requireNonNull(current.toBuilder().setScan(ticket.getScan()).build()), isPluginScan);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TheApp app = TheApp.getInstance();

		if (!app.isReady()) {
			finish();
			return;
		}

		// setup GUI

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		SettingPreferenceFragment newFragment = new ScanSettingFragment();

		transaction.add(R.id.fragment_setting, newFragment, "myfragment");
		transaction.runOnCommit(new Runnable() {
			@Override
			public void run() {
				updateSettings();
			}
		});
		transaction.commit();

		// setup NFC guide layout
        guideLayout = (ConstraintLayout) findViewById(R.id.guideLayout);
        guideImage = (ImageView) findViewById(R.id.guideImage);
        guideHeader = (TextView) findViewById(R.id.guideHeader);
        guideStep1 = (TextView) findViewById(R.id.guideStep1);
        guideStep2 = (TextView) findViewById(R.id.guideStep2);
        guideStep3 = (TextView) findViewById(R.id.guideStep3);
        guideStep4 = (TextView) findViewById(R.id.guideStep4);
        guideStep5 = (TextView) findViewById(R.id.guideStep5);
        guideStep6 = (TextView) findViewById(R.id.guideStep6);

		// disable auto-rotation
		boolean enable = getResources().getBoolean(R.bool.enableRotation);
		if(!enable) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// setup data members

		this.settingsFragment = newFragment;

		Context context = getApplicationContext();
		TheApp applicationContext = (TheApp) context;

		Intent intent = getIntent();
		this.funcId = (UUID) intent.getSerializableExtra("extra.uuid");
        this.isPluginScan = intent.getBooleanExtra(PluginScanIntentActivity.PLUGIN_FLAG_EXTRA, false);
        Serializable serializable = intent.getSerializableExtra(PluginScanIntentActivity.PARAMS_EXTRA);
		if(this.isPluginScan && (serializable == null || !(serializable instanceof PluginScanIntentActivity.PluginScanParams))){
			this.isPluginScan = false;
		} else {
			this.pluginParams = (PluginScanIntentActivity.PluginScanParams) serializable;
			newFragment.setReadOnly(this.isPluginScan);
			if(this.pluginParams != null) {
                this.isCdLabelScan = this.pluginParams.isCdLabelScan();
            }
		}

		if(isCdLabelScan) {
			Checks.requireNonNull(messageView).setText(R.string.scan_label_guide);
			Checks.requireNonNull(messageImage).setImageResource(R.drawable.cd);
		}

		if(this.funcId == null) {
			if (this.isPluginScan) {
				this.funcId = ScanFunc.UUID_SELF;
			}
		}

		// check rest params

		if (this.funcId == null) {
			reportError("no uuid");
			return;
		}

		FuncBase func = applicationContext.getFuncList().get(this.funcId);
		this.func = func;

		if (func instanceof ScanFunctions) {
			scanFunc = (ScanFunctions) func;

			this.device = scanFunc.getDevice();
			this.isLocalConnection = DeviceTypeUtil.isLocalConnector(this.device.getConnector());

			try {
				DeviceBase d = this.device;
				if(d instanceof NfcDevice){
					Checks.requireNonNull(this.settingsFragment).setListenMode(BBeamControlFragmentBase.NfcListenMode.ScanReady);
				}
				CDD.ScannerDescriptionSection scannerDescription = d.getScannerAdapter().getScannerDescriptionSection();

				if(this.isPluginScan){
                    CDD.ScannerDescriptionSection pluginScannerFilter = TicketHelper.getPluginScanFilterSection(
                            this.pluginParams.isCdLabelScan()
                                    ? GcpDescHelper.loadCdd(this, FilterMode.PLUGIN_CDLABEL_SCAN.getJsonPath()).getScanner()
                                    : GcpDescHelper.loadCdd(this, FilterMode.PLUGIN_SCAN.getJsonPath()).getScanner()
                            , this.pluginParams);

					CDD.ScannerDescriptionSection cddWithPluginParams = GcpDescHelper.getFilteredScannerDescriptionSection(
                            Checks.requireNonNull(scannerDescription),
							Checks.requireNonNull(pluginScannerFilter));

				    this.scannerDescription = cddWithPluginParams;
                    CJT.CloudJobTicket cddJt = TicketHelper.setPluginParams(this.scanFunc.getCloudJobTicket(isPluginScan), scannerDescription, this.pluginParams);
                    this.scanFunc.setCloudJobTicket(cddJt, isPluginScan);
                } else {
                    CDD.ScannerDescriptionSection filter = GcpDescHelper.loadCdd(this, FilterMode.SCAN.getJsonPath()).getScanner();
                    this.scannerDescription = GcpDescHelper.getFilteredScannerDescriptionSection(Checks.requireNonNull(scannerDescription),
							Checks.requireNonNull(filter));

                    CJT.CloudJobTicket scanJt = scanFunc.getCloudJobTicket(isPluginScan);
					CJT.CloudJobTicket print = TicketHelper.fitScanTicket(this.scannerDescription, CJT.CloudJobTicket.getDefaultInstance(), scanJt);
					scanFunc.setCloudJobTicket(print, isPluginScan);
				}
			} catch (NotHasCapabilityException e) {
                if(!this.isPluginScan){
                    reportError("can't get getScannerAdapter() impossible1", e);
                    return;
                }
			} catch (IOException e) {
				reportError("can't get getScannerAdapter() impossible2", e);
				return;
			} catch (Throwable e) {
				reportError("can't get getScannerAdapter() impossible3", e);
				return;
			}
            if(this.isPluginScan){
                this.checkPluginDevice();
            }
		} else {
			reportError("wrong func (ScanFuncInterface not found)");
		}
	}

	private void updateNfcHint() {
		ScanFunctions scan = scanFunc;
		DeviceBase d = scan != null ? scan.getDevice() : null;

		if (!(d instanceof NfcDevice)) {
			return;
		}

		TextView hint = (TextView) this.findViewById(R.id.hand_over_nfc_request_hint);

		if (hint == null) {
			return;
		}

		boolean enabled = NfcStatusChecker.isNfcEnabled(this);

		hint.setText(enabled ? R.string.hint_nfc : R.string.hint_disabled_nfc);
	}

	private void setScanEnabled(boolean enabled) {
		this.scanEnabled = enabled;

		if (this.scanButton != null) {
			this.scanButton.setEnabled(enabled);
		}
	}

    private void checkPluginDevice(){
        if(this.isPluginScan) {
            if (isDeviceMatchParams(scanFunc, pluginParams)) {
                scanEnabled = true;
                return;
            }
			if(scanFunc.getDevice() instanceof NoDevice) {
				AlertDialogFragment dialogFragment = DialogFactory.createNoDeviceDialog(this.getApplicationContext());
				dialogFragment.show(this.fragmentManager, noDeviceTag);
			} else {
				AlertDialogFragment dialogFragment = DialogFactory.createNotMatchDialog(this.getApplicationContext());
				dialogFragment.show(this.fragmentManager, notMatchTag);
			}
            scanEnabled = false;
        }
    }

	private void openDeviceFinder(){
		Intent intent = new Intent(ScanMainActivity.this, FinddeviceMainActivity.class);
		intent.putExtra(FinddeviceMainActivity.isFromScanExtraKey, this.isPluginScan);
		intent.putExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, this.isCdLabelScan);
		if(this.isPluginScan){
			intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, this.pluginParams.getModels());
		}
		startActivityForResult(intent, 122);
	}

	private void showGuide() {
		setTitle(getString(R.string.title_scan_nfcguide));

		switch (TheApp.screenType) {
			case OneLine:
				String scan4 = "2. " + getString(R.string.scan_guide_scan_4);
				String scan5 = "3. " + getString(R.string.scan_guide_scan_5);
				String scan6 = "1. " + getString(R.string.scan_guide_scan_6);

				guideHeader.setText(R.string.scan_guide_header_old_brother_device);
				guideStep1.setText(scan6);
				guideStep2.setText(scan4);
				guideStep3.setText(scan5);
				guideStep4.setVisibility(View.GONE);
				guideStep5.setVisibility(View.GONE);
				guideStep6.setVisibility(View.GONE);
				guideImage.setImageResource(R.drawable.img_nfc_guide_1line);

				break;
			case TP:
				SpannableString scan1 = TheApp.getInstance().buildIconText(1, R.string.scan_guide_scan_1, R.drawable.ic_lcd_home);
				SpannableString scan7 = TheApp.getInstance().buildIconText(6, R.string.scan_guide_scan_7, R.drawable.ic_lcd_scan);
				String scan2 = "2. " + getString(R.string.scan_guide_scan_2);
				String scan3 = "3. " + getString(R.string.scan_guide_scan_3);
				String scan8 = "4. " + getString(R.string.scan_guide_scan_8);
				String scan9 = "5. " + getString(R.string.scan_guide_scan_9);

				guideHeader.setText(R.string.scan_guide_header_brother_device);
				guideStep1.setText(scan1);
				guideStep2.setText(scan2);
				guideStep3.setText(scan3);
				guideStep4.setText(scan8);
				guideStep4.setVisibility(View.VISIBLE);
				guideStep5.setText(scan9);
				guideStep5.setVisibility(View.VISIBLE);
				guideStep6.setText(scan7);
				guideStep6.setVisibility(View.VISIBLE);
				guideImage.setImageResource(R.drawable.img_nfc_guide_newlcd);

				break;
		}

		guideLayout.setVisibility(View.VISIBLE);
		guideLayout.setAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up));

		TheApp.getInstance().markNfcPreparationShown();
	}

	private void openNfcSettings(){
		final Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_NFC_SETTINGS);
		startActivityForResult(intent, 100);
	}

	private void startPreview() {
		AppLog.log(logTag, "startPreviewActivity");
		saveTicket();
        ScanFunctions sf = Checks.requireNonNull(this.scanFunc);
        CJT.CloudJobTicket jt = sf.getCloudJobTicket(isPluginScan);
        CJT.ScanTicketSection scan = jt.getScan();
		CJT.DpiTicketItem dpi = scan != null && scan.hasDpi() ? scan.getDpi() : null;

        final Intent previewIntent = new Intent();
        if(this.isPluginScan && scan != null && dpi != null && this.device != null) {
            MediaSize sourceMediaSize = GcpDescHelper.getMediaSize(scan.getMediaSize().getWidthMicrons(), scan.getMediaSize().getHeightMicrons());
            String colorMode = colorModeName(dpi.getHorizontalDpi(), scan.getColor().getType());

            File dir = TheDir.PluginScanCache.getDir();
		    String dirAbsolutePath = dir.getPath();
            dir = new File(dirAbsolutePath);
			File fileTemp = new File(dir, "scan0.jpg");
            Uri contentUri = FileProvider.getUriForFile(this, "com.obvovan.mfc.brprint.fileProvider", fileTemp);
            grantUriPermission("com.obvovan.mfc.cdlabelprint", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			String contentPath = contentUri.toString().replace("://", "/").replace("content", "/content");

			// send back result
			String returnURI = String.format(Locale.US, "%s://scanresult%s/?src=ipsplugin&files=%d&mode=%s&size=%s",
					this.pluginParams.getSrc(),
                    contentPath, this.scannedUris.size(), colorMode, sourceMediaSize.name);

			final StringBuilder uri = new StringBuilder(returnURI);
            ScanData.PageInfo pageInfo = null;
            try {
                PrinterScannerAdapter psa = (PrinterScannerAdapter) this.device.getScannerAdapter();
                pageInfo = psa.getLastPage();
            } catch (NotHasCapabilityException e) {
                e.printStackTrace();
            }
            if(pageInfo != null) {
                if (sourceMediaSize == MediaSize.CDLabel) {
                    uri.append("&cdloc1=");
                    uri.append(pageInfo.x1);
                    uri.append(",");
                    uri.append(pageInfo.y1);
                }
                if (sourceMediaSize == MediaSize.CDJacket) {
                    uri.append("&cdloc1=");
                    uri.append(pageInfo.x1);
                    uri.append(",");
                    uri.append(pageInfo.y1);
                    uri.append("&cdloc2=");
                    uri.append(pageInfo.x2);
                    uri.append(",");
                    uri.append(pageInfo.y2);
                    uri.append("&cdloc3=");
                    uri.append(pageInfo.x3);
                    uri.append(",");
                    uri.append(pageInfo.y3);
                    uri.append("&cdloc4=");
                    uri.append(pageInfo.x4);
                    uri.append(",");
                    uri.append(pageInfo.y4);
                }
            }

			for(int i = 0; i < this.scannedUris.size(); i++){
				String sourcePath = this.scannedUris.get(i).getPath();
				File sourceFile = new File(sourcePath);
				File destFile = new File(TheDir.PluginScanCache.getDir(), "scan"+i+".jpg");
				try {
					FileUtility.copyFile(destFile, sourceFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				uri.append("&file");
				uri.append(i + 1);
				uri.append("=");
				uri.append(destFile.getName());
			}

            previewIntent.setData(Uri.parse(uri.toString()));
            previewIntent.setAction(Intent.ACTION_VIEW);
            previewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(previewIntent);
            super.finish();
        } else {
            previewIntent.setClass(this, ScanPreviewActivity.class);
            previewIntent.setType("image/jpeg");
            previewIntent.putParcelableArrayListExtra(ScanPreviewActivity.EXTRA_DATA, scannedUris);
            if (dpi != null) {
                previewIntent.putExtra(ScanPreviewActivity.EXTRA_DPI_X, dpi.getHorizontalDpi());
                previewIntent.putExtra(ScanPreviewActivity.EXTRA_DPI_Y, dpi.getVerticalDpi());
            }
            previewIntent.putExtra("extra.uuid", funcId);
            startActivityForResult(previewIntent, 0);
        }

        if(scan != null && funcId != null) {
            // send log to BFIRST
            BfirstLogUtils.sendLogScanInfo(
                    funcId.toString()
                    , scan
                    , scannedUris
                    , scanSourceName
					, isCdLabelScan
            );
        }
	}

	@Override
	public void onDestroy() {
		try{
			saveTicket();
			TheApp applicationContext = super.getApplicationContext();
			if(applicationContext != null) {
				applicationContext.saveSettings();
			}
		} catch (NullPointerException e) {
			AppLog.error(logTag, "onDestroy", e);
		}
		cancelTask();
		clearScanCache();
		if(deviceManager != null) {
			deviceManager.disconnect();
		}
		super.onDestroy();
	}

	private CheckerTask supplyCheckTask = null;
    public void onClickScanButton(View view) {
		if (view != null) {
			scanSourceName = null;
		}
        if (deviceManager != null) {
            scanProgressDialog = DialogFactory.createProgressDialog(this, 1);
            deviceManager.setProgressDialog((ProgressFragmentDialog) scanProgressDialog);
            deviceManager.setProgressTag(FileScanTaskBase.SCANNING_TAG);
            deviceManager.connect();
        } else {
            startScan(null);
        }
	}

	private void startScan(HandOverEvent hoe) {
		if (this.isFinishing()) {
		    return;
        }
		AppLog.debug(logTag, "onClickScanButton");

		try {
			if(this.fragmentManager.findFragmentByTag(handOverTag) != null){
				if(this.handOverErrorDialog != null){
					this.handOverErrorDialog.dismiss();
				}
			}
			if(this.fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) != null){
				if(this.nfcSettingsDialog != null){
					this.nfcSettingsDialog.dismiss();
				}
			}
			final ScanFunctions sf = Checks.requireNonNull(this.scanFunc);
			final GenericScannerAdapter scannerAdapter = sf.getDevice().getScannerAdapter();
			Checks.requireNonNull(this.fragmentManager);
			final Context context = Checks.requireNonNull(this.activityContext);
			final Handler handler = Checks.requireNonNull(this.handler);
			final FuncBase func = Checks.requireNonNull(this.func);

			@SuppressWarnings("ConstantConditions")
			final SettingPreferenceFragment settingsFragment = Checks.checkNotNull(this.settingsFragment, "settingPreferenceFragment");
			final List<Capabilities> caps = settingsFragment.getCapsList();

			CJT.CloudJobTicket ticket = SettingUtility.fromScanCapabilities(this,
					Checks.requireNonNull(this.scannerDescription), caps);

			final ScanSettings scanSettings = new ScanSettings()
					.setCloudJobTicket(ticket)
					.setOutputOptions(new ScanSettings.OutputOptions()
							.setOutputDir(sf.getTheDir().getDir())
							.setFileNameFormat("copy_scan_result.%03d.jpg.cache")
							.setStartIndex(scannedUris.size())
					);

			ScanTask task = new ScanTask(scannerAdapter, scanSettings, fragmentManager, context, func, handler);

			ProgressDialogFragment dialogSpinner = null;

			HandOverController ho = this.handOver;
			DeviceBase device = sf.getDevice();

			if ((hoe != null) && (ho != null) && (device instanceof NfcDevice)) {
				ho.setHoEvent(hoe);
				task.withHandover(ho, (NfcDevice) device);
			} else if((currentTask instanceof ScanTask) && (device instanceof NfcDevice)){
				task.withHandover(ho, (NfcDevice) device);
			}

			if(scanProgressDialog == null) {
				dialogSpinner = DialogFactory.createProgressDialog(this.activityContext, 1);
				task.setProgressDialog(dialogSpinner);
				task.setPreExecuteEnabled(true);
			}
			task.setDialogTag(FileScanTaskBase.SCANNING_TAG);
			task.setHandoverScan(this.isCdLabelScan);
            task.setPluginParams(this.pluginParams);

			currentTask = task.execute();
		}
		catch (NotHasCapabilityException ignore) {
			TheApp.logThrowable(logTag, ignore);
		}
	}

	@Override
	public void onItemClick2(AlertDialogFragment fragment, int which) {
		if(currentTask != null){
			if(currentTask instanceof ScanTask) {
				((ScanTask) currentTask).onItemClick2(fragment, which);
			}
		}
		if(FileScanTaskBase.NFC_DISABLE_TAG.equals(fragment.getTag())){
			if(which == Dialog.BUTTON_POSITIVE){
				openNfcSettings();
				nfcDialogShown = true;
			}
		} else if(notMatchTag.equals(fragment.getTag())){
			if(which == Dialog.BUTTON_POSITIVE){
				this.openDeviceFinder();
			}
		} else if(noDeviceTag.equals(fragment.getTag())){
			if(which == Dialog.BUTTON_POSITIVE){
				this.openDeviceFinder();
			}
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				LinearLayout scanMainLayout = (LinearLayout) findViewById(R.id.scanMainLayout);
				LinearLayout.LayoutParams scanMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				scanMainLayout.setLayoutParams(scanMainParam);
                scanMainLayout.invalidate();

				LinearLayout header = (LinearLayout) findViewById(R.id.headerLayout);
				int totalHeaderHeightPx = BitmapUtils.dpToPx(this, 64);
                LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeaderHeightPx);
                header.setLayoutParams(headerParam);
                header.invalidate();

				final DeviceBase current = device;
				if(current instanceof NfcDevice){
                    LinearLayout hand = (LinearLayout) findViewById(R.id.hand_over_nfc_request);
                    int height = 46;
                    int heightPx = BitmapUtils.dpToPx(this, height);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx);
                    param.gravity = Gravity.CENTER;
                    int sideMarginPx = BitmapUtils.dpToPx(this, 22);
                    param.setMargins(sideMarginPx, 0, sideMarginPx, 0);
                    hand.setLayoutParams(param);
                    hand.invalidate();
                }
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
                LinearLayout scanMainLayout2 = (LinearLayout) findViewById(R.id.scanMainLayout);
				int width = 600; // # = dp
				int widthPx = BitmapUtils.dpToPx(this, width);
				LinearLayout.LayoutParams scanMainParam2 = new LinearLayout.LayoutParams(widthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
                scanMainParam2.gravity = Gravity.CENTER;
                scanMainLayout2.setLayoutParams(scanMainParam2);
                scanMainLayout2.invalidate();

				LinearLayout header2 = (LinearLayout) findViewById(R.id.headerLayout);
				int totalHeaderHeightPx2 = BitmapUtils.dpToPx(this, 64);
				LinearLayout.LayoutParams headerParam2 = new LinearLayout.LayoutParams(widthPx, totalHeaderHeightPx2);
                headerParam2.gravity = Gravity.CENTER;
				header2.setLayoutParams(headerParam2);
				header2.invalidate();

				final DeviceBase current2 = device;
				if(current2 instanceof NfcDevice){
                    LinearLayout hand = (LinearLayout) findViewById(R.id.hand_over_nfc_request);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(widthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.CENTER;
					int sideMarginPx = BitmapUtils.dpToPx(this, 22);
					param.setMargins(sideMarginPx, 0, sideMarginPx, 0);
					hand.setLayoutParams(param);
                    hand.invalidate();
                }
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		super.startTopActivity(this, this.isPluginScan);

		if (DeviceTypeUtil.hasWidiAddress(this)) {
			if(deviceManager == null) {
				deviceManager = new WifiDirectConnector(this, pollHandler, fragmentManager, deviceListener);
			}
			deviceManager.startWifiDirect();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		updateDeviceUi();

		DeviceBase device = Checks.requireNonNull(scanFunc).getDevice();

		if((device instanceof NfcDevice) && !NfcStatusChecker.isNfcEnabled(this)){
			// nfc 활성화 dialog 띄우기
			if(fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) == null
					&& !nfcDialogShown) {
				nfcSettingsDialog = DialogFactory.createNfcDisabledDialog(this);
				nfcSettingsDialog.show(this.fragmentManager, FileScanTaskBase.NFC_DISABLE_TAG);
			} else if(fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG) != null
					&& !nfcDialogShown){
				((AlertDialogFragment) fragmentManager.findFragmentByTag(FileScanTaskBase.NFC_DISABLE_TAG)).dismiss();
				nfcSettingsDialog = DialogFactory.createNfcDisabledDialog(this);
				nfcSettingsDialog.show(this.fragmentManager, FileScanTaskBase.NFC_DISABLE_TAG);
			}
		}
	}

	private void updateSettings(){
		SettingPreferenceFragment settings = Checks.requireNonNull(this.settingsFragment);
		ScanFunctions functions = Checks.requireNonNull(this.scanFunc);

		List<Capabilities> wrapCapsList = null;
		if (this.scannerDescription != null) {
            CJT.CloudJobTicket jobTicket = functions.getCloudJobTicket(isPluginScan);
			List<Capabilities> capsList = SettingUtility.buildScannerCapabilities(this,
					Checks.requireNonNull(this.scannerDescription), jobTicket);
			SettingUtility.applyVisibleCapabilityIds(capsList, new MinimalCapabilityProvider());
			wrapCapsList = capsList;

			settings.setCapsList(wrapCapsList);
		}

		updateOptionsVisibility(isPluginScan, wrapCapsList);
	}

	private void updateDeviceUi(){
		ScanFunctions scan = Checks.requireNonNull(scanFunc);
		DeviceBase d = scan.getDevice();

		if (d instanceof NfcDevice) {
			if(handOver == null) {
				updateNfcHint();

				this.handOver = ensureHandOver((NfcDevice) d);

				// enable BBeamControlFragmentBase to trigger a HandOver event
				BBeamControlFragmentBase.setNfcListenMode(this.fragmentManager, BBeamControlFragmentBase.NfcListenMode.ScanReady);
			}

			Checks.requireNonNull(nfcContainer).setVisibility(View.VISIBLE);
			Checks.requireNonNull(scanButton).setVisibility(View.GONE);
		} else {
			Checks.requireNonNull(scanButton).setText(R.string.msgS_0737072);
			Checks.requireNonNull(scanButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onClickScanButton(v);
				}
			});
			Checks.requireNonNull(nfcContainer).setVisibility(View.GONE);
			Checks.requireNonNull(scanButton).setVisibility(View.VISIBLE);
		}


		if(d instanceof NoDevice){
			scanEnabled = false;
		}
		String name = d.getFriendlyName();
		Checks.requireNonNull(deviceNameView).setText(name);
		Checks.requireNonNull(scanButton).setEnabled(isScanEnabled());

		updateNfcHint();
	}

    private static boolean isDeviceMatchParams(ScanFunctions scanFunc, PluginScanIntentActivity.PluginScanParams pluginParams){
        try{
			if(pluginParams != null && pluginParams.isCdLabelScan()) {
				if (scanFunc.getDevice() instanceof NfcDevice){
					return true;
				}
			}

            if (scanFunc.getDevice().getConnector() == null)
                throw new Exception("Connector is null");
            Device d = scanFunc.getDevice().getConnector().getDevice();
            if (d == null)
                throw new Exception("Device is null");
            if (d.scanner == null)
                throw new Exception("This is not scanner");
            if(pluginParams == null)
                throw new Exception("Parameter is null");
            if (!pluginParams.hasModel(d.modelName))
                throw new Exception("Device is not available");
            if(pluginParams.getMode().length > 0) {
                boolean find = false;
                for (String mode : pluginParams.getMode()) {
                    if (find) {
                        break;
                    } else if ("color".equals(mode) && d.scanner.capabilities.colorTypes.contains(ColorProcessing.FullColor)) {
                        find = true;
                    } else if ("fastcolor".equals(mode) && d.scanner.capabilities.colorTypes.contains(ColorProcessing.FullColor)) {
                        find = true;
                    } else if ("mono".equals(mode) && (d.scanner.capabilities.colorTypes.contains(ColorProcessing.BlackAndWhite) || d.scanner.capabilities.colorTypes.contains(ColorProcessing.Grayscale))) {
                        find = true;
                    }
                }
                if (!find)
                    throw new Exception("Color not match");
            }
            if(pluginParams.getMediaSizes().length > 0){
                boolean find = false;
                for(MediaSize size : pluginParams.getMediaSizes()){
                    if(find) {
                        break;
                    } else if (d.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(size)) {
                        find = true;
                    } else if (d.scanner.capabilities.documentSizes.get(ScanType.ADFDuplexScan).contains(size)) {
                        find = true;
                    } else if (d.scanner.capabilities.documentSizes.get(ScanType.ADFSimplexScan).contains(size)){
                        find = true;
                    }
                }
                if(!find)
                    throw new Exception("Not match media size");
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
	private WifiDirectConnector.WifiDirectListener deviceListener = new WifiDirectConnector.WifiDirectListener() {
		@Override
		public void onSuccess(){
            startScan(null);
		}
		@Override
		public void onFailure() {
			if(deviceManager != null) {
				deviceManager.dismissProgress();
				deviceManager.showConnectFailed();
			}
		}
	};
	private WifiDirectConnector deviceManager = null;
}
