// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Builds the request for a page of a folder's items.
package com.microsoft.graph.extensions;

public interface IDriveItemCollectionRequestBuilder {
    GraphRequest<IDriveItemCollectionPage> buildRequest();
}
