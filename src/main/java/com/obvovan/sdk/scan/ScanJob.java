/*
 * Runs one scan against a connected device and reports the outcome as both a JobState and a finer
 * ScanState. `bind` must succeed before `commit`, because `commit` reads the device and socket
 * connector that `bind` stores. `commit` checks the parameters against the scanner's capabilities
 * and opens a command client on a new socket. It then sends a fixed chain of commands, each of
 * which can abort the job: configuration query, scanner information, an optional size estimate,
 * and finally the scan itself. While the scan runs, the client's callbacks feed progress to a
 * ProgressInterpolator and page images to a ScanImageProcessor, both of which report to the shared
 * ScanJobController. `mState` and `mClient` are shared by `commit`, `getStatus` and `cancel`, so a
 * caller can read the last scan state or stop a running scan.
 */
package com.obvovan.sdk.scan;

import android.content.Context;

import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;
import com.obvovan.sdk.common.device.scanner.ScanType;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;
import com.obvovan.sdk.common.presets.BrotherDeviceMasterSpec;
import com.obvovan.sdk.common.socket.ISocketConnector;
import com.obvovan.sdk.common.socket.scan.ScanImage;
import com.obvovan.sdk.common.socket.scan.ScanState;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandCallback;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandCheckDocument;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandClient;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandContext;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandDeviceConfiguration;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandEstimateDocumentSize;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandExecuteScan;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandGetScannerInformation;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandParameters;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandQueryDeviceConfiguration;
import com.obvovan.sdk.common.socket.scan.scancommand.ScanCommandSelectPaperSource;
import com.obvovan.sdk.scan.image.ScanImageProcessor;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;

public class ScanJob extends Job {
	/**
	 * Target passed to the interpolator when the scan command starts, so reported progress counts
	 * up toward this value.
	 */
	private static final int PROGRESS_SCANJOB_END = 100;

	private Device mDevice = null;
	private ISocketConnector mSocketConnector = null;
	private ScanCommandClient mClient = null;
	private ScanImageProcessor mProcessor = null;
	private ScanParameters mParameters = null;
	/**
	 * Starts as a generic error and is reset at the start of each commit; it only becomes Success
	 * after a command reports it.
	 */
	private ScanState mState = ScanState.ErrorScanUnknown;
	private ProgressInterpolator mProgressInterpolator = null;
	private ScanJobController mScanJobController = null;
	/**
	 * Reported back by getScanPaperSource; it holds AUTO until commit reads the source the scanner
	 * actually chose.
	 */
	private ScanPaperSource mScanPaperSource = ScanPaperSource.AUTO;
	private Context mContext = null;

	public ScanJob(ScanParameters parameters, Context context, ScanJobController controller) {
		this.mContext = context;
		this.mParameters = parameters;
		this.mScanJobController = controller;
		// The interpolator and the image processor share the same controller, so progress and page
		// callbacks reach one listener.
		this.mProgressInterpolator = new ProgressInterpolator(mScanJobController);

		ScanImageProcessor.ScanImageProcessorContext processorContext =
				new ScanImageProcessor.ScanImageProcessorContext();
		processorContext.noJpegImageSaveQuality = 50;
		// The processor is built once per job, so it only knows the duplex mode given at
		// construction time.
		processorContext.duplex = mParameters.duplex;
		mProcessor = new ScanImageProcessor(this.mContext, processorContext, this.mScanJobController);
	}

	/**
	 * Returns the ScanState left by the most recent commit step, which is more detailed than the
	 * JobState that commit returns.
	 */
	public ScanState getStatus() {
		return this.mState;
	}

