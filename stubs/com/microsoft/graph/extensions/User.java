// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The signed-in user.
package com.microsoft.graph.extensions;

public class User {
    public String displayName;
    public String userPrincipalName;
}
