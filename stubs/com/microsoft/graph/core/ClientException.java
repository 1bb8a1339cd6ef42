// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). A request that failed, with its error code.
package com.microsoft.graph.core;

public class ClientException extends RuntimeException {
    private final GraphErrorCodes errorCode;

    public ClientException(String message, Throwable cause, GraphErrorCodes errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public boolean isError(GraphErrorCodes expectedCode) {
        return errorCode == expectedCode;
    }
}
