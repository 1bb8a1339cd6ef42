/*
 * Runs sign-in and sign-out for one cloud storage provider, chosen by the integer type passed in
 * the launch extras. onCreate reads the extras, and setupService creates the provider's
 * CloudService, registers this activity as its callback and checks for a usable session to set
 * loggedIn. A tap on sign-in goes to startSignIn, which either reuses a session or hands over to
 * the service's login; the outcome comes back through onActivityResult or, for pending Dropbox and
 * Google logins, onResume. Either path ends in requestAccountName, which is answered
 * asynchronously by onAccountNameReceived or onAccountNameError; both do their UI work on the UI
 * thread. Sign-out passes through a confirm dialog, clears the caches and ends in onSignedOut,
 * which wipes the stored account data and redraws the buttons.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice;

import dropbox.session.DropboxService;

import app.onedrive.OneDriveStorage;

import evernote.EvernoteService;

import validation.Checks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudItem;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudServiceCallback;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.CloudStorageErrorGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleDriveService;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthHelper;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.top.AccountManagementActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.evernote.edam.error.EDAMSystemException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The activity for sign in page after opening Cloud service.
 */
@AndroidLayout(R.layout.s2_activity_cloud_signin)
public class CloudServiceSignInActivity extends ActivityBase implements CloudServiceCallback, AlertDialogFragment.ItemClickListener, AlertDialogFragment.DismissListener {

    /**
     * Log tag used when cleaning a cache folder fails.
     */
    private static final String THEME_CLASS = "ui.cloudservice.cloudservicesigninactivity";

    /**
     * Selects the provider in every switch: 1 is Dropbox, 2 OneDrive, 3 Evernote and 4 Google
     * Drive. Any other value makes setupService cancel and finish. Bundle.getInt returns 0 for a
     * missing key, which also falls into that default.
     */
    public int serviceType = -1;
    private String serviceName = "UNKNOWNNAME";

    /**
     * Filled by setupService for the chosen provider and passed unchanged to authenticate2 and
     * login. They stay null until setupService has run.
     */
    private String appKey = null;
    private String appSecret = null;

    /**
     * Shown as the sign-in button's text once the user is logged in.
     */
    private String accountName = "UNKNOWNNAME";

    /**
     * Compared with AccountManagementActivity's simple name to decide whether to stay on this
     * screen after sign-in or return a result and finish.
     */
    private String sourceActivity = "UNKNOWNNAME";

    /**
     * Set by startSignIn before control leaves for the provider. onResume consumes and clears it
     * for Dropbox and direct-start Google, so the account name is requested only once per sign-in.
     */
    private boolean authPending = false;
    /**
     * Decides which of the two buttons updateButtons shows.
     */
    private boolean loggedIn = false;

    private Context context = this;
    /**
     * Host for the progress and error dialogs; showSignOutConfirm fetches the manager again
     * instead.
     */
    private FragmentManager fragmentManager = Checks.checkNotNull(getSupportFragmentManager(), "getSupportFragmentManager");

    /**
     * Non-null only while a progress dialog is tracked. dismissProgress resets it, so a second
     * call does nothing.
     */
    private ProgressDialogFragment progressDialog = null;

    private boolean finished;

    /**
     * Most recent alert shown; the sign-in error handler dismisses it through this field.
     */
    private AlertDialogFragment alertDialog = null;
    /**
     * The dialog tags are how onItemClick2 and onDismissed tell which dialog a click or dismissal
     * came from.
     */
    private static final String SIGNOUT_DIALOG_TAG = "signout.dialog." + CloudServiceSignInActivity.class.getSimpleName();
    private static final String ERROR_SIGN_IN_TAG = "error.sign.in" + CloudServiceSignInActivity.class.getSimpleName();
    private static final String ERROR_DIALOG_TAG = "error.dialog" + CloudServiceSignInActivity.class.getSimpleName();
    private static final String PROGRESS_DIALOG_TAG = "progress.dialog." + CloudServiceSignInActivity.class.getSimpleName();
    private static final String NOT_GOOGLE_SERVICE_TAG = "not_google_service" + CloudServiceSignInActivity.class.getSimpleName();

    @AndroidView(R.id.sign_in_title_text) TextView titleText;
    @AndroidView(R.id.sign_in_button) TextView signInButton;
    @AndroidView(R.id.sign_out_button) TextView signOutButton;

