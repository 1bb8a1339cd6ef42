/*
 * Answers an HTTP 401 by parsing the challenge with AuthorizationHeader, building an Authorization
 * value from it and the stored credentials, and asking the client to retry. Any other status
 * clears the request's Authorization header and declines the retry.
 */
package com.obvovan.mfc.phoenix.serio;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

import java.io.IOException;
import java.util.List;

public class AuthDigestResponseHandler implements HttpUnsuccessfulResponseHandler {

    /**
     * Parsed challenge kept between calls; a 401 carrying no header value reuses the previous one.
     */
    private AuthorizationHeader ah;

    private final String username;
    private final String password;

    public AuthDigestResponseHandler(String username, String password) {
        this.username = username;
        this.password = password;

        if (AuthorizationHeader.isEmpty(username) || AuthorizationHeader.isEmpty(password)) {
            throw new IllegalArgumentException("arguments maybe null.");
        }
    }

    @Override
    public boolean handleResponse(HttpRequest request, HttpResponse response,
                                  boolean retrySupported) throws IOException {
        if(response.getStatusCode() != HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
            request.getHeaders().setAuthorization((String)null);
            return false;
        }

        HttpHeaders headers = response.getHeaders();
        if(headers == null) {
            return false;
        }

        List<String> fields = headers.getAuthorizationAsList();
        String authstr = null;

        // The last Authorization value in the response is preferred; WWW-Authenticate is read only
        // when there is none.
        if(fields != null && !fields.isEmpty()) {
            authstr =  fields.get(fields.size() - 1);
        } else {
            authstr = headers.getAuthenticate();
        }

        if(authstr != null) {
            this.ah = AuthorizationHeader.fromHeader(authstr);
        }

        if(ah == null) {
            return false;
        }

        // A malformed challenge is printed and ends handling without a retry.
        try {
            authstr = ah.authorize(request, username, password);
        } catch (AuthorizationHeaderFormatException e) {
            e.printStackTrace();
            return false;
        }

        request.getHeaders().setAuthorization(authstr);

        // true tells the client to resend the request with the new header.
        return true;
    }
}
