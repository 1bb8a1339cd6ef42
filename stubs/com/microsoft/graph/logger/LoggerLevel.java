// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The levels a logger writes at.
package com.microsoft.graph.logger;

public enum LoggerLevel {
    Error,
    Debug
}
