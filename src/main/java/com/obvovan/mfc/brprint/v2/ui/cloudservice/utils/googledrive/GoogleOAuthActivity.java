/*
 * Runs a browser-based Google sign-in inside a short-lived activity. The first onResume opens the
 * authorization URL and sets authStarted. When the activity resumes again with the redirect URI as
 * its intent data, it exchanges the authorization code on a background HandlerThread behind a
 * progress dialog, then sets the result and finishes on the UI thread. authStarted survives
 * recreation through the saved instance state. Dialogs go through a wrapping fragment manager tied
 * to a PauseHandler, which onPause pauses and onResume resumes.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFragmentManager;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.PauseHandler;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;

import validation.Checks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleOAuthActivity extends FragmentActivity {
    public static final String PREF_NAME = "google_pref" + GoogleOAuthActivity.class.getSimpleName();

    /**
     * unmodifiableList makes any add or remove on this list throw.
     */
    public static final List<String> SCOPES = Collections.unmodifiableList(
            Arrays.asList("https://www.googleapis.com/auth/evlatra",
                    "https://www.googleapis.com/auth/gmail.readonly",
                    "https://www.googleapis.com/auth/drive.readonly",
                    "https://www.googleapis.com/auth/userinfo.email",
                    "https://www.googleapis.com/auth/userinfo.profile"));

    private ProgressDialogFragment progressDialog;
    /**
     * Created but not started. startRedirectHandling replaces and starts it when it is not alive,
     * because a Java thread can be started only once. onDestroy quits its looper.
     */
    private HandlerThread oauthThread = new HandlerThread("OAUTH");
    /**
     * Treats each message's obj as a Runnable, so every queued message must carry one.
     */
    private final PauseHandler messageHandler = new PauseHandler() {
        @Override
        protected void processMessage(Activity activity, Message msg) {
            ((Runnable)msg.obj).run();
        }
    };
    /**
     * Built from the superclass's manager; the getSupportFragmentManager override returns this
     * wrapper, so the progress dialog is shown through it.
     */
    private final FragmentManager helper = new DialogFragmentManager(super.getSupportFragmentManager(), messageHandler);
    /**
     * authStarted separates the first resume from the return from the browser. redirectStarted
     * stops repeated resumes from running the exchange twice; it is not saved, so it resets on
     * recreation.
     */
    private boolean authStarted = false;
    private boolean redirectStarted = false;

    private static Intent createBaseIntent(Context context) {
        return new Intent(context, GoogleOAuthActivity.class);
    }

    /**
     * The URI becomes the intent data that onResume checks; onNewIntent stores it with setIntent
     * when the activity already exists.
     */
    public static Intent createLaunchIntent(Context context, Uri uri) {
        Intent result = createBaseIntent(context);
        result.setData(uri);
        result.addFlags(603979776);
        return result;
    }

    /**
     * Restores authStarted, so a recreated activity treats its next resume as the return from the
     * browser rather than opening it again.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            finishActivity();
        } else {
            this.authStarted = savedInstanceState.getBoolean("authStarted", false);
        }
    }

    private void finishActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    private void cancelAndFinish() {
        // 0 is Activity.RESULT_CANCELED.
        setResult(0);
        finishActivity();
    }

    /**
     * The dialog is shown on the UI thread and the exchange runs on the background looper.
     * Dismissal and finish are posted back to the UI thread from finally, so they happen on
     * success and on every failure.
     */
    private void startRedirectHandling() {
        this.progressDialog = DialogFactory.newProgressDialog(this);
        this.progressDialog.show(Checks.checkNotNull(getSupportFragmentManager()), Checks.checkNotNull("googleoatuactivity.progress.tag"));
        if (!this.oauthThread.isAlive()) {
            this.oauthThread = new HandlerThread("OAUTH");
            this.oauthThread.start();
        }
        new Handler(this.oauthThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleOAuthHelper.checkRedirectUri(GoogleOAuthActivity.this.getIntent().getData());
                    Activity activity = GoogleOAuthActivity.this;
                    GoogleOAuthHelper.exchangeAuthCode(activity, activity.getIntent().getDataString());
                    // -1 is Activity.RESULT_OK.
                    GoogleOAuthActivity.this.setResult(-1);
                } catch (AuthorizationException e) {
                    e.printStackTrace();
                    if (AuthorizationException.TokenErrorType.REJECTED.equals(e)) {
                        GoogleOAuthActivity.this.setResult(-10);
                    } else if (AuthorizationException.RequestErrorType.CANCELED.equals(e)) {
                        GoogleOAuthActivity.this.setResult(0);
                    } else {
                        GoogleOAuthActivity.this.setResult(0);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    GoogleOAuthActivity.this.setResult(0);
                } finally {
                    GoogleOAuthActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // dismissAllowingStateLoss is used because the background work can
                            // finish after the activity's state has been saved.
                            if (GoogleOAuthActivity.this.progressDialog != null && GoogleOAuthActivity.this.progressDialog.getShowsDialog()) {
                                GoogleOAuthActivity.this.progressDialog.dismissAllowingStateLoss();
                                GoogleOAuthActivity.this.progressDialog = null;
                            }
                            GoogleOAuthActivity.this.finishActivity();
                        }
                    });
                }
            }
        });
    }

    private void startAuthorization() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GoogleOAuthHelper.buildAuthUrl())));
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return this.helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait (1 is SCREEN_ORIENTATION_PORTRAIT) except on API level 26
        // or when a boolean resource is true.
        if (Build.VERSION.SDK_INT != 26 && !getResources().getBoolean(2130968584)) {
            setRequestedOrientation(1);
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread and drops an exchange that was posted but
        // has not started.
        if (this.oauthThread.isAlive()) {
            this.oauthThread.getLooper().quit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent keeps returning the launch intent, which has no redirect
        // data, and onResume would cancel.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.messageHandler.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.messageHandler.resume(this);
        // First resume: open the browser. Later resume with no data, as when the user comes back
        // without finishing: cancel. Later resume with data: run the exchange once.
        if (!this.authStarted) {
            startAuthorization();
            this.authStarted = true;
        } else if (getIntent() == null || getIntent().getData() == null) {
            cancelAndFinish();
        } else if (!this.redirectStarted) {
            this.redirectStarted = true;
            startRedirectHandling();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("authStarted", this.authStarted);
    }
}
