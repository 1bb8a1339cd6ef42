package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import android.net.Uri;

/**
 * A failed step of the Google OAuth flow. The constants below are templates: a thrown copy made
 * by fromTemplate or fromOAuthTemplate equals its template (same type and code), so callers can
 * test an exception with TEMPLATE.equals(e).
 */
public class AuthorizationException extends Exception {

    /**
     * equals compares only type and code, so each pair of type and code must belong to one
     * template.
     */
    public static final int TYPE_TOKEN_ERROR = 1;
    public static final int TYPE_HTTP_ERROR = 2;
    public static final int TYPE_REQUEST_ERROR = 3;

    /** Errors of the token response and of the id token in it. */
    public static final class TokenErrorType {
        /**
         * Codes only need to be unique within TYPE_TOKEN_ERROR. Reusing a code here would make the
         * new template equal the existing one.
         */
        public static final AuthorizationException INVALID_TOKEN = token(1, "invalid_token");
        public static final AuthorizationException EMPTY_PAYLOAD = token(2, "empty_payload");
        public static final AuthorizationException MALFORMED_RESPONSE = token(3, "malformed_response");
        public static final AuthorizationException SERVER_ERROR = token(4, "server_error");
        public static final AuthorizationException NETWORK_ERROR = token(5, "network_error");
        public static final AuthorizationException EMPTY_TOKEN = token(6, "empty_token");
        /** The server refused the code or token ("invalid_grant"). */
        public static final AuthorizationException REJECTED = token(7, "invalid_grant");

        private static AuthorizationException token(int code, String error) {
            return new AuthorizationException(TYPE_TOKEN_ERROR, code, error, null, null, null);
        }
    }

    /** Errors read from the HTTP status and "error" field of a token request. */
    public static final class HttpErrorType {
        public static final AuthorizationException CLIENT_ERROR = http(1, "client_error");
        public static final AuthorizationException UNKNOWN_ERROR = http(2, "unknown_error");

        private static AuthorizationException http(int code, String error) {
            return new AuthorizationException(TYPE_HTTP_ERROR, code, error, null, null, null);
        }

        /**
         * The template for the "error" code of a 400 response: "invalid_grant" is REJECTED,
         * "invalid_request" INVALID_REQUEST, any other code a CLIENT_ERROR carrying that code.
         */
        public static AuthorizationException fromErrorCode(String errorCode) {
            // Returns the shared constant itself, not a copy, so the result has a token type even
            // though it comes from HttpErrorType. Its stack trace is the one captured when the
            // constant was built.
            if (TokenErrorType.REJECTED.error.equals(errorCode)) {
                return TokenErrorType.REJECTED;
            }
            if (RequestErrorType.INVALID_REQUEST.error.equals(errorCode)) {
                return RequestErrorType.INVALID_REQUEST;
            }
            // Any other code, including null, becomes CLIENT_ERROR. For "server_error" the result
            // carries error "server_error" and still equals CLIENT_ERROR. For null it keeps
            // "client_error".
            return fromOAuthTemplate(CLIENT_ERROR, errorCode, null, null);
        }
    }

    /** Errors of the authorization request, as the redirect reports them. */
    public static final class RequestErrorType {
        public static final AuthorizationException INVALID_REQUEST = request(1, "invalid_request");
        /** The user declined ("access_denied"). */
        public static final AuthorizationException CANCELED = request(2, "access_denied");

        private static AuthorizationException request(int code, String error) {
            return new AuthorizationException(TYPE_REQUEST_ERROR, code, error, null, null, null);
        }
    }

    /** The general errors under the names GoogleOAuth2Util uses; each is the template above. */
    public static final class GeneralErrors {
        /**
         * These are the very same objects, so an alias and its template are == and cannot be told
         * apart.
         */
        public static final AuthorizationException NETWORK_ERROR = TokenErrorType.NETWORK_ERROR;
        public static final AuthorizationException SERVER_ERROR = TokenErrorType.SERVER_ERROR;
        public static final AuthorizationException JSON_DESERIALIZATION_ERROR = TokenErrorType.MALFORMED_RESPONSE;
        public static final AuthorizationException TOKEN_RESPONSE_CONSTRUCTION_ERROR = TokenErrorType.EMPTY_TOKEN;
        public static final AuthorizationException ID_TOKEN_PARSING_ERROR = TokenErrorType.INVALID_TOKEN;
        public static final AuthorizationException ID_TOKEN_VALIDATION_ERROR = TokenErrorType.EMPTY_PAYLOAD;
    }

    /** The token request errors under the names GoogleOAuth2Util and its callers use. */
    public static final class TokenRequestErrors {
        public static final AuthorizationException INVALID_GRANT = TokenErrorType.REJECTED;
        public static final AuthorizationException CLIENT_ERROR = HttpErrorType.CLIENT_ERROR;
        public static final AuthorizationException OTHER = HttpErrorType.UNKNOWN_ERROR;

        public static AuthorizationException byString(String error) {
            return HttpErrorType.fromErrorCode(error);
        }
    }

    /** The authorization request errors under the names GoogleOAuth2Util uses. */
    public static final class AuthorizationRequestErrors {
        /**
         * The same object as INVALID_REQUEST.
         */
        public static final AuthorizationException OTHER = RequestErrorType.INVALID_REQUEST;
    }

    public final int type;
    public final int code;
    public final String error;
    public final String errorDescription;
    public final Uri errorUri;

    private AuthorizationException(int type, int code, String error, String errorDescription, Uri errorUri, Throwable cause) {
        // The message is the description when there is one, else the error code.
        super(errorDescription != null ? errorDescription : error, cause);
        this.type = type;
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorUri = errorUri;
    }

    /**
     * Type, code, error, description and URI are all the template's, so the copy equals it. Only
     * the cause is new.
     */
    public static AuthorizationException fromTemplate(AuthorizationException template, Throwable cause) {
        return new AuthorizationException(template.type, template.code, template.error, template.errorDescription, template.errorUri, cause);
    }

    /**
     * A null argument keeps the template's value. Type and code always come from the template.
     */
    public static AuthorizationException fromOAuthTemplate(AuthorizationException template, String error, String errorDescription, Uri errorUri) {
        return new AuthorizationException(template.type, template.code,
                error != null ? error : template.error,
                errorDescription != null ? errorDescription : template.errorDescription,
                errorUri != null ? errorUri : template.errorUri, null);
    }

    /**
     * The error that the redirect URI's "error", "error_description" and "error_uri" parameters
     * report: CANCELED for "access_denied", else INVALID_REQUEST with those values.
     */
    public static AuthorizationException fromOAuthRedirect(Uri redirectUri) {
        String error = redirectUri.getQueryParameter("error");
        String description = redirectUri.getQueryParameter("error_description");
        String uri = redirectUri.getQueryParameter("error_uri");
        // A redirect with no "error" parameter gives INVALID_REQUEST, keeping the error
        // "invalid_request".
        AuthorizationException template = RequestErrorType.CANCELED.error.equals(error)
                ? RequestErrorType.CANCELED : RequestErrorType.INVALID_REQUEST;
        // error_uri is parsed only when present. Otherwise the template's URI, null for every
        // constant here, is kept.
        return fromOAuthTemplate(template, error, description, uri != null ? Uri.parse(uri) : null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthorizationException)) {
            return false;
        }
        AuthorizationException other = (AuthorizationException) obj;
        // The error text, description, URI and cause play no part in equality.
        return type == other.type && code == other.code;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. For example, type 2 and code 1 give 31 * 2 + 1 = 63.
        return 31 * type + code;
    }
}
