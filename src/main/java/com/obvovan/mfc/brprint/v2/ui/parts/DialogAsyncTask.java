/*
 * Runs background work while a ProgressDialogFragment shows its progress. onPreExecute shows the
 * dialog through fragmentManager under dialogTag, and each value passed to onProgressUpdate goes
 * to updateProgress. Completion or cancellation dismisses the dialog. The dialogShown flag is
 * shared by updateProgress and showProgressWhenReady, so the horizontal style is applied once and
 * later values only move the bar. When a dialog is given, fragmentManager must be set before the
 * task starts.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * ProgressDialog を表示する 非同期処理クラス
 */
@Accessors(chain = true)
public abstract class DialogAsyncTask<Params, Result> extends AsyncTaskWithTPE<Params, Integer, Result> {
    private static final String LOG_TAG = DialogAsyncTask.class.getSimpleName();

    /**
     * プログレスダイアログ
     */
    @Getter
    @Setter
    protected ProgressDialogFragment progressDialog = null;

    /**
     * FragmentManager
     */
    @Getter
    @Setter
    protected FragmentManager fragmentManager = null;

    /**
     * ProgressBarのスタイル
     */
    @Getter
    @Setter
    private int progressStyle = 0;

    /**
     * プログレスダイアログタグ
     */
    @Getter
    @Setter
    @NonNull
    private String dialogTag = "dialog." + getClass().getName();

    /**
     * プログレスダイアログ 表示済みフラグ
     */
    private boolean dialogShown = false;

    /**
     * ダイアログの表示を待った累計時間 (ミリ秒)
     */
    private int waitedMillis = 0;

    /**
     * コンストラクタ
     */
    public DialogAsyncTask() {
    }

    /**
     * コンストラクタ
     *
     * @param progressDialog プログレスダイアログ
     */
    public DialogAsyncTask(ProgressDialogFragment progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * コンストラクタ
     *
     * @param progressDialog プログレスダイアログ
     * @param fragmentManager FragmentManager
     */
    public DialogAsyncTask(ProgressDialogFragment progressDialog, FragmentManager fragmentManager) {
        this.progressDialog = progressDialog;
        this.fragmentManager = fragmentManager;
    }

    /**
     * 非同期処理のキャンセルを受け取る
     */
    @Override
    protected void onCancelled4() {
        super.onCancelled4();

        // Only the field is dismissed here; unlike onPostExecute2, no lookup through
        // fragmentManager is made.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * プログレスダイアログを表示する
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 最初のプログレスダイアログを表示する
        if (progressDialog != null) {
            // checkNotNull throws a NullPointerException with this message when fragmentManager is
            // null, so a dialog without a manager fails as the task starts.
            progressDialog.show(
                    Preconditions.checkNotNull(fragmentManager, "fragmentManager=null. " + DialogAsyncTask.class.getSimpleName() + "#setFragmentManager() please."),
                    dialogTag);
        }
    }

    /**
     * 進捗状況をダイアログに反映する
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Null or empty arrays are ignored; values are applied in order, so in a batch only the
        // first can trigger the style change.
        if (values != null && 1 <= values.length) {
            for (Integer value : values) {
                updateProgress(value);
            }
        }
    }

    @Override
    protected void onPostExecute2(Result result) {
        super.onPostExecute2(result);

        // Prefers the fragment found through fragmentManager; the field is the fallback when that
        // lookup returns null, for example when no manager is set.
        ProgressDialogFragment progressDialog = firstNonNull(findProgressDialog(), this.progressDialog);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same as setFragmentManager, for the callers that chain it under this name.
     */
    public DialogAsyncTask<Params, Result> setFragmentManager2(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Sets the maximum of the horizontal progress bar (0 keeps the spinner).
     */
    public DialogAsyncTask<Params, Result> setProgressStyle2(int progressStyle) {
        this.progressStyle = progressStyle;
        return this;
    }

    /**
     * True once the task was cancelled; doInBackground checks it to stop early.
     */
    protected boolean isCancelRequested() {
        return isCancelled();
    }

    /**
     * Reports progress from doInBackground; the dialog is updated on the main thread.
     */
    protected void updateProgress(Integer[] values) {
        publishProgress(values);
    }

    protected void updateProgress(Integer value) {
        // 表示中のダイアログを取得
        ProgressDialogFragment progressDialog = findProgressDialog();
        // When no dialog is found yet, the value is dropped and dialogShown stays false, so the
        // next value retries the style change.
        if (progressDialog != null) {
            if (!dialogShown) {
                // 表示済みフラグが立っていない場合はスタイルを設定する
                if (fragmentManager != null) {
                    progressDialog.changeHorizontalStyle(
                            fragmentManager,
                            value,
                            getProgressStyle()
                    );
                } else {
                    AppLog.warn(LOG_TAG, DialogAsyncTask.class.getSimpleName() + "#doOnProgressUpdate fragmentManager=null");
                }
                // The flag is set even when fragmentManager is null, so the style change is not
                // retried and later values go to setProgress2.
                dialogShown = true;
            } else {
                // 2回目以降はそのまま 進捗状況のみ変更する
                progressDialog.setProgress2(value);
            }
        }
    }

    protected void showProgressWhenReady() {
        // Returns at once if either this method or updateProgress has already applied the style.
        if (dialogShown) {
            return;
        }

        // 累計で最大10秒間 Fragment の show が完了するのを待つ
        ProgressDialogFragment progressDialog = findProgressDialog();
        // waitedMillis is never reset, so one 10-second budget covers every call on this task. The
        // check passes at 0, 100, up to 10000, allowing up to 101 sleeps of 100 ms (10.1 s). After
        // that, a call makes only one lookup. The sleeps block the calling thread.
        while (progressDialog == null && waitedMillis <= 1000 * 10) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            waitedMillis += 100;
            progressDialog = findProgressDialog();
        }

        if (progressDialog != null) {
            if (fragmentManager != null) {
                // Applies the horizontal style with 0 as the progress value.
                progressDialog.changeHorizontalStyle(
                        fragmentManager,
                        0,
                        getProgressStyle()
                );
            } else {
                AppLog.warn(LOG_TAG, DialogAsyncTask.class.getSimpleName() + "#doOnProgressUpdate fragmentManager=null");
            }
            dialogShown = true;
        }
    }

    /**
     * Returns the fragment tagged dialogTag when it is a ProgressDialogFragment. Only when nothing
     * has that tag does it fall back to the first ProgressDialogFragment in getFragments. A tagged
     * fragment of another type yields null, and so does a null fragmentManager.
     */
    private ProgressDialogFragment findProgressDialog() {
        List<Fragment> fragments = fragmentManager != null ? fragmentManager.getFragments() : null;
        Fragment taggedFragment = fragmentManager != null ? fragmentManager.findFragmentByTag(dialogTag) : null;

        if (taggedFragment == null && fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ProgressDialogFragment) {
                    return (ProgressDialogFragment) fragment;
                }
            }
        }
        if (taggedFragment instanceof ProgressDialogFragment) {
            return (ProgressDialogFragment) taggedFragment;
        }
        return null;
    }

    /**
     * Returns second when first is null; second may itself be null.
     */
    private <T> T firstNonNull(T first, T second) {
        if (first != null) {
            return first;
        } else {
            return second;
        }
    }
}
