/*
 * Reads string values from a device's MIB on a separate maximum-priority thread. It delivers the
 * first value, or an error, to the listener by posting to the given Handler, so callbacks run on
 * that Handler's thread. The constructor sets the checker's timeout and retry count before
 * start().
 */
package app.firmwareupdate;

import android.os.Handler;

import com.obvovan.mfc.firmupdate.MibCheckException;

/**
 * Asyncronous firmware update check
 */
public class FirmwareUpdateTask extends Thread {
	private MibChecker checker;
	private Handler handler;
	private FirmwareUpdateListener listener;
	private boolean running = false;

	public FirmwareUpdateTask(Handler handler,
							  FirmwareUpdateListener callback,
                              String hostName,
							  String community,
							  int retryTimeout,
							  int repitions) {
		this.handler = handler;
		listener = callback;
		checker = new MibChecker(hostName,community);
		checker.setTimeoutMs(retryTimeout);
		checker.setRetryCount(repitions);
		setPriority(Thread.MAX_PRIORITY);
	}

	@Override
	public void run() {
		running = true;
		try {
			checker.open();
			checker.readStrings();
			checker.close();
			// An empty result list throws here, and the generic catch reports it as
			// EXP_DATA_IS_INVALID.
			final String result = checker.getResults().get(0);
			handler.post(new Runnable(){
				public void run() {
					listener.onSuccess(result);
				}
			});
		} catch (final MibCheckException exc) {
			handler.post(new Runnable(){
				public void run() {
					listener.onError(exc);
				}
			});
		} catch (Exception e) {
			handler.post(new Runnable(){
				public void run() {
					listener.onError(new MibCheckException(MibCheckException.ID.EXP_DATA_IS_INVALID));
				}
			});
		}
		
		running = false;
	}

}
