/*
 * Sends image files to a printer as a UsbPrintJob through an IConnector and sums up the job state
 * in a ResponseFeed. submit copies the ticket's print section into PJPrintParameters, then sets
 * plain media, normal margin and collation on. It builds the job with the context, the file list
 * and a callback that forwards stop and progress to the caller. The job built by the latest submit
 * is kept so that cancel can stop it. The descriptor is created from the connector once and
 * reused.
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
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.usb.UsbPrintJob;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.common.Callback;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

public class UsbPrinterAdapter implements GenericPrinterAdapter {

	/**
	 * Lazily built descriptor, serialized by Gson under the "Printers" key.
	 */
	@Expose
	@SerializedName("Printers")
	private PrinterDescriptor printers = null;
	
	private Exception error = null;
	
	private PrintJob printJob = null;
	
	private Context context = null;
	
	private IConnector connector;
	
	public UsbPrinterAdapter(Context context, IConnector connector) {
		this.context = context;
		this.connector = connector;
	}
	
	@Override
	public PrinterDescriptor getDeviceDescriptor() {
		// Created on the first call only; afterwards the cached instance is returned.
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
		
		// The content must be ImageFileContent, since its file list is passed to the job.
		if (params.getContent() == null || !(params.getContent() instanceof ImageFileContent)) {
			throw new IllegalArgumentException("params=null or content != ImagePdfContent");
		}
		
		// Values from the ticket are applied first, so the fixed media, margin and collation
		// settings below always win.
		PJPrintParameters printParam = (PJPrintParameters) requireNonNull(GcpDescHelper.setToPrintParameters(new PJPrintParameters(), requireNonNull(params.getCloudJobTicket().getPrint())));
		printParam.mediaType = PrintMediaType.Plain;
		printParam.margin = PrintMargin.Normal;
		printParam.collate = PrintCollate.ON;
		
		printJob = new UsbPrintJob(printParam, 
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
		
		// The returned JobState alone decides success; e.g. any state other than SuccessJob gives
		// errorCode 1 with the print state's name.
		Job.JobState state = requireNonNull(connector).submit(printJob);
		
		PrintState printstate = requireNonNull(printJob).getPrintState();
		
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
		// Only the job from the latest submit can be cancelled; before any submit this does
		// nothing.
		if (printJob != null) {
			printJob.cancel();
		}
	}
}
