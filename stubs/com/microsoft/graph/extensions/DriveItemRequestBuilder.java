// Stand-in for the old Microsoft Graph SDK for Android (com.microsoft.graph, the "extensions" API), which no
// registry serves (the served microsoft-graph artifacts have another API). Builds the requests about a drive item.
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.IClientConfig;

import java.io.InputStream;

public class DriveItemRequestBuilder {
    private final String url;
    private final IClientConfig config;

    DriveItemRequestBuilder(String url, IClientConfig config) {
        this.url = url;
        this.config = config;
    }

    public IDriveItemCollectionRequestBuilder getChildren() {
        return () -> new GraphRequest<>(url + "/children", config);
    }

    public StreamRequestBuilder getContent() {
        return new StreamRequestBuilder(url + "/content", config);
    }

    public ThumbnailSetCollectionRequestBuilder getThumbnails() {
        return new ThumbnailSetCollectionRequestBuilder(url + "/thumbnails", config);
    }

    /** Builds the request for a content stream. */
    public static class StreamRequestBuilder {
        private final String url;
        private final IClientConfig config;

        StreamRequestBuilder(String url, IClientConfig config) {
            this.url = url;
            this.config = config;
        }

        public GraphRequest<InputStream> buildRequest() {
            return new GraphRequest<>(url, config);
        }
    }

    /** Builds the requests about an item's thumbnail sets. */
    public static class ThumbnailSetCollectionRequestBuilder {
        private final String url;
        private final IClientConfig config;

        ThumbnailSetCollectionRequestBuilder(String url, IClientConfig config) {
            this.url = url;
            this.config = config;
        }

        public ThumbnailSetRequestBuilder byId(String id) {
            return new ThumbnailSetRequestBuilder(url + "/" + id, config);
        }
    }

    /** Builds the requests about one thumbnail set. */
    public static class ThumbnailSetRequestBuilder {
        private final String url;
        private final IClientConfig config;

        ThumbnailSetRequestBuilder(String url, IClientConfig config) {
            this.url = url;
            this.config = config;
        }

        /** The thumbnail of the given size, such as "small". */
        public ThumbnailRequestBuilder getThumbnailSize(String size) {
            return new ThumbnailRequestBuilder(url + "/" + size, config);
        }
    }

    /** Builds the requests about one thumbnail. */
    public static class ThumbnailRequestBuilder {
        private final String url;
        private final IClientConfig config;

        ThumbnailRequestBuilder(String url, IClientConfig config) {
            this.url = url;
            this.config = config;
        }

        public StreamRequestBuilder getContent() {
            return new StreamRequestBuilder(url + "/content", config);
        }
    }
}
