/*
 * Signs the app's one OneDrive account in and out through the Live SDK and authorizes Graph
 * requests with the signed-in session. login stores a connected session in the static field and
 * reports success, while logout clears that field first and then asks the Live client to sign out.
 * authenticateRequest reads the shared field for each request, so sign-in must finish before any
 * Graph call, or the call fails as Unauthenticated. Results reach the caller only through the
 * ICallback given to login or logout.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.onedrive;

import android.app.Activity;
import android.app.Application;

import com.obvovan.mfc.brprint.R;
import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;
import java.util.List;

/**
 * OneDrive sign-in for the Graph client of OneDriveStorage: signs in through the Live SDK and adds
 * the session's access token to every Graph request. The session is shared by all instances, as
 * the app holds one OneDrive account; without it a request fails as Unauthenticated.
 */
public class OneDriveAuthenticationAdapter implements IAuthenticationProvider {

    /**
     * The permissions requested at each login.
     */
    private static final List<String> SCOPES = Arrays.asList("wl.signin", "wl.offline_access", "onedrive.readonly");

    /**
     * Static, so every adapter instance sees the same session; null means signed out, which is
     * what hasAuth and authenticateRequest test.
     */
    private static LiveConnectSession session;

    private final LiveAuthClient authClient;

    public OneDriveAuthenticationAdapter(Application application, String clientId) {
        authClient = new LiveAuthClient(application, clientId);
    }

    public boolean hasAuth() {
        return session != null;
    }

    public void login(Activity activity, final ICallback<Void> callback) {
        authClient.login(activity.getString(R.string.common_dlg_msg_processing), activity, SCOPES, new LiveAuthListener() {
            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession connectSession, Object userState) {
                // A CONNECTED status that comes without a session object is also treated as not
                // signed in, and is reported as AuthenticationCancelled rather than
                // AuthenticationFailure.
                if (status == LiveStatus.CONNECTED && connectSession != null) {
                    session = connectSession;
                    callback.success(null);
                } else {
                    callback.failure(new ClientException("Sign-in was not completed", null, GraphErrorCodes.AuthenticationCancelled));
                }
            }

            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                callback.failure(new ClientException(exception.getMessage(), exception, GraphErrorCodes.AuthenticationFailure));
            }
        });
    }

    public void logout(final ICallback<Void> callback) {
        // Cleared before the Live sign-out runs, so requests fail as Unauthenticated at once, even
        // if the sign-out later reports an error.
        session = null;
        authClient.logout(new LiveAuthListener() {
            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession connectSession, Object userState) {
                // Success is reported whatever status the Live client passes back.
                callback.success(null);
            }

            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                callback.failure(new ClientException(exception.getMessage(), exception, GraphErrorCodes.AuthenticationFailure));
            }
        });
    }

    @Override
    public void authenticateRequest(IHttpRequest request) {
        // Read once into a local, so the null check and the header use the same session even if
        // logout clears the field in between.
        LiveConnectSession current = session;
        if (current == null) {
            throw new ClientException("Not signed in to OneDrive", null, GraphErrorCodes.Unauthenticated);
        }
        request.addHeader("Authorization", "bearer " + current.getAccessToken());
    }
}
