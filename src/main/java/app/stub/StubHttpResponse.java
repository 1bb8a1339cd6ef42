/*
 * Adds nothing to MockLowLevelHttpResponse; the stub transports use it for fax index replies.
 */
package app.stub;

import com.google.api.client.testing.http.MockLowLevelHttpResponse;

public class StubHttpResponse extends MockLowLevelHttpResponse {
	public StubHttpResponse() {
		super();
	}
}
