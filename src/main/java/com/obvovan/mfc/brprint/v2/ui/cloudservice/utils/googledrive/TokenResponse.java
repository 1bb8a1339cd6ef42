/*
 * Gson fills these fields from the token endpoint's JSON by their serialized names. Lombok
 * generates getters for every field except token type; exchangeAuthCode and saveTokens read them.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

public class TokenResponse {
    @SerializedName("access_token")
    @Getter
    private String accessToken;
    @SerializedName("expires_in")
    @Getter
    private int expiresIn;
    @SerializedName("id_token")
    @Getter
    private String idToken;
    @SerializedName("refresh_token")
    @Getter
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
}
