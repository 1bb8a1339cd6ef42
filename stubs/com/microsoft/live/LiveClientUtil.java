// Stand-in for the Microsoft Live SDK for Android (com.microsoft.live), which no registry serves.
// The helper, kept in the SDK's package, that hands a LiveConnectClient the HTTP client it is to use.
package com.microsoft.live;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public final class LiveClientUtil {
    private LiveClientUtil() {
    }

    public static HttpClient createHttpClient() {
        return HttpClients.createDefault();
    }

    public static void setCustomHttpClient(LiveConnectClient client, HttpClient httpClient) {
        client.setHttpClient(httpClient);
    }
}
