// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Where an item lies.
package com.microsoft.graph.extensions;

public class ItemReference {
    public String driveId;
}
