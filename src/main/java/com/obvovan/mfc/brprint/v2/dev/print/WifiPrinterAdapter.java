/*
 * Sends image print jobs to a networked printer through an IConnector, after fitting the cloud job
 * ticket to what the connected device reports it can do. submit turns the ticket's print section
 * into PrintParameters, forces collation on and picks an output resolution from the device's
 * resolution table. It then swaps unlisted trays for automatic ones and checks duplex and quality;
 * an unsupported combination returns a failed ResponseFeed without sending anything. Otherwise the
 * job goes to the connector, and the returned state plus the job's status decide the feed. cancel
 * shares the isCanceled flag and the stored job with submit.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import android.content.Context;
import android.util.Log;

import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.GenericTaskProgressListener;
import com.obvovan.mfc.brprint.v2.ui.generic.ModelUtility;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.Map;

import static com.obvovan.mfc.brprint.v2.annotations.Preconditions.checkNotNull;

public class WifiPrinterAdapter implements GenericPrinterAdapter {
	/**
	 * Holds the descriptor most recently built by getDeviceDescriptor and is exposed to Gson under
	 * the key Printers.
	 */
	@SerializedName("Printers")
	@Expose
	private Printers printers = null;

	private Exception exp = null;
	/**
	 * Job built by the latest submit, kept so cancel can reach it; null until submit first gets
	 * past its argument checks.
	 */
	private PrintJob job = null;
	/**
	 * Set only by cancel and never cleared, so once true every later submit throws
	 * InterruptedException at its first line.
	 */
	private boolean isCanceled = false;
	private Context context;
	private IConnector connector;

	public IConnector getConnector() {
		return connector;
	}

	/**
	 * Unlike the constructor, which stores whatever it is given, this setter rejects null.
	 */
	public WifiPrinterAdapter setConnector(IConnector connector) {
		if(connector==null) throw new NullPointerException("connector");
		this.connector = connector;
		return this;
	}

	public WifiPrinterAdapter(Context context, IConnector connector) {
		this.context = context;
		this.connector = connector;
	}

	/**
	 * Rebuilds the descriptor from the connector on every call and caches it in printers; both the
	 * connector and the result go through checkNotNull.
	 */
	public Printers getDeviceDescriptor() {
		printers = GcpDescHelper.createPrinters(
			checkNotNull(connector, "Iconnector=null"));
		return checkNotNull(printers);
	}

	@Override
	public CDD.PrinterDescriptionSection getPrinterDescriptionSection() {
		// Each call fetches a fresh descriptor through getDeviceDescriptor and then takes the
		// printer section of its cloud device description.
		return checkNotNull(GcpDescHelper.getCloudDeviceDescription(
			getDeviceDescriptor()).getPrinter());
	}

	@Override
	public ResponseFeed submit(
		SubmitParams params,
		GenericTaskProgressListener printListener
	) throws InterruptedException, InvalidJobParametersException {

		if (isCanceled) throw new InterruptedException("canceled");
		// Only ImagePdfContent is accepted, because its jpegFileList is the file list handed to
		// PrintJob below.
		if (params.getContent() == null || !(params.getContent() instanceof ImagePdfContent))
			throw new IllegalArgumentException("params=null or content != ImagePdfContent");

		PrintParameters printParameters = checkNotNull(GcpDescHelper.setToPrintParameters(
			new PrintParameters(), checkNotNull(params.cloudJobTicket.getPrint())));
		// Collation is forced on whatever the ticket requested.
		printParameters.collate = PrintCollate.ON;

		// set outputResolution per mediaType and quality from the device capabilities
		adjustOutputResolution(connector, printParameters);

		// A feeding tray the device does not list, or missing capability data, falls back to
		// AutoTray instead of failing the job.
		if (!isInputTrayValid(connector, printParameters)) {
			printParameters.paperFeedingTray = PaperFeedingTray.AutoTray;
		}
		if (!isOutputBinValid(connector, printParameters)) {
			// An unlisted output bin becomes Auto_Output when the device lists that bin, else
			// Unknown.
			printParameters.paperEjectionTray = isAutoOutputBinSupported(connector) ?
				PaperEjectionTray.Auto_Output :
				PaperEjectionTray.Unknown;
		}

		// The job is built and stored before the duplex and quality checks, so this.job is
		// replaced even when submit returns early without sending it.
		this.job = new PrintJob(
			printParameters,
			context,
			((ImagePdfContent) params.getContent()).jpegFileList,
			new Callback() {
				// Logs every progress value and forwards it only when a listener was supplied.
				public void onUpdateProcessProgress(int progress) {
					Log.d("printProgress", "---" + progress + "---");
					if (printListener != null)
						printListener.onProgressChanged(progress);
				}

				public void onNotifyProcessAlive() {
					if (printListener != null) printListener.onNotifyProcessAlive();
				}
			});

		ResponseFeed responseFeed = new ResponseFeed();

		// Duplex and quality failures produce the same message and errorCode 1, so the feed alone
		// does not tell which check failed.
		if (!isDuplexValid(connector, printParameters)) {
			responseFeed.success = false;
			responseFeed.message = PrintState.ErrorPrintNoSupportedParameter.name();
			responseFeed.errorCode = 1;
			return responseFeed;
		}

		if (!isPrintQualityValid(connector, printParameters)) {
			responseFeed.success = false;
			responseFeed.message = PrintState.ErrorPrintNoSupportedParameter.name();
			responseFeed.errorCode = 1;
			return responseFeed;
		}

		Job.JobState state = checkNotNull(connector).submit(this.job);

		PrintState printState = checkNotNull(this.job).getStatus();

		if (printState.equals(PrintState.Success)) {
		}

		// Success needs both a SuccessJob state and no stored exception; any other outcome reports
		// the job's PrintState name with errorCode 1.
		if (this.exp == null && state.equals(Job.JobState.SuccessJob)) {
			responseFeed.success = true;
			responseFeed.message = "";
			responseFeed.errorCode = 0;
		} else {
			responseFeed.success = false;
			responseFeed.message = printState.name();
			responseFeed.errorCode = 1;
		}

		return responseFeed;
	}

	@Override
	public void cancel() {
		// The flag is set before the job is cancelled, so a submit that has not yet started also
		// stops; job.cancel reaches only the most recently built job.
		isCanceled = true;
		if (job != null) job.cancel();
	}

	/**
	 * Simplex always passes; duplex is allowed for Letter, A4, B5, JISB5 and Legal, for A5 only on
	 * inkjet models, and not for any other size. The device is read before the simplex test, so a
	 * missing device makes even simplex fail through the caught NullPointerException. Example:
	 * duplex A5 on a non-inkjet model returns false, and submit reports
	 * ErrorPrintNoSupportedParameter.
	 */
	private static boolean isDuplexValid(IConnector connector, PrintParameters printParameters) {
		try {
			Device device = connector.getDevice();
			if (printParameters.duplex == Duplex.Simplex) {
				return true;
			}

			// Duplex
			if (MediaSize.Letter.equals(printParameters.paperSize) ||
				MediaSize.A4.equals(printParameters.paperSize) ||
				MediaSize.B5.equals(printParameters.paperSize) ||
				MediaSize.JISB5.equals(printParameters.paperSize) ||
				MediaSize.Legal.equals(printParameters.paperSize)) {
				return true;
			} else if (MediaSize.A5.equals(printParameters.paperSize)) {
				return device.printer.modelType == PrinterModelType.PRINT_INKJET;
			} else
				return false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Models flagged by ModelUtility.isSkipTray3BinModel are checked against the
	 * skipTrayConstraint tray list instead of the general tray list; missing data counts as
	 * invalid.
	 */
	private boolean isInputTrayValid(IConnector connector, PrintParameters printParameters) {
		try {
			if (ModelUtility.isSkipTray3BinModel(connector)) {

				return connector.getDevice().printer.capabilities.skipTrayConstraint
					.getFeedingTrays().contains(printParameters.paperFeedingTray);

			} else {

				return connector.getDevice().printer.capabilities.paperFeedingTrays
					.contains(printParameters.paperFeedingTray);

			}
		} catch (NullPointerException e) {
			return false;
		}
	}

	private boolean isOutputBinValid(IConnector connector, PrintParameters printParameters) {
		try {
			return connector.getDevice().printer.capabilities.paperEjectionTray
				.contains(printParameters.paperEjectionTray);
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Any quality besides the five named below is rejected. Eco passes only if at least one media
	 * type's resolution table has an Eco entry; a null inner table throws, which is caught and
	 * returns false.
	 */
	private static boolean isPrintQualityValid(
		IConnector connector,
		PrintParameters printParameters
	) {
		try {
			Device device = connector.getDevice();

			// WebPage, Document, Photographic and Draft are always accepted.
			// Eco is accepted only if the device reports it for some media type.
			boolean isEcoModel = false;
			Iterator<PrintMediaType> itPrintMediaType =
				device.printer.capabilities.outputResolutions.keySet().iterator();
			while (itPrintMediaType.hasNext()) {
				PrintMediaType printMediaType = itPrintMediaType.next();
				if (device.printer.capabilities.outputResolutions
					.get(printMediaType)
					.containsKey(PrintQuality.Eco)) {
					isEcoModel = true;
				}
			}
			if (!isEcoModel) {
				return PrintQuality.Draft.equals(printParameters.quality) ||
					PrintQuality.Photographic.equals(printParameters.quality) ||
					PrintQuality.Document.equals(printParameters.quality) ||
					PrintQuality.WebPage.equals(printParameters.quality);
			} else {
				return PrintQuality.Draft.equals(printParameters.quality) ||
					PrintQuality.Photographic.equals(printParameters.quality) ||
					PrintQuality.Document.equals(printParameters.quality) ||
					PrintQuality.WebPage.equals(printParameters.quality) ||
					PrintQuality.Eco.equals(printParameters.quality);
			}
		} catch (NullPointerException e) {
			return false;
		}
	}

	private boolean isAutoOutputBinSupported(IConnector connector) {
		try {
			return connector.getDevice().printer.capabilities.paperEjectionTray
				.contains(PaperEjectionTray.Auto_Output);
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * For BrJpc_PWGRaster devices the pwgraster2OutputResolutions table is used only when the
	 * content is not an image and PrintJob reports a PNG intermediate file; every other case uses
	 * outputResolutions.
	 */
	private void adjustOutputResolution(
		IConnector connector,
		PrintParameters printParameters
	) {
		try {
			Map<PrintMediaType, Map<PrintQuality, Resolution>> outputResolutions;

			if (connector.getDevice().printer.printerPDL == PrinterPDL.BrJpc_PWGRaster) {
				if (printParameters.printContent.isImage ||
			      	!PrintJob.isIntermediateFilePng(connector.getDevice(), printParameters) ) {
					// Intermediate file is normal PWGRaster
					outputResolutions = connector.getDevice().printer.capabilities.outputResolutions;
				} else {
					// Intermediate file is PNG
					outputResolutions = connector.getDevice().printer.capabilities.pwgraster2OutputResolutions;
				}
			} else {
				outputResolutions = connector.getDevice().printer.capabilities.outputResolutions;
			}

			// A missing or empty table leaves the ticket's resolution in place, subject to the
			// null fallback at the end.
			if (outputResolutions == null || outputResolutions.size() < 1)
				return;

			PrintMediaType nextMedia = printParameters.mediaType;
			PrintQuality nextQuality;
			// Eco and Draft look up their own entries and every other quality looks up
			// Photographic; for example, Document on media type M reads
			// outputResolutions[M][Photographic]. A null quality makes the switch throw, which
			// lands in the catch below.
			switch (printParameters.quality) {
			case Eco:
				nextQuality = PrintQuality.Eco;
				break;
			case Draft:
				nextQuality = PrintQuality.Draft;
				break;
			default:
				nextQuality = PrintQuality.Photographic;
			}

			// A media type absent from the table makes the chained get throw, which is caught, so
			// the method falls through to the fallback.
			Resolution resolution = outputResolutions.get(nextMedia).get(nextQuality);
			if (resolution != null) {
				printParameters.outputResolution = resolution;
				return;
			}
		} catch (NullPointerException e) {

		}

		// Reached when no table entry matched or capability data was missing; a resolution from
		// the ticket is kept, otherwise Resolution(0, 0) is set so the field is never left null.
		if (printParameters.outputResolution == null) {
			printParameters.outputResolution = new Resolution(0, 0);
		}
	}
}