	@Override
	public JobState commit() {
		// Stays ErrorJob when a ConnectException or another checked exception escapes the try
		// block; only the success path and the JobExecuteException branch change it.
		JobState state = JobState.ErrorJob;
		try {
			mState = ScanState.ErrorScanUnknown;
			// If bind has not succeeded, mDevice is null and this line throws; that
			// RuntimeException is rethrown below after the processor is cancelled.
			if (!verify(mDevice.scanner, mParameters)) {
				mState = ScanState.ErrorScanInvalidArgument;
				throw new JobExecuteException(JobState.ErrorJobParameterInvalid);
			}
			// The callbacks run as the client receives data, so mProgressInterpolator and
			// mProcessor must exist before any command is sent.
			mClient = new ScanCommandClient(new ScanCommandCallback() {

				@Override
				public void onUpdateProcessProgress(int percentOfCompletion) {
					mProgressInterpolator.onUpdateProcessProgress(percentOfCompletion);
				}

				@Override
				public void onNotifyProcessAlive() {
					mProgressInterpolator.onNotifyProcessAlive();
				}

				@Override
				public void onScanImageRead(ScanImage image) {
					mProcessor.onScanImageRead(image);
				}

			});
			// The socket is created for this client and bound before any command; a false result
			// ends the job as a connection failure.
			if (!mClient.bind(mSocketConnector.createConnectionSocket(mClient))) {
				mState = ScanState.ErrorScanConnectionFailure;
				throw new JobExecuteException(JobState.ErrorJobConnectionFailure);
			}

			// This check runs only for scanners flagged with this hardware error and only when a
			// business card was requested. Results other than Success or an application-host error
			// let the scan continue.
			if (mDevice.scanner.hardwareErrors.contains(BrotherDeviceMasterSpec.ScanHardwareError.UselessBusinessCardAdfOption) &&
					mParameters.documentSize == MediaSize.BusinessCard ) {
				ScanState checkDocumentState = mClient.requestCommand(new ScanCommandCheckDocument(ScanPaperSource.ADF));
				if(checkDocumentState == ScanState.Success) {
					// ADF名刺スキャン要求かつスキャナーモデルがADF名刺スキャンをサポートしていないので例外処理
					mState = ScanState.ErrorScanInvalidADFBusinessCardScanRequest;
					throw new JobExecuteException();
				} else if (checkDocumentState == ScanState.ErrorScanApplicationHostError) {
					// 名刺のドキュメントチェックに失敗した場合はSDKに対するエラー処理
					mState = checkDocumentState;
					throw new JobExecuteException();
				}
			}

			// The local context is built from the caller's parameters first. It is then narrowed
			// in steps by the device configuration, scanner information and size estimate before
			// the scan runs.
			ScanCommandContext scanCommandContext = createScanCommandContext(mParameters, mDevice);
			ScanCommandQueryDeviceConfiguration queryDeviceConfigurationCommand = new ScanCommandQueryDeviceConfiguration();
			mState = mClient.requestCommand(queryDeviceConfigurationCommand);
			if (mState != ScanState.Success) {
				throw new JobExecuteException();
			}
			ScanCommandDeviceConfiguration deviceConfiguration = queryDeviceConfigurationCommand
					.getResult();
			// The modes are added only when the scanner returned a list. The label modes are added
			// only if the flatbed sizes include CD label or CD jacket, so validate sees them as
			// available.
			if (deviceConfiguration.SpecialScanModes != null) {
				deviceConfiguration.SpecialScanModes.add(ScanSpecialMode.COPYQUALITY_SCAN);
				deviceConfiguration.SpecialScanModes.add(ScanSpecialMode.LABEL_COPYQUALITY_SCAN);
				if(mDevice.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan) != null &&
						mDevice.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(MediaSize.CDLabel)) {
					deviceConfiguration.SpecialScanModes.add(ScanSpecialMode.LABEL_SCAN_CIRCLE);
				}
				if(mDevice.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan) != null &&
						mDevice.scanner.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(MediaSize.CDJacket)) {
					deviceConfiguration.SpecialScanModes.add(ScanSpecialMode.LABEL_SCAN_SQUARE);
				}
			}
			scanCommandContext = deviceConfiguration.validate(scanCommandContext);
			// Runs after validate, so these fixed margins replace whatever validate left in the
			// context for the listed model families.
			if( isMini13(mDevice) || isS13(mDevice) || isMini19( mDevice ) ) {
				scanCommandContext.sideMargin.width = 1.0;
				scanCommandContext.sideMargin.height = 1.0;
			}

