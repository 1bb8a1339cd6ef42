// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The error the service answered with.
package com.microsoft.graph.http;

public class GraphError {
    public String code;
    public String message;
}