    @AndroidView(R.id.layout_sign_in) LinearLayout contentLayout;

    /**
     * Optional launch extra naming the calling screen; it is read into sourceActivity with
     * "UNKNOWNNAME" as the default.
     */
    public static final String EXTRA_ACTIVITY_FROM = "extra.activity.from" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Result extra holding service.isAuthenticated(), set in onAccountNameReceived.
     */
    public static final String EXTRA_AUTH_SUCCESS = "extra.auth.success" + CloudFileExplorerActivity.class.getSimpleName();

    public static final String EXTRA_FROM_ACCOUNT_BUTTON = "extra.from.account.button" + CloudFileExplorerActivity.class.getSimpleName();

    /**
     * Created once by setupService and reused after that. Later methods requireNonNull it, so they
     * depend on setupService having run for a known type.
     */
    private CloudService cloudService;

    /**
     * Returns true only when authenticate2 accepts the provider's credentials. In that case the
     * stored account name is read from the provider's preference file, defaulting to
     * "UNKNOWNNAME". An unknown type cancels and finishes. It runs from initView and again from
     * onAccountNameReceived; the second run re-reads the name that was just saved.
     */
    private boolean setupService(){
        SharedPreferences prefs = null;
        switch (serviceType) {
            case 4:
                appKey = "unused param";
                appSecret = "unused param";

                prefs = getSharedPreferences(GoogleOAuthActivity.PREF_NAME, Context.MODE_PRIVATE);
                if (cloudService == null) {
                    cloudService = new GoogleDriveService();
                }

                break;

            case 3:
                appKey = "YOUR_EVERNOTE_CONSUMER_KEY";
                appSecret = "YOUR_EVERNOTE_CONSUMER_SECRET";
                prefs = getSharedPreferences("evernote_shared_pref", Context.MODE_PRIVATE);
                if (cloudService == null) {
                    cloudService = new EvernoteService(this);
                }
                break;

            case 2:
                // credentials for Microsoft OneDrive Signing in
                appKey = "YOUR_ONEDRIVE_CLIENT_ID";
                appSecret = "unused param";
                prefs = getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
                if (cloudService == null) cloudService = new OneDriveStorage(this, appKey);
                break;

            case 1:
                // credentials for Drop Box signing in
                appKey = "YOUR_DROPBOX_APP_KEY";
                appSecret = "YOUR_DROPBOX_APP_SECRET";
                prefs = getSharedPreferences("dropbox_shared_pref", Context.MODE_PRIVATE);
                if (cloudService == null) cloudService = new DropboxService();
                break;

            default:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return false;
        }

        // The callback is registered before authenticate2 so that results from any call made after
        // this reach this activity.
        this.cloudService.setCallback(this);
        if (this.cloudService.authenticate2(appKey, appSecret, this)) {
            accountName = prefs.getString(BrStorageServiceGeneric.KEY_ACCOUNT_NAME, "UNKNOWNNAME");
            return true;
        }

        return false;
    }

    /**
     * Empties the chosen provider's download and thumbnail folders. Thumbnails are cleaned only
     * when the download folder exists. IOExceptions are logged and swallowed, so sign-out goes on.
     * An unknown type leaves both folders null and does nothing.
     */
    private void clearCacheDirs() {
        File fileDownloadDir = null;
        File thumbnailDir = null;

        switch (serviceType) {
            case 1: {                   // Dropbox
                fileDownloadDir = TheDir.DropBoxSave.getDir();
                thumbnailDir = TheDir.DropBoxThumb.getDir();
                break;
            }
            case 2: {                   // OneDrive
                fileDownloadDir = TheDir.OneDriveSave.getDir();
                thumbnailDir = TheDir.OneDriveThumb.getDir();
                break;
            }
            case 3: {                   // Evernote
                fileDownloadDir = TheDir.EvernoteSave.getDir();
                thumbnailDir = TheDir.EvernoteThumb.getDir();
                break;
            }
            case 4: {                   // Google
                fileDownloadDir = TheDir.GoogleDriveSave.getDir();
                thumbnailDir = TheDir.GoogleDriveThumb.getDir();
                break;
            }
        }

        if (fileDownloadDir != null && fileDownloadDir.exists()) {
            try {
                FileUtils.cleanDirectory(fileDownloadDir);
            } catch (IOException e) {
                AppLog.error(THEME_CLASS,
                        String.format("clean download files in folder %s failed", fileDownloadDir.getAbsoluteFile()));
            }

            try {
                FileUtils.cleanDirectory(thumbnailDir);
            } catch (IOException e) {
                AppLog.error(THEME_CLASS,
                        String.format("clean cached thumbnails in folder %s failed", thumbnailDir.getAbsoluteFile()));
            }
        }

    }

