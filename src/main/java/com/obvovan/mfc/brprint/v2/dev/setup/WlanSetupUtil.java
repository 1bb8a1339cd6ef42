/*
 * Static helpers for the device's wireless setup commands. Each public method builds a new
 * Retrofit API, sends one request, runs verifyResponse, and returns the Retrofit response. It
 * turns an IOException into a WlanSetupException tagged with the WlanSetupError for that command.
 * No state is kept between calls, and nothing here enforces an order among the commands.
 * AssocResult maps the integer result of get.assoc.result to named cases.
 */
package com.obvovan.mfc.brprint.v2.dev.setup;

import network.ApiCallAdapterFactory;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.v2.ui.setup.WlanSetupError;
import com.obvovan.mfc.brprint.v2.ui.setup.WlanSetupException;

import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.Getter;
import lombok.SneakyThrows;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class WlanSetupUtil {
    /**
     * Requests that carry only a command are built once and reused; every request here, including
     * the ones built per call, uses magic id 10.
     */
    private final static BaseRequest searchSsidRequest = BaseRequest.create(10, "search.ssid");
    private final static BaseRequest getSsidRequest = BaseRequest.create(10, "get.ssid");
    private final static BaseRequest getAssocResultRequest = BaseRequest.create(10, "get.assoc.result");
    private final static BaseRequest completeSetupRequest = BaseRequest.create(10, "complete.setup");

    /**
     * Sends complete.setup and returns the verified response.
     */
    @Nonnull
    public static Response<BaseResponse> completeSetup() throws WlanSetupException {
        log("completeSetup");

        WlanSetupApi api = createApi();
        Response<BaseResponse> response = null;

        try {
            response = api.completeSetup(contentLength(completeSetupRequest), completeSetupRequest).execute();
            verifyResponse(response, WlanSetupError.CompleteSetupFailed);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WlanSetupException(commandErrorMessage("complete.setup"), WlanSetupError.CompleteSetupFailed, e);
        }

        return response;
    }

    /**
     * Both connect builders use the same connect.ap command; only the request class and its extra
     * fields differ.
     */
    private static ConnectApRequest createConnectApRequest( String ssidAp,  String pass) {
        return ConnectApRequest.createConnectApRequest(10, "connect.ap", ssidAp, pass);
    }

    private static ConnectStealthApRequest createStealthApRequest( String ssidAp,  String pass,  String authMode,  String encMode) {
        return ConnectStealthApRequest.createStealthApRequest(10, "connect.ap", ssidAp, pass, authMode, encMode);
    }

    /**
     * Sends connect.ap, choosing the plain or stealth body by whether any auth or encryption mode
     * is given.
     */
    @Nonnull
    public static Response<ConnectApResponse> connectAp( String ssidAp,  String pass,  String authMode,  String encMode) throws WlanSetupException {
        WlanSetupApi api = createApi();
        Response<ConnectApResponse> response = null;
        BaseRequest request;

        // TextUtils.isEmpty treats null and empty alike; if either mode is non-empty the stealth
        // request is used and carries both values as given.
        if (TextUtils.isEmpty(authMode) && TextUtils.isEmpty(encMode)) {
            request = createConnectApRequest(ssidAp, pass);
        } else {
            request = createStealthApRequest(ssidAp, pass, authMode, encMode);
        }

        try {
            // ConnectStealthApRequest does not extend ConnectApRequest, so this type check picks
            // the matching API method and cast.
            if (request instanceof ConnectApRequest) {
                response = api.connectAp(contentLength(request), (ConnectApRequest) request).execute();
            } else {
                response = api.connectStealthAp(contentLength(request), (ConnectStealthApRequest) request).execute();
            }

            verifyResponse(response, WlanSetupError.ConnectApFailed);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WlanSetupException(commandErrorMessage("connect.ap"), WlanSetupError.ConnectApFailed, e);
        }

        return response;
    }

    /**
     * For example, get.ssid gives "Exception during get.ssid command."
     */
    private static String commandErrorMessage( String command) {
        return "Exception during " + command + " command.";
    }

    /**
     * Built fresh for each call with interface wlan.
     */
    private static GetNetworkInfoRequest createNetworkInfoRequest() {
        return GetNetworkInfoRequest.createNetworkInfoRequest(10, "get.network.info", "wlan");
    }

    /**
     * A new Retrofit instance and client are created for every command.
     */
    private static WlanSetupApi createApi() {

        return createRetrofit().create(WlanSetupApi.class);
    }

    private static OkHttpClient createInsecureHttpClient() {
        try {
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted( java.security.cert.X509Certificate[] chain,  String authType) {
                        }

                        @Override
                        public void checkServerTrusted( java.security.cert.X509Certificate[] chain,  String authType) {
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[0];
                        }
                    }
            };

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify( String hostname,  SSLSession session) {
                    return true;
                }
            });

            return builder.build();
        } catch (Exception e) {
        }
        return new OkHttpClient();
    }

    /**
     * Sends get.assoc.result and returns the verified response; map its code with
     * AssocResult.getAssocResult.
     */
    @Nonnull
    public static Response<GetAssocResultResponse> getAssocResult() throws WlanSetupException {
        log("getAssocResult");

        WlanSetupApi api = createApi();
        Response<GetAssocResultResponse> response = null;

        try {
            response = api.getAssocResult(contentLength(getAssocResultRequest), getAssocResultRequest).execute();
            verifyResponse(response, WlanSetupError.GetAssocResultFailed);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WlanSetupException(commandErrorMessage("get.assoc.result"), WlanSetupError.GetAssocResultFailed, e);
        }

        return response;
    }

    private static int contentLength( Object obj) {
        if (obj == null) return 0;
        else return obj.toString().length();
    }


    /**
     * Sends get.network.info for the wlan interface.
     */
    @Nonnull
    public static Response<GetNetworkInfoResponse> getNetworkInfo() throws WlanSetupException {
        log("getNetworkInfo");

        WlanSetupApi api = createApi();
        Response<GetNetworkInfoResponse> response = null;
        GetNetworkInfoRequest request = createNetworkInfoRequest();

        try {
            response = api.getNetworkInfo(contentLength(request), request).execute();
            verifyResponse(response, WlanSetupError.GetNetworkInfoFailed);
        } catch (IOException e) {
            e.printStackTrace();

            throw new WlanSetupException(commandErrorMessage("get.network.info"), WlanSetupError.GetNetworkInfoFailed, e);
        }

        return response;
    }

    /**
     * The host comes from the device.address system property, with a built-in default when it is
     * unset; Gson converts bodies and ApiCallAdapterFactory supplies the ApiCall return type.
     */
    private static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl("https://" + System.getProperty("device.address", "192.168.118.1"))
                .client(createInsecureHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ApiCallAdapterFactory.create())
                .build();
    }

    /**
     * Sends get.ssid and returns the verified response with the device's SSID list.
     */
    @Nonnull
    public static Response<GetSsidResponse> getSsid() throws WlanSetupException {
        log("getSsid");

        WlanSetupApi api = createApi();
        Response<GetSsidResponse> response = null;

        try {
            response = api.getSsid(contentLength(getSsidRequest), getSsidRequest).execute();
            verifyResponse(response, WlanSetupError.GetSsidsFromDeviceFailed);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WlanSetupException(commandErrorMessage("get.ssid"), WlanSetupError.GetSsidsFromDeviceFailed, e);
        }

        return response;
    }

    /**
     * A no-op, so every log call has no effect beyond building its message string.
     */
    private static void log( String message) {
        // Logging is disabled.
    }

    /**
     * Sends search.ssid and returns the verified response.
     */
    @Nonnull
    public static Response<SearchSsidResponse> searchSsid() throws WlanSetupException {
        log("search");

        WlanSetupApi api = createApi();
        Response<SearchSsidResponse> response = null;

        try {
            response = api.searchSsid(contentLength(searchSsidRequest), searchSsidRequest).execute();
            verifyResponse(response, WlanSetupError.SearchSsidFailed);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WlanSetupException(commandErrorMessage("search.ssid"), WlanSetupError.SearchSsidFailed, e);
        }

        return response;
    }

    /**
     * Passes only an HTTP 200 response whose Gson body is present and reports success true; a 204,
     * a missing body or success false all fail. The WlanSetupException thrown here is not an
     * IOException, so callers' catch blocks let it through unchanged.
     */
    @SneakyThrows
    private static <T extends BaseResponse> void verifyResponse( Response<T> response,  WlanSetupError error) {
        if (response == null ||
                (!response.isSuccessful() || response.code() != 200)
                // Checks if the JSON data returned is null or not
                || response.body() == null
                // Checks for success
                || !response.body().success
        ) {
            log("verifyResponse: " + response);

            // Carries the response text and HTTP code, or a fixed message and -1 when there is no
            // response.
            throw new WlanSetupException(
                    null != response ? response.toString() : "Response from device is null"
                    , error
                    , null != response ? response.code() : -1
            );
        }

        log("verifyResponse: " + "verified");
        log(response.body().toString());
    }

    /**
     * Named cases for the integer assoc.result values reported by get.assoc.result.
     */
    public enum AssocResult {
        Unknown(-1),
        Clear(0),
        LinkOk(1),
        NoSuch(2),
        Failed(3),
        PasswordError(4);

        @Getter
        int code;

        AssocResult(int code) {
            this.code = code;
        }

        /**
         * Scans all cases in order; a code with no match, such as 7, gives Unknown, while 4 gives
         * PasswordError.
         */
        public static AssocResult getAssocResult( int code) {
            for (AssocResult result : AssocResult.values()) {
                if (code == result.getCode())
                    return result;
            }

            return Unknown;
        }
    }
}
