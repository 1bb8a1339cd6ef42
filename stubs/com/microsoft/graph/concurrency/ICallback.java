// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Gets the result of a request.
package com.microsoft.graph.concurrency;

import com.microsoft.graph.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
