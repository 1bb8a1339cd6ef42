/*
 * Drives the app under Robolectric from the info screen through account management to several
 * cloud services' sign-in screens, and checks what pressing Sign In leads to: another screen, an
 * error message, an unchanged signed-out state, or a token request. The AppHost steps the app's
 * screens and threads. signIn walks the menus and presses the button, and signedIn reads the
 * account key from a service's preferences file. The Google token test swaps the JVM-wide default
 * ProxySelector for one aimed at a local ServerSocket and restores it in finally. The time-stamp
 * test saves and restores the default time zone the same way.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive.OneDriveProgressActivity;
import com.obvovan.mfc.brprint.v2.ui.top.AccountManagementActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopStart;

import host.AppHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Info, Account Management, a cloud service, Sign In: how each service's sign-in starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudSignInTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and no app
     * state carries over.
     */
    private final AppHost host = new AppHost();

    /**
     * Taps the account management row on the info screen, then the row showing the given service's
     * name, waiting up to 10 s for each screen. It then presses the sign-in button and returns the
     * sign-in screen, so callers can inspect what it started or shows.
     */
    private Activity signIn(int serviceNameId) throws Exception {
        Activity info = TopStart.info(host);
        TopStart.clickRow(host, info, R.id.accountListView, info.getString(R.string.title_main_settings_account_management));
        Activity accounts = host.runUntil(AccountManagementActivity.class.getName(), 10000);
        TopStart.clickRow(host, accounts, R.id.account_management_listview, accounts.getString(serviceNameId));
        Activity signIn = host.runUntil(CloudServiceSignInActivity.class.getName(), 10000);
        assertEquals(CloudServiceSignInActivity.class, signIn.getClass());
        Thread.sleep(300);
        host.click(signIn, "sign_in_button");
        return signIn;
    }

    /**
     * A service counts as signed in only when its preferences file holds a non-empty value under
     * the account key; a missing key reads as the empty default, which gives false.
     */
    private static boolean signedIn(Activity activity, String prefs) {
        return !activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(BrStorageServiceGeneric.accountPrefKey, "").isEmpty();
    }

    @Test
    public void dropboxHandsOverToItsAuthScreen() throws Exception {
        Activity signIn = signIn(R.string.bsgs_request_all_scanner_activity_dropbox);
        // Robolectric records started activities instead of running them, so the hand-over is read
        // from the sign-in screen's queue of started intents.
        Intent auth = shadowOf(signIn).getNextStartedActivity();
        assertEquals("com.dropbox.core.android.AuthActivity", auth.getComponent().getClassName());
    }

    @Test
    public void oneDriveAnswersNotSignedIn() throws Exception {
        Activity signIn = signIn(R.string.bsgs_request_all_scanner_activity_skydrive);
        // The progress screen must come up, and then control must return to the same sign-in
        // instance, not a new one.
        assertEquals(OneDriveProgressActivity.class, host.runUntil(OneDriveProgressActivity.class.getName(), 10000).getClass());
        assertEquals(signIn, host.runUntil(CloudServiceSignInActivity.class.getName(), 10000));
        // Runs pending work so the error text posted after the return is on screen before describe
        // reads it.
        host.idle();
        assertTrue(host.describe(signIn).contains(signIn.getString(R.string.ml_msg_error_cloudservice_cannot_connect_to_server)));
        assertFalse(signedIn(signIn, "SKYDRIVE_ACCOUNT_INFO"));
    }

    @Test
    public void evernoteStaysSignedOut() throws Exception {
        Activity signIn = signIn(R.string.bsgs_request_all_scanner_activity_evernote);
        assertEquals(signIn, host.runUntil(CloudServiceSignInActivity.class.getName(), 10000));
        // The button stays enabled, so the user can press it again.
        assertTrue(signIn.findViewById(R.id.sign_in_button).isEnabled());
        assertFalse(signedIn(signIn, "evernote_shared_pref"));
    }

    @Test
    public void signInCanBeTriedAgainAfterTheNoNetworkError() throws Exception {
        // Clearing the active network before signIn means the press already runs with no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity signIn = signIn(R.string.bsgs_request_all_scanner_activity_evernote);
        host.idle();
        assertTrue(host.describe(signIn).contains(signIn.getString(R.string.cloud_no_network_message)));
        assertTrue(signIn.findViewById(R.id.sign_in_button).isEnabled());
    }

    /** The browser's redirect hands the code back; the token request goes out through a proxy on this machine. */
    @Test
    public void googleExchangesTheCodeForTokens() throws Exception {
        Activity signIn = signIn(R.string.bsgs_request_all_scanner_activity_generic);
        Activity oauth = host.runUntil(GoogleOAuthActivity.class.getName(), 10000);
        // The OAuth screen opens the browser with a view intent; only the action and host are
        // checked, not the query.
        Intent browser = shadowOf(oauth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("accounts.google.com", browser.getData().getHost());

        // Kept so finally can put the JVM-wide default back; otherwise later tests' connections
        // would go to a closed socket.
        ProxySelector system = ProxySelector.getDefault();
        // Port 0 lets the system pick a free port, and the backlog is 1. The socket binds to the
        // device.address property, with loopback as the fallback.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("device.address", "127.0.0.1")))) {
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // Every URI goes to the local socket as an HTTP proxy, so an https request
                    // opens with a CONNECT line that names its host.
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            // the first line of the first request for the accounts host (other requests of the app are let go)
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                // Each connection is closed by try-with-resources after its first line is read,
                // and the loop waits for the next one until a line names the accounts host. An
                // IOException, such as the socket closing in the finally path, ends the loop with
                // its text, and that text then fails the assertEquals.
                while (true) {
                    try (Socket client = proxy.accept()) {
                        String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                        if (line != null && line.contains("accounts.google.com")) {
                            return line;
                        }
                    } catch (IOException e) {
                        return e.toString();
                    }
                }
            });
            // The calls follow the order in which the platform delivers a new intent to a running
            // activity: pause, then onNewIntent, then resume. The redirect carries the code that
            // the screen exchanges.
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(oauth);
            instrumentation.callActivityOnNewIntent(oauth, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("com.example.printapp:/oauth2redirect?code=4/test-code&scope=email")));
            instrumentation.callActivityOnResume(oauth);
            // Waits up to 20 s for the proxy thread. The line must be a tunnel to port 443, which
            // shows the exchange went out over https.
            assertEquals("CONNECT accounts.google.com:443 HTTP/1.1", request.get(20, TimeUnit.SECONDS));
        } finally {
            ProxySelector.setDefault(system);
        }
        // The accepted connection was closed after its first line, so the token request gets no
        // answer. The flow returns to the same sign-in screen with no account stored.
        assertEquals(signIn, host.runUntil(CloudServiceSignInActivity.class.getName(), 20000));
        assertFalse(signedIn(signIn, GoogleOAuthActivity.PREF_NAME));
        host.screenshot(signIn, new File("target/screens/cloud-CloudServiceSignInActivity.png"));
    }

    /** Google's sign-in asked for by the file list, once Google handed the tokens back, reports the service signed in. */
    @Test
    public void googleSignInForTheFileListReportsItSignedIn() throws Exception {
        TopStart.top(host);
        // Opens the sign-in screen directly, the way the file list asks for it: service type 4
        // with its name, and the origin extra naming CloudFileExplorerActivity.
        Intent ask = new Intent(host.app(), CloudServiceSignInActivity.class)
                .putExtra("service.type.id", 4)
                .putExtra("service.type.name", "Google Drive")
                .putExtra(CloudServiceSignInActivity.EXTRA_ACTIVITY_FROM, CloudFileExplorerActivity.class.getSimpleName());
        Activity signIn = host.deliver(ask);
        Thread.sleep(300);
        host.click(signIn, "sign_in_button");
        Activity oauth = host.runUntil(GoogleOAuthActivity.class.getName(), 10000);
        // what the code exchange stores and answers when Google gives the tokens
        oauth.getSharedPreferences(GoogleOAuthActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("authtoken", "access-token")
                .putString("google_oauth2_refresh_token", "refresh-token")
                .putString(BrStorageServiceGeneric.accountPrefKey, "user@example.com")
                .commit();
        // The tokens and account are committed before the OAuth screen finishes with RESULT_OK, so
        // they are already stored when the sign-in screen handles the result.
        oauth.setResult(Activity.RESULT_OK);
        oauth.finish();
        host.runUntil(CloudServiceSignInActivity.class.getName(), 10000);
        assertTrue(signIn.isFinishing());
        // The sign-in screen must finish and pass RESULT_OK back. Because getBooleanExtra defaults
        // to false, a missing success extra fails the check.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(shadowOf(signIn).getResultIntent().getBooleanExtra(CloudServiceSignInActivity.EXTRA_AUTH_SUCCESS, false));
    }

    /** A cloud file's time stamp ending in Z is read as UTC on a device in another zone. */
    @Test
    public void aUtcTimeStampIsReadAsUtc() {
        // The default zone is JVM-wide, so it is restored in finally even when the assertion
        // fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // Tokyo is nine hours ahead of UTC. If the trailing Z were ignored and the text read
            // as Tokyo time, getTime would come out 32,400,000 ms smaller than expected.
            assertEquals(1704164645000L, BrStorageServiceGeneric.parseIsoDate("2024-01-02T03:04:05Z").getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
