// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The service client, built from a client config; its requests go to the Graph v1.0 endpoint.
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.IClientConfig;

public class GraphServiceClient implements IGraphServiceClient {
    private static final String SERVICE_ROOT = "https://graph.microsoft.com/v1.0";

    private final IClientConfig config;

    private GraphServiceClient(IClientConfig config) {
        this.config = config;
    }

    @Override
    public UserRequestBuilder getMe() {
        return new UserRequestBuilder(SERVICE_ROOT + "/me", config);
    }

    /** Builds a service client. */
    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public IGraphServiceClient buildClient() {
            if (config == null) {
                throw new IllegalStateException("No client config");
            }
            return new GraphServiceClient(config);
        }
    }
}