			// A label copy-quality scan forces the flatbed as paper source before scanner
			// information is requested.
			if( scanCommandContext.special == ScanSpecialMode.LABEL_COPYQUALITY_SCAN ) {
				ScanCommandSelectPaperSource scanCommandSelectPaperSource = new ScanCommandSelectPaperSource(ScanPaperSource.FB);
				mState = mClient.requestCommand(scanCommandSelectPaperSource);
				if (mState != ScanState.Success) {
					throw new JobExecuteException();
				}
			}

			ScanCommandGetScannerInformation getScannerInformationCommand = new ScanCommandGetScannerInformation(scanCommandContext);
			mState = mClient.requestCommand(getScannerInformationCommand);
			if (mState != ScanState.Success) {
				throw new JobExecuteException();
			}
			ScanCommandParameters.ScannerInformation scannerInformation = getScannerInformationCommand.getResult();
			// The scanner's reported source and resolution replace the requested ones, and
			// getScanPaperSource exposes this source after commit.
			mScanPaperSource = scannerInformation.mSource;
			scanCommandContext.resolution = scannerInformation.mResolution;
			// ADF名刺のヨコ向き指定に対応していない機種のかつ名刺のヨコ指定の場合は例外処理
			if( ScanPaperSource.ADF.equals(mScanPaperSource) && MediaSize.BusinessCardLandscape.equals(scanCommandContext.documentSize)) {
				List<MediaSize> documentSizes = mDevice.scanner.capabilities.documentSizes.get(ScanType.ADFSimplexScan);
				if( documentSizes == null|| !documentSizes.contains(MediaSize.BusinessCard)) {
					mState = ScanState.ErrorScanInvalidADFBusinessCardScanRequest;
					throw new JobExecuteException(JobState.ErrorJobParameterInvalid);
				}
				scanCommandContext.setDocumentSize(MediaSize.BusinessCard);
			}

			// Skipped for document scanners, because createScanCommandContext forces
			// autoDocumentSizeScan to false for them.
			if(scanCommandContext.autoDocumentSizeScan) {
				ScanCommandEstimateDocumentSize estimateDocumentSizeCommand = new ScanCommandEstimateDocumentSize(scanCommandContext);
				mState = mClient.requestCommand(estimateDocumentSizeCommand);
				if(mState != ScanState.Success ) {
					throw new JobExecuteException();
				}
				MediaSize estimateDocumentSize = estimateDocumentSizeCommand.getResult();
				// An estimate of A3, B4 or Ledger is rejected for any duplex mode other than
				// Simplex. For example, Duplex with an A3 estimate stops here.
				if(scanCommandContext.duplex != Duplex.Simplex &&
						(estimateDocumentSize == MediaSize.A3 || estimateDocumentSize == MediaSize.B4 || estimateDocumentSize == MediaSize.Ledger)) {
					mState = ScanState.ErrorScanInvalidAutoScanDuplexRequest;
					throw new JobExecuteException();
				}
				scanCommandContext.setDocumentSize(estimateDocumentSize);
			}
			// mScanPaperSource was copied before this default is applied, so a null source still
			// leaves mScanPaperSource null; only finalizeScanArea sees ADF.
			if (scannerInformation.mSource == null) {
				scannerInformation.mSource = ScanPaperSource.ADF;
			}
			// This is the reverse of the earlier swap. On the listed ADF models, a portrait
			// business card request is sent to the scanner as landscape.
			if (isBusinessCardLandscapeModel(mDevice, mScanPaperSource) &&
					MediaSize.BusinessCard.equals(mParameters.documentSize)) {
				scanCommandContext.setDocumentSize(MediaSize.BusinessCardLandscape);
			}

