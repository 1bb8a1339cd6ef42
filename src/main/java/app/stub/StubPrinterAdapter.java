/*
 * Stands in for a printer adapter with no device traffic. Descriptors come from
 * GcpDescHelper.createPrintersStub and are built once, then cached. submit waits on this object
 * for up to three seconds and reports "aborted" if cancel ran meanwhile. Both methods are
 * synchronized, and wait releases the monitor, so cancel can enter and wake submit early through
 * notifyAll.
 */
package app.stub;

import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.StubConnector;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.evlatra.PrinterDescriptor;
import app.evlatra.SubmitParams;
import app.evlatra.SubmitResponse;
import validation.Checks;

/**
 * プリンターと接続せずに動作する GenericPrinterAdapter のスタブ。
 * submit は最大3秒待ってから結果を返す。
 */
public class StubPrinterAdapter implements GenericPrinterAdapter {

	@Expose
	@SerializedName("Printers")
	private PrinterDescriptor printers=null;
	@Expose
	@SerializedName("PrinterDescriptionSection")
	private CDD.PrinterDescriptionSection printerDescriptionSection=null;

	private IConnector connector;

	private boolean cancelled;

	public StubPrinterAdapter(IConnector iConnector) {
		connector=iConnector;
	}

	@Override
	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}

	@Override
	public PrinterDescriptor getDeviceDescriptor() {
		if (printers == null) {
			// The connector must be a StubConnector, otherwise this cast throws
			// ClassCastException.
			printers = GcpDescHelper.createPrintersStub((StubConnector) connector);
		}
		return Checks.requireNonNull(printers);
	}

	@Override
	public CDD.PrinterDescriptionSection getPrinterDescriptionSection() {
		if(printerDescriptionSection==null) {
			printerDescriptionSection = GcpDescHelper.getCloudDeviceDescription(getDeviceDescriptor()).getPrinter();
		}
		return Checks.requireNonNull(printerDescriptionSection);
	}

	@Override
	public synchronized SubmitResponse submit(final SubmitParams params,
	                                          final DeviceCallback callback) throws InterruptedException {
		// ジョブを処理中にする
			cancelled=false;
		// Releases the monitor while waiting; cancel's notifyAll ends the wait early.
		wait(3000);

		final SubmitResponse result = new SubmitResponse();
		if (cancelled) {
			result.success=false;
			result.message="aborted";
			result.errorCode=1;
		} else {
			result.success=true;
			result.message="";
			result.errorCode=0;
		}
		return result;
	}
}
