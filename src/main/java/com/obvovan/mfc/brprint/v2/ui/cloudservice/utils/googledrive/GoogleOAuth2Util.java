/*
 * Runs the OAuth 2 authorization-code flow against Google's account server and keeps the results
 * in one private SharedPreferences file. A caller builds the consent URL with createOAuth2Uri and
 * checks the redirect with verifyOAuthResponseUri. It then passes the redirect query to
 * requestOAuth2TokenInfo, which exchanges the code, stores the access token, refresh token,
 * lifetime and save time, and takes the email from the ID token. Later, shouldRefreshAccessToken
 * compares the stored lifetime with the clock, refreshOAuth2TokenInfo renews the access token from
 * the stored refresh token, and getCendential wraps the stored pair for the Google client library.
 * revokeOAuth2TokenInfo revokes the refresh token and wipes the file whatever the outcome; every
 * network method blocks on execute(), so none may run on the main thread.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import network.ApiCallAdapterFactory;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds only static methods and constants; all mutable state lives in the preference file, so any
 * Context from the same app sees the same tokens.
 */
public class GoogleOAuth2Util {

    private static final String TAG = "GoogleOAuthUtil";

    /**
     * Every token method builds its GoogleOAuthApi service from this one shared Retrofit instance,
     * so connection settings are set up once.
     */
    private static final Retrofit getRetrofit() {
        return RetrofitHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE once, thread-safely, the first time getRetrofit
     * touches this class, so no explicit locking is needed.
     */
    private static class RetrofitHolder {

        /**
         * Paths declared in GoogleOAuthApi resolve against this base; Retrofit rejects a base URL
         * that lacks the trailing slash.
         */
        private static final Retrofit INSTANCE
                = new Retrofit.Builder()
                .baseUrl("https://accounts.google.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ApiCallAdapterFactory.create())
                .build();
    }

    private static final String KEY_REDIRECT_URI = "redirect_uri";
    /**
     * Sent both in the consent URL and in the code exchange; OAuth requires the two to be
     * identical, or the token endpoint refuses the code.
     */
    private static final String VALUE_REDIRECT_URI = "com.obvovan.mfc.brprint:/oauth2redirect";

    private static final String KEY_GRANT_TYPE = "grant_type";
    private static final String VALUE_GRANT_TYPE = "authorization_code";
    /**
     * Same endpoint and same options map as the code exchange; only the grant type and the
     * credential field (refresh_token instead of code) differ.
     */
    private static final String VALUE_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    private static final String KEY_CLIENT_ID = "client_id";
    private static final String VALUE_CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String VALUE_CLIENT_SECRET = "";

    private static final String KEY_CODE = "code";
    private static final String AND_SEPERATOR = "&";
    /**
     * Marks the start of the authorization code inside the redirect query that
     * requestOAuth2TokenInfo receives.
     */
    private static final String TEMP_CODE_PREIFX = KEY_CODE + "=";

    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private static final String SHARED_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN
            = "google_oauth2_refresh_token";
    private static final String SHARED_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN = "authtoken";
    private static final String SHARED_KEY_GOOGLE_OAUTH2_EXPIRES_IN = "google_oauth2_expires_in";
    private static final String SHARED_KEY_GOOGLE_OAUTH2_SAVE_ACCESS_TOKEN_TIME
            = "google_oauth2_save_access_token_time";
    /**
     * The key and file name come from other classes, so renaming them there changes where this
     * class reads and writes the email and tokens.
     */
    private static final String SHARED_KEY_GOOGLE_USER_EMAIL
            = BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME;
    private static final String SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO
            = GoogleOAuthActivity.PREF_NAME;

    /**
     * The server sends the token lifetime in seconds, while save times come from
     * System.currentTimeMillis, so this converts between them.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // 5 min margin before the access token expires
    private static final long SHOULD_REFRESH_ACCESS_TOKEN_THRESHOLD_MILLISECONDS
            = 5 * 60 * MILLISECONDS_PER_SECOND;

    private static final String RESPONSE_TYPE = "code";
    private static final String ACCESS_TYPE = "offline";
    /**
     * Scopes are joined with '+', which a query string decodes as spaces, the separator OAuth
     * expects between scopes.
     */
    private static final String OAUTH_SCOPE
            = "email+https://www.googleapis.com/auth/gmail.readonly"
            + "+https://www.googleapis.com/auth/drive.readonly";
    /**
     * The five %s slots are filled in order by createOAuth2Uri; String.format inserts the values
     * as they are, with no URL encoding.
     */
    private static final String OAUTH_URI = "https://accounts.google.com/o/oauth2/auth"
            + "?client_id=%s"
            + "&redirect_uri=%s"
            + "&response_type=%s"
            + "&scope=%s"
            + "&access_type=%s";

    /**
     * The offline access type asks the server to issue a refresh token with the first code
     * exchange; without one, refreshOAuth2TokenInfo and revokeOAuth2TokenInfo fail with
     * Empty_Refresh_Token.
     */
    public static String createOAuth2Uri() {
        return String.format(OAUTH_URI,
                VALUE_CLIENT_ID,
                VALUE_REDIRECT_URI,
                RESPONSE_TYPE,
                OAUTH_SCOPE,
                ACCESS_TYPE);
    }

    /**
     * Fails only for a null redirect or one carrying an "error" parameter; a redirect with neither
     * an error nor a code passes, and requestOAuth2TokenInfo rejects it later.
     */
    public static void verifyOAuthResponseUri(Uri uri) throws AuthorizationException {

        if (uri == null) {
            throw AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.AuthorizationRequestErrors.OTHER,
                    "Empty_Response_Uri",
                    "Empty Response Uri",
                    null);
        }

        if (uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains("error")) {
            throw AuthorizationException.fromOAuthRedirect(uri);
        }
    }

    /**
     * Tokens are saved before the ID token is decoded, so a failure in the ID token or email step
     * still leaves the tokens stored while the caller receives an exception.
     */
    public static void requestOAuth2TokenInfo(Context context, String serverAuthorizationCode)
            throws AuthorizationException {

        if (context == null || TextUtils.isEmpty(serverAuthorizationCode)) {
            throw AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER,
                    "Invalid_Authrization_Code",
                    "Invalid Authrization Code",
                    null);
        }
        // The input is the whole redirect query, not the bare code; the code is the text between
        // "code=" and the next "&", or the end when it is the last parameter.
        int indexOfAuthorizationCode = serverAuthorizationCode.indexOf(TEMP_CODE_PREIFX)
                + TEMP_CODE_PREIFX.length();
        // The search starts after the prefix so an earlier '&' is not taken as the end; for
        // "state=x&code=abc" the start is 13, no '&' follows, the end becomes 16 and the code is
        // "abc".
        int indexOfAnd = serverAuthorizationCode.indexOf(AND_SEPERATOR, indexOfAuthorizationCode);
        int indexOfLastString = serverAuthorizationCode.length();
        if (indexOfAnd < 0) {
            indexOfAnd = indexOfLastString;
        }
        // Rejects a missing "code=" and an empty code: "code=abc" and "code=abc&scope=x" both
        // yield "abc".
        if (!serverAuthorizationCode.contains(TEMP_CODE_PREIFX)
                || indexOfAuthorizationCode > indexOfAnd
                || indexOfAuthorizationCode > indexOfLastString
                || indexOfAnd > indexOfLastString
                || TextUtils.isEmpty(serverAuthorizationCode.substring(indexOfAuthorizationCode,
                indexOfAnd))) {

            // When "code=" is absent, indexOf returns -1 and the start becomes 4, a meaningless
            // position, which is why the contains test comes first among the conditions.
            throw AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER,
                    "Invalid_Authrization_Code",
                    "Invalid Authrization Code",
                    null);
        }
        String authorizationCode = serverAuthorizationCode
                .substring(indexOfAuthorizationCode, indexOfAnd);

