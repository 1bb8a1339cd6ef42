// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Adds the signed-in account's credentials to a request, or throws ClientException when nobody is signed in.
package com.microsoft.graph.authentication;

import com.microsoft.graph.http.IHttpRequest;

public interface IAuthenticationProvider {
    void authenticateRequest(IHttpRequest request);
}
