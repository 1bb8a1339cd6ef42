/*
 * Retrofit interface for one GET request that fetches a country's registration links. It sends
 * fixed headers, the caller's User-Agent, the country as a path segment and the device model as a
 * query value, and returns ApiCall.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import network.ApiCall;

public interface RegistrationApi {
    @Headers({"X-BOC-OWner-ID:2", "Content-Type:application/x-www-form-urlencoded", "X-API-Key:YOUR_API_KEY"})
    @GET("/apis/v1/countries/{country_name}/urls")
    ApiCall<ServiceUiConfig> fetchRegistrationUrls(@Header("User-Agent") String userAgent, @Path("country_name") String countryName, @Query("device_model") String deviceModel);
}
