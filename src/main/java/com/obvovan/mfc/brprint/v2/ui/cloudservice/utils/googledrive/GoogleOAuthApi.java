/*
 * Retrofit interface for the OAuth endpoints under the helper's base URL. One form-encoded POST
 * trades parameters for tokens, and another POST revokes a token passed as a query parameter.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import network.ApiCall;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.Map;

public interface GoogleOAuthApi {
    @FormUrlEncoded
    @POST("o/oauth2/token")
    ApiCall<TokenResponse> requestToken(@FieldMap Map<String, String> params);

    @POST("o/oauth2/revoke")
    ApiCall<Void> revokeToken(@Query(value = "token") String token);
}
