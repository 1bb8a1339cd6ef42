/*
 * Abstract HTTP layer in which an implementation opens a request for a URL and headers. The
 * request can take a body through its output stream, and execute yields a response with a status,
 * a body stream and headers. The shared timeout constants are 20 seconds to connect and two
 * minutes to read.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public abstract class HttpRequestor {

	public static final long connectTimeoutMillis = TimeUnit.SECONDS.toMillis(20);
	public static final long readTimeoutMillis = TimeUnit.MINUTES.toMillis(2);

	public abstract HttpRequest openRequest(String url, Iterable<HttpHeader> headers) throws IOException;

	public static abstract class HttpRequest {

		public abstract HttpResponse execute() throws IOException;

		/**
		 * The stream is closed even when write throws, and each call opens a new stream.
		 */
		public void writeBody(byte[] body) throws IOException {
			OutputStream out = openOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}

		public abstract OutputStream openOutputStream();

		public abstract void disconnect();
	}

	public static final class HttpHeader {

		private final String name;
		private final String value;

		public HttpHeader(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public static final class HttpResponse {

		private final int statusCode;
		private final InputStream body;
		private final Map<String, List<String>> headers;

		public HttpResponse(int statusCode, InputStream body, Map<String, ? extends List<String>> headers) {
			this.statusCode = statusCode;
			this.body = body;

			this.headers = normalizeHeaders(headers);
		}

		/**
		 * Headers are kept in a case-insensitive TreeMap, so looking up "content-type" finds
		 * "Content-Type". Names that differ only in case collapse into one entry, and the later
		 * entry replaces the earlier. Null or blank names are dropped, and both the map and its
		 * lists are returned read-only.
		 */
		private static final Map<String, List<String>> normalizeHeaders(Map<String, ? extends List<String>> unnormalizedHeaders) {
			Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, ? extends List<String>> entry : unnormalizedHeaders.entrySet()) {
				if (entry.getKey() == null || entry.getKey().trim().length() == 0) {
					continue;
				}

				headers.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
			}

			return Collections.unmodifiableMap(headers);
		}

		public InputStream getBody() {
			return body;
		}

		public Map<String, List<String>> getHeaders() {
			return headers;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}
}
