// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Present on an item that is a folder.
package com.microsoft.graph.extensions;

public class Folder {
}
