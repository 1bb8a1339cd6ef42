// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). One page of the items shared with the user.
package com.microsoft.graph.extensions;

import java.util.List;

public interface IDriveSharedWithMeCollectionPage {
    List<DriveItem> getCurrentPage();

    /** The request for the next page, or null on the last page. */
    IDriveSharedWithMeCollectionRequestBuilder getNextPage();
}
