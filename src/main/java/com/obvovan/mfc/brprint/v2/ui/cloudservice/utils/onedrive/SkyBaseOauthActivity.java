/*
 * Runs a OneDrive (Live) sign-in inside an activity. onCreate blanks the saved account name,
 * builds a LiveAuthClient from the "APPKEY" intent extra and starts login, and the listener passes
 * each outcome to onLiveOauthCompleted or onLiveAuthFailed. On success the session and a
 * LiveConnectClient are stored on the application object, the "me" profile is fetched, and its
 * account email is saved before finishing with RESULT_OK. Failures blank the refresh token and
 * account name, log out, and finish with a result code chosen from the error. mOauthError and
 * mHasBack let an earlier error or back press stop later callbacks from acting.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFragmentManager;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.PauseHandler;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;

import org.json.JSONObject;

public class SkyBaseOauthActivity extends FragmentActivity {
    StorageServiceCallbackIfc mCallback = null;

    Activity mActivity;

    private LiveAuthClient mAuthClient;
    private LiveConnectClient mClient;
    private String mAppKey = null;

    private TheApp mApp;
    private SkyDriveUtility mLiveUtil;
    /**
     * Set to true by onLiveAuthFailed; onLiveOauthCompleted checks it, so a completion that
     * arrives after an error does nothing.
     */
    private boolean mOauthError = false;
    /**
     * Set by the back key; both auth callbacks skip their work while it is true, so the 2000
     * result set in onKeyDown is the one returned.
     */
    private boolean mHasBack = false;

    private static final String LIVE_URL = "com.microsoft.live";
    private static final String ACCESS_DENIED = "access_denied";
    private static final String ACCESS_DENIED_MSG = "The user has denied access to the scope requested by the client application.";
    private static final String CANCEL = "The user cancelled the login operation.";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String VAIN_CHAR = "";

    private ProgressDialogFragment mInitializeDialog;

    public static final String ONEDRIVE_SIGNIN_PREGRESS_TAG = "onedrive.signin.progress";

    // Runs queued dialog operations once the activity is resumed.
    private final PauseHandler pauseHandler = new PauseHandler() {
        @Override
        protected void processMessage(Activity activity, Message msg) {
            ((Runnable) msg.obj).run();
        }
    };
    /**
     * Built from super.getSupportFragmentManager() so it wraps the real manager; calling the
     * override here would return this field before it is assigned.
     */
    private final FragmentManager fragmentManager =
            new DialogFragmentManager(super.getSupportFragmentManager(), pauseHandler);

    public PauseHandler getPauseHandler() {
        return pauseHandler;
    }

    /**
     * Returning the wrapper sends every fragment transaction, including the progress dialog shown
     * after login, through pauseHandler.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait unless the resource flag allows rotation.
        if (!getResources().getBoolean(R.bool.device_orientation_turn_screen)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mAppKey = getIntent().getStringExtra("APPKEY");

        setContentView(R.layout.v2_print_cloudservice_sky_base_oauth_activity);

        mLiveUtil = new SkyDriveUtility(SkyBaseOauthActivity.this);

        mApp = (TheApp) getApplication();

        mOauthError = false;
        mHasBack = false;

        // Blanking the stored name before login means a failed or abandoned sign-in leaves no name
        // from an earlier one; only the profile success path writes a real value.
        SharedPreferences settings = getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
        editor.commit();

        dismissInitDialog();

        // Without the application object or an app key no login is attempted, and the activity
        // finishes at once with RESULT_OK and an empty intent.
        if ((mApp != null) && (mAppKey != null)) {
            mAuthClient = new LiveAuthClient(mApp /* The context. */, mAppKey);
            mApp.setAuthClient(mAuthClient);
            String processName = getString(R.string.common_dlg_msg_processing);

            // Requests the scopes in Config.SCOPES; both listener methods just forward their
            // arguments to this activity's handlers.
            mAuthClient.login(processName, this, Arrays.asList(Config.SCOPES), new LiveAuthListener() {
                @Override
                public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                    onLiveOauthCompleted(status, session, userState);
                }

                @Override
                public void onAuthError(LiveAuthException exception, Object userState) {
                    onLiveAuthFailed(exception, userState);
                }
            });

        } else {
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets pauseHandler run dialog work queued while the activity was paused.
        pauseHandler.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseHandler.pause();
    }

    /**
     * Dismisses only a dialog that is currently showing and drops the reference, so repeated calls
     * on any exit path are harmless.
     */
    private void dismissInitDialog() {
        if (mInitializeDialog != null && mInitializeDialog.getShowsDialog()) {
            mInitializeDialog.dismiss();
            mInitializeDialog = null;
        }
    }

    /**
     * Shows a progress dialog with no cancel option, then moves on only with a non-null session
     * and a CONNECTED status; every other branch goes to finishActivity, which clears stored
     * credentials.
     */
    private void onLiveOauthCompleted(LiveStatus status, LiveConnectSession session, Object userState) {
        if (!mOauthError && !mHasBack) {
            mInitializeDialog = DialogFactory.createCloudserviceSignInProgressNoCancel(this);
            mInitializeDialog.show(Preconditions.checkNotNull(getSupportFragmentManager()), Preconditions.checkNotNull(ONEDRIVE_SIGNIN_PREGRESS_TAG));

            if (session == null) {
                dismissInitDialog();
                finishActivity();

            } else {
                // Stores the session and a new LiveConnectClient on the application object, which
                // the next steps read back.
                launchMainActivity(session);

                if (status == LiveStatus.CONNECTED) {
                    // Reads back the client that launchMainActivity has just stored.
                    mClient = mApp.getConnectClient();

                    if (mClient == null) {
                        dismissInitDialog();
                        finishActivity();

                    } else {
                        // Fetches the signed-in user's profile; only its success path records the
                        // account and returns RESULT_OK.
                        mClient.getAsync("me", new LiveOperationListener() {
                            @Override
                            public void onError(LiveOperationException exception, LiveOperation operation) {
                                dismissInitDialog();
                                finishActivity();
                            }

                            @Override
                            public void onComplete(LiveOperation operation) {
                                mLiveUtil.setIsSuccessfulLogin(true);

                                JSONObject user = operation.getResult();

                                // Yields an empty string when the profile has no emails object,
                                // and that empty name is still saved.
                                String account = userAccount(user);
                                SharedPreferences settings = getSharedPreferences("SKYDRIVE_ACCOUNT_INFO",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, account);
                                editor.commit();

                                Intent data = new Intent();
                                setResult(Activity.RESULT_OK, data);

                                dismissInitDialog();
                                finish();
                            }
                        });
                    }

                } else {
                    dismissInitDialog();
                    finishActivity();
                }

            }
        }
    }

    /**
     * Chooses a result from the error code and message pair, and only when back was not pressed.
     * The cancel message gives 2000 without clearing tokens. The access-denied pair gives 2000
     * after clearing the token and logging out. A network error message gives 2002 after the same
     * clearing. Anything else goes to finishActivity.
     */
    private void onLiveAuthFailed(LiveAuthException exception, Object userState) {
        mLiveUtil.setIsSuccessfulLogin(false);

        // Set even after a back press, so any later completion callback is also ignored.
        mOauthError = true;

        Intent data = new Intent();

        String error = exception.getError();
        String errorMsg = exception.getMessage();

        if (!mHasBack) {
            if ((error != null) && (errorMsg != null) && error.equals(VAIN_CHAR) && errorMsg.equals(CANCEL)) {

                // When Cancel button is tapped
                setResult(2000, data);
                finish();

            } else if ((error != null) && (errorMsg != null) && error.equals(ACCESS_DENIED)
                    && errorMsg.equals(ACCESS_DENIED_MSG)) {

                // When the user has denied access
                SharedPreferences settings = getSharedPreferences(LIVE_URL, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(REFRESH_TOKEN, "");
                editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
                editor.commit();
                mAuthClient.logout(null);

                setResult(2000, data);
                finish();

            } else if ((error != null) && (errorMsg != null) && error.equals(VAIN_CHAR)
                    && BrStorageServiceGeneric.isNetworkErrorMessage(errorMsg)) {
                // OneDrive internal server error

                setResult(2002, data);
                mLiveUtil.setIsSuccessfulLogin(false);

                SharedPreferences settings = getSharedPreferences(LIVE_URL, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(REFRESH_TOKEN, "");
                editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
                editor.commit();
                mAuthClient.logout(null);

                finish();

            } else {

                setResult(Activity.RESULT_OK, data);
                // finishActivity then calls setResult again, so the caller receives
                // RESULT_CANCELED, not RESULT_OK.
                finishActivity();
            }
        }
    }

    /**
     * Shared failure cleanup: marks the login unsuccessful, blanks the refresh token and account
     * name in the "com.microsoft.live" preferences, logs out and finishes with RESULT_CANCELED. It
     * relies on mAuthClient, which is set only after login has started.
     */
    private void finishActivity() {
        mLiveUtil.setIsSuccessfulLogin(false);

        SharedPreferences settings = getSharedPreferences(LIVE_URL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REFRESH_TOKEN, "");
        editor.putString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
        editor.commit();
        mAuthClient.logout(null);

        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    private String userAccount(JSONObject user) {
        JSONObject emails = user.optJSONObject("emails");
        String email = "";
        if (emails != null) {
            email = emails.optString("account");
        }
        return email;
    }

    private void launchMainActivity(LiveConnectSession session) {
        // Checked only when assertions are enabled; the only caller passes a session it has
        // already checked for null.
        assert session != null;

        mApp.setConnectSession(session);
        mApp.setConnectClient(new LiveConnectClient(session));
    }

    /**
     * Back marks the login as abandoned and sets result 2000, then the default handling runs; any
     * auth callback arriving afterwards skips its work because of mHasBack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHasBack = true;
            mLiveUtil.setIsSuccessfulLogin(false);

            Intent data = new Intent();
            setResult(2000, data);
        }
        return super.onKeyDown(keyCode, event);
    }
}
