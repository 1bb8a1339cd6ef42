// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). A request the service answered with an error.
package com.microsoft.graph.http;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

public class GraphServiceException extends ClientException {
    private final GraphError serviceError;

    public GraphServiceException(String message, GraphError serviceError, GraphErrorCodes errorCode) {
        super(message, null, errorCode);
        this.serviceError = serviceError;
    }

    public GraphError getServiceError() {
        return serviceError;
    }

    /** The message, with the service's error code and text when verbose. */
    public String getMessage(boolean verbose) {
        if (!verbose || serviceError == null) {
            return getMessage();
        }
        return getMessage() + " [" + serviceError.code + "] " + serviceError.message;
    }
}
