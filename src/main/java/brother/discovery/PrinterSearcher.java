/*
 * Searches the network for printers of given model names by calling Printer.getNetPrinters
 * repeatedly on a background task, and reports each printer whose IP address is new in that run as
 * a PjSeriesConnectorDescriptor. A null model array selects the built-in defaults when the task
 * first runs. cancelSearch only flags the task to stop, while stopSearch also drops it so that
 * startSearch can launch a new one.
 */
package brother.discovery;

import com.obvovan.ptouch.sdk.NetPrinter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

import registry.AppRegistry;
import scan.ScanCallbacks;

public class PrinterSearcher {

	private static final String[] defaultModels = {
		"PJ-773",
		"PJ-883",
	};

	private SearchTask task = null;
	private String[] models = null;

	public PrinterSearcher(String[] customModels) {
		super();
		if(customModels == null) {
			models = null;
		}
		else {
			models = new String[customModels.length];
			// Copies the caller's array so later changes to it do not alter the search.
			System.arraycopy(customModels,0,models,0,customModels.length);
		}

	}

	/**
	 * サーチキャンセル
	 */
	public void cancelSearch() {
		if (task != null) {
			task.cancel();
		}
	}

	public void startSearch(final ScanCallbacks.Listener listener) {
		// Ignored while a task exists; after cancelSearch the reference remains, so only
		// stopSearch makes a restart possible.
		if (task == null) {
			task = new SearchTask(listener,models);
			AppRegistry.getExecutor().execute(task);
		}
	}

	public void stopSearch() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 検索タスク
	 */
	private static class SearchTask implements Runnable {

		private ScanCallbacks.Listener listener = null;
		private String[] models = null;
		private volatile boolean isCanceled = false;
		private List<String> foundHosts;

		/**
		 * Each task owns its Printer and PrinterInfo, linked in the constructor below.
		 */
		private Printer printer = new Printer();
		private PrinterInfo printerInfo = new PrinterInfo();

		public SearchTask(final ScanCallbacks.Listener listener,String[] modelsF) {
			super();
			this.listener = listener;
			this.models = modelsF;
			printer.setPrinterInfo(printerInfo);
		}

		public void cancel() {
			isCanceled = true;
		}

		@Override
		public void run() {

			foundHosts = new ArrayList<>();
			while (!isCanceled) {
				// search model
				if(models == null) {
					models = defaultModels;
				}
				NetPrinter[] lprinters = printer.getNetPrinters(models);
				if (lprinters != null && lprinters.length > 0) {
					// Get printer model name
					for (NetPrinter pinfo : lprinters) {
						String printerModelName = pinfo.modelName;
						String ipaddress = pinfo.ipAddress;
						String macaddress = pinfo.macAddress;
						String nodeName = pinfo.nodeName;
						String serNo = pinfo.serNo;
						String location = pinfo.location;
						// Dedup is by IP address alone, so a printer is reported at most once per
						// run even if later replies carry other details; the listener is called
						// without a null check and must be non-null.
						if (foundHosts.contains(ipaddress)) {
							continue;
						}

						foundHosts.add(ipaddress);
						PjSeriesConnectorDescriptor desc = new PjSeriesConnectorDescriptor(printerModelName, macaddress, ipaddress, nodeName, serNo, location);
						listener.onDeviceFound(desc);
					}

				}

			}
		}
	}

}
