/*
 * Runs a MibChecker open, check and close sequence on a background thread and discards any
 * exception.
 */
package app.firmwareupdate;

import com.obvovan.mfc.phoenix.PhoenixClient;

/**
 * Runs a MIB check on a background thread.
 */
public class FirmwareUpdateThread extends Thread {
	private MibChecker checker;
	private boolean running = false;
	
	public FirmwareUpdateThread(String host, String community, int mibId) {
		checker = new MibChecker(host,community,mibId);
	}
	
	/**
	 * Passing a PhoenixClient makes check() go through that client instead of an SNMP request.
	 */
	public FirmwareUpdateThread(String host, String community, int mibId, PhoenixClient phoenixClient) {
		checker = new MibChecker(host, community, mibId,phoenixClient);
	}
	
	@Override
	public void run() {
		running = true;
		try {
			checker.open();
			checker.check();
			checker.close();
		} catch (Exception e) {
		}
		running = false;
	}

}
