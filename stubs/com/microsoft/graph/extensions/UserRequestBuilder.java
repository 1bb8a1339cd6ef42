// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Builds the requests about the signed-in user.
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.IClientConfig;

public class UserRequestBuilder {
    private final String url;
    private final IClientConfig config;

    UserRequestBuilder(String url, IClientConfig config) {
        this.url = url;
        this.config = config;
    }

    public GraphRequest<User> buildRequest() {
        return new GraphRequest<>(url, config);
    }

    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(url + "/drive", config);
    }

    public DriveRequestBuilder getDrives(String id) {
        return new DriveRequestBuilder(url + "/drives/" + id, config);
    }
}
