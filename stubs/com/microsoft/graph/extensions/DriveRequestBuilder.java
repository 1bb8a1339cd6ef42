// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Builds the requests about a drive.
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.IClientConfig;

public class DriveRequestBuilder {
    private final String url;
    private final IClientConfig config;

    DriveRequestBuilder(String url, IClientConfig config) {
        this.url = url;
        this.config = config;
    }

    public DriveItemRequestBuilder getRoot() {
        return new DriveItemRequestBuilder(url + "/root", config);
    }

    public DriveItemRequestBuilder getItems(String id) {
        return new DriveItemRequestBuilder(url + "/items/" + id, config);
    }

    public IDriveSharedWithMeCollectionRequestBuilder getSharedWithMe() {
        return () -> new GraphRequest<>(url + "/microsoft.graph.sharedWithMe", config);
    }
}
