package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthHelper;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;

/**
 * The splash activity.
 */
@AndroidLayout(R.layout.activity_splash)
public class SplashActivity extends ActivityBase {

	/** The tag. */
	private static final String TAG = "" + SplashActivity.class.getSimpleName();

	/** The load task. */
	private AsyncTaskWithTPE<?, ?, ?> loadTask = null;

	/**
	 * Inits the cloud services.
	 */
	private void initCloudService() {
		// Google credentials are cleared each time the splash screen starts, and any error from
		// doing so is ignored.
		try {
			// remove credentials for cloud storages at first every time
			GoogleOAuthHelper.clearCredentials(getApplicationContext());
		} catch (Throwable ignore) {
		}

	}

	/**
	 * Checks if is setup complete.
	 */
	private boolean isSetupComplete() {
		try {
			return getApplicationContext().isEulaAccepted();
		} catch (Throwable e) {
			TheApp.logThrowable(TAG, e);
			return false;
		}
	}

	/**
	 * Start the next screen.
	 */
	private void startNextScreen() {
		if (!isSetupComplete()) {
			Intent intent = new Intent(SplashActivity.this, EulaActivity.class);
			// Set before each screen change that the splash screen starts, for both the EULA and
			// the top screen.
			ActivityBase.setChatterGuardSkip(true);
			startActivityForResult(intent, 2);
			return;
		}
		// The splash task runs only after the EULA has been accepted.
		loadTask = new SplashTask().execute(new Void[0]);
	}

	@Override
	protected void onBackInvoked() {
		super.onBackInvoked();

		// Cancelling the task stops the move to the top screen, because onPostExecute is not
		// called for a cancelled AsyncTask.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 2: returned from the EULA screen
		if (requestCode != 2) {
			return;
		}
		// Declining the EULA closes the app at this point; accepting it moves on to the splash
		// task.
		if (isSetupComplete()) {
			startNextScreen();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBackInvoked();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (!getResources().getBoolean(R.bool.is_landscape)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		initCloudService();
		startNextScreen();
	}

	public void onClickDisplay(View view) {
	}

	/**
	 * Waits for the app to be ready, keeps the splash screen up for at least one second,
	 * then opens the top screen.
	 *
	 */
	private class SplashTask extends AsyncTaskWithTPE<Void, Void, Boolean> {

		/**
		 * Instantiates a new splash task.
		 */
		private SplashTask() {
		}

		/**
		 * Wait remaining.
		 *
		 * @param start the start
		 * @param delay the delay
		 * @throws InterruptedException the interrupted exception
		 */
		private void waitRemaining(final long start, final long delay) throws InterruptedException {
			// The loop goes back to waiting after an early wake-up until the full delay has passed
			// since start.
			for (;;) {
				long diff = System.currentTimeMillis() - start;
				long remaining = delay - diff;
				if (remaining > 0) {
					synchronized (this) {
						wait(remaining);
					}
				} else {
					break;
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (isCancelled()) {
				return false;
			}
			// The one second is counted from here, so time spent in waitUntilReady is part of it:
			// a 300 ms init leaves about 700 ms more.
			long start = System.currentTimeMillis();

			try {
				// wait for the app to initialize
				SplashActivity.this.getApplicationContext().waitUntilReady();

				// wait remaining time
				waitRemaining(start, 1000);

				return true;
			} catch (InterruptedException e) {
				return false;
			} catch (Throwable e) {
				TheApp.logThrowable(TAG, e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			// If the activity is already finishing, for example after back was pressed, the top
			// screen is not opened.
			if (Boolean.TRUE.equals(result) && !SplashActivity.this.isFinishing()) {
				Intent intent = new Intent(SplashActivity.this, TopActivity.class);
				ActivityBase.setChatterGuardSkip(true);
				// CLEAR_TOP removes any activities above an existing TopActivity, so the top
				// screen does not appear twice.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			} else {
				SplashActivity.this.finish();
			}
		}

	}

}
