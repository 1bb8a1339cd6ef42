/*
 * Retrofit interface to the device's setup endpoint. Every method POSTs JSON to the same
 * /wlan/setup path, so the device tells the commands apart by the cmd field in the body, and each
 * method differs only in its request and response types. Each caller supplies the Content-Length
 * header explicitly, and calls return ApiCall objects produced by ApiCallAdapterFactory.
 */
package com.obvovan.mfc.brprint.v2.dev.setup;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import network.ApiCall;

public interface WlanSetupApi {
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<BaseResponse> completeSetup(@Header("Content-Length") int length,
                                        @Body BaseRequest req);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<GetSsidResponse> getSsid(@Header("Content-Length") int length,
                                     @Body BaseRequest request);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<GetAssocResultResponse> getAssocResult(@Header("Content-Length") int length,
                                                   @Body BaseRequest request);

    /**
     * Shares ConnectApResponse with connectAp; only the request body differs, adding auth.mode and
     * enc.mode.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<ConnectApResponse> connectStealthAp(@Header("Content-Length") int length,
                                                @Body ConnectStealthApRequest body);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<ConnectApResponse> connectAp(@Header("Content-Length") int length,
                                         @Body ConnectApRequest body);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<SearchSsidResponse> searchSsid(@Header("Content-Length") int length,
                                           @Body BaseRequest req);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/wlan/setup")
    ApiCall<GetNetworkInfoResponse> getNetworkInfo(@Header("Content-Length") int length,
                                                   @Body GetNetworkInfoRequest request);
}
