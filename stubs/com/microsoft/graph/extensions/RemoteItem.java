// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). An item that lives in another drive, such as one shared with the user.
package com.microsoft.graph.extensions;

import com.microsoft.graph.generated.BaseRemoteItem;

public class RemoteItem extends BaseRemoteItem {
}
