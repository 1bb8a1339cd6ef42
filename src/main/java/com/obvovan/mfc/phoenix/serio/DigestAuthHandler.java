/*
 * Acts as an HttpUnsuccessfulResponseHandler that answers 401 responses by building a Digest
 * Authorization header from the server's challenge and asking for a retry. It strips that header
 * from the request again when a response is anything other than 401.
 */
package com.obvovan.mfc.phoenix.serio;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

import java.net.HttpURLConnection;
import java.util.List;

public class DigestAuthHandler implements HttpUnsuccessfulResponseHandler {

    private final String username;
    private final String password;
    /**
     * Kept across calls: a 401 without a challenge reuses the previous one, and its nonce count
     * keeps rising.
     */
    private AuthorizationHeader authHeader;

    public DigestAuthHandler(String username, String password) {
        this.username = username;
        this.password = password;
        if (AuthorizationHeader.isEmpty(username) || AuthorizationHeader.isEmpty(password)) {
            throw new IllegalArgumentException("arguments maybe null.");
        }
    }

    @Override
    public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsFailureRetry) {
        // Returning false means no retry; clearing the header keeps an old Digest value off the
        // next use of this request.
        if (response.getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            // remove authorization
            request.getHeaders().setAuthorization((String)null);
            return false;
        }

        HttpHeaders headers = response.getHeaders();
        if (headers == null) {
            // no headers
            return false;
        }

        List<String> authList = headers.getAuthorizationAsList();
        String htdigest;
        if ((authList != null) && !authList.isEmpty()) {
            // The last Authorization entry is used as the challenge; if there is none,
            // WWW-Authenticate is used.
            htdigest = authList.get(authList.size() - 1);
        } else {
            htdigest = headers.getAuthenticate();
        }
        if (htdigest != null) {
            authHeader = AuthorizationHeader.fromHeader(htdigest);
        }
        if (authHeader == null) {
            // something wrong with Authorization header
            return false;
        }

        String authStr = null;
        try {
            authStr = authHeader.authorize(request, username, password);
        } catch (AuthorizationHeaderFormatException ex) {
            // failed calculate response
            ex.printStackTrace();
            return false;
        }
        request.getHeaders().setAuthorization(authStr);
        // True asks the client to resend the request with the new header.
        return true;

    }
}
