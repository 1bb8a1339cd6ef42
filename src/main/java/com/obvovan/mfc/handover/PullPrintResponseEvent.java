/*
 * Holds the reply to a pull-print NFC exchange as a hand-over event that cannot run itself;
 * callers use rethrowIfError to turn an unsuccessful JSON reply or a stored throwable into an
 * exception.
 */
package com.obvovan.mfc.handover;

import com.obvovan.mfc.mbeam.nfc.NdefPullPrint;

import org.json.JSONObject;

public class PullPrintResponseEvent extends HandOverEvent {
	private final NdefPullPrint ndefPullPrint;

	private final JSONObject jsonObject;
	private final Throwable throwable;
	private final HandOverEvent hoEvent;

	public PullPrintResponseEvent(NdefPullPrint ndefPullPrint) {
		this.ndefPullPrint = ndefPullPrint;
		this.jsonObject = ndefPullPrint.getJsonObject();
		this.throwable = null;
		this.hoEvent = null;
	}

	@Override
	HandOverTarget execute(HandOverController hoc) throws InterruptedException, HandOverIOException {
		// This event is a finished result, so any attempt to run it fails.
		throw new HandOverIOException("this is result. can't H/O");
	}

	@Override
	public void rethrowIfError() throws HandOverException {
		JSONObject jsonObject = this.jsonObject;
		if (jsonObject != null) {
			// optBoolean yields false when "success" is absent or not boolean, so such replies
			// also count as failure.
			if(!jsonObject.optBoolean("success")) {
				throw new PullPrintResposeException(this.jsonObject);
			}
		}

		Throwable throwable = this.throwable;
		if (throwable != null) {
			if (throwable instanceof HandOverException) {
				throw (HandOverException) throwable;
			}

			if (throwable instanceof RuntimeException) {
				throw (RuntimeException) throwable;
			}

			// Other checked throwables are wrapped so the method's throws clause holds.
			throw new HandOverException(throwable);
		}
	}
}
