// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The error codes a failed request carries.
package com.microsoft.graph.core;

public enum GraphErrorCodes {
    AccessDenied,
    AccessRestricted,
    AuthenticationCancelled,
    AuthenticationFailure,
    GeneralException,
    InvalidPath,
    InvalidQueryOption,
    ItemNotFound,
    Unauthenticated
}
