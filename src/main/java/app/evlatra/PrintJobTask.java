/*
 * Runs one print job off the UI thread: doInBackground wraps the given files and the stored ticket
 * in SubmitParams and calls the adapter's submit, keeping any throwable in error and returning
 * null then. A retry timer, started in onPreExecute and restarted on each job stop, shows a
 * timeout dialog after 90 s. A dismiss timer, started by cancel, closes the canceling dialog after
 * 30 s. onPostExecute and onCancelled clear the matching timer and dialog.
 */
package app.evlatra;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.handover.HandOverController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import lombok.AccessLevel;
import lombok.Getter;

import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

public class PrintJobTask extends DialogAsyncTask<File, ResponseFeed> {

	/**
	 * 30 s in milliseconds before the dismiss timer closes the canceling dialog.
	 */
	private static final long SHOW_CANCELING_DELAY = 30 * 1000L;
	/**
	 * 90 s in milliseconds from the latest start of the retry timer to the timeout dialog.
	 */
	private static final long SHOW_TIMEOUT_DELAY = 90 * 1000L;
	private static final String TAG = "" + PrintJobTask.class.getSimpleName();
	private static final String CANCELING_TAG = "tag.dialog.canceling" + PrintJobTask.class.getSimpleName();
	public static final String TIMEOUT_TAG = "fmtag.dialog.timeout" + PrintJobTask.class.getSimpleName();
	private ProgressDialogFragment cancelingDialog = null;
	private AlertDialogFragment timeoutDialog = null;
	private Timer dismissTimer = null;
	private TimerTask dismissTask = null;
	@Getter
	private Throwable error = null;
	private HandOverController handover = null;
	@Getter(AccessLevel.PROTECTED)
	private NfcDevice nfcDevice = null;
	private Timer retryTimer = null;
	protected TimerTask retryTask = null;
	private boolean resumable = true;
	private GenericPrinterAdapter adapter;
	@Getter
	private CJT.CloudJobTicket ticket;
	private Context context;
	
	private void cancelDismissTimer() {
		if (dismissTask != null) {
			dismissTask.cancel();
			dismissTask = null;
		}
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}
	}

	private void cancelRetryTimer() {
		if (retryTask != null) {
			retryTask.cancel();
			retryTask = null;
		}
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
	}

	private void releaseHandover() {
		if (handover == null) {
			return;
		}
		handover.cleanup();
	}

	/**
	 * Shows at most one canceling dialog; fragmentManager must have been set, as the constructor
	 * does.
	 */
	private void showCancelingDialog() {
		if (cancelingDialog == null) {
			cancelingDialog = DialogFactory.createCancelingDialog(context);
			FragmentManager manager = checkNotNull(fragmentManager, "fragmentManager=null. " + PrintJobTask.class.getSimpleName() + "#setFragmentManager() please.");
			cancelingDialog.show(manager, CANCELING_TAG);
		}
	}
	
	private void showTimeoutDialog() {
		if (timeoutDialog == null) {
			timeoutDialog = DialogFactory.createTimeoutDialog(context);
			FragmentManager manager = checkNotNull(fragmentManager, "fragmentManager=null. " + PrintJobTask.class.getSimpleName() + "#setFragmentManager() please.");
			timeoutDialog.show(manager, TIMEOUT_TAG);
		}
	}
	
	public PrintJobTask(Context context, FragmentManager fragmentManager, GenericPrinterAdapter adapter, CJT.CloudJobTicket cjt) {
		this.context = context;
		this.adapter = adapter;
		this.ticket = cjt;
		// The dialog helpers read this manager back as the inherited fragmentManager.
		super.setFragmentManager(fragmentManager);
	}

	private void dismissCancelingDialog() {
		if (cancelingDialog != null) {
			cancelingDialog.dismiss();
			cancelingDialog = null;
		}
	}
	
	private void dismissTimeoutDialog() {
		if (timeoutDialog != null) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
	}

	@Override
	protected ResponseFeed doInBackground(File... params) {
		ResponseFeed resp = null;

		// Null varargs become an empty list; otherwise the files keep their call order.
		SubmitParams req = new SubmitParams().setCloudJobTicket(ticket).setContent(
				new ImageFileContent().setJpegFileList(params == null ? new ArrayList<File>() : Arrays.asList(params)));
		try {
			resp = adapter.submit(requireNonNull(req), new JobCallback());
		} catch (InterruptedException e) {
			error = e;
		} catch (Throwable e) {
			TheApp.logThrowable(TAG, e);
			error = e;
		} finally {
			// Runs after success or failure, so an NFC handover set via setNfcHandover is cleaned
			// up after each attempt.
			releaseHandover();
		}

		return resp;
	}

	/**
	 * Progress is forwarded to publishProgress, completion publishes 100, and a stop restarts the
	 * timeout countdown.
	 */
	private class JobCallback implements DeviceCallback {

		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
			resetTimeoutState();
		}

		@Override
		public void onProgress(int progress) {
			publishProgress(progress);
		}

		@Override
		public void onError(int errorCode) {
		}

		@Override
		public void onComplete() {
			publishProgress(100);
		}
	}

	@Override
	protected void onPostExecute(ResponseFeed result) {
		cancelRetryTimer();
		dismissTimeoutDialog();
		super.onPostExecute(result);
	}

	/**
	 * Hides any timeout dialog and restarts the 90 s countdown.
	 */
	public void resetTimeoutState() {
		dismissTimeoutDialog();
		startRetryTimer();
	}
	
	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	/**
	 * Clears the timeout UI before showing the canceling dialog; the dismiss timer closes that
	 * dialog after 30 s even if onCancelled has not run.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		dismissTimeoutDialog();
		cancelRetryTimer();
		startDismissTimer();
		showCancelingDialog();
		adapter.cancel();
		return super.cancel(mayInterruptIfRunning);
	}

	public PrintJobTask setNfcHandover(HandOverController handover, NfcDevice nfcDevice) {
		this.handover = handover;
		this.nfcDevice = nfcDevice;
		return this;
	}

	@Override
	protected void onCancelled() {
		cancelDismissTimer();
		dismissCancelingDialog();
		super.onCancelled();
	}
	
	/**
	 * cancelDismissTimer nulls both fields, so a fresh Timer and TimerTask are created each time;
	 * a cancelled TimerTask cannot be rescheduled.
	 */
	private void startDismissTimer() {
		cancelDismissTimer();
		if (dismissTimer == null) {
			dismissTimer = new Timer();
		}
		if (dismissTask == null) {
			dismissTask = new TimerTask() {

				@Override
				public void run() {
					dismissCancelingDialog();
				}
			};
		}
		dismissTimer.schedule(dismissTask, SHOW_CANCELING_DELAY);
	}

	private void startRetryTimer() {
		cancelRetryTimer();
		// No timeout dialog once cancelled or when the default device is an EsDevice.
		if (isCancelled() || TheApp.getInstance().getDeviceList().getDefault() instanceof EsDevice) {
			return;
		}
		if (retryTimer == null) {
			retryTimer = new Timer();
		}
		if (retryTask == null) {
			retryTask = new TimerTask() {

				@Override
				public void run() {
					showTimeoutDialog();
				}
			};
		}
		retryTimer.schedule(retryTask, SHOW_TIMEOUT_DELAY);
	}
	
	@Override
	protected void onPreExecute() {
		if (resumable) {
			super.onPreExecute();
		}
		startRetryTimer();
	}
}
