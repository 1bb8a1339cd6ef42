/*
 * Keeps the Google OAuth state used for Drive access, through static methods only: tokens and the
 * account email live in one private SharedPreferences file. Sign-in uses buildAuthUrl for the
 * consent page and checkRedirectUri on the returned URI. Then exchangeAuthCode posts the code to
 * the token endpoint through a Retrofit client built on first use, and stores the tokens and
 * email. getAccessToken, getRefreshToken and buildCredential read them back for Drive calls.
 * revoke sends the refresh token to the revoke endpoint and then empties the file.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import network.ApiCallAdapterFactory;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.json.gson.GsonFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

public class GoogleOAuthHelper {
    private static final String prefsName = GoogleOAuthActivity.PREF_NAME;
    private static final String accountPrefKey = BrStorageServiceGeneric.accountPrefKey;

    /**
     * Removes every key in the preferences file, tokens and email alike. apply updates memory at
     * once and writes to disk in the background.
     */
    public static void clearCredentials(Context context){
        if(context == null){
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Builds the consent URL. The + signs are encoded spaces separating the three scopes, and
     * access_type=offline asks Google for a refresh token. The redirect_uri here must match the
     * one sent in exchangeAuthCode, or the token endpoint refuses the exchange.
     */
    public static String buildAuthUrl() {
        return String.format("https://accounts.google.com/o/oauth2/auth?client_id=%s&redirect_uri=%s&response_type=%s&scope=%s&access_type=%s",
            "YOUR_CLIENT_ID.apps.googleusercontent.com",
            "com.example.printapp:/oauth2redirect",
            "code",
            "email+https://www.googleapis.com/auth/gmail.readonly+https://www.googleapis.com/auth/drive.readonly",
            "offline");
    }

    /**
     * Takes the middle, dot-separated segment of the ID token, decodes it as base64url JSON and
     * saves its email claim; for "h.p.s" the segment "p" is decoded. An empty token, a token
     * without a dot, an empty payload, a missing or empty email, or unparsable JSON each end in a
     * thrown AuthorizationException.
     */
    private static void saveEmailFromIdToken(final Context context, final String idToken)
        throws AuthorizationException {
        if (context == null || TextUtils.isEmpty(idToken)) {
            throw AuthorizationException
                .fromOAuthTemplate(AuthorizationException.TokenErrorType.INVALID_TOKEN,
                    "Empty_Id_Token", "Empty Id Token", null);
        }
        String[] split = idToken.split("\\.");
        if (split == null || split.length <= 1) {
            throw AuthorizationException.TokenErrorType.INVALID_TOKEN;
        }
        final String payload = decodeJwtPayload(split[1]);
        if (TextUtils.isEmpty(payload)) {
            throw AuthorizationException.TokenErrorType.EMPTY_PAYLOAD;
        } else {
            try {
                final JSONObject jsonObject = new JSONObject(payload);
                final String email = jsonObject.getString("email");
                if (TextUtils.isEmpty(email)) {
                    throw AuthorizationException
                        .fromOAuthTemplate(AuthorizationException.TokenErrorType.INVALID_TOKEN,
                            "Empty_Email", "Empty Email", null);
                } else {
                    saveEmail(context, email);
                }
            } catch (final JSONException e) {
                throw AuthorizationException
                    .fromTemplate(AuthorizationException.TokenErrorType.INVALID_TOKEN, e);
            }
        }

    }

    /**
     * Decodes a base64url segment into a string using the platform default charset. Empty input
     * gives "", which the caller reports as an empty payload.
     */
    private static String decodeJwtPayload(String jwtEncoded) {
        String payLoad = "";
        if (TextUtils.isEmpty(jwtEncoded)) {
            return payLoad;
        }
        final byte[] bytes = Base64.decode(jwtEncoded, Base64.URL_SAFE);
        payLoad = new String(bytes);
        return payLoad;
    }

    /**
     * Returns the access token saved by saveTokens, or "" when none is stored or the context is
     * null; callers test the result with isEmpty.
     */
    public static String getAccessToken(Context context) {
        String accessToken = "";
        if(context == null){
            return accessToken;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        accessToken = preferences.getString("authtoken", "");
        return accessToken;
    }

    /**
     * Returns null unless both an access token and a refresh token are stored, which tells
     * GoogleDriveService that no Drive call can be made. The built credential holds both tokens
     * together with the client id.
     */
    public static Credential buildCredential(Context context) {
        if(context == null){
            return null;
        }

        String accessToken = getAccessToken(context);
        String refreshToken = getRefreshToken(context);
        if (org.apache.http.util.TextUtils.isEmpty(accessToken)
            || org.apache.http.util.TextUtils.isEmpty(refreshToken)) {
            return null;
        }

        GoogleCredential build = new GoogleCredential.Builder()
            .setJsonFactory(new GsonFactory())
            .setTransport(AndroidHttp.newCompatibleTransport())
            .setClientSecrets("YOUR_CLIENT_ID.apps.googleusercontent.com", "")
            .build();
        return build.setAccessToken(accessToken).setRefreshToken(refreshToken);
    }

    /**
     * Returns the refresh token saved by saveTokens, or "" when it is absent or the context is
     * null.
     */
    public static String getRefreshToken(Context context) {
        String refreshToken = "";
        if(context == null){
            return refreshToken;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        refreshToken = preferences.getString("google_oauth2_refresh_token", "");
        return refreshToken;
    }

    /**
     * Returns the single shared client, which RetrofitHolder builds the first time this is called.
     */
    private static Retrofit getRetrofit() {
        return RetrofitHolder.retrofit;
    }


    /**
     * Returns the email saved by saveEmail under the shared account key, or "" when absent.
     */
    public static String getAccountEmail(Context context) {
        String accountEmail = "";
        if (context == null) {
            return accountEmail;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        accountEmail = preferences.getString(accountPrefKey, "");
        return accountEmail;
    }

    /**
     * Returns normally only on 200; any other code becomes a thrown error. A 400 body is parsed
     * for its JSON error field, for example {"error":"invalid_grant"}, and mapped by
     * fromErrorCode. A missing or unreadable body gives UNKNOWN_ERROR, and non-JSON gives
     * MALFORMED_RESPONSE. Codes 401 to 499 give CLIENT_ERROR, codes above 500 give SERVER_ERROR,
     * and anything else, such as 302, gives UNKNOWN_ERROR.
     */
    private static <T> void throwOnError(Response<T> resp)
        throws AuthorizationException {
        int code = resp.code();
        if (code == 200) {
            return;
        }

        if (code == 400) {
            try {
                final String string = resp.errorBody().string();
                final JSONObject jsonObject = new JSONObject(string);
                final String errorCode = jsonObject.optString("error", null);
                throw AuthorizationException.HttpErrorType.fromErrorCode(errorCode);
            } catch (final NullPointerException e) {
                throw AuthorizationException.HttpErrorType.UNKNOWN_ERROR;
            } catch (final IOException e) {
                throw AuthorizationException.HttpErrorType.UNKNOWN_ERROR;
            } catch (final JSONException e) {
                throw AuthorizationException.TokenErrorType.MALFORMED_RESPONSE;
            }
        } else if (code > 400 && code < 500) {
            throw AuthorizationException.HttpErrorType.CLIENT_ERROR;
        } else if (code > 500) {
            throw AuthorizationException.TokenErrorType.SERVER_ERROR;
        } else {
            throw AuthorizationException.HttpErrorType.UNKNOWN_ERROR;
        }
    }

    /**
     * Always returns false, so login starts the OAuth activity for a result.
     */
    public static boolean shouldStartDirectly() {
        return false;
    }

    /**
     * Pulls the authorization code out of the redirect URI, trades it at the token endpoint for
     * tokens and saves them, then saves the email from the ID token. For
     * "...oauth2redirect?code=abc&scope=email", start is five characters past "code=", end is at
     * the "&", and the code is "abc".
     */
    public static void exchangeAuthCode(Context context, String redirectUri)
        throws AuthorizationException {
        if (context == null || TextUtils.isEmpty(redirectUri)) {
            throw AuthorizationException
                .fromOAuthTemplate(AuthorizationException.HttpErrorType.UNKNOWN_ERROR,
                    "Invalid_Authrization_Code", "Invalid Authrization Code", null);
        }
        // The code runs from "code=" up to the next "&", or to the end of the URI when it is the
        // last parameter. A missing "code=" is rejected.
        final int index = redirectUri.indexOf("code=");
        final int start = index + 5;
        final int amp = redirectUri.indexOf("&", start);
        final int end = amp < 0 ? redirectUri.length() : amp;
        final int length = redirectUri.length();
        if (index >= 0 && start <= end && start <= length && end <= length) {
            String code = redirectUri.substring(start, end);
            if (TextUtils.isEmpty(code)) {
                throw AuthorizationException
                    .fromOAuthTemplate(AuthorizationException.HttpErrorType.UNKNOWN_ERROR,
                        "Invalid_Authrization_Code", "Invalid Authrization Code", null);
            }

            try {
                GoogleOAuthApi googleOAuthApi = getRetrofit().create(GoogleOAuthApi.class);
                Map<String, String> params = new HashMap<>();
                params.put("code", code);
                params.put("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com");
                params.put("client_secret", "");
                params.put("redirect_uri", "com.example.printapp:/oauth2redirect");
                params.put("grant_type", "authorization_code");
                Response<TokenResponse> response = googleOAuthApi.requestToken(params).execute();
                // throwOnError always throws here, because the code isn't 200, so a failed
                // exchange never reaches the save steps.
                if(response.code() != 200){
                    throwOnError(response);
                }
                TokenResponse tokenResponse = response.body();
                if(tokenResponse == null) {
                    throw AuthorizationException
                        .fromOAuthTemplate(AuthorizationException.TokenErrorType.EMPTY_TOKEN,
                            "Empty_Token_Info", "Empty Token Info", null);
                }

                // Tokens are saved before the email, so a bad ID token still leaves the tokens
                // stored while this call throws.
                saveTokens(context, tokenResponse);
                saveEmailFromIdToken(context,tokenResponse.getIdToken());
                return;
            }catch(final SocketTimeoutException e){
                throw AuthorizationException.TokenErrorType.NETWORK_ERROR;
            } catch (final UnknownHostException e) {
                throw AuthorizationException.TokenErrorType.NETWORK_ERROR;
            } catch (final IOException e) {
                throw AuthorizationException
                    .fromTemplate(AuthorizationException.HttpErrorType.UNKNOWN_ERROR,e);
            }
        } else {
            throw AuthorizationException
                .fromOAuthTemplate(AuthorizationException.HttpErrorType.UNKNOWN_ERROR,
                    "Invalid_Authrization_Code", "Invalid Authrization Code", null);
        }
    }

    /**
     * Sends the stored refresh token to the revoke endpoint, then clears every stored credential
     * even when the request fails. Without a refresh token it throws before the try, so nothing is
     * cleared in that case. No HTTP status makes it throw.
     */
    public static void revoke(Context context) throws AuthorizationException{
        if(context == null || TextUtils.isEmpty(getRefreshToken(context))){
            throw AuthorizationException
                .fromOAuthTemplate(AuthorizationException.HttpErrorType.UNKNOWN_ERROR,
                    "Empty_Refresh_Token", "Empty Refresh Token", null);
        }

        String refreshToken = getRefreshToken(context);
        try {
            GoogleOAuthApi googleOAuthApi = getRetrofit().create(GoogleOAuthApi.class);
            Response<Void> response = googleOAuthApi.revokeToken(refreshToken).execute();
            response.code();
        }catch(final SocketTimeoutException e) {
            throw AuthorizationException.TokenErrorType.NETWORK_ERROR;
        } catch (final UnknownHostException e) {
            throw AuthorizationException.TokenErrorType.NETWORK_ERROR;
        } catch (final IOException e) {
            throw AuthorizationException
                .fromTemplate(AuthorizationException.HttpErrorType.UNKNOWN_ERROR,e);
        }finally {
            clearCredentials(context);
        }
    }

    /**
     * Stores the token response with the save time in milliseconds. expires_in is in seconds, so
     * the access token lapses near save time plus expires_in × 1000; 3600 gives one hour. A null
     * refresh token removes that key, after which buildCredential returns null.
     */
    public static void saveTokens(Context context, TokenResponse tokenResponse) {
        if(context == null || tokenResponse == null){
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        edit.putString("authtoken", tokenResponse.getAccessToken());
        edit.putString("google_oauth2_refresh_token", tokenResponse.getRefreshToken());
        edit.putInt("google_oauth2_expires_in", tokenResponse.getExpiresIn());
        edit.putLong("google_oauth2_save_access_token_time", System.currentTimeMillis());
        edit.apply();
    }

    /**
     * Stores the email under the account key shared with BrStorageServiceGeneric. An empty email
     * is ignored, so any earlier value is kept.
     */
    public static void saveEmail(Context context, String email) {
        if(context == null || TextUtils.isEmpty(email)){
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(accountPrefKey,email);
        edit.apply();
    }

    /**
     * Throws when the redirect URI is null or carries an error parameter, as it does when the user
     * denies consent. The presence of a code is checked later, by exchangeAuthCode.
     */
    public static void checkRedirectUri(final Uri uri) throws AuthorizationException{
        if(uri == null){
            throw AuthorizationException.fromOAuthTemplate(
                AuthorizationException.RequestErrorType.INVALID_REQUEST, "Empty_Response_Uri", "Empty Response Uri", null);
        }
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames != null && queryParameterNames.contains("error")){
            throw AuthorizationException.fromOAuthRedirect(uri);
        }
    }

    /**
     * Holds the Retrofit client so the JVM builds it only once, on first use by getRetrofit. The
     * base URL ends in a slash because Retrofit requires one to resolve the relative paths in
     * GoogleOAuthApi.
     */
    private static class RetrofitHolder {
        private static final Retrofit retrofit = new Retrofit.Builder().baseUrl("https://accounts.google.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ApiCallAdapterFactory.create()).build();
    }


}
