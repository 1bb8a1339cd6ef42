/*
 * Routes show and dismiss through the pause handler of a DialogFragmentManager when one is
 * involved, and falls back to the plain DialogFragment calls otherwise. show remembers that
 * manager, so dismiss can still reach it after the fragment has lost its activity. Each routed
 * call becomes a Message with what set to 1 and the real superclass call wrapped in a Runnable in
 * obj, which leaves the timing to that handler.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.dialog;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.generic.AppLog;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFragmentManager;

/**
 * Dialog fragment whose show and dismiss are posted through a DialogFragmentManager's handler.
 *
 * If FragmentManager is not DialogFragmentManager, {@link #dismiss()} and {@link #show(FragmentManager, String)} method are normal operation.
 *
 * # How to Use:
 * 1. Inherit this class instead of DialogFragment.
 */
@SuppressWarnings("deprecation")
public class ManagedDialogFragment extends DialogFragment {

    private static final String TAG = "" + ManagedDialogFragment.class.getSimpleName();

    protected static final Handler handler = new Handler();

    /**
     * Set only when show receives a DialogFragmentManager; dismiss falls back to it when
     * getActivity() returns null.
     */
    private DialogFragmentManager fragmentManager = null;

    @Override
    public void dismiss() {
        AppLog.debug(TAG, "dismiss() " + getTag());

        FragmentActivity activity = getActivity();
        // The attached activity's manager takes precedence, and the saved one is used only without
        // an activity.
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragmentManager;
        if(fm instanceof DialogFragmentManager) {
            Handler fmHandler = ((DialogFragmentManager) fm).getPauseHandler();
            Message msg = new Message();
            msg.what = 1;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    ManagedDialogFragment.super.dismiss();
                }
            };
            // sendMessage only queues the message, so dismiss returns before the dialog is
            // actually removed.
            fmHandler.sendMessage(msg);
        } else {
            AppLog.warn(TAG, "dismiss() fragmentmanager not DialogFragmentManager");
            try {
                super.dismiss();
            } catch (RuntimeException e) {
                // errors raised while dismissing are logged and skipped
                AppLog.error(TAG, "dismiss() some error. skipped.", e);
            }
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        AppLog.debug(TAG, "show() " + tag);

        if(manager instanceof DialogFragmentManager) {
            fragmentManager = (DialogFragmentManager) manager;
            Handler fmHandler = fragmentManager.getPauseHandler();
            Message msg = new Message();
            msg.what = 1;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    // The real show runs later with the manager and tag captured when show was
                    // called.
                    ManagedDialogFragment.super.show(manager, tag);
                }
            };
            fmHandler.sendMessage(msg);
        } else {
            AppLog.warn(TAG, "show() fragmentmanager not DialogFragmentManager");
            // Without a DialogFragmentManager the dialog is shown at once, and fragmentManager
            // keeps whatever value it had before.
            super.show(manager, tag);
        }
    }
}