    /**
     * Does nothing unless a tracked dialog is currently shown as a dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.getShowsDialog()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Downloads are not started from this screen, so this callback has nothing to do.
     */
    @Override
    public void onFileDownloadFinished(){}

    /**
     * 98 and 96 show the generic error, and 96 first closes the progress dialog. 1156 shows its
     * message and then signs the user out through onSignedOut.
     */
    @Override
    public void onStatusCode(int code) {
        if (98 == code) {
            showErrorDialog(
                    getResources().getString(R.string.j631_05_005),
                    getResources().getString(R.string.j631_05_004));
        } else if (96 == code) {
            dismissProgress();
            showErrorDialog(
                    getResources().getString(R.string.j631_05_005),
                    getResources().getString(R.string.j631_05_004));
        } else if (1156 == code) {

            // The single argument fills the placeholder in the formatted title.
            Object[] args = {getResources().getString(R.string.j113_03_005)};
            showErrorDialog(
                    String.format(getResources().getString(R.string.j631_05_011), args),
                    getResources().getString(R.string.j631_05_010));
            // After the message is shown, the local session and stored account are cleared as in a
            // normal sign-out.
            onSignedOut();

        }
    }

    /**
     * Hands the exception and API type to the provider's own mapper. An unknown type keeps the
     * generic default message.
     */
    private int getErrorMessageRes(Exception e, CloudStorageErrorGeneric.API_TYPE apiType) {
        int resErrorMessage = R.string.j631_05_005;
        switch (serviceType) {
            case 4:
                resErrorMessage = CloudStorageErrorGeneric.getDefaultErrorMessage(e, apiType);
                break;

            case 3:
                resErrorMessage = CloudStorageErrorGeneric.getEvernoteErrorMessage(e, apiType);
                break;

            case 2:
                resErrorMessage = CloudStorageErrorGeneric.getOneDriveErrorMessage(e, apiType);
                break;

            case 1:
                resErrorMessage = CloudStorageErrorGeneric.getDropboxErrorMessage(e, apiType);
                break;
        }
        return resErrorMessage;
    }

