/*
 * Subclasses the library's mock low-level response without adding any members.
 */
package com.obvovan.mfc.brprint.v2.dev.stub;

import com.google.api.client.testing.http.MockLowLevelHttpResponse;

public class MockXmlHttpResponse extends MockLowLevelHttpResponse {
}
