/*
 * Routes show and dismiss through the PauseHandler of a DialogFragmentManager when one is
 * supplied, instead of acting at once. Each call sends a message with what set to 1 and a Runnable
 * that performs the real DialogFragment operation. With any other manager the plain DialogFragment
 * behaviour runs. The manager passed to show is kept so dismiss can find the handler when the
 * fragment has no activity.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.generic.Log;

public class DialogFragmentBase extends DialogFragment {

	private static final String TAG = "" + DialogFragmentBase.class.getSimpleName();

	protected static final Handler HANLDER = new Handler();

	private FragmentManager manager;

	private DialogFragmentManager fm = null;

	@Override
	public void show(final FragmentManager manager, final String tag) {
		Log.d(TAG, "show() " + tag);
		if (!(manager instanceof DialogFragmentManager)) {
			Log.w(TAG, "show() fragmentmanager not DialogFragmentManager");
			super.show(manager, tag);
		} else {
			fm = (DialogFragmentManager) manager;
			final PauseHandler pauseHandler = fm.getPauseHandler();
			final Message msg = new Message();
			msg.what = 1;
			msg.obj = new Runnable() {
				@Override
				public void run() {
					DialogFragmentBase.super.show(manager, tag);
				}
			};
			pauseHandler.sendMessage(msg);
		}
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss() " + getTag());

		FragmentManager manager = null;

		// The activity's manager takes precedence; the one remembered by show is used only when
		// getActivity() returns null.
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			manager = activity.getSupportFragmentManager();
		} else {
			manager = fm;
		}

		// Without a DialogFragmentManager, dismissal runs directly, and any RuntimeException it
		// throws is logged and skipped.
		if (!(manager instanceof DialogFragmentManager)) {
			Log.w(TAG, "dismiss() fragmentmanager not DialogFragmentManager");
			try {
				super.dismiss();
			} catch (final RuntimeException e) {
				Log.w(TAG, "dismiss() some error. skipped.", e);
			}
		} else {
			final PauseHandler pauseHandler = ((DialogFragmentManager) manager).getPauseHandler();
			final Message msg = new Message();
			msg.what = 1;
			msg.obj = new Runnable() {
				@Override
				public void run() {
					DialogFragmentBase.super.dismiss();
				}
			};
			pauseHandler.sendMessage(msg);
		}
	}
	
}