    @Override
    public void onAccountNameError(final Exception e) {
        if (isFinishing()) {
            return;
        }
        final int errorMessageRes = getErrorMessageRes(e, CloudStorageErrorGeneric.API_TYPE.GET_ACCOUNT);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // Each recognised resource id picks its own title and message pair. In the first
                // pair both strings are formatted with serviceName. Any other id falls through to
                // the generic pair.
                if(errorMessageRes == 2131625248) {
                    String title = String.format(getResources().getString(2131625248), serviceName);
                    String message = String.format(getResources().getString(2131625247), serviceName);
                    showSignInErrorDialog(title, message);
                } else if(errorMessageRes == 2131625264) {
                    showSignInErrorDialog(
                            getResources().getString(2131625264),
                            getResources().getString(2131625263));
                } else if(errorMessageRes == 2131625254) {
                    showSignInErrorDialog(
                            getResources().getString(2131625254),
                            getResources().getString(R.string.j631_05_004));
                } else if(errorMessageRes == 2131625256) {
                    // This branch casts e to EDAMSystemException and passes its rate-limit
                    // duration, as a string, to both format placeholders of the title.
                    String title = String.format(
                            getResources().getString(2131625256),
                            ""+((EDAMSystemException)e).getRateLimitDuration(),
                            ""+((EDAMSystemException)e).getRateLimitDuration());
                    String message = getResources().getString(2131625255);
                    showSignInErrorDialog(title, message);
                } else {
                    showSignInErrorDialog(
                            getResources().getString(R.string.j631_05_005),
                            getResources().getString(R.string.j631_05_004));
                }
            }
        });
    }

    /**
     * The listing, search and thumbnail callbacks belong to CloudServiceCallback but do nothing on
     * this screen.
     */
    @Override
    public void onSearchResults(List<CloudItem> items) {}

    @Override
    public void onFolderListed(List<CloudItem> items) {}

    @Override
    public void onThumbnailReady(File file) {}

    @Override
    public void onThumbnailFailed(Exception e) {
    }

    @Override
    public void onFileDownloadFailed(Exception e) {

    }

    @Override
    public void onListingFailed(Exception e) {}

    @Override
    public void onSignedOut() {

        if(4 == serviceType) {
            dismissProgress();
        }

        finished = true;
        CloudService service = Checks.requireNonNull(cloudService);
        service.stopDownload();
        service.stopListing();
        service.stopSearch();
        service.clearSession();

        saveAccountName(null);    // save username to shared preference
        clearLayoutMode();
        resetStateOnUi();
    }

    /**
     * Posted to the UI thread because onSignedOut can run from a service callback. Setting
     * loggedIn to false makes updateButtons show the sign-in button again.
     */
    private void resetStateOnUi(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                accountName = "";
                // accountName is emptied here, while the stored name was already cleared by
                // onSignedOut.
                loggedIn = false;
                updateButtons();
            }
        });
    }

    @Override
    public void onDismissed(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        TextView view = Checks.requireNonNull(signOutButton);

        if (SIGNOUT_DIALOG_TAG.equals(tag)) {
            if (!view.isEnabled()) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * The title string takes serviceName twice. The buttons are not drawn here; onResume draws
     * them through updateButtons.
     */
    private void initView(){
        setTitle(serviceName);
        Checks.requireNonNull(titleText).setText(
                String.format(getResources().getString(R.string.j631_01_001), serviceName, serviceName));
        loggedIn = setupService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait unless the configuration allows rotation.
        if(!getResources().getBoolean(R.bool.config_support_rotation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // Without extras there is no provider to use, so the caller gets RESULT_CANCELED.
        if (intent == null || intent.getExtras() == null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        serviceType = extras.getInt("service.type.id");
        serviceName = extras.getString("service.type.name");
        sourceActivity = extras.getString(EXTRA_ACTIVITY_FROM, "UNKNOWNNAME");
        initView();

    }

    @Override
    public void onAccountNameReceived(String name) {

        final CloudService service = Checks.requireNonNull(cloudService);
        accountName = name;
        saveAccountName(name);
        loggedIn = setupService();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if (sourceActivity.equals(AccountManagementActivity.class.getSimpleName())) {
                    updateButtons();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Every case stores the same flag; the switch only leaves it out for types
                    // other than 1 to 4.
                    switch (serviceType) {
                        case 4: {
                            bundle.putBoolean(EXTRA_AUTH_SUCCESS, service.isAuthenticated());
                            break;
                        }
                        case 3: {
                            bundle.putBoolean(EXTRA_AUTH_SUCCESS, service.isAuthenticated());
                            break;
                        }
                        case 2: {
                            bundle.putBoolean(EXTRA_AUTH_SUCCESS, service.isAuthenticated());
                            break;

                        }
                        case 1: {
                            bundle.putBoolean(EXTRA_AUTH_SUCCESS, service.isAuthenticated());
                            break;
                        }
                    }

                    bundle.putString("account_name", accountName);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    @Override
    public void onBackInvoked() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Returns false when there is no connectivity manager or no active network; otherwise it
     * returns whether the active network is available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isAvailable();
    }

    @Override
    protected void onActivityResult(
            final int requestCode, int resultCode, Intent data) {
        final CloudService service = Checks.requireNonNull(cloudService);

        Checks.requireNonNull(signInButton).setEnabled(true);

        if (resultCode != RESULT_CANCELED) {
            if (100 == requestCode) {
                if (resultCode == RESULT_OK) {
                    service.requestAccountName();
                } else if (resultCode == 2002) {
                    showSignInErrorDialog(
                            getResources().getString(2131625254),
                            getResources().getString(R.string.j631_05_004));
                } else if(resultCode != 2000) {
                    showSignInErrorDialog(
                            getResources().getString(R.string.j631_05_005),
                            getResources().getString(R.string.j631_05_004));
                }
            } else if (14390 == requestCode) {
                if (resultCode == RESULT_OK) {
                    // From account management, the token refresh and name request run on a new
                    // thread. Any other caller gets result code 2 and the screen closes.
                    if (sourceActivity.equals(AccountManagementActivity.class.getSimpleName())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                service.refreshToken();
                                service.requestAccountName();
                            }
                        }).start();
                    } else {
                        setResult(2, new Intent());
                        finish();
                    }
                } else if(resultCode == 2002){
                    showSignInErrorDialog(
                            getResources().getString(2131625254),
                            getResources().getString(2131625253));
                } else {
                    showSignInErrorDialog(
                            getResources().getString(R.string.j631_05_005),
                            getResources().getString(R.string.j631_05_004));
                }
            } else if (30000 == requestCode) {
                if(resultCode == RESULT_OK) {
                    // Unlike the branch for 14390, these calls run on the calling thread.
                    service.refreshToken();
                    service.requestAccountName();
                } else if(resultCode == 2002) {
                    showSignInErrorDialog(
                            getResources().getString(2131625254),
                            getResources().getString(2131625253));
                } else if(resultCode == 20002) {
                    // Result 20002 gets its own dialog, under its own tag, built by DialogFactory.
                    DialogFactory.createNotGoogleServiceDialog(this).show(getSupportFragmentManager(), NOT_GOOGLE_SERVICE_TAG);
                } else {
                    showSignInErrorDialog(
                            getResources().getString(R.string.j631_05_005),
                            getResources().getString(R.string.j631_05_004));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key behaves the same as onBackInvoked.
        onBackInvoked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage permission is skipped on API 34 and later or when permissions are disabled;
        // otherwise the check must pass. When it fails, nothing below runs on this resume, and the
        // buttons are not refreshed.
        super.startTopActivity(this, false);

        if (PermissionHelper.isApi34OrLater || !PermissionHelper.permissionsEnabled
                || PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, 23)) {
            TheApp.getInstance().initDirs();
            final CloudService service = Checks.requireNonNull(cloudService);
            if(1 == serviceType) {
                // For Dropbox a session only exists after coming back from login, so authPending
                // together with isAuthenticated marks a finished sign-in. The progress dialog
                // stays up until the name callback arrives.
                if (authPending && service.isAuthenticated()) {
                    service.refreshToken();
                    progressDialog = DialogFactory.createProgressDialog(this);
                    progressDialog.show(fragmentManager, PROGRESS_DIALOG_TAG);
                    service.requestAccountName();
                    authPending = false;
                }
                updateButtons();
            }
            else if(GoogleOAuthHelper.shouldStartDirectly() && 4 == serviceType) {
                // For Google with direct start, authenticate2 is asked again and only a success
                // requests the name. In every branch updateButtons then redraws the buttons from
                // loggedIn.
                if (authPending && service.authenticate2(/*appKey*/"unused", /*appSecret*/"unused", this)) {
                    service.requestAccountName();
                    authPending = false;
                }
                updateButtons();
            }
            else {
                updateButtons();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No extra state is saved, so authPending and the other fields are not kept if the
        // activity is recreated.
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes to the same preference file that setupService reads for this provider. A null name
     * clears the whole file, not just the name key. commit writes synchronously, and an unknown
     * type writes nothing.
     */
    private void saveAccountName(String name) {
        SharedPreferences prefs = null;

        switch (serviceType) {
            case 4:
                prefs = getSharedPreferences(GoogleOAuthActivity.PREF_NAME, Context.MODE_PRIVATE);
                break;

            case 3:
                prefs = getSharedPreferences("evernote_shared_pref", Context.MODE_PRIVATE);
                break;

            case 2:
                prefs = getSharedPreferences("SKYDRIVE_ACCOUNT_INFO", Context.MODE_PRIVATE);
                break;

            case 1:
                prefs = getSharedPreferences("dropbox_shared_pref", Context.MODE_PRIVATE);
                break;

            default:
                break;
        }

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (name != null) {
                editor.putString(BrStorageServiceGeneric.KEY_ACCOUNT_NAME, name);
                editor.commit();
            } else {
                editor.clear();
                editor.commit();
            }
        }
    }


    /**
     *  Show Sign Out button
     */
    private void showSignOutButton() {
        final TextView view  = Checks.requireNonNull(signInButton);
        final TextView button = Checks.requireNonNull(signOutButton);

        view.setText(accountName);
        view.setClickable(false);
        view.setTextColor(getResources().getColor(2131034136));

        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setEnabled(false);
                showSignOutConfirm();
            }
        });
    }

    /**
     *  Show Sign In button
     */
    private void showSignInButton() {
        final TextView view = Checks.requireNonNull(signInButton);
        Checks.requireNonNull(signOutButton).setVisibility(View.GONE);

        view.setText(getString(R.string.j631_01_001b));
        view.setEnabled(true);
        view.setClickable(true);
        view.setTextColor(getResources().getColor(2131034136));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignIn();
            }
        });
    }

    /**
     * The only place that switches between the two button states, based on loggedIn.
     */
    private void updateButtons() {
        if (loggedIn) {
            showSignOutButton();
        } else {
            showSignInButton();
        }
    }

    private void clearLayoutMode() {
        // Resets the shared showLayoutmode flag so the next session starts without layout mode.
        SharedPreferences setting = getSharedPreferences("storage_shared_pref", Context.MODE_PRIVATE);
        if (setting != null) {
            SharedPreferences.Editor edit = setting.edit();
            edit.putBoolean("showLayoutmode", false);
            edit.commit();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        startSignIn();
    }

    /**
     * The button is disabled so repeated taps cannot start two sign-ins; the network check turns
     * it back on. When authenticate2 accepts the credentials, the name is requested at once.
     * Otherwise login is called and the result comes back later.
     */
    private void startSignIn() {
        Checks.requireNonNull(signInButton).setEnabled(false);
        CloudService service = Checks.requireNonNull(cloudService);

        if(!isNetworkAvailable()){
            Checks.requireNonNull(signInButton).setEnabled(true);
            showNoNetworkError();
        } else {
            authPending = true;
            if (service.authenticate2(appKey, appSecret, this)) {
                progressDialog = DialogFactory.createProgressDialog(this);
                progressDialog.show(fragmentManager, PROGRESS_DIALOG_TAG);
                service.requestAccountName();
            } else {
                service.login(appKey, appSecret, this);
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Without the permission the screen just closes, with no result set here.
        finish();
    }

    @Override
    public void onSearchError(Exception e) {

    }

    /**
     * The two error helpers differ only in their tag. That tag makes onItemClick2 close the screen
     * for sign-in errors and do nothing for plain errors.
     */
    private void showSignInErrorDialog(String title, String message) {
        alertDialog = DialogFactory.createAlertDialog(this, title, message);
        alertDialog.show(fragmentManager, ERROR_SIGN_IN_TAG);
    }

    private void showErrorDialog(String title, String message) {
        alertDialog = DialogFactory.createAlertDialog(this, title, message);
        alertDialog.show(fragmentManager, ERROR_DIALOG_TAG);
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        final CloudService service = Checks.requireNonNull(cloudService);
        TextView view;
        String tag = dialog.getTag();

        if (ERROR_DIALOG_TAG.equals(tag)) {
            // the plain error dialog needs no further action
        } else if (ERROR_SIGN_IN_TAG.equals(tag)) {
            // Closes this screen with RESULT_CANCELED after making the content visible and
            // dismissing the alert.
            Checks.requireNonNull(contentLayout).setVisibility(View.VISIBLE);
            Checks.requireNonNull(alertDialog).dismiss();
            alertDialog = null;
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else if (SIGNOUT_DIALOG_TAG.equals(tag)) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Cached downloads and thumbnails are removed before sign-out in either
                    // branch. If a session exists, the service's authorization flow runs, and
                    // Google shows progress first. Without a session, onSignedOut clears local
                    // state directly.
                    clearCacheDirs();
                    if (service.authenticate2(appKey, appSecret, this)) {
                        if(serviceType == 4) {
                            progressDialog = DialogFactory.createProgressDialog(this);
                            progressDialog.show(fragmentManager, PROGRESS_DIALOG_TAG);
                        }
                        service.signOut(this);
                    } else {
                        onSignedOut();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    // Cancelling the sign-out puts the disabled sign-out button back in service.
                    view = Checks.requireNonNull(signOutButton);
                    view.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Uses the same title and message pair as a 2002 result for request codes 14390 and 30000.
     */
    private void showNoNetworkError() {
        showErrorDialog(
                getResources().getString(2131625254),
                getResources().getString(2131625253));
    }

    /**
     * The SIGNOUT_DIALOG_TAG tag on this dialog lets onItemClick2 and onDismissed handle its
     * choice and its dismissal.
     */
    private void showSignOutConfirm() {

        alertDialog = DialogFactory.createSignOutDialog(this, serviceName);
        alertDialog.show(Checks.requireNonNull(getSupportFragmentManager()), SIGNOUT_DIALOG_TAG);

    }

}