        try {
            // execute() performs the request synchronously on the calling thread; Android throws
            // NetworkOnMainThreadException if this runs on the main thread.
            GoogleOAuthApi service
                    = getRetrofit().create(GoogleOAuthApi.class);
            Map<String, String> options = new HashMap<>();
            options.put(KEY_CODE, authorizationCode);
            options.put(KEY_CLIENT_ID, VALUE_CLIENT_ID);
            options.put(KEY_CLIENT_SECRET, VALUE_CLIENT_SECRET);
            options.put(KEY_REDIRECT_URI, VALUE_REDIRECT_URI);
            options.put(KEY_GRANT_TYPE, VALUE_GRANT_TYPE);
            Response<TokenResponse> response
                    = service.requestToken(options).execute();

            // Throws for every status except 200, so the body below is read only from a successful
            // response.
            handleTokenRequestErrorResponse(response);

            TokenResponse oauth2Response = response.body();
            if (oauth2Response == null) {
                throw AuthorizationException.fromOAuthTemplate(
                        AuthorizationException.GeneralErrors.TOKEN_RESPONSE_CONSTRUCTION_ERROR,
                        "Empty_Token_Info",
                        "Empty Token Info",
                        null);
            }
            // Writes all four stored values together; shouldRefreshAccessToken later relies on the
            // lifetime and save time recorded here.
            saveOAuth2TokenInfo(context, oauth2Response);

            String idToken = oauth2Response.getIdToken();
            decodeAndSaveIdToken(context, idToken);

        } catch (SocketTimeoutException e) {
            // Timeouts and DNS failures map to the shared NETWORK_ERROR constant; these catches
            // must stay before IOException, their superclass, because Java rejects a subclass
            // catch placed after it.
            throw AuthorizationException.GeneralErrors.NETWORK_ERROR;

        } catch (UnknownHostException e) {
            throw AuthorizationException.GeneralErrors.NETWORK_ERROR;

        } catch (IOException e) {
            // Any other I/O failure is wrapped with its cause under the generic token-request
            // error.
            throw AuthorizationException.fromTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER, e);
        }
    }

    /**
     * Needs a stored refresh token from an earlier requestOAuth2TokenInfo; it rewrites the access
     * token, lifetime and save time, and touches the refresh token only when the server returns a
     * new one.
     */
    public static void refreshOAuth2TokenInfo(Context context) throws AuthorizationException {

        if (context == null || TextUtils.isEmpty(getRefreshToken(context))) {
            throw AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER,
                    "Empty_Refresh_Token",
                    "Empty Refresh Token",
                    null);
        }
        String refreshToken = getRefreshToken(context);

        try {
            GoogleOAuthApi service
                    = getRetrofit().create(GoogleOAuthApi.class);
            Map<String, String> options = new HashMap<>();
            options.put(KEY_CLIENT_ID, VALUE_CLIENT_ID);
            options.put(KEY_CLIENT_SECRET, VALUE_CLIENT_SECRET);
            options.put(KEY_REFRESH_TOKEN, refreshToken);
            options.put(KEY_GRANT_TYPE, VALUE_GRANT_TYPE_REFRESH_TOKEN);
            Response<TokenResponse> response
                    = service.requestToken(options).execute();

            handleTokenRequestErrorResponse(response);

            TokenResponse oauth2Response = response.body();
            if (oauth2Response == null) {
                throw AuthorizationException.fromOAuthTemplate(
                        AuthorizationException.GeneralErrors.TOKEN_RESPONSE_CONSTRUCTION_ERROR,
                        "Empty_Token_Info",
                        "Empty Token Info",
                        null);
            }

            // saveAccessToken leaves the stored refresh token alone, so a refresh response that
            // omits refresh_token does not erase it.
            saveAccessToken(context, oauth2Response);

            String newRefreshToken = oauth2Response.getRefreshToken();
            // Example: the stored token is "r1"; a response without a refresh token keeps "r1",
            // one echoing "r1" writes nothing, and one carrying "r2" replaces it.
            if (!TextUtils.isEmpty(newRefreshToken) && !newRefreshToken.equals(refreshToken)) {
                saveRefreshTokenIfChanged(context, oauth2Response);
            }

        } catch (SocketTimeoutException e) {
            throw AuthorizationException.GeneralErrors.NETWORK_ERROR;

        } catch (UnknownHostException e) {
            throw AuthorizationException.GeneralErrors.NETWORK_ERROR;

        } catch (IOException e) {
            throw AuthorizationException.fromTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER, e);
        }
    }

    /**
     * The response status is never checked, and the finally block clears local storage on success,
     * on a server refusal and on a network failure alike, so the user is signed out locally in
     * every case.
     */
    public static void revokeOAuth2TokenInfo(Context context) throws AuthorizationException {

        if (context == null || TextUtils.isEmpty(getRefreshToken(context))) {
            throw AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER,
                    "Empty_Refresh_Token",
                    "Empty Refresh Token",
                    null);
        }
        String refreshToken = getRefreshToken(context);

        try {
            GoogleOAuthApi service
                    = getRetrofit().create(GoogleOAuthApi.class);
            service.revokeToken(refreshToken).execute();

        } catch (SocketTimeoutException e) {
            throw AuthorizationException.GeneralErrors.NETWORK_ERROR;

        } catch (UnknownHostException e) {
            throw AuthorizationException.GeneralErrors.NETWORK_ERROR;

        } catch (IOException e) {
            throw AuthorizationException.fromTemplate(
                    AuthorizationException.TokenRequestErrors.OTHER, e);

        } finally {
            // clear() drops every key in the file, including the email and the expiry data, not
            // just the tokens.
            clearOAuth2TokenInfo(context);
        }
    }

    private static final int HTTP_RESPONSE_CODE_OK = 200;
    private static final int HTTP_RESPONSE_BAD_REQUEST = 400;

    /**
     * Returns only for 200 and otherwise always throws. For example, 401 gives CLIENT_ERROR, 503
     * gives SERVER_ERROR, 204 or 302 gives OTHER, and 400 has its JSON body parsed.
     */
    private static <T> void handleTokenRequestErrorResponse(Response<T> response)
            throws AuthorizationException {

        int statusCode = response.code();
        if (statusCode == HTTP_RESPONSE_CODE_OK) { // http 200
            return;
        }

        // Only 400 falls through to the body parsing; OAuth token endpoints report errors such as
        // invalid_grant in that response's "error" field.
        if (statusCode != HTTP_RESPONSE_BAD_REQUEST) {

            if (statusCode > HTTP_RESPONSE_BAD_REQUEST && statusCode < 500) {
                throw AuthorizationException.TokenRequestErrors.CLIENT_ERROR;

            } else if (statusCode >= 500) {
                throw AuthorizationException.GeneralErrors.SERVER_ERROR;

            } else {
                throw AuthorizationException.TokenRequestErrors.OTHER;
            }
        }

        try {
            // The "error" field's value goes to TokenRequestErrors.byString and whatever it
            // returns is thrown; a null errorBody() surfaces as the NullPointerException caught
            // below and becomes OTHER.
            String errorJsonString = response.errorBody().string();
            throw AuthorizationException.TokenRequestErrors
                    .byString(JsonUtil.getStringIfDefined(new JSONObject(errorJsonString), "error"));

        } catch (NullPointerException e) {
            throw AuthorizationException.TokenRequestErrors.OTHER;

        } catch (IOException e) {
            throw AuthorizationException.TokenRequestErrors.OTHER;

        } catch (JSONException e) {
            throw AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR;
        }
    }

    /**
     * A null context or response is ignored silently. apply() makes the values visible to the
     * getters at once and writes them to disk in the background.
     */
    public static void saveOAuth2TokenInfo(Context context, TokenResponse oAuth2Response) {

        if (context == null || oAuth2Response == null) {
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(
                SHARED_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, oAuth2Response.getAccessToken());
        editor.putString(
                SHARED_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, oAuth2Response.getRefreshToken());
        editor.putInt(
                SHARED_KEY_GOOGLE_OAUTH2_EXPIRES_IN, oAuth2Response.getExpiresIn());
        editor.putLong(
                SHARED_KEY_GOOGLE_OAUTH2_SAVE_ACCESS_TOKEN_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Leaves the file empty, so afterwards getAccessToken and getRefreshToken return "" and
     * shouldRefreshAccessToken returns true.
     */
    public static void clearOAuth2TokenInfo(Context context) {

        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Same as saveOAuth2TokenInfo minus the refresh token; used after a refresh, whose response
     * may carry no refresh token.
     */
    public static void saveAccessToken(Context context, TokenResponse oAuth2Response) {

        if (context == null || oAuth2Response == null) {
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(
                SHARED_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, oAuth2Response.getAccessToken());
        editor.putInt(
                SHARED_KEY_GOOGLE_OAUTH2_EXPIRES_IN, oAuth2Response.getExpiresIn());
        editor.putLong(
                SHARED_KEY_GOOGLE_OAUTH2_SAVE_ACCESS_TOKEN_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns "" rather than null when there is no context or no stored token, so callers test
     * with isEmpty.
     */
    public static String getAccessToken(Context context) {

        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARED_KEY_GOOGLE_OAUTH2_ACCESS_TOKEN, "");
    }

    /**
     * Writes the response's refresh token with no comparison of its own; refreshOAuth2TokenInfo
     * decides beforehand whether it differs from the stored one.
     */
    public static void saveRefreshTokenIfChanged(Context context, TokenResponse oAuth2Response) {

        if (context == null || oAuth2Response == null) {
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(
                SHARED_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, oAuth2Response.getRefreshToken());
        editor.apply();
    }

    /**
     * An empty result makes refreshOAuth2TokenInfo and revokeOAuth2TokenInfo throw
     * Empty_Refresh_Token before any network call.
     */
    public static String getRefreshToken(Context context) {

        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARED_KEY_GOOGLE_OAUTH2_REFRESH_TOKEN, "");
    }

    /**
     * A null or empty email is ignored, so a previously stored address stays in place.
     */
    public static void saveUserEmail(Context context, String email) {

        if (context == null || TextUtils.isEmpty(email)) {
            return;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHARED_KEY_GOOGLE_USER_EMAIL, email);
        editor.apply();
    }

    public static String getUserEmail(Context context) {

        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHARED_KEY_GOOGLE_USER_EMAIL, "");
    }

    /**
     * Returns null unless both tokens are stored. The credential gets the client id and secret, so
     * the library can refresh it on its own, but those new tokens stay in the credential object
     * and nothing here writes them back to preferences.
     */
    public static Credential getCendential(Context context) {

        if (context == null) {
            return null;
        }
        final String accessToken = getAccessToken(context);
        final String refreshToken = getRefreshToken(context);

        if (org.apache.http.util.TextUtils.isEmpty(accessToken)
                || org.apache.http.util.TextUtils.isEmpty(refreshToken)) {
            return null;
        }

        return new GoogleCredential.Builder()
                .setJsonFactory(new GsonFactory())
                .setTransport(AndroidHttp.newCompatibleTransport())
                .setClientSecrets(VALUE_CLIENT_ID, VALUE_CLIENT_SECRET)
                .build()
                .setAccessToken(accessToken)
                .setRefreshToken(refreshToken);
    }

    /**
     * Example: a token saved at time T with expires_in 3600 gives T + 3,600,000 ms; the method
     * turns true from T + 3,300,000 ms onward. With nothing stored, both values are 0, timeLeft is
     * negative, and the result is true; a null context also yields true.
     */
    public static boolean shouldRefreshAccessToken(Context context) {

        if (context == null) {
            return true;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHARED_NAME_GOOGLE_OAUTH2_TOKEN_INFO, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // The int is widened to long before multiplying, so a lifetime above about 2,147,483
        // seconds cannot overflow the millisecond value.
        long expiresIn = (long) sharedPreferences.getInt(SHARED_KEY_GOOGLE_OAUTH2_EXPIRES_IN, 0)
                * MILLISECONDS_PER_SECOND;
        long saveTime
                = sharedPreferences.getLong(SHARED_KEY_GOOGLE_OAUTH2_SAVE_ACCESS_TOKEN_TIME, 0);
        long timeLeft = saveTime + expiresIn - now;

        return timeLeft <= SHOULD_REFRESH_ACCESS_TOKEN_THRESHOLD_MILLISECONDS;
    }

    /**
     * Returns true exactly when the device runs below API level 21 and false from Lollipop upward.
     */
    public static boolean isOnActivityResultCalledBeforeFinish() {

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    /**
     * Name of the claim read from the ID token's payload section.
     */
    private static final String JWT_EMAIL_SERIALIZED_NAME = "email";

    ///////////////////////////////////////////////////////////////////////////////////
    ///////////////// decode id token

    private static void decodeAndSaveIdToken(Context context, String idToken)
            throws AuthorizationException {

        // An ID token is a JWT: base64url sections joined by dots, of which only the middle one,
        // holding the JSON claims, is used here.
        if (context == null || TextUtils.isEmpty(idToken)) {
            throw AuthorizationException.fromOAuthTemplate(
                    AuthorizationException.GeneralErrors.ID_TOKEN_PARSING_ERROR,
                    "Empty_Id_Token",
                    "Empty Id Token",
                    null);
        }

        // split takes a regular expression, so the dot is escaped. "h.p.s" gives three parts,
        // while a token with no dot gives one part and is rejected.
        String[] sections = idToken.split("\\.");
        if (sections == null || sections.length <= 1) {
            throw AuthorizationException.GeneralErrors.ID_TOKEN_PARSING_ERROR;
        }

        // Decodes the payload section to its JSON text; an empty section gives "" and fails with
        // ID_TOKEN_VALIDATION_ERROR below.
        String jwtClaim = decodeJWTSection(sections[1]);
        Log.d(TAG, "decodeIdToken: " + jwtClaim);
        if (TextUtils.isEmpty(jwtClaim)) {
            Log.d(TAG, "decodeIdToken: claim is empty");
            throw AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR;
        }

        try {
            JSONObject jwtObject = new JSONObject(jwtClaim);
            // getString throws JSONException when the claim is absent, which the catch below maps
            // to ID_TOKEN_PARSING_ERROR with the cause attached.
            String email = jwtObject.getString(JWT_EMAIL_SERIALIZED_NAME);

            if (!TextUtils.isEmpty(email)) {
                saveUserEmail(context, email);

            } else {
                throw AuthorizationException.fromOAuthTemplate(
                        AuthorizationException.GeneralErrors.ID_TOKEN_PARSING_ERROR,
                        "Empty_Email",
                        "Empty Email",
                        null);
            }

        } catch (JSONException e) {
            throw AuthorizationException.fromTemplate(
                    AuthorizationException.GeneralErrors.ID_TOKEN_PARSING_ERROR, e);
        }
    }

    /**
     * Decodes one JWT section; URL_SAFE expects '-' and '_' in place of '+' and '/', and Android's
     * decoder accepts the missing '=' padding that JWT sections usually have.
     */
    private static String decodeJWTSection(String src) {

        if (TextUtils.isEmpty(src)) {
            return "";
        }

        byte[] jwtBytes = Base64.decode(src, Base64.URL_SAFE);
        // Uses the platform default charset, which is UTF-8 on Android, matching the UTF-8 JSON
        // inside a JWT.
        return new String(jwtBytes);
    }
}
