// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). The settings of a client that authenticates its requests with the given provider.
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public class DefaultClientConfig implements IClientConfig {
    private final IAuthenticationProvider authenticationProvider;

    private DefaultClientConfig(IAuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    public static IClientConfig createWithAuthenticationProvider(IAuthenticationProvider authenticationProvider) {
        return new DefaultClientConfig(authenticationProvider);
    }

    @Override
    public IAuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }
}
