/*
 * Base for background tasks that show a progress dialog fragment while running and dismiss it when
 * finished. onPreExecute shows the supplied dialog under dialogTag. Progress values published by
 * subclasses flow through onProgressUpdate to doOnProgressUpdate, which finds the dialog in the
 * fragment manager, switches it to a horizontal bar on the first value and sets the progress
 * afterwards. The changeDialog flag, shared with showHorizontalProgressDialog, records that the
 * style switch has happened. If a dialog is wanted, both a dialog fragment and a fragment manager
 * must be set before execution.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;

import java.util.List;

public abstract class ProgressDialogTaskBase<Params, Result> extends AsyncTaskWithTPE<Params, Integer, Result> {
    /**
     * Upper bound, in milliseconds of sleeping, on how long showHorizontalProgressDialog waits for
     * the dialog to appear; STEPS is the sleep per poll.
     */
    public static final int COUNT_MAX = 10000;
    public static final int STEPS = 100;
    private static final String TAG = ProgressDialogTaskBase.class.getSimpleName();

    /**
     * Defaults to the runtime subclass name, so different task classes look up different dialogs.
     */
    private String dialogTag = "dialog." + getClass().getName();

    protected ProgressDialogFragment dialogFragment = null;
    protected FragmentManager fragmentManager = null;
    private int progressMax = 0;
    /**
     * Set once the dialog has been switched to horizontal style, even if the switch was skipped
     * because there was no fragment manager.
     */
    private boolean changeDialog = false;

    /**
     * Milliseconds slept so far waiting for the dialog; it is never reset, so all calls on this
     * task share one wait budget.
     */
    private int mCount = 0;

    /**
     * Creates a new {@code ProgressDialogTaskBase}.
     */
    public ProgressDialogTaskBase() {
    }

    /**
     * Creates a new {@code ProgressDialogTaskBase}.
     *
     * @param dialogFragment the fragment to create progress dialog
     */
    public ProgressDialogTaskBase(ProgressDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    /**
     * Creates a new {@code ProgressDialogTaskBase}.
     *
     * @param dialogFragment the fragment to create progress dialog
     * @param fragmentManager the fragment manager to show progress dialog
     */
    public ProgressDialogTaskBase(ProgressDialogFragment dialogFragment, FragmentManager fragmentManager) {
        this.dialogFragment = dialogFragment;
        this.fragmentManager = fragmentManager;
    }

    public ProgressDialogTaskBase<Params, Result> setDialogTag(String dialogTag) {
        if (dialogTag == null) {
            throw new NullPointerException("dialogTag");
        }
        this.dialogTag = dialogTag;
        return this;
    }

    public String getDialogTag() {
        return dialogTag;
    }

    /**
     * Get the fragment to create progress dialog.
     *
     * @return the fragment to create progress dialog
     */
    public ProgressDialogFragment getDialogFragment() {
        return dialogFragment;
    }

    /**
     * Set the fragment to create progress dialog.
     *
     * @param dialogFragment the fragment to create progress dialog
     * @return this task
     */
    public ProgressDialogTaskBase<Params, Result> setDialogFragment(ProgressDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
        return this;
    }

    /**
     * Get the fragment manager to show progress dialog.
     *
     * @return the fragment manager to show progress dialog
     */
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Set the fragment manager to show progress dialog.
     *
     * @param fragmentManager the fragment manager
     * @return this task
     */
    public ProgressDialogTaskBase<Params, Result> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Get the maximum progress value.
     *
     * @return the maximum progress value
     */
    public int getProgressMax() {
        return progressMax;
    }

    /**
     * Set the maximum progress value.
     *
     * @param progressMax the maximum progress value
     * @return this task
     */
    public ProgressDialogTaskBase<Params, Result> setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (dialogFragment != null) {
            // Fails fast with a message naming setFragmentManager when a dialog is set but the
            // manager is not; with no dialog, nothing is shown.
            dialogFragment.show(
                    Preconditions.checkNotNull(fragmentManager, "fragmentManager=null. " + ProgressDialogTaskBase.class.getSimpleName() + "#setFragmentManager() please."),
                    dialogTag);
        }
    }

    protected void showHorizontalProgressDialog() {
        if (!changeDialog) {
            ProgressDialogFragment progressDialogFragment = getProgressDialogFragmentByTag();
            // Polls because show only schedules the fragment transaction. mCount goes 0, 100, ...,
            // 10000 and the check fails at 10100, so there are at most 101 sleeps, about 10.1
            // seconds, all on the calling thread.
            while (progressDialogFragment == null && mCount <= COUNT_MAX) {
                try {
                    Thread.sleep(STEPS);
                } catch (InterruptedException e) {
                }
                mCount = mCount + STEPS;
                progressDialogFragment = getProgressDialogFragmentByTag();
            }

            if (progressDialogFragment != null) {
                if (fragmentManager != null) {
                    // Starts the bar at 0 of getProgressMax, so progressMax must be set before
                    // this call.
                    progressDialogFragment.changeHorizontalStyle(fragmentManager, 0, getProgressMax());
                }
                else {
                    Log.w(TAG, ProgressDialogTaskBase.class.getSimpleName() + "#doOnProgressUpdate fragmentManager=null");
                }
                changeDialog = true;
            }
        }
    }

    private ProgressDialogFragment getProgressDialogFragmentByTag(){
        List<Fragment> lstFragments = null;
        if(fragmentManager != null) {
            lstFragments = fragmentManager.getFragments();
        }
        ProgressDialogFragment progressDialogFragment = null;
        Fragment fragment = null;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(dialogTag);
        }
        // If the tag matches nothing, fall back to the first ProgressDialogFragment in the
        // manager's list; if the tag matches a fragment of another type, the result is null.
        if(fragment == null && lstFragments != null){
            for (Fragment obj : lstFragments) {
                if (obj instanceof ProgressDialogFragment) {
                    progressDialogFragment = (ProgressDialogFragment)obj;
                    break;
                }
            }
        }else {
            if (fragment instanceof ProgressDialogFragment) {
                progressDialogFragment = (ProgressDialogFragment) fragment;
            }
        }
        return progressDialogFragment;
    }

    /** {@inheritDoc} */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (values != null && values.length >= 1) {
            // Each value is applied in order, so a batch of values ends with the last one shown.
            for (Integer value : values) {
                doOnProgressUpdate(value);
            }
        }
    }

    /**
     * Apply progress value to dialogs.
     *
     * @param value the progress value.
     */
    protected void doOnProgressUpdate(Integer value) {
        ProgressDialogFragment progressDialogFragment = getProgressDialogFragmentByTag();

        if (progressDialogFragment != null) {
            // The first value after the dialog appears becomes the starting progress of the
            // horizontal style, and later values only move the bar. If the dialog is not found
            // yet, the value is dropped and changeDialog stays false.
            if (!changeDialog) {
                if (fragmentManager != null) {
                progressDialogFragment.changeHorizontalStyle(fragmentManager, value, getProgressMax());
                }
                else {
                    Log.w(TAG, ProgressDialogTaskBase.class.getSimpleName() + "#doOnProgressUpdate fragmentManager=null");
                }
                changeDialog = true;
            }
            else {
                progressDialogFragment.setProgress2(value);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Prefers the dialog currently in the manager and falls back to the one given at
        // construction, so a dialog found only through the list fallback is still dismissed.
        ProgressDialogFragment dialogFragment = or(getProgressDialogFragmentByTag(), this.dialogFragment);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Cancellation dismisses only the stored fragment, unlike onPostExecute, which looks in
        // the manager first.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    protected static <T> T has(T target, T defValue) {
        // Returns target unless it is null, otherwise defValue; or below behaves the same way.
        return target != null ? target : defValue;
    }

    private <T> T or(T reference, T defValue) {
        return reference != null ? reference : defValue;
    }
}