			scanCommandContext.finalizeScanArea(scannerInformation);
			// The image size is the span of the final scan area. For example, XStart 0 and XEnd
			// 2480 give a width of 2480.
			int scanWidth = scanCommandContext.scanArea.XEnd - scanCommandContext.scanArea.XStart;
			int scanHeight = scanCommandContext.scanArea.YEnd - scanCommandContext.scanArea.YStart;
			mProcessor.setImageSize(scanWidth, scanHeight);
			// The processor is started and sized before the scan command, because pages arrive
			// through onScanImageRead while requestCommand is running.
			mProcessor.start();
			mProgressInterpolator.startInterpolateProgressCountUntil(PROGRESS_SCANJOB_END);
			ScanCommandExecuteScan executingScanCommand = new ScanCommandExecuteScan(scanCommandContext);
			mState = mClient.requestCommand(executingScanCommand);
			if (mState != ScanState.Success) {
				throw new JobExecuteException();
			}
			// The controller is told all pages are done before the processor is finished.
			mScanJobController.onAllOfPagesCompleted();
			mProcessor.finish();
			state = JobState.SuccessJob;
		} catch (JobExecuteException ex) {
			// An application-host error is reported as a cancel. Otherwise the JobState carried by
			// the exception is returned.
			state = (mState == ScanState.ErrorScanApplicationHostError) ? JobState.ErrorJobCancel : ex.state;
			// Every failure branch cancels the processor so a partly processed scan is not
			// finished.
			mProcessor.cancel();
		} catch (RuntimeException e) {
			// Throw only runtime exception
			e.printStackTrace();
			mProcessor.cancel();
			throw e;
		} catch (ConnectException e) {
			mState = ScanState.ErrorScanConnectionFailure;
			mProcessor.cancel();
		} catch (Exception e) {
			mState = ScanState.ErrorScanUnknown;
			mProcessor.cancel();
		} finally {
			// The client is closed on every path, including a rethrown RuntimeException. A close
			// failure is only logged and does not change the returned state.
			try {
				if (mClient != null) {
					mClient.close();
				}
			} catch (IOException ex) {
				// Ignore IOException
				ex.printStackTrace();
			}
		}
		return state;
	}

	/**
	 * Matches the device's full model name exactly against the list. A null device returns false,
	 * and a null model name matches nothing.
	 */
	public boolean isMini13(Device device) {
		String[] model = {
			"Brother MFC-J650DW",	// 0
			"Brother DCP-J132W",
			"Brother DCP-J132N",
			"Brother DCP-J152W",
			"Brother DCP-J152N",
			"Brother DCP-J172W",	// 5
			"Brother DCP-J552DW",
			"Brother DCP-J552N",
			"Brother DCP-J552N-ECO",
			"Brother DCP-J752DW",
			"Brother DCP-J752N",	// 10
			"Brother DCP-J952N-B",
			"Brother DCP-J952N-W",
			"Brother DCP-J952N-ECO-B",
			"Brother DCP-J952N-ECO-W",
			"Brother MFC-J245",		// 15
			"Brother MFC-J450DW",
			"Brother MFC-J470DW",
			"Brother MFC-J475DW",
			"Brother MFC-J285DW",
			"Brother MFC-J650DW",	// 20
			"Brother MFC-J870DW",
			"Brother MFC-J870N",
			"Brother MFC-J875DW",
			"Brother MFC-J720D",
			"Brother MFC-J720DW",	// 25
			"Brother MFC-J820DN",
			"Brother MFC-J820DWN",
			"Brother MFC-J890DN",
			"Brother MFC-J890DWN",
			"Brother Rocket_Box",
			"Brother MFC-J980DN-B",
			"Brother MFC-J980DWN-B",
			"Brother MFC-J980DN-W",
			"Brother MFC-J980DWN-W",
			"Brother DCP-J100",
			"Brother DCP-J105",
			"Brother MFC-J200",
			"Brother DCP-T300",
			"Brother DCP-T500W",
			"Brother DCP-T700W",
			"Brother MFC-T800W",
			"Brother DCP-J137N",
			"Brother DCP-J557N",
			"Brother DCP-J557N-ECO",
			"Brother DCP-J757N",
			"Brother DCP-J957N-B",
			"Brother DCP-J957N-W",
			"Brother DCP-J957N-ECO-B",
			"Brother DCP-J957N-ECO-W",
			"Brother MFC-J877N",
			"Brother MFC-J727D",
			"Brother MFC-J727DW",
			"Brother MFC-J827DN",
			"Brother MFC-J827DWN",
			"Brother MFC-J897DN",
			"Brother MFC-J897DWN",
			"Brother MFC-J987DN",
			"Brother MFC-J987DWN"
		};
		if (device == null) return false;
		String modelName = device.modelName;
		int count = model.length;
		for (int i = 0; i < count; i++){
			if (model[i].equals(modelName)) return true;
		}
		return false;
	}

	/**
	 * Uses the same exact, full-name match as isMini13, with a separate list. Matching is by
	 * equality, so the name must include its prefix.
	 */
	public boolean isS13(Device device){
		String[] model = {
				"Brother DCP-J4110DW",
				"Brother DCP-J4210N",
				"Brother DCP-J4215N-W",
				"Brother DCP-J4215N-B",
				"Brother DCP-J4215N-ECO",
				"Brother MFC-J4310DW",
				"Brother MFC-J4315DW",
				"Brother MFC-J4310DW",
				"Brother MFC-J4410DW",
				"Brother MFC-J4415DW",
				"Brother MFC-J4410DW",
				"Brother MFC-J4510DW",
				"Brother MFC-J4505DW",
				"Brother MFC-J4515DW",
				"Brother MFC-J4510DW",
				"Brother MFC-J4510N",
				"Brother MFC-J4610DW",
				"Brother MFC-J4615DW",
				"Brother MFC-J4610DW",
				"Brother MFC-J4710DW",
				"Brother MFC-J4910CDW",
				"Brother MFC-J4810DN",
				"Brother Rocket Box",
				"Brother MFC-J2310",
				"Brother MFC-J2510",
		};
		if(device == null) {
			return false;
		}
		String modelName = device.modelName;
		int count = model.length;
		for (int i = 0; i < count; i++){
			if (model[i].equals(modelName)) return true;
		}
		return false;
	}

	/**
	 * Unlike the other model checks, this tests whether the model name contains a listed entry. A
	 * name with a prefix before the listed model still matches.
	 */
	private boolean isMini19(Device device)
	{
		String[] model = {
			"MFC-J1010DW",
			"MFC-J1012DW",
			"DCP-J1050DW",

			"DCP-J526N",
			"MFC-J739DN",
			"MFC-J739DWN",
			"DCP-J1140DW",
			"MFC-J1110DW",
			"MFC-J1170DW",

			"DCP-J914N",
			"DCP-J926N",
			"MFC-J904N",
			"MFC-J939DN",
			"MFC-J939DWN",

			"MFC-J4335DW",
			"MFC-J4340DW",
			"MFC-J4345DW",
			"MFC-J4535DW",
			"MFC-J4540DW",
			"MFC-J4740DW",
			"DCP-J4140N",
			"MFC-J4440N",
			"MFC-J4540N",
			"MFC-J4940DN",

			"MFC-J1205W",

			"DCP-J1200W",
			"DCP-J1200N",

			"DCP-T220",
			"DCP-T225",
			"DCP-T420W",
			"DCP-T425W",
			"DCP-T520W",
			"DCP-T525W",
			"DCP-T720DW",
			"DCP-T725DW",
			"DCP-T820DW",
			"DCP-T825DW",
			"MFC-T920DW",
			"MFC-T925DW"
		};
		if(device == null) {
			return false;
		}
		String modelName = device.modelName;
		int count = model.length;
		for(int i = 0; i < count; i++) {
			if(modelName.contains(model[i])) return true;
		}
		return false;
	}

	/**
	 * Returns true only when the resolved source is ADF and the exact model name is one of the
	 * listed entries; any other source returns false regardless of device.
	 */
	private boolean isBusinessCardLandscapeModel( Device device, ScanPaperSource source) {
		// ADFのみかつ名刺ヨコ向きサポートしている機種をスキャンした場合に該当
		if( ScanPaperSource.ADF.equals(source)) {
			String[] model = {
					"Brother DS-640",
					"Brother DS-740D",
					"Brother DS-940DW",
					"Brother MDS-940DW",
			};
			if(device == null) {
				return false;
			}
			String modelName = device.modelName;
			int count = model.length;
			for (int i = 0; i < count; i++){
				if (model[i].equals(modelName)) return true;
			}
		}
		return false;
	}

	/**
	 * The device is stored even when the connector lacks ISocketConnector, but true is returned
	 * only when that interface is found. A null connector returns false and changes nothing.
	 */
	public boolean bind(IConnector connector) {
		boolean result = false;
		if (connector != null) {
			mDevice = connector.getDevice();
			IUnknown unknown = connector.queryInterface("ISocketConnector");
			if (unknown != null) {
				mSocketConnector = (ISocketConnector) unknown;
				result = true;
			}
		}
		return result;
	}

	/**
	 * The client is cancelled only if commit has already created one; the processor is cancelled
	 * in every case.
	 */
	public void cancel() {
		if (mClient != null) {
			try {
				mClient.cancel();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mProcessor.cancel();
	}

	/**
	 * Every failed check throws and is caught, so the method returns false. Null properties or
	 * parameters also return false.
	 */
	private boolean verify(Scanner properties, ScanParameters parameters) {
		boolean result = true;
		try {
			if ((properties != null) && (parameters != null)) {
				// Auto document size is refused when the scanner lacks auto-size support, unless
				// it is a document scanner offering CORNER_SCAN, which createScanCommandContext
				// uses instead.
				if((!properties.autoDocumentSizeScanSupport) &&
					(properties.modelType != ScannerModelType.DocumentScanner || !properties.capabilities.specialScanModes.contains(ScanSpecialMode.CORNER_SCAN)) &&
					(parameters.autoDocumentSizeScan == true)) {
					throw new Exception();
				}
				if (!properties.capabilities.duplices.contains(parameters.duplex)) {
					throw new Exception();
				}
				if (!properties.capabilities.paperSources.contains(parameters.paperSource)) {
					throw new Exception();
				}
				// Size checks apply only to a fixed size. On the ADF and flatbed paths a missing
				// size list makes get return null, and the resulting exception is caught here as
				// false.
				if(parameters.autoDocumentSizeScan == false) {
					if(parameters.paperSource == ScanPaperSource.ADF) {
						if (parameters.duplex != Duplex.Simplex) {
							if (!properties.capabilities.documentSizes.get(ScanType.ADFDuplexScan).contains(parameters.documentSize)) {
								throw new Exception();
							}
						} else {
							if (!properties.capabilities.documentSizes.get(ScanType.ADFSimplexScan).contains(parameters.documentSize)) {
								throw new Exception();
							}
						}
					} else if(parameters.paperSource == ScanPaperSource.FB) {
						if (!properties.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(parameters.documentSize)) {
							throw new Exception();
						}
					} else if(parameters.paperSource == ScanPaperSource.AUTO) {
						// AUTO uses containsKey so a missing list counts as unsupported instead of
						// throwing. The size passes if the flatbed or the ADF list for the
						// requested duplex mode contains it. For example, Simplex with a
						// flatbed-only size sets checkScanType1 true and passes.
						boolean checkScanType1 = properties.capabilities.documentSizes.containsKey(ScanType.FlatbedScan) == true &&
						properties.capabilities.documentSizes.get(ScanType.FlatbedScan).contains(parameters.documentSize) ? true: false;
						boolean checkScanType2 = false;
						if (parameters.duplex == Duplex.Simplex) {
							checkScanType2 = properties.capabilities.documentSizes.containsKey(ScanType.ADFSimplexScan) == true &&
									properties.capabilities.documentSizes.get(ScanType.ADFSimplexScan).contains(parameters.documentSize) ? true: false;
						} else {
							checkScanType2 = properties.capabilities.documentSizes.containsKey(ScanType.ADFDuplexScan) == true &&
									properties.capabilities.documentSizes.get(ScanType.ADFDuplexScan).contains(parameters.documentSize) ? true: false;
						}
						if(checkScanType1 == false && checkScanType2 == false) {
							throw new Exception();
						}
					}
				}
				if (!properties.capabilities.colorTypes.contains(parameters.colorType)) {
					throw new Exception();
				}
				if (!properties.capabilities.resolutions.contains(parameters.resolution)) {
					throw new Exception();
				}
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Builds the initial command context from the job parameters and device description; commit
	 * then narrows it further.
	 */
	private ScanCommandContext createScanCommandContext(ScanParameters parameters, Device device) {
		ScanCommandContext scanCommandContext = new ScanCommandContext();
		scanCommandContext.countrySpec = device.countrySpec;
		scanCommandContext.modelSize = device.scanner.modelSize;
		scanCommandContext.modelType = device.scanner.modelType;
		scanCommandContext.hFBAlignment = device.scanner.modelHorizontalAlignment;
		// Both the flatbed and ADF alignments come from the same device fields.
		scanCommandContext.hADFAlignment = device.scanner.modelHorizontalAlignment;
		scanCommandContext.vFBAlignment = device.scanner.modelVerticalAlignment;
		scanCommandContext.vADFAlignment = device.scanner.modelVerticalAlignment;
		scanCommandContext.contrast = 50;
		scanCommandContext.brightness = 50;
		scanCommandContext.duplex = mParameters.duplex;
		scanCommandContext.resolution = new ScanCommandParameters.ScanResolution(mParameters.resolution.width, mParameters.resolution.height);
		scanCommandContext.paperSource = parameters.paperSource;
		scanCommandContext.setDocumentSize(mParameters.documentSize);
		switch (parameters.colorType) {
			case BlackAndWhite :
				scanCommandContext.scanMode = ScanCommandParameters.ScanMode.TEXT;
				scanCommandContext.compression = ScanCommandParameters.DataCompression.NONE;
				break;
			default :
				scanCommandContext.scanMode = ScanCommandParameters.ScanMode.CGRAY;
				scanCommandContext.compression = ScanCommandParameters.DataCompression.JPEG;
				break;
		}
		// Document scanners turn an auto-size request into CORNER_SCAN mode and clear
		// autoDocumentSizeScan, so commit never sends the estimate command for them.
		if (scanCommandContext.modelType == ScannerModelType.DocumentScanner) {
			scanCommandContext.special =
					mParameters.autoDocumentSizeScan ? ScanSpecialMode.CORNER_SCAN : parameters.specialScanMode;
			scanCommandContext.autoDocumentSizeScan = false;
			// Color and grayscale on a document scanner always use JPEG at MID quality, while
			// black-and-white switches to uncompressed TEXT mode.
			scanCommandContext.compression = ScanCommandParameters.DataCompression.JPEG;
			scanCommandContext.jpegQuality = ScanCommandParameters.JpegQuality.MID;
			switch (parameters.colorType) {
				case BlackAndWhite:
					scanCommandContext.scanMode = ScanCommandParameters.ScanMode.TEXT;
					scanCommandContext.compression = ScanCommandParameters.DataCompression.NONE;
					break;
				default:
					scanCommandContext.scanMode = ScanCommandParameters.ScanMode.CGRAY;
					break;
			}
		} else {
			// Other scanners keep the caller's special mode and auto-size flag. This is the flag
			// that lets commit run the size estimate.
			scanCommandContext.special = parameters.specialScanMode;
			scanCommandContext.autoDocumentSizeScan = mParameters.autoDocumentSizeScan;
			switch (parameters.colorType) {
				case BlackAndWhite :
					scanCommandContext.scanMode = ScanCommandParameters.ScanMode.TEXT;
					scanCommandContext.compression = ScanCommandParameters.DataCompression.NONE;
					break;
				default :
					scanCommandContext.scanMode = ScanCommandParameters.ScanMode.CGRAY;
					scanCommandContext.compression = ScanCommandParameters.DataCompression.JPEG;
					scanCommandContext.jpegQuality = ScanCommandParameters.JpegQuality.MID;
					break;
			}
		}
		// A level is set only when correction is requested; otherwise the context keeps its own
		// default.
		if (mParameters.groundColorCorrection) {
			scanCommandContext.groundColorCorrectionLevel = 0;
		}
		scanCommandContext.validate();
		return scanCommandContext;
	}

	/**
	 * Returns AUTO until a commit reaches the scanner-information step, then the source the
	 * scanner reported, which may be null.
	 */
	public ScanPaperSource getScanPaperSource() {
		return mScanPaperSource;
	}
}
