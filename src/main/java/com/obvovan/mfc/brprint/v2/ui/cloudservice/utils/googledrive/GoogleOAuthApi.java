package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import network.ApiCall;
import http.FieldMap;
import http.FormUrlEncoded;
import http.Post;
import http.Query;

import java.util.Map;

/**
 * These are relative to the Retrofit base URL of the accounts host.
 */
public interface GoogleOAuthApi {
    @FormUrlEncoded
    @Post("o/oauth2/token")
    ApiCall<TokenResponse> requestToken(@FieldMap Map<String, String> params);

    /**
     * The token travels as a query parameter, not a form field.
     */
    @Post("o/oauth2/revoke")
    ApiCall<Void> revokeToken(@Query(value = "token") String token);
}
