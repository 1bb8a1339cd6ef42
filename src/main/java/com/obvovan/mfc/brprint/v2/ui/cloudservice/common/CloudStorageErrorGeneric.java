package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.accounts.NetworkErrorException;

import com.obvovan.mfc.brprint.R;
import com.dropbox.core.BadResponseCodeException;
import com.dropbox.core.BadResponseException;
import com.dropbox.core.DbxApiException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TException;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

/**
 * Maps cloud SDK exceptions to string resource ids for user-facing error messages.
 */
public class CloudStorageErrorGeneric {

    public enum API_TYPE {
        GET_ACCOUNT,
        LIST_FOLDER,
        DOWNLOAD,
        /*Dropbox only*/
        SEARCH
    }


    /**
     * Ignores both arguments.
     */
    public static int getDefaultErrorMessage(Exception e, API_TYPE type) {
        return R.string.ml_msg_error_cloudservice_reexecute_api;
    }


    /**
     * Checks run top to bottom, and a later match overwrites an earlier one. A DbxApiException
     * returns at once based on type. A null exception gives the search message.
     */
    public static int getDropboxErrorMessage(Exception e, API_TYPE type) {
        int ret;

        if (e == null) {
            ret = R.string.ml_msg_error_cloudservice_search_reexecute_api;
        } else {
            ret = R.string.ml_msg_error_cloudservice_reexecute_api;
        }

        if (e instanceof NetworkIOException) {
            ret = R.string.ml_msg_error_cloudservice_cannot_connect_to_server;
        }

        if (e instanceof InvalidAccessTokenException) {
            ret = R.string.ml_msg_error_cloudservice_authentication_error;
        }


        if (e instanceof RetryException && type == API_TYPE.DOWNLOAD) {
            ret = R.string.ml_msg_error_cloudservice_download_failed_try_again;
        }

        if (e instanceof BadResponseCodeException && ((BadResponseCodeException) e).getStatusCode() == 406) {
            ret = R.string.ml_msg_error_cloudservice_google_error;
        }
        if (e instanceof BadResponseException && type == API_TYPE.DOWNLOAD) {
            ret = R.string.ml_msg_error_cloudservice_download_failed_try_again;

        }

        if (e instanceof DbxApiException) {
            switch (type) {
                case GET_ACCOUNT:
                    return R.string.ml_msg_error_cloudservice_authentication_error;
                case SEARCH:
                    return R.string.ml_msg_error_cloudservice_search_reexecute_api;
                case LIST_FOLDER:
                    return R.string.ml_msg_error_cloudservice_search_reexecute_api;
                case DOWNLOAD:
                    // The search message is used only when errorValue is a path error whose file was
                    // not found. Every other download failure gets the retry-download message.
                    if (e instanceof DownloadErrorException) {
                        DownloadErrorException err = (DownloadErrorException) e;
                        if (err.errorValue == null)
                            return R.string.ml_msg_error_cloudservice_download_failed_try_again;
                        if (!err.errorValue.isPath())
                            return R.string.ml_msg_error_cloudservice_download_failed_try_again;
                        if (err.errorValue.getPathValue().isNotFound())
                            return R.string.ml_msg_error_cloudservice_search_reexecute_api;
                    }
                    return R.string.ml_msg_error_cloudservice_download_failed_try_again;
                default:
                    return ret;
            }
        }
        return ret;
    }

    /**
     * The caller must pass an EDAMUserException, otherwise the cast throws. Only these two error
     * codes count as authentication failures.
     */
    private static boolean isEvernoteAuthError(Exception exception) {
        String name = ((EDAMUserException) exception).getErrorCode().name();
        return "INVALID_AUTH".equals(name) || "AUTH_EXPIRED".equals(name);
    }

    /**
     * A null exception or null message counts as not network-related.
     */
    private static boolean isNetworkMessage(Exception e) {
        return (e == null || e.getMessage() == null) ? false : e.getMessage().indexOf("Unable to resolve host") != -1 || e.getMessage().indexOf("timed out") != -1;
    }

    /**
     * Types are tested in order, and the first matching branch decides the message.
     */
    public static int getEvernoteErrorMessage(Exception e, API_TYPE type) {
        if (e == null) {
            return R.string.ml_msg_error_cloudservice_reexecute_api;
        } else if (e instanceof EDAMUserException) {
            if (isEvernoteAuthError(e)) {
                return R.string.ml_msg_error_cloudservice_authentication_error;
            }
            return R.string.ml_msg_error_cloudservice_reexecute_api;
        } else if (e instanceof EDAMSystemException) {
            // Rate limiting maps to its own message. Every other system error shares one fallback.
            if ("RATE_LIMIT_REACHED".equals(((EDAMSystemException) e).getErrorCode().name())) {
                return R.string.ml_msg_error_cloudservice_milliseconds;

            }
            return R.string.ml_msg_error_cloudservice_get_download_progress;
        } else if (e instanceof EDAMNotFoundException) {
            return R.string.ml_msg_error_cloudservice_get_edit_item_server;

        } else if (e instanceof TException) {
            if ("out of sequence response".equals(e.getMessage())) {
                return R.string.ml_msg_error_cloudservice_get_evernote_list;

            } else if (isNetworkMessage(e)) {
                return R.string.ml_msg_error_cloudservice_cannot_connect_to_server;
            }
            return R.string.ml_msg_error_cloudservice_reexecute_api;

        } else if (e instanceof NetworkErrorException) {
            return R.string.ml_msg_error_cloudservice_cannot_connect_to_server;
        } else {
            return R.string.ml_msg_error_cloudservice_reexecute_api;
        }
    }

    /**
     * Only the cause is inspected. Network text in the cause takes precedence over Graph error
     * codes. A null exception or cause gives the generic retry message.
     */
    public static int getOneDriveErrorMessage(Exception exception, API_TYPE type) {
        if (exception != null) {
            Exception cause = (Exception) exception.getCause();

            if (cause != null && BrStorageServiceGeneric.isNetworkErrorMessage(cause.getMessage())) {
                return R.string.ml_msg_error_cloudservice_cannot_connect_to_server;
            }

            if (cause instanceof ClientException) {

                final ClientException clientException = (ClientException) cause;

                if (clientException.isError(GraphErrorCodes.ItemNotFound) || clientException.isError(GraphErrorCodes.InvalidPath) || clientException.isError(GraphErrorCodes.InvalidQueryOption)) {
                    return R.string.ml_msg_error_cloudservice_search_reexecute_api;
                }
                if (clientException.isError(GraphErrorCodes.AuthenticationFailure) || clientException.isError(GraphErrorCodes.AccessDenied) || clientException.isError(GraphErrorCodes.AccessRestricted) || clientException.isError(GraphErrorCodes.Unauthenticated) || clientException.isError(GraphErrorCodes.AuthenticationCancelled)) {
                    return R.string.ml_msg_error_cloudservice_authentication_error;
                }
            }

        }
        return R.string.ml_msg_error_cloudservice_reexecute_api;

    }
}
