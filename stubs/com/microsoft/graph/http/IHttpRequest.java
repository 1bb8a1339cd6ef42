// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). A request as the authentication provider sees it.
package com.microsoft.graph.http;

import java.net.URL;

public interface IHttpRequest {
    URL getRequestUrl();

    void addHeader(String header, String value);
}
