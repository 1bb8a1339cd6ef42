package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive;

import android.os.Bundle;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;

import app.onedrive.OneDriveStorage;

/**
 * Runs the OneDrive sign-in of the storage that started it (TheApp's settings listener) behind a
 * progress dialog. Result: RESULT_OK when signed in and the account name is stored, 2002 when the
 * sign-in failed, 2001 when the account could not be read.
 */
public class OneDriveProgressActivity extends ActivityBase {
    /**
     * Own result codes. They must stay clear of RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_SIGN_IN_FAILED = 2002;
    public static final int RESULT_ACCOUNT_FAILED = 2001;

    private static final String PROGRESS_TAG = "onedrive.sign.in.progress";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneDriveStorage storage = TheApp.getInstance().getSettingsListener();
        // Without a storage no dialog is shown, and the result is a sign-in failure.
        if (storage == null) {
            setResult(RESULT_SIGN_IN_FAILED);
            finish();
            return;
        }
        final ProgressDialogFragment progress = DialogFactory.createCloudserviceSignInProgressNoCancel(this);
        progress.show(getSupportFragmentManager(), PROGRESS_TAG);
        // The first callback reports the sign-in, the second the reading of the account name. Each
        // failure has its own result code.
        storage.signIn(this, new ICallback<Void>() {
            @Override
            public void success(Void result) {
                // the account name is read next; the result waits for it
            }

            @Override
            public void failure(ClientException ex) {
                done(progress, RESULT_SIGN_IN_FAILED);
            }
        }, new ICallback<Void>() {
            @Override
            public void success(Void result) {
                done(progress, RESULT_OK);
            }

            @Override
            public void failure(ClientException ex) {
                done(progress, RESULT_ACCOUNT_FAILED);
            }
        });
    }

    private void done(ProgressDialogFragment progress, int resultCode) {
        // dismissAllowingStateLoss because a callback can arrive after the activity's state was
        // saved, when a plain dismiss throws IllegalStateException.
        progress.dismissAllowingStateLoss();
        setResult(resultCode);
        finish();
    }
}
