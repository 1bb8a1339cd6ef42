/*
 * Turns a print request into an EsPrintJob run through an IConnector and reports the outcome as a
 * ResponseFeed. submit takes the ticket's print section as PJPrintParameters, forces plain media,
 * normal margin and collation on, and hands the image files to the job. It relays the job's stop
 * and progress events to the caller's DeviceCallback when one is given. The printer descriptor is
 * built from the same connector on first use and cached, and the description section is derived
 * from it.
 */
package app.evlatra;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.esprint.EsPrintJob;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.obvovan.sdk.common.Callback;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

public class EsPrintPrinterAdapter implements GenericPrinterAdapter {

	/**
	 * Cached descriptor, filled lazily by getDeviceDescriptor; the Gson annotations expose it
	 * under the "Printers" key when serialized.
	 */
	@Expose
	@SerializedName("Printers")
	private PrinterDescriptor printers = null;
	
	private Exception error = null;
	
	private EsPrintJob printJob = null;
	
	private Context context = null;
	
	private IConnector connector;
	
	public EsPrintPrinterAdapter(Context context, IConnector connector) {
		this.context = context;
		this.connector = connector;
	}
	
	@Override
	public PrinterDescriptor getDeviceDescriptor() {
		// Built only on the first call; later calls return the same cached object.
		if (printers == null) {
			printers = GcpDescHelper.createPrinters(checkNotNull(connector, "IConnector=null"));
		}
		return requireNonNull(printers);
	}

	@Override
	public CDD.PrinterDescriptionSection getPrinterDescriptionSection() {
		return requireNonNull(GcpDescHelper.getCloudDeviceDescription(getDeviceDescriptor()).getPrinter());
	}

	@Override
	public ResponseFeed submit(SubmitParams params, final DeviceCallback callback) throws InvalidJobParametersException {
		
		// Only ImageFileContent is accepted, because its jpegFileList is what the job prints.
		if (params.getContent() == null || !(params.getContent() instanceof ImageFileContent)) {
			throw new IllegalArgumentException("params=null or content != ImagePdfContent");
		}
		
		// The ticket fills the parameters first, so the three assignments below override whatever
		// it set for media, margin and collation.
		PJPrintParameters printParam = (PJPrintParameters) requireNonNull(GcpDescHelper.setToPrintParameters(new PJPrintParameters(), requireNonNull(params.getCloudJobTicket().getPrint())));
		printParam.mediaType = PrintMediaType.Plain;
		printParam.margin = PrintMargin.Normal;
		printParam.collate = PrintCollate.ON;
		
		printJob = new EsPrintJob(printParam, 
				context, 
				((ImageFileContent)params.getContent()).jpegFileList,
				new Callback() {
			
			@Override
			public void onStop() {
				if (callback != null) {
					callback.onStop();
				}
			}
			
			@Override
			public void onProgress(int progress) {
				if (callback != null) {
					callback.onProgress(progress);
				}
			}
		});
		
		ResponseFeed response = new ResponseFeed();
		
		// The JobState returned here decides success; the print state is read only to name the
		// failure in the response message.
		Job.JobState state = requireNonNull(connector).submit(printJob);
		
		PrintState printstate = requireNonNull(printJob).getPrintState();
		printstate.equals(PrintState.Success);
		
		// For example, any state other than SuccessJob yields success false, errorCode 1 and the
		// print state's name as message.
		if (error != null || !state.equals(Job.JobState.SuccessJob)) {
			response.success = false;
			response.message = printstate.name();
			response.errorCode = 1;
			return response;
		}
		
		response.success = true;
		response.message = "";
		response.errorCode = 0;

		return response;
	}

	@Override
	public void cancel() {
	}
}
